/*
 * Shows a dialog for editing a product's stock-in, stock-out and resulting stock amount, and posts
 * the values to a backend edit endpoint after a confirmation prompt. Watchers on the in and out
 * fields recompute the disabled amount field with StringFunc.diKurangi whenever either changes. On
 * save, the amount is recomputed from the fields, the onProcess flag blocks overlapping requests,
 * and a loading indicator is shown whose dismissal cancels the request. A successful response
 * passes the returned Product to the caller's OnStock callback, shows any message, and closes the
 * dialog only when the status is "OK".
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Product;
import com.norritec.mymaterial.app.Confirm;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.util.NumberUSDTextWatcher;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class StockEditForm {

    /**
     * Holds the product being edited. open replaces it, and its uxid is read again when the save
     * request is built.
     */
    Product mProduct = new Product();
    /**
     * Guards against sending two saves at once. It is cleared in onSuccess, in onFailure and when
     * the loading dismiss listener cancels the request.
     */
    boolean onProcess = false;
    Context mContext;
    /**
     * One Loading instance is created per form and reused for every save from it.
     */
    Loading loading;
    AppPreferences appPreferences;

    /**
     * Receives the Product built from the save response. It is called only when the response has a
     * "product" entry and constructing the Product from it does not throw JSONException.
     */
    public interface OnStock {
        void onFinish(Product product);
    }

    public StockEditForm(Context context) {
        mContext = context;
        loading = new Loading(mContext);
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * Fills the fields from the product, wires the recalculation and buttons, and shows the
     * dialog. The callback is used only after a save response arrives.
     */
    public void open(Product product, final OnStock onStock) {
        mProduct = product;
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                EditText edtProductName = (EditText) dialog.findViewById(R.id.edtProductName);
                edtProductName.setText(mProduct.getName());
                // The name is shown for reference only; it is disabled and not sent with the save.
                edtProductName.setEnabled(false);

                final EditText edtStockIn = (EditText) dialog.findViewById(R.id.edtStockIn);
                edtStockIn.addTextChangedListener(new NumberUSDTextWatcher(edtStockIn));
                edtStockIn.setText(StringFunc.toDollar(mProduct.getStockIn()));
                TextView txtStockUnitIn = (TextView) dialog.findViewById(R.id.txtStockUnitIn);
                txtStockUnitIn.setText(mProduct.getUnit());

                final EditText edtStockOut = (EditText) dialog.findViewById(R.id.edtStockOut);
                edtStockOut.addTextChangedListener(new NumberUSDTextWatcher(edtStockOut));
                edtStockOut.setText(StringFunc.toDollar(mProduct.getStockOut()));
                TextView txtStockUnitOut = (TextView) dialog.findViewById(R.id.txtStockUnitOut);
                txtStockUnitOut.setText(mProduct.getUnit());

                final EditText edtStockAmount = (EditText) dialog.findViewById(R.id.edtStockAmount);
                edtStockAmount.addTextChangedListener(new NumberUSDTextWatcher(edtStockAmount));
                edtStockAmount.setText(StringFunc.toDollar(mProduct.getStockAmount()));
                // The amount is derived from the other two fields, so the user cannot edit it
                // directly.
                edtStockAmount.setEnabled(false);
                TextView txtStockUnitAmount = (TextView) dialog.findViewById(R.id.txtStockUnitAmount);
                txtStockUnitAmount.setText(mProduct.getUnit());

                // The recalculation watchers are added after the initial setText calls, so they do
                // not fire when the dialog opens. The amount field shows the product's stored
                // amount until stock-in or stock-out is edited.
                edtStockIn.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Both fields are read on every change, so editing either one recomputes
                        // the amount from their current text.
                        double stockIn = StringFunc.dollarToDouble(edtStockIn.getText().toString().trim());
                        double stockOut = StringFunc.dollarToDouble(edtStockOut.getText().toString().trim());
                        double stock = StringFunc.diKurangi(stockIn, stockOut);
                        edtStockAmount.setText(StringFunc.toDollar(stock));
                    }
                });

                // Mirrors the stock-in watcher, so an edit to stock-out also updates the amount.
                edtStockOut.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        double stockIn = StringFunc.dollarToDouble(edtStockIn.getText().toString().trim());
                        double stockOut = StringFunc.dollarToDouble(edtStockOut.getText().toString().trim());
                        double stock = StringFunc.diKurangi(stockIn, stockOut);
                        edtStockAmount.setText(StringFunc.toDollar(stock));
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Saving requires a confirmation first; choosing the negative option sends
                        // nothing and leaves the dialog open.
                        new Confirm(mContext).open("YA", "TIDAK", "Edit Stok bisa saja menyebabkan data Riwayat Stok tidak sesuai dengan Nilai Stok pada produk. Yakin ingin menyimpan Edit Stok ini ?", new Confirm.OnConfirm() {
                            @Override
                            public void onYes() {
                                double stockIn = StringFunc.dollarToDouble(edtStockIn.getText().toString().trim());
                                double stockOut = StringFunc.dollarToDouble(edtStockOut.getText().toString().trim());
                                // The amount is recomputed from the two fields instead of read
                                // from edtStockAmount, so the value sent always matches the in and
                                // out values in the same request.
                                double stockAmount = StringFunc.diKurangi(stockIn, stockOut);

                                // The guard is checked after confirmation. A second tap during a
                                // save can still open the prompt, but confirming it returns
                                // without sending another request.
                                if (onProcess)
                                    return;
                                onProcess = true;

                                final AsyncHttpClient myClient = new AsyncHttpClient();
                                myClient.setCookieStore(new PersistentCookieStore(mContext));
                                RequestParams myParams = new RequestParams();

                                myParams.put("product_uxid", mProduct.getUxid());
                                myParams.put("product_stock_in", stockIn);
                                myParams.put("product_stock_out", stockOut);
                                myParams.put("product_stock_amount", stockAmount);

                                myClient.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "backend.example/staf_api/product/product_stock_edit/", myParams, new AsyncHttpResponseHandler() {

                                    @Override
                                    public void onStart() {
                                        // Dismissing the loading indicator clears the guard and
                                        // cancels the client's requests, so the user can abandon a
                                        // pending save and try again.
                                        loading.show(new Loading.OnLoading() {
                                            @Override
                                            public void onDismiss() {
                                                onProcess = false;
                                                myClient.cancelAllRequests(true);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onSuccess(int i, Header[] headers, byte[] bytes) {

                                        // The guard is cleared and the loading hidden before
                                        // parsing, so even an unparseable response leaves the form
                                        // ready for another save.
                                        onProcess = false;
                                        loading.hide();

                                        String response = new String(bytes);
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            // The product and message lookups each have their own
                                            // catch, so a missing field skips only that step. A
                                            // missing status makes the outer catch skip the
                                            // dismiss, and the dialog stays open.
                                            try {
                                                String a_product = jsonObject.getString("product");
                                                Product product = new Product(a_product);
                                                onStock.onFinish(product);
                                            } catch (JSONException e) {
                                            }
                                            try {
                                                String message = jsonObject.getString("message");
                                                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                            } catch (JSONException e) {
                                            }
                                            String status = jsonObject.getString("status");
                                            // Only an exact "OK" closes the dialog. Any other
                                            // status keeps it open with the entered values, after
                                            // the server message has been shown as a toast.
                                            if (status.equals("OK")) {
                                                dialog.dismiss();
                                            }
                                        } catch (JSONException e) {
                                        }

                                    }

                                    @Override
                                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                        // On failure, the guard is cleared and the dialog stays
                                        // open with its values, so the user can retry.
                                        onProcess = false;
                                        loading.hide();
                                    }

                                    @Override
                                    public void onRetry(int i) {

                                    }
                                });
                            }

                            @Override
                            public void onNo() {

                            }
                        });
                    }
                });
                // The neutral button closes the dialog without saving or calling the callback.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                // Focus goes to stock-in with its text selected, so typing replaces the current
                // value.
                edtStockIn.setSelectAllOnFocus(true);
                edtStockIn.requestFocus();
            }
        };

        // The title and button labels are set before build. contentView supplies the layout whose
        // view ids onBuildDone looks up.
        builder.title("Edit Stok")
                .positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_stock_edit_form);

        Dialog dialog = builder.build(mContext);
        dialog.show();
    }
}
