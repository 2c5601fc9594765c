/*
 * Shows a dialog that names a purchase transaction and saves it to the server as a draft. The name
 * field starts with the existing draft name or, when that is empty, the transaction number.
 * Pressing Enter on either keyboard key triggers the same save handler as the save button. Saving
 * writes the name and DRAFT status into the passed transaction and posts the name. On success the
 * server's transaction and cart lines go to OnDraft and the dialog closes; on failure a toast
 * appears and the old name and status are restored.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Cart;
import com.peldetor.id.staf.model.Transaction;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.myutils.AppPreferences;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionBuyDraftForm {
    AppPreferences appPreferences;
    Context mContext;

    /**
     * Replaced by each open call; the listeners read this field when triggered, not the parameter.
     */
    Transaction mTransaction = new Transaction();

    public TransactionBuyDraftForm(Context context) {
        this.mContext       = context;
        appPreferences      = new AppPreferences(mContext);
    }

    /**
     * The dialog works on l_transaction itself, so the caller's object shows the new name and
     * status as soon as save is pressed.
     */
    public void open(final Transaction l_transaction, final OnDraft onDraft){
        this.mTransaction = l_transaction;

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final EditText edtTransactionDraftName = (EditText) dialog.findViewById(R.id.edtTransactionDraftName);

                String draftName    = mTransaction.getDraftName();
                // A transaction with an empty draft name and number N opens with N in the field,
                // so saving without typing names the draft after its number.
                if(TextUtils.isEmpty(draftName)) draftName = mTransaction.getNumber();
                edtTransactionDraftName.setText(draftName);

                edtTransactionDraftName.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // A key-down of either Enter key performs the save button's click and
                        // returns true, so the field does not also handle that key.
                        if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER){
                            dialog.positiveActionPerformClick();
                            return true;
                        }else if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER){
                            dialog.positiveActionPerformClick();
                            return true;
                        }
                        // Other keys and key-up events return false, so normal typing still
                        // reaches the field.
                        return false;
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String draft_name   = edtTransactionDraftName.getText().toString().trim();
                        // Both old values are captured before the change so onFailure can undo the
                        // name and the status together.
                        final String previousDraftName = mTransaction.getDraftName();
                        final String previousStatus = mTransaction.getStatus();
                        mTransaction.setDraftName(draft_name);
                        mTransaction.setStatus("DRAFT");

                        // Only a non-empty trimmed name is sent; a blank one makes no request and
                        // leaves the dialog open.
                        if(!TextUtils.isEmpty(mTransaction.getDraftName())){
                            final LoadingView loadingView   = new LoadingView(mContext);

                            // create AsyncHttpClient object
                            AsyncHttpClient httpClient      = new AsyncHttpClient();

                            // Create a CookieStore object and pass it to the client
                            final PersistentCookieStore cookieStore = new PersistentCookieStore(mContext);
                            httpClient.setCookieStore(cookieStore);

                            // Create RequestParams object
                            RequestParams requestParams             = new RequestParams();

                            // Only the name is posted; the DRAFT status set above is not sent as a
                            // parameter.
                            requestParams.put("draft_name", mTransaction.getDraftName());
                            String url                      = new AppPreferences(mContext).getString("protocolHost", "https://");
                            url                             += "pos-server.example/staf_api/buy/draft_save/";

                            // make Http call
                            httpClient.post(url, requestParams, new AsyncHttpResponseHandler(){
                                @Override
                                public void onStart() {
                                    // Initiated the request
                                    loadingView.show();
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    // Hide the loading view
                                    loadingView.hide();

                                    // When the response returned by REST has Http
                                    // response code '200'
                                    String response          = new String(responseBody);

                                    try {
                                        JSONObject jsonObj   = new JSONObject(response);

                                        // The reply must hold a transaction entry and a cart_list
                                        // entry, each read as text and parsed again into model
                                        // objects.
                                        String trx_data      = jsonObj.getString("transaction");
                                        Transaction tsct     = new Transaction(trx_data);

                                        String _cart_list    = jsonObj.getString("cart_list");
                                        JSONArray cl_array   = new JSONArray(_cart_list);
                                        LinkedList<Cart> carts   = new LinkedList<>();

                                        // An empty array leaves carts empty, and the callback
                                        // still receives that list.
                                        if(cl_array.length() > 0) {
                                            for(int i=0;i<cl_array.length();i++){
                                                String crt_data = cl_array.getString(i);
                                                carts.add(new Cart(crt_data));
                                            }
                                        }

                                        // The callback runs before dismiss; a JSONException from
                                        // any parse step lands in the empty catch, so neither the
                                        // callback nor the dismiss happens.
                                        onDraft.onResponse(tsct, carts);
                                        dialog.dismiss();
                                    } catch (JSONException e) {}
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    // Hide the loading view
                                    loadingView.hide();
                                    // The dialog stays open after the toast, so the user can retry
                                    // with the typed name still in place.
                                    Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                                    mTransaction.setDraftName(previousDraftName);
                                    mTransaction.setStatus(previousStatus);
                                }
                            });
                        }
                    }
                });
                // Cancelling only closes the dialog; nothing is written to the transaction outside
                // the save handler.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Selecting all on focus lets the prefilled name be replaced by typing.
                edtTransactionDraftName.setSelectAllOnFocus(true);
                edtTransactionDraftName.requestFocus();
            }
        };

        // The content layout must hold edtTransactionDraftName, which onBuildDone looks up by id.
        builder.title("Simpan Ke Antrian")
                .positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_transaction_draft_form);

        Dialog dialog   = builder.build(mContext);
        dialog.show();
    }

    /**
     * Implemented by the caller to receive the saved transaction and its cart lines after the
     * server confirms the draft.
     */
    public interface OnDraft {
        void onResponse(Transaction trx, LinkedList<Cart> crt);
    }
}
