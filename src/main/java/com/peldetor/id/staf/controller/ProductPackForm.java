/*
 * Shows modal forms that create or update a product of type "PACK" and post it to a server
 * endpoint. add opens a mostly blank form, optionally with a preset category, and edit fills the
 * form from a given Product. On save, both copy the fields into the shared mProduct and send them
 * as form parameters with persistent cookies. Any product the server returns goes to the OnProduct
 * callback. The category comes from a picker or a new-category form and is held in mCategoryName
 * until the save. One onProcess flag and one Loading view on the instance gate the requests.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Category;
import com.peldetor.id.staf.model.Product;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.util.NumberUSDTextWatcher;
import com.norritec.mymaterial.widget.Button;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ImageButton;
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

/**
 * State lives on the instance and is not reset between calls. If add is called on an object that
 * already ran edit, the form starts from that edited product's switch flags and category, and the
 * next save writes into that same Product object.
 */
public class ProductPackForm {

    /**
     * Used for the dialogs, toasts, category and barcode screens, preference lookups and each
     * request's cookie store.
     */
    Context mContext;

    /**
     * A single Loading view is shared by every request from this instance. It is shown in onStart
     * and hidden in onSuccess or onFailure.
     */
    Loading loading;
    AppPreferences appPreferences;

    /**
     * Holds the form's working values. add writes into it on each save attempt, and edit replaces
     * it with the caller's object, so saves in edit mode change that object directly.
     */
    Product mProduct = new Product();
    /**
     * Empty means no category was chosen, so the category button keeps its layout text. It is
     * updated by add(String, OnProduct), the picker, or the new-category form, and read only when
     * saving.
     */
    String mCategoryName = "";

    /**
     * Guards against a second save while a request is in flight. It is cleared in onSuccess,
     * onFailure or when the loading view is dismissed, and both dialogs on this instance share it.
     */
    boolean onProcess = false;

    /**
     * Creates the preferences helper and the Loading view once, so later dialogs from this
     * instance share them.
     */
    public ProductPackForm(Context context) {

        mContext = context;
        appPreferences = new AppPreferences(mContext);
        loading = new Loading(mContext);
    }

    /**
     * Presets the category shown on the button and sent on save, then opens the same form as
     * add(OnProduct). The value stays set for later calls on this instance.
     */
    public void add(String CategoryName, final OnProduct onProduct) {

        mCategoryName = CategoryName;

        add(onProduct);
    }

