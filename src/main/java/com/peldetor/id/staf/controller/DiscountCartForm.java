/*
 * Shows a dialog for creating or editing a cart discount on a product and posts the result to the
 * server. Both entry points inflate the same layout and fill the read-only product fields. Two
 * listeners, one on the value field and one on the type switch, run the same calculation to keep
 * the discount price field in step. On the positive action, a value above zero is posted to a path
 * appended to the "protocolHost" preference. The reply's product and discount list are parsed into
 * the two shared fields and handed to the OnDiscount callback, and the dialog is dismissed. The
 * Loading overlay is shown while a request runs and hidden when it succeeds or fails.
 */
package com.peldetor.id.staf.controller;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Discount;
import com.peldetor.id.staf.model.Product;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.util.NumberUSDTextWatcher;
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
 * Holds only the context, the Loading overlay and the last parsed server reply, so one instance
 * can open edit and add dialogs in turn.
 */
public class DiscountCartForm {

    /**
     * Callback run after the server accepts an add or an update, with the data parsed from its
     * reply.
     */
    public interface OnDiscount {
        /**
         * mDiscountList is the form's own list, which the next successful request clears and
         * refills in place, so a caller that keeps the reference sees it change and must copy it
         * to keep the earlier contents.
         */
        public void onResponse(Product mProduct, LinkedList<Discount> mDiscountList);
    }

    /**
     * Used to build the dialog, to create the persistent cookie store and to read the preferences
     * that supply the host prefix.
     */
    android.content.Context mContext;

    /**
     * One overlay shared by every request this instance starts: onStart shows it, and both
     * onSuccess and onFailure hide it.
     */
    Loading loading;

    public DiscountCartForm(android.content.Context ctx) {
        mContext = ctx;
        loading = new Loading(mContext);
    }

    /**
     * Opens the dialog filled from an existing discount. The passed Discount is changed in place
     * with the entered amount, type and value before the update request is sent, so it keeps those
     * values even if the request fails or the reply cannot be parsed.
     */
    public void edit(final Discount _discount, final OnDiscount onDiscountInterface) {
        // The widgets exist only once the builder has inflated the content view, so every lookup
        // and listener is set up inside onBuildDone.
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final com.norritec.mymaterial.widget.EditText edtProductName = (com.norritec.mymaterial.widget.EditText) dialog.findViewById(R.id.edtProductName);
                edtProductName.setText((_discount.getProductName()));
                // Name and sale price come from the discount and are shown disabled, so only
                // amount, value and type can be edited.
                edtProductName.setEnabled(false);

                final com.norritec.mymaterial.widget.EditText edtProductSalePrice = (com.norritec.mymaterial.widget.EditText) dialog.findViewById(R.id.edtProductSalePrice);
                edtProductSalePrice.setText((StringFunc.toDollar(_discount.getProductSalePrice())));
                edtProductSalePrice.setEnabled(false);

                final TextView txtDiscountUnit = (TextView) dialog.findViewById(R.id.txtDiscountUnit);
                txtDiscountUnit.setText(_discount.getProductUnit());

                final com.norritec.mymaterial.widget.EditText edtDiscountAmount = (com.norritec.mymaterial.widget.EditText) dialog.findViewById(R.id.edtDiscountAmount);
                // The formatting watcher is attached before the text is set, so the initial amount
                // also passes through it.
                edtDiscountAmount.addTextChangedListener(new NumberUSDTextWatcher(edtDiscountAmount));
                edtDiscountAmount.setText((StringFunc.toDollar(_discount.getAmount())));

                final com.norritec.mymaterial.widget.EditText edtDiscountValue = (com.norritec.mymaterial.widget.EditText) dialog.findViewById(R.id.edtDiscountValue);
                edtDiscountValue.addTextChangedListener(new NumberUSDTextWatcher(edtDiscountValue));
                // Emptied here while the switch listener and the recalculating watcher are not yet
                // attached, so no price is computed from this text.
                edtDiscountValue.setText("");

                final com.norritec.mymaterial.widget.EditText edtDiscountPrice = (com.norritec.mymaterial.widget.EditText) dialog.findViewById(R.id.edtDiscountPrice);
                // Read-only result field; only the switch listener and the value watcher write to
                // it.
                edtDiscountPrice.setEnabled(false);

                // Any type other than exactly "PERCENTAGE" starts the switch unchecked, in money
                // mode; a null type would throw a NullPointerException here.
                boolean discountType = _discount.getType().equals("PERCENTAGE");
                final com.norritec.mymaterial.widget.Switch swDiscountType = (com.norritec.mymaterial.widget.Switch) dialog.findViewById(R.id.swDiscountType);
                // Checked before its listener is attached, so this does not trigger a
                // recalculation.
                swDiscountType.setChecked(discountType);
                swDiscountType.setOnCheckedChangeListener(new com.norritec.mymaterial.widget.Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(com.norritec.mymaterial.widget.Switch buttonView, boolean isChecked) {
                        // Switch on means percentage: the value and 100 go to diBagi, that result
                        // and the sale price to diKali, then the sale price and that product to
                        // diKurangi to give the shown price. Switch off means money: the sale
                        // price and the raw value go straight to diKurangi.
                        double discountValue = StringFunc.dollarToDouble(edtDiscountValue.getText().toString().trim());
                        if (isChecked) {
                            // In percentage mode a value of zero or below shows the unchanged sale
                            // price without calculating. The money branch has no such check, so a
                            // value of 0 goes to diKurangi as 0.
                            if (discountValue > 0) {
                                double percent = StringFunc.diBagi(discountValue, 100);
                                double totalProdDiscAmount = StringFunc.diKali(percent, _discount.getProductSalePrice());
                                double discountPrice = StringFunc.diKurangi(_discount.getProductSalePrice(), totalProdDiscAmount);
                                edtDiscountPrice.setText(StringFunc.toDollar(discountPrice));
                            } else {
                                edtDiscountPrice.setText(StringFunc.toDollar(_discount.getProductSalePrice()));
                            }
                        } else {
                            double discountPrice = StringFunc.diKurangi(_discount.getProductSalePrice(), discountValue);
                            edtDiscountPrice.setText(StringFunc.toDollar(discountPrice));
                        }
                    }
                });

