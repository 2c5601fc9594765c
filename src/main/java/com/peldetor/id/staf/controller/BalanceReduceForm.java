/*
 * Shows a dialog for recording a balance reduction and posts it to the server when saved. open
 * builds the dialog, and its done hook wires a cashbox picker, a read-only date set through a
 * calendar, a detail text and a formatted amount. These handlers share the timestamp and cashbox
 * fields with the save handler, which validates the inputs and sends them with a token stored in
 * preferences. The token survives failed or non-OK attempts and is regenerated only after a status
 * OK reply, which also closes the dialog. A busy flag stops overlapping saves until a response
 * arrives or the loading view is dismissed.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Cashbox;
import com.peldetor.id.staf.model.LoginDetail;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.MyDatePicker;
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

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceReduceForm {
	AppPreferences appPreferences;
	Context mContext;
	Loading loading;
	/**
	 * Initialised to now; the separate day, month and year are refreshed from mTimestamp before
	 * the calendar opens.
	 */
	int mTimestamp = TimeFunc.getTimestamp(), mDay = TimeFunc.getDayInt(), mMonth = TimeFunc.getMonthIdx(), mYear = TimeFunc.getYearInt();	
	LoginDetail loginDetail;
	String mCashboxUxid="", mCashboxName="";
	/**
	 * Guards against a second save while a request is running.
	 */
	boolean onProcess = false;

	/**
	 * With no stored login detail, LoginDetail receives an empty string.
	 */
	public BalanceReduceForm(Context c){
		mContext = c;
		appPreferences = new AppPreferences(mContext);
		loading = new Loading(mContext);

		String loginDetailString = appPreferences.getString("login_detail","");
		loginDetail = new LoginDetail(loginDetailString);
	}
	public void open(){
		
		// Reopening the dialog resets the cashbox name to the login default and drops an earlier
		// pick.
		mCashboxName = loginDetail.getCashboxDefault();
		
		Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {

			@Override
			protected void onBuildDone(final Dialog dialog) {
				dialog.layoutParams(WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.WRAP_CONTENT);

				final Button buttonCashbox = (Button)dialog.findViewById(R.id.buttonCashbox);
				
				// If the default is empty, the layout's label stays and the save check asks for a
				// cashbox.
				if(!TextUtils.isEmpty(mCashboxName))
					buttonCashbox.setText(mCashboxName);
				
				buttonCashbox.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View p1)
						{
							CashboxPickModal cashbox = new CashboxPickModal(mContext);
							cashbox.open(new CashboxPickModal.OnPick(){

									@Override
									public void onCancel()
									{
									}

									@Override
									public void onClick(Cashbox cashbox)
									{
										buttonCashbox.setText(cashbox.getName());
										mCashboxUxid = cashbox.getUxid();
										mCashboxName = cashbox.getName();
									}

								});
						}

					});
				
				
				final EditText edtCashflowDate = (EditText) dialog.findViewById(R.id.edtCashflowDate);
				edtCashflowDate.setText(TimeFunc.getDate(mTimestamp));
				// The field is display-only; the calendar callback is the only way the date
				// changes.
				edtCashflowDate.setEnabled(false);

				ImageButton buttonCalendar = (ImageButton)dialog.findViewById(R.id.buttonCalendar);

				buttonCalendar.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View p1)
						{
							// The calendar opens on the currently chosen date, not on today.
							mDay = TimeFunc.getDayInt(mTimestamp);
							mMonth = TimeFunc.getMonthIdx(mTimestamp);
							mYear = TimeFunc.getYearInt(mTimestamp);

							MyDatePicker datePicker = new MyDatePicker(mContext);
							datePicker.open(mDay, mMonth, mYear, new MyDatePicker.OnDateListener(){

									@Override
									public void onTimestamp(int timestamp)
									{
										// The request later formats mTimestamp, so this assignment
										// decides the submitted date.
										mTimestamp = timestamp;
										edtCashflowDate.setText(TimeFunc.getDate(mTimestamp));
									}

									@Override
									public void onDate(int year, int month, int day)
									{
									}
								});
						}
					});

				final EditText edtCashflowDetail = (EditText) dialog.findViewById(R.id.edtCashflowDetail);
				edtCashflowDetail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
				// Prefilled detail text, so the detail check only fails after the user clears it.
				edtCashflowDetail.setText("Pengurangan Saldo");
				
				final EditText edtCashflowValue = (EditText) dialog.findViewById(R.id.edtCashflowValue);
				edtCashflowValue.addTextChangedListener(new NumberUSDTextWatcher(edtCashflowValue));
				edtCashflowValue.setText("");

				dialog.positiveActionClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View p1)
						{
							// The amount is read back from the text formatted by the watcher; zero
							// or negative values stop the save.
							final double cashflowValue = StringFunc.dollarToDouble(edtCashflowValue.getText().toString().trim());
							final String cashflowDetail = edtCashflowDetail.getText().toString().trim();

							if(cashflowValue <= 0.0){
								Toast.makeText(mContext, "Silahkan isi nilai", Toast.LENGTH_LONG).show();
								return;
							}
							if(TextUtils.isEmpty(mCashboxName)){
								Toast.makeText(mContext, "Silahkan pilih Cashbox", Toast.LENGTH_LONG).show();
								return;
							}
							if(TextUtils.isEmpty(cashflowDetail)){
								Toast.makeText(mContext, "Silahkan isi keterangan", Toast.LENGTH_LONG).show();
								return;
							}
							// Placed after validation so an invalid form never leaves the flag
							// set.
							if(onProcess){ return;}
							onProcess = true;

							// The pending token is reused until the server accepts the save
							String cashflowToken = appPreferences.getString("cashflow_token",TimeFunc.generateId("CFL"));
							// Saving the value straight back makes a newly generated token
							// persist, so a retry after failure sends it again.
							appPreferences.saveString("cashflow_token", cashflowToken);
							
							final AsyncHttpClient myClient = new AsyncHttpClient();

                            myClient.setCookieStore(new PersistentCookieStore(mContext));
                            RequestParams params = new RequestParams();
                            params.put("cashflow_date", TimeFunc.getDate(mTimestamp));
                            params.put("cashflow_value", cashflowValue);
                            params.put("cashflow_cashbox_name", mCashboxName);
                            params.put("cashflow_detail", cashflowDetail);
							params.put("cashflow_token", cashflowToken);
							
							String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");
							// Same request fields as the add form; only this endpoint differs.
							String url = protocolHost + "staff-portal.example/staf_api/cashflow/balance_reduce_save/";
                            myClient.post(url, params, new AsyncHttpResponseHandler(){

                                    @Override
                                    public void onStart()
                                    {
                                        // called before request is started
                                        loading.show(new Loading.OnLoading(){
                                                @Override
                                                public void onDismiss()
                                                {
													// Dismissing the loading view frees the form and
													// cancels the request.
													onProcess = false;
                                                    myClient.cancelAllRequests(true);
                                                }
                                            });
                                    }
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                                    {
                                        onProcess = false;
                                        loading.hide();
										String hasil = new String(responseBody);
										
                                        try{
                                            JSONObject job = new JSONObject(hasil);

                                            // A reply without a message key is not an error here.
                                            try{
                                                String message = job.getString("message");
                                                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                            }
                                            catch(JSONException e){}
                                            
                                            // A missing status throws to the outer catch, which
                                            // keeps the dialog open.
                                            String status = job.getString("status");
                                            if(status.equals("OK")){
												// A fresh token is stored only on OK, so later
												// reductions are sent under a new id.
												appPreferences.saveString("cashflow_token",TimeFunc.generateId("CFL"));												
                                                dialog.dismiss();
                                            }
                                        }
                                        catch(JSONException e){}
                                    }
                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                                    {
										// On failure the token stays stored, so the next save
										// resends it.
										onProcess = false;
										loading.hide();
                                    }
                                    @Override
                                    public void onRetry(int retryNo){
                                        // called when request is retried
                                    }
                                });

                            
                            
						}
				});

				dialog.neutralActionClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View p1)
						{
							// Cancelling sends nothing and leaves the stored token as it was.
							dialog.dismiss();
						}
				});

				// Selecting all on focus lets the user type over the amount at once.
				edtCashflowValue.setSelectAllOnFocus(true);
				edtCashflowValue.requestFocus();			
			}

		}.title("Pengurangan Saldo")	
			.positiveAction("SIMPAN")
			.neutralAction("BATAL")
			.contentView(R.layout.sika_frm_balance_reduce_form);

		// The dialog is built against mContext and shown straight away; onBuildDone runs during
		// build.
		builder.build(mContext).show();
	}
}
