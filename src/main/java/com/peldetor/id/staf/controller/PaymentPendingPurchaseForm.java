/*
 * Shows a dialog form for recording one payment against a pending purchase Transaction. open fills
 * in the date, the total and the pending amount, prefills the payment value with the pending
 * amount, and preselects the login's default cashbox name. The user can change the date through a
 * date picker and the cashbox through CashboxPickModal. SIMPAN validates the value and the
 * cashbox, then posts the payment with a token kept in preferences. On an "OK" status it calls
 * OnPay, replaces the token and closes. The onProcess flag keeps a second save from starting while
 * one is in flight.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Cashbox;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Transaction;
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

public class PaymentPendingPurchaseForm {

    Context mContext;
    AppPreferences appPreferences;
    /**
     * Parsed once in the constructor from the login_detail preference. open reads only its default
     * cashbox name.
     */
    LoginDetail loginDetail;
    Loading loading;

    /**
     * Set when the form object is created, not in open. Reopening the same instance therefore
     * keeps the last date picked.
     */
    int mTimestamp = TimeFunc.getTimestamp();
    /**
     * Set together with mCashboxName when a cashbox is picked. The request sends only the name.
     */
    String mCashboxUxid = "";
    String mCashboxName = "";
    Transaction mTransaction = new Transaction();
    /**
     * True while a save request is in flight. It is reset on success, on failure, and when the
     * loading dialog is dismissed.
     */
    boolean onProcess = false;

    public interface OnPay{
        void onFinish();
    }

    public PaymentPendingPurchaseForm(Context context){
        mContext = context;
        loading = new Loading(mContext);
        appPreferences = new AppPreferences(mContext);
        String loginDetailString = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(loginDetailString);
    }

    public void open(Transaction transaction, final OnPay onPay) {
        // When the login has no default cashbox the name stays empty. The button then keeps its
        // layout text, and SIMPAN refuses until a cashbox is picked.
        mCashboxName = loginDetail.getCashboxDefault();
        mTransaction = transaction;

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                final Dialog mDialog = dialog;

                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final TextView txtTransactionDate = (TextView) mDialog.findViewById(R.id.txtTransactionDate);
                txtTransactionDate.setText(TimeFunc.getDate(mTimestamp));

                ImageButton buttonCalendar = (ImageButton) mDialog.findViewById(R.id.buttonCalendar);
                buttonCalendar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker opens on the currently chosen date, not on today.
                        int day = TimeFunc.getDayInt(mTimestamp);
                        int month = TimeFunc.getMonthIdx(mTimestamp);
                        int year = TimeFunc.getYearInt(mTimestamp);

                        MyDatePicker myDatePicker = new MyDatePicker(mContext);
                        myDatePicker.open(day, month, year, new MyDatePicker.OnDateListener(){
                            @Override
                            public void onTimestamp(int timestamp) {
                                // Only the timestamp callback is used. onDate is left empty.
                                mTimestamp = timestamp;
                                txtTransactionDate.setText(TimeFunc.getDate(mTimestamp));
                            }
                            @Override
                            public void onDate(int x, int y, int z){}
                        });
                    }
                });

                TextView txtTransactionTotal = (TextView) mDialog.findViewById(R.id.txtTransactionTotal);
                txtTransactionTotal.setText(StringFunc.toDollar(mTransaction.getTotal()));

                TextView txtTransactionPaymentPending = (TextView) mDialog.findViewById(R.id.txtTransactionPaymentPending);
                txtTransactionPaymentPending.setText(StringFunc.toDollar(mTransaction.getPaymentPending()));

                final EditText edtPaymentValue = (EditText) mDialog.findViewById(R.id.edtPaymentValue);
                // The watcher is attached before the prefill, so the prefilled pending amount also
                // passes through it.
                edtPaymentValue.addTextChangedListener(new NumberUSDTextWatcher(edtPaymentValue));
                edtPaymentValue.setText(StringFunc.toDollar(mTransaction.getPaymentPending()));

                ImageButton buttonClear = (ImageButton) mDialog.findViewById(R.id.buttonClear);
                buttonClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        edtPaymentValue.setText("");
                        edtPaymentValue.requestFocus();
                    }
                });

                final Button buttonCashbox = (Button) mDialog.findViewById(R.id.buttonCashbox);

                if(!TextUtils.isEmpty(mCashboxName)){
                    buttonCashbox.setText(mCashboxName);
                }
                buttonCashbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CashboxPickModal cashboxPickModal = new CashboxPickModal(mContext);
                        cashboxPickModal.open(new CashboxPickModal.OnPick() {
                            @Override
                            public void onClick(Cashbox cashbox) {
                                // The button label and the stored name change together, so the
                                // name sent is always the one shown.
                                buttonCashbox.setText(cashbox.getName());
                                mCashboxUxid = cashbox.getUxid();
                                mCashboxName = cashbox.getName();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String edtContent = edtPaymentValue.getText().toString().trim();
                        final double paymentValue = StringFunc.dollarToDouble(edtContent);

                        // A value is refused only when it is larger than the pending amount and
                        // diCompare does not report the two as matching. For example, with 150,000
                        // pending, 150,000 is accepted and 150,001 is refused.
                        if(paymentValue > mTransaction.getPaymentPending() && !StringFunc.diCompare(paymentValue, mTransaction.getPaymentPending())){
                            Toast.makeText(mContext, "Nilai pembayaran tidak boleh melebihi Kekurangan Pembayaran", Toast.LENGTH_LONG).show();
                            return;
                        }

                        if(TextUtils.isEmpty(mCashboxName)){
                            Toast.makeText(mContext, "Silahkan pilih Cashbox", Toast.LENGTH_LONG).show();
                            return;
                        }

                        // A tap during an unfinished save is ignored, so one press sends at most
                        // one request.
                        if(onProcess){return;}
                        onProcess = true;

                        // The token is reused across attempts until the server reports "OK", so a
                        // resubmitted payment carries the same token. When nothing is stored yet,
                        // a new id is generated and saved before the first attempt is sent.
                        String paymentToken = appPreferences.getString("payment_token", "");
                        if(TextUtils.isEmpty(paymentToken)){
                            paymentToken = TimeFunc.generateId("PAY");
                            appPreferences.saveString("payment_token", paymentToken);
                        }

                        // A new client is created per save and shares cookies with other requests
                        // through PersistentCookieStore.
                        AsyncHttpClient myClient = new AsyncHttpClient();
                        myClient.setCookieStore(new PersistentCookieStore(mContext));

                        RequestParams requestParams = new RequestParams();
                        requestParams.put("payment_date", TimeFunc.getDate(mTimestamp));
                        requestParams.put("payment_value", paymentValue);
                        requestParams.put("payment_cashbox_name", mCashboxName);
                        requestParams.put("payment_parent_uxid", mTransaction.getUxid());
                        requestParams.put("payment_token", paymentToken);

                        // This local shadows the field of the same name. That is why the success
                        // handler reaches the field through PaymentPendingPurchaseForm.this.
                        AppPreferences appPreferences = new AppPreferences(mContext);
                        String baseUrl = appPreferences.getString("protocolHost", "https://");
                        String url = baseUrl + "api.example/staf_api/pending/purchase_payment_save/";
                        myClient.post(url, requestParams, new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                // Dismissing the loading dialog cancels the request and clears
                                // onProcess. The stored token is not touched, so a retry sends the
                                // same token.
                                loading.show(new Loading.OnLoading() {
                                    @Override
                                    public void onDismiss() {
                                        onProcess = false;
                                        myClient.cancelAllRequests(true);
                                    }
                                });
                            }

                            @Override
                            public void onRetry(int retryNo) {}

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                // Cleared before parsing, so a malformed reply still lets the user
                                // press SIMPAN again.
                                onProcess = false;
                                loading.hide();

                                String response = new String(responseBody);

                                try {
                                    JSONObject jsonObject = new JSONObject(response);

                                    try {
                                        String transaction = jsonObject.getString("transaction");
                                        Transaction mTr = new Transaction(transaction);
                                    } catch (JSONException exc){}

                                    try {
                                        String message = jsonObject.getString("message");
                                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                    } catch (JSONException exc){}

                                    // Unlike message, status is read outside its own try. A reply
                                    // without it falls into the outer catch and leaves the dialog
                                    // open without calling onFinish.
                                    String status = jsonObject.getString("status");
                                    if(status.equals("OK")){
                                        onPay.onFinish();
                                        // The caller is notified first, then a new token is stored
                                        // so the next payment is sent with a different one, and
                                        // only then does the dialog close.
                                        PaymentPendingPurchaseForm.this.appPreferences.saveString("payment_token", TimeFunc.generateId("PAY"));
                                        mDialog.dismiss();
                                    }

                                } catch (JSONException exc){}
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // A failed request keeps the stored token, so the next attempt
                                // sends the same one.
                                onProcess = false;
                                loading.hide();
                            }
                        });
                    }
                });

                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // BATAL closes without sending anything and without calling onPay.
                        mDialog.dismiss();
                    }
                });

                // With select-all on focus, the first keystroke replaces the prefilled amount
                // instead of appending to it.
                edtPaymentValue.setSelectAllOnFocus(true);
                edtPaymentValue.requestFocus();
            }
        };
        builder.positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_payment_pending_purchase_form);
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }

}
