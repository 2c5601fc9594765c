/*
 * Shows a dialog for entering a receivable: its date, amount, contact name, detail and cashbox.
 * Input is checked, then posted to the backend together with a token kept in preferences. When the
 * reply has status "OK", the caller's OnSave is notified, a new token is stored and the dialog
 * closes. mReceivable is created once per form and open does not reset it, so a second open on the
 * same instance starts from the last chosen date. The onProcess flag, cleared by success, failure
 * or dismissing the loading indicator, blocks a second request while one is running.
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

public class ReceivableForm {

    Context mContext;
    Loading loading;
    AppPreferences appPreferences;
    String mValue = "";

    /**
     * Collects the entered values before sending; its timestamp drives both the shown date and the
     * date sent.
     */
    Receivable mReceivable = new Receivable();
    String mCashboxUxid = "";
    String mCashboxName = "";
    LoginDetail loginDetail = new LoginDetail();

    /**
     * Set just before a request is built and cleared by every outcome, including the user
     * dismissing the loading indicator.
     */
    boolean onProcess = false;
    
    public ReceivableForm(Context context) {
        mContext = context;
        appPreferences  = new AppPreferences(mContext);
        loading = new Loading(mContext);
        String strLoginDetail = appPreferences.getString("login_detail", "");
        // Replaces the empty LoginDetail made at the field so the default cashbox comes from the
        // stored login.
        loginDetail = new LoginDetail(strLoginDetail);

    }

    public void open(OnSave onSave){
        // Reset on every open, so a cashbox picked in an earlier opening is replaced by the login
        // default.
        mCashboxName = loginDetail.getCashboxDefault();

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );

                final TextView txtReceivableDate = (TextView) dialog.findViewById(R.id.txtReceivableDate);
                txtReceivableDate.setText(TimeFunc.getDate(mReceivable.getTimestamp()));

                ImageButton buttonCalendar = (ImageButton) dialog.findViewById(R.id.buttonCalendar);
                buttonCalendar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Seeded from the receivable so the picker opens on the date currently
                        // shown.
                        int mDay = TimeFunc.getDayInt(mReceivable.getTimestamp());
                        int mMonth = TimeFunc.getMonthIdx(mReceivable.getTimestamp());
                        int mYear = TimeFunc.getYearInt(mReceivable.getTimestamp());
                        MyDatePicker myDatePicker = new MyDatePicker(mContext);
                        myDatePicker.open(mDay, mMonth, mYear, new MyDatePicker.OnDateListener() {
                            @Override
                            public void onDate(int year, int month, int day) {

                            }

                            @Override
                            public void onTimestamp(int timestamp) {
                                // The picked timestamp is the only date state; the label and the
                                // request both format it.
                                mReceivable.setTimestamp(timestamp);
                                txtReceivableDate.setText(TimeFunc.getDate(mReceivable.getTimestamp()));
                            }
                        });
                    }
                });

                EditText edtReceivableLimitDay = (EditText) dialog.findViewById(R.id.edtReceivableLimitDay);
                edtReceivableLimitDay.setText("30");

                final EditText edtReceivableValue = (EditText) dialog.findViewById(R.id.edtReceivableValue);
                // The watcher formats the amount as it is typed; the save parses it back to a
                // number with dollarToDouble.
                edtReceivableValue.addTextChangedListener(new NumberUSDTextWatcher(edtReceivableValue));

                final EditText edtReceivableRealname = (EditText) dialog.findViewById(R.id.edtReceivableRealname);
                edtReceivableRealname.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

                final EditText edtReceivableDetail = (EditText) dialog.findViewById(R.id.edtReceivableDetail);
                edtReceivableDetail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

                ImageButton buttonClear = (ImageButton) dialog.findViewById(R.id.buttonClear);
                buttonClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears both the field and mValue, then puts focus back on the amount for
                        // re-entry.
                        mValue = "";
                        edtReceivableValue.setText("");
                        edtReceivableValue.requestFocus();
                    }
                });

                final Button buttonCashbox = (Button) dialog.findViewById(R.id.buttonCashbox);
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
                        // The amount is parsed from the formatted text, so the separators the
                        // watcher added do not reach the request.
                        double edtValue = StringFunc.dollarToDouble(edtReceivableValue.getText().toString().trim());
                        String realname = edtReceivableRealname.getText().toString().trim();
                        String detail = edtReceivableDetail.getText().toString().trim();

                        // Checks run in order (amount, cashbox, name, detail); the first failure
                        // shows a toast and returns, and the dialog stays open.
                        if(edtValue <= 0 ){
                            Toast.makeText(mContext, "Silakan isi nilai", Toast.LENGTH_LONG).show();
                            return;
                        }

                        if(TextUtils.isEmpty(mCashboxName)){
                            Toast.makeText(mContext, "Silahkan pilih Cashbox", Toast.LENGTH_LONG).show();
                            return;
                        }

                        if(TextUtils.isEmpty(realname)){
                            Toast.makeText(mContext, "Silahkan isi nama", Toast.LENGTH_LONG).show();
                            return;
                        }

                        if(TextUtils.isEmpty(detail)){
                            Toast.makeText(mContext, "Silahkan isi keterangan", Toast.LENGTH_LONG).show();
                            return;
                        }

                        // Copied into mReceivable only after all checks pass, so the request reads
                        // validated values.
                        mReceivable.setValue(edtValue);
                        mReceivable.setDetail(detail);
                        mReceivable.setContactRealname(realname);

                        if(onProcess) return;
                        onProcess = true;
                        // The same token is sent again until a save succeeds, then a new one is stored
                        String token = appPreferences.getString("receivable_token", TimeFunc.generateId("DEBT"));
                        // Stored before the request goes out, so the token is kept even if no
                        // reply ever arrives.
                        appPreferences.saveString("receivable_token", token);

                        // A new client per save, so cancelling from the loading indicator cancels
                        // only this request.
                        final AsyncHttpClient myClient = new AsyncHttpClient();

                        myClient.setCookieStore(new PersistentCookieStore(mContext));

                        RequestParams requestParams = new RequestParams();
                        requestParams.put("receivable_date", TimeFunc.getDate(mReceivable.getTimestamp()));
                        // The raw parsed double is sent, not the formatted text.
                        requestParams.put("receivable_value", mReceivable.getValue());
                        requestParams.put("receivable_cashbox_name", mCashboxName);
                        requestParams.put("receivable_detail", mReceivable.getDetail());
                        requestParams.put("receivable_contact_realname", mReceivable.getContactRealname());
                        requestParams.put("receivable_token", token);

                        myClient.post(new AppPreferences(mContext).getString("protocolHost", "https://")+ "backend.example/staf_api/pending/receivable_save/", requestParams, new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                // Dismissing the loading indicator clears the busy flag and
                                // cancels the request, so the form can be sent again.
                                loading.show(new Loading.OnLoading() {
                                    @Override
                                    public void onDismiss() {
                                        onProcess = false;
                                        myClient.cancelAllRequests(true);
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                onProcess = false;
                                loading.hide();
                                String response = new String(responseBody);
                                JSONObject jsonObject;

                                try {
                                    jsonObject = new JSONObject(response);
                                    // A message is shown whatever the status; a reply without one
                                    // shows nothing.
                                    try {
                                        String strMessage = jsonObject.getString("message");
                                        Toast.makeText(mContext, strMessage, Toast.LENGTH_LONG).show();

                                    } catch (JSONException e) {}

                                    // A missing status or an unparseable body lands in the outer
                                    // catch, which does nothing, so the dialog stays open with the
                                    // same token.
                                    if(jsonObject.getString("status").equals("OK")){
                                        onSave.onFinish();
                                        // onFinish runs first, then a fresh token is stored so the
                                        // next receivable is sent with a new one, then the dialog
                                        // closes.
                                        appPreferences.saveString("receivable_token", TimeFunc.generateId("DEBT"));

                                        dialog.dismiss();
                                    }
                                } catch (JSONException e) {}

                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // The stored token is kept, so pressing save again resends the
                                // same token.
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
                // With select-all on focus, typing replaces the whole amount instead of appending
                // to it.
                edtReceivableValue.setSelectAllOnFocus(true);
                edtReceivableValue.requestFocus();

            }

        };

        builder.positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_receivable_form);

        builder.build(mContext).show();
    }

    /**
     * Called only when the reply's status is "OK", before the token is renewed and the dialog
     * closes.
     */
    public interface OnSave{
        void onFinish();
    }
}
