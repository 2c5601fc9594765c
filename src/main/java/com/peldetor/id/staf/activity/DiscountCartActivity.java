/*
 * Shows one product's code, name, base and sale prices with the cart discounts attached to it, and
 * lets the user add, edit or delete those discounts. onCreate reads the product JSON from the
 * launching intent and finishes if no non-empty product string is there; otherwise it binds the
 * views and calls discountOpen to load the current product and discount list from the server.
 * Successful results from that load, from the delete request and from the DiscountCartForm and
 * ProductGoodsForm callbacks all pass through updateView, which replaces mProduct and
 * mDiscountList and refills the adapter. Network calls use a PersistentCookieStore and a protocol
 * prefix read from AppPreferences.
 */
package com.peldetor.id.staf.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.DiscountCartAdapter;
import com.peldetor.id.staf.controller.DiscountCartForm;
import com.peldetor.id.staf.controller.ProductGoodsForm;
import com.peldetor.id.staf.model.Discount;
import com.peldetor.id.staf.model.Product;
import com.norritec.mybottomsheet.BottomSheet;
import com.norritec.mymaterial.app.Confirm;
import com.norritec.mymaterial.widget.ImageButton;
import com.norritec.mymaterial.widget.ListView;
import com.norritec.mymaterial.widget.ProgressView;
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

public class DiscountCartActivity extends Activity {

