/*
 * Shows a dialog where the user edits four document header lines held in the cached login detail,
 * then posts them to the server. The constructor rebuilds the login detail from preferences, and
 * open() fills the four fields from it and wires the save button to an async POST. Only when the
 * server answers with status "OK" is the edited detail written back to preferences and an app
 * message broadcast, and only then does the dialog close. The onProcess flag is shared by the
 * click handler and the response callbacks so that a second tap cannot send a duplicate request
 * while one is running.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.activity.SignaturePadActivity;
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

/**
 * Each instance holds its own copy of the login detail, read once at construction, so a form built
 * before another screen saves new data keeps the older values.
 */
public class PengaturanDokumenForm {
    Context mContext;
    LoginDetail loginDetail;
    /**
     * Set when a save request starts and cleared in both onSuccess and onFailure, so it is never
     * left set after a response arrives.
     */
    boolean onProcess = false;
    Loading loading;
    AppPreferences appPreferences;

    public PengaturanDokumenForm(Context context) {
        mContext = context;
        loading = new Loading(mContext);
        appPreferences = new AppPreferences(mContext);
        // An empty string is passed to LoginDetail when nothing has been saved under
        // "login_detail" yet.
        String loginDetailString = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(loginDetailString);
    }

    public void open() {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                // Stretches the dialog to the full screen width so the header fields are not
                // squeezed.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                String document_header1 = loginDetail.getDocumentHeader1();
                final EditText edtDocumentHeader1 = (EditText)dialog.findViewById(R.id.edtDocumentHeader1);
                // Single-line text that capitalises the first letter of each sentence; the same
                // setup repeats for all four header fields.
                edtDocumentHeader1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                edtDocumentHeader1.setText(document_header1);

                String document_header2 = loginDetail.getDocumentHeader2();
                final EditText edtDocumentHeader2 = (EditText)dialog.findViewById(R.id.edtDocumentHeader2);
                edtDocumentHeader2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                edtDocumentHeader2.setText(document_header2);

                String document_header3 = loginDetail.getDocumentHeader3();
                final EditText edtDocumentHeader3 = (EditText)dialog.findViewById(R.id.edtDocumentHeader3);
                edtDocumentHeader3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                edtDocumentHeader3.setText(document_header3);

                String document_header4 = loginDetail.getDocumentHeader4();
                final EditText edtDocumentHeader4 = (EditText)dialog.findViewById(R.id.edtDocumentHeader4);
                edtDocumentHeader4.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                edtDocumentHeader4.setText(document_header4);

                // The signature drawn here is saved as signature.png and signs the purchase order PDF.
                dialog.findViewById(R.id.buttonSignature).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mContext.startActivity(new Intent(mContext, SignaturePadActivity.class));
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The trimmed values go into the in-memory login detail before the
                        // in-flight check, but they reach preferences only on status OK, so after
                        // a rejected save this object holds the new headers while the stored copy
                        // keeps the old ones.
                        loginDetail.setDocumentHeader1(edtDocumentHeader1.getText().toString().trim());
                        loginDetail.setDocumentHeader2(edtDocumentHeader2.getText().toString().trim());
                        loginDetail.setDocumentHeader3(edtDocumentHeader3.getText().toString().trim());
                        loginDetail.setDocumentHeader4(edtDocumentHeader4.getText().toString().trim());

                        // Ignores taps while a request is in flight; the flag is set before the
                        // client is created.
                        if (onProcess) return;
                        onProcess = true;
                        AsyncHttpClient client = new AsyncHttpClient();

                        // Reuses the cookies kept from earlier requests, so the post goes out with
                        // the same session.
                        client.setCookieStore(new PersistentCookieStore(mContext));
                        RequestParams params = new RequestParams();

                        params.put("document_header1", loginDetail.getDocumentHeader1());
                        params.put("document_header2", loginDetail.getDocumentHeader2());
                        params.put("document_header3", loginDetail.getDocumentHeader3());
                        params.put("document_header4", loginDetail.getDocumentHeader4());

                        String urlPath = new AppPreferences(mContext).getString("protocolHost", "https://") + "api.example/staf_api/account/account_config_document_save/";
                        client.post(urlPath, params ,new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                loading.show();
                            }

                            @Override
                            public void onRetry(int retryNo) {
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                // The flag is cleared before parsing, so a malformed body cannot
                                // leave the form unable to save again.
                                onProcess = false;
                                loading.hide();
                                String strStatusSuccess = new String(response);
                                JSONObject jsonObj = null;
                                // A body that is not JSON is only logged, and the dialog stays
                                // open with nothing shown to the user.
                                try {
                                    jsonObj = new JSONObject(strStatusSuccess);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    return;
                                }
                                try {
                                    // The server's message is shown whatever the status; a
                                    // response without a message key is silently skipped.
                                    String messageText = jsonObj.getString("message");
                                    Toast.makeText(mContext, messageText, Toast.LENGTH_LONG).show();
                                } catch (JSONException e) {
                                }
                                try {
                                    String status = jsonObj.getString("status");
                                    if (status.equals("OK")) {
                                        // Persisting the serialized detail means the next form
                                        // built from preferences shows the new headers.
                                        appPreferences.saveString("login_detail", loginDetail.getString());

                                        AppMessage appMessage = new AppMessage();
                                        appMessage.setType("OTL");
                                        appMessage.setName("CHECK");
                                        AppMessageSender appMessageSender = new AppMessageSender(mContext);
                                        appMessageSender.send(appMessage);
                                        // Dismissed only on OK; any other status leaves the dialog
                                        // open with the edited text so the user can retry.
                                        dialog.dismiss();
                                    }
                                } catch (JSONException e) {
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                // On a network or HTTP failure no message is shown, and the dialog
                                // stays open.
                                onProcess = false;
                                loading.hide();
                            }
                        });
                    }
                });

                // Closes without saving; the fields are copied into the login detail only by the
                // positive action.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        };

        // The content layout must provide the four header field ids and buttonSignature that
        // onBuildDone looks up.
        builder.positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_pengaturan_dokumen_form);

        Dialog dialog = builder.build(mContext);
        dialog.show();
    }


}
