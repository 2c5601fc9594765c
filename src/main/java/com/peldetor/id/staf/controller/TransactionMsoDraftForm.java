/*
 * Shows a dialog for saving a transaction as a named draft and posts the name to the mso
 * draft_save endpoint. open keeps the caller's transaction in a field, and the build callback
 * prefills the name, routes Enter and numpad Enter to confirm, and wires the confirm and cancel
 * buttons. Confirm sets the draft name and DRAFT status on that transaction before the request,
 * restores both on network failure, and on success passes the parsed transaction and carts to
 * OnDraft and closes the dialog.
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

public class TransactionMsoDraftForm {
    /**
     * Called only after both the "transaction" and "cart_list" values parse, with Carts in the
     * array's order, and before the dialog is dismissed.
     */
    public interface OnDraft{
        public void onResponse(Transaction updatedTransaction, LinkedList<Cart> mCartList);
    }
    /**
     * The handlers read this field when clicked, so calling open again on the same instance makes
     * an earlier dialog's buttons act on the newer transaction.
     */
    Transaction mTransaction = new Transaction();
    Context mContext;
    AppPreferences appPreferences;

    public TransactionMsoDraftForm(Context context) {
        this.mContext = context;
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * The passed transaction is changed in place, so the caller sees the new name and status as
     * soon as confirm is pressed, before any reply.
     */
    public void open(Transaction transaction, final OnDraft onDraft){
        this.mTransaction = transaction;

        // onBuildDone runs once the content view exists, which is why the field lookup and
        // listeners are set up there.
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
                final EditText edtTransactionDraftName = (EditText) dialog.findViewById(R.id.edtTransactionDraftName);
                String draftName = mTransaction.getDraftName();
                // A null or empty draft name makes the transaction number the suggested name.
                edtTransactionDraftName.setText(TextUtils.isEmpty(draftName)?mTransaction.getNumber():draftName);

                edtTransactionDraftName.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {

                        // Only key-down triggers, so a single Enter press saves once; returning
                        // true stops the key reaching the field.
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            dialog.positiveActionPerformClick();
                            return true;
                        }

                        // Numpad Enter has its own key code and is handled the same way.
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                            dialog.positiveActionPerformClick();
                            return true;
                        }

                        // Other keys are left to normal editing.
                        return false;
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both values are saved before the changes below so onFailure can restore
                        // them.
                        final String previousDraftName = mTransaction.getDraftName();
                        final String previousStatus = mTransaction.getStatus();
                        // Trimming turns "  abc " into "abc" and a blank entry into "".
                        mTransaction.setDraftName(edtTransactionDraftName.getText().toString().trim());
                        mTransaction.setStatus("DRAFT");
                        // With an empty trimmed name nothing is sent and the dialog stays open,
                        // while the empty name and DRAFT status set above stay on the transaction.
                        if(!TextUtils.isEmpty(mTransaction.getDraftName())){
                            final LoadingView loadingView = new LoadingView(mContext);
                            AsyncHttpClient client = new AsyncHttpClient();
                            // The persistent store sends cookies kept from earlier requests with
                            // this one.
                            client.setCookieStore(new PersistentCookieStore(mContext));

                            RequestParams params = new RequestParams();
                            // The draft name is the only form field sent.
                            params.put("draft_name",mTransaction.getDraftName());

                            // The scheme prefix comes from the protocolHost preference, falling
                            // back to HTTPS.
                            String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");
                            client.post(protocolHost + "api.example/staf_api/" + "mso/draft_save/", params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    // The loading view shows when the request starts and is hidden
                                    // first in either outcome.
                                    loadingView.show();
                                }
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    loadingView.hide();
                                    String response = new String(responseBody);
                                    // Any JSONException is caught without action: the dialog stays
                                    // open, OnDraft is not called, and the new name and status
                                    // stay on the transaction.
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // getString yields the nested value as JSON text for the
                                        // Transaction constructor to parse.
                                        String transaction = jsonObject.getString("transaction");
                                        Transaction updatedTransaction = new Transaction(transaction);
                                        String cartListStr = jsonObject.getString("cart_list");
                                        JSONArray cartList = new JSONArray(cartListStr);
                                        LinkedList<Cart> mCartList = new LinkedList<>();
                                        // An empty array gives an empty list, which is still
                                        // delivered.
                                        if(cartList.length()>0) {
                                            for (int i = 0; i < cartList.length(); i++) {
                                                String iCart = cartList.getString(i);
                                                Cart cart = new Cart(iCart);
                                                mCartList.add(cart);
                                            }
                                        }
                                        // The callback runs before dismiss, while the dialog is
                                        // still showing.
                                        onDraft.onResponse(updatedTransaction,mCartList);
                                        dialog.dismiss();

                                    } catch (JSONException e) {
                                    }

                                }
                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    loadingView.hide();
                                    Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                                    // Both values are put back and the dialog stays open, so the
                                    // user can retry or cancel.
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
                        // Cancel closes without touching the transaction, since only confirm
                        // changes it.
                        dialog.dismiss();
                    }
                });

                // Select-all is set before focus so the prefilled name is selected and typing
                // replaces it.
                edtTransactionDraftName.setSelectAllOnFocus(true);
                edtTransactionDraftName.requestFocus();
            }
        };

        // This layout supplies the edtTransactionDraftName field looked up in onBuildDone.
        builder.title("Simpan Ke Antrian")
                .positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_transaction_draft_form);

        // open returns at once; the result arrives later through OnDraft.
        builder.build(mContext).show();

    }

}
