/*
 * Shows a dialog that asks for the name under which a sale transaction is saved as a draft, posts
 * that name to the server, and returns the server's updated transaction and cart lines through
 * OnDraft. open keeps the caller's transaction in mTransaction and builds the dialog; onBuildDone
 * pre-fills the name field and attaches the button and key listeners. Pressing save or Enter
 * writes the trimmed name and the DRAFT status onto that same transaction object before the
 * request goes out. A reply that parses reaches the callback and closes the dialog. A network
 * failure shows a toast and puts back the earlier name and status.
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

public class TransactionSellDraftForm {

    Context mContext;
    /**
     * open replaces this with the caller's transaction, and the listeners read and write it, so
     * the caller's own object is the one being changed.
     */
    Transaction mTransaction = new Transaction();
    AppPreferences appPreferences;

    public interface OnDraft {
        /**
         * Receives new objects built from the reply, not the instance this dialog edited, together
         * with the cart lines in reply order.
         */
        public void onResponse(Transaction transaction, LinkedList<Cart> cartList);
    }

    public TransactionSellDraftForm(Context context){
        this.mContext = context;
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * The given transaction is the object the dialog edits: the name and the "DRAFT" status are
     * set on it before the request is sent, and put back if the request then fails.
     */
    public void open(final Transaction transaction, final OnDraft resp){
        mTransaction = transaction;
        Dialog.Builder builder = null;
        builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {

            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final EditText edtTransactionDraftName = (EditText) dialog.findViewById(R.id.edtTransactionDraftName);
                // Pre-fills with the stored draft name, or with the transaction number when the
                // draft name is null or empty, so an unnamed transaction offers its number as the
                // suggested name.
                String draftName = mTransaction.getDraftName();
                if (TextUtils.isEmpty(draftName)) {
                    draftName = mTransaction.getNumber();
                }
                edtTransactionDraftName.setText(draftName);

                // Both the main Enter key and the keypad Enter key act as a save click, on key
                // down only. Returning true consumes the key so no line break reaches the field.
                // Every other key returns false and edits normally.
                edtTransactionDraftName.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER){
                            dialog.positiveActionPerformClick();
                            return true;
                        } else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                            dialog.positiveActionPerformClick();
                            return true;
                        }
                        return false;
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The old values are captured before they are overwritten, so onFailure
                        // can restore them.
                        final String previousDraftName = mTransaction.getDraftName();
                        final String previousStatus = mTransaction.getStatus();
                        // Trimming turns input such as "  Table 3 " into "Table 3", and input of
                        // only spaces into an empty name.
                        mTransaction.setDraftName(edtTransactionDraftName.getText().toString().trim());
                        mTransaction.setStatus("DRAFT");

                        // When the trimmed name is empty, nothing is posted and the dialog stays
                        // as it is.
                        if (!TextUtils.isEmpty(mTransaction.getDraftName())) {

                            final LoadingView loadingView = new LoadingView(mContext);
                            AsyncHttpClient client = new AsyncHttpClient();
                            // The persistent cookie store lets this request carry cookies saved by
                            // earlier requests that use the same store.
                            client.setCookieStore(new PersistentCookieStore(mContext));
                            RequestParams params = new RequestParams();
                            // Only the name is posted; the DRAFT status set above exists only on
                            // the local object.
                            params.put("draft_name", mTransaction.getDraftName());

                            client.post(
                                    new AppPreferences(mContext).getString("protocolHost", "https://")+"backend.example/staf_api/sell/draft_save/",
                                    params,
                                    new AsyncHttpResponseHandler() {
                                        @Override
                                        public void onStart() {
                                            loadingView.show();
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                            // Hiding comes first in both handlers, so the loading
                                            // view is gone before parsing can fail.
                                            loadingView.hide();

                                            String response = new String(responseBody);
                                            try {
                                                // The reply must be a JSON object with "transaction"
                                                // and "cart_list". Bad JSON or a missing key throws
                                                // JSONException, which the empty catch swallows, so
                                                // neither the callback nor dismiss runs.
                                                JSONObject resJSON = new JSONObject(response);
                                                // transaction
                                                String strTransaction = resJSON.getString("transaction");
                                                Transaction transaction = new Transaction(strTransaction);
                                                // cart_list
                                                String strCartList = resJSON.getString("cart_list");
                                                JSONArray jcartList = new JSONArray(strCartList);
                                                LinkedList<Cart> cartList = new LinkedList<>();
                                                // Each array entry is read as text and turned into
                                                // one Cart, so a three-entry array yields three
                                                // carts in the same order. An empty array still
                                                // reaches the callback as an empty list.
                                                if (jcartList.length() > 0) {
                                                    for (int l = 0 ; l < jcartList.length(); l++){
                                                        String c = jcartList.getString(l);
                                                        Cart cart = new Cart(c);
                                                        cartList.add(cart);
                                                    }
                                                }

                                                // The callback runs before dismiss, while the dialog
                                                // is still showing.
                                                resp.onResponse(transaction, cartList);

                                                dialog.dismiss();
                                            } catch (JSONException e) {
                                            }
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                            loadingView.hide();
                                            Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                                            // Restores the name and status captured at click time,
                                            // so the caller's transaction matches its state before
                                            // the save attempt.
                                            mTransaction.setDraftName(previousDraftName);
                                            mTransaction.setStatus(previousStatus);
                                        }
                                    }
                            );
                        }
                    }
                });

                // Cancel only closes the dialog; the transaction is changed only inside the save
                // handler.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Selecting everything on focus lets typing replace the pre-filled name at once.
                edtTransactionDraftName.setSelectAllOnFocus(true);
                edtTransactionDraftName.requestFocus();
            }

        };

        // The layout set here must contain the field that onBuildDone looks up.
        builder.title("Simpan Ke Antrian")
                .positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_transaction_draft_form);

        builder.build(mContext).show();
    }
}
