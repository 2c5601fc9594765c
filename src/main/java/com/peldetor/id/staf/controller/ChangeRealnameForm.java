/*
 * Shows a modal dialog prefilled with the real name from the saved login details and, on the
 * positive action, posts the trimmed name to the account realname-update endpoint. The constructor
 * loads the Loading indicator, the preferences and the LoginDetail. open() builds the dialog, and
 * its onBuildDone hook fills the field and wires the buttons. The onProcess flag is set by the
 * click and cleared by each response path or by dismissing the indicator, which allows one pending
 * request per instance. An "OK" status broadcasts an AppMessage and closes the dialog.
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
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeRealnameForm {
    Context mContext;
    Loading loading;
    AppPreferences appPreferences;
    LoginDetail loginDetail;
    /**
     * Blocks a second submission while a request is pending; it is cleared in onSuccess, in
     * onFailure and in the indicator's onDismiss.
     */
    boolean onProcess = false;

    public ChangeRealnameForm(Context context) {
        mContext = context;
        loading = new Loading(mContext);
        appPreferences = new AppPreferences(mContext);
        String stringLogindetail = appPreferences.getString("login_detail","");
        // Built once, so the prefilled name reflects the login_detail preference as it was at
        // construction, not at each call to open().
        loginDetail = new LoginDetail(stringLogindetail);
    }

    public void open(){
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                //set holder with dialog
                final EditText edtRealname = (EditText)dialog.findViewById(R.id.edtRealname);
                // Prefills the current name so the user edits it rather than retyping it.
                edtRealname.setText(loginDetail.getOwnerRealname());

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String realname = edtRealname.getText().toString().trim();
                        // Input made only of whitespace counts as empty and gets the
                        // fill-in-the-form toast instead of a request.
                        if(!TextUtils.isEmpty(realname)){

                            // Checked after validation, so a click while a request is waiting
                            // still validates but sends nothing.
                            if(onProcess)return;

                            onProcess = true;
                            final AsyncHttpClient myClient = new AsyncHttpClient();
                            myClient.setCookieStore(new PersistentCookieStore(mContext));

                            RequestParams params = new RequestParams();
                            params.put("realname",realname);
                            myClient.post(new AppPreferences(mContext).getString("protocolHost","https://")+"staff.example/staf_api/account/account_app_realname_update/", params, new AsyncHttpResponseHandler() {

                                @Override
                                public void onStart() {
                                    // Dismissing the indicator clears the flag and cancels the
                                    // request, which lets the user submit again.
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

                                    String s = new String(responseBody);

                                    // Parsing and the status read share one try, so a body that is
                                    // not JSON or a missing status key ends silently with the
                                    // dialog open; a missing message only skips its toast.
                                    try {
                                        JSONObject jsonObject = new JSONObject(s);
                                        //check message
                                        try {
                                            String message = jsonObject.getString("message");
                                            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                        }catch (JSONException e){}
                                        String status = jsonObject.getString("status");
                                        // An exact "OK" triggers the OTL/CHECK broadcast and
                                        // closes the dialog; any other status leaves it open.
                                        if(status.equals("OK")){
                                            AppMessage message = new AppMessage();
                                            message.setType("OTL");
                                            message.setName("CHECK");
                                            new AppMessageSender(mContext).send(message);
                                            dialog.dismiss();
                                        }

                                    } catch (JSONException e) {
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    // On a connection error or an error status, only the flag and
                                    // the indicator are reset and a fixed toast is shown; the
                                    // entered name stays in the field.
                                    onProcess = false;
                                    loading.hide();
                                    Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onRetry(int retryNo) {
                                    // called when request is retried
                                }
                            });
                        }else{
                            Toast.makeText(mContext, "Silahkan isi form dengan lengkap", Toast.LENGTH_LONG).show();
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
        // The button labels and layout are set before build(mContext) creates the dialog, and
        // show() follows straight after.
        builder.positiveAction("UBAH")
                .neutralAction("TUTUP")
                .contentView(R.layout.sika_frm_change_realname_form);


        Dialog dialog = builder.build(mContext);
        dialog.show();
    }
}