                // Repeats the switch listener's calculation, but reads the switch state instead of
                // an isChecked argument. A change to this formula must be made in the switch
                // listener as well, and in both copies inside add.
                edtDiscountValue.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // s holds the field's new text; the formatting watcher added earlier
                        // listens to the same field.
                        double discountValue = StringFunc.dollarToDouble(s.toString().trim());
                        if (swDiscountType.isChecked()) {
                            if (discountValue > 0) {
                                double percent = StringFunc.diBagi(discountValue, 100);
                                double totalProdDiscAmount = StringFunc.diKali(percent, _discount.getProductSalePrice());
                                double discountPrice = StringFunc.diKurangi(_discount.getProductSalePrice(), totalProdDiscAmount);
                                edtDiscountPrice.setText(StringFunc.toDollar(discountPrice));
                            } else {
                                edtDiscountPrice.setText(StringFunc.toDollar(_discount.getProductSalePrice()));
                            }
                        } else {
                            double discountPrice = StringFunc.diKurangi(_discount.getProductSalePrice(), discountValue);
                            edtDiscountPrice.setText(StringFunc.toDollar(discountPrice));
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                // Set after the watcher is attached so the discount price gets computed
                edtDiscountValue.setText(StringFunc.toDollar(_discount.getValue()));

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The type sent is taken from the switch alone, so the discount's previous
                        // type is replaced by whichever mode is showing.
                        String discountType = "MONEY";
                        if (swDiscountType.isChecked()) {
                            discountType = "PERCENTAGE";
                        }
                        double discountAmount = StringFunc.dollarToDouble(edtDiscountAmount.getText().toString().trim());
                        final double discountValue = StringFunc.dollarToDouble(edtDiscountValue.getText().toString().trim());
                        // With a value of zero or less nothing is sent, the discount is left
                        // unchanged and the dialog stays open without a message; the amount is not
                        // checked.
                        if (discountValue > 0) {
                            _discount.setAmount(discountAmount);
                            _discount.setType(discountType);
                            _discount.setValue(discountValue);

                            // A new client is made for each tap. It is given a
                            // PersistentCookieStore, so the request sends the cookies kept in that
                            // store.
                            final AsyncHttpClient myClient = new AsyncHttpClient();
                            PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                            myClient.setCookieStore(myCookieStore);
                            RequestParams params = new RequestParams();
                            params.put("discount_uxid", _discount.getUxid());
                            params.put("discount_amount", _discount.getAmount());
                            params.put("discount_type", _discount.getType());
                            params.put("discount_value", _discount.getValue());
                            myClient.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/product/discount_cart_update/", params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    loading.show();
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                                    // Hidden before parsing, so the overlay is gone even if the
                                    // reply cannot be parsed.
                                    loading.hide();
                                    String response = new String(bytes);
                                    try {
                                        // The reply must hold "product" and "discount_list". A
                                        // missing key or malformed JSON throws JSONException,
                                        // which is caught below without a callback or dismissal,
                                        // so the dialog stays open.
                                        JSONObject mainObject = new JSONObject(response);
                                        String mProductStr = mainObject.getString("product");
                                        // Assigned to the shared field, so edit and add both
                                        // overwrite the same mProduct.
                                        mProduct = new Product(mProductStr);
                                        String mDiscountListStr = mainObject.getString("discount_list");
                                        JSONArray mDiscountListArray = new JSONArray(mDiscountListStr);
                                        // Cleared in place rather than replaced, so a list
                                        // reference handed to an earlier callback sees the new
                                        // contents.
                                        mDiscountList.clear();
                                        // An empty array leaves the list empty, and the callback
                                        // still runs with it.
                                        if (mDiscountListArray.length() > 0) {
                                            for (int a = 0; a < mDiscountListArray.length(); a++) {
                                                String discountStr = mDiscountListArray.getString(a);
                                                Discount discount = new Discount(discountStr);
                                                mDiscountList.add(discount);
                                            }
                                        }
                                        // The callback runs before the dialog is dismissed.
                                        onDiscountInterface.onResponse(mProduct, mDiscountList);
                                        dialog.dismiss();
                                    } catch (JSONException e) {
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                                    // Only hides the overlay; the dialog stays open with the
                                    // entered values, so the positive action can be tapped again.
                                    loading.hide();
                                }

                                @Override
                                public void onRetry(int retryNo) {
                                }
                            });
                        }
                    }
                });
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes without a request or callback; the passed Discount is only
                        // changed on the positive action with a value above zero.
                        dialog.dismiss();
                    }
                });

                // Focus lands on the amount field with its text selected, so typing replaces it.
                edtDiscountAmount.setSelectAllOnFocus(true);
                edtDiscountAmount.requestFocus();
            }
        };
        // The layout is the one add uses, so both methods look up the same view ids.
        builder.title("Edit Diskon Belanja").positiveAction("SIMPAN").neutralAction("BATAL").contentView(R.layout.sika_frm_discount_cart_form);
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    /**
     * Shared by both dialogs of this instance: each successful reply replaces mProduct and clears
     * and refills mDiscountList.
     */
    Product mProduct = new Product();
    LinkedList<Discount> mDiscountList = new LinkedList<>();

    /**
     * Opens an empty form for a new discount on the given product. A new Discount is built from
     * the product's uxid and the entered fields, and only that new object is sent; the product
     * passed in is not changed.
     */
    public void add(final Product _product, final OnDiscount onDiscountInterface) {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final com.norritec.mymaterial.widget.EditText edtProductName = (com.norritec.mymaterial.widget.EditText) dialog.findViewById(R.id.edtProductName);
                edtProductName.setText((_product.getName()));
                edtProductName.setEnabled(false);

                final com.norritec.mymaterial.widget.EditText edtProductSalePrice = (com.norritec.mymaterial.widget.EditText) dialog.findViewById(R.id.edtProductSalePrice);
                edtProductSalePrice.setText((StringFunc.toDollar(_product.getSalePrice())));
                edtProductSalePrice.setEnabled(false);

                final TextView txtDiscountUnit = (TextView) dialog.findViewById(R.id.txtDiscountUnit);
                txtDiscountUnit.setText(_product.getUnit());

                final com.norritec.mymaterial.widget.EditText edtDiscountAmount = (com.norritec.mymaterial.widget.EditText) dialog.findViewById(R.id.edtDiscountAmount);
                edtDiscountAmount.addTextChangedListener(new NumberUSDTextWatcher(edtDiscountAmount));
                // A new discount starts with an amount of "1".
                edtDiscountAmount.setText("1");

                final com.norritec.mymaterial.widget.EditText edtDiscountValue = (com.norritec.mymaterial.widget.EditText) dialog.findViewById(R.id.edtDiscountValue);
                edtDiscountValue.addTextChangedListener(new NumberUSDTextWatcher(edtDiscountValue));

                // Set before the recalculating watcher is attached, so no price is computed from
                // it; the price field is filled with the sale price just below, which matches a
                // value of zero.
                edtDiscountValue.setText("0");

                final com.norritec.mymaterial.widget.EditText edtDiscountPrice = (com.norritec.mymaterial.widget.EditText) dialog.findViewById(R.id.edtDiscountPrice);
                edtDiscountPrice.setText(StringFunc.toDollar(_product.getSalePrice()));
                edtDiscountPrice.setEnabled(false);

                final com.norritec.mymaterial.widget.Switch swDiscountType = (com.norritec.mymaterial.widget.Switch) dialog.findViewById(R.id.swDiscountType);
                // Percentage mode is the default for a new discount; it is set before the
                // listener, so nothing recalculates.
                swDiscountType.setChecked(true);
                swDiscountType.setOnCheckedChangeListener(new com.norritec.mymaterial.widget.Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(com.norritec.mymaterial.widget.Switch buttonView, boolean isChecked) {
                        double discountValue = StringFunc.dollarToDouble(edtDiscountValue.getText().toString().trim());
                        if (isChecked) {
                            if (discountValue > 0) {
                                double percent = StringFunc.diBagi(discountValue, 100);
                                double totalProdDiscAmount = StringFunc.diKali(percent, _product.getSalePrice());
                                double discountPrice = StringFunc.diKurangi(_product.getSalePrice(), totalProdDiscAmount);
                                edtDiscountPrice.setText(StringFunc.toDollar(discountPrice));
                            } else {
                                edtDiscountPrice.setText(StringFunc.toDollar(_product.getSalePrice()));
                            }
                        } else {
                            double discountPrice = StringFunc.diKurangi(_product.getSalePrice(), discountValue);
                            edtDiscountPrice.setText(StringFunc.toDollar(discountPrice));
                        }
                    }
                });

                edtDiscountValue.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Reads the field instead of s; both hold the same new text at this point.
                        double discountValue = StringFunc.dollarToDouble(edtDiscountValue.getText().toString().trim());
                        if (swDiscountType.isChecked()) {
                            if (discountValue > 0) {
                                double percent = StringFunc.diBagi(discountValue, 100);
                                double totalProdDiscAmount = StringFunc.diKali(percent, _product.getSalePrice());
                                double discountPrice = StringFunc.diKurangi(_product.getSalePrice(), totalProdDiscAmount);
                                edtDiscountPrice.setText(StringFunc.toDollar(discountPrice));
                            } else {
                                edtDiscountPrice.setText(StringFunc.toDollar(_product.getSalePrice()));
                            }
                        } else {
                            double discountPrice = StringFunc.diKurangi(_product.getSalePrice(), discountValue);
                            edtDiscountPrice.setText(StringFunc.toDollar(discountPrice));
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String discountType = "MONEY";
                        if (swDiscountType.isChecked()) {
                            discountType = "PERCENTAGE";
                        }
                        double discountAmount = StringFunc.dollarToDouble(edtDiscountAmount.getText().toString().trim());
                        final double discountValue = StringFunc.dollarToDouble(edtDiscountValue.getText().toString().trim());
                        // Same rule as edit: with a value of zero or below nothing is sent and the
                        // form stays open.
                        if (discountValue > 0) {
                            Discount discount = new Discount();
                            discount.setProductUxid(_product.getUxid());
                            discount.setAmount(discountAmount);
                            discount.setType(discountType);
                            discount.setValue(discountValue);

                            final AsyncHttpClient myClient = new AsyncHttpClient();
                            PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                            myClient.setCookieStore(myCookieStore);
                            RequestParams params = new RequestParams();
                            // Keyed by the product's uxid under discount_product_uxid, whereas
                            // edit sends the existing discount's uxid under discount_uxid.
                            params.put("discount_product_uxid", discount.getProductUxid());
                            params.put("discount_amount", discount.getAmount());
                            params.put("discount_type", discount.getType());
                            params.put("discount_value", discount.getValue());
                            myClient.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/product/discount_cart_add/", params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    loading.show();
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                                    // Hidden before parsing, as in edit, so a reply that fails to
                                    // parse leaves no overlay behind.
                                    loading.hide();
                                    String response = new String(bytes);
                                    try {
                                        JSONObject mainObject = new JSONObject(response);
                                        String mProductStr = mainObject.getString("product");
                                        mProduct = new Product(mProductStr);
                                        String mDiscountListStr = mainObject.getString("discount_list");
                                        JSONArray mDiscountListArray = new JSONArray(mDiscountListStr);
                                        mDiscountList.clear();
                                        if (mDiscountListArray.length() > 0) {
                                            for (int a = 0; a < mDiscountListArray.length(); a++) {
                                                String discountStr = mDiscountListArray.getString(a);
                                                Discount discount = new Discount(discountStr);
                                                mDiscountList.add(discount);
                                            }
                                        }
                                        onDiscountInterface.onResponse(mProduct, mDiscountList);
                                        dialog.dismiss();
                                    } catch (JSONException e) {
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                                    loading.hide();
                                }

                                @Override
                                public void onRetry(int retryNo) {
                                }
                            });
                        }
                    }
                });
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                edtDiscountAmount.setSelectAllOnFocus(true);
                edtDiscountAmount.requestFocus();
            }
        };
        // Only the title differs from edit; the buttons and layout are the same.
        builder.title("Tambah Diskon Belanja").positiveAction("SIMPAN").neutralAction("BATAL").contentView(R.layout.sika_frm_discount_cart_form);
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }
}
