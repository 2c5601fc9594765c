/*
 * Shows a dialog for recording a debt: a date picked through a calendar, an amount, a contact
 * name, a description and a cashbox, which starts as the logged-in user's default. The save button
 * validates the fields, copies them into the Debt held by the form and posts them with a reusable
 * token to the debt_save endpoint. While the request runs, a loading view is shown and onProcess
 * blocks a second submission. A reply with status OK calls OnSave.onFinish, stores a fresh token
 * and closes the dialog; any other outcome leaves the form open.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Cashbox;
import com.peldetor.id.staf.model.Debt;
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

public class DebtForm {

    Loading loading;
    Context mContext;
    AppPreferences appPreferences;
    /**
     * Parsed from the JSON stored under login_detail, and read only for the default cashbox name.
     */
    LoginDetail loginDetail;
    /**
     * Created once per DebtForm, so its timestamp carries over between opens of the same object,
     * and its value, detail and name are overwritten on each accepted save.
     */
    Debt mDebt;
    String mValue = "";
    /**
     * The cashbox name is what the save request sends; the uxid is only recorded when a cashbox is
     * picked.
     */
    String mCashboxUxid = "", mCashboxName = "";
    /**
     * True from the start of save until a reply arrives or the loading view is dismissed.
     */
    boolean onProcess = false;

    public DebtForm(Context context)  {
        this.mDebt = new Debt();
        this.mContext = context;
        appPreferences = new AppPreferences(mContext);
        loading = new Loading(mContext);

        String jsonLoginDetail = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(jsonLoginDetail);
    }

    public void open(final OnSave onSave){
        // Reset to the login default on every open, so a cashbox picked in an earlier open of this
        // form does not carry over.
        mCashboxName = loginDetail.getCashboxDefault();

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {

            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final TextView txtDebtDate = (TextView) dialog.findViewById(R.id.txtDebtDate);
                txtDebtDate.setText(TimeFunc.getDate(mDebt.getTimestamp()));
                ImageButton buttonCalendar = (ImageButton) dialog.findViewById(R.id.buttonCalendar);
                buttonCalendar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The picker is seeded from the Debt's current timestamp, with the month
                        // given as TimeFunc's index. Only onTimestamp is handled, and it updates
                        // both the Debt and the label.
                        int day = TimeFunc.getDayInt(mDebt.getTimestamp());
                        int month = TimeFunc.getMonthIdx(mDebt.getTimestamp());
                        int year = TimeFunc.getYearInt(mDebt.getTimestamp());
                        new MyDatePicker(mContext)
                                .open(day, month, year, new MyDatePicker.OnDateListener() {
                                    @Override
                                    public void onTimestamp(int timestamp) {
                                        mDebt.setTimestamp(timestamp);
                                        txtDebtDate.setText(TimeFunc.getDate(mDebt.getTimestamp()));
                                    }
                                    @Override
                                    public void onDate(int i, int i1, int i2) {
                                    }
                                });
                    }
                });

                EditText edtDebtLimitDay = (EditText) dialog.findViewById(R.id.edtDebtLimitDay);
                edtDebtLimitDay.setText("30");

                final EditText edtDebtValue = (EditText) dialog.findViewById(R.id.edtDebtValue);
                // The watcher formats the amount as it is typed; the save button turns that text
                // back into a number with dollarToDouble.
                edtDebtValue.addTextChangedListener(new NumberUSDTextWatcher(edtDebtValue));

                final EditText edtDebtRealname = (EditText) dialog.findViewById(R.id.edtDebtRealname);
                // Capitalises the start of each sentence in the name and description fields.
                edtDebtRealname.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

                final EditText edtDebtDetail = (EditText) dialog.findViewById(R.id.edtDebtDetail);
                edtDebtDetail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

                ImageButton buttonClear = (ImageButton) dialog.findViewById(R.id.buttonClear);
                buttonClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Empties the amount and puts focus back on it, so a new value can be
                        // typed straight away.
                        mValue = "";
                        edtDebtValue.setText("");
                        edtDebtValue.requestFocus();
                    }
                });

                final Button buttonCashbox = (Button) dialog.findViewById(R.id.buttonCashbox);
                // When the login has no default cashbox, the button keeps its layout text and
                // saving is refused until one is picked.
                if(!TextUtils.isEmpty(mCashboxName)){
                    buttonCashbox.setText(mCashboxName);
                }
                buttonCashbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new CashboxPickModal(mContext).open(new CashboxPickModal.OnPick() {
                            @Override
                            public void onClick(Cashbox cashbox) {
                                // Only the name is sent when saving; the uxid is stored alongside
                                // it.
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

                //dialog button
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        double debtValue = StringFunc.dollarToDouble(edtDebtValue.getText().toString().trim());
                        String debtContactRealname = edtDebtRealname.getText().toString().trim();
                        String debtDetail = edtDebtDetail.getText().toString().trim();

                        // Checks run in this order and stop at the first failure with a single
                        // toast: an amount of zero or below, then a missing cashbox, then an empty
                        // name, then an empty description.
                        if(debtValue <= 0){
                            Toast.makeText(mContext, "Silakan isi nilai", Toast.LENGTH_LONG).show();
                            return;
                        }
                        if(TextUtils.isEmpty(mCashboxName)){
                            Toast.makeText(mContext, "Silahkan pilih Cashbox", Toast.LENGTH_LONG).show();
                            return;
                        }
                        if(TextUtils.isEmpty(debtContactRealname)){
                            Toast.makeText(mContext, "Silahkan isi nama", Toast.LENGTH_LONG).show();
                            return;
                        }
                        if(TextUtils.isEmpty(debtDetail)){
                            Toast.makeText(mContext, "Silahkan isi keterangan", Toast.LENGTH_LONG).show();
                            return;
                        }

                        // Values are copied into the Debt only after every check passes, so a
                        // refused save leaves it unchanged.
                        mDebt.setValue(debtValue);
                        mDebt.setDetail(debtDetail);
                        mDebt.setContactRealname(debtContactRealname);

                        // The dialog stays open here; save closes it only after the server answers
                        // OK.
                        save(dialog, onSave);
                    }
                });
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                // With select-all on focus, typing into the amount replaces the previous value
                // instead of appending to it.
                edtDebtValue.setSelectAllOnFocus(true);

                edtDebtValue.requestFocus();
            }


        };
        builder.positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_debt_form);
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    private void save(final Dialog dialog, final OnSave onSave) {
        // Repeated taps of SIMPAN while a request is in flight are ignored.
        if(onProcess){
            return;
        }
        onProcess = true;

        // The token is reused across attempts until a save succeeds. A retry after a failure or a
        // cancel sends the same token, so the server can recognise a duplicate. When no token is
        // stored, a fresh one is generated and saved here.
        String DebtToken = appPreferences.getString("debt_token" , TimeFunc.generateId("DEBT"));
        appPreferences.saveString("debt_token", DebtToken);

        final AsyncHttpClient myClient = new AsyncHttpClient();
        myClient.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams requestParams = new RequestParams();
        // The date is sent in TimeFunc's date format from the Debt's timestamp, and debt_value is
        // the parsed double rather than the formatted text.
        requestParams.put("debt_date", TimeFunc.getDate(mDebt.getTimestamp()));
        requestParams.put("debt_value", mDebt.getValue());
        requestParams.put("debt_cashbox_name", mCashboxName);
        requestParams.put("debt_detail", mDebt.getDetail());
        requestParams.put("debt_contact_realname", mDebt.getContactRealname());
        requestParams.put("debt_token", DebtToken);

        myClient.post(new AppPreferences(mContext).getString("protocolHost", "https://")+"company.example/staf_api/pending/debt_save/", requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // Dismissing the loading view resets onProcess and cancels the request, so the
                // user can submit again with the same token.
                loading.show(new Loading.OnLoading() {
                    @Override
                    public void onDismiss() {
                        onProcess = false;
                        myClient.cancelAllRequests(true);
                    }
                });
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                // The flag and the loading view are reset before parsing, so a malformed reply
                // still allows another attempt.
                onProcess = false;
                loading.hide();

                String str = new String(body);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    String message,status;

                    try {
                        // The server message is shown whenever present, on success and refusal
                        // alike; a missing message is skipped.
                        message = jsonObject.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) { }

                    // A missing status throws and skips the rest, leaving the dialog open just as
                    // any status other than OK does.
                    status = jsonObject.getString("status");
                    if(status.equals("OK")){

                        // onFinish runs before the next token is stored and before the dialog
                        // closes.
                        onSave.onFinish();

                        // A new token replaces the used one, so the next debt saved is sent as a
                        // new entry.
                        appPreferences.saveString("debt_token", TimeFunc.generateId("DEBT"));
                        dialog.dismiss();
                    }

                } catch (JSONException e) { }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                // Network or HTTP errors only reset the state; the form keeps its values for
                // another attempt.
                onProcess = false;
                loading.hide();
            }

            @Override
            public void onRetry(int retryNo) {
            }

        });

    }

    /**
     * Called once the server accepts the debt, before the dialog is dismissed.
     */
    public interface OnSave{
        public void onFinish();
    }
}
