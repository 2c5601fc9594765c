/*
 * Shows a dialog that records a purchase paid partly now, with the rest pending: the user sets the
 * date, a down payment, a pending-day limit and a cashbox, then saves. open() resets the shared
 * fields (transaction, cashbox name, onProcess) and builds the dialog, whose listeners read and
 * write them. The down payment can be typed or chosen from a fixed list of preset amounts. Saving
 * checks that the down payment is below the total, then posts cashbox, date, amount and day limit.
 * On success the server's transaction and carts replace the held ones and are passed to OnPay
 * before the dialog closes.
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
import com.norritec.mymaterial.app.ListViewAdapter;
import com.norritec.mymaterial.app.ListViewItem;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.MyDatePicker;
import com.norritec.mymaterial.app.Select;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.util.NumberUSDTextWatcher;
import com.norritec.mymaterial.widget.Button;
import com.norritec.mymaterial.widget.EditText;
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

public class BuyPaymentByPendingForm {
	int mDay = TimeFunc.getDayInt();
	int mMonth = TimeFunc.getMonthIdx();
	int mYear = TimeFunc.getYearInt();
	/**
	 * Raw value of the last preset amount chosen or cleared; it only preselects an item in the
	 * preset list, while the amount sent is read from the edit field.
	 */
	String mCashPay = "";
	Transaction mTransaction = new Transaction();
	LinkedList<Cart> mCartList = new LinkedList<Cart>();
	String mCashboxUxid = "";
	String mCashboxName = "";
	/**
	 * Set while a save request is in flight; blocks repeated saves until success, failure or
	 * dismissal of the loading overlay.
	 */
	boolean onProcess = false;
	Context mContext;
	Loading loading;
	AppPreferences appPreferences;
	LoginDetail loginDetail;
	
	public BuyPaymentByPendingForm(Context context) {
		mContext = context;
		loading = new Loading(mContext);
		appPreferences = new AppPreferences(mContext);
		String loginDetailStr = appPreferences.getString("login_detail", "");
		loginDetail = new LoginDetail(loginDetailStr);
	}
	
	public void open(Transaction trans, final OnPay onPay) {
		mCashboxName = loginDetail.getCashboxDefault();
		// Cleared on every open so a new dialog accepts a save even if an earlier dialog left the
		// flag set.
		onProcess = false;
		mTransaction = trans;
		// Unless the date is fixed ("1"), the timestamp is reset to now so the form defaults to
		// today.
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
						
						// Only onTimestamp acts: the chosen date becomes the transaction timestamp
						// and the label is redrawn.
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
				
				// Pending-day limit comes from the "transactionLimitDay" preference, 30 when
				// unset, and stays editable in the form.
				int transactionLimitDay = appPreferences.getInteger("transactionLimitDay", 30);
				final EditText edtTransactionLimitDay = (EditText) dialog.findViewById(R.id.edtTransactionLimitDay);
				edtTransactionLimitDay.setText(StringFunc.toStr(transactionLimitDay));
				
				final EditText edtTransactionCashPay = (EditText) dialog.findViewById(R.id.edtTransactionCashPay);
				// The watcher is attached before the initial text is set, so the preloaded
				// cash-pay amount goes through the same formatting as typed input.
				edtTransactionCashPay.addTextChangedListener(new NumberUSDTextWatcher(edtTransactionCashPay));
				edtTransactionCashPay.setText(StringFunc.toDollar(mTransaction.getCashPay()));
				
				// Preset down-payment amounts: each item's value is the plain number and its title
				// the comma-grouped display.
				final ListViewAdapter listViewAdapter = new ListViewAdapter(mContext);
				listViewAdapter.add(new ListViewItem.Builder(mContext)
					.value("20000")
					.title("20,000")
					.build());
				listViewAdapter.add(new ListViewItem.Builder(mContext)
					.value("50000")
					.title("50,000")
					.build());
				listViewAdapter.add(new ListViewItem.Builder(mContext)
					.value("100000")
					.title("100,000")
					.build());
				listViewAdapter.add(new ListViewItem.Builder(mContext)
					.value("150000")
					.title("150,000")
					.build());
				listViewAdapter.add(new ListViewItem.Builder(mContext)
					.value("200000")
					.title("200,000")
					.build());
				listViewAdapter.add(new ListViewItem.Builder(mContext)
					.value("250000")
					.title("250,000")
					.build());
				listViewAdapter.add(new ListViewItem.Builder(mContext)
					.value("300000")
					.title("300,000")
					.build());

				ImageButton buttonPecahan = (ImageButton) dialog.findViewById(R.id.buttonPecahan);
				buttonPecahan.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The current mCashPay is passed as the selected value, so the list
						// reopens on the last preset picked.
						new Select(mContext).open(mCashPay, listViewAdapter, new Select.OnDialogSelect() {
							@Override
							public void onSelect(ListViewItem item) {
								mCashPay = item.getValue().toString();
								edtTransactionCashPay.setText(StringFunc.toDollar(mCashPay));
								// Selects the whole formatted amount so the next keystroke
								// replaces it instead of appending.
								edtTransactionCashPay.setSelection(0, edtTransactionCashPay.getText().toString().length());
							}
						});
					}
				});
					
				ImageButton buttonClear = (ImageButton) dialog.findViewById(R.id.buttonClear);
				buttonClear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clearing resets both the stored preset and the field, then focuses the
						// field for typing.
						mCashPay = "";
						edtTransactionCashPay.setText("");
						edtTransactionCashPay.requestFocus();
					}
				});
				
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
						// otherwise a toast prompts and nothing is sent.
						if (TextUtils.isEmpty(mCashboxName)) {
							Toast.makeText(mContext, "Silahkan pilih Cashbox", Toast.LENGTH_LONG).show();
							return;
						}
						
						final String cash_pay = edtTransactionCashPay.getText().toString().trim();
						// The amount sent is parsed from the field's formatted text, so typed
						// amounts count as well as presets.
						final double dCashPay = StringFunc.dollarToDouble(cash_pay);
						
						String limitDayStr = edtTransactionLimitDay.getText().toString().trim();
						// Day limit is taken from the field as typed, not from the preference read
						// earlier.
						final int limitDay = StringFunc.toInt(limitDayStr);
						
						// The down payment must be strictly below the total: with a total of
						// 500000, a field parsing to 200000 is sent, while 500000 or more shows
						// the toast in the else branch.
						if (dCashPay < mTransaction.getTotal()) {
							// A transaction already marked "OK" sends nothing and the dialog stays
							// open.
							if (!mTransaction.getStatus().equals("OK")) {
								if (onProcess) return;
								onProcess = true;
								
								final AsyncHttpClient myClient = new AsyncHttpClient();
								myClient.setCookieStore(new PersistentCookieStore(mContext));
								
								RequestParams p = new RequestParams();
								p.put("cash_cashbox_name", mCashboxName);
								p.put("cash_date_start", TimeFunc.getDate(mTransaction.getTimestamp()));
								p.put("cash_pay", dCashPay);
								p.put("cash_pending_day", limitDay);
								
								String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");
								myClient.post(protocolHost + "backend.example" + "/staf_api/buy/payment_by_pending_save/", p, new AsyncHttpResponseHandler() {
									@Override
									public void onStart() {
										// Dismissing the loading overlay cancels the request and
										// clears onProcess so saving can be retried.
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
											// The server's transaction replaces the held one and
											// is what onPay receives.
											mTransaction = new Transaction(transString);
											
											String cartListStr = jsonObject.getString("cart_list");
											JSONArray jsonArray = new JSONArray(cartListStr);
											// Cleared before refilling so only the server's carts
											// remain; an empty array leaves the list empty.
											mCartList.clear();
											if (jsonArray.length() > 0)
											for (int i = 0; i < jsonArray.length(); i++) {
												String cartString = jsonArray.getString(i);
												Cart cart = new Cart(cartString);
												mCartList.add(cart);
											}
											
											onPay.onResponse(mTransaction, mCartList);
										} catch (JSONException ex) {}
										// Outside the try block, so the dialog closes even if
										// parsing fails and onPay is not called.
										dialog.dismiss();
									}

									@Override
									public void onFailure(int statusCode, Header[] headers, byte[] error, Throwable t) {
										// On failure the dialog stays open with the flag cleared
										// for another attempt.
										onProcess = false;
										loading.hide();
									}

									@Override
									public void onRetry(int retryNo) {
									}
								});
							}
						} else {
							Toast.makeText(mContext, "Uang muka harus kurang dari total transaksi", Toast.LENGTH_LONG).show();
						}
					}
				});
				
				dialog.neutralActionClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				// The cash-pay field opens focused with its text selected, ready to be
				// overwritten.
				edtTransactionCashPay.setSelectAllOnFocus(true);
				edtTransactionCashPay.requestFocus();
			}
		};

		b.positiveAction("SIMPAN")
		.neutralAction("BATAL")
		.contentView(R.layout.sika_frm_buy_payment_by_pending_form);

		Dialog d = b.build(mContext);
		d.show();
	}
	
	/**
	 * Receives the updated transaction and cart list after a successful pending-payment save.
	 */
	public interface OnPay{
		public void onResponse(Transaction transaction, LinkedList<Cart> cartList);
	}
}
