/*
 * Shows a dialog for editing four receipt header lines and four receipt footer lines, then saves
 * them to the server. The constructor loads a LoginDetail snapshot from AppPreferences under
 * "login_detail". open() fills each field from that snapshot. On save it copies the trimmed text
 * back into the snapshot and posts all eight values as form parameters. Only a JSON reply whose
 * status is "OK" writes the snapshot back under the same key, sends an "OTL"/"CHECK" AppMessage
 * and closes the dialog. The onProcess flag is shared by the click handler and the response
 * callbacks and allows one save request at a time.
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

/**
 * Each instance holds its own snapshot and busy flag. A form built before another one saves keeps
 * showing the older values.
 */
public class PengaturanStrukForm {

    /**
     * Progress indicator shown by onStart and hidden by both onSuccess and onFailure.
     */
    Loading loading;

    /**
     * True while a save post is outstanding. Cleared first thing in onSuccess and onFailure, so a
     * save tap during a running request sends nothing.
     */
    boolean onProcess = false;
    Context mContext;
    /**
     * In-memory copy of the stored details: the fields start from it, the save handler writes into
     * it, and a successful reply persists it.
     */
    LoginDetail loginDetail;
    AppPreferences appPreferences;

    /**
     * The stored details are read once here, so open() shows them as they were when this form was
     * constructed.
     */
    public PengaturanStrukForm(Context context) {
        this.mContext = context;
        this.loading = new Loading(mContext);

        appPreferences = new AppPreferences(mContext);
        String loginDetailStr = appPreferences.getString("login_detail", "");
        this.loginDetail = new LoginDetail(loginDetailStr);
    }

