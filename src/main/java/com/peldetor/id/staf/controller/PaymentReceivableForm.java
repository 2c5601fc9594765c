/*
 * Shows a dialog for paying one receivable, fully or in part, and posts the payment to the
 * backend. open() stores the Receivable and builds a SimpleDialog whose onBuildDone wires the date
 * picker, amount field, cashbox picker and save/cancel actions. Save checks the amount against the
 * receivable's pending payment and the chosen cashbox, then posts a form that includes a payment
 * token kept in preferences. An "OK" status calls the caller's OnPay, stores a new token and
 * closes the dialog. The onProcess flag, shared between the click handler and the HTTP callbacks,
 * blocks a second post while one is running.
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
import com.peldetor.id.staf.model.Receivable;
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

/**
 * Keeps dialog state in plain fields, so one instance serves one open dialog at a time; a later
 * open() replaces the receivable and cashbox used by the earlier one.
 */
public class PaymentReceivableForm {
    // view
    Context mContext;

    // helper
    Loading loading;
    /**
     * Initialised once per instance, not per open(), so reopening keeps a date chosen before; it
     * is sent as payment_date.
     */
    int mTimestamp = TimeFunc.getTimestamp();
    /**
     * Replaced by the argument of open(); its value and pending payment fill the dialog and bound
     * the amount, and its uxid is sent as payment_parent_uxid.
     */
    Receivable mReceivable = new Receivable();
    /**
     * mCashboxName starts as the login's default cashbox on each open() and is replaced by a
     * picker choice; an empty name blocks saving.
     */
    String mCashboxUxid = "", mCashboxName = "";
    AppPreferences appPreferences;
    /**
     * Set when a post starts and cleared on success, failure or dismissal of the loading view;
     * while set, save clicks are ignored.
     */
    boolean onProcess = false;

    // model
    LoginDetail loginDetail = new LoginDetail();

    /**
     * Invoked only when the server replies with status "OK", before the dialog closes.
     */
    public interface OnPay {
        void onFinish();
    }

    public PaymentReceivableForm(Context context) {
        mContext = context;
        appPreferences = new AppPreferences(mContext);
        loading = new Loading(mContext);
        // An empty string reaches LoginDetail when no login detail is stored.
        String loginDetailStr = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(loginDetailStr);
    }

    public void open (Receivable receivable, final OnPay onPay) {
        // Resetting here means a cashbox picked in an earlier dialog does not carry into this one.
        mCashboxName = loginDetail.getCashboxDefault();
        mReceivable = receivable;

        // All view lookups happen in onBuildDone, after the builder has the content layout set
        // below.
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);

                // txtReceivableDate
                final TextView txtReceivableDate = (TextView) dialog.findViewById(R.id.txtReceivableDate);
                txtReceivableDate.setText(TimeFunc.getDate(mTimestamp));

