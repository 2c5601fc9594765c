/*
 * Shows a dialog for editing a purchase transaction's note and posts the new note to the server.
 * The edit method loads the current note into a text field. Saving trims the text, writes it into
 * the passed transaction and sends it. A successful reply is parsed into a fresh transaction and
 * its cart lines for the OnNote callback before the dialog closes; a failed request shows a toast
 * and leaves the dialog open.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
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

public class TransactionBuyNoteForm {
    AppPreferences appPreferences;
    Context mContext;

    /**
     * Replaced by each edit call; the listeners read this field when clicked rather than the
     * parameter.
     */
    Transaction mTransaction = new Transaction();

    public TransactionBuyNoteForm(Context context) {
        this.mContext       = context;
        appPreferences      = new AppPreferences(mContext);
    }

    public void edit(final Transaction l_transaction, final OnNote onNote){
        // The passed transaction is updated in place, so its note changes locally before the
        // server confirms it; a failed request puts the previous note back.
        this.mTransaction = l_transaction;

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final EditText edtTransactionNote = (EditText) dialog.findViewById(R.id.edtTransactionNote);

                String note         = mTransaction.getNote();
                // The stored note is shown unchanged, without trimming.
                edtTransactionNote.setText(note);

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Trimming means a note of only spaces is saved and sent as an empty
                        // string; unlike the draft name, an empty note still makes a request.
                        String transaction_note = edtTransactionNote.getText().toString().trim();
                        // Captured before the change so onFailure can restore it.
                        final String previousNote = mTransaction.getNote();
                        mTransaction.setNote(transaction_note);

                        final LoadingView loadingView   = new LoadingView(mContext);

                        // create AsyncHttpClient object
                        AsyncHttpClient httpClient      = new AsyncHttpClient();

                        // Create a CookieStore object and pass it to the client
                        final PersistentCookieStore cookieStore = new PersistentCookieStore(mContext);
                        httpClient.setCookieStore(cookieStore);

                        // Create RequestParams object
                        RequestParams requestParams         = new RequestParams();
                        // Only the note is posted.
                        requestParams.put("transaction_note", mTransaction.getNote());
                        String url                      = new AppPreferences(mContext).getString("protocolHost", "https://");
                        url                             += "pos-server.example/staf_api/buy/transaction_note_update/";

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
                                    // An empty array leaves carts empty, and the callback still
                                    // gets that list.
                                    if(cl_array.length() > 0) {
                                        for(int i=0;i<cl_array.length();i++){
                                            String crt_data = cl_array.getString(i);
                                            carts.add(new Cart(crt_data));
                                        }
                                    }

                                    // The callback runs before dismiss; a JSONException from any
                                    // parse step goes to the empty catch, so neither happens then.
                                    onNote.onResponse(tsct, carts);
                                    dialog.dismiss();
                                } catch (JSONException e) {}
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // Hide the loading view
                                loadingView.hide();
                                // The dialog stays open after the toast, so the typed note can be
                                // saved again.
                                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                                mTransaction.setNote(previousNote);
                            }
                        });
                    }
                });
                // Cancelling only closes the dialog; the note is written to the transaction only
                // in the save handler.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Selecting all on focus lets a new note replace the old one by typing.
                edtTransactionNote.setSelectAllOnFocus(true);
                edtTransactionNote.requestFocus();
            }
        };

        // The content layout must hold edtTransactionNote, which onBuildDone looks up by id.
        builder.title("Edit Catatan Transaksi")
                .positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_transaction_note_form);

        Dialog dialog   = builder.build(mContext);
        dialog.show();
    }

    /**
     * Implemented by the caller to receive the server's updated transaction and cart lines after a
     * note save succeeds.
     */
    public interface OnNote {
        void onResponse(Transaction trx, LinkedList<Cart> crt);
    }
}
