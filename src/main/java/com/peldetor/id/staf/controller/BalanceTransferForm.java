/*
 * Shows a dialog that moves an amount from one cashbox to another and posts the transfer to the
 * staff API. The constructor loads preferences and the saved login detail. open() then builds the
 * dialog: two picker buttons fill the source and target cashbox fields, a calendar button sets the
 * timestamp, and the save action validates the input before sending a single HTTP request. The
 * onProcess flag, the timestamp and the cashbox fields are shared between the dialog listeners and
 * the response handler, and a stored cashflow token travels with every request.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Form Pemindahan Saldo ini digunakan untuk memindahkan saldo antar cashbox
 */

public class BalanceTransferForm {

    Context mContext;
    Loading loading;
    LoginDetail loginDetail;
    AppPreferences appPreferences;

    /**
     * These are taken once, when the form is constructed, so a form kept alive past midnight still
     * defaults to the day it was created. The calendar click refreshes the day, month and year
     * from mTimestamp before using them.
     */
    int mTimestamp = TimeFunc.getTimestamp();
    int mDay = TimeFunc.getDayInt();
    int mMonth = TimeFunc.getMonthIdx();
    int mYear = TimeFunc.getYearInt();

    /**
     * The names are what the request sends. The uxid fields are only written by the pickers in
     * this code.
     */
    String mCashboxUxid1 = "", mCashboxName1 = "";
    String mCashboxUxid2 = "", mCashboxName2 = "";

    /**
     * Guards against a second save while a request is in flight. It is cleared on success, on
     * failure, and when the loading indicator is dismissed.
     */
    boolean onProcess = false;

    public BalanceTransferForm(Context context)
    {
        mContext = context;
        appPreferences = new AppPreferences(mContext);
        loading = new Loading(mContext);
        // The login detail is kept in preferences as a serialized string. An empty default reaches
        // LoginDetail when nobody has logged in yet.
        String loginDetailString = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(loginDetailString);
    }

    public void open()
    {
        // Both sides start on the same default cashbox, so the equality check on save rejects the
        // form until the user picks a different cashbox on at least one side. Only the names are
        // reset on each open; mTimestamp and the uxid fields keep their last values if the same
        // instance is opened again.
        mCashboxName1 = loginDetail.getCashboxDefault();
        mCashboxName2 = loginDetail.getCashboxDefault();

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final Button buttonCashbox1 = (Button) dialog.findViewById(R.id.buttonCashbox1);
                // An empty default leaves the button with the label from the layout.
                if ( !TextUtils.isEmpty(mCashboxName1) ){ buttonCashbox1.setText(mCashboxName1); }
                buttonCashbox1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new CashboxPickModal(mContext).open(new CashboxPickModal.OnPick() {
                            @Override
                            public void onClick(Cashbox model) {
                                // Button label, uxid and name are updated together, so the later
                                // validation, which reads only the name, matches what the user
                                // sees.
                                buttonCashbox1.setText(model.getName());
                                mCashboxUxid1 = model.getUxid();
                                mCashboxName1 = model.getName();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                });

                final Button buttonCashbox2 = (Button) dialog.findViewById(R.id.buttonCashbox2);
                if ( !TextUtils.isEmpty(mCashboxName2) ){ buttonCashbox2.setText(mCashboxName2); }
                buttonCashbox2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new CashboxPickModal(mContext).open(new CashboxPickModal.OnPick() {
                            @Override
                            public void onClick(Cashbox model) {
                                buttonCashbox2.setText(model.getName());
                                mCashboxUxid2 = model.getUxid();
                                mCashboxName2 = model.getName();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                });

                final EditText edtCashflowDate = (EditText) dialog.findViewById(R.id.edtCashflowDate);
                edtCashflowDate.setText(TimeFunc.getDate(mTimestamp));
                // The date field is read-only, so the calendar callback is the only way to change
                // the date.
                edtCashflowDate.setEnabled(false);

                ImageButton buttonCalendar = (ImageButton) dialog.findViewById(R.id.buttonCalendar);
                buttonCalendar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker is seeded from the currently chosen timestamp rather than
                        // from today, so reopening it shows the date picked last time.
                        mDay = TimeFunc.getDayInt(mTimestamp);
                        mMonth = TimeFunc.getMonthIdx(mTimestamp);
                        mYear = TimeFunc.getYearInt(mTimestamp);

                        new MyDatePicker(mContext).open(mDay, mMonth, mYear, new MyDatePicker.OnDateListener() {
                            @Override
                            public void onTimestamp(int timestamp) {
                                // The timestamp, not the text in the field, is what the request
                                // later formats into cashflow_date.
                                mTimestamp = timestamp;
                                edtCashflowDate.setText(TimeFunc.getDate(mTimestamp));
                            }

                            @Override
                            public void onDate(int i, int i1, int i2) {

                            }
                        });
                    }
                });

                final EditText edtCashflowDetail = (EditText) dialog.findViewById(R.id.edtCashflowDetail);
                edtCashflowDetail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                edtCashflowDetail.setText("Pemindahan Saldo");

                final EditText edtCashflowValue = (EditText) dialog.findViewById(R.id.edtCashflowValue);
                // The watcher formats the typed amount as currency, and the save handler turns
                // that text back into a number with dollarToDouble.
                edtCashflowValue.addTextChangedListener(new NumberUSDTextWatcher(edtCashflowValue));
                edtCashflowValue.setText("");

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final double cashflowValue = StringFunc.dollarToDouble(edtCashflowValue.getText().toString().trim());
                        final String cashflowDetail = edtCashflowDetail.getText().toString().trim();

