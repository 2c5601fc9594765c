/*
 * Shows a dialog that settles a purchase transaction fully in cash: the user checks or changes the
 * date, sees the total, picks a cashbox and saves. open() fills the shared fields (transaction,
 * cashbox name, date parts), then builds the dialog, whose listeners read and write those same
 * fields. Saving posts the cashbox name, formatted date and full total. On success the server's
 * transaction and cart list replace the held ones and go to the OnUpdate callback before the
 * dialog closes. The onProcess flag stops a second save from starting while a request is in
 * flight.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Cart;
import com.peldetor.id.staf.model.Cashbox;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Transaction;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.MyDatePicker;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.widget.Button;
import com.norritec.mymaterial.widget.ImageButton;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;
import com.norritec.myutils.TimeFunc;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyPaymentByCashForm {
	/**
	 * Date parts handed to the date picker; they start at today and are refreshed from the
	 * transaction timestamp each time the calendar button is tapped.
	 */
	int mDay = TimeFunc.getDayInt();
	int mMonth = TimeFunc.getMonthIdx();
	int mYear = TimeFunc.getYearInt();
	Transaction mTransaction = new Transaction();
	LinkedList<Cart> mCartList = new LinkedList<>();
	String mCashboxUxid = "";
	String mCashboxName = "";
	/**
	 * True from the moment a save request is sent until it succeeds, fails or the loading overlay
	 * is dismissed; further taps on save are ignored meanwhile.
	 */
	boolean onProcess = false;
	Context mContext;
	Loading loading;
	AppPreferences appPreferences;
	LoginDetail loginDetail;
	
	/**
	 * Login detail is parsed from the string stored under "login_detail", with an empty string
	 * when nothing was stored.
	 */
	public BuyPaymentByCashForm(Context context) {
		mContext = context;
		loading = new Loading(mContext);
		appPreferences = new AppPreferences(mContext);
		String loginDetailStr = appPreferences.getString("login_detail", "");
		loginDetail = new LoginDetail(loginDetailStr);
	}
	
	public void open(Transaction trans, final OnUpdate up) {
		// Preloads the default cashbox from the login detail, so saving works without opening the
		// cashbox picker.
		mCashboxName = loginDetail.getCashboxDefault();
		mTransaction = trans;
		// Unless the transaction's date is fixed ("1"), its timestamp is reset to now, so the
		// dialog defaults to today's date.
		if (!mTransaction.getDateFixed().equals("1")) {
			mTransaction.setTimestamp(TimeFunc.getTimestamp());
		}
		
		final Dialog.Builder b = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
			@Override
			protected void onBuildDone(final Dialog dialog) {
				dialog.layoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
					
				final TextView txtTransactionDate = (TextView) dialog.findViewById(R.id.txtTransactionDate);
				txtTransactionDate.setText(TimeFunc.getDate(mTransaction.getTimestamp()));
					
				ImageButton buttonCalendar = (ImageButton) dialog.findViewById(R.id.buttonCalendar);
				buttonCalendar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDay = TimeFunc.getDayInt(mTransaction.getTimestamp());
						mMonth = TimeFunc.getMonthIdx(mTransaction.getTimestamp());
						mYear = TimeFunc.getYearInt(mTransaction.getTimestamp());
						
						// Only onTimestamp acts: the picked date becomes the transaction timestamp
						// and the label is redrawn from it.
						new MyDatePicker(mContext).open(mDay, mMonth, mYear, new MyDatePicker.OnDateListener() {
							@Override
							public void onDate(int day, int month, int year) {
								
							}

							@Override
							public void onTimestamp(int timestamp) {
								mTransaction.setTimestamp(timestamp);
								txtTransactionDate.setText(TimeFunc.getDate(mTransaction.getTimestamp()));
							}
						});
					}
				});
				
				TextView txtTransactionTotal = (TextView) dialog.findViewById(R.id.txtTransactionTotal);
				txtTransactionTotal.setText(StringFunc.toDollar(mTransaction.getTotal()));
				
				final Button buttonCashbox = (Button) dialog.findViewById(R.id.buttonCashbox);
				if (!TextUtils.isEmpty(mCashboxName))
					buttonCashbox.setText(mCashboxName);
				buttonCashbox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new CashboxPickModal(mContext).open(new CashboxPickModal.OnPick() {
							@Override
							public void onCancel() {
							}

							@Override
							public void onClick(Cashbox icb) {
								buttonCashbox.setText(icb.getName());
								mCashboxUxid = icb.getUxid();
								mCashboxName = icb.getName();
							}
						});
					}
				});
				
				dialog.positiveActionClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A cashbox name is required, either the preloaded default or one picked;
						// otherwise a toast asks for one and nothing is sent.
						if (TextUtils.isEmpty(mCashboxName)) {
							Toast.makeText(mContext, "Silahkan pilih Cashbox", Toast.LENGTH_LONG).show();
							return;
						}
						
						// A transaction whose status is already "OK" sends no request and leaves
						// the dialog open.
						if (!mTransaction.getStatus().equals("OK")) {
							if (onProcess) return;
							onProcess = true;
							
							final AsyncHttpClient myClient = new AsyncHttpClient();
							myClient.setCookieStore(new PersistentCookieStore(mContext));
							
							RequestParams p = new RequestParams();
							p.put("cash_cashbox_name", mCashboxName);
							p.put("cash_date_start", TimeFunc.getDate(mTransaction.getTimestamp()));
							// Cash payment always sends the whole transaction total as the amount
							// paid.
							p.put("cash_pay", mTransaction.getTotal());
							
							String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");
							myClient.post(protocolHost + "backend.example" + "/staf_api/buy/payment_by_cash_save/", p, new AsyncHttpResponseHandler() {
								@Override
								public void onStart() {
									// Dismissing the loading overlay cancels the request and
									// clears onProcess, so the user can try saving again.
									loading.show(new Loading.OnLoading() {
										@Override
										public void onDismiss() {
											onProcess = false;
											myClient.cancelAllRequests(true);
										}
									});
								}

								@Override
								public void onSuccess(int statusCode, Header[] headers, byte[] r) {
									onProcess = false;
									loading.hide();
									String raw_response = new String(r);
									try {
										JSONObject jsonObject = new JSONObject(raw_response);
										
										String transString = jsonObject.getString("transaction");
										// The held transaction is replaced by the server's
										// version, which is what the callback receives.
										mTransaction = new Transaction(transString);
										
										String cartListStr = jsonObject.getString("cart_list");
										JSONArray jsonArray = new JSONArray(cartListStr);
										// Cleared before refilling, so the list holds only the
										// server's carts; an empty array yields an empty list.
										mCartList.clear();
										if (jsonArray.length() > 0)
										for (int i = 0; i < jsonArray.length(); i++) {
											String cartString = jsonArray.getString(i);
											Cart cart = new Cart(cartString);
											mCartList.add(cart);
										}
										
										up.onResponse(mTransaction, mCartList);
									} catch (JSONException ex) {}
									// Runs after the try block, so the dialog closes even when the
									// response lacks "transaction" or "cart_list" and the callback
									// is skipped.
									dialog.dismiss();
								}

								@Override
								public void onFailure(int statusCode, Header[] headers, byte[] error, Throwable t) {
									// On failure the dialog stays open and the flag is cleared so
									// save can be tapped again.
									onProcess = false;
									loading.hide();
								}

								@Override
								public void onRetry(int retryNo) {
								}
							});
						}
					}
				});
				
				dialog.neutralActionClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		};

		b.positiveAction("SIMPAN")
		.neutralAction("BATAL")
		.contentView(R.layout.sika_frm_buy_payment_by_cash_form);

		Dialog d = b.build(mContext);
		d.show();
	}
	
	/**
	 * Receives the updated transaction and its cart list after a successful save.
	 */
	public interface OnUpdate{
		public void onResponse(Transaction transaction, LinkedList<Cart> cartList);
	}
}
