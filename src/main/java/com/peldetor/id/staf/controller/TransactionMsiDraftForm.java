/*
 * Shows a dialog where the user names a transaction as a draft and, on confirm, posts that name to
 * the msi draft_save endpoint. open stores the caller's transaction in a field, then the dialog's
 * build callback prefills the name field, maps both Enter keys to the confirm button, and wires
 * confirm and cancel. On a successful reply the JSON's "transaction" and "cart_list" values are
 * rebuilt into model objects and handed to OnDraft before the dialog closes.
 */
package com.peldetor.id.staf.controller;

import android.app.ActionBar;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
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

public class TransactionMsiDraftForm {
    /**
     * Called only on success, after both JSON values parsed, with one Cart per "cart_list" element
     * in array order; it runs before the dialog is dismissed.
     */
    public interface OnDraft{
        public void onResponse(Transaction updatedTransaction, LinkedList<Cart> mCartList);
    }
    /**
     * The listeners read this field when clicked, not when built, so opening a second dialog from
     * the same instance makes the first dialog's buttons act on the second transaction.
     */
    Transaction mTransaction = new Transaction();
    Context mContext;
    AppPreferences appPreferences;

    public TransactionMsiDraftForm(Context context) {
        this.mContext = context;
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * Mutates the passed transaction in place (draft name and status) before the request is sent,
     * so the caller's object changes even if the save is cancelled by a parse error; a failed
     * request puts the previous values back.
     */
    public void open(Transaction transaction, final OnDraft onDraft){
        this.mTransaction = transaction;

        // The field lookup and listeners live in onBuildDone because the content view and its
        // EditText exist only once the dialog is built.
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
                final EditText edtTransactionDraftName = (EditText) dialog.findViewById(R.id.edtTransactionDraftName);
                String draftName = mTransaction.getDraftName();
                // TextUtils.isEmpty is true for null and "", so a transaction with no draft name
                // shows its number as the suggested name.
                edtTransactionDraftName.setText(TextUtils.isEmpty(draftName)?mTransaction.getNumber():draftName);

                edtTransactionDraftName.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {

                        // Only the key-down half of a press triggers the click, so one Enter press
                        // saves once; returning true keeps the key from reaching the field.
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            dialog.positiveActionPerformClick();
                            return true;
                        }

                        // Numpad Enter is a separate key code, so it needs its own check to behave
                        // like Enter.
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                            dialog.positiveActionPerformClick();
                            return true;
                        }

                        // Any other key falls through to normal text editing.
                        return false;
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Captured before the transaction is changed so onFailure can put both
                        // values back; each click captures its own pair.
                        final String previousDraftName = mTransaction.getDraftName();
                        final String previousStatus = mTransaction.getStatus();
                        // The input is trimmed, so "  abc " is saved as "abc" and a
                        // whitespace-only entry becomes "".
                        mTransaction.setDraftName(edtTransactionDraftName.getText().toString().trim());
                        mTransaction.setStatus("DRAFT");
                        // When the trimmed name is empty no request is sent and the dialog stays
                        // open, but the empty name and DRAFT status set above remain on the
                        // transaction.
                        if(!TextUtils.isEmpty(mTransaction.getDraftName())){
                            final LoadingView loadingView = new LoadingView(mContext);
                            AsyncHttpClient client = new AsyncHttpClient();
                            // The persistent store keeps cookies across requests and app restarts,
                            // so cookies set by earlier calls are sent with this one.
                            client.setCookieStore(new PersistentCookieStore(mContext));

                            RequestParams params = new RequestParams();
                            // The draft name is the only form field in the request body.
                            params.put("draft_name",mTransaction.getDraftName());

                            // The scheme prefix comes from the protocolHost preference and falls
                            // back to HTTPS when unset.
                            String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");
                            client.post(protocolHost + "api.example/staf_api/" + "msi/draft_save/", params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    // The loading view appears when the request starts and is
                                    // hidden first in both outcomes.
                                    loadingView.show();
                                }
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    loadingView.hide();
                                    // The body is decoded with the platform's default charset.
                                    String response = new String(responseBody);
                                    // Any JSONException, such as a missing key, is caught without
                                    // action: the dialog stays open and OnDraft is never called.
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // getString returns the nested value as JSON text, which
                                        // the Transaction constructor parses itself.
                                        String transaction = jsonObject.getString("transaction");
                                        Transaction updatedTransaction = new Transaction(transaction);
                                        String cartListStr = jsonObject.getString("cart_list");
                                        JSONArray cartList = new JSONArray(cartListStr);
                                        LinkedList<Cart> mCartList = new LinkedList<>();
                                        // An empty array yields an empty list, which is still
                                        // passed to the callback.
                                        if(cartList.length()>0) {
                                            for (int i = 0; i < cartList.length(); i++) {
                                                String iCart = cartList.getString(i);
                                                Cart cart = new Cart(iCart);
                                                mCartList.add(cart);
                                            }
                                        }
                                        // The callback runs before dismiss, so the caller gets the
                                        // data while the dialog is still showing.
                                        onDraft.onResponse(updatedTransaction,mCartList);
                                        dialog.dismiss();

                                    } catch (JSONException e) {
                                    }

                                }
                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    // On failure the user is told and the previous values are put
                                    // back; the dialog stays open so the user can retry or cancel.
                                    loadingView.hide();
                                    Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                                    mTransaction.setDraftName(previousDraftName);
                                    mTransaction.setStatus(previousStatus);
                                }
                            });

                        }
                    }
                });

                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel only closes the dialog; the transaction is changed only in the
                        // confirm handler, so it stays as it was.
                        dialog.dismiss();
                    }
                });

                // Select-all is set before focus is requested, so the prefilled name is selected
                // on focus and typing replaces it.
                edtTransactionDraftName.setSelectAllOnFocus(true);
                edtTransactionDraftName.requestFocus();
            }
        };

        // The layout set here supplies the edtTransactionDraftName field that onBuildDone looks
        // up.
        builder.title("Simpan Ke Antrian")
                .positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_transaction_draft_form);

        // open returns at once; the saved result arrives later through OnDraft.
        builder.build(mContext).show();

    }

}