                        // Checks run in a fixed order and only the first failing one shows a
                        // toast, so a zero amount is reported even when the cashboxes are also
                        // equal. For example, amount 0 with source A and target A shows only the
                        // amount message.
                        if ( cashflowValue <= 0 )
                        {
                            Toast.makeText(mContext, "Silahkan isi nilai", Toast.LENGTH_LONG).show();
                        }
                        else
                        if ( TextUtils.isEmpty(mCashboxName1) )
                        {
                            Toast.makeText(mContext, "Silahkan pilih cashbox asal saldo", Toast.LENGTH_LONG).show();
                        }
                        else
                        if ( TextUtils.isEmpty(mCashboxName2) )
                        {
                            Toast.makeText(mContext, "Silahkan pilih cashbox tujuan saldo", Toast.LENGTH_LONG).show();
                        }
                        else
                        if ( mCashboxName1.equals(mCashboxName2) )
                        {
                            Toast.makeText(mContext, "Cashbox yang dipilih tidak boleh sama", Toast.LENGTH_LONG).show();
                        }
                        else
                        if ( TextUtils.isEmpty(cashflowDetail) )
                        {
                            Toast.makeText(mContext, "Silahkan isi keterangan", Toast.LENGTH_LONG).show();
                        }
                        else
                        {

                            // A tap that arrives while a request is pending is silently dropped,
                            // with no message.
                            if ( onProcess )
                            {
                                // Sedang dalam proses
                                return;
                            }

                            onProcess = true;
                            // The token is reused on every submit until the server answers with
                            // status OK, so repeated or retried submits of one transfer carry the
                            // same value. When no token is stored yet, a fresh "CFL" id is
                            // generated and saved here, before the first request is sent.
                            String cashflow_token = appPreferences.getString("cashflow_token", "");
                            if ( TextUtils.isEmpty(cashflow_token) )
                            {
                                cashflow_token = TimeFunc.generateId("CFL");
                                appPreferences.saveString("cashflow_token", cashflow_token);
                            }

                            final AsyncHttpClient myClient = new AsyncHttpClient();

                            // The persistent store reuses cookies kept on the device across
                            // requests, so the post carries any session cookies saved earlier.
                            PersistentCookieStore CookieStore = new PersistentCookieStore(mContext);
                            myClient.setCookieStore(CookieStore);

                            RequestParams rParams = new RequestParams();
                            rParams.put("cashflow_date", TimeFunc.getDate(mTimestamp));
                            // The parsed double is sent, not the formatted text from the field.
                            rParams.put("cashflow_value", cashflowValue);
                            rParams.put("cashflow_cashbox1_name", mCashboxName1);
                            rParams.put("cashflow_cashbox2_name", mCashboxName2);
                            rParams.put("cashflow_detail", cashflowDetail);
                            rParams.put("cashflow_token", cashflow_token);

                            // The scheme and host prefix come from the protocolHost preference and
                            // fall back to plain https when it is unset.
                            myClient.post(new AppPreferences(mContext).getString("protocolHost","https://") + "staff-portal.example/staf_api/cashflow/balance_transfer_save/", rParams, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    // Dismissing the loading indicator cancels the request and
                                    // frees the guard, so the user can submit again at once. The
                                    // same token is reused because it was already stored.
                                    loading.show(new Loading.OnLoading() {
                                        @Override
                                        public void onDismiss() {
                                            onProcess = false;
                                            myClient.cancelAllRequests(true);
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                    onProcess = false;
                                    loading.hide();
                                    // The body is decoded with the platform default charset.
                                    String result = new String(response);
                                    try {

                                        JSONObject jsonData = new JSONObject(result);

                                        String message = "";

                                        // The message is optional. When it is missing, the inner
                                        // catch skips the toast, and the status check below still
                                        // runs.
                                        try {

                                            message = jsonData.getString("message");

                                            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                        } catch (JSONException e) {

                                        }

                                        // A missing status key or a body that is not JSON throws
                                        // into the outer catch, which leaves the dialog open and
                                        // the old token stored. Any status other than OK also
                                        // keeps both, so the next save resends the same token.
                                        if ( jsonData.getString("status").equals("OK") )
                                        {

                                            // A fresh token is stored instead of clearing the key,
                                            // so the next transfer already has its own token and
                                            // the generation branch above is skipped.
                                            appPreferences.saveString("cashflow_token", TimeFunc.generateId("CFL"));

                                            dialog.dismiss();
                                        }


                                    } catch (JSONException e) {

                                    }

                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                    // On a network or HTTP error the dialog stays open and the
                                    // token is unchanged, so retrying sends the same token again.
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

                // Focusing the amount field with select-all lets the user overwrite the value
                // straight away.
                edtCashflowValue.setSelectAllOnFocus(true);
                edtCashflowValue.requestFocus();
            }
        };
        // The views looked up in onBuildDone are expected in this layout. Removing or renaming any
        // of their ids makes findViewById return null, and the listener setup then fails.
        builder.title("Pemindahan Saldo")
                .positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_balance_transfer_form);
        builder.build(mContext).show();
    }
}
