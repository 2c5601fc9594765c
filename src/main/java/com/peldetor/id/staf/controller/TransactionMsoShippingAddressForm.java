/*
 * Shows a dialog for editing a transaction's shipping recipient and address, then posts the edited
 * values to the server. edit() fills eight text fields from the given Transaction. The save action
 * copies the trimmed field text into that same object and posts it together with the shipping code
 * and company. On success it parses the returned transaction and cart list, hands them to the
 * OnShipping callback and closes the dialog. The clear action only empties the fields, and the
 * cancel action closes without a request; mTransaction is the state all these listeners share.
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

public class TransactionMsoShippingAddressForm {

    Context mContext;

    AppPreferences appPreferences;

    /**
     * Receives the server's result after a successful save: a Transaction built from the
     * response's transaction entry and the carts from its cart_list array, kept in array order.
     */
    public interface OnShipping {
        public void onResponse(Transaction cTransaction, LinkedList<Cart> cCartList);
    }

    /**
     * Replaced by the caller's transaction at the start of edit(); every listener below reads and
     * writes whatever object this points to at the moment it runs.
     */
    Transaction mTransaction = new Transaction();

    public TransactionMsoShippingAddressForm(Context context) {
        mContext = context;
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * Does not block: it builds and shows the dialog and returns at once. The caller learns of a
     * saved address only through onShipping, which is not called on cancel, on an HTTP failure or
     * on a response that cannot be parsed.
     */
    public void edit(Transaction transaction, final OnShipping onShipping) {

        // The caller's object is kept, not copied, so the trimmed field values set on save are
        // visible to the caller; a failed request puts the previous values back.
        mTransaction = transaction;

        // onBuildDone looks up the fields in the layout passed to contentView further down, so
        // every id used here must exist in that layout.
        final Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {

                // Full screen width, and only as tall as the form needs.
                dialog.layoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                // Each field starts from the transaction's current value, so reopening the form
                // shows what was last saved into this object.
                final EditText edtTransactionShippingRealname = (EditText) dialog.findViewById(R.id.edtTransactionShippingRealname);
                edtTransactionShippingRealname.setText(mTransaction.getShippingRealname());

                final EditText edtTransactionShippingPhone = (EditText) dialog.findViewById(R.id.edtTransactionShippingPhone);
                edtTransactionShippingPhone.setText(mTransaction.getShippingPhone());

                final EditText edtTransactionShippingEmail = (EditText) dialog.findViewById(R.id.edtTransactionShippingEmail);
                edtTransactionShippingEmail.setText(mTransaction.getShippingEmail());

                final EditText edtTransactionShippingAddress1 = (EditText) dialog.findViewById(R.id.edtTransactionShippingAddress1);
                edtTransactionShippingAddress1.setText(mTransaction.getShippingAddress1());

                final EditText edtTransactionShippingAddress2 = (EditText) dialog.findViewById(R.id.edtTransactionShippingAddress2);
                edtTransactionShippingAddress2.setText(mTransaction.getShippingAddress2());

                final EditText edtTransactionShippingAddress3 = (EditText) dialog.findViewById(R.id.edtTransactionShippingAddress3);
                edtTransactionShippingAddress3.setText(mTransaction.getShippingAddress3());

                final EditText edtTransactionShippingAddress4 = (EditText) dialog.findViewById(R.id.edtTransactionShippingAddress4);
                edtTransactionShippingAddress4.setText(mTransaction.getShippingAddress4());

                final EditText edtTransactionShippingAddress5 = (EditText) dialog.findViewById(R.id.edtTransactionShippingAddress5);
                edtTransactionShippingAddress5.setText(mTransaction.getShippingAddress5());

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The old values are captured before anything is overwritten, because the
                        // object is changed before the request is sent and onFailure needs these
                        // copies to undo the change.
                        final String previousShippingRealname = mTransaction.getShippingRealname();
                        final String previousShippingPhone = mTransaction.getShippingPhone();
                        final String previousShippingEmail = mTransaction.getShippingEmail();
                        final String previousShippingAddress1 = mTransaction.getShippingAddress1();
                        final String previousShippingAddress2 = mTransaction.getShippingAddress2();
                        final String previousShippingAddress3 = mTransaction.getShippingAddress3();
                        final String previousShippingAddress4 = mTransaction.getShippingAddress4();
                        final String previousShippingAddress5 = mTransaction.getShippingAddress5();
                        // Trimming means "  12 Main St " is stored and sent as "12 Main St"; a
                        // field left blank is stored and sent as an empty string.
                        mTransaction.setShippingRealname(edtTransactionShippingRealname.getText().toString().trim());
                        mTransaction.setShippingPhone(edtTransactionShippingPhone.getText().toString().trim());
                        mTransaction.setShippingEmail(edtTransactionShippingEmail.getText().toString().trim());
                        mTransaction.setShippingAddress1(edtTransactionShippingAddress1.getText().toString().trim());
                        mTransaction.setShippingAddress2(edtTransactionShippingAddress2.getText().toString().trim());
                        mTransaction.setShippingAddress3(edtTransactionShippingAddress3.getText().toString().trim());
                        mTransaction.setShippingAddress4(edtTransactionShippingAddress4.getText().toString().trim());
                        mTransaction.setShippingAddress5(edtTransactionShippingAddress5.getText().toString().trim());

                        // One loading view per save tap: onStart shows it, and both onSuccess and
                        // onFailure hide it.
                        final LoadingView loadingView = new LoadingView(mContext);

                        // A fresh client is made for each save and is not kept after the request.
                        AsyncHttpClient client = new AsyncHttpClient();

                        // Cookies kept on the device by the library's persistent store are
                        // attached to this request.
                        client.setCookieStore(new PersistentCookieStore(mContext));

                        // Shipping code and company have no field in this form. They are sent
                        // exactly as the transaction already holds them, so the request carries
                        // all ten shipping values.
                        RequestParams params = new RequestParams();
                        params.put("shipping_realname", mTransaction.getShippingRealname());
                        params.put("shipping_code", mTransaction.getShippingCode());
                        params.put("shipping_phone", mTransaction.getShippingPhone());
                        params.put("shipping_company", mTransaction.getShippingCompany());
                        params.put("shipping_email", mTransaction.getShippingEmail());
                        params.put("shipping_address1", mTransaction.getShippingAddress1());
                        params.put("shipping_address2", mTransaction.getShippingAddress2());
                        params.put("shipping_address3", mTransaction.getShippingAddress3());
                        params.put("shipping_address4", mTransaction.getShippingAddress4());
                        params.put("shipping_address5", mTransaction.getShippingAddress5());

                        AppPreferences appPreferences = new AppPreferences(mContext);
                        String thisURL = appPreferences.getString("protocolHost", "https://") + "api.example/staf_api/mso/shipping_address_update/";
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
                                            // The body must be a JSON object with a transaction
                                            // entry and a cart_list entry whose text is a JSON
                                            // array. Each array item is read as text and parsed by
                                            // the Cart constructor. A missing entry or invalid
                                            // JSON throws JSONException into the empty catch; the
                                            // loading view is already hidden, the callback is not
                                            // called and the dialog stays open.
                                            JSONObject cObj = new JSONObject(responseBody);

                                            String OBJ = cObj.getString("transaction");
                                            Transaction cTransaction = new Transaction(OBJ);

                                            OBJ = cObj.getString("cart_list");
                                            JSONArray jsonArray = new JSONArray(OBJ);
                                            LinkedList<Cart> cCartList = new LinkedList<Cart>();
                                            // An empty array gives an empty list, which is still
                                            // passed to the callback.
                                            if (jsonArray.length() > 0) {
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    OBJ = jsonArray.getString(i);
                                                    Cart cCart = new Cart(OBJ);
                                                    cCartList.add(cCart);
                                                }
                                            }

                                            // The callback gets the new objects built from the
                                            // response, not mTransaction, and it runs before the
                                            // dialog closes.
                                            onShipping.onResponse(cTransaction, cCartList);

                                            dialog.dismiss();
                                        } catch (JSONException e) {

                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] _responseBody, Throwable error) {

                                        // On HTTP failure the user is told and the previous values
                                        // are put back; the dialog stays open so the user can retry.
                                        loadingView.hide();
                                        Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                                        mTransaction.setShippingRealname(previousShippingRealname);
                                        mTransaction.setShippingPhone(previousShippingPhone);
                                        mTransaction.setShippingEmail(previousShippingEmail);
                                        mTransaction.setShippingAddress1(previousShippingAddress1);
                                        mTransaction.setShippingAddress2(previousShippingAddress2);
                                        mTransaction.setShippingAddress3(previousShippingAddress3);
                                        mTransaction.setShippingAddress4(previousShippingAddress4);
                                        mTransaction.setShippingAddress5(previousShippingAddress5);

                                    }
                                });
                    }
                });

                // Closes without a request. mTransaction is unchanged here, because field text is
                // only copied into it by the save action.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Empties all eight fields but leaves mTransaction and the dialog as they are; the
                // blanks reach the transaction only if save is pressed afterwards.
                dialog.negativeActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        edtTransactionShippingRealname.setText("");
                        edtTransactionShippingPhone.setText("");
                        edtTransactionShippingEmail.setText("");
                        edtTransactionShippingAddress1.setText("");
                        edtTransactionShippingAddress2.setText("");
                        edtTransactionShippingAddress3.setText("");
                        edtTransactionShippingAddress4.setText("");
                        edtTransactionShippingAddress5.setText("");
                    }
                });

                // With all text selected on focus, typing replaces the prefilled name instead of
                // adding to it.
                edtTransactionShippingRealname.setSelectAllOnFocus(true);
                edtTransactionShippingRealname.requestFocus();
            }
        };

        // Positive saves, negative clears and neutral cancels. contentView is set here, before
        // build, so that onBuildDone can find the fields.
        builder.title("Edit Alamat Pengiriman")
                .positiveAction("SIMPAN")
                .negativeAction("BERSIHKAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_transaction_shipping_address_form);

        final Dialog dialog = builder.build(mContext);

        dialog.show();;
    }
}
