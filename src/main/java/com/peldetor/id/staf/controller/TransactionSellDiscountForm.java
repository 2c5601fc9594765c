/*
 * Shows a dialog for setting a transaction's discount amount and its type, percentage or money,
 * chosen with a switch, and posts both to the server's sell discount endpoint. open prefills the
 * amount, sets the switch from the current type and tracks switch changes in a local holder. The
 * save listener writes the chosen type and the parsed amount into the transaction, keeping the old
 * pair for rollback, and then sends an asynchronous POST with the persistent cookie store. A 2xx
 * response becomes a new Transaction and Cart list for the OnDiscount callback before the dialog
 * closes. A failed request restores the old discount and shows a toast.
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
import com.norritec.mymaterial.widget.Switch;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionSellDiscountForm {

    /**
     * Used for the dialog, preferences, the cookie store, the loading view and toasts.
     */
    Context mContext;
    AppPreferences appPreferences;
    /**
     * Replaced by each open call. Listeners read it when clicked, so a second open on the same
     * instance retargets a dialog that is still showing.
     */
    Transaction mTransaction = new Transaction();

    public TransactionSellDiscountForm(Context context){
        this.mContext = context;
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * Receives the server's copy of the transaction and its cart lines, before the dialog is
     * dismissed.
     */
    public interface OnDiscount {
        void onResponse(Transaction transaction, LinkedList<Cart> cartList);
    }

    /**
     * Mutates the passed transaction in place when save is pressed. The method returns once the
     * dialog is shown and reports only through onDiscount.
     */
    public void open(Transaction transaction, final OnDiscount onDiscount){
        mTransaction = transaction;
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){
            @Override
            protected void onBuildDone(final Dialog dialog) {
                // Full width, with the height fitted to the content.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final EditText edtTransactionDiscountValue = (EditText) dialog.findViewById(R.id.edtTransactionDiscountValue);
                edtTransactionDiscountValue.setText(mTransaction.getDiscountValue() > 0 ? StringFunc.toDollar(mTransaction.getDiscountValue()) : "0");

                // equals is called on getDiscountType(), so the transaction must carry a non-null
                // type, or this throws NullPointerException.
                boolean isPercentage = mTransaction.getDiscountType().equals("PERCENTAGE") ? true : false;
                // The one-element array lets the switch listener change a value held by an
                // effectively final local. It starts as the stored type, so a type other than
                // PERCENTAGE or MONEY leaves the switch off, yet save still sends that type unless
                // the switch is toggled.
                final String[] selectedType = {mTransaction.getDiscountType()};
                Switch swTransactionDiscountType = (Switch) dialog.findViewById(R.id.swTransactionDiscountType);
                // Checked means PERCENTAGE. The listener is attached only after this call, so the
                // initial setChecked does not touch selectedType.
                swTransactionDiscountType.setChecked(isPercentage);
                swTransactionDiscountType.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch aSwitch, boolean b) {
                        // The type is kept here and written to the transaction only when saving,
                        // because the same object is shared with the caller.
                        String discountType = b ? "PERCENTAGE" : "MONEY";
                        selectedType[0] = discountType;
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The old type and value are captured before the overwrite, so onFailure
                        // can restore them.
                        final String previousType = mTransaction.getDiscountType();
                        final double previousValue = mTransaction.getDiscountValue();
                        mTransaction.setDiscountType(selectedType[0]);
                        mTransaction.setDiscountValue(StringFunc.dollarToDouble(edtTransactionDiscountValue.getText().toString().trim()));

                        // A new loading view and client are made per click. The view is shown in
                        // onStart and hidden in either outcome.
                        final LoadingView loadingView = new LoadingView(mContext);
                        AsyncHttpClient client = new AsyncHttpClient();
                        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
                        // Saved cookies go with the POST. Only discount_type and discount_value
                        // are sent, with no transaction identifier.
                        client.setCookieStore(persistentCookieStore);
                        RequestParams params = new RequestParams();
                        params.put("discount_type", mTransaction.getDiscountType());
                        params.put("discount_value", StringFunc.toDollar(mTransaction.getDiscountValue()));
                        client.post(new AppPreferences(mContext).getString("protocolHost", "https://")+"pos-backend.example/staf_api/sell/discount_update/", params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                // called before request is started
                                loadingView.show();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                // called when response HTTP status is 2XX
                                loadingView.hide();
                                String TAG_TRANSACTION   = "transaction";
                                String TAG_CART_LIST     = "cart_list";
                                // Decoded with the platform default charset, UTF-8 on Android.
                                String jsonPost = new String(response);
                                JSONObject jsonRootObject;
                                try {
                                    // Any JSONException below ends in the empty catch. The
                                    // callback is skipped, and the dialog stays open.
                                    jsonRootObject = new JSONObject(jsonPost);

                                    // The "transaction" value comes back as JSON text and is
                                    // parsed by Transaction(String). A missing key throws
                                    // JSONException.
                                    String jsonPostTransaction = jsonRootObject.getString(TAG_TRANSACTION);
                                    Transaction transaction = new Transaction(jsonPostTransaction);

                                    String jsonPostCartList = jsonRootObject.getString(TAG_CART_LIST);
                                    JSONArray jsonArray = new JSONArray(jsonPostCartList);
                                    LinkedList<Cart> cartList = new LinkedList<>();
                                    // A "[]" cart list skips the loop, and the callback gets an
                                    // empty list.
                                    if(jsonArray.length() > 0 ) {
                                        for (int idx = 0; idx < jsonArray.length(); idx++) {
                                            String jsonPostCart = jsonArray.getString(idx);
                                            cartList.add(new Cart(jsonPostCart));
                                        }
                                    }

                                    // The caller gets the server's parsed copy, not the
                                    // transaction passed to open. Dismissal follows the callback.
                                    onDiscount.onResponse(transaction, cartList);
                                    dialog.dismiss();

                                } catch (JSONException e) {}
                            }

                            // Failure tells the user and puts back the previous discount; the
                            // dialog stays open with the typed value.
                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                // called when the request fails
                                loadingView.hide();
                                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                                mTransaction.setDiscountType(previousType);
                                mTransaction.setDiscountValue(previousValue);
                            }

                        });
                    }
                });
                // Cancel drops the switch choice and the typed amount, since neither reaches the
                // transaction before save.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Set before requestFocus, so the prefilled amount, such as "0", is selected and
                // typing replaces it instead of appending.
                edtTransactionDiscountValue.setSelectAllOnFocus(true);
                edtTransactionDiscountValue.requestFocus();

            }
        };
        // The layout must contain both edtTransactionDiscountValue and swTransactionDiscountType,
        // which onBuildDone looks up and casts.
        builder.title("Diskon Transaksi")
                .positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_transaction_discount_form);
        builder.build(mContext).show();
    }
}
