/*
 * Shows a dialog for editing four bank accounts, each with a name, a number and an owner, and
 * saves them. The constructor parses the stored "login_detail" preference into a LoginDetail, and
 * open() uses it to fill the fields. On save, the trimmed text is written back into that same
 * object and posted to the server. Only a response with status "OK" serializes the object back
 * into the preference, sends a broadcast and closes the dialog. A boolean flag shared by the click
 * handler and the response callbacks stops a second save from starting while one is pending.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.LoginDetail;
import com.norritec.mybroadcast.AppMessage;
import com.norritec.mybroadcast.AppMessageSender;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.myutils.AppPreferences;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class PengaturanRekeningForm {
    /**
     * Context used for the dialog, the loading indicator, preferences, the cookie store and
     * toasts.
     */
    Context mContext;
    Loading loading;
    /**
     * True from the moment a save request is built until onSuccess or onFailure runs; while it is
     * set the save handler returns early.
     */
    boolean onProcess = false;
    /**
     * Loaded once in the constructor and edited in place, so edits made before a failed or
     * rejected save stay in memory and reappear if open() is called again on this instance.
     */
    LoginDetail loginDetail;
    AppPreferences appPreferences;

    public PengaturanRekeningForm(Context context) {
        this.mContext = context;
        this.loading = new Loading(this.mContext);

        appPreferences = new AppPreferences(this.mContext);
        // An absent preference yields an empty string, which is passed to LoginDetail as is.
        String login_detail = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(login_detail);
    }

    public void open() {
        // The anonymous builder subclass does all view wiring in onBuildDone, where the dialog
        // built from the content view set at the end of open() is available for field lookups.
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                // Stretches the dialog to full width and sizes its height to the form.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // Each of the four accounts repeats the same steps: read the stored value, find
                // its field, show the value. Only name and owner fields get sentence
                // capitalization; number fields keep the input type from the layout.
                final String bank_name_1 = loginDetail.getBankName1();
                final EditText edtBankName1 = (EditText)dialog.findViewById(R.id.edtBankName1);
                edtBankName1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                edtBankName1.setText(bank_name_1);

                final String bank_number_1 = loginDetail.getBankNumber1();
                final EditText edtBankNumber1 = (EditText)dialog.findViewById(R.id.edtBankNumber1);
                edtBankNumber1.setText(bank_number_1);

                final String bank_owner_1 = loginDetail.getBankOwner1();
                final EditText edtBankOwner1 = (EditText)dialog.findViewById(R.id.edtBankOwner1);
                edtBankOwner1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                edtBankOwner1.setText(bank_owner_1);

                final String bank_name_2 = loginDetail.getBankName2();
                final EditText edtBankName2 = (EditText)dialog.findViewById(R.id.edtBankName2);
                edtBankName2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                edtBankName2.setText(bank_name_2);

                final String bank_number_2 = loginDetail.getBankNumber2();
                final EditText edtBankNumber2 = (EditText)dialog.findViewById(R.id.edtBankNumber2);
                edtBankNumber2.setText(bank_number_2);

                final String bank_owner_2 = loginDetail.getBankOwner2();
                final EditText edtBankOwner2 = (EditText)dialog.findViewById(R.id.edtBankOwner2);
                edtBankOwner2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                edtBankOwner2.setText(bank_owner_2);

                final String bank_name_3 = loginDetail.getBankName3();
                final EditText edtBankName3 = (EditText)dialog.findViewById(R.id.edtBankName3);
                edtBankName3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                edtBankName3.setText(bank_name_3);

                final String bank_number_3 = loginDetail.getBankNumber3();
                final EditText edtBankNumber3 = (EditText)dialog.findViewById(R.id.edtBankNumber3);
                edtBankNumber3.setText(bank_number_3);

                final String bank_owner_3 = loginDetail.getBankOwner3();
                final EditText edtBankOwner3 = (EditText)dialog.findViewById(R.id.edtBankOwner3);
                edtBankOwner3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                edtBankOwner3.setText(bank_owner_3);

                final String bank_name_4 = loginDetail.getBankName4();
                final EditText edtBankName4 = (EditText)dialog.findViewById(R.id.edtBankName4);
                edtBankName4.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                edtBankName4.setText(bank_name_4);

                final String bank_number_4 = loginDetail.getBankNumber4();
                final EditText edtBankNumber4 = (EditText)dialog.findViewById(R.id.edtBankNumber4);
                edtBankNumber4.setText(bank_number_4);

                final String bank_owner_4 = loginDetail.getBankOwner4();
                final EditText edtBankOwner4 = (EditText)dialog.findViewById(R.id.edtBankOwner4);
                edtBankOwner4.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                edtBankOwner4.setText(bank_owner_4);
                // Save copies every field into loginDetail and then posts the values; the views
                // are final so these inner classes can capture them.
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Trimming means text made only of spaces is stored and sent as an empty
                        // string.
                        loginDetail.setBankName1(edtBankName1.getText().toString().trim());
                        loginDetail.setBankNumber1(edtBankNumber1.getText().toString().trim());
                        loginDetail.setBankOwner1(edtBankOwner1.getText().toString().trim());
                        loginDetail.setBankName2(edtBankName2.getText().toString().trim());
                        loginDetail.setBankNumber2(edtBankNumber2.getText().toString().trim());
                        loginDetail.setBankOwner2(edtBankOwner2.getText().toString().trim());
                        loginDetail.setBankName3(edtBankName3.getText().toString().trim());
                        loginDetail.setBankNumber3(edtBankNumber3.getText().toString().trim());
                        loginDetail.setBankOwner3(edtBankOwner3.getText().toString().trim());
                        loginDetail.setBankName4(edtBankName4.getText().toString().trim());
                        loginDetail.setBankNumber4(edtBankNumber4.getText().toString().trim());
                        loginDetail.setBankOwner4(edtBankOwner4.getText().toString().trim());

                        // Process Save
                        if (onProcess) {
                            return;
                        }
                        // Set before the request is built and cleared by both onSuccess and
                        // onFailure; it is the only thing that stops a second post.
                        onProcess = true;

                        AsyncHttpClient client = new AsyncHttpClient();

                        // With the persistent store attached, the request carries cookies kept
                        // from earlier requests that used the same store, and any cookies the
                        // response sets are kept.
                        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                        client.setCookieStore(myCookieStore);
                        RequestParams params = new RequestParams();
                        // Values are read back from loginDetail, so the request holds exactly what
                        // was just copied from the fields.
                        params.put("bank_name1", loginDetail.getBankName1());
                        params.put("bank_number1", loginDetail.getBankNumber1());
                        params.put("bank_owner1", loginDetail.getBankOwner1());
                        params.put("bank_name2", loginDetail.getBankName2());
                        params.put("bank_number2", loginDetail.getBankNumber2());
                        params.put("bank_owner2", loginDetail.getBankOwner2());
                        params.put("bank_name3", loginDetail.getBankName3());
                        params.put("bank_number3", loginDetail.getBankNumber3());
                        params.put("bank_owner3", loginDetail.getBankOwner3());
                        params.put("bank_name4", loginDetail.getBankName4());
                        params.put("bank_number4", loginDetail.getBankNumber4());
                        params.put("bank_owner4", loginDetail.getBankOwner4());

                        String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "api.example/staf_api/account/account_config_bank_save/";
                        client.post(url, params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                // Shown before the request goes out; both completion callbacks
                                // hide it again.
                                loading.show();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                // The flag and the indicator are reset before parsing, so an
                                // unparseable body, which returns below, still leaves the form
                                // ready for another save.
                                onProcess = false;
                                loading.hide();
                                // Decoded with the platform default charset.
                                String response = new String(responseBody);
                                JSONObject jResult = null;
                                try {
                                    jResult = new JSONObject(response);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    return;
                                }

                                String message = "";
                                // The server message is shown whatever the status; a body without
                                // "message" just shows no toast.
                                try {
                                    message = jResult.getString("message");
                                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                } catch (JSONException e) {

                                }

                                try {
                                    // Only the exact string "OK" commits. Any other status, or a
                                    // body without "status", leaves the dialog open and the
                                    // preference unchanged.
                                    if (jResult.getString("status").equals("OK")) {

                                        // On this path the preference is written only after the
                                        // server has accepted the values.
                                        appPreferences.saveString("login_detail", loginDetail.getString());

                                        AppMessage appMessage = new AppMessage();
                                        appMessage.setType("OTL");
                                        appMessage.setName("CHECK");
                                        // Sent after the preference is written, so a receiver that
                                        // reloads "login_detail" sees the new values.
                                        AppMessageSender appMessageSender = new AppMessageSender(mContext);
                                        appMessageSender.send(appMessage);

                                        dialog.dismiss();
                                    }
                                } catch (JSONException e) {

                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // A network error or non-success response just ends the wait; the
                                // form stays open with the typed values for another try.
                                onProcess = false;
                                loading.hide();
                            }

                            @Override
                            public void onRetry(int retryNo) {
                            }
                        });
                    }
                });
                // Cancel closes the dialog without touching preferences, though edits from an
                // earlier failed save stay in loginDetail.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        };

        // Wires the two buttons and the layout whose ids are looked up in onBuildDone; no title is
        // set.
        builder.positiveAction("SIMPAN")
            .neutralAction("BATAL")
            .contentView(R.layout.sita_frm_pengaturan_rekening_form);

        // Each open() call builds a new dialog against mContext and shows it at once.
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }
}
