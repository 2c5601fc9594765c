/*
 * Shows a modal form for creating or editing a service-type product and posts its fields to a save
 * or update endpoint on the server. Both add and edit build the same dialog layout and wire a
 * category picker, a barcode scanner and input fields in onBuildDone. On the positive action they
 * copy the fields into mProduct, check name and code, then send them with AsyncHttpClient.
 * mProduct, mCategoryName, onProcess and loading are instance state shared by every dialog this
 * object opens, so a later call on the same instance starts from what the earlier one left. The
 * caller gets the result through OnProduct.onFinish, which is called only when the server's JSON
 * reply has a product entry.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Category;
import com.peldetor.id.staf.model.Product;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.util.NumberUSDTextWatcher;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.Switch;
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

public class ProductServicesForm {

    /**
     * Used for preferences, the loading overlay, toasts, and the picker, form and scanner helpers
     * opened from the dialog.
     */
    Context mContext;
    /**
     * Product the form reads from and writes into. Add starts from this fresh instance, edit
     * replaces it with the caller's object, and each save handler overwrites its fields before
     * checking them, so fields change even when the save stops early.
     */
    Product mProduct = new Product();
    /**
     * Category name shown on the category button and sent as product_category_name. It is set by
     * add(String, ...), by edit, or by a choice in the category dialog, and it is kept between
     * calls on this instance.
     */
    String mCategoryName = "";
    AppPreferences appPreferences;
    /**
     * One loading overlay reused by every request this instance sends.
     */
    Loading loading;
    /**
     * True while a save or update request is pending; add and edit share this flag on the same
     * instance.
     */
    boolean onProcess = false;

    /**
     * Only stores the context and builds helpers; no dialog is shown until add or edit is called.
     */
    public ProductServicesForm(Context context) {
        mContext = context;
        appPreferences = new AppPreferences(mContext);
        loading = new Loading(mContext);
    }

    /**
     * Presets mCategoryName before opening the add dialog, so the category button starts with this
     * name and it is sent unless the user picks another.
     */
    public void add(String categoryName, final OnProduct onProduct) {
        this.mCategoryName = categoryName;
        add(onProduct);
    }

    /**
     * Opens an empty add dialog. The category comes from mCategoryName as it stands, which may
     * hold a value left by an earlier add or edit on this instance.
     */
    public void add(final OnProduct onProduct) {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {

            @Override
            protected void onBuildDone(final Dialog dialog) {

                dialog.layoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Makes the dialog non-cancelable, leaving BATAL and a save reply with status OK
                // as the dismiss calls in this code.
                dialog.cancelable(false);

                final com.norritec.mymaterial.widget.Button buttonCategory = (com.norritec.mymaterial.widget.Button) dialog.findViewById(R.id.buttonCategory);
                // An empty name leaves the button's layout text in place.
                if (!TextUtils.isEmpty(mCategoryName)) {
                    buttonCategory.setText(mCategoryName);
                }
                buttonCategory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Picking an existing category or creating a new one both update the
                        // button text and mCategoryName together, so the name shown is the name
                        // sent. onClose leaves the previous choice.
                        new CategoryProductPickModal(mContext).open(new CategoryProductPickModal.OnOpen() {

                            @Override
                            public void onClick(Category category) {
                                buttonCategory.setText(category.getName());
                                mCategoryName = category.getName();
                            }

                            @Override
                            public void onClose() {

                            }

                            @Override
                            public void onNew() {

                                // A category created here becomes the choice right away, without a
                                // return to the picker.
                                new CategoryProductForm(mContext).add(new CategoryProductForm.OnCategory() {

                                    @Override
                                    public void onFinish(Category category) {
                                        buttonCategory.setText(category.getName());
                                        mCategoryName = category.getName();
                                    }
                                });
                            }
                        });
                    }
                });

                final EditText edtProductName = (EditText) dialog.findViewById(R.id.edtProductName);

                final EditText edtProductCode = (EditText) dialog.findViewById(R.id.edtProductCode);
                // AllCaps uppercases typed input. The save handler also trims and uppercases, so
                // the stored code is in capitals however it was entered.
                edtProductCode.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

                final com.norritec.mymaterial.widget.ImageButton buttonBarcode = (com.norritec.mymaterial.widget.ImageButton) dialog.findViewById(R.id.buttonBarcode);
                buttonBarcode.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The scanned text replaces the whole code field. The tag string passed
                        // first differs between add and edit.
                        new BarcodeScanner(mContext).open("CloudProductServicesAdd", new BarcodeScanner.OnScan() {

                            @Override
                            public void onComplete(String text) {
                                edtProductCode.setText(text);
                            }
                        });
                    }
                });

                final EditText edtProductDetail = (EditText) dialog.findViewById(R.id.edtProductDetail);
                // Detail starts empty and unit starts as srv for a new service; the user may
                // change both.
                edtProductDetail.setText("");

                final EditText edtProductUnit = (EditText) dialog.findViewById(R.id.edtProductUnit);
                edtProductUnit.setText("srv");


                final Switch swProductVisibleInOnline = (Switch) dialog.findViewById(R.id.swProductVisibleInOnline);
                // Switch start states come from mProduct. On a first add that is a fresh Product;
                // later it holds whatever the last save or edit on this instance put there.
                swProductVisibleInOnline.setChecked(mProduct.getVisibleInOnline().equals("1"));

                final EditText edtProductSalePrice = (EditText) dialog.findViewById(R.id.edtProductSalePrice);
                // The watcher is attached to the price field, and the save handler turns that text
                // back into a number with dollarToDouble.
                edtProductSalePrice.addTextChangedListener(new NumberUSDTextWatcher(edtProductSalePrice));

                final Switch swProductVisibleInSales = (Switch) dialog.findViewById(R.id.swProductVisibleInSales);
                swProductVisibleInSales.setChecked(mProduct.getVisibleInSales().equals("1"));


                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Every field is copied into mProduct before the empty checks, so a
                        // rejected tap still overwrites the product held in memory. Example: a
                        // code typed as " ab12 " becomes "AB12" after trim and toUpperCase, then
                        // goes through removeNonAlphanumeric.
                        final String code = StringFunc.removeNonAlphanumeric(edtProductCode.getText().toString().trim().toUpperCase());
                        mProduct.setCode(code);
                        // The type is set on the object but is not among the request parameters
                        // below.
                        mProduct.setType("SERVICES");
                        mProduct.setName(edtProductName.getText().toString().trim());
                        mProduct.setCategoryName(mCategoryName);
                        mProduct.setDetail(edtProductDetail.getText().toString().trim());
                        mProduct.setUnit(edtProductUnit.getText().toString().trim());
                        // Services get a base price of 0; sale price is the only price this form
                        // edits.
                        mProduct.setBasePrice(0);
                        mProduct.setSalePrice(StringFunc.dollarToDouble(edtProductSalePrice.getText().toString().trim()));

                        // Switches map to strings: checked sends "1" and unchecked sends "0".
                        // Purchase visibility is always sent as "0" from this form.
                        final String vvisibleInOnline = (swProductVisibleInOnline.isChecked() ? "1" : "0");
                        mProduct.setVisibleInOnline(vvisibleInOnline);

                        final String vvisibleInSales = (swProductVisibleInSales.isChecked() ? "1" : "0");
                        mProduct.setVisibleInSales(vvisibleInSales);

                        mProduct.setVisibleInPurchase("0");

                        // A missing name or code makes the tap do nothing, with no message to the
                        // user.
                        if (TextUtils.isEmpty(mProduct.getName())) return;
                        if (TextUtils.isEmpty(mProduct.getCode())) return;

                        // This guard stops a second tap on the save button from sending another
                        // request while one is in flight. It clears in onSuccess or onFailure, or
                        // when the request is cancelled through the loading dialog.
                        if (onProcess) return;

                        onProcess = true;
                        // A new client is made for each save. The persistent cookie store lets
                        // cookies saved by earlier requests through that store go out with this
                        // post.
                        final AsyncHttpClient myClient = new AsyncHttpClient();
                        myClient.setCookieStore(new PersistentCookieStore(mContext));
                        final RequestParams params = new RequestParams();
                        params.put("product_category_name", mProduct.getCategoryName());
                        params.put("product_code", mProduct.getCode());
                        params.put("product_name", mProduct.getName());
                        params.put("product_detail", mProduct.getDetail());
                        params.put("product_unit", mProduct.getUnit());
                        // Weight has no field in this form, so whatever mProduct already holds is
                        // sent.
                        params.put("product_weight", mProduct.getWeight());
                        params.put("product_base_price", mProduct.getBasePrice());
                        params.put("product_sale_price", mProduct.getSalePrice());
                        params.put("product_visible_in_online", mProduct.getVisibleInOnline());
                        params.put("product_visible_in_sales", mProduct.getVisibleInSales());
                        params.put("product_visible_in_purchase", mProduct.getVisibleInPurchase());

                        final String host = new AppPreferences(mContext).getString("protocolHost", "https://");

                        myClient.post(host + "app-server.example/staf_api/product/product_services_save/", params, new AsyncHttpResponseHandler() {

                            @Override
                            public void onStart() {

                                // If the user dismisses the loading overlay, onProcess is cleared
                                // and all requests of this client are cancelled, so the form can
                                // be saved again.
                                loading.show(new Loading.OnLoading() {
                                    @Override
                                    public void onDismiss() {
                                        onProcess = false;
                                        myClient.cancelAllRequests(true);
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                // The guard and overlay are reset before parsing, so a malformed
                                // reply still leaves the form usable.
                                onProcess = false;
                                loading.hide();
                                // The body is decoded with the platform default charset.
                                String s = new String(responseBody);

                                try {
                                    // Each key is read in its own try. A reply without product
                                    // skips the callback, one without message skips the toast, and
                                    // neither case stops the status check.
                                    JSONObject jsonobject = new JSONObject(s);

                                    try {
                                        String jsonobject_customer = jsonobject.getString("product");
                                        Product product = new Product(jsonobject_customer);
                                        // onFinish runs whenever a product is parsed, even if the
                                        // status below turns out not to be OK.
                                        onProduct.onFinish(product);
                                    } catch (JSONException e) {
                                    }

                                    try {
                                        String message = jsonobject.getString("message");
                                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                    } catch (JSONException e) {
                                    }

                                    // A missing status throws into the outer catch. Any status
                                    // other than OK keeps the dialog open so the user can correct
                                    // the fields and resubmit.
                                    String status = jsonobject.getString("status");
                                    if (status.equals("OK")) {
                                        dialog.dismiss();
                                    }

                                } catch (JSONException e) {
                                }

                            }

                            @Override
                            public void onRetry(int retryNo) {
                                // called when request is retried
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // On failure only the guard and overlay are reset; nothing is
                                // shown to the user and the dialog stays open with its input.
                                onProcess = false;

                                loading.hide();

                            }
                        });
                    }
                });

                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // BATAL just closes the dialog. Fields already copied into mProduct by an
                        // earlier rejected save stay changed.
                        dialog.dismiss();
                    }
                });
            }
        };
        // Add and edit use the same layout, so every view id looked up in onBuildDone must exist
        // in it.
        builder
                .title("Tambah Jasa")
                .positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_product_services_form);

        // The dialog is built and shown at once, and add returns without waiting for a save.
        Dialog simpleDialog = builder.build(mContext);
        simpleDialog.show();
    }

    /**
     * Edit assigns the caller's product to mProduct itself, not a copy. A save tap therefore
     * changes that object's fields directly, whether or not the server accepts them.
     */
    public void edit(final Product product, final OnProduct onProduct) {
        this.mProduct = product;
        // The category button starts from the product's category; picking another replaces it for
        // the save.
        this.mCategoryName = product.getCategoryName();

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {

            @Override
            protected void onBuildDone(final Dialog dialog) {

                dialog.layoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.cancelable(false);

                final com.norritec.mymaterial.widget.Button buttonCategory = (com.norritec.mymaterial.widget.Button) dialog.findViewById(R.id.buttonCategory);
                if (!TextUtils.isEmpty(mCategoryName)) {
                    buttonCategory.setText(mCategoryName);
                }
                buttonCategory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        new CategoryProductPickModal(mContext).open(new CategoryProductPickModal.OnOpen() {

                            @Override
                            public void onClick(Category category) {
                                buttonCategory.setText(category.getName());
                                mCategoryName = category.getName();
                            }

                            @Override
                            public void onClose() {

                            }

                            @Override
                            public void onNew() {

                                new CategoryProductForm(mContext).add(new CategoryProductForm.OnCategory() {

                                    @Override
                                    public void onFinish(Category category) {
                                        buttonCategory.setText(category.getName());
                                        mCategoryName = category.getName();
                                    }
                                });
                            }
                        });
                    }
                });

                final EditText edtProductName = (EditText) dialog.findViewById(R.id.edtProductName);
                // Unlike add, each field is prefilled from the product being edited.
                edtProductName.setText(mProduct.getName());

                final EditText edtProductCode = (EditText) dialog.findViewById(R.id.edtProductCode);
                edtProductCode.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                edtProductCode.setText(mProduct.getCode());

                final com.norritec.mymaterial.widget.ImageButton buttonBarcode = (com.norritec.mymaterial.widget.ImageButton) dialog.findViewById(R.id.buttonBarcode);
                buttonBarcode.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        new BarcodeScanner(mContext).open("CloudProductServicesEdit", new BarcodeScanner.OnScan() {

                            @Override
                            public void onComplete(String text) {
                                edtProductCode.setText(text);
                            }
                        });
                    }
                });

                final EditText edtProductDetail = (EditText) dialog.findViewById(R.id.edtProductDetail);
                edtProductDetail.setText(mProduct.getDetail());

                final EditText edtProductUnit = (EditText) dialog.findViewById(R.id.edtProductUnit);
                edtProductUnit.setText(mProduct.getUnit());

                final EditText edtProductSalePrice = (EditText) dialog.findViewById(R.id.edtProductSalePrice);
                // The watcher is attached before setText, so the prefilled price passes through it
                // as typed text would.
                edtProductSalePrice.addTextChangedListener(new NumberUSDTextWatcher(edtProductSalePrice));
                edtProductSalePrice.setText(StringFunc.toDollar(mProduct.getSalePrice()));

                final Switch swProductVisibleInOnline = (Switch) dialog.findViewById(R.id.swProductVisibleInOnline);
                swProductVisibleInOnline.setChecked(mProduct.getVisibleInOnline().equals("1"));

                final Switch swProductVisibleInSales = (Switch) dialog.findViewById(R.id.swProductVisibleInSales);
                swProductVisibleInSales.setChecked(mProduct.getVisibleInSales().equals("1"));


                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final String code = StringFunc.removeNonAlphanumeric(edtProductCode.getText().toString().trim().toUpperCase());
                        mProduct.setCode(code);
                        mProduct.setType("SERVICES");
                        mProduct.setName(edtProductName.getText().toString().trim());
                        mProduct.setCategoryName(mCategoryName);
                        mProduct.setDetail(edtProductDetail.getText().toString().trim());
                        mProduct.setUnit(edtProductUnit.getText().toString().trim());
                        mProduct.setBasePrice(0);
                        mProduct.setSalePrice(StringFunc.dollarToDouble(edtProductSalePrice.getText().toString().trim()));

                        final String vvisibleInOnline = (swProductVisibleInOnline.isChecked() ? "1" : "0");
                        mProduct.setVisibleInOnline(vvisibleInOnline);

                        final String vvisibleInSales = (swProductVisibleInSales.isChecked() ? "1" : "0");
                        mProduct.setVisibleInSales(vvisibleInSales);

                        mProduct.setVisibleInPurchase("0");

                        if (TextUtils.isEmpty(mProduct.getName())) return;
                        if (TextUtils.isEmpty(mProduct.getCode())) return;
                        // Same one-request-at-a-time guard as the add form. One flag covers both
                        // forms because they share this instance.
                        if (onProcess) return;

                        onProcess = true;
                        final AsyncHttpClient myClient = new AsyncHttpClient();

                        myClient.setCookieStore(new PersistentCookieStore(mContext));
                        final RequestParams params = new RequestParams();
                        // product_uxid is sent so the server can tell which product to update. It
                        // is the one parameter the add request lacks.
                        params.put("product_uxid", mProduct.getUxid());
                        params.put("product_category_name", mProduct.getCategoryName());
                        params.put("product_code", mProduct.getCode());
                        params.put("product_name", mProduct.getName());
                        params.put("product_detail", mProduct.getDetail());
                        params.put("product_unit", mProduct.getUnit());
                        params.put("product_weight", mProduct.getWeight());
                        params.put("product_base_price", mProduct.getBasePrice());
                        params.put("product_sale_price", mProduct.getSalePrice());
                        params.put("product_visible_in_online", mProduct.getVisibleInOnline());
                        params.put("product_visible_in_sales", mProduct.getVisibleInSales());
                        params.put("product_visible_in_purchase", mProduct.getVisibleInPurchase());

                        final String host = new AppPreferences(mContext).getString("protocolHost", "https://");

                        // Same reply handling as the add form, but posted to the update path.
                        myClient.post(host + "app-server.example/staf_api/product/product_services_update/", params, new AsyncHttpResponseHandler() {

                            @Override
                            public void onStart() {

                                loading.show(new Loading.OnLoading() {
                                    @Override
                                    public void onDismiss() {
                                        onProcess = false;
                                        myClient.cancelAllRequests(true);
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                onProcess = false;

                                loading.hide();
                                String s = new String(responseBody);

                                try {
                                    JSONObject jsonobject = new JSONObject(s);

                                    try {
                                        String jsonobject_product = jsonobject.getString("product");
                                        Product product = new Product(jsonobject_product);
                                        // The callback gets a new Product built from the reply,
                                        // separate from the object the form edited.
                                        onProduct.onFinish(product);
                                    } catch (JSONException e) {
                                    }

                                    try {
                                        String message = jsonobject.getString("message");
                                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                    } catch (JSONException e) {
                                    }

                                    String status = jsonobject.getString("status");
                                    if (status.equals("OK")) {
                                        dialog.dismiss();
                                    }

                                } catch (JSONException e) {
                                }

                            }

                            @Override
                            public void onRetry(int retryNo) {
                                // called when request is retried
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // Failure resets the guard and overlay and leaves the dialog open,
                                // as in the add form.
                                onProcess = false;

                                loading.hide();

                            }
                        });
                    }
                });

                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        };
        // Same layout and actions as add, with the edit title.
        builder
                .title("Edit Jasa")
                .positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_product_services_form);

        Dialog simpleDialog = builder.build(mContext);
        simpleDialog.show();
    }

    /**
     * Callback for a product returned in a save or update reply. It is called from the HTTP
     * success handler after the overlay is hidden.
     */
    public interface OnProduct {

        public void onFinish(Product product);
    }
}
