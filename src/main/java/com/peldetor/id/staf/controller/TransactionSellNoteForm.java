/*
 * Shows a dialog for editing the free-text note of a sale transaction, posts the note to the
 * server, and returns the server's updated transaction and cart lines through OnNote. edit keeps
 * the caller's transaction in mTransaction, and onBuildDone fills the field from it and attaches
 * the button listeners. On save, the trimmed note is written onto that transaction first and then
 * posted. A reply that parses goes to the callback and closes the dialog, while a network failure
 * restores the previous note.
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

public class TransactionSellNoteForm {

    Context mContext;
    /**
     * edit replaces this with the caller's transaction, so the note change lands on the caller's
     * own object.
     */
    Transaction mTransaction = new Transaction();
    AppPreferences appPreferences;

    public interface OnNote {
        /**
         * The arguments are built from the reply; they are not the instance that was edited.
         */
        public void onResponse(Transaction transaction, LinkedList<Cart> cartList);
    }

    public TransactionSellNoteForm(Context context){
        this.mContext = context;
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * The note is written into the given transaction before the request, and the previous note
     * is put back if the request fails.
     */
    public void edit(final Transaction transaction, final OnNote resp){
        mTransaction = transaction;
        Dialog.Builder builder = null;
        builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {

            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final EditText edtTransactionNote = (EditText) dialog.findViewById(R.id.edtTransactionNote);
                // The field starts with the current note, so saving without changes posts the same
                // text again.
                edtTransactionNote.setText(mTransaction.getNote());

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Captured before the overwrite below so onFailure can put it back.
                        final String previousNote = mTransaction.getNote();
                        // Unlike the draft name, an empty note is not rejected. A blank or
                        // whitespace-only entry is posted as an empty note, which clears it.
                        mTransaction.setNote(edtTransactionNote.getText().toString().trim());

                        final LoadingView loadingView = new LoadingView(mContext);
                        AsyncHttpClient client = new AsyncHttpClient();
                        // Cookies saved from earlier requests that use the same persistent store
                        // are sent with this one.
                        client.setCookieStore(new PersistentCookieStore(mContext));
                        RequestParams params = new RequestParams();
                        params.put("transaction_note", mTransaction.getNote());

                        client.post(
                                new AppPreferences(mContext).getString("protocolHost", "https://")+"backend.example/staf_api/sell/transaction_note_update/",
                                params,
                                new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onStart() {
                                        loadingView.show();
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                        // The loading view, shown in onStart, is hidden here
                                        // before any parsing, so a parse error cannot leave it on
                                        // screen.
                                        loadingView.hide();

                                        String response = new String(responseBody);
                                        try {
                                            JSONObject resJSON = new JSONObject(response);
                                            // transaction
                                            String strTransaction = resJSON.getString("transaction");
                                            Transaction transaction = new Transaction(strTransaction);
                                            // cart_list
                                            String strCartList = resJSON.getString("cart_list");
                                            JSONArray jcartList = new JSONArray(strCartList);
                                            LinkedList<Cart> cartList = new LinkedList<>();
                                            // Each "cart_list" entry becomes one Cart in reply
                                            // order. An empty array gives an empty list, which is
                                            // still passed on.
                                            if (jcartList.length() > 0) {
                                                for (int l = 0 ; l < jcartList.length(); l++){
                                                    String c = jcartList.getString(l);
                                                    Cart cart = new Cart(c);
                                                    cartList.add(cart);
                                                }
                                            }

                                            resp.onResponse(transaction, cartList);

                                            // The dialog stays open when the reply is not valid
                                            // JSON or lacks "transaction" or "cart_list", and also
                                            // on network failure, where the user is told and the
                                            // previous note is put back.
                                            dialog.dismiss();
                                        } catch (JSONException e) {
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                        loadingView.hide();
                                        Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                                        // Only the note was changed, so only the note is restored.
                                        mTransaction.setNote(previousNote);
                                    }
                                }
                        );                    }
                });

                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel closes the dialog without touching the transaction, because the
                        // note is written only in the save handler.
                        dialog.dismiss();
                    }
                });

                // With everything selected on focus, typing replaces the existing note at once.
                edtTransactionNote.setSelectAllOnFocus(true);
                edtTransactionNote.requestFocus();
            }

        };

        builder.title("Edit Catatan Transaksi")
                .positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_transaction_note_form);

        builder.build(mContext).show();
    }
}
