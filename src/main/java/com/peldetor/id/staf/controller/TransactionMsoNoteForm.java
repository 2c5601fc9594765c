/*
 * Shows a dialog for editing a transaction's note and posts the trimmed note to the mso
 * transaction_note_update endpoint. edit stores the caller's transaction in a field, and the build
 * callback prefills the note and wires the confirm and cancel buttons. A successful reply is
 * parsed into a Transaction and a list of Carts, which go to OnNote before the dialog closes.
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

public class TransactionMsoNoteForm {
    /**
     * Called only on success, with the parsed transaction and one Cart per "cart_list" element in
     * array order.
     */
    public interface OnNote{
        public void onResponse(Transaction updatedTransaction, LinkedList<Cart> mCartList);
    }
    /**
     * The confirm handler reads this field at click time, so calling edit again on the same
     * instance redirects an earlier dialog's save to the newer transaction.
     */
    Transaction mTransaction = new Transaction();
    Context mContext;
    AppPreferences appPreferences;

    public TransactionMsoNoteForm(Context context) {
        this.mContext = context;
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * The passed transaction's note is replaced in place on confirm, and put back if the request
     * fails.
     */
    public void edit(Transaction transaction, final OnNote onNote){
        this.mTransaction = transaction;

        // The field lookup and listeners sit in onBuildDone because the content view exists only
        // after the dialog is built.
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
                        // Captured before the overwrite so onFailure can restore it; each click
                        // keeps its own copy.
                        final String previousNote = mTransaction.getNote();
                        // There is no empty check: a blank entry is trimmed to "" and still sent.
                        mTransaction.setNote(edtTransactionNote.getText().toString().trim());
                        final LoadingView loadingView = new LoadingView(mContext);
                        AsyncHttpClient client = new AsyncHttpClient();
                        // The persistent store sends cookies kept from earlier requests along with
                        // this one.
                        client.setCookieStore(new PersistentCookieStore(mContext));

                        RequestParams params = new RequestParams();
                        // The note is the only form field in the request body.
                        params.put("transaction_note",mTransaction.getNote());

                        // The scheme prefix comes from the protocolHost preference, defaulting to
                        // HTTPS when unset.
                        String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");
                        client.post(protocolHost + "api.example/staf_api/" + "mso/transaction_note_update/", params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                // The loading view is shown at request start and hidden first in
                                // both outcomes.
                                loadingView.show();
                            }
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                loadingView.hide();
                                // The body is decoded with the platform's default charset.
                                String response = new String(responseBody);
                                // A JSONException, such as a missing key, is caught without
                                // action: the dialog stays open, OnNote is not called and the new
                                // note stays on the transaction.
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // getString returns the nested value as JSON text, which the
                                    // Transaction constructor parses.
                                    String transaction = jsonObject.getString("transaction");
                                    Transaction updatedTransaction = new Transaction(transaction);
                                    String cartListStr = jsonObject.getString("cart_list");
                                    JSONArray cartList = new JSONArray(cartListStr);
                                    LinkedList<Cart> mCartList = new LinkedList<>();
                                    // An empty array yields an empty list, which is still passed
                                    // on.
                                    if(cartList.length()>0) {
                                        for (int i = 0; i < cartList.length(); i++) {
                                            String iCart = cartList.getString(i);
                                            Cart cart = new Cart(iCart);
                                            mCartList.add(cart);
                                        }
                                    }
                                    // The callback runs before dismiss, so the caller gets the
                                    // data while the dialog is still showing.
                                    onNote.onResponse(updatedTransaction,mCartList);
                                    dialog.dismiss();

                                } catch (JSONException e) {
                                }

                            }
                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // On failure the user is told and the previous note is put back;
                                // the user can retry.
                                loadingView.hide();
                                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                                mTransaction.setNote(previousNote);
                            }
                        });
                    }
                });

                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel closes without touching the transaction, since only confirm
                        // writes the note.
                        dialog.dismiss();
                    }
                });

                // Select-all is set before focus so the prefilled note is selected and typing
                // replaces it.
                edtTransactionNote.setSelectAllOnFocus(true);
                edtTransactionNote.requestFocus();
            }
        };

        // This layout supplies the edtTransactionNote field looked up in onBuildDone.
        builder.title("Edit Catatan Mutasi")
                .positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_transaction_note_form);

        // edit returns at once; the saved result arrives later through OnNote.
        builder.build(mContext).show();

    }

}
