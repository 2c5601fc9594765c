/*
 * Shows a dialog for editing a transaction's note and posts the trimmed note to the server's rsell
 * note-update endpoint. edit stores the transaction and builds the dialog, whose buttons are wired
 * in onBuildDone. The save listener writes the note into that transaction and then issues an
 * asynchronous POST with the persistent cookie store. A 2xx response is parsed into a new
 * Transaction and a Cart list for the caller's OnNote callback, and then the dialog closes. Cancel
 * closes the dialog with no request.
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

public class TransactionRsellNoteForm {

    /**
     * Used for the dialog, preferences, the cookie store, the loading view and toasts.
     */
    Context mContext;
    AppPreferences appPreferences;
    /**
     * Overwritten by each edit call. Listeners read it when clicked, so a later edit on the same
     * instance changes which transaction an open dialog saves into.
     */
    Transaction mTransaction = new Transaction();

    public TransactionRsellNoteForm(Context context){
        this.mContext = context;
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * Gets the server's version of the transaction and its cart lines after a successful save,
     * before the dialog is dismissed.
     */
    public interface OnNote {
        void onResponse(Transaction transaction, LinkedList<Cart> cartList);
    }

    /**
     * Returns right after showing the dialog. onNote is called only for a 2xx response whose JSON
     * parses.
     */
    public void edit(Transaction transaction, final OnNote onNote){
        // The caller's transaction object is updated in place; the previous note is put back if
        // the request fails.
        mTransaction = transaction;
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){
            @Override
            protected void onBuildDone(final Dialog dialog) {
                // Full width, with the height wrapping the content.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final EditText edtTransactionNote = (EditText) dialog.findViewById(R.id.edtTransactionNote);
                // Prefilled with the current note, so an unchanged save sends it again, trimmed.
                edtTransactionNote.setText(mTransaction.getNote());

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Kept before the overwrite for onFailure to restore. It is final so the
                        // anonymous handler can read it.
                        final String previousNote = mTransaction.getNote();
                        // Trimming turns "  paid  " into "paid". A blank entry is sent as "".
                        mTransaction.setNote(edtTransactionNote.getText().toString().trim());

                        // A new loading view and client are made for every click. The view is
                        // shown in onStart and hidden in both onSuccess and onFailure.
                        final LoadingView loadingView = new LoadingView(mContext);
                        AsyncHttpClient client = new AsyncHttpClient();
                        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
                        // Saved cookies accompany the POST. The only parameter is the note.
                        client.setCookieStore(persistentCookieStore);
                        RequestParams params = new RequestParams();
                        params.put("transaction_note", mTransaction.getNote());
                        client.post(new AppPreferences(mContext).getString("protocolHost", "https://")+"pos-backend.example/staf_api/rsell/transaction_note_update/", params, new AsyncHttpResponseHandler() {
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
                                // Decoded using the platform default charset, UTF-8 on Android.
                                String jsonPost = new String(response);
                                JSONObject jsonRootObject;
                                try {
                                    // A JSONException from here goes to the empty catch. No
                                    // callback is made, and the dialog stays open.
                                    jsonRootObject = new JSONObject(jsonPost);

                                    // getString yields the nested object's JSON text, which
                                    // Transaction(String) parses again. A missing key throws
                                    // JSONException.
                                    String jsonPostTransaction = jsonRootObject.getString(TAG_TRANSACTION);
                                    Transaction transaction = new Transaction(jsonPostTransaction);

                                    String jsonPostCartList = jsonRootObject.getString(TAG_CART_LIST);
                                    JSONArray jsonArray = new JSONArray(jsonPostCartList);
                                    LinkedList<Cart> cartList = new LinkedList<>();
                                    // An empty "[]" gives an empty list, and the callback still
                                    // runs.
                                    if(jsonArray.length() > 0 ) {
                                        for (int idx = 0; idx < jsonArray.length(); idx++) {
                                            String jsonPostCart = jsonArray.getString(idx);
                                            cartList.add(new Cart(jsonPostCart));
                                        }
                                    }

                                    // The callback receives the freshly parsed Transaction rather
                                    // than the object passed to edit.
                                    onNote.onResponse(transaction, cartList);
                                    dialog.dismiss();

                                } catch (JSONException e) {}
                            }

                            // On failure the user is told and the previous note is put back; the
                            // dialog remains for retry.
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
                // Cancel sends nothing. An unsaved edit never reaches the transaction, because the
                // note is written only in the save listener.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Set before requestFocus, so the note is selected on focus and typing replaces
                // it.
                edtTransactionNote.setSelectAllOnFocus(true);
                edtTransactionNote.requestFocus();

            }
        };
        // The layout must provide the edtTransactionNote view that onBuildDone casts.
        builder.title("Edit Catatan Transaksi")
                .positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_transaction_note_form);
        builder.build(mContext).show();
    }
}
