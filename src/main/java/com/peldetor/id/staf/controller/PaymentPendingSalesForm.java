/*
 * Shows a dialog that records a payment against the outstanding balance of one sales transaction
 * and posts it to a server. open() keeps the Transaction, shows its total and pending amount,
 * prefills the amount with the pending amount and wires up the date picker, cashbox picker and
 * buttons. The save button checks the amount against the pending balance and checks the cashbox,
 * then calls proccessPAY. proccessPAY posts with a payment token kept in AppPreferences and uses
 * onProcess to block overlapping posts. An "OK" status triggers OnPay.onFinish, stores a new token
 * and closes the dialog; other outcomes leave it open.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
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

public class PaymentPendingSalesForm {
    Context mContext;
    LoginDetail loginDetail;
    /**
     * Used by the constructor for the login detail and by proccessPAY for the payment token.
     */
    AppPreferences appPreferences;
    Loading loading;

    /**
     * Payment date, set when this object is created and replaced by the date picker; it is not
     * reset by open.
     */
    int mTimestamp = TimeFunc.getTimestamp();
    /**
     * Replaced in open by the caller's transaction, whose uxid, total and pending amount feed the
     * dialog and the request.
     */
    Transaction mTransaction = new Transaction();
    /**
     * mCashboxName is validated before saving and posted; mCashboxUxid is only set by a pick.
     */
    String mCashboxUxid = "", mCashboxName = "";

    /**
     * Loads the saved "login_detail" string, empty if absent, so open can read the default
     * cashbox.
     */
    public PaymentPendingSalesForm(Context context){
        Context mContext = context;
        this.mContext = mContext;
        this.loading = new Loading(mContext);

        appPreferences = new AppPreferences(mContext);
        String login_detail = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(login_detail);

    }

    public void open(Transaction transaction, final OnPay onPay){
        // Resets to the login's default cashbox on every open, discarding any earlier pick.
        mCashboxName = loginDetail.getCashboxDefault();

        mTransaction = transaction;

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(Dialog dialog) {

                dialog.layoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);


                final TextView txtTransactionDate = dialog.findViewById(R.id.txtTransactionDate);
                // Shows the date kept in mTimestamp, which may hold a date picked in an earlier
                // dialog from this instance.
                txtTransactionDate.setText(TimeFunc.getDate(mTimestamp));

                ImageButton buttonCalendar = dialog.findViewById(R.id.buttonCalendar);
                buttonCalendar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int day = TimeFunc.getDayInt(mTimestamp);
                        int month = TimeFunc.getMonthIdx(mTimestamp);
                        int year = TimeFunc.getYearInt(mTimestamp);

                        MyDatePicker myDatePicker = new MyDatePicker(mContext);
                        myDatePicker.open(day, month, year, new MyDatePicker.OnDateListener() {
                            @Override
                            public void onTimestamp(int timestamp) {
                                // Updating mTimestamp here changes the payment_date sent by
                                // proccessPAY.
                                mTimestamp = timestamp;
                                txtTransactionDate.setText(TimeFunc.getDate(timestamp));
                            }

                            @Override
                            public void onDate(int day, int month, int year) {

                            }
                        });
                    }
                });

                final TextView txtTransactionTotal = dialog.findViewById(R.id.txtTransactionTotal);
                // Total and pending amount are shown side by side, so the user sees how much of
                // the transaction is still unpaid.
                txtTransactionTotal.setText(StringFunc.toDollar(mTransaction.getTotal()));

                final TextView txtTransactionPaymentPending = dialog.findViewById(R.id.txtTransactionPaymentPending);
                txtTransactionPaymentPending.setText(StringFunc.toDollar(mTransaction.getPaymentPending()));

                final EditText edtPaymentValue = dialog.findViewById(R.id.edtPaymentValue);
                // The watcher is added before setText, so the prefilled pending amount is
                // formatted too.
                edtPaymentValue.addTextChangedListener(new NumberUSDTextWatcher(edtPaymentValue));
                // The default entry pays off the whole pending balance.
                edtPaymentValue.setText(StringFunc.toDollar(mTransaction.getPaymentPending()));

                ImageButton buttonClear = dialog.findViewById(R.id.buttonClear);
                buttonClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        edtPaymentValue.setText("");
                        edtPaymentValue.requestFocus();
                    }
                });

                final Button buttonCashbox = dialog.findViewById(R.id.buttonCashbox);
                // Without a default cashbox, the button keeps its layout label until a pick is
                // made.
                if(!TextUtils.isEmpty(mCashboxName)){
                    buttonCashbox.setText(mCashboxName);
                }
                buttonCashbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new CashboxPickModal(mContext).open(new CashboxPickModal.OnPick() {
                            @Override
                            public void onClick(Cashbox cashbox) {
                                buttonCashbox.setText(cashbox.getName());

                                mCashboxUxid = cashbox.getUxid();
                                // The picked name is what gets validated and posted.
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
                        // Example with a pending amount of 50.00: an entry of 60.00 is greater, so
                        // unless StringFunc.diCompare reports them as matching, a toast blocks the
                        // save. Because the test is strict >, an entry of exactly 50.00 passes
                        // without reaching diCompare.
                        double payment_value = StringFunc.dollarToDouble(edtPaymentValue.getText().toString().trim());
                        if ( payment_value > mTransaction.getPaymentPending() && !StringFunc.diCompare(payment_value, mTransaction.getPaymentPending())){
                            Toast.makeText(mContext, "Nilai pembayaran tidak boleh melebihi Kekurangan Pembayaran", Toast.LENGTH_LONG).show();
                            return;
                        }

                        // Any amount not above the pending balance, including zero, goes on to
                        // this cashbox check and is posted once a cashbox name is set.
                        if (TextUtils.isEmpty(mCashboxName)){
                            Toast.makeText(mContext, "Silahkan pilih Cashbox", Toast.LENGTH_LONG).show();

                        } else {
                            proccessPAY(payment_value, dialog, onPay);
                        }

                    }
                });

                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The neutral button closes the dialog without posting.
                        dialog.dismiss();
                    }
                });

                // Select-all on focus lets typing replace the prefilled amount.
                edtPaymentValue.setSelectAllOnFocus(true);
                edtPaymentValue.requestFocus();


            }
        };

        builder.positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_payment_pending_sales_form);

        Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    private AsyncHttpClient myClient;
    /**
     * Guards against overlapping posts; cleared on success, on failure or when the loading overlay
     * is dismissed.
     */
    boolean onProcess = false;
    private void proccessPAY(double payment_value, final Dialog dialog, final OnPay onPay) {

        // Repeated taps during a running request are dropped.
        if (onProcess) return;
        onProcess = true;

        // The stored token is reused until a payment succeeds, so a resend after failure carries
        // the same token; if none is stored, a new "PAY" id is generated and saved right away.
        String keyPw = appPreferences.getString("payment_token", TimeFunc.generateId("PAY"));
        appPreferences.saveString("payment_token", keyPw);

        /* Start Posting Async Http */
        myClient = new AsyncHttpClient();

        // Persistent cookies from earlier calls are attached to this request.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("payment_date", TimeFunc.getDate(mTimestamp));
        // Sent as payment_value, with the transaction's uxid as payment_parent_uxid to link the
        // payment to that sale.
        params.put("payment_value", payment_value);
        params.put("payment_cashbox_name", mCashboxName);
        params.put("payment_parent_uxid", mTransaction.getUxid());
        params.put("payment_token", keyPw);

        String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");
        String url = protocolHost + "payment-api.example/staf_api/pending/sales_payment_save/";
        myClient.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // Dismissing the overlay clears the flag and cancels the request, so the user can
                // save again.
                loading.show(new Loading.OnLoading() {
                    @Override
                    public void onDismiss() {
                        onProcess = false;
                        myClient.cancelAllRequests(true);
                    }
                });
            }

            @Override
            public void onRetry(int retryNo) { }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Cleared before parsing, so a malformed reply still leaves the form usable.
                onProcess = false;
                loading.hide();

                String result = new String(bytes);
                try {
                    JSONObject jo = new JSONObject(result);

                    // Response Transaction if Checkout Success
                    try {
                        String transaction_json = jo.getString("transaction");
                        Transaction transaction = new Transaction(transaction_json);
                    }catch (JSONException e){}
                    // End Response Transaction

                    try {
                        // The server's message is shown for any status, and skipped if absent.
                        String message = jo.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    }catch (JSONException e){}

                    // A missing status goes to the outer catch and is handled like a non-OK reply.
                    String status = jo.getString("status");
                    if (status.equals("OK")){
                        onPay.onFinish();
                        // The token is replaced only after an "OK", so the next payment starts
                        // with a new token.
                        appPreferences.saveString("payment_token", TimeFunc.generateId("PAY"));
                        dialog.dismiss();

                    }

                } catch (JSONException e) {}
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // On an HTTP failure the dialog stays open and the token is kept for a retry.
                onProcess = false;
                // Hide Progress Dialog
                loading.hide();
            }
        });
        /* End Posting Async Http */
    }

    /**
     * onFinish runs once per save the server answers with "OK", before the dialog closes.
     */
    public interface OnPay {
        void onFinish();
    }
}