                // buttonCalendar
                ImageButton buttonCalendar = (ImageButton) dialog.findViewById(R.id.buttonCalendar);
                buttonCalendar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the picker on the date of the current mTimestamp.
                        int mDay = TimeFunc.getDayInt(mTimestamp);
                        int mMonth = TimeFunc.getMonthIdx(mTimestamp);
                        int mYear = TimeFunc.getYearInt(mTimestamp);
                        MyDatePicker myDatePicker = new MyDatePicker(mContext);
                        myDatePicker.open(mDay, mMonth, mYear, new MyDatePicker.OnDateListener() {
                            @Override
                            public void onTimestamp(int timestamp) {
                                // Only the timestamp callback is handled; it changes the date
                                // shown and the date later posted.
                                mTimestamp = timestamp;
                                txtReceivableDate.setText(TimeFunc.getDate(mTimestamp));
                            }

                            @Override
                            public void onDate(int day, int month, int year) {}
                        });
                    }
                });

                // txtReceivableValue
                TextView txtReceivableValue = (TextView) dialog.findViewById(R.id.txtReceivableValue);
                // Shows the receivable's value beside its pending payment for reference; only the
                // pending figure is used in checks.
                txtReceivableValue.setText(StringFunc.toDollar(mReceivable.getValue()));

                // txtReceivablePaymentPending
                TextView txtReceivablePaymentPending = (TextView) dialog.findViewById(R.id.txtReceivablePaymentPending);
                txtReceivablePaymentPending.setText(StringFunc.toDollar(mReceivable.getPaymentPending()));

                // edtPaymentValue
                final EditText edtPaymentValue = (EditText) dialog.findViewById(R.id.edtPaymentValue);
                // Added before the prefill so the prefilled amount is formatted by the same
                // watcher as typed input.
                edtPaymentValue.addTextChangedListener(new NumberUSDTextWatcher(edtPaymentValue));
                // Prefills the whole pending payment, so an unedited save settles it in full.
                edtPaymentValue.setText(StringFunc.toDollar(mReceivable.getPaymentPending()));

                // buttonClear
                ImageButton buttonClear = (ImageButton) dialog.findViewById(R.id.buttonClear);
                buttonClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        edtPaymentValue.setText("");
                        edtPaymentValue.requestFocus();
                    }
                });

                // buttonCashbox
                final Button buttonCashbox = (Button) dialog.findViewById(R.id.buttonCashbox);
                // Without a default cashbox the button keeps its layout text until one is picked.
                if (!TextUtils.isEmpty(mCashboxName)) {
                    buttonCashbox.setText(mCashboxName);
                }
                buttonCashbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CashboxPickModal cashboxPickModal = new CashboxPickModal(mContext);
                        cashboxPickModal.open(new CashboxPickModal.OnPick() {
                            @Override
                            public void onClick(Cashbox cashbox) {
                                // The picked name is both displayed and posted as
                                // payment_cashbox_name.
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

                // buttonPositive
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Turns the formatted text back into a number.
                        double pValue = StringFunc.dollarToDouble(edtPaymentValue.getText().toString().trim());
                        // Rejects amounts strictly above the pending payment unless diCompare
                        // returns true for the pair; an amount equal to it passes. With 75.00
                        // pending, 80.00 is stopped with a toast while 75.00 and 30.00 go on.
                        if (pValue > mReceivable.getPaymentPending() && !StringFunc.diCompare(pValue, mReceivable.getPaymentPending())) {
                            Toast.makeText(mContext, "Nilai pembayaran tidak boleh melebihi Kekurangan Pembayaran", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The cashbox name is required before any request is made.
                        if (TextUtils.isEmpty(mCashboxName)) {
                            Toast.makeText(mContext, "Silahkan pilih Cashbox", Toast.LENGTH_LONG).show();
                            return;
                        }

                        // A save already in flight makes further clicks return here.
                        if (onProcess) {
                            return;
                        }

                        onProcess = true;

                        // Uses the stored token when present; otherwise the freshly generated
                        // default is used and saved, so later retries resend it until an "OK"
                        // reply replaces it.
                        String paymentToken = appPreferences.getString("payment_token", TimeFunc.generateId("PAY"));
                        appPreferences.saveString("payment_token", paymentToken);

                        // A fresh client per save lets the loading view cancel just this request;
                        // the persistent cookie store lets stored cookies go with it.
                        final AsyncHttpClient myClient = new AsyncHttpClient();

                        myClient.setCookieStore(new PersistentCookieStore(mContext));
                        RequestParams requestParams = new RequestParams();
                        requestParams.put("payment_date", TimeFunc.getDate(mTimestamp));
                        requestParams.put("payment_value", pValue);
                        requestParams.put("payment_cashbox_name", mCashboxName);
                        requestParams.put("payment_parent_uxid", mReceivable.getUxid());
                        requestParams.put("payment_token", paymentToken);
                        myClient.post(new AppPreferences(mContext).getString("protocolHost", "https://")
                                        + "backend.example/staf_api/pending/receivable_payment_save/", requestParams,
                                new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onStart() {
                                        // Dismissing the loading view resets onProcess and cancels
                                        // the client's requests so the user can try again.
                                        loading.show(new Loading.OnLoading() {
                                            @Override
                                            public void onDismiss() {
                                                // kill the request and any running thread on it.
                                                onProcess = false;
                                                myClient.cancelAllRequests(true);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                        // Reset before parsing so a bad reply cannot leave saving
                                        // blocked.
                                        onProcess = false;
                                        loading.hide();

                                        // Decodes with the platform default charset.
                                        String responseStr = new String(responseBody);
                                        try {
                                            JSONObject jo = new JSONObject(responseStr);

                                            // RECEIVABLE
                                            try {
                                                // A missing or non-string "receivable" field is
                                                // ignored.
                                                String receivableStr = jo.getString("receivable");
                                                Receivable receivable = new Receivable(receivableStr);
                                            } catch (JSONException e) {}

                                            // MESSAGE
                                            try {
                                                // Any server message is shown, whether or not the
                                                // status is "OK".
                                                String message = jo.getString("message");
                                                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                            } catch (JSONException e) {}


                                            // STATUS
                                            String status = jo.getString("status");
                                            if (status.equals("OK")) {
                                                // On "OK": tell the caller, store a new token for
                                                // the next payment, then close. Other statuses leave
                                                // the dialog and token unchanged.
                                                onPay.onFinish();
                                                appPreferences.saveString("payment_token", TimeFunc.generateId("PAY"));
                                                dialog.dismiss();
                                            }
                                        } catch (JSONException e) {

                                        }

                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                        // After a failure the dialog stays open with the same
                                        // amount, date, cashbox and stored token.
                                        onProcess = false;
                                        loading.hide();
                                    }

                                    @Override
                                    public void onRetry(int retryNo) {
                                        // called when request is retried
                                    }
                                });
                    }
                });
                // Cancel closes the dialog without posting or changing the token.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Selecting all on focus lets a typed amount replace the prefilled pending
                // payment.
                edtPaymentValue.setSelectAllOnFocus(true);
                edtPaymentValue.requestFocus();
            }
        };

        builder.positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_payment_receivable_form);
        // build inflates the payment layout and runs onBuildDone, then the dialog is shown.
        builder.build(mContext).show();
    }

}
