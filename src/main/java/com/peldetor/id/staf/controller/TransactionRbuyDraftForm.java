/*
 * Shows the draft-name dialog for a transaction and posts the name to the rbuy draft-save
 * endpoint. open() prefills the name, falling back to the transaction number, and binds Enter to
 * the save action. Saving trims the name, writes it and the DRAFT status into the caller's
 * transaction, and sends only the name. A successful reply is parsed into a transaction and cart
 * list for OnDraft before the dialog closes, while an HTTP failure puts the old name and status
 * back.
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

public class TransactionRbuyDraftForm {

    Context mContext;

    AppPreferences appPreferences;

    /**
     * Receives a Transaction parsed from the reply's transaction entry and a list of the carts in
     * its cart_list array, possibly empty.
     */
    public interface OnDraft {
        public void onResponse(Transaction cTransaction, LinkedList<Cart> cCartList);
    }

    /**
     * Points at the transaction given to open(); the save listener edits that object directly.
     */
    Transaction mTransaction = new Transaction();

    public TransactionRbuyDraftForm(Context context) {
        mContext = context;
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * Non-blocking: the dialog is shown and control returns at once, and onDraft is called later
     * only when a save succeeds and its reply parses.
     */
    public void open(Transaction transaction, final OnDraft onDraft) {

        mTransaction = transaction;

        final Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {

                dialog.layoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                final EditText edtTransactionDraftName = (EditText) dialog.findViewById(R.id.edtTransactionDraftName);
                // If the stored name is null or empty, the field shows getNumber() instead, so the
                // user always starts from a non-blank suggestion when the transaction has a
                // number.
                String draftName = mTransaction.getDraftName();
                edtTransactionDraftName.setText(TextUtils.isEmpty(draftName) ? mTransaction.getNumber() : draftName);

                edtTransactionDraftName.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Key-down of either Enter key behaves like the SIMPAN button; the event
                        // is consumed so the text field does not act on it as well, and every
                        // other key is left to the field.
                        if (((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) || ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER))) {

                            dialog.positiveActionPerformClick();

                            return true;
                        }
                        return false;
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Copies of the old values are taken before the in-place update, so that
                        // onFailure can restore them.
                        final String previousDraftName = mTransaction.getDraftName();
                        final String previousStatus = mTransaction.getStatus();
                        mTransaction.setDraftName(edtTransactionDraftName.getText().toString().trim());
                        mTransaction.setStatus("DRAFT");

                        // Trimming turns "  Shelf A " into "Shelf A". An input of only spaces
                        // becomes empty, and then no request is made and the dialog stays open.
                        if (!TextUtils.isEmpty(mTransaction.getDraftName())) {

                            // Shown by onStart and hidden again in both onSuccess and onFailure.
                            final LoadingView loadingView = new LoadingView(mContext);

                            AsyncHttpClient client = new AsyncHttpClient();

                            client.setCookieStore(new PersistentCookieStore(mContext));

                            RequestParams params = new RequestParams();
                            // Only draft_name is posted; any cookies in the persistent store
                            // travel with the request.
                            params.put("draft_name", mTransaction.getDraftName());

                            AppPreferences appPreferences = new AppPreferences(mContext);
                            String thisURL = appPreferences.getString("protocolHost", "https://") + "api.example/staf_api/rbuy/draft_save/";
                            client.post(thisURL, params,
                                    new AsyncHttpResponseHandler() {
                                        @Override
                                        public void onStart() {
                                            loadingView.show();
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, byte[] _responseBody) {
                                            loadingView.hide();
                                            String responseBody = new String(_responseBody);
                                            try {
                                                // The reply must be a JSON object with transaction
                                                // and cart_list entries, the latter a JSON array; a
                                                // missing entry or bad JSON ends in the empty catch,
                                                // with no callback and no dismiss.
                                                JSONObject cObj = new JSONObject(responseBody);

                                                String OBJ = cObj.getString("transaction");
                                                Transaction cTransaction = new Transaction(OBJ);

                                                OBJ = cObj.getString("cart_list");
                                                JSONArray jsonArray = new JSONArray(OBJ);
                                                LinkedList<Cart> cCartList = new LinkedList<Cart>();
                                                if (jsonArray.length() > 0) {
                                                    for (int i = 0; i < jsonArray.length(); i++) {
                                                        OBJ = jsonArray.getString(i);
                                                        Cart cCart = new Cart(OBJ);
                                                        cCartList.add(cCart);
                                                    }
                                                }

                                                // Gets the freshly parsed objects, not mTransaction,
                                                // and runs before the dialog closes.
                                                onDraft.onResponse(cTransaction, cCartList);

                                                dialog.dismiss();
                                            } catch (JSONException e) {

                                            }
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, byte[] _responseBody, Throwable error) {

                                            // HTTP failure tells the user and puts back the previous
                                            // values; the dialog stays open.
                                            loadingView.hide();
                                            Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                                            mTransaction.setDraftName(previousDraftName);
                                            mTransaction.setStatus(previousStatus);

                                        }
                                    });
                        }
                    }
                });

                // Cancels without contacting the server; mTransaction has not been changed at this
                // point.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Focus with select-all lets typing replace the suggested name straight away.
                edtTransactionDraftName.setSelectAllOnFocus(true);
                edtTransactionDraftName.requestFocus();
            }
        };

        // Save and cancel only, on the same draft layout as the point form; contentView has to be
        // set before build for the field lookup to work.
        builder.title("Simpan Ke Antrian")
                .positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_transaction_draft_form);

        final Dialog dialog = builder.build(mContext);

        dialog.show();;
    }
}
