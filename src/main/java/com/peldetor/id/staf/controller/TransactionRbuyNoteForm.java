/*
 * Shows a dialog for editing a transaction's note and posts the trimmed note to the server's rbuy
 * note-update endpoint. edit keeps the transaction in a field, builds the dialog and wires its
 * buttons in onBuildDone. The save listener writes the note into that transaction and then sends
 * an asynchronous POST that uses the persistent cookie store. A 2xx response is parsed into a
 * fresh Transaction and a list of Cart objects, which go to the caller's OnNote callback before
 * the dialog closes. Cancel closes the dialog without sending anything.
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

public class TransactionRbuyNoteForm {

    /**
     * Used to build the dialog, read preferences, open the cookie store, create the loading view
     * and show toasts.
     */
    Context mContext;
    AppPreferences appPreferences;
    /**
     * Replaced by each call to edit. The listeners read this field when they are clicked, not when
     * they are built, so calling edit again on the same instance while a dialog is open makes that
     * dialog save into the newer transaction.
     */
    Transaction mTransaction = new Transaction();

    public TransactionRbuyNoteForm(Context context){
        this.mContext = context;
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * Receives the server's copy of the transaction and its cart lines after a successful save. It
     * runs while the dialog is still showing.
     */
    public interface OnNote {
        void onResponse(Transaction transaction, LinkedList<Cart> cartList);
    }

    /**
     * Returns as soon as the dialog is shown. The result arrives later through onNote, and only
     * when the server answers 2xx with JSON that parses.
     */
    public void edit(Transaction transaction, final OnNote onNote){
        // The passed transaction is mutated in place: its note is set before the request, and
        // put back if the request fails.
        mTransaction = transaction;
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){
            @Override
            protected void onBuildDone(final Dialog dialog) {
                // Full width, with the height fitted to the content.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final EditText edtTransactionNote = (EditText) dialog.findViewById(R.id.edtTransactionNote);
                // Prefilled with the current note, so saving the text unchanged sends it again,
                // trimmed.
                edtTransactionNote.setText(mTransaction.getNote());

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Captured before the overwrite so onFailure can restore it. It is final
                        // because the anonymous handler reads it.
                        final String previousNote = mTransaction.getNote();
                        // Trimmed, so "  paid  " is stored and sent as "paid". A blank entry
                        // becomes "" and is still sent.
                        mTransaction.setNote(edtTransactionNote.getText().toString().trim());

                        // Each click makes a new loading view and client. The handler shows the
                        // view in onStart and hides it in both onSuccess and onFailure.
                        final LoadingView loadingView = new LoadingView(mContext);
                        AsyncHttpClient client = new AsyncHttpClient();
                        // Saved cookies go with the POST. The parameters carry only the note and
                        // no transaction identifier.
                        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
                        client.setCookieStore(persistentCookieStore);
                        RequestParams params = new RequestParams();
                        params.put("transaction_note", mTransaction.getNote());
                        client.post(new AppPreferences(mContext).getString("protocolHost", "https://")+"pos-backend.example/staf_api/rbuy/transaction_note_update/", params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                // called before request is started
                                loadingView.show();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                // called when response HTTP status is 2XX
                                loadingView.hide();
                                String TAG_TRANSACTION   = "transaction";
                                String TAG_CART_LIST     = "cart_list";
                                // Decoded with the platform default charset, which is UTF-8 on
                                // Android.
                                String jsonPost = new String(response);
                                JSONObject jsonRootObject;
                                try {
                                    // Any JSONException from here on ends in the empty catch. The
                                    // callback is then not run, and the dialog stays open.
                                    jsonRootObject = new JSONObject(jsonPost);

                                    // getString returns the nested object as JSON text, which the
                                    // Transaction(String) constructor parses again. A missing key
                                    // throws JSONException.
                                    String jsonPostTransaction = jsonRootObject.getString(TAG_TRANSACTION);
                                    Transaction transaction = new Transaction(jsonPostTransaction);

                                    String jsonPostCartList = jsonRootObject.getString(TAG_CART_LIST);
                                    JSONArray jsonArray = new JSONArray(jsonPostCartList);
                                    LinkedList<Cart> cartList = new LinkedList<>();
                                    // An empty "[]" skips the loop and yields an empty list, and
                                    // the callback still runs with it.
                                    if(jsonArray.length() > 0 ) {
                                        for (int idx = 0; idx < jsonArray.length(); idx++) {
                                            String jsonPostCart = jsonArray.getString(idx);
                                            cartList.add(new Cart(jsonPostCart));
                                        }
                                    }

                                    // The callback gets the newly parsed Transaction, not the
                                    // object passed to edit.
                                    onNote.onResponse(transaction, cartList);
                                    dialog.dismiss();

                                } catch (JSONException e) {}
                            }

                            // On failure the user is told and the previous note is put back; the
                            // dialog stays open so the user can retry or cancel.
                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                // called when the request fails
                                loadingView.hide();
                                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                                mTransaction.setNote(previousNote);
                            }

                        });
                    }
                });
                // Cancel sends nothing. The note is written only in the save listener, so an
                // unsaved edit never reaches the transaction.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Set before requestFocus, so the focus gained here selects the prefilled note and
                // typing replaces it.
                edtTransactionNote.setSelectAllOnFocus(true);
                edtTransactionNote.requestFocus();

            }
        };
        // The content layout must contain the edtTransactionNote view that onBuildDone looks up
        // and casts.
        builder.title("Edit Catatan Transaksi")
                .positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_transaction_note_form);
        builder.build(mContext).show();
    }
}