    public void open() {
        // An anonymous subclass lets onBuildDone wire up the fields once the dialog exists. The
        // options chained further down are set before build() runs.
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                // Full width, with the height following the content.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                String receiptHeader1 = loginDetail.getReceiptHeader1();
                final EditText edtReceiptHeader1 = (EditText) dialog.findViewById(R.id.edtReceiptHeader1);
                // Plain text with sentence capitalization requested from the keyboard. All eight
                // fields get the same input type.
                edtReceiptHeader1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                edtReceiptHeader1.setText(receiptHeader1);

                String receiptHeader2 = loginDetail.getReceiptHeader2();
                final EditText edtReceiptHeader2 = (EditText) dialog.findViewById(R.id.edtReceiptHeader2);
                edtReceiptHeader2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                edtReceiptHeader2.setText(receiptHeader2);

                String receiptHeader3 = loginDetail.getReceiptHeader3();
                final EditText edtReceiptHeader3 = (EditText) dialog.findViewById(R.id.edtReceiptHeader3);
                edtReceiptHeader3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                edtReceiptHeader3.setText(receiptHeader3);

                String receiptHeader4 = loginDetail.getReceiptHeader4();
                final EditText edtReceiptHeader4 = (EditText) dialog.findViewById(R.id.edtReceiptHeader4);
                edtReceiptHeader4.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                edtReceiptHeader4.setText(receiptHeader4);

                String receiptFooter1 = loginDetail.getReceiptFooter1();
                final EditText edtReceiptFooter1 = (EditText) dialog.findViewById(R.id.edtReceiptFooter1);
                edtReceiptFooter1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                edtReceiptFooter1.setText(receiptFooter1);

                String receiptFooter2 = loginDetail.getReceiptFooter2();
                final EditText edtReceiptFooter2 = (EditText) dialog.findViewById(R.id.edtReceiptFooter2);
                edtReceiptFooter2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                edtReceiptFooter2.setText(receiptFooter2);

                String receiptFooter3 = loginDetail.getReceiptFooter3();
                final EditText edtReceiptFooter3 = (EditText) dialog.findViewById(R.id.edtReceiptFooter3);
                edtReceiptFooter3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                edtReceiptFooter3.setText(receiptFooter3);

                String receiptFooter4 = loginDetail.getReceiptFooter4();
                final EditText edtReceiptFooter4 = (EditText) dialog.findViewById(R.id.edtReceiptFooter4);
                edtReceiptFooter4.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                edtReceiptFooter4.setText(receiptFooter4);

                // dismiss is called only after an "OK" reply, so a rejected or failed save leaves
                // the dialog and its text in place.
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each edit is trimmed, e.g. "  Terima kasih  " becomes "Terima kasih".
                        // The copy into loginDetail happens before the busy check, so a tap during
                        // a running request still updates the in-memory copy without sending it.
                        loginDetail.setReceiptHeader1(edtReceiptHeader1.getText().toString().trim());
                        loginDetail.setReceiptHeader2(edtReceiptHeader2.getText().toString().trim());
                        loginDetail.setReceiptHeader3(edtReceiptHeader3.getText().toString().trim());
                        loginDetail.setReceiptHeader4(edtReceiptHeader4.getText().toString().trim());
                        loginDetail.setReceiptFooter1(edtReceiptFooter1.getText().toString().trim());
                        loginDetail.setReceiptFooter2(edtReceiptFooter2.getText().toString().trim());
                        loginDetail.setReceiptFooter3(edtReceiptFooter3.getText().toString().trim());
                        loginDetail.setReceiptFooter4(edtReceiptFooter4.getText().toString().trim());
                        if (onProcess) return;
                        onProcess = true;
                        AsyncHttpClient client = new AsyncHttpClient();
                        // A persistent cookie store built from the context lets cookies kept by
                        // earlier requests that used such a store go out with this post.
                        client.setCookieStore(new PersistentCookieStore(mContext));
                        RequestParams params = new RequestParams();
                        params.put("receipt_header1", loginDetail.getReceiptHeader1());
                        params.put("receipt_header2", loginDetail.getReceiptHeader2());
                        params.put("receipt_header3", loginDetail.getReceiptHeader3());
                        params.put("receipt_header4", loginDetail.getReceiptHeader4());
                        params.put("receipt_footer1", loginDetail.getReceiptFooter1());
                        params.put("receipt_footer2", loginDetail.getReceiptFooter2());
                        params.put("receipt_footer3", loginDetail.getReceiptFooter3());
                        params.put("receipt_footer4", loginDetail.getReceiptFooter4());

                        String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");
                        String url = protocolHost + "server.example/staf_api/account/account_config_receipt_save/";
                        client.post(url, params, new AsyncHttpResponseHandler() {
                            // onStart runs before the request is sent, so the indicator covers the
                            // whole round trip.
                            @Override
                            public void onStart() {
                                // called before request is started
                                loading.show();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                // The flag is cleared and the indicator hidden before parsing, so
                                // an unreadable reply still leaves the form free for another save.
                                onProcess = false;
                                loading.hide();
                                // Decoded with the platform default charset.
                                String output = new String(response);
                                JSONObject jsonObject = null;
                                // A body that is not a JSON object is logged and ends handling: no
                                // toast, no save, and the dialog stays open.
                                try {
                                    jsonObject = new JSONObject(output);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    return;
                                }
                                // The server message is shown whatever the status. If "message" is
                                // absent, no toast appears and the status check still runs.
                                try {
                                    String msg = jsonObject.getString("message");
                                    Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                                } catch (JSONException e) {
                                }
                                try {
                                    // Only an exact "OK" counts as success. Any other status, or a
                                    // missing one caught below, leaves the preference unchanged.
                                    if (jsonObject.getString("status").equals("OK")) {
                                        // Saved under the key the constructor reads, so forms
                                        // constructed later start from these values.
                                        appPreferences.saveString("login_detail", loginDetail.getString());

                                        // Sent only after saveString, so anything reacting to this
                                        // message and reading "login_detail" sees the new values.
                                        AppMessage appMessage = new AppMessage();
                                        appMessage.setType("OTL");
                                        appMessage.setName("CHECK");

                                        AppMessageSender appMessageSender = new AppMessageSender(mContext);
                                        appMessageSender.send(appMessage);
                                        dialog.dismiss();
                                    }
                                } catch (JSONException e) {
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                // Network or HTTP errors only reset the busy state and indicator.
                                // No message is shown, and the edits stay in the fields for
                                // another attempt.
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
                // The close action dismisses without sending. This path does not copy the field
                // text into loginDetail.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        };
        // The two action labels belong to the listeners set in onBuildDone. The content layout
        // must contain every field id looked up there.
        builder
                .positiveAction("SIMPAN")
                .neutralAction("TUTUP")
                .contentView(R.layout.sika_frm_pengaturan_struk_form);
        // Each open() call builds and shows a new dialog over this instance's loginDetail and
        // onProcess.
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }
}
