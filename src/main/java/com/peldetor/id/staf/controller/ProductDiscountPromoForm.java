/*
 * Edits a product's promo discount in a dialog and saves it to the server. open() fills read-only
 * name, unit and sale price fields and preloads the stored discount type and value. It also keeps
 * a read-only discounted price in sync as the value or type changes. Saving writes the entered
 * values into the passed-in Product and posts them. The reply's product goes to onFinish, its
 * message is toasted, and the dialog closes only on status "OK". The onProcess flag, shared with
 * the loading dialog's dismiss handler, blocks a second save while one is in flight.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Product;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.util.NumberUSDTextWatcher;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.Switch;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDiscountPromoForm {
    Context mContext;
    AppPreferences appPreferences;
    Loading loading;

    Product mProduct = new Product();
    /**
     * Set when a save request is started and cleared on success, on failure or when the loading
     * dialog is dismissed. While it is true, save clicks send nothing.
     */
    boolean onProcess = false;

    public ProductDiscountPromoForm(Context Context) {
        mContext = Context;
        appPreferences = new AppPreferences(mContext);
        loading = new Loading(mContext);
    }

    /**
     * mProduct is the caller's own object, so a save click changes that object's discount fields
     * before the server answers.
     */
    public void open(Product product, final OnProduct onProduct) {
        mProduct = product;

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {

            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);


                // nama review
                final EditText edtProductName = (EditText) dialog.findViewById(R.id.edtProductName);
                edtProductName.setText(mProduct.getName());
                edtProductName.setEnabled(false);
                // satuan
                final EditText edtProductUnit = (EditText) dialog.findViewById(R.id.edtProductUnit);
                edtProductUnit.setText(mProduct.getUnit());
                edtProductUnit.setEnabled(false);
                // harga cash
                final EditText edtProductSalePrice = (EditText) dialog.findViewById(R.id.edtProductSalePrice);
                edtProductSalePrice.setText(StringFunc.toDollar(mProduct.getSalePrice()));
                edtProductSalePrice.setEnabled(false);
                // disc type percent / nominal
                final Switch swCartDiscountType = (Switch) dialog.findViewById(R.id.swCartDiscountType);
                // discount amount
                final EditText edtProductDiscountValue = (EditText) dialog.findViewById(R.id.edtProductDiscountValue);
                // This formatting watcher is added before the recompute watcher, so it is notified
                // first on each edit.
                edtProductDiscountValue.addTextChangedListener(new NumberUSDTextWatcher(edtProductDiscountValue));
                // sale price after discount
                final EditText edtProductSalePriceAfterDiscount = (EditText) dialog.findViewById(R.id.edtProductSalePriceAfterDiscount);
                edtProductSalePriceAfterDiscount.setEnabled(false);

                // The stored value is set before the recompute watcher is attached, so it triggers
                // no recompute here. The block after the switch setup computes the first
                // discounted price explicitly.
                edtProductDiscountValue.setText(StringFunc.toDollar(mProduct.getDiscountValue()));
                edtProductDiscountValue.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Checked means percentage: a positive value goes through diBagi by 100,
                        // diKali with the sale price and diKurangi from it, and zero or below
                        // shows the plain sale price. Unchecked means money, and the value goes
                        // straight into diKurangi.
                        double discountValue = StringFunc.dollarToDouble(edtProductDiscountValue.getText().toString().trim());
                        if (swCartDiscountType.isChecked()) {
                            if(discountValue > 0) {
                                discountValue = StringFunc.diBagi(discountValue, 100);
                                discountValue = StringFunc.diKali(discountValue, mProduct.getSalePrice());
                                double salePriceAfterDiscount = StringFunc.diKurangi(mProduct.getSalePrice(), discountValue);
                                edtProductSalePriceAfterDiscount.setText(StringFunc.toDollar(salePriceAfterDiscount));
                            } else {
                                edtProductSalePriceAfterDiscount.setText(StringFunc.toDollar(mProduct.getSalePrice()));
                            }
                        } else {
                            double salePriceAfterDiscount = StringFunc.diKurangi(mProduct.getSalePrice(), discountValue);
                            edtProductSalePriceAfterDiscount.setText(StringFunc.toDollar(salePriceAfterDiscount));
                        }
                    }
                });

                // The checked state is set before the listener is attached, so restoring the
                // stored type does not clear the preloaded value.
                swCartDiscountType.setChecked(mProduct.getDiscountType().equals("PERCENTAGE"));
                swCartDiscountType.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean isChecked) {
                        // Switching type empties the field, which fires the recompute watcher,
                        // then focuses it with select-all.
                        edtProductDiscountValue.setText("");
                        edtProductDiscountValue.setSelectAllOnFocus(true);
                        edtProductDiscountValue.requestFocus();
                    }
                });

                // Applies the watcher's rules once for the stored type. Any type other than
                // "PERCENTAGE" is treated as money.
                if(mProduct.getDiscountType().equals("PERCENTAGE")) {
                    if(mProduct.getDiscountValue() > 0) {
                        double discountValue = StringFunc.diBagi(mProduct.getDiscountValue(), 100);
                        discountValue = StringFunc.diKali(discountValue, mProduct.getSalePrice());
                        edtProductSalePriceAfterDiscount.setText(StringFunc.toDollar(StringFunc.diKurangi(mProduct.getSalePrice(), discountValue)));
                    } else {
                        edtProductSalePriceAfterDiscount.setText(StringFunc.toDollar(mProduct.getSalePrice()));
                    }
                } else {
                    double discountValue = mProduct.getDiscountValue();
                    edtProductSalePriceAfterDiscount.setText(StringFunc.toDollar(StringFunc.diKurangi(mProduct.getSalePrice(), discountValue)));
                }

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The parsed value and the type implied by the switch are written into
                        // mProduct first. "MONEY" is used unless the switch is checked.
                        mProduct.setDiscountValue(StringFunc.dollarToDouble(edtProductDiscountValue.getText().toString().trim()));
                        String discount_type = "MONEY";
                        if(swCartDiscountType.isChecked())
                            discount_type = "PERCENTAGE";
                        mProduct.setDiscountType(discount_type);

                        // A negative value sends nothing and leaves the dialog open, while zero is
                        // sent. The busy check comes after mProduct is updated, so a click while
                        // busy still rewrites its fields.
                        if (mProduct.getDiscountValue() >= 0) {
                            if(onProcess) return;
                            onProcess = true;

                            final AsyncHttpClient myClient = new AsyncHttpClient();
                            myClient.setCookieStore(new PersistentCookieStore(mContext));

                            RequestParams params = new RequestParams();
                            params.put("product_uxid",mProduct.getUxid());
                            params.put("product_discount_type", mProduct.getDiscountType());
                            params.put("product_discount_value", mProduct.getDiscountValue());
                            // Sends the uxid, type and value to the "protocolHost" preference plus
                            // a fixed host and path.
                            myClient.post(appPreferences.getString("protocolHost", "https://") + "store.example/staf_api/product/product_discount_promo_update/", params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    // Dismissing the loading dialog cancels every request on this
                                    // client and clears onProcess, so another save can be started.
                                    loading.show(new Loading.OnLoading() {
                                        @Override
                                        public void onDismiss() {
                                            myClient.cancelAllRequests(true);
                                            onProcess = false;
                                        }
                                    });
                                }

                                @Override
                                public void onRetry(int retryNo) {

                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    // The flag is cleared and loading hidden before parsing, so an
                                    // unparsable reply still unlocks saving and then returns with
                                    // the dialog open.
                                    onProcess = false;
                                    loading.hide();

                                    String result = new String(responseBody);
                                    JSONObject parent = null;
                                    try {
                                        parent = new JSONObject(result);
                                    } catch (JSONException error) {
                                        error.printStackTrace();
                                        return;
                                    }
                                    try {
                                        // Each key is optional: a "product" entry goes to
                                        // onFinish, a "message" is toasted, and only a "status" of
                                        // exactly "OK" closes the dialog.
                                        String curObjStr = parent.getString("product");
                                        onProduct.onFinish(new Product(curObjStr));
                                    }catch (JSONException error) {}
                                    try {
                                        String curObjStr = parent.getString("message");
                                        Toast.makeText(mContext, curObjStr, Toast.LENGTH_LONG).show();
                                    } catch (JSONException error) {}
                                    try {
                                        String curObjStr = parent.getString("status");
                                        if (curObjStr.equals("OK")) {
                                            dialog.dismiss();
                                        }
                                    } catch (JSONException error) {
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    // Failure only unlocks saving and hides loading. The dialog
                                    // and input stay, but mProduct already holds the unsaved
                                    // values.
                                    onProcess = false;
                                    loading.hide();
                                }
                            });
                        }
                    }
                });
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing here keeps any values an earlier save attempt already wrote into
                        // mProduct.
                        dialog.dismiss();
                    }
                });
                // Select-all on focus makes typing replace the preloaded value.
                edtProductDiscountValue.setSelectAllOnFocus(true);
                edtProductDiscountValue.requestFocus();
            }
        };
        // set title dan conten form yang digunakan pada dialog
        builder.title("Discount Promo")
                .positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_product_discount_promo_form);

        // show dialog
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    /**
     * Called with the product parsed from the reply's "product" entry, before the message toast
     * and any dismiss.
     */
    public interface OnProduct {
        public void onFinish(Product product);
    }
}
