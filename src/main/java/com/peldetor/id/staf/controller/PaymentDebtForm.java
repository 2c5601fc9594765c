/*
 * Shows a dialog for recording a payment against a Debt: a date picked through MyDatePicker, an
 * amount prefilled with the pending balance, and a cashbox that defaults to the logged-in user's.
 * Saving checks that the amount does not exceed the pending balance and that a cashbox is named,
 * then posts the payment together with a token kept in preferences. The onProcess flag, shared by
 * the click handler and the response callbacks, allows one request at a time. On an "OK" status
 * the OnPay callback fires, a new token is stored and the dialog closes.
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
import com.peldetor.id.staf.model.Debt;
import com.peldetor.id.staf.model.LoginDetail;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.MyDatePicker;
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

public class PaymentDebtForm {
    /**
     * Holds both the login detail read once at construction and the payment token that outlives
     * the dialog.
     */
    AppPreferences appPreferences;
    Loading loading;

    Context mContext;
    Debt mDebt = new Debt();
    LoginDetail loginDetail;

    String mCashboxUxid = "";
    String mCashboxName = "";
    /**
     * Set when the form object is created, not on open, so reopening the same instance shows the
     * date last picked rather than the current one.
     */
    int mTimestamp = TimeFunc.getTimestamp();
    /**
     * Guards against sending a second payment while one is pending; it is cleared on success, on
     * failure or when the loading view reports a dismiss.
     */
    boolean onProcess = false;

    public PaymentDebtForm(Context context) {
        this.mContext = context;
        appPreferences = new AppPreferences(mContext);
        loading = new Loading(mContext);

        String worker = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(worker);
    }

    public void open(Debt debt, OnPay onPay){
        // Reset on every open, so a cashbox picked in an earlier opening is replaced by the login
        // default.
        mCashboxName = loginDetail.getCashboxDefault();
        mDebt = debt;

        com.norritec.mymaterial.app.Dialog.Builder builder = new com.norritec.mymaterial.app.SimpleDialog.Builder(R.style.Material_App_Dialog_Light){
            @Override
            protected void onBuildDone(com.norritec.mymaterial.app.Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final TextView txtDebtDate = (TextView) dialog.findViewById(R.id.txtDebtDate);
                txtDebtDate.setText(TimeFunc.getDate(mTimestamp));

                ImageButton buttonCalendar =(ImageButton) dialog.findViewById(R.id.buttonCalendar);
                buttonCalendar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker starts on the currently chosen date and only its onTimestamp
                        // result is used; the new value is shown at once and sent on save.
                        int day = TimeFunc.getDayInt(mTimestamp);
                        int month = TimeFunc.getMonthIdx(mTimestamp);
                        int year = TimeFunc.getYearInt(mTimestamp);

                        new MyDatePicker(mContext).open(day, month, year, new MyDatePicker.OnDateListener() {
                            @Override
                            public void onTimestamp(int timestamp) {
                                mTimestamp = timestamp;
                                txtDebtDate.setText(TimeFunc.getDate(mTimestamp));
                            }

                            @Override
                            public void onDate(int day, int month, int year) {

                            }
                        });
                    }
                });

                TextView txtDebtValue = (TextView) dialog.findViewById(R.id.txtDebtValue);
                txtDebtValue.setText(StringFunc.toDollar(mDebt.getValue()));

                TextView txtDebtPaymentPending = (TextView) dialog.findViewById(R.id.txtDebtPaymentPending);
                txtDebtPaymentPending.setText(StringFunc.toDollar(mDebt.getPaymentPending()));

                final EditText edtPaymentValue = (EditText) dialog.findViewById(R.id.edtPaymentValue);
                edtPaymentValue.addTextChangedListener(new NumberUSDTextWatcher(edtPaymentValue));
                // The amount field starts at the full pending balance, so saving without editing
                // pays off the whole remainder.
                edtPaymentValue.setText(StringFunc.toDollar(mDebt.getPaymentPending()));

                ImageButton buttonClear = (ImageButton) dialog.findViewById(R.id.buttonClear);
                buttonClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        edtPaymentValue.setText("");
                        edtPaymentValue.requestFocus();
                    }
                });

                final Button buttonCashbox = (Button) dialog.findViewById(R.id.buttonCashbox);
                // When the login detail has no default cashbox, the button keeps its layout text
                // and the save check below will ask for a pick.
                if(!TextUtils.isEmpty(mCashboxName)) buttonCashbox.setText(mCashboxName);

                buttonCashbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CashboxPickModal cm = new CashboxPickModal(mContext);
                        cm.open(new CashboxPickModal.OnPick() {
                            @Override
                            public void onClick(Cashbox mCashbox) {
                                // A pick replaces both the label and the name sent with the
                                // payment.
                                buttonCashbox.setText(mCashbox.getName());
                                mCashboxUxid = mCashbox.getUxid();
                                mCashboxName = mCashbox.getName();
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

                        // Only the upper bound is checked here; for example, with 100.00 pending
                        // an entry of 150.00 shows the toast and returns before anything is sent.
                        double pvalue = StringFunc.dollarToDouble(edtPaymentValue.getText().toString().trim());
                        // amounts equal to the pending amount within rounding are still accepted
                        if(pvalue > mDebt.getPaymentPending() && !StringFunc.diCompare(pvalue, mDebt.getPaymentPending())){
                            Toast.makeText(mContext, "Nilai pembayaran tidak boleh melebihi Kekurangan Pembayaran", Toast.LENGTH_LONG).show();
                            return;
                        }

                        // Both checks come before the onProcess guard, so rejected input never
                        // sets the flag.
                        if(TextUtils.isEmpty(mCashboxName)){
                            Toast.makeText(mContext, "Silahkan pilih Cashbox", Toast.LENGTH_LONG).show();
                            return;
                        }

                        if(onProcess) return;
                        onProcess = true;

                        // The token is kept in preferences and is replaced only after an "OK"
                        // response, so retries after a failure send the same token. If none is
                        // stored yet, a new id is made and saved before the first attempt.
                        String uxid = appPreferences.getString("payment_token", "");
                        if(TextUtils.isEmpty(uxid)){
                            uxid = TimeFunc.generateId("PAY");
                            appPreferences.saveString("payment_token", uxid);
                        }

                        final AsyncHttpClient myClient = new AsyncHttpClient();

                        myClient.setCookieStore(new PersistentCookieStore(mContext));
                        RequestParams params = new RequestParams();

                        // The date is sent in TimeFunc.getDate form, the same text shown in
                        // txtDebtDate.
                        params.put("payment_date", TimeFunc.getDate(mTimestamp));
                        params.put("payment_value", pvalue);
                        params.put("payment_cashbox_name", mCashboxName);
                        params.put("payment_parent_uxid", mDebt.getUxid());
                        params.put("payment_token", uxid);

                        String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "backend.example/staf_api/pending/debt_payment_save/";
                        myClient.post(url, params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                // If the loading view is dismissed while waiting, the flag is
                                // cleared and this client's requests are cancelled, so the user
                                // can try again and the same stored token is sent.
                                loading.show(new Loading.OnLoading() {
                                    @Override
                                    public void onDismiss() {
                                        onProcess = false;
                                        myClient.cancelAllRequests(true);
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                onProcess = false;
                                loading.hide();
                                String response = new String(bytes);

                                try{
                                    JSONObject json = new JSONObject(response);

                                    try {
                                        String mDebtString = json.getString("debt");
                                        new Debt(mDebtString);
                                    }catch (JSONException je){}

                                    try {
                                        // A server message, if any, is shown whatever the status,
                                        // so rejections from the server reach the user too.
                                        String message = json.getString("message");
                                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                    }catch (JSONException je){}

                                    if(json.getString("status").equals("OK")){
                                        // The callback carries no data and fires before the dialog
                                        // closes.
                                        onPay.onFinish();

                                        appPreferences.saveString("payment_token", TimeFunc.generateId("PAY"));
                                        dialog.dismiss();
                                    }
                                }catch (JSONException je){}
                            }

                            @Override
                            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                // No toast is shown on failure; the dialog stays open and the
                                // stored token is kept for the next attempt.
                                onProcess = false;
                                loading.hide();
                            }

                            @Override
                            public void onRetry(int retryNo) {

                            }
                        });
                    }
                });

                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                edtPaymentValue.setSelectAllOnFocus(true);
                edtPaymentValue.requestFocus();
            }
        };

        // No title is set for this dialog, unlike the other forms; the labels map to the positive
        // and neutral listeners above.
        builder.positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_payment_debt_form)
        ;

        com.norritec.mymaterial.app.Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    /**
     * Called once per payment the server accepts with status "OK".
     */
    public interface OnPay{
        public void onFinish();
    }
}
