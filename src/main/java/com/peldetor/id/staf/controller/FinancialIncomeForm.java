/*
 * Shows a modal form for recording cash income and posts it to the staff cashflow API. The login
 * detail loaded in the constructor supplies the default cashbox and the role flags that allow
 * picking another cashbox or changing the date. Saving checks the amount, the cashbox and the
 * detail, then sends them with the date and a cashflow token kept in preferences. The token is
 * replaced only when the server answers with status OK. State such as mTimestamp and onProcess
 * lives on the instance, so repeated open() calls share it.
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

public class FinancialIncomeForm {

    /**
     * Taken when the form object is built; open() leaves it alone, so a previously picked date
     * stays in effect for later dialogs.
     */
    int mTimestamp = TimeFunc.getTimestamp();
    /**
     * The calendar handler overwrites these from mTimestamp before opening the picker, so their
     * initial values are never used.
     */
    int mDay = TimeFunc.getDayInt(), mMonth = TimeFunc.getMonthIdx(), mYear = TimeFunc.getYearInt();

    String mCashboxUxid = "";
    /**
     * Validation and the request both use this name rather than an id.
     */
    String mCashboxName = "";

    Context mContext;
    LoginDetail loginDetail;

    Loading loading;
    AppPreferences appPreferences;

    /**
     * Prevents overlapping submits; success, failure and dismissing the loading overlay each set
     * it back to false.
     */
    boolean onProcess = false;

    /**
     * The login detail is parsed once here, so later changes to the stored value do not reach this
     * instance.
     */
    public FinancialIncomeForm(Context context) {
        mContext = context;
        loading = new Loading(mContext);
        appPreferences = new AppPreferences(mContext);
        String tempLoginDetail = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(tempLoginDetail);
    }

    public void open() {

        // Each open starts again from the login default, discarding a cashbox chosen in an earlier
        // dialog.
        mCashboxName = loginDetail.getCashboxDefault();

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final Button buttonCashbox = (Button) dialog.findViewById(R.id.buttonCashbox);
                // If there is no default, the button shows its layout text and save is refused
                // until a cashbox is chosen.
                if (!TextUtils.isEmpty(mCashboxName)) {
                    buttonCashbox.setText(mCashboxName);
                }
                buttonCashbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The picker opens only when this role value is "1"; otherwise the tap
                        // does nothing.
                        if (loginDetail.getRolePickCashbox().equals("1")) {
                            CashboxPickModal modal = new CashboxPickModal(mContext);
                            modal.open(new CashboxPickModal.OnPick() {
                                @Override
                                public void onClick(Cashbox cashbox) {
                                    buttonCashbox.setText(cashbox.getName());
                                    mCashboxUxid = cashbox.getUxid();
                                    mCashboxName = cashbox.getName();
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }
                    }
                });
                final EditText edtCashflowDate = (EditText) dialog.findViewById(R.id.edtCashflowDate);
                edtCashflowDate.setText(TimeFunc.getDate(mTimestamp));
                // Not editable by hand, so the text always comes from mTimestamp via the calendar
                // callback.
                edtCashflowDate.setEnabled(false);
                ImageButton buttonCalendar = (ImageButton) dialog.findViewById(R.id.buttonCalendar);
                buttonCalendar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without this role the date cannot be changed and the current mTimestamp
                        // is sent.
                        if (loginDetail.getRoleChangeDate().equals("1")) {
                            mDay = TimeFunc.getDayInt(mTimestamp);
                            mMonth = TimeFunc.getMonthIdx(mTimestamp);
                            mYear = TimeFunc.getYearInt(mTimestamp);
                            MyDatePicker myDatePicker = new MyDatePicker(mContext);
                            myDatePicker.open(mDay, mMonth, mYear, new MyDatePicker.OnDateListener() {
                                @Override
                                public void onTimestamp(int timestamp) {
                                    // The field is refreshed from the stored timestamp so the
                                    // shown date is exactly what will be sent.
                                    mTimestamp = timestamp;
                                    edtCashflowDate.setText(TimeFunc.getDate(mTimestamp));
                                }

                                @Override
                                public void onDate(int day, int month, int year) {

                                }
                            });
                        }
                    }
                });

                final EditText edtCashflowDetail = (EditText) dialog.findViewById(R.id.edtCashflowDetail);
                edtCashflowDetail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                // Prefilled text trims to a non-empty word, so the detail check fails only when
                // the user deletes it.
                edtCashflowDetail.setText("Pemasukan ");

                final EditText edtCashflowValue = (EditText) dialog.findViewById(R.id.edtCashflowValue);
                // StringFunc.dollarToDouble reads this field on save, so the watcher's output must
                // stay parseable by it.
                edtCashflowValue.addTextChangedListener(new NumberUSDTextWatcher(edtCashflowValue));
                edtCashflowValue.setText("");

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final String cashflowValueStr = edtCashflowValue.getText().toString().trim();
                        final String cashflowDetailStr = edtCashflowDetail.getText().toString().trim();
                        final double cashflowValue = StringFunc.dollarToDouble(cashflowValueStr);

                        // The first failing check wins: a zero or negative amount, then a missing
                        // cashbox name, then an empty detail, each with its own toast.
                        if (cashflowValue <= 0) {
                            Toast.makeText(mContext, "Silahkan isi nilai pemasukan", Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (TextUtils.isEmpty(mCashboxName)) {
                            Toast.makeText(mContext, "Silahkan pilih Cashbox", Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (TextUtils.isEmpty(cashflowDetailStr)) {
                            Toast.makeText(mContext, "Silahkan isi keterangan", Toast.LENGTH_LONG).show();
                            return;
                        }

                        // Validation runs before this guard, so toasts still appear during a
                        // pending request while no duplicate post is made.
                        if (onProcess) {
                            return;
                        }

                        onProcess = true;
                        // Same token is sent again until a save succeeds, then it is replaced
                        String mCashflowToken = appPreferences.getString("cashflow_token", TimeFunc.generateId("CFL"));
                        // Written back immediately so a newly created token survives a failed or
                        // cancelled request.
                        appPreferences.saveString("cashflow_token", mCashflowToken);

                        final AsyncHttpClient myClient = new AsyncHttpClient();
                        // The persistent store supplies and records cookies for this request.
                        myClient.setCookieStore(new PersistentCookieStore(mContext));
                        RequestParams params = new RequestParams();
                        params.put("cashflow_date", TimeFunc.getDate(mTimestamp));
                        // The numeric value is posted, not the formatted field text.
                        params.put("cashflow_value", cashflowValue);
                        params.put("cashflow_cashbox_name", mCashboxName);
                        params.put("cashflow_detail", cashflowDetailStr);
                        params.put("cashflow_token", mCashflowToken);

                        String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "cashdesk.example/staf_api/cashflow/income_save/";
                        myClient.post(url, params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                // Dismissing the overlay cancels the client's requests and clears
                                // onProcess so another save is possible.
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
                                String result = new String(bytes);
                                // Unparseable bodies, or a missing status, end in the empty outer
                                // catch and the dialog stays open.
                                try {
                                    JSONObject resultOBJ = new JSONObject(result);
                                    // A missing message is skipped so the status check still runs.
                                    try {
                                        String message = resultOBJ.getString("message");
                                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                    } catch (JSONException e) {}
                                    String status = resultOBJ.getString("status");
                                    if (status.equals("OK")) {
                                        // Rotating the token only after a confirmed save stops the
                                        // next income from reusing it.
                                        appPreferences.saveString("cashflow_token", TimeFunc.generateId("CFL"));
                                        dialog.dismiss();
                                    }
                                } catch (JSONException e) {}
                            }

                            @Override
                            public void onRetry(int retryNo) {

                            }

                            @Override
                            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                onProcess = false;
                                loading.hide();
                            }
                        });
                    }
                });

                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancels without saving and without touching the stored token.
                        dialog.dismiss();
                    }
                });

                // The amount field gets focus with its text selected, ready to be replaced.
                edtCashflowValue.setSelectAllOnFocus(true);
                edtCashflowValue.requestFocus();
            }
        };
        // The positive action is the save handler above, and the neutral action closes the dialog.
        builder.title("Pemasukan").positiveAction("SIMPAN").neutralAction("BATAL")
                .contentView(R.layout.sika_frm_financial_income_form);
        builder.build(mContext).show();
    }
}
