/*
 * Shows a form dialog that creates a cashbox or renames one on the server, then returns the saved
 * Cashbox to the caller. add and edit build the same layout, differ in the initial text, the
 * endpoint and the posted uxid, and then share one flow. The positive button uppercases and trims
 * the name, ignores blank input, and posts it while a cancellable loading view is shown. A reply
 * with status OK is parsed into a Cashbox, passed to OnCashbox and closes the dialog, and any
 * other outcome leaves the form open for another try. The onProcess flag lives on the instance, so
 * add and edit dialogs from the same CashboxForm block each other while a request is running.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Cashbox;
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

public class CashboxForm {

    Context mContext;
    public CashboxForm(Context context) {
        this.mContext = context;
        this.loading = new Loading(this.mContext);
        this.appPreferences = new AppPreferences(this.mContext);
    }

    /**
     * This flag is set to true just before a post, and it is set back to false by onSuccess, by
     * onFailure, or when the loading view is dismissed. Until then, further save taps are ignored.
     */
    boolean onProcess = false;
    /**
     * A single loading view is shared by both forms, and it is shown by each request's onStart.
     */
    Loading loading;
    AppPreferences appPreferences;

    public void add(final OnCashbox onCashbox) {
        Dialog.Builder formBuilder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final EditText edtCashboxName = (EditText) dialog.findViewById(R.id.edtCashboxName);
                // setFilters replaces any filters already on the field with AllCaps alone, so
                // typed letters appear in upper case as they are entered.
                InputFilter allCaps = new InputFilter.AllCaps();
                edtCashboxName.setFilters(new InputFilter[]{allCaps});
                edtCashboxName.setText("");

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The value is trimmed and uppercased again before sending, so "  kas a "
                        // is posted as "KAS A". Text that is blank after trimming makes the tap do
                        // nothing, with no message, and the dialog stays open.
                        String cashboxName = edtCashboxName.getText().toString().trim().toUpperCase();
                        if (!TextUtils.isEmpty(cashboxName)) {
                            // A second tap while a save is running returns here, so only one
                            // request is in flight per form instance.
                            if (onProcess) {
                                return;
                            }

                            onProcess = true;
                            // Each tap creates a new client, and it is final so that the loading
                            // view's onDismiss can cancel exactly this request.
                            final AsyncHttpClient myClient = new AsyncHttpClient();

                            // The persistent cookie store sends the app's saved cookies, so the
                            // server sees the same session as the app's other requests.
                            myClient.setCookieStore(new PersistentCookieStore(mContext));
                            RequestParams params = new RequestParams();
                            params.put("cashbox_name", cashboxName);

                            String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "shopserver.example/staf_api/cashflow/cashbox_save/";
                            myClient.post(url, params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    // Dismissing the loading view cancels the request and resets
                                    // onProcess, so the form can be used again.
                                    loading.show(new Loading.OnLoading() {
                                        @Override
                                        public void onDismiss() {
                                            myClient.cancelAllRequests(true);
                                            onProcess = false;
                                        }
                                    });
                                }

                                @Override
                                public void onRetry(int retryNo) {
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                                    // The flag is reset and the loader hidden before parsing, so
                                    // even an unreadable reply leaves the form ready to submit
                                    // again.
                                    onProcess = false;
                                    loading.hide();
                                    String responseInString = new String(bytes);
                                    JSONObject result;
                                    try {
                                        result = new JSONObject(responseInString);
                                    } catch (JSONException e) {
                                        // If the body is not JSON, the handler returns without a
                                        // toast, and the dialog stays open.
                                        e.printStackTrace();
                                        return;
                                    }

                                    try {
                                        // The message is shown whatever the status is. Because
                                        // each step has its own try block, a missing message does
                                        // not stop the status check below.
                                        String message = result.getString("message");
                                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                    } catch (JSONException e) {
                                    }

                                    try {
                                        String status = result.getString("status");
                                        // Only the exact string OK counts as success. Any other
                                        // status, or a missing one, keeps the dialog open so the
                                        // name can be changed and saved again.
                                        if (status.equals("OK")) {
                                            String _cashbox = result.getString("cashbox");
                                            Cashbox cashbox = new Cashbox(_cashbox);
                                            // The caller receives the Cashbox parsed from the
                                            // reply before the dialog closes.
                                            onCashbox.onFinish(cashbox);
                                            dialog.dismiss();
                                        }
                                    } catch (JSONException e) {
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                                    // On a network or HTTP failure the flag and loader are reset,
                                    // no message is shown, and the form stays open.
                                    onProcess = false;
                                    loading.hide();
                                }
                            });
                        }
                    }
                });

                // The neutral button closes the dialog without sending anything.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // With select-all on focus, typing replaces the whole name instead of appending to
                // it.
                edtCashboxName.setSelectAllOnFocus(true);
                edtCashboxName.requestFocus();
            }
        };
        // The positive action runs the save listener above, and the neutral action closes the
        // form.
        formBuilder.title("Tambah Cashbox").positiveAction("SIMPAN").neutralAction("BATAL").contentView(R.layout.sika_frm_cashbox_form);
        Dialog cashboxFormDlg = formBuilder.build(mContext);
        cashboxFormDlg.show();
    }

    /**
     * Renames an existing cashbox. The request is the same as in add, except that it also sends
     * the cashbox's uxid and posts to the update endpoint.
     */
    public void edit(final Cashbox _cashbox, final OnCashbox onCashbox) {
        Dialog.Builder formBuilder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final EditText edtCashboxName = (EditText) dialog.findViewById(R.id.edtCashboxName);
                InputFilter allCaps = new InputFilter.AllCaps();
                edtCashboxName.setFilters(new InputFilter[]{allCaps});
                // The field is pre-filled with the current name, and because select-all is set
                // below, typing replaces that name outright.
                edtCashboxName.setText(_cashbox.getName());

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This is trimmed and uppercased the same way as in add. An empty result
                        // makes the tap do nothing.
                        String cashboxName = edtCashboxName.getText().toString().trim().toUpperCase();
                        if (!TextUtils.isEmpty(cashboxName)) {
                            if (onProcess) {
                                return;
                            }

                            onProcess = true;
                            final AsyncHttpClient myClient = new AsyncHttpClient();

                            myClient.setCookieStore(new PersistentCookieStore(mContext));
                            RequestParams params = new RequestParams();
                            // The uxid tells the server which cashbox to rename, and the name is
                            // sent alongside it.
                            params.put("cashbox_uxid", _cashbox.getUxid());
                            params.put("cashbox_name", cashboxName);

                            String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "shopserver.example/staf_api/cashflow/cashbox_update/";
                            myClient.post(url, params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    // Dismissing the loading view cancels this request and clears
                                    // onProcess, which lets the user submit again.
                                    loading.show(new Loading.OnLoading() {
                                        @Override
                                        public void onDismiss() {
                                            myClient.cancelAllRequests(true);
                                            onProcess = false;
                                        }
                                    });
                                }

                                @Override
                                public void onRetry(int retryNo) {
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                                    // The flag and loader are reset before parsing, so every
                                    // reply, readable or not, re-enables the form.
                                    onProcess = false;
                                    loading.hide();
                                    String responseInString = new String(bytes);
                                    Log.e("DEBUG", responseInString);
                                    JSONObject result;
                                    try {
                                        result = new JSONObject(responseInString);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        return;
                                    }

                                    try {
                                        String message = result.getString("message");
                                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                    } catch (JSONException e) {
                                    }

                                    try {
                                        String status = result.getString("status");
                                        // Only status OK builds the updated Cashbox, calls
                                        // onFinish and closes the dialog. Any other status leaves
                                        // the form open.
                                        if (status.equals("OK")) {
                                            String _cashbox = result.getString("cashbox");
                                            Cashbox cashbox = new Cashbox(_cashbox);
                                            onCashbox.onFinish(cashbox);
                                            dialog.dismiss();
                                        }
                                    } catch (JSONException e) {
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                                    // On failure the form is unlocked and the loader hidden, but
                                    // no message is shown.
                                    onProcess = false;
                                    loading.hide();
                                }
                            });
                        }
                    }
                });

                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                edtCashboxName.setSelectAllOnFocus(true);
                edtCashboxName.requestFocus();
            }
        };
        // This uses the same layout and buttons as add, under a different title.
        formBuilder.title("Edit Cashbox").positiveAction("SIMPAN").neutralAction("BATAL").contentView(R.layout.sika_frm_cashbox_form);
        Dialog cashboxFormDlg = formBuilder.build(mContext);
        cashboxFormDlg.show();
    }

    /**
     * Callback the caller implements to receive the saved or updated Cashbox.
     */
    public interface OnCashbox {
        void onFinish(Cashbox cashbox);
    }
}
