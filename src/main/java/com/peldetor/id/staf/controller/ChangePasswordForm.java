/*
 * Shows a modal dialog with new-password and old-password fields and, on the positive action,
 * posts both values to the account password-update endpoint through AsyncHttpClient. The
 * constructor prepares the Loading indicator and preferences. open() builds the dialog, and its
 * onBuildDone hook wires the buttons once the content view exists. The onProcess flag is shared by
 * the click handler and the response callbacks and keeps one request pending per form instance. A
 * status of "OK" from the server broadcasts an AppMessage and closes the dialog; any other reply
 * leaves it open for another try.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.text.TextUtils;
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
import com.norritec.myutils.Dfin;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordForm {
    Context mContext;
    Loading loading;
    AppPreferences appPreferences;
    LoginDetail loginDetail;
    /**
     * Set when a request starts and cleared by success, by failure or by the user dismissing the
     * loading indicator; a click while it is true sends nothing.
     */
    boolean onProcess = false;

    public ChangePasswordForm(Context context) {
        mContext = context;
        loading = new Loading(mContext);
        appPreferences = new AppPreferences(mContext);
        String stringLogindetail = appPreferences.getString("login_detail","");
        loginDetail = new LoginDetail(stringLogindetail);
    }

    public void open(){
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){
            @Override
            protected void onBuildDone(final Dialog dialog) {
                // Runs on the built dialog, so the views of the layout set in open() can be looked
                // up here; the dialog is stretched to full width and sized to its content height.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                //set holder with dialog
                final EditText edtPasswordNew = (EditText)dialog.findViewById(R.id.edtPasswordNew);
                final EditText edtPasswordOld = (EditText)dialog.findViewById(R.id.edtPasswordOld);

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String passwordNew = edtPasswordNew.getText().toString().trim();
                        String passwordOld = edtPasswordOld.getText().toString().trim();
                        // Both fields must be non-empty after trimming; otherwise the click does
                        // nothing and the dialog stays open without any message.
                        if(!TextUtils.isEmpty(passwordNew)&&!TextUtils.isEmpty(passwordOld)){
                            Dfin dfin = new Dfin();

                            // Both values are replaced by the result of Dfin.encrypt before they
                            // are put into the request.
                            try {
                                if(!TextUtils.isEmpty(passwordNew)){
                                    passwordNew = dfin.encrypt(passwordNew);
                                }
                                if(!TextUtils.isEmpty(passwordOld)){
                                    passwordOld = dfin.encrypt(passwordOld);
                                }
                            } catch (Exception e) {
                            }

                            // The guard sits after encryption, so a repeated click still runs
                            // encrypt but sends no second request while one is pending.
                            if(onProcess)return;

                            onProcess = true;
                            // A fresh client is made for each submission, and its
                            // PersistentCookieStore sends cookies kept from earlier requests made
                            // with this context.
                            final AsyncHttpClient myClient = new AsyncHttpClient();
                            myClient.setCookieStore(new PersistentCookieStore(mContext));

                            RequestParams params = new RequestParams();
                            params.put("password_old",passwordOld);
                            params.put("password_new",passwordNew);
                            myClient.post(new AppPreferences(mContext).getString("protocolHost","https://")+"staff.example/staf_api/account/account_app_password_update/", params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    // If the user dismisses the loading indicator, the flag is
                                    // cleared and the pending request is cancelled, so the form
                                    // can be submitted again.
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

                                    // Decodes the body with the platform default charset.
                                    String s = new String(responseBody);

                                    JSONObject jsonObject;
                                    // A body that is not a JSON object is logged and dropped; the
                                    // indicator is already hidden and the dialog stays open.
                                    try {
                                        jsonObject = new JSONObject(s);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        return;
                                    }
                                    //check message
                                    try {
                                        // The server's message, when present, is shown whatever
                                        // the status turns out to be; a missing key only skips the
                                        // toast.
                                        String message = jsonObject.getString("message");
                                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                    }catch (JSONException e){}
                                    try {
                                        String status = jsonObject.getString("status");
                                        // Only an exact "OK" status broadcasts the OTL/CHECK
                                        // AppMessage and closes the dialog; a missing status or
                                        // any other value keeps the dialog open for corrections.
                                        if(status.equals("OK")){
                                            AppMessage message = new AppMessage();
                                            message.setType("OTL");
                                            message.setName("CHECK");
                                            new AppMessageSender(mContext).send(message);
                                            dialog.dismiss();
                                        }
                                    }catch (JSONException e){}
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    // On a connection error or an error status, the flag is
                                    // cleared and a fixed toast is shown, so the user can retry
                                    // from the dialog, which is still open.
                                    onProcess = false;
                                    loading.hide();
                                    Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onRetry(int retryNo) {
                                    // called when request is retried
                                }
                            });
                        }
                    }
                });

                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        };
        // The labels and layout must be set on the builder before build(mContext) creates the
        // dialog from them.
        builder.positiveAction("UBAH")
                .neutralAction("TUTUP")
                .contentView(R.layout.sika_frm_change_password_form);


        Dialog dialog = builder.build(mContext);
        dialog.show();
    }
}
