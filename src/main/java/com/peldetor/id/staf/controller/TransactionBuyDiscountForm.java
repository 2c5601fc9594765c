/*
 * Shows a dialog for editing a purchase transaction's discount amount and whether that amount is a
 * percentage or money, then posts the new pair to the server. Pressing save writes the entered
 * values into the passed transaction before the request goes out. On success the handler parses
 * the server's reply into a fresh transaction and its cart lines, hands them to the OnDiscount
 * callback and closes the dialog. On failure it shows a toast and restores the previous type and
 * value.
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

/**
 * Each instance keeps one Context for dialogs, toasts, loading views, cookies and preferences, and
 * can be reused because every open call replaces the transaction it works on.
 */
public class TransactionBuyDiscountForm {
    AppPreferences appPreferences;
    Context mContext;

    /**
     * Replaced by the argument of each open call; the listeners read this field when clicked
     * rather than the parameter.
     */
    Transaction mTransaction = new Transaction();

    public TransactionBuyDiscountForm(Context context) {
        this.mContext       = context;
        appPreferences      = new AppPreferences(mContext);
    }

    /**
     * The transaction's discount type must be non-null, since equals is called on it while the
     * dialog is built; onDiscount is called only after the server reply parses.
     */
    public void open(final Transaction l_transaction,final OnDiscount onDiscount){
        this.mTransaction = l_transaction;

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final EditText edtTransactionDiscountValue = (EditText) dialog.findViewById(R.id.edtTransactionDiscountValue);

                double discount         = mTransaction.getDiscountValue();
                String discountStr      = discount > 0 ? StringFunc.toDollar(mTransaction.getDiscountValue()) : "0";
                edtTransactionDiscountValue.setText(discountStr);

                // Only the exact text PERCENTAGE turns the switch on; MONEY or any other stored
                // type leaves it off.
                boolean its_percentage  = mTransaction.getDiscountType().equals("PERCENTAGE");
                // A one-element array lets the anonymous switch listener change the chosen type,
                // since it can only capture effectively final locals.
                final String[] selectedType = {mTransaction.getDiscountType()};
                final Switch swTransactionDiscountType  = (Switch) dialog.findViewById(R.id.swTransactionDiscountType);
                swTransactionDiscountType.setChecked(its_percentage);
                swTransactionDiscountType.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        // The type is kept here and written to the transaction only when saving,
                        // so an unchanged switch sends whatever type the transaction already held.
                        String discTyp  = checked ? "PERCENTAGE" : "MONEY";
                        selectedType[0] = discTyp;
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The trimmed text is turned into a number by StringFunc.dollarToDouble
                        // before it is stored on the transaction.
                        String discountValue    = edtTransactionDiscountValue.getText().toString().trim();
                        double disc_val         = StringFunc.dollarToDouble(discountValue);
                        // The old type and value are kept so onFailure can put them back, because
                        // the transaction is changed before the server answers.
                        final String previousType = mTransaction.getDiscountType();
                        final double previousValue = mTransaction.getDiscountValue();
                        mTransaction.setDiscountType(selectedType[0]);
                        mTransaction.setDiscountValue(disc_val);

                        final LoadingView loadingView   = new LoadingView(mContext);

                        // create AsyncHttpClient object
                        AsyncHttpClient httpClient      = new AsyncHttpClient();

                        // Create a CookieStore object and pass it to the client
                        final PersistentCookieStore cookieStore = new PersistentCookieStore(mContext);
                        // Cookies come from the app's persistent store, so cookies saved by
                        // earlier requests go with this one.
                        httpClient.setCookieStore(cookieStore);

                        // Create RequestParams object
                        RequestParams requestParams         = new RequestParams();

                        requestParams.put("discount_type", mTransaction.getDiscountType());
                        requestParams.put("discount_value", StringFunc.toDollar(mTransaction.getDiscountValue()));

                        String url                      = new AppPreferences(mContext).getString("protocolHost", "https://");
                        url                             += "pos-server.example/staf_api/buy/discount_update/";

                        // make Http call
                        httpClient.post(url, requestParams, new AsyncHttpResponseHandler(){
                            @Override
                            public void onStart() {
                                // Initiated the request
                                loadingView.show();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                // Hide the loading view
                                loadingView.hide();

                                // When the response returned by REST has Http
                                // response code '200'
                                String response          = new String(responseBody);

                                try {
                                    // The reply must hold a transaction entry and a cart_list
                                    // entry; each is read as text and parsed again into model
                                    // objects.
                                    JSONObject jsonObj   = new JSONObject(response);

                                    String trx_data      = jsonObj.getString("transaction");
                                    Transaction tsct     = new Transaction(trx_data);

                                    String _cart_list    = jsonObj.getString("cart_list");
                                    JSONArray cl_array   = new JSONArray(_cart_list);
                                    LinkedList<Cart> carts   = new LinkedList<>();
                                    // An empty array leaves carts empty, and the callback still
                                    // runs with that empty list.
                                    if(cl_array.length() > 0) {
                                        for(int i=0;i<cl_array.length();i++){
                                            String crt_data = cl_array.getString(i);
                                            carts.add(new Cart(crt_data));
                                        }
                                    }

                                    // The callback runs before dismiss; if any parse step above
                                    // throws JSONException, the empty catch takes it and neither
                                    // the callback nor the dismiss happens.
                                    onDiscount.onResponse(tsct, carts);
                                    dialog.dismiss();
                                } catch (JSONException e) {}
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // Hide the loading view, tell the user and put back the discount
                                loadingView.hide();
                                // The dialog is not dismissed here, so the user can press save
                                // again with the entered values still in the field.
                                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                                mTransaction.setDiscountType(previousType);
                                mTransaction.setDiscountValue(previousValue);
                            }
                        });
                    }
                });
                // Cancelling only closes the dialog; the transaction is untouched, because values
                // are written to it only in the save handler.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Selecting all on focus lets a typed amount replace the shown one directly.
                edtTransactionDiscountValue.setSelectAllOnFocus(true);
                edtTransactionDiscountValue.requestFocus();
            }
        };

        // The content layout must hold edtTransactionDiscountValue and swTransactionDiscountType,
        // which onBuildDone looks up by id.
        builder.title("Diskon Transaksi")
                .positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_transaction_discount_form);

        Dialog dialog   = builder.build(mContext);
        dialog.show();
    }

    /**
     * Implemented by the caller to receive the server's updated transaction and its cart lines
     * after a save succeeds.
     */
    public interface OnDiscount {
        void onResponse(Transaction trx, LinkedList<Cart> crt);
    }
}
