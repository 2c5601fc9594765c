/*
 * Shows a dialog for editing a sale transaction's shipping note and posts the note to the server.
 * edit keeps the caller's transaction in mTransaction, and the dialog's onBuildDone hook fills the
 * note field and wires the SIMPAN and BATAL buttons. On SIMPAN the trimmed note is posted, and a
 * loading view is shown while the request runs. A reply is parsed into a fresh transaction and
 * cart list, which are handed to OnNote before the dialog closes.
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

public class TransactionSellShippingNoteForm {
    Context mContext;
    /**
     * Placeholder until edit stores the caller's transaction here; setters then act on the
     * caller's object directly.
     */
    Transaction mTransaction = new Transaction();
    AppPreferences appPreferences;

    public TransactionSellShippingNoteForm(Context context) {
        mContext = context;
        appPreferences = new AppPreferences(mContext);
    }

    public void edit (final Transaction transaction, final OnNote onNote) {
        // The note is written into the passed transaction when SIMPAN is tapped, before the server
        // replies; a failed request puts the previous value back.
        mTransaction = transaction;

        final Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                // Stretches the dialog to full width while its height follows the content.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final EditText edtTransactionShippingNote = (EditText) dialog.findViewById(R.id.edtTransactionShippingNote);
                // The field starts with the note currently on the transaction.
                edtTransactionShippingNote.setText(mTransaction.getShippingNote());

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Captured before the overwrite below so that onFailure can restore it.
                        final String previousShippingNote = mTransaction.getShippingNote();
                        // Trimming drops leading and trailing spaces, so a note made only of
                        // spaces is stored as an empty string.
                        mTransaction.setShippingNote(edtTransactionShippingNote.getText().toString().trim());

                        final LoadingView loadingView = new LoadingView(mContext);

                        AsyncHttpClient client = new AsyncHttpClient();
                        // Cookies come from a persistent store, so the request carries whatever
                        // cookies earlier responses saved there.
                        client.setCookieStore(new PersistentCookieStore(mContext));
                        RequestParams params = new RequestParams();
                        // Only the note is sent as a form field.
                        params.put("shipping_note", mTransaction.getShippingNote());
                        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/sell/shipping_note_update/", params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                // onStart fires as the request begins, so the loading view is
                                // visible for its whole run.
                                loadingView.show();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                loadingView.hide();
                                // The body is decoded with the platform default charset.
                                String response = new String(responseBody);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);

                                    // A nested JSON object read with getString comes back as its
                                    // JSON text, which the Transaction constructor takes.
                                    String responseTransaction = jsonObject.getString("transaction");
                                    Transaction transaction = new Transaction(responseTransaction);
                                    String responseListCart = jsonObject.getString("cart_list");
                                    JSONArray jsonCarts = new JSONArray(responseListCart);
                                    LinkedList<Cart> listCart = new LinkedList<Cart>();
                                    if (jsonCarts.length() > 0) {
                                        // Each array element becomes one Cart in server order; an
                                        // empty array yields an empty list.
                                        for (int i = 0; i < jsonCarts.length(); i++) {
                                            String cartData = jsonCarts.getString(i);
                                            Cart cart = new Cart(cartData);
                                            listCart.add(cart);
                                        }
                                    }
                                    // The callback receives the freshly parsed transaction rather
                                    // than mTransaction.
                                    onNote.onResponse(transaction, listCart);
                                    // Dismissal follows the callback, so the dialog is still open
                                    // while the caller handles the result.
                                    dialog.dismiss();
                                } catch (JSONException e) {

                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // A failed request removes the loading view, tells the user and
                                // puts back the previous note; the dialog stays open for another try.
                                loadingView.hide();
                                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                                mTransaction.setShippingNote(previousShippingNote);
                            }
                        });
                    }
                });
                // BATAL closes the dialog with no request and leaves the transaction untouched,
                // since the note is written only on SIMPAN.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Selecting all on focus and then requesting focus lets the user replace the whole
                // note by typing.
                edtTransactionShippingNote.setSelectAllOnFocus(true);
                edtTransactionShippingNote.requestFocus();
            }
        };

        builder.title("Edit Catatan Pengiriman")
                .positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_transaction_shipping_note_form);

        builder.build(mContext).show();
    }


    // INTERFACE
    public interface OnNote {
        /**
         * Receives the transaction and the cart list parsed from the server reply after the note
         * is saved.
         */
        void onResponse(Transaction transaction, LinkedList<Cart> listCart);
    }

}
