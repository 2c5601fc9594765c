/*
 * Shows a modal form for creating or editing a point product, posts the entered values to a server
 * endpoint and hands the product the server returns back to the caller. add and edit each build
 * the same layout through a SimpleDialog builder. In onBuildDone they wire the barcode button, the
 * price formatter and the buttons, and on save they copy the fields into the shared mProduct
 * before sending. One Loading indicator and the onProcess flag are shared by both flows on an
 * instance, so a tap cannot start a new save while one is in flight. The dialog closes only when
 * the server reports status OK or the user presses the neutral button.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Product;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.util.NumberUSDTextWatcher;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ImageButton;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;
import com.norritec.myzxingscan.BarcodeScanner;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductPointForm {

    Context mContext;
    AppPreferences appPreferences;
    /**
     * Working product that the save handlers fill from the form before sending. It starts as a
     * fresh Product; edit replaces it with the caller's object, so edits are written into that
     * object in place and a later add on the same instance writes into it too.
     */
    Product mProduct = new Product();
    /**
     * Set just before a request is sent and cleared in onSuccess, onFailure or when the loading
     * indicator is dismissed. While it is
     * true, further taps on the save button do nothing.
     */
    boolean onProcess = false;
    /**
     * Creates the preference store and the single Loading indicator reused by every add and edit
     * made through this instance.
     */
    public ProductPointForm(Context context) {
        this.mContext = context;
        appPreferences = new AppPreferences(mContext);
        loading = new Loading(mContext);
    }

    /**
     * Assigned in the constructor; shown when a request starts and hidden on success, failure or
     * dismissal.
     */
    Loading loading;

    /**
     * onFinish is called only when a JSON response contains a "product" key, and it runs before
     * the status is checked, so it can fire even when the status is not OK.
     */
    public interface OnProduct{
        void onFinish(Product bProduct);
    }

    /**
     * Opens an empty form, with unit preset to pcs, and sends a new product to product_point_save
     * on save. Every value sent comes from the form or a fixed constant except weight, which keeps
     * whatever mProduct already holds.
     */
    public void add(final OnProduct onProduct) {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Back press and outside taps cannot close the form, so it stays open until the
                // neutral button is pressed or a save is answered with status OK.
                dialog.cancelable(false);

                final EditText edtProductName = dialog.findViewById(R.id.edtProductName);
                final EditText edtProductCode = dialog.findViewById(R.id.edtProductCode);
                // Shows typed or scanned letters in upper case; the save handler still upper-cases
                // and cleans the code again before sending.
                edtProductCode.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
                ImageButton imgButtonBarcode = dialog.findViewById(R.id.buttonBarcode);
                imgButtonBarcode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BarcodeScanner barcodeScanner = new BarcodeScanner(mContext);
                        // The scan result only replaces the code field's text; it is cleaned on
                        // save the same way as typed input.
                        barcodeScanner.open("CloudProductPointAdd", new BarcodeScanner.OnScan() {
                            @Override
                            public void onComplete(String hasil) {
                                edtProductCode.setText(hasil);
                            }
                        });
                    }
                });

                final EditText edtProductDetail = dialog.findViewById(R.id.edtProductDetail);
                edtProductDetail.setText("");
                final EditText edtProductUnit = dialog.findViewById(R.id.edtProductUnit);
                edtProductUnit.setText("pcs");

                final EditText edtProductSalePrice = dialog.findViewById(R.id.edtProductSalePrice);
                // The watcher formats the price while it is typed; dollarToDouble turns that
                // formatted text back into a number on save.
                edtProductSalePrice.addTextChangedListener(new NumberUSDTextWatcher(edtProductSalePrice));

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The code is trimmed, upper-cased and passed through
                        // removeNonAlphanumeric before validation, so the emptiness check below
                        // applies to the cleaned code.
                        String product_code = StringFunc.removeNonAlphanumeric(edtProductCode.getText().toString().trim().toUpperCase());
                        mProduct.setCode(product_code);
                        mProduct.setName(edtProductName.getText().toString().trim());
                        // Category, base price and the three visibility flags are fixed rather
                        // than read from the form: every product saved here goes out with base
                        // price 0.0 and all three flags "0".
                        mProduct.setCategoryName("");
                        mProduct.setDetail(edtProductDetail.getText().toString().trim());
                        mProduct.setUnit(edtProductUnit.getText().toString().trim());
                        mProduct.setBasePrice(0.0);
                        mProduct.setSalePrice(StringFunc.dollarToDouble(edtProductSalePrice.getText().toString().trim()));
                        mProduct.setVisibleInOnline("0");
                        mProduct.setVisibleInSales("0");
                        mProduct.setVisibleInPurchase("0");
                        // Nothing is sent unless both name and cleaned code are non-empty;
                        // otherwise the form simply stays open with no message.
                        if (!TextUtils.isEmpty(mProduct.getName()) && !TextUtils.isEmpty(mProduct.getCode())) {
                            // The guard runs after mProduct has been refilled, so a second tap
                            // during a request still overwrites mProduct's fields but sends
                            // nothing.
                            if (onProcess) return;
                            onProcess = true;
                            final AsyncHttpClient myClient = new AsyncHttpClient();
                            // The persistent store lets this new client send the cookies kept by
                            // earlier clients using the same store, and keep any the server sets.
                            PersistentCookieStore myCookie = new PersistentCookieStore(mContext);
                            myClient.setCookieStore(myCookie);

                            final RequestParams myParams = new RequestParams();
                            myParams.put("product_code", mProduct.getCode());
                            myParams.put("product_name", mProduct.getName());
                            myParams.put("product_detail", mProduct.getDetail());
                            myParams.put("product_unit", mProduct.getUnit());
                            // Weight has no field in this form, so the value already on mProduct
                            // is sent unchanged.
                            myParams.put("product_weight", mProduct.getWeight());
                            myParams.put("product_base_price", mProduct.getBasePrice());
                            myParams.put("product_sale_price", mProduct.getSalePrice());
                            myParams.put("product_visible_in_online", mProduct.getVisibleInOnline());
                            myParams.put("product_visible_in_sales", mProduct.getVisibleInSales());
                            myParams.put("product_visible_in_purchase", mProduct.getVisibleInPurchase());

                            myClient.post(
                                    new AppPreferences(mContext).getString("protocolHost","https://") +
                                        "api-server.example/staf_api/" +
                                        "product/product_point_save/",
                                    myParams,
                                    new AsyncHttpResponseHandler() {
                                        @Override
                                        public void onStart() {
                                            // Dismissing the loading indicator cancels the
                                            // request and clears onProcess.
                                            loading.show(new Loading.OnLoading() {
                                                @Override
                                                public void onDismiss() {
                                                    // The flag is reset here because a cancelled request
                                                    // may never reach onSuccess or onFailure to reset
                                                    // it.
                                                    myClient.cancelAllRequests(true);
                                                    onProcess = false;
                                                }
                                            });
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                            // The flag is cleared before parsing, so later taps
                                            // can send again whatever the response turns out to
                                            // contain.
                                            onProcess = false;
                                            loading.hide();

                                            // Decoded with the platform default charset.
                                            String response = new String(responseBody);
                                            try {
                                                JSONObject myJSONObject = new JSONObject(response);
                                                // Each optional key has its own try, so a missing
                                                // product or message does not stop the status check;
                                                // a body that is not JSON at all skips everything
                                                // below and leaves the form open.
                                                try {
                                                    Product thisProduct;
                                                    String myProduct = myJSONObject.getString("product");
                                                    thisProduct = new Product(myProduct);
                                                    onProduct.onFinish(thisProduct);
                                                } catch (JSONException ignored) { }
                                                try {
                                                    String myMessage = myJSONObject.getString("message");
                                                    Toast.makeText(mContext,myMessage,Toast.LENGTH_LONG).show();
                                                } catch (JSONException ignored) { }
                                                // A missing status key ends parsing through the
                                                // outer catch; any value other than OK leaves the
                                                // form open so the user can correct the input and
                                                // save again.
                                                String myStatus = myJSONObject.getString("status");
                                                if (myStatus.equals("OK")) {
                                                    dialog.dismiss();
                                                }
                                            } catch (JSONException ignored) { }

                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                            // Failures show nothing to the user; clearing the flag
                                            // and hiding the indicator leaves the form open for
                                            // another try.
                                            onProcess = false;
                                            loading.hide();
                                        }

                                        @Override
                                        public void onRetry(int retryNo) {
                                            // called when request is retried
                                        }

                                    });


                        }
                    }
                });
                // Closes the form without sending anything and without calling the callback.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        };
        // The findViewById calls in onBuildDone resolve against this content layout, so its ids
        // must match the ones used there.
        builder
                .title("Tambah Produk Poin")
                .positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_product_point_form);
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    /**
     * Pre-fills the form from mBProduct and sends the changes to product_point_update. mProduct is
     * replaced by mBProduct before the dialog is built, so the form reads from and writes into the
     * caller's object; after a save tap that object holds the edited values whether or not the
     * server accepts them.
     */
    public void edit(final Product mBProduct, final OnProduct onBProduct) {
        mProduct = mBProduct;
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                dialog.cancelable(false);

                final EditText edtProductName = dialog.findViewById(R.id.edtProductName);
                // Fields start from the stored values rather than the blank and pcs defaults that
                // add uses.
                edtProductName.setText(mProduct.getName());
                final EditText edtProductCode = dialog.findViewById(R.id.edtProductCode);
                edtProductCode.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
                edtProductCode.setText(mProduct.getCode());
                ImageButton imgButtonBarcode = dialog.findViewById(R.id.buttonBarcode);
                imgButtonBarcode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BarcodeScanner barcodeScanner = new BarcodeScanner(mContext);
                        barcodeScanner.open("CloudProductPointEdit", new BarcodeScanner.OnScan() {
                            @Override
                            public void onComplete(String hasil) {
                                edtProductCode.setText(hasil);
                            }
                        });
                    }
                });

                final EditText edtProductDetail = dialog.findViewById(R.id.edtProductDetail);
                edtProductDetail.setText(mProduct.getDetail());
                final EditText edtProductUnit = dialog.findViewById(R.id.edtProductUnit);
                edtProductUnit.setText(mProduct.getUnit());
                final EditText edtProductSalePrice = dialog.findViewById(R.id.edtProductSalePrice);
                // The watcher is attached before the stored price is set, so the initial value
                // passes through the same formatting as typed input.
                edtProductSalePrice.addTextChangedListener(new NumberUSDTextWatcher(edtProductSalePrice));
                edtProductSalePrice.setText(StringFunc.toDollar(mProduct.getSalePrice()));

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cleaned and validated exactly as in add; all fixed values, including
                        // base price 0.0 and the "0" flags, overwrite the stored ones on
                        // mBProduct.
                        String product_code = StringFunc.removeNonAlphanumeric(edtProductCode.getText().toString().trim().toUpperCase());
                        mProduct.setCode(product_code);
                        mProduct.setName(edtProductName.getText().toString().trim());
                        mProduct.setCategoryName("");
                        mProduct.setDetail(edtProductDetail.getText().toString().trim());
                        mProduct.setUnit(edtProductUnit.getText().toString().trim());
                        mProduct.setBasePrice(0.0);
                        mProduct.setSalePrice(StringFunc.dollarToDouble(edtProductSalePrice.getText().toString().trim()));
                        mProduct.setVisibleInOnline("0");
                        mProduct.setVisibleInSales("0");
                        mProduct.setVisibleInPurchase("0");
                        if (!TextUtils.isEmpty(mProduct.getName()) && !TextUtils.isEmpty(mProduct.getCode())) {
                            if (onProcess) return;
                            onProcess = true;
                            final AsyncHttpClient myClient = new AsyncHttpClient();
                            PersistentCookieStore myCookie = new PersistentCookieStore(mContext);
                            myClient.setCookieStore(myCookie);

                            final RequestParams myParams = new RequestParams();
                            // The uxid tells the server which existing record to update; it comes
                            // from mBProduct and has no field in the form.
                            myParams.put("product_uxid", mProduct.getUxid());
                            myParams.put("product_code", mProduct.getCode());
                            myParams.put("product_name", mProduct.getName());
                            myParams.put("product_detail", mProduct.getDetail());
                            myParams.put("product_unit", mProduct.getUnit());
                            myParams.put("product_weight", mProduct.getWeight());
                            myParams.put("product_base_price", mProduct.getBasePrice());
                            myParams.put("product_sale_price", mProduct.getSalePrice());
                            myParams.put("product_visible_in_online", mProduct.getVisibleInOnline());
                            myParams.put("product_visible_in_sales", mProduct.getVisibleInSales());
                            myParams.put("product_visible_in_purchase", mProduct.getVisibleInPurchase());

                            myClient.post(
                                    new AppPreferences(mContext).getString("protocolHost","https://") +
                                            "api-server.example/staf_api/" +
                                            "product/product_point_update/",
                                    myParams,
                                    new AsyncHttpResponseHandler() {
                                        // Uses the same dismiss-to-cancel handling as add, sharing
                                        // the one Loading instance and flag.
                                        @Override
                                        public void onStart() {
                                            loading.show(new Loading.OnLoading() {
                                                @Override
                                                public void onDismiss() {
                                                    myClient.cancelAllRequests(true);
                                                    onProcess = false;
                                                }
                                            });
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                            onProcess = false;
                                            loading.hide();

                                            String response = new String(responseBody);
                                            try {
                                                JSONObject myJSONObject = new JSONObject(response);
                                                try {
                                                    Product thisProduct;
                                                    String myProduct = myJSONObject.getString("product");
                                                    thisProduct = new Product(myProduct);
                                                    // The callback receives a new Product parsed from
                                                    // the response, separate from mBProduct, which the
                                                    // form has already changed.
                                                    onBProduct.onFinish(thisProduct);
                                                } catch (JSONException ignored) { }
                                                try {
                                                    String myMessage = myJSONObject.getString("message");
                                                    Toast.makeText(mContext,myMessage,Toast.LENGTH_LONG).show();
                                                } catch (JSONException ignored) { }
                                                String myStatus = myJSONObject.getString("status");
                                                if (myStatus.equals("OK")) {
                                                    dialog.dismiss();
                                                }
                                            } catch (JSONException ignored) { }

                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                            onProcess = false;
                                            loading.hide();
                                        }

                                        @Override
                                        public void onRetry(int retryNo) {
                                            // called when request is retried
                                        }

                                    });


                        }
                    }
                });
                // Cancel sends nothing, but values written into mBProduct by an earlier save tap
                // remain on it.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        };
        builder
                .title("Edit Produk Poin")
                .positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_product_point_form);
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }
}