    Context mContext;
    ProgressView progressView;
    /**
     * Replaced from the intent extra, from each server response, by the product form and by every
     * updateView call; the empty default is only seen if onCreate finishes early.
     */
    Product mProduct = new Product();
    TextView txtProductCode, txtProductName, txtProductBasePrice, txtProductSalePrice;
    DiscountCartAdapter discountCartAdapter;
    /**
     * updateView reassigns this to whatever list the caller passes, so after a form callback it
     * refers to the form's list rather than this initial instance.
     */
    LinkedList<Discount> mDiscountList = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.sika_act_discount_cart_activity);
        // success stays false unless the bundle holds a non-empty "product" string, which is
        // parsed into mProduct; false leads to finish() below.
        boolean success = false;
        String extraString;
        Bundle mBundle = getIntent().getExtras();
        if (!mBundle.isEmpty()) {
            if (mBundle.containsKey("product")) {
                extraString = mBundle.getString("product");
                if (!TextUtils.isEmpty(extraString)) {
                    mProduct    = new Product(extraString);
                    success = true;
                }
            }
        }
        // On API 35 and up, pads the content view by the system bar insets so the layout is not
        // drawn under the status and navigation bars; left and right padding are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
                int paddingTop = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
                int paddingBottom = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
                v.setPadding(v.getPaddingLeft(), paddingTop, v.getPaddingRight(), paddingBottom);
                return windowInsets;
            });
        }
        // Views are looked up only when a product was read; updateView writes to these fields, so
        // it must not run before this block.
        if(success) {
            progressView    = (ProgressView) findViewById(R.id.progressView);
            txtProductCode = (TextView)findViewById(R.id.txtProductCode);
            txtProductCode.setText(mProduct.getCode());
            txtProductName = (TextView)findViewById(R.id.txtProductName);
            txtProductName.setText(mProduct.getName());
            txtProductBasePrice = (TextView)findViewById(R.id.txtProductBasePrice);
            txtProductBasePrice.setText(StringFunc.toDollar(mProduct.getBasePrice()));
            txtProductSalePrice = (TextView)findViewById(R.id.txtProductSalePrice);
            txtProductSalePrice.setText(StringFunc.toDollar(mProduct.getSalePrice()));

            ImageButton buttonAdd = (ImageButton) findViewById(R.id.buttonAdd);
            buttonAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The form gets the current product and reports back an updated product and
                    // full discount list, which replace what is shown.
                    new DiscountCartForm(mContext).add(mProduct, new DiscountCartForm.OnDiscount() {
                        @Override
                        public void onResponse(Product aProduct, LinkedList<Discount> aDiscountList) {
                            updateView(aProduct, aDiscountList);
                        }
                    });
                }
            });

            ImageButton buttonEdit           = (ImageButton) findViewById(R.id.buttonEdit);
            buttonEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only GOODS products open the edit form; for other types the button does
                    // nothing. After editing, the current mDiscountList is redrawn alongside the
                    // returned product.
                    if (mProduct.getType().equals("GOODS")) {
                        new ProductGoodsForm(mContext).edit(mProduct, new ProductGoodsForm.OnProduct() {
                            @Override
                            public void onFinish(Product aProduct) {
                                mProduct = aProduct;
                                updateView(mProduct, mDiscountList);
                            }
                        });
                    }
                }
            });

            ListView listView = (ListView) findViewById(R.id.listView);
            // Starts empty; rows appear once discountOpen or a form callback reaches updateView.
            discountCartAdapter = new DiscountCartAdapter(mContext, R.layout.sika_a_discount_cart_adapter, new LinkedList<>());
            listView.setAdapter(discountCartAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes the adapter, which updateView fills in mDiscountList order.
                    Discount mDiscount = discountCartAdapter.getItem(position);
                    option(mDiscount);
                }
            });

            discountOpen();
        }else {
            finish();
        }
    }

    /**
     * Posts the product's uxid to the discount_cart_open endpoint and expects a JSON object with a
     * "product" string and a "discount_list" array string. The progress view shows on start and
     * hides on success or failure. A malformed body or missing key is swallowed by the empty catch
     * blocks; if "discount_list" is missing, the new product is already stored in mProduct but
     * never shown.
     */
    private void discountOpen() {
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore cookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(cookieStore);
        RequestParams rp  = new RequestParams();
        rp.put("product_uxid", mProduct.getUxid());
        AppPreferences appPreferences = new AppPreferences(mContext);
        String api_url = appPreferences.getString("protocolHost", "https://")+"shop-api.example/staf_api/product/discount_cart_open/";

        client.post(api_url, rp, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);
                // Decodes the body with the platform default charset.
                String response = new String(responseBody);
                JSONObject json;
                try {
                    json = new JSONObject(response);
                    try {
                        String product = json.getString("product");
                        mProduct = new Product(product);
                        String discount_list = json.getString("discount_list");
                        JSONArray mJSONArray = new JSONArray(discount_list);
                        // The list is cleared in place and rebuilt, then passed to updateView,
                        // which assigns it back to mDiscountList and copies each entry into the
                        // adapter.
                        mDiscountList.clear();
                        // An empty array skips the loop and still reaches updateView, which then
                        // empties the adapter.
                        if (mJSONArray.length() > 0) {
                            for (int index = 0; index < mJSONArray.length(); index++) {
                                String mObjectStr = mJSONArray.getString(index);
                                Discount mModel = new Discount(mObjectStr);
                                mDiscountList.add(mModel);
                            }
                        }
                        updateView(mProduct, mDiscountList);
                    } catch (JSONException e) {}

                } catch (JSONException e) {}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });

    }

    private void updateView(Product aProduct, LinkedList<Discount> aDiscountList)
    {
        mProduct = aProduct;
        txtProductCode.setText(mProduct.getCode());
        txtProductName.setText(mProduct.getName());
        txtProductBasePrice.setText(StringFunc.toDollar(mProduct.getBasePrice()));
        txtProductSalePrice.setText(StringFunc.toDollar(mProduct.getSalePrice()));

        mDiscountList = aDiscountList;
        discountCartAdapter.clear();
        for (int i = 0; i < mDiscountList.size(); i++) {
            Discount mDiscount = mDiscountList.get(i);
            discountCartAdapter.add(mDiscount);
        }
    }

    /**
     * Opens a bottom sheet built from the sika_sheet_discount_cart menu; the listener compares its
     * int argument against menu item ids, so only the edit and delete items do anything.
     */
    private void option(final Discount aDiscount)
    {
        new BottomSheet.Builder(this).sheet(R.menu.sika_sheet_discount_cart).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case R.id.edit         :
                        // Like add, the edit form reports the updated product and discount list
                        // back to updateView.
                        new DiscountCartForm(mContext).edit(aDiscount, new DiscountCartForm.OnDiscount() {
                            @Override
                            public void onResponse(Product aProduct, LinkedList<Discount> aDiscountList) {
                                updateView(aProduct, aDiscountList);
                            }
                        });
                        break;

                    case R.id.delete       :
                        // Deletion runs only after the user confirms; choosing no does nothing.
                        new Confirm(mContext).open("YA", "TIDAK", "Yakin ingin hapus diskon ?", new Confirm.OnConfirm() {
                            @Override
                            public void onYes() {
                                // Same request and response handling as discountOpen, but posts
                                // the discount's uxid to the discount_cart_delete endpoint; the
                                // response carries the product and its remaining discounts.
                                AsyncHttpClient client = new AsyncHttpClient();

                                PersistentCookieStore cookieStore = new PersistentCookieStore(mContext);
                                client.setCookieStore(cookieStore);
                                RequestParams rp  = new RequestParams();
                                rp.put("discount_uxid", aDiscount.getUxid());
                                AppPreferences appPreferences = new AppPreferences(mContext);
                                String api_url = appPreferences.getString("protocolHost", "https://")+"shop-api.example/staf_api/product/discount_cart_delete/";

                                client.post(api_url, rp, new AsyncHttpResponseHandler() {

                                    @Override
                                    public void onStart() {
                                        progressView.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                        progressView.setVisibility(View.GONE);
                                        String response = new String(responseBody);
                                        JSONObject json;
                                        try {
                                            json = new JSONObject(response);
                                            try {
                                                String product = json.getString("product");
                                                mProduct = new Product(product);
                                                String discount_list = json.getString("discount_list");
                                                JSONArray mJSONArray = new JSONArray(discount_list);
                                                mDiscountList.clear();
                                                if (mJSONArray.length() > 0) {
                                                    for (int index = 0; index < mJSONArray.length(); index++) {
                                                        String mObjectStr = mJSONArray.getString(index);
                                                        Discount mModel = new Discount(mObjectStr);
                                                        mDiscountList.add(mModel);
                                                    }
                                                }
                                                updateView(mProduct, mDiscountList);
                                            } catch (JSONException e) {}

                                        } catch (JSONException e) {}
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                                        progressView.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onRetry(int retryNo) {

                                    }
                                });
                            }

                            @Override
                            public void onNo() {

                            }
                        });
                        break;
                }
            }
        }).show();
    }

}
