/*
 * Shows a dialog for recording one payment against a customer's total outstanding sales balance,
 * then posts it to the backend. open() stores the customer id and total in fields and builds a
 * SimpleDialog; its onBuildDone wires the date picker, amount field, cashbox picker and
 * save/cancel actions. The save action validates the amount and cashbox and posts a form with a
 * stored payment token. On an "OK" status it calls the caller's OnPay, stores a fresh token and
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

/**
 * Holds per-dialog state in plain fields, so one instance serves one open dialog at a time; a
 * second open() on the same instance overwrites the customer, total and cashbox used by the first.
 */
public class PaymentPendingSalesPartForm {
    // view
    Context mContext;

    // helper
    Loading loading;
    /**
     * Set once when the object is created, not in open(), so reopening the same instance keeps any
     * date picked earlier; it becomes payment_date in the request.
     */
    int mTimestamp = TimeFunc.getTimestamp();
    /**
     * mCustomerUxid and mCashboxName are overwritten on every open(); the picker can replace
     * mCashboxName later, and an empty name blocks saving.
     */
    String mCustomerUxid = "", mCashboxUxid = "", mCashboxName = "";
    /**
     * Outstanding total passed to open(); it is shown, prefilled as the amount, used as the upper
     * bound, and must be above zero for any request to be sent.
     */
    double totalPiutang = 0.0;
    /**
     * True from the moment a post starts until success, failure or dismissal of the loading view;
     * while true, save clicks return at once.
     */
    boolean onProcess = false;
    AppPreferences appPreferences;

    // model
    LoginDetail loginDetail;

    /**
     * Called only after the server answers with status "OK", just before the dialog is dismissed.
     */
    public interface OnPay {
        void onFinish();
    }

    public PaymentPendingSalesPartForm(Context context) {
        mContext = context;
        loading = new Loading(mContext);
        appPreferences = new AppPreferences(mContext);
        // An empty string is passed to LoginDetail when no login detail has been stored.
        String loginDetailStr = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(loginDetailStr);
    }

    public void open (String customerUxid, double totPending, final OnPay onPay) {
        // Resets to the login's default cashbox on each open, so a cashbox picked in an earlier
        // dialog does not carry over.
        mCashboxName = loginDetail.getCashboxDefault();
        totalPiutang = totPending;
        mCustomerUxid = customerUxid;

        // The anonymous builder subclass does all view wiring in onBuildDone, so the finds below
        // look inside the content layout set further down.
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);

                // txtTransactionDate
                final TextView txtTransactionDate = (TextView) dialog.findViewById(R.id.txtTransactionDate);
                txtTransactionDate.setText(TimeFunc.getDate(mTimestamp));

