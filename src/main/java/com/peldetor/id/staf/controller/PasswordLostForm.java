/*
 * Shows a dialog that asks for an email address and posts it, encrypted with Dfin, to the account
 * password-lost endpoint. A flag shared by the click handler and the response callbacks stops a
 * second request from starting while one is pending. Whatever message the server returns is shown
 * as a toast, and the dialog closes only when the reply's status is "OK".
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.peldetor.id.staf.R;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.Dfin;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordLostForm {
    Loading loading;

    Context mContext;
    /**
     * Set when a request starts and cleared on success, on failure or when the loading view
     * reports a dismiss; while set, taps on RESET do nothing.
     */
    boolean onProcess = false;

    public PasswordLostForm(Context context) {
        this.mContext = context;
        loading = new Loading(mContext);
    }

    public void open(){

        com.norritec.mymaterial.app.Dialog.Builder builder = new com.norritec.mymaterial.app.SimpleDialog.Builder(R.style.Material_App_Dialog_Light){
            @Override
            protected void onBuildDone(com.norritec.mymaterial.app.Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final EditText edtEmail = (EditText) dialog.findViewById(R.id.edtEmail);

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String email = edtEmail.getText().toString().trim();
                        // An empty field makes the tap do nothing, with no request and no message.
                        if(!TextUtils.isEmpty(email)) {
                            Dfin dfin = new Dfin();
                            try {
                                if (!TextUtils.isEmpty(email)) email  = dfin.encrypt(email);
                            } catch (Exception e) {}

                            // The check sits after the encryption step, so a repeated tap still
                            // encrypts before returning.
                            if(onProcess) return;
                            onProcess = true;

                            // Declared final so the loading view's dismiss callback can cancel
                            // this client's requests.
                            final AsyncHttpClient myClient = new AsyncHttpClient();

                            myClient.setCookieStore(new PersistentCookieStore(mContext));
                            RequestParams params = new RequestParams();

                            params.put("email", email);

                            String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "backend.example/staf_api/account/account_app_password_lost/";
                            myClient.post(url, params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    // If the loading view is dismissed while waiting, the flag is
                                    // cleared and all of this client's requests are cancelled with
                                    // interruption, so a fresh attempt can be made.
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
                                    String res = new String(response);

                                    try {
                                        JSONObject json = new JSONObject(res);

                                        try {
                                            // Read in its own try so a reply without a message
                                            // still reaches the status check below.
                                            String message = json.getString("message");
                                            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                        } catch (JSONException je) {}

                                        // Any other status leaves the dialog open for another try;
                                        // a reply with no status, or one that is not JSON, is
                                        // swallowed by the outer catch and also leaves it open.
                                        if(json.getString("status").equals("OK")){
                                            dialog.dismiss();
                                        }
                                    } catch (JSONException je) {}

                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                    onProcess = false;
                                    loading.hide();
                                    // Network or HTTP failures show a fixed connection-failure
                                    // toast and keep the dialog open.
                                    Toast.makeText(mContext,"Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onRetry(int retryNo) {

                                }
                            });
                        }

                    }
                });

                // Closes the dialog without sending anything.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        };

        builder.title("Lupa Password")
                .positiveAction("RESET")
                .neutralAction("TUTUP")
                .contentView(R.layout.sika_frm_password_lost_form)
        ;

        com.norritec.mymaterial.app.Dialog dialog = builder.build(mContext);
        dialog.show();
    }
}
