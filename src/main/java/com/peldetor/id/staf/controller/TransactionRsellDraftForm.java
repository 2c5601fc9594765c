/*
 * Shows a dialog that names a transaction and saves it as a draft through the server's rsell draft
 * endpoint. open keeps the transaction and prefills the name field from its draft name or, if that
 * is empty, from its number. Enter on either keyboard triggers the save button. Saving writes the
 * trimmed name and the DRAFT status into the transaction, and only a non-empty name starts an
 * asynchronous POST with the persistent cookie store. A 2xx response becomes a new Transaction and
 * Cart list for the OnDraft callback, after which the dialog closes. Cancel just closes it.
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

public class TransactionRsellDraftForm {

    /**
     * Used for the dialog, preferences, the cookie store, the loading view and toasts.
     */
    Context mContext;
    AppPreferences appPreferences;
    /**
     * Replaced by each call to open. Listeners read it at click time, so a second open on the same
     * instance retargets a dialog that is still showing.
     */
    Transaction mTransaction = new Transaction();

    public TransactionRsellDraftForm(Context context){
        this.mContext = context;
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * Receives the server's copy of the transaction and its cart lines. It is called before the
     * dialog is dismissed.
     */
    public interface OnDraft {
        void onResponse(Transaction transaction, LinkedList<Cart> cartList);
    }

    /**
     * Returns once the dialog is shown. The outcome is reported only through onDraft, after a 2xx
     * response with parseable JSON.
     */
    public void open(Transaction transaction, final OnDraft onDraft){
        // The given transaction is mutated in place by the save button, even when the name is
        // empty; a failed request puts the previous name and status back.
        mTransaction = transaction;
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){
            @Override
            protected void onBuildDone(final Dialog dialog) {
                // Full width, with the height fitted to the content.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final EditText edtTransactionDraftName = (EditText) dialog.findViewById(R.id.edtTransactionDraftName);
                String draftName = mTransaction.getDraftName();
                // TextUtils.isEmpty treats null and "" alike, so a transaction with no draft name
                // shows its number. Saving it unchanged then sends the number as the draft name.
                edtTransactionDraftName.setText(TextUtils.isEmpty(draftName) ? mTransaction.getNumber() : draftName);

                edtTransactionDraftName.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Acting only on ACTION_DOWN makes one press save once, even though the
                        // key also delivers ACTION_UP. Returning true consumes the down event.
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                                (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            dialog.positiveActionPerformClick();
                            return true;
                        }if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                                (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                            // The numeric keypad's Enter has its own key code and gets the same
                            // handling.
                            dialog.positiveActionPerformClick();
                            return true;
                        }
                        // All other keys, and the ACTION_UP of Enter, fall through to normal
                        // editing.
                        return false;
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both the name and the status are captured before anything changes, so
                        // onFailure can put them back.
                        final String previousDraftName = mTransaction.getDraftName();
                        final String previousStatus = mTransaction.getStatus();
                        mTransaction.setDraftName(edtTransactionDraftName.getText().toString().trim());
                        // DRAFT is set only on the local object. The POST carries just draft_name,
                        // not the status.
                        mTransaction.setStatus("DRAFT");
                        // A name that is empty after trimming, such as "   ", sends no request and
                        // shows no message. The dialog stays open for another try or a cancel.
                        if(!TextUtils.isEmpty(mTransaction.getDraftName())) {
                            // A new loading view and client are made for each accepted click. The
                            // loading view is shown in onStart and hidden in both outcomes.
                            final LoadingView loadingView = new LoadingView(mContext);
                            AsyncHttpClient client = new AsyncHttpClient();
                            PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
                            // The persistent store sends the saved cookies. No transaction
                            // identifier is among the parameters.
                            client.setCookieStore(persistentCookieStore);
                            RequestParams params = new RequestParams();
                            params.put("draft_name", mTransaction.getDraftName());

                            client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "pos-backend.example/staf_api/rsell/draft_save/", params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    // called before request is started
                                    loadingView.show();
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                    // called when response HTTP status is 2XX
                                    loadingView.hide();
                                    String TAG_TRANSACTION = "transaction";
                                    String TAG_CART_LIST = "cart_list";
                                    // Decoded with the platform default charset, UTF-8 on Android.
                                    String jsonPost = new String(response);
                                    JSONObject jsonRootObject;
                                    try {
                                        // A JSONException anywhere below goes to the empty catch.
                                        // The callback is then skipped, and the dialog remains
                                        // open.
                                        jsonRootObject = new JSONObject(jsonPost);

                                        // The "transaction" value is read back as JSON text and
                                        // parsed by the Transaction(String) constructor. If the
                                        // key is missing, JSONException is thrown.
                                        String jsonPostTransaction = jsonRootObject.getString(TAG_TRANSACTION);
                                        Transaction transaction = new Transaction(jsonPostTransaction);

                                        String jsonPostCartList = jsonRootObject.getString(TAG_CART_LIST);
                                        JSONArray jsonArray = new JSONArray(jsonPostCartList);
                                        LinkedList<Cart> cartList = new LinkedList<>();
                                        // For "[]" the loop is skipped and an empty list is passed
                                        // on.
                                        if (jsonArray.length() > 0) {
                                            for (int idx = 0; idx < jsonArray.length(); idx++) {
                                                String jsonPostCart = jsonArray.getString(idx);
                                                cartList.add(new Cart(jsonPostCart));
                                            }
                                        }

                                        // The caller gets the parsed server copy, not the
                                        // transaction given to open. The dismissal follows the
                                        // callback.
                                        onDraft.onResponse(transaction, cartList);
                                        dialog.dismiss();

                                    } catch (JSONException e) {
                                    }
                                }

                                // Failure tells the user and puts back the previous values, leaving
                                // the dialog open for retry.
                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                    // called when the request fails
                                    loadingView.hide();
                                    Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                                    mTransaction.setDraftName(previousDraftName);
                                    mTransaction.setStatus(previousStatus);
                                }

                            });
                        }
                    }
                });
                // Cancel dismisses without a request.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Set before requestFocus, so the prefilled name is selected and typing replaces
                // it.
                edtTransactionDraftName.setSelectAllOnFocus(true);
                edtTransactionDraftName.requestFocus();

            }
        };
        // The layout must contain edtTransactionDraftName, which onBuildDone looks up and casts.
        builder.title("Simpan Ke Antrian")
                .positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_transaction_draft_form);
        builder.build(mContext).show();
    }

}
