/*
 * Shows a dialog for editing a transaction's note and posts the trimmed note to the msi
 * transaction_note_update endpoint. edit keeps the caller's transaction in a field, and the build
 * callback prefills the note and wires confirm and cancel. Confirm writes the new note into that
 * transaction before sending, puts the old note back if the request fails, and on success passes
 * the rebuilt transaction and cart list to OnNote and closes the dialog.
 */
package com.peldetor.id.staf.controller;

import android.app.ActionBar;
import android.content.Context;
import android.view.View;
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

public class TransactionMsiNoteForm {
    /**
     * Called only on success, with a Transaction parsed from the reply's "transaction" value and
     * one Cart per "cart_list" element.
     */
    public interface OnNote{
        public void onResponse(Transaction updatedTransaction, LinkedList<Cart> mCartList);
    }
    /**
     * The confirm handler reads this field at click time, so a later call to edit on the same
     * instance redirects an earlier dialog's save.
     */
    Transaction mTransaction = new Transaction();
    Context mContext;
    AppPreferences appPreferences;

    public TransactionMsiNoteForm(Context context) {
        this.mContext = context;
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * edit returns as soon as the dialog is shown; the result arrives later through OnNote.
     */
    public void edit(Transaction transaction, final OnNote onNote){
        this.mTransaction = transaction;

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
                final EditText edtTransactionNote = (EditText) dialog.findViewById(R.id.edtTransactionNote);

                // The field starts with the transaction's current note.
                edtTransactionNote.setText(mTransaction.getNote());

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saved before the overwrite below so onFailure can restore it; each click
                        // keeps its own copy.
                        final String previousNote = mTransaction.getNote();
                        // There is no empty check here: a blank or whitespace-only entry is
                        // trimmed to "" and still sent as the new note.
                        mTransaction.setNote(edtTransactionNote.getText().toString().trim());
                        final LoadingView loadingView = new LoadingView(mContext);
                        AsyncHttpClient client = new AsyncHttpClient();
                        // The persistent store sends cookies kept from earlier requests along with
                        // this one.
                        client.setCookieStore(new PersistentCookieStore(mContext));

                        RequestParams params = new RequestParams();
                        // The note is the only form field in the request.
                        params.put("transaction_note",mTransaction.getNote());

                        // The scheme prefix comes from the protocolHost preference, defaulting to
                        // HTTPS when unset.
                        String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");
                        client.post(protocolHost + "api.example/staf_api/" + "msi/transaction_note_update/", params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                loadingView.show();
                            }
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                // The loading view is hidden before parsing, so it disappears even
                                // when parsing fails.
                                loadingView.hide();
                                String response = new String(responseBody);
                                // A JSONException, such as a missing "cart_list", is caught
                                // without action: the dialog stays open, OnNote is not called and
                                // the new note stays on the transaction.
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String transaction = jsonObject.getString("transaction");
                                    Transaction updatedTransaction = new Transaction(transaction);
                                    String cartListStr = jsonObject.getString("cart_list");
                                    JSONArray cartList = new JSONArray(cartListStr);
                                    LinkedList<Cart> mCartList = new LinkedList<>();
                                    // An empty array gives an empty list, which is still passed
                                    // on.
                                    if(cartList.length()>0) {
                                        for (int i = 0; i < cartList.length(); i++) {
                                            String iCart = cartList.getString(i);
                                            Cart cart = new Cart(iCart);
                                            mCartList.add(cart);
                                        }
                                    }
                                    // The callback runs before dismiss, while the dialog is still
                                    // showing.
                                    onNote.onResponse(updatedTransaction,mCartList);
                                    dialog.dismiss();

                                } catch (JSONException e) {
                                }

                            }
                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                loadingView.hide();
                                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                                // Only the note is restored; the dialog stays open so the user can
                                // press save again.
                                mTransaction.setNote(previousNote);
                            }
                        });
                    }
                });

                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel closes without touching the transaction, since only confirm
                        // writes to it.
                        dialog.dismiss();
                    }
                });

                // Select-all is set before focus so the prefilled note is selected and typing
                // replaces it.
                edtTransactionNote.setSelectAllOnFocus(true);
                edtTransactionNote.requestFocus();
            }
        };

        builder.title("Edit Catatan Mutasi")
                .positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_transaction_note_form);

        builder.build(mContext).show();

    }

}
