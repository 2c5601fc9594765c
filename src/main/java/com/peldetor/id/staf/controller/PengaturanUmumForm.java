/*
 * Shows a titled dialog for editing thirteen general values held in LoginDetail, then saves them
 * to the server. These are otl name, about, owner, phone, whatsapp, email, email notify and six
 * address fields. The constructor loads the snapshot from AppPreferences under "login_detail", and
 * open() fills the fields from it. On save the trimmed text is copied back and posted as form
 * parameters. A JSON reply with status "OK" persists the snapshot under the same key, sends an
 * "OTL"/"CHECK" AppMessage and closes the dialog. The onProcess flag, shared by the click handler
 * and the response callbacks, allows one request at a time.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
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
import com.norritec.myutils.StringFunc;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance keeps its own snapshot and busy flag. A form built before another one saves keeps
 * showing the older values.
 */
public class PengaturanUmumForm {

    /**
     * Progress indicator shown by onStart and hidden by both onSuccess and onFailure.
     */
    Loading loading;

    /**
     * True while a save post is outstanding. Cleared at the start of onSuccess and onFailure, so a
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
    public PengaturanUmumForm(Context context) {
        this.mContext = context;
        this.loading = new Loading(mContext);

        appPreferences = new AppPreferences(mContext);
        String loginDetailStr = appPreferences.getString("login_detail", "");
        this.loginDetail = new LoginDetail(loginDetailStr);
    }

    public void open() {
        // An anonymous subclass lets onBuildDone wire up the fields once the dialog exists. The
        // title, actions and layout chained further down are set before build() runs.
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                // Full width, with the height following the content.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                String otlName = loginDetail.getOtlName();
                final EditText edtOtlName = (EditText) dialog.findViewById(R.id.edtOtlName);
                // No input type is set here, so each field keeps whatever the layout defines.
                edtOtlName.setText(otlName);

                String otlAbout = loginDetail.getOtlAbout();
                final EditText edtOtlAbout = (EditText) dialog.findViewById(R.id.edtOtlAbout);
                // Only the about value goes through StringFunc.decodeString before display. The
                // save path passes the trimmed field text straight to setOtlAbout, with no
                // matching call.
                edtOtlAbout.setText(StringFunc.decodeString(otlAbout));

                String otlOwner = loginDetail.getOtlOwner();
                final EditText edtOtlOwner = (EditText) dialog.findViewById(R.id.edtOtlOwner);
                edtOtlOwner.setText(otlOwner);

                String otlPhone = loginDetail.getOtlPhone();
                final EditText edtOtlPhone = (EditText) dialog.findViewById(R.id.edtOtlPhone);
                edtOtlPhone.setText(otlPhone);

                String otlWhatsapp = loginDetail.getOtlWhatsapp();
                final EditText edtOtlWhatsapp = (EditText) dialog.findViewById(R.id.edtOtlWhatsapp);
                edtOtlWhatsapp.setText(otlWhatsapp);

                String otlEmail = loginDetail.getOtlEmail();
                final EditText edtOtlEmail = (EditText) dialog.findViewById(R.id.edtOtlEmail);
                edtOtlEmail.setText(otlEmail);

                String otlEmailNotify = loginDetail.getOtlEmailNotify();
                final EditText edtOtlEmailNotify = (EditText) dialog.findViewById(R.id.edtOtlEmailNotify);
                edtOtlEmailNotify.setText(otlEmailNotify);

                String otlAddress = loginDetail.getOtlAddress();
                final EditText edtOtlAddress = (EditText) dialog.findViewById(R.id.edtOtlAddress);
                edtOtlAddress.setText(otlAddress);

                String otlAddress1 = loginDetail.getOtlAddress1();
                final EditText edtOtlAddress1 = (EditText) dialog.findViewById(R.id.edtOtlAddress1);
                edtOtlAddress1.setText(otlAddress1);

                String otlAddress2 = loginDetail.getOtlAddress2();
                final EditText edtOtlAddress2 = (EditText) dialog.findViewById(R.id.edtOtlAddress2);
                edtOtlAddress2.setText(otlAddress2);

                String otlAddress3 = loginDetail.getOtlAddress3();
                final EditText edtOtlAddress3 = (EditText) dialog.findViewById(R.id.edtOtlAddress3);
                edtOtlAddress3.setText(otlAddress3);

                String otlAddress4 = loginDetail.getOtlAddress4();
                final EditText edtOtlAddress4 = (EditText) dialog.findViewById(R.id.edtOtlAddress4);
                edtOtlAddress4.setText(otlAddress4);

                String otlAddress5 = loginDetail.getOtlAddress5();
                final EditText edtOtlAddress5 = (EditText) dialog.findViewById(R.id.edtOtlAddress5);
                edtOtlAddress5.setText(otlAddress5);

                // dismiss is called only after an "OK" reply, so a rejected or failed save leaves
                // the dialog and its text in place.
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each edit is trimmed, e.g. "  Jl. Merdeka 5 " becomes "Jl. Merdeka 5".
                        // The copy into loginDetail happens before the busy check, so a tap during
                        // a running request still updates the in-memory copy without sending
                        // anything.
                        loginDetail.setOtlName(edtOtlName.getText().toString().trim());
                        loginDetail.setOtlAbout(edtOtlAbout.getText().toString().trim());
                        loginDetail.setOtlOwner(edtOtlOwner.getText().toString().trim());
                        loginDetail.setOtlPhone(edtOtlPhone.getText().toString().trim());
                        loginDetail.setOtlWhatsapp(edtOtlWhatsapp.getText().toString().trim());
                        loginDetail.setOtlEmail(edtOtlEmail.getText().toString().trim());
                        loginDetail.setOtlEmailNotify(edtOtlEmailNotify.getText().toString().trim());
                        loginDetail.setOtlAddress(edtOtlAddress.getText().toString().trim());
                        loginDetail.setOtlAddress1(edtOtlAddress1.getText().toString().trim());
                        loginDetail.setOtlAddress2(edtOtlAddress2.getText().toString().trim());
                        loginDetail.setOtlAddress3(edtOtlAddress3.getText().toString().trim());
                        loginDetail.setOtlAddress4(edtOtlAddress4.getText().toString().trim());
                        loginDetail.setOtlAddress5(edtOtlAddress5.getText().toString().trim());
                        if (onProcess) return;
                        onProcess = true;
                        AsyncHttpClient client = new AsyncHttpClient();
                        // A persistent cookie store built from the context lets cookies kept by
                        // earlier requests that used such a store go out with this post.
                        client.setCookieStore(new PersistentCookieStore(mContext));
                        // Each setting goes out as a form field whose otl_ name matches its
                        // getter, thirteen fields in all.
                        RequestParams params = new RequestParams();
                        params.put("otl_name", loginDetail.getOtlName());
                        params.put("otl_about", loginDetail.getOtlAbout());
                        params.put("otl_owner", loginDetail.getOtlOwner());
                        params.put("otl_phone", loginDetail.getOtlPhone());
                        params.put("otl_whatsapp", loginDetail.getOtlWhatsapp());
                        params.put("otl_email", loginDetail.getOtlEmail());
                        params.put("otl_email_notify", loginDetail.getOtlEmailNotify());
                        params.put("otl_address", loginDetail.getOtlAddress());
                        params.put("otl_address1", loginDetail.getOtlAddress1());
                        params.put("otl_address2", loginDetail.getOtlAddress2());
                        params.put("otl_address3", loginDetail.getOtlAddress3());
                        params.put("otl_address4", loginDetail.getOtlAddress4());
                        params.put("otl_address5", loginDetail.getOtlAddress5());

                        String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");
                        String url = protocolHost + "server.example/staf_api/account/account_config_general_save/";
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
                                // Parsing and the status check share one try. A body that is not a
                                // JSON object, or one without "status", ends handling with no save
                                // and the dialog still open.
                                try {
                                    jsonObject = new JSONObject(output);
                                    // The nested try means a missing "message" skips only the
                                    // toast, and the status check still runs.
                                    try {
                                        String msg = jsonObject.getString("message");
                                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                                    } catch (JSONException e) {
                                    }
                                    // Only an exact "OK" counts as success. Any other status
                                    // leaves the preference unchanged and the dialog open.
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
                // The cancel action dismisses without sending. This path does not copy the field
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
        // must contain all thirteen field ids looked up there.
        builder
                .title("Pengaturan Umum")
                .positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_pengaturan_umum_form);
        // Each open() call builds and shows a new dialog over this instance's loginDetail and
        // onProcess.
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }
}