    /**
     * Builds and shows the create dialog and returns at once. The result arrives later through
     * onProduct, and only if the server response carries a "product" key.
     */
    public void add(final OnProduct onProduct) {

        // The content layout is set on this builder below, before build() is called, so the
        // findViewById lookups in onBuildDone find the form's views.
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Back and outside taps do not close the form. Only BATAL, or a response whose
                // status is "OK", dismisses it.
                dialog.cancelable(false);

                final Button buttonCategory = (Button) dialog.findViewById(R.id.buttonCategory);
                // If mCategoryName is empty, the button keeps the text from the layout.
                if (!TextUtils.isEmpty(mCategoryName)) buttonCategory.setText(mCategoryName);
                buttonCategory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A picked or newly created category updates both the button label and
                        // mCategoryName, because the save handler reads the field, not the button.
                        CategoryProductPickModal categoryProductPickModal = new CategoryProductPickModal(mContext);
                        categoryProductPickModal.open(new CategoryProductPickModal.OnOpen() {
                            @Override
                            public void onClick(Category category) {
                                buttonCategory.setText(category.getName());
                                mCategoryName = category.getName();
                            }

                            @Override
                            public void onNew() {
                                CategoryProductForm categoryProductForm = new CategoryProductForm(mContext);
                                categoryProductForm.add(new CategoryProductForm.OnCategory() {
                                    @Override
                                    public void onFinish(Category category) {
                                        buttonCategory.setText(category.getName());
                                        mCategoryName = category.getName();
                                    }
                                });
                            }

                            // Closing the picker without a choice leaves the current category
                            // unchanged.
                            @Override
                            public void onClose() {

                            }
                        });
                    }
                });

                final EditText edtProductName = (EditText) dialog.findViewById(R.id.edtProductName);

                final EditText edtProductCode = (EditText) dialog.findViewById(R.id.edtProductCode);
                // This filter uppercases typed text. The save handler uppercases the code again,
                // so the stored code is uppercase however the text got into the field.
                edtProductCode.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

                ImageButton buttonBarcode = (ImageButton) dialog.findViewById(R.id.buttonBarcode);
                buttonBarcode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        BarcodeScanner barcodeScanner = new BarcodeScanner(mContext);
                        // The first argument labels this scan as coming from the add form; edit
                        // passes its own label. The scanned text simply replaces the code field.
                        barcodeScanner.open("CloudProductPackAdd", new BarcodeScanner.OnScan() {
                            @Override
                            public void onComplete(String Code) {
                                edtProductCode.setText(Code);
                            }
                        });
                    }
                });

                final EditText edtProductDetail = (EditText) dialog.findViewById(R.id.edtProductDetail);
                // A new pack starts with an empty detail and the unit "box". edit fills both from
                // the product instead.
                edtProductDetail.setText("");

                final EditText edtProductUnit = (EditText) dialog.findViewById(R.id.edtProductUnit);
                edtProductUnit.setText("box");

                final EditText edtProductSalePrice = (EditText) dialog.findViewById(R.id.edtProductSalePrice);
                // The sale price field is formatted as you type, and the save handler reads it
                // back with StringFunc.dollarToDouble.
                edtProductSalePrice.addTextChangedListener(new NumberUSDTextWatcher(edtProductSalePrice));

                final Switch swProductVisibleInOnline = (Switch) dialog.findViewById(R.id.swProductVisibleInOnline);
                // A switch is on only when the flag equals exactly "1"; any other value leaves it
                // off. The states come from mProduct, so they reflect the last product this
                // instance saved or edited.
                swProductVisibleInOnline.setChecked(mProduct.getVisibleInOnline().equals("1"));
                final Switch swProductVisibleInSales = (Switch) dialog.findViewById(R.id.swProductVisibleInSales);
                swProductVisibleInSales.setChecked(mProduct.getVisibleInSales().equals("1"));
                final Switch swProductVisibleInPurchase = (Switch) dialog.findViewById(R.id.swProductVisibleInPurchase);
                swProductVisibleInPurchase.setChecked(mProduct.getVisibleInPurchase().equals("1"));

                final EditText edtProductWeight = (EditText) dialog.findViewById(R.id.edtProductWeight);
                // Weight uses the same currency-style watcher and the same dollarToDouble parsing
                // as the sale price.
                edtProductWeight.addTextChangedListener(new NumberUSDTextWatcher(edtProductWeight));
                LinearLayout layProductWeight = (LinearLayout) dialog.findViewById(R.id.layProductWeight);
                // The weight row is always made visible here, so pack weight can be entered.
                layProductWeight.setVisibility(View.VISIBLE);

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The code is trimmed and uppercased before non-alphanumeric removal. For
                        // example, " ab12 " becomes "AB12" before that last step.
                        String productCode = StringFunc.removeNonAlphanumeric(edtProductCode.getText().toString().trim().toUpperCase());
                        mProduct.setCode(productCode);
                        // The type is always fixed to "PACK" by this form, whatever mProduct held
                        // before.
                        mProduct.setType("PACK");
                        mProduct.setName(edtProductName.getText().toString().trim());
                        mProduct.setCategoryName(mCategoryName);
                        mProduct.setDetail(edtProductDetail.getText().toString().trim());
                        mProduct.setUnit(edtProductUnit.getText().toString().trim());
                        mProduct.setSalePrice(StringFunc.dollarToDouble(edtProductSalePrice.getText().toString().trim()));
                        String visibleInOnline = (swProductVisibleInOnline.isChecked()) ? "1" : "0";
                        mProduct.setVisibleInOnline(visibleInOnline);
                        String visibleInSales = (swProductVisibleInSales.isChecked()) ? "1" : "0";
                        mProduct.setVisibleInSales(visibleInSales);
                        // The visibleInSales variable is reused here to carry the purchase switch
                        // state. The value stored for purchase comes from
                        // swProductVisibleInPurchase.
                        visibleInSales = (swProductVisibleInPurchase.isChecked()) ? "1" : "0";
                        mProduct.setVisibleInPurchase(visibleInSales);
                        mProduct.setWeight(StringFunc.dollarToDouble(edtProductWeight.getText().toString().trim()));

                        // Runs after the fields are already written into mProduct. An empty name
                        // or code stops the save silently, with no message, and leaves the dialog
                        // open.
                        if (TextUtils.isEmpty(mProduct.getName()) || TextUtils.isEmpty(mProduct.getCode())) return;
                        // Checked after validation, so a blocked save still refreshes mProduct.
                        // Setting the flag before the request starts keeps a second tap from
                        // sending a duplicate post.
                        if (onProcess) return;
                        onProcess = true;

                        // A new client for each save means cancelAllRequests in the loading
                        // dismiss callback cancels only this save. PersistentCookieStore keeps
                        // session cookies across clients and app restarts.
                        final AsyncHttpClient myClient = new AsyncHttpClient();
                        myClient.setCookieStore(new PersistentCookieStore(mContext));

                        RequestParams params = new RequestParams();
                        // The category is sent by name. An empty mCategoryName is sent as an empty
                        // string.
                        params.put("product_category_name", mProduct.getCategoryName());
                        params.put("product_code", mProduct.getCode());
                        params.put("product_name", mProduct.getName());
                        params.put("product_detail", mProduct.getDetail());
                        params.put("product_unit", mProduct.getUnit());
                        params.put("product_weight", mProduct.getWeight());
                        // The base price is not editable on this form. It is sent with whatever
                        // value mProduct already carries.
                        params.put("product_base_price", mProduct.getBasePrice());
                        params.put("product_sale_price", mProduct.getSalePrice());
                        params.put("product_visible_in_online", mProduct.getVisibleInOnline());
                        params.put("product_visible_in_sales", mProduct.getVisibleInSales());
                        params.put("product_visible_in_purchase", mProduct.getVisibleInPurchase());
                        // The stored "protocolHost" preference, or its default, is prefixed to the
                        // save endpoint path. A fresh AppPreferences is read each time.
                        myClient.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "shop-api.example/staf_api/product/product_pack_save/", params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                // Dismissing the loading view cancels the request and clears
                                // onProcess.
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
                                // The flag is cleared and the loading view hidden before parsing,
                                // so a malformed body cannot leave the form locked.
                                onProcess = false;
                                loading.hide();

                                // Decodes the body with the platform default charset.
                                String response = new String(responseBody);
                                try {
                                    JSONObject responseObject = new JSONObject(response);

                                    try {
                                        // The callback runs whenever "product" is present, even if
                                        // "status" is not "OK". A missing key only skips this
                                        // step.
                                        String productString = responseObject.getString("product");
                                        Product product = new Product(productString);
                                        onProduct.onFinish(product);
                                    } catch (JSONException e) {}

                                    try {
                                        // Any server "message" is shown as a long toast, for both
                                        // success and error statuses.
                                        String message = responseObject.getString("message");
                                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                    } catch (JSONException e) {}

                                    // Only the status "OK" closes the form. A missing "status"
                                    // throws to the outer catch, so the dialog stays open, and so
                                    // does a body that is not valid JSON.
                                    if (responseObject.getString("status").equals("OK")) dialog.dismiss();
                                } catch (JSONException e) {}
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // A transport or HTTP failure only resets the busy state. No
                                // message is shown, and the filled form stays open so the user can
                                // save again.
                                onProcess = false;
                                loading.hide();
                            }

                            @Override
                            public void onRetry(int retryNo) {
                            }
                        });
                    }
                });

                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Closes the form without saving. Values already copied into mProduct by
                        // an earlier blocked attempt stay there.
                        dialog.dismiss();
                    }
                });
            }
        };

        // Both actions and the shared form layout are set here. onBuildDone above depends on this
        // content view.
        builder
                .title("Tambah Paket")
                .positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_product_pack_form);

        // Showing the dialog triggers onBuildDone, which wires the listeners. Nothing is sent
        // until SIMPAN is tapped.
        builder.build(mContext).show();
    }

    /**
     * Opens the same form filled from the given product and posts changes to the update endpoint.
     * The caller's Product is edited in place, because mProduct holds the same reference.
     */
    public void edit(Product product, final OnProduct onProduct) {

        mProduct = product;
        // The product's category seeds the button and becomes the value sent, unless the user
        // picks another.
        mCategoryName = mProduct.getCategoryName();
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.cancelable(false);

                final Button buttonCategory = (Button) dialog.findViewById(R.id.buttonCategory);
                // An empty category name leaves the button with its layout text.
                if (!TextUtils.isEmpty(mCategoryName)) buttonCategory.setText(mCategoryName);
                buttonCategory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        CategoryProductPickModal categoryProductPickModal = new CategoryProductPickModal(mContext);
                        categoryProductPickModal.open(new CategoryProductPickModal.OnOpen() {
                            @Override
                            public void onClick(Category category) {
                                buttonCategory.setText(category.getName());
                                mCategoryName = category.getName();
                            }

                            @Override
                            public void onNew() {
                                CategoryProductForm categoryProductForm = new CategoryProductForm(mContext);
                                categoryProductForm.add(new CategoryProductForm.OnCategory() {
                                    @Override
                                    public void onFinish(Category category) {
                                        buttonCategory.setText(category.getName());
                                        mCategoryName = category.getName();
                                    }
                                });
                            }

                            @Override
                            public void onClose() {

                            }
                        });
                    }
                });

                final EditText edtProductName = (EditText) dialog.findViewById(R.id.edtProductName);
                // All text fields are filled from the product so an unchanged save posts the same
                // values back.
                edtProductName.setText(mProduct.getName());

                final EditText edtProductCode = (EditText) dialog.findViewById(R.id.edtProductCode);
                edtProductCode.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                // The stored code passes through the same AllCaps filter as typed text.
                edtProductCode.setText(mProduct.getCode());

                ImageButton buttonBarcode = (ImageButton) dialog.findViewById(R.id.buttonBarcode);
                buttonBarcode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        BarcodeScanner barcodeScanner = new BarcodeScanner(mContext);
                        // A different scanner label from add's, with the same effect on the code
                        // field.
                        barcodeScanner.open("CloudProductPackEdit", new BarcodeScanner.OnScan() {
                            @Override
                            public void onComplete(String Code) {
                                edtProductCode.setText(Code);
                            }
                        });
                    }
                });

                final EditText edtProductDetail = (EditText) dialog.findViewById(R.id.edtProductDetail);
                edtProductDetail.setText(mProduct.getDetail());

                final EditText edtProductUnit = (EditText) dialog.findViewById(R.id.edtProductUnit);
                edtProductUnit.setText(mProduct.getUnit());

                final EditText edtProductSalePrice = (EditText) dialog.findViewById(R.id.edtProductSalePrice);
                edtProductSalePrice.addTextChangedListener(new NumberUSDTextWatcher(edtProductSalePrice));
                // The watcher is attached before setText, so the prefilled price is formatted the
                // same way typed input is.
                edtProductSalePrice.setText(StringFunc.toDollar(mProduct.getSalePrice()));

                final Switch swProductVisibleInOnline = (Switch) dialog.findViewById(R.id.swProductVisibleInOnline);
                // A product flag other than exactly "1" shows as off, and saving then sends "0".
                swProductVisibleInOnline.setChecked(mProduct.getVisibleInOnline().equals("1"));
                final Switch swProductVisibleInSales = (Switch) dialog.findViewById(R.id.swProductVisibleInSales);
                swProductVisibleInSales.setChecked(mProduct.getVisibleInSales().equals("1"));
                final Switch swProductVisibleInPurchase = (Switch) dialog.findViewById(R.id.swProductVisibleInPurchase);
                swProductVisibleInPurchase.setChecked(mProduct.getVisibleInPurchase().equals("1"));

                final EditText edtProductWeight = (EditText) dialog.findViewById(R.id.edtProductWeight);
                edtProductWeight.addTextChangedListener(new NumberUSDTextWatcher(edtProductWeight));
                edtProductWeight.setText(StringFunc.toDollar(mProduct.getWeight()));
                LinearLayout layProductWeight = (LinearLayout) dialog.findViewById(R.id.layProductWeight);
                layProductWeight.setVisibility(View.VISIBLE);

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Same normalization as in add, so an existing code may be rewritten on
                        // save if it had lowercase or other characters.
                        String productCode = StringFunc.removeNonAlphanumeric(edtProductCode.getText().toString().trim().toUpperCase());
                        mProduct.setCode(productCode);
                        mProduct.setType("PACK");
                        mProduct.setName(edtProductName.getText().toString().trim());
                        mProduct.setCategoryName(mCategoryName);
                        mProduct.setDetail(edtProductDetail.getText().toString().trim());
                        mProduct.setUnit(edtProductUnit.getText().toString().trim());
                        mProduct.setSalePrice(StringFunc.dollarToDouble(edtProductSalePrice.getText().toString().trim()));
                        String visibleInOnline = (swProductVisibleInOnline.isChecked()) ? "1" : "0";
                        mProduct.setVisibleInOnline(visibleInOnline);
                        String visibleInSales = (swProductVisibleInSales.isChecked()) ? "1" : "0";
                        mProduct.setVisibleInSales(visibleInSales);
                        // The reused visibleInSales variable carries the purchase switch state
                        // here too.
                        visibleInSales = (swProductVisibleInPurchase.isChecked()) ? "1" : "0";
                        mProduct.setVisibleInPurchase(visibleInSales);
                        mProduct.setWeight(StringFunc.dollarToDouble(edtProductWeight.getText().toString().trim()));

                        // Fields are already written into the caller's Product when this check
                        // returns, so a blocked save still changes that object.
                        if (TextUtils.isEmpty(mProduct.getName()) || TextUtils.isEmpty(mProduct.getCode())) return;
                        if (onProcess) return;
                        onProcess = true;

                        // As in add, this fresh client is what the loading dismiss callback
                        // cancels.
                        final AsyncHttpClient myClient = new AsyncHttpClient();
                        myClient.setCookieStore(new PersistentCookieStore(mContext));

                        RequestParams params = new RequestParams();
                        // Only the update request sends this identifier, which tells the server
                        // which existing record to change.
                        params.put("product_uxid", mProduct.getUxid());
                        params.put("product_category_name", mProduct.getCategoryName());
                        params.put("product_code", mProduct.getCode());
                        params.put("product_name", mProduct.getName());
                        params.put("product_detail", mProduct.getDetail());
                        params.put("product_unit", mProduct.getUnit());
                        params.put("product_weight", mProduct.getWeight());
                        // The base price is passed back unchanged from the product being edited.
                        params.put("product_base_price", mProduct.getBasePrice());
                        params.put("product_sale_price", mProduct.getSalePrice());
                        params.put("product_visible_in_online", mProduct.getVisibleInOnline());
                        params.put("product_visible_in_sales", mProduct.getVisibleInSales());
                        params.put("product_visible_in_purchase", mProduct.getVisibleInPurchase());
                        // Same host prefix as add, with the update endpoint path.
                        myClient.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "shop-api.example/staf_api/product/product_pack_update/", params, new AsyncHttpResponseHandler() {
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
                                // The busy state is reset before parsing, as in add.
                                onProcess = false;
                                loading.hide();

                                String response = new String(responseBody);
                                JSONObject responseObject;
                                try {
                                    responseObject = new JSONObject(response);

                                    try {
                                        // The callback receives a Product built from the server's
                                        // "product" string, independent of the status check.
                                        String productString = responseObject.getString("product");
                                        Product product = new Product(productString);
                                        onProduct.onFinish(product);
                                    } catch (JSONException e) {}

                                    try {
                                        String message = responseObject.getString("message");
                                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                    } catch (JSONException e) {}

                                    // Unlike add, the status lookup has its own catch, so a
                                    // missing "status" only keeps the dialog open. It never
                                    // reaches the outer handler.
                                    try {
                                        if (responseObject.getString("status").equals("OK")) dialog.dismiss();
                                    } catch (JSONException e) {}
                                } catch (JSONException e) {
                                    // Only a body that is not valid JSON reaches this point, and
                                    // the trace is printed.
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // Failure resets the busy state and leaves the form open with the
                                // user's edits, though the caller's Product already holds them.
                                onProcess = false;
                                loading.hide();
                            }

                            @Override
                            public void onRetry(int retryNo) {
                            }
                        });
                    }
                });

                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Cancelling closes the form without sending. The caller's Product keeps
                        // any values written by an earlier blocked save.
                        dialog.dismiss();
                    }
                });
            }
        };

        // The content layout is shared with add; only the title differs.
        builder
                .title("Edit Paket")
                .positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_product_pack_form);

        // Shows the edit dialog and returns at once, and any result arrives through onProduct.
        builder.build(mContext).show();
    }

    /**
     * Callback for both forms. It gets a Product parsed from the server's "product" value, and it
     * can run before the dialog closes or while it stays open.
     */
    public interface OnProduct {
        void onFinish(Product product);
    }
}
