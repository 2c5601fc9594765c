/*
 * Shows a modal product form dialog for goods and posts the entered values to a remote save or
 * update endpoint. There are three entry points: add starts from the current mProduct and a blank
 * name and code, addFromLib pre-fills every field from a given product, and edit pre-fills the
 * same way but sends the product's uxid to the update endpoint. All three share the instance
 * fields mProduct, mCategoryName and onProcess, so the category picker, the save handler and the
 * response callbacks all read and write the same state. A save copies the widgets into mProduct
 * and requires a non-empty name and code. It then posts form parameters, shows a loading indicator
 * while the request runs, and hands any returned product to the caller's OnProduct.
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

public class ProductGoodsForm{

    /**
     * Used for every dialog, picker, scanner, toast, preference read and cookie store this form
     * creates, so it must be a context that can host dialogs.
     */
    Context mContext;
    AppPreferences appPreferences;
    /**
     * One loading indicator is shared by every request this instance sends; it is shown in onStart
     * and hidden in onSuccess and onFailure.
     */
    Loading loading;
    /**
     * Holds the product being edited; each save writes the widget values into it. It outlives a
     * single dialog, so a later add() on the same instance starts its switches, weight, sold and
     * rating from whatever product the previous call left here.
     */
    Product mProduct = new Product();
    /**
     * Category chosen for the next save; it is written by the picker or the new-category form and
     * read when the save button copies values into mProduct. An empty string is sent as is,
     * because the category is not validated.
     */
    String mCategoryName = "";

    /**
     * This blocks a second save while a request is in flight. It is set just before the request is
     * built and cleared in onSuccess, in onFailure, or when the loading indicator is dismissed. A
     * path that ends the request without reaching any of these leaves every later save on this
     * instance ignored.
     */
    boolean onProcess = false;

    /**
     * Builds its preferences and loading helpers once from the given context; no dialog is shown
     * until add, addFromLib or edit is called.
     */
    public ProductGoodsForm(Context mContext) {
        this.mContext = mContext;
        appPreferences = new AppPreferences(this.mContext);
        loading = new Loading(this.mContext);
    }

    /**
     * Receives the product parsed from the server's "product" field after a save or update; it is
     * called only when the response parses as JSON and has that field.
     */
    public interface OnProduct{
        void onFinish(Product product);
    }

    /**
     * Presets the category so the button shows it when the dialog opens; the user can still change
     * it through the picker.
     */
    public void add(final String category_name,final OnProduct onProduct){
        mCategoryName = category_name;
        add(onProduct);
    }

    /**
     * Opens the empty add form. It does not reset mProduct, so the switch states and the weight,
     * sold and rating values come from the Product created with this instance or from the last one
     * assigned by addFromLib or edit.
     */
    public void add(final OnProduct onProduct){

        // The dialog is configured inside onBuildDone because the content views from the layout
        // set on the builder only exist once the dialog has been built.
        final Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){

            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The dialog cannot be closed with back or by touching outside it, so it closes
                // only through the cancel button or a save whose status is "OK".
                dialog.cancelable(false);

                final Button buttonCategory = dialog.findViewById(R.id.buttonCategory);

                // With no preset category the button keeps the label from the layout.
                if(!TextUtils.isEmpty(mCategoryName)) {
                    buttonCategory.setText(mCategoryName);
                }

                // Each click opens a new category picker; a picked or newly created category
                // updates both the button label and mCategoryName, so the next save uses it.
                buttonCategory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        CategoryProductPickModal pickModal = new CategoryProductPickModal(mContext);
                        pickModal.open(new CategoryProductPickModal.OnOpen() {
                            @Override
                            public void onClick(Category category) {
                                buttonCategory.setText(category.getName());
                                mCategoryName = category.getName();
                            }

                            @Override
                            public void onNew() {
                                // Creating a category from the picker opens the category form, and
                                // the new category's name is applied as soon as that form reports
                                // it.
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

                final EditText edtProductName = dialog.findViewById(R.id.edtProductName);
                final EditText edtProductCode = dialog.findViewById(R.id.edtProductCode);
                // The AllCaps filter upper-cases typed text and text set with setText, including
                // scanned barcodes.
                edtProductCode.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
                final ImageButton buttonBarcode = dialog.findViewById(R.id.buttonBarcode);
                buttonBarcode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BarcodeScanner barcodeScanner = new BarcodeScanner(mContext);
                        // The first argument is passed to the scanner unchanged; each of the three
                        // forms passes its own string, and the scanned value replaces the code
                        // field.
                        barcodeScanner.open("CloudProductGoodsAdd", new BarcodeScanner.OnScan() {
                            @Override
                            public void onComplete(String barcode) {
                                edtProductCode.setText(barcode);
                            }
                        });
                    }
                });

                final EditText edtProductDetail = dialog.findViewById(R.id.edtProductDetail);
                // The detail field starts empty and the unit defaults to "pcs" for a new product;
                // the name, code and both prices keep whatever the layout provides.
                edtProductDetail.setText("");
                final EditText edtProductUnit = dialog.findViewById(R.id.edtProductUnit);
                edtProductUnit.setText("pcs");
                final EditText edtProductBasePrice = dialog.findViewById(R.id.edtProductBasePrice);
                final EditText edtProductSalePrice = dialog.findViewById(R.id.edtProductSalePrice);
                // Both price fields get a formatting watcher, and their text is read back at save
                // time through StringFunc.dollarToDouble.
                edtProductBasePrice.addTextChangedListener(new NumberUSDTextWatcher(edtProductBasePrice));
                edtProductSalePrice.addTextChangedListener(new NumberUSDTextWatcher(edtProductSalePrice));

                final Switch swProductVisibleInOnline = dialog.findViewById(R.id.swProductVisibleInOnline);
                // A switch is on only when the stored flag is exactly "1"; any other value, such
                // as "0", leaves it off. The getters must not return null, because equals is
                // called on their result.
                swProductVisibleInOnline.setChecked(mProduct.getVisibleInOnline().equals("1"));
                final Switch swProductVisibleInSales = dialog.findViewById(R.id.swProductVisibleInSales);
                swProductVisibleInSales.setChecked(mProduct.getVisibleInSales().equals("1"));
                final Switch swProductVisibleInPurchase = dialog.findViewById(R.id.swProductVisibleInPurchase);
                swProductVisibleInPurchase.setChecked(mProduct.getVisibleInPurchase().equals("1"));

                final EditText edtProductWeight = dialog.findViewById(R.id.edtProductWeight);
                edtProductWeight.addTextChangedListener(new NumberUSDTextWatcher(edtProductWeight));
                edtProductWeight.setText(StringFunc.toDollar(mProduct.getWeight()));
                final EditText edtProductSold = dialog.findViewById(R.id.edtProductSold);
                edtProductSold.addTextChangedListener(new NumberUSDTextWatcher(edtProductSold));
                edtProductSold.setText(StringFunc.toDollar(mProduct.getSold()));
                final EditText edtProductRating = dialog.findViewById(R.id.edtProductRating);
                edtProductRating.addTextChangedListener(new NumberUSDTextWatcher(edtProductRating));
                edtProductRating.setText(StringFunc.toDollar(mProduct.getRating()));
                final LinearLayout layProductWeight = dialog.findViewById(R.id.layProductWeight);
                // The weight row is forced visible in this form, whatever visibility the layout
                // gives it.
                layProductWeight.setVisibility(View.VISIBLE);

                // The save handler copies every field into mProduct, validates, and then sends one
                // request. If validation fails nothing is sent and no message is shown, and the
                // dialog stays open.
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The code is trimmed and upper-cased before
                        // StringFunc.removeNonAlphanumeric runs; for example, " ab-12 " becomes
                        // "AB-12" before that call. The code is checked for emptiness only after
                        // this cleaning.
                        String cleanCode = StringFunc.removeNonAlphanumeric(edtProductCode.getText().toString().trim().toUpperCase());

                        // mProduct is updated before validation and before the in-flight check, so
                        // a rejected or ignored click still leaves the widget values in the shared
                        // product.
                        mProduct.setCode(cleanCode);
                        mProduct.setType("GOODS");
                        mProduct.setName(edtProductName.getText().toString().trim());
                        // The type is always "GOODS" here, and the category comes from
                        // mCategoryName rather than from the button text.
                        mProduct.setCategoryName(mCategoryName);
                        mProduct.setDetail(edtProductDetail.getText().toString().trim());
                        mProduct.setUnit(edtProductUnit.getText().toString().trim());
                        mProduct.setBasePrice(StringFunc.dollarToDouble(edtProductBasePrice.getText().toString().trim()));
                        mProduct.setSalePrice(StringFunc.dollarToDouble(edtProductSalePrice.getText().toString().trim()));

                        // Switch states are stored as the strings "1" and "0", the same encoding
                        // the pre-fill code compares against.
                        String visibleInOnline = swProductVisibleInOnline.isChecked() ? "1":"0";
                        mProduct.setVisibleInOnline(visibleInOnline);
                        String visibleInSales = swProductVisibleInSales.isChecked() ? "1":"0";
                        mProduct.setVisibleInSales(visibleInSales);
                        String visibleInPurchase = swProductVisibleInPurchase.isChecked() ? "1":"0";
                        mProduct.setVisibleInPurchase(visibleInPurchase);

                        mProduct.setWeight(StringFunc.dollarToDouble(edtProductWeight.getText().toString().trim()));
                        mProduct.setSold(StringFunc.dollarToDouble(edtProductSold.getText().toString().trim()));
                        mProduct.setRating(StringFunc.dollarToDouble(edtProductRating.getText().toString().trim()));

                        // Both name and code must be non-empty after trimming; the code check uses
                        // the cleaned value, so a code made only of characters that the cleaning
                        // drops counts as empty.
                        if(!TextUtils.isEmpty(mProduct.getName())
                                && !TextUtils.isEmpty(mProduct.getCode())){


                            if(onProcess){
                                return;
                            }
                            // The flag is raised before the client and parameters are built, so a
                            // second tap that arrives while this handler still runs is also
                            // ignored.
                            onProcess = true;

                            // A new client is created for each save, and the loading indicator's
                            // dismiss handler cancels that client's requests.
                            final AsyncHttpClient myClient = new AsyncHttpClient();

                            // The persistent cookie store is built from the same context, so the
                            // request carries the cookies the app has kept from earlier requests.
                            myClient.setCookieStore(new PersistentCookieStore(mContext));

                            RequestParams rp = new RequestParams();

                            // Parameters are taken from mProduct after it has been updated, so
                            // they match what was just validated; the numbers and the "1"/"0"
                            // flags go out as form fields.
                            rp.put("product_category_name",mProduct.getCategoryName());
                            rp.put("product_code",mProduct.getCode());
                            rp.put("product_name",mProduct.getName());
                            rp.put("product_detail",mProduct.getDetail());
                            rp.put("product_unit",mProduct.getUnit());
                            rp.put("product_weight",mProduct.getWeight());
                            rp.put("product_base_price",mProduct.getBasePrice());
                            rp.put("product_sale_price",mProduct.getSalePrice());
                            rp.put("product_visible_in_online",mProduct.getVisibleInOnline());
                            rp.put("product_visible_in_sales",mProduct.getVisibleInSales());
                            rp.put("product_visible_in_purchase",mProduct.getVisibleInPurchase());
                            rp.put("product_sold",mProduct.getSold());
                            rp.put("product_rating",mProduct.getRating());

                            AppPreferences appPreferences = new AppPreferences(mContext);
                            String protocolHost = appPreferences.getString("protocolHost","https://");
                            // The save endpoint creates a product; unlike edit, no uxid is sent.
                            myClient.post(protocolHost + "api.example/staf_api/product/product_goods_save/", rp,new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {

                                    // The indicator appears when the request starts. Its dismiss
                                    // callback cancels every request on this client and clears
                                    // onProcess, so closing the indicator abandons the save.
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

                                    // onProcess is cleared before anything in the body is parsed,
                                    // so a malformed response still allows the next save.
                                    onProcess = false;

                                    loading.hide();

                                    // The body is decoded with the platform default charset before
                                    // it is parsed as a JSON object.
                                    String response = new String(responseBody);
                                    try {
                                        JSONObject jsonResponse = new JSONObject(response);
                                        try {
                                            // The caller is notified whenever a "product" field is
                                            // present, even if the status is not "OK"; a missing
                                            // field or an error inside the Product constructor is
                                            // silently skipped.
                                            String product_call = jsonResponse.getString("product");
                                            Product product = new Product(product_call);
                                            onProduct.onFinish(product);
                                        }catch (JSONException ignored){ }

                                        try {
                                            // Any server message is toasted whether the save
                                            // succeeded or not; a missing message is skipped.
                                            String message = jsonResponse.getString("message");
                                            Toast.makeText(mContext,message,Toast.LENGTH_LONG).show();
                                        }catch (JSONException ignored){ }

                                        // The dialog closes only when status is exactly "OK". A
                                        // missing status, a body that is not JSON, or any other
                                        // status leaves the form open for another try.
                                        String status = jsonResponse.getString("status");
                                        if(status.equals("OK")){

                                            dialog.dismiss();

                                        }
                                    } catch (JSONException ignored) { }

                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                                    // On a transport or HTTP error the flag is cleared and the
                                    // indicator hidden, with no message, so the form stays open
                                    // for a retry.
                                    onProcess = false;

                                    loading.hide();

                                }

                                // Retry notifications are ignored.
                                @Override
                                public void onRetry(int retryNo) { }

                            });


                        }

                    }
                });

                // Cancel closes the dialog without saving; it does not cancel a request already
                // sent.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        };

        // The add and addFromLib forms share the same title and layout, with a positive save
        // action and a neutral cancel action.
        builder.title("Tambah Barang")
                .positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_product_goods_form);

        // The dialog is built and shown at once; onBuildDone runs during build, before show.
        builder.build(mContext).show();

    }

    /**
     * Opens the add form pre-filled from an existing product and posts it to the save endpoint as
     * a new product. The given object itself becomes mProduct, so saving overwrites the caller's
     * instance with the form values.
     */
    public void addFromLib(Product product,final OnProduct onProduct){

        mProduct = product;
        // The category preset comes from the product, so the button shows that product's category
        // when it is not empty.
        mCategoryName = product.getCategoryName();

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){

            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.cancelable(false);

                final Button buttonCategory = dialog.findViewById(R.id.buttonCategory);

                if(!TextUtils.isEmpty(mCategoryName)) {
                    buttonCategory.setText(mCategoryName);
                }

                // Category selection works the same way as in add and updates the shared
                // mCategoryName.
                buttonCategory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        CategoryProductPickModal pickModal = new CategoryProductPickModal(mContext);
                        pickModal.open(new CategoryProductPickModal.OnOpen() {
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

                final EditText edtProductName = dialog.findViewById(R.id.edtProductName);
                // Unlike add, the name and code are pre-filled from the product; the code passes
                // through the AllCaps filter because setText runs after setFilters.
                edtProductName.setText(mProduct.getName());
                final EditText edtProductCode = dialog.findViewById(R.id.edtProductCode);
                edtProductCode.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
                edtProductCode.setText(mProduct.getCode());
                final ImageButton buttonBarcode = dialog.findViewById(R.id.buttonBarcode);
                buttonBarcode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BarcodeScanner barcodeScanner = new BarcodeScanner(mContext);
                        // This form passes its own scanner argument; a scan replaces the
                        // pre-filled code.
                        barcodeScanner.open("CloudProductGoodsAddFromLib", new BarcodeScanner.OnScan() {
                            @Override
                            public void onComplete(String barcode) {
                                edtProductCode.setText(barcode);
                            }
                        });
                    }
                });

                final EditText edtProductDetail = dialog.findViewById(R.id.edtProductDetail);
                edtProductDetail.setText(mProduct.getDetail());
                final EditText edtProductUnit = dialog.findViewById(R.id.edtProductUnit);
                edtProductUnit.setText(mProduct.getUnit());
                final EditText edtProductBasePrice = dialog.findViewById(R.id.edtProductBasePrice);
                final EditText edtProductSalePrice = dialog.findViewById(R.id.edtProductSalePrice);
                edtProductBasePrice.addTextChangedListener(new NumberUSDTextWatcher(edtProductBasePrice));
                edtProductSalePrice.addTextChangedListener(new NumberUSDTextWatcher(edtProductSalePrice));
                // The prices are set after their watchers are attached, so the product's values
                // are shown formatted; add leaves these fields unfilled.
                edtProductBasePrice.setText(StringFunc.toDollar(mProduct.getBasePrice()));
                edtProductSalePrice.setText(StringFunc.toDollar(mProduct.getSalePrice()));

                final Switch swProductVisibleInOnline = dialog.findViewById(R.id.swProductVisibleInOnline);
                // The switches reflect the given product's "1"/"0" flags and need non-null
                // getters, as in add.
                swProductVisibleInOnline.setChecked(mProduct.getVisibleInOnline().equals("1"));
                final Switch swProductVisibleInSales = dialog.findViewById(R.id.swProductVisibleInSales);
                swProductVisibleInSales.setChecked(mProduct.getVisibleInSales().equals("1"));
                final Switch swProductVisibleInPurchase = dialog.findViewById(R.id.swProductVisibleInPurchase);
                swProductVisibleInPurchase.setChecked(mProduct.getVisibleInPurchase().equals("1"));

                final EditText edtProductWeight = dialog.findViewById(R.id.edtProductWeight);
                edtProductWeight.addTextChangedListener(new NumberUSDTextWatcher(edtProductWeight));
                // Weight, sold and rating come from the given product rather than from the one the
                // instance was created with.
                edtProductWeight.setText(StringFunc.toDollar(mProduct.getWeight()));
                final EditText edtProductSold = dialog.findViewById(R.id.edtProductSold);
                edtProductSold.addTextChangedListener(new NumberUSDTextWatcher(edtProductSold));
                edtProductSold.setText(StringFunc.toDollar(mProduct.getSold()));
                final EditText edtProductRating = dialog.findViewById(R.id.edtProductRating);
                edtProductRating.addTextChangedListener(new NumberUSDTextWatcher(edtProductRating));
                edtProductRating.setText(StringFunc.toDollar(mProduct.getRating()));
                final LinearLayout layProductWeight = dialog.findViewById(R.id.layProductWeight);
                layProductWeight.setVisibility(View.VISIBLE);

                // The save logic matches add: widget values are copied into the shared product,
                // the name and cleaned code are validated, and a single request is sent under the
                // onProcess guard.
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // For example, a pre-filled "x 9" becomes "X 9" before
                        // StringFunc.removeNonAlphanumeric runs.
                        String cleanCode = StringFunc.removeNonAlphanumeric(edtProductCode.getText().toString().trim().toUpperCase());

                        mProduct.setCode(cleanCode);
                        mProduct.setType("GOODS");
                        mProduct.setName(edtProductName.getText().toString().trim());
                        mProduct.setCategoryName(mCategoryName);
                        mProduct.setDetail(edtProductDetail.getText().toString().trim());
                        mProduct.setUnit(edtProductUnit.getText().toString().trim());
                        mProduct.setBasePrice(StringFunc.dollarToDouble(edtProductBasePrice.getText().toString().trim()));
                        mProduct.setSalePrice(StringFunc.dollarToDouble(edtProductSalePrice.getText().toString().trim()));

                        String visibleInOnline = swProductVisibleInOnline.isChecked() ? "1":"0";
                        mProduct.setVisibleInOnline(visibleInOnline);
                        String visibleInSales = swProductVisibleInSales.isChecked() ? "1":"0";
                        mProduct.setVisibleInSales(visibleInSales);
                        String visibleInPurchase = swProductVisibleInPurchase.isChecked() ? "1":"0";
                        mProduct.setVisibleInPurchase(visibleInPurchase);

                        mProduct.setWeight(StringFunc.dollarToDouble(edtProductWeight.getText().toString().trim()));
                        mProduct.setSold(StringFunc.dollarToDouble(edtProductSold.getText().toString().trim()));
                        mProduct.setRating(StringFunc.dollarToDouble(edtProductRating.getText().toString().trim()));

                        // An empty name or cleaned code aborts silently and keeps the dialog open.
                        if(!TextUtils.isEmpty(mProduct.getName())
                                && !TextUtils.isEmpty(mProduct.getCode())){


                            // The guard runs after the caller's product has already been changed,
                            // so even an ignored tap updates it.
                            if(onProcess){
                                return;
                            }
                            onProcess = true;

                            final AsyncHttpClient myClient = new AsyncHttpClient();

                            myClient.setCookieStore(new PersistentCookieStore(mContext));

                            RequestParams rp = new RequestParams();

                            // The parameter set matches add, with no uxid, so the server receives
                            // a create request built from the library product's edited values.
                            rp.put("product_category_name",mProduct.getCategoryName());
                            rp.put("product_code",mProduct.getCode());
                            rp.put("product_name",mProduct.getName());
                            rp.put("product_detail",mProduct.getDetail());
                            rp.put("product_unit",mProduct.getUnit());
                            rp.put("product_weight",mProduct.getWeight());
                            rp.put("product_base_price",mProduct.getBasePrice());
                            rp.put("product_sale_price",mProduct.getSalePrice());
                            rp.put("product_visible_in_online",mProduct.getVisibleInOnline());
                            rp.put("product_visible_in_sales",mProduct.getVisibleInSales());
                            rp.put("product_visible_in_purchase",mProduct.getVisibleInPurchase());
                            rp.put("product_sold",mProduct.getSold());
                            rp.put("product_rating",mProduct.getRating());

                            AppPreferences appPreferences = new AppPreferences(mContext);
                            String protocolHost = appPreferences.getString("protocolHost","https://");
                            // This posts to the save endpoint, the same one add uses.
                            myClient.post(protocolHost + "api.example/staf_api/product/product_goods_save/", rp,new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {

                                    // Dismissing the indicator cancels this save and allows a new
                                    // one.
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

                                    // The flag is cleared first, so a later save is possible even
                                    // if parsing fails below.
                                    onProcess = false;

                                    loading.hide();

                                    String response = new String(responseBody);
                                    try {
                                        JSONObject jsonResponse = new JSONObject(response);
                                        try {
                                            String product_call = jsonResponse.getString("product");
                                            // The product returned by the server, not the caller's
                                            // mutated instance, is what reaches onFinish.
                                            Product product = new Product(product_call);
                                            onProduct.onFinish(product);
                                        }catch (JSONException ignored){ }

                                        try {
                                            String message = jsonResponse.getString("message");
                                            Toast.makeText(mContext,message,Toast.LENGTH_LONG).show();
                                        }catch (JSONException ignored){ }

                                        // A status other than "OK" keeps the form open, with only
                                        // the toast, if there was a message, to explain why.
                                        String status = jsonResponse.getString("status");
                                        if(status.equals("OK")){

                                            dialog.dismiss();

                                        }
                                    } catch (JSONException ignored) { }

                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                                    // Failures are silent apart from hiding the indicator; the
                                    // entered values stay in the dialog and in the caller's
                                    // product.
                                    onProcess = false;

                                    loading.hide();

                                }

                                @Override
                                public void onRetry(int retryNo) { }

                            });


                        }

                    }
                });

                // Cancel only closes the dialog; the caller's product keeps any values copied into
                // it by earlier save attempts.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        };

        builder.title("Tambah Barang")
                .positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_product_goods_form);

        builder.build(mContext).show();

    }

    /**
     * Opens the form for an existing product and posts the changes to the update endpoint, keyed
     * by the product's uxid. As in addFromLib, the given object becomes mProduct and is changed in
     * place on each save attempt.
     */
    public void edit(Product product,final OnProduct onProduct){

        mProduct = product;
        // The category comes from the product being edited; the picker can replace it for this
        // save.
        mCategoryName = mProduct.getCategoryName();

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){

            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.cancelable(false);

                final Button buttonCategory = dialog.findViewById(R.id.buttonCategory);

                if(!TextUtils.isEmpty(mCategoryName)) {
                    buttonCategory.setText(mCategoryName);
                }

                // Picker results go into the shared mCategoryName, which the save handler copies
                // into the product.
                buttonCategory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        CategoryProductPickModal pickModal = new CategoryProductPickModal(mContext);
                        pickModal.open(new CategoryProductPickModal.OnOpen() {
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

                final EditText edtProductName = dialog.findViewById(R.id.edtProductName);
                // The name and code are pre-filled, so a user who saves without touching them
                // resends the same values after the code is cleaned.
                edtProductName.setText(mProduct.getName());
                final EditText edtProductCode = dialog.findViewById(R.id.edtProductCode);
                edtProductCode.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
                edtProductCode.setText(mProduct.getCode());
                final ImageButton buttonBarcode = dialog.findViewById(R.id.buttonBarcode);
                buttonBarcode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BarcodeScanner barcodeScanner = new BarcodeScanner(mContext);
                        // This form passes its own scanner argument; a scanned value replaces the
                        // current code.
                        barcodeScanner.open("CLoudProductGoodsEdit", new BarcodeScanner.OnScan() {
                            @Override
                            public void onComplete(String barcode) {
                                edtProductCode.setText(barcode);
                            }
                        });
                    }
                });

                final EditText edtProductDetail = dialog.findViewById(R.id.edtProductDetail);
                edtProductDetail.setText(mProduct.getDetail());
                final EditText edtProductUnit = dialog.findViewById(R.id.edtProductUnit);
                edtProductUnit.setText(mProduct.getUnit());
                final EditText edtProductBasePrice = dialog.findViewById(R.id.edtProductBasePrice);
                final EditText edtProductSalePrice = dialog.findViewById(R.id.edtProductSalePrice);
                edtProductBasePrice.addTextChangedListener(new NumberUSDTextWatcher(edtProductBasePrice));
                edtProductSalePrice.addTextChangedListener(new NumberUSDTextWatcher(edtProductSalePrice));
                edtProductBasePrice.setText(StringFunc.toDollar(mProduct.getBasePrice()));
                edtProductSalePrice.setText(StringFunc.toDollar(mProduct.getSalePrice()));

                final Switch swProductVisibleInOnline = dialog.findViewById(R.id.swProductVisibleInOnline);
                swProductVisibleInOnline.setChecked(mProduct.getVisibleInOnline().equals("1"));
                final Switch swProductVisibleInSales = dialog.findViewById(R.id.swProductVisibleInSales);
                swProductVisibleInSales.setChecked(mProduct.getVisibleInSales().equals("1"));
                final Switch swProductVisibleInPurchase = dialog.findViewById(R.id.swProductVisibleInPurchase);
                swProductVisibleInPurchase.setChecked(mProduct.getVisibleInPurchase().equals("1"));

                final EditText edtProductWeight = dialog.findViewById(R.id.edtProductWeight);
                edtProductWeight.addTextChangedListener(new NumberUSDTextWatcher(edtProductWeight));
                edtProductWeight.setText(StringFunc.toDollar(mProduct.getWeight()));
                final EditText edtProductSold = dialog.findViewById(R.id.edtProductSold);
                edtProductSold.addTextChangedListener(new NumberUSDTextWatcher(edtProductSold));
                edtProductSold.setText(StringFunc.toDollar(mProduct.getSold()));
                final EditText edtProductRating = dialog.findViewById(R.id.edtProductRating);
                edtProductRating.addTextChangedListener(new NumberUSDTextWatcher(edtProductRating));
                edtProductRating.setText(StringFunc.toDollar(mProduct.getRating()));
                final LinearLayout layProductWeight = dialog.findViewById(R.id.layProductWeight);
                layProductWeight.setVisibility(View.VISIBLE);

                // The save handler is the same as in the add forms, except for the uxid parameter
                // and the update endpoint.
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The code is cleaned again on save, so a stored code that holds
                        // characters the cleaning drops may change when the product is updated.
                        String cleanCode = StringFunc.removeNonAlphanumeric(edtProductCode.getText().toString().trim().toUpperCase());

                        mProduct.setCode(cleanCode);
                        mProduct.setType("GOODS");
                        mProduct.setName(edtProductName.getText().toString().trim());
                        mProduct.setCategoryName(mCategoryName);
                        mProduct.setDetail(edtProductDetail.getText().toString().trim());
                        mProduct.setUnit(edtProductUnit.getText().toString().trim());
                        mProduct.setBasePrice(StringFunc.dollarToDouble(edtProductBasePrice.getText().toString().trim()));
                        mProduct.setSalePrice(StringFunc.dollarToDouble(edtProductSalePrice.getText().toString().trim()));

                        String visibleInOnline = swProductVisibleInOnline.isChecked() ? "1":"0";
                        mProduct.setVisibleInOnline(visibleInOnline);
                        String visibleInSales = swProductVisibleInSales.isChecked() ? "1":"0";
                        mProduct.setVisibleInSales(visibleInSales);
                        String visibleInPurchase = swProductVisibleInPurchase.isChecked() ? "1":"0";
                        mProduct.setVisibleInPurchase(visibleInPurchase);

                        mProduct.setWeight(StringFunc.dollarToDouble(edtProductWeight.getText().toString().trim()));
                        mProduct.setSold(StringFunc.dollarToDouble(edtProductSold.getText().toString().trim()));
                        mProduct.setRating(StringFunc.dollarToDouble(edtProductRating.getText().toString().trim()));

                        // Validation matches the other forms, and a failure is silent.
                        if(!TextUtils.isEmpty(mProduct.getName())
                                && !TextUtils.isEmpty(mProduct.getCode())){


                            if(onProcess){
                                return;
                            }
                            // The flag is set before the update request is built; it is cleared by
                            // the response callbacks or by dismissing the indicator.
                            onProcess = true;

                            final AsyncHttpClient myClient = new AsyncHttpClient();

                            myClient.setCookieStore(new PersistentCookieStore(mContext));

                            RequestParams rp = new RequestParams();

                            // The uxid identifies which stored product the update applies to; it
                            // is not shown in the form, so it always comes from the product passed
                            // to edit.
                            rp.put("product_uxid",mProduct.getUxid());
                            rp.put("product_category_name",mProduct.getCategoryName());
                            rp.put("product_code",mProduct.getCode());
                            rp.put("product_name",mProduct.getName());
                            rp.put("product_detail",mProduct.getDetail());
                            rp.put("product_unit",mProduct.getUnit());
                            rp.put("product_weight",mProduct.getWeight());
                            rp.put("product_base_price",mProduct.getBasePrice());
                            rp.put("product_sale_price",mProduct.getSalePrice());
                            rp.put("product_visible_in_online",mProduct.getVisibleInOnline());
                            rp.put("product_visible_in_sales",mProduct.getVisibleInSales());
                            rp.put("product_visible_in_purchase",mProduct.getVisibleInPurchase());
                            rp.put("product_sold",mProduct.getSold());
                            rp.put("product_rating",mProduct.getRating());

                            AppPreferences appPreferences = new AppPreferences(mContext);
                            String protocolHost = appPreferences.getString("protocolHost","https://");
                            // This posts to the update endpoint instead of the save endpoint; the
                            // other parameters match those sent by the add forms.
                            myClient.post(protocolHost + "api.example/staf_api/product/product_goods_update/", rp,new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {

                                    // Dismissing the indicator cancels the update, but any values
                                    // already copied into the product stay there.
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
                                        JSONObject jsonResponse = new JSONObject(response);
                                        try {
                                            String product_call = jsonResponse.getString("product");
                                            // The caller receives a new Product built from the
                                            // server's "product" field, separate from the instance
                                            // passed to edit.
                                            Product product = new Product(product_call);
                                            onProduct.onFinish(product);
                                        }catch (JSONException ignored){ }

                                        try {
                                            String message = jsonResponse.getString("message");
                                            Toast.makeText(mContext,message,Toast.LENGTH_LONG).show();
                                        }catch (JSONException ignored){ }

                                        // The edit dialog closes only on an "OK" status; otherwise
                                        // it stays open with the user's changes.
                                        String status = jsonResponse.getString("status");
                                        if(status.equals("OK")){

                                            dialog.dismiss();

                                        }
                                    } catch (JSONException ignored) { }

                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                                    // An error response only clears the flag and hides the
                                    // indicator, with no message to the user.
                                    onProcess = false;

                                    loading.hide();

                                }

                                @Override
                                public void onRetry(int retryNo) { }

                            });


                        }

                    }
                });

                // Closing without saving keeps the changes already written into the caller's
                // product by earlier save attempts.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        };

        // Only the title differs from the add forms; the layout and action labels are the same.
        builder.title("Edit Barang")
                .positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_product_goods_form);

        // Building runs onBuildDone, which fills every field from the product before the dialog
        // appears.
        builder.build(mContext).show();
    }

}