                // buttonCalendar
                ImageButton buttonCalendar = (ImageButton) dialog.findViewById(R.id.buttonCalendar);
                buttonCalendar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Seeds the picker with the day, month and year of the current mTimestamp,
                        // so it opens on the last chosen date.
                        int mDay = TimeFunc.getDayInt(mTimestamp);
                        int mMonth = TimeFunc.getMonthIdx(mTimestamp);
                        int mYear = TimeFunc.getYearInt(mTimestamp);
                        MyDatePicker myDatePicker = new MyDatePicker(mContext);
                        myDatePicker.open(mDay, mMonth, mYear, new MyDatePicker.OnDateListener() {
                            @Override
                            public void onTimestamp(int timestamp) {
                                // Only the timestamp callback is used; updating the field here is
                                // what changes payment_date in a later save.
                                mTimestamp = timestamp;
                                txtTransactionDate.setText(TimeFunc.getDate(mTimestamp));
                            }

                            @Override
                            public void onDate(int day, int month, int year) {}
                        });
                    }
                });

                // txtTotalPaymentPending
                TextView txtTotalPaymentPending = (TextView) dialog.findViewById(R.id.txtTotalPaymentPending);
                txtTotalPaymentPending.setText(StringFunc.toDollar(totalPiutang));

                // edtPaymentValue
                final EditText edtPaymentValue = (EditText) dialog.findViewById(R.id.edtPaymentValue);
                // The watcher is attached before the prefill below, so the prefilled amount passes
                // through the same formatting as typed input.
                edtPaymentValue.addTextChangedListener(new NumberUSDTextWatcher(edtPaymentValue));
                // Prefills the full outstanding total, so saving without editing pays the whole
                // balance.
                edtPaymentValue.setText(StringFunc.toDollar(totalPiutang));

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
                // Keeps the layout's own button text when the login has no default cashbox.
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
                                // Updates both the label and mCashboxName; the name is what gets
                                // posted as payment_cashbox_name.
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
                        // Parses the formatted text back to a number; a cleared field is handed to
                        // dollarToDouble as an empty string.
                        double pValue = StringFunc.dollarToDouble(edtPaymentValue.getText().toString().trim());
                        // Stops with a toast when the amount reaches or passes the total and
                        // diCompare returns false for the pair. For example, with a total of
                        // 150.00, typing 200.00 gives pValue 200.0, which is at least 150.0, so
                        // the dialog stays open.
                        if (pValue >= totalPiutang && !StringFunc.diCompare(pValue, totalPiutang)) {
                            Toast.makeText(mContext, "Nilai Pembayaran tidak boleh melebihi Total Piutang", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // A cashbox name is required; the default from the login or a picker
                        // choice fills it.
                        if (TextUtils.isEmpty(mCashboxName)) {
                            Toast.makeText(mContext, "Silahkan pilih Cashbox", Toast.LENGTH_LONG).show();
                            return;
                        }

                        // When either the total or the amount is zero or below, the click does
                        // nothing and shows no message.
                        if (totalPiutang > 0 && pValue > 0) {

                            if (onProcess) {
                                return;
                            }

                            onProcess = true;

                            // Reuses a stored token if one exists, so a retry after a failed or
                            // non-OK post sends the same token; a new one is generated and saved
                            // only when none is stored.
                            String paymentToken = appPreferences.getString("payment_token", "");
                            if (TextUtils.isEmpty(paymentToken)) {
                                paymentToken = TimeFunc.generateId("PAY");
                                appPreferences.saveString("payment_token", paymentToken);
                            }

                            // A new client is made per save so the loading view's cancel affects
                            // only this request; the persistent cookie store lets saved session
                            // cookies go with it.
                            final AsyncHttpClient myClient = new AsyncHttpClient();

                            myClient.setCookieStore(new PersistentCookieStore(mContext));
                            RequestParams requestParams = new RequestParams();
                            requestParams.put("payment_date", TimeFunc.getDate(mTimestamp));
                            requestParams.put("payment_value_all", pValue);
                            requestParams.put("payment_cashbox_name", mCashboxName);
                            requestParams.put("payment_customer_uxid", mCustomerUxid);
                            requestParams.put("payment_token", paymentToken);
                            myClient.post(new AppPreferences(mContext).getString("protocolHost", "https://")
                                            + "backend.example/staf_api/pending/sales_customer_payment_save/", requestParams,
                                    new AsyncHttpResponseHandler() {
                                        @Override
                                        public void onStart() {
                                            // Dismissing the loading view clears onProcess and
                                            // cancels this client's requests, so the user can
                                            // abort and save again.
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
                                            // The flag and loading view are cleared before
                                            // parsing, so even a malformed reply leaves the form
                                            // usable.
                                            onProcess = false;
                                            loading.hide();

                                            // Decodes the body with the platform default charset.
                                            String responseStr = new String(responseBody);
                                            try {
                                                JSONObject jo = new JSONObject(responseStr);

                                                // TRANSACTION
                                                try {
                                                    // A missing or non-string "transaction" field is
                                                    // ignored.
                                                    String transactionStr = jo.getString("transaction");
                                                    Transaction transaction = new Transaction(transactionStr);
                                                } catch (JSONException e) {}

                                                // MESSAGE
                                                try {
                                                    // The server's message, when present, is shown
                                                    // whatever the status.
                                                    String message = jo.getString("message");
                                                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                                } catch (JSONException e) {}

                                                // STATUS
                                                String status = jo.getString("status");
                                                if (status.equals("OK")) {
                                                    // Only on "OK": notify the caller, replace the
                                                    // stored token so the next payment gets a new one,
                                                    // then close. Any other status keeps the dialog and
                                                    // the old token.
                                                    onPay.onFinish();
                                                    appPreferences.saveString("payment_token", TimeFunc.generateId("PAY"));
                                                    dialog.dismiss();
                                                }
                                            } catch (JSONException e) {
                                            }

                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                            // On a transport or HTTP error, the dialog and the
                                            // stored token stay as they were, so pressing save
                                            // again resends the same token.
                                            onProcess = false;
                                            loading.hide();
                                        }

                                        @Override
                                        public void onRetry(int retryNo) {
                                            // called when request is retried
                                        }
                                    });

                        }
                    }
                });
                // Cancel only closes the dialog; it does not touch the stored token.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Selects the whole prefilled amount on focus, so typing replaces it instead of
                // appending.
                edtPaymentValue.setSelectAllOnFocus(true);
                edtPaymentValue.requestFocus();
            }
        };

        builder.positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_payment_pending_sales_part_form);
        // Building with mContext inflates the layout named above and triggers onBuildDone before
        // the dialog is shown.
        builder.build(mContext).show();
    }

}
