/*
 * Shows one pack-type product, passed in as a "product" string extra, together with the list of
 * packs that make it up, and lets the user add, edit and delete those packs through a remote API.
 * onCreate parses the extra, binds the header text views and the list, then calls paketOpen to
 * load the current state from the server. Each of the three POST requests (open, add, delete) uses
 * AsyncHttpClient with a persistent cookie store and a protocol prefix from AppPreferences. Every
 * successful reply carries "product" and "pack_list", which replace mProduct and mPackList before
 * updateView redraws the screen. Adding is a loop: after an add, the edit form opens for the new
 * pack, and when it returns the product picker opens again.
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
import com.peldetor.id.staf.adapter.PackAdapter;
import com.peldetor.id.staf.controller.PackEditForm;
import com.peldetor.id.staf.controller.ProductForPackSelectModal;
import com.peldetor.id.staf.controller.ProductImageForm;
import com.peldetor.id.staf.controller.ProductPackForm;
import com.peldetor.id.staf.model.Pack;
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

public class ProductPackActivity extends Activity {

    /**
     * Set to the activity itself in onCreate, then used to build forms, dialogs, cookie stores and
     * preferences.
     */
    Context mContext;

    /**
     * Starts as an empty Product and is replaced by the parsed extra; its uxid identifies the pack
     * in the open and add requests.
     */
    Product mProduct = new Product();
    /**
     * Holds the server's pack list; each success handler clears it and refills it in place before
     * passing it to updateView.
     */
    LinkedList<Pack> mPackList = new LinkedList<>();

    ProgressView progressView;
    PackAdapter packAdapter;

    /**
     * The pack handed to PackEditForm. It is set from the sheet's edit choice, or in
     * paketAddProduct to the returned pack whose item matches the product just added.
     */
    Pack mPackEdit = new Pack();

    TextView txtProductCode, txtProductName, txtProductSalePrice, txtProductBasePrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.sika_act_product_pack_activity);

        Bundle extras = getIntent().getExtras();
        boolean extrasFound = false;

        // Only a present, non-empty "product" string counts. A missing bundle, a missing key or an
        // empty string leaves extrasFound false, and the else branch below finishes the activity.
        if (extras != null && !extras.isEmpty()) {
            if (extras.containsKey("product")) {
                String aProduct = extras.getString("product");
                if (!TextUtils.isEmpty(aProduct)) {
                    mProduct = new Product(aProduct);
                    extrasFound = true;
                }
            }
        }

        // On API 35 and above the window is drawn edge to edge, so the root content view is padded
        // by the system bar insets at the top and bottom while its left and right padding are
        // kept. The insets are returned unconsumed so child views still receive them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
                int statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
                int navigationBarHeight = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
                v.setPadding(v.getPaddingLeft(), statusBarHeight, v.getPaddingRight(), navigationBarHeight);
                return insets;
            });
        }

        // Views are bound only when a product exists. Otherwise the activity finishes without
        // looking up views or sending a request.
        if (extrasFound) {

            progressView = findViewById(R.id.progressView);

            txtProductCode = findViewById(R.id.txtProductCode);
            txtProductCode.setText(mProduct.getCode());

            txtProductName = findViewById(R.id.txtProductName);
            txtProductName.setText(mProduct.getName());

            txtProductSalePrice = findViewById(R.id.txtProductSalePrice);
            txtProductSalePrice.setText(StringFunc.toDollar(mProduct.getSalePrice()));

            txtProductBasePrice = findViewById(R.id.txtProductBasePrice);
            txtProductBasePrice.setText(StringFunc.toDollar(mProduct.getBasePrice()));

            ImageButton buttonAdd = findViewById(R.id.buttonAdd);
            buttonAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picker opens with no category. The chosen product is added with an empty
                    // category name, which later makes paketAddProduct reopen this same unfiltered
                    // picker.
                    new ProductForPackSelectModal(mContext).open(new ProductForPackSelectModal.OnSelect() {
                        @Override
                        public void onClick(Product aProduct) {
                            paketAddProduct(aProduct, "");
                        }
                    });
                }
            });

            ImageButton buttonImage = findViewById(R.id.buttonImage);
            buttonImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ProductImageForm(mContext).open(mProduct, new ProductImageForm.OnImage() {
                        @Override
                        public void onFinish() {

                        }
                    });
                }
            });
            // The listener is attached, but the button is hidden straight away, so it cannot be
            // tapped while it stays GONE.
            buttonImage.setVisibility(View.GONE);

            ImageButton buttonEdit = findViewById(R.id.buttonEdit);
            buttonEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new ProductPackForm(mContext).edit(mProduct, new ProductPackForm.OnProduct() {
                        @Override
                        public void onFinish(Product aProduct) {
                            // The form returns the changed product, and the existing pack list is
                            // redrawn with it unchanged.
                            mProduct = aProduct;
                            updateView(mProduct, mPackList);
                        }
                    });
                }
            });

            ListView listView = findViewById(R.id.listView);
            // The adapter starts with its own empty list. Rows appear only when updateView copies
            // mPackList into it after a request succeeds.
            packAdapter = new PackAdapter(mContext, R.layout.sika_a_pack_adapter, new LinkedList<Pack>());
            listView.setAdapter(packAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tapped row opens the action sheet for that pack.
                    Pack aPack = packAdapter.getItem(position);
                    option(aPack);
                }
            });

            // Load data
            paketOpen();

        } else {
            finish();
        }
    }

    /**
     * Replaces the shared state and rebuilds the header and list. It writes to the views bound in
     * onCreate, so it can only run after that binding.
     */
    private void updateView(Product aProduct, LinkedList<Pack> aPackList) {

        mProduct = aProduct;
        mPackList = aPackList;

        // Clearing first keeps rows from piling up. For example, a reload that returns 3 packs
        // shows 3 rows, not 6.
        packAdapter.clear();

        txtProductCode.setText(mProduct.getCode());
        txtProductName.setText(mProduct.getName());
        txtProductSalePrice.setText(StringFunc.toDollar(mProduct.getSalePrice()));

        for (int x = 0; x < mPackList.size(); x++) {
            Pack aPack = mPackList.get(x);
            packAdapter.add(aPack);
        }

        txtProductBasePrice.setText(StringFunc.toDollar(mProduct.getBasePrice()));

    }

    /**
     * Posts product_uxid and expects JSON with "product" and "pack_list". Called once from
     * onCreate, and again when an add reply cannot be parsed.
     */
    public void paketOpen() {

        final AsyncHttpClient client = new AsyncHttpClient();

        // The persistent store keeps cookies across app runs, so cookies saved by earlier requests
        // are sent with this one.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("product_uxid", mProduct.getUxid());

        AppPreferences appPref = new AppPreferences(mContext);
        String protocolHost = appPref.getString("protocolHost", "https://");
        client.post(protocolHost + "shop.example/staf_api/product/pack_open/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // The progress view is shown while the request runs and hidden again in both
                // onSuccess and onFailure.
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                progressView.setVisibility(View.GONE);

                // called when response HTTP status is "200 OK"
                String response = new String(responseBody);

                try {
                    JSONObject respObject = new JSONObject(response);

                    String product = respObject.getString("product");
                    // The reply's product replaces the local one, so the header shows the server's
                    // current code, name and prices.
                    mProduct = new Product(product);

                    String paketListJson = respObject.getString("pack_list");
                    JSONArray paketListArray = new JSONArray(paketListJson);

                    // The list is emptied even when the reply's array is empty, so a pack with no
                    // items shows no rows.
                    mPackList.clear();
                    if (paketListArray.length() > 0) {
                        for (int i = 0; i < paketListArray.length(); i++) {

                            String paketJson = paketListArray.getString(i);
                            Pack aPack = new Pack(paketJson);

                            mPackList.add(aPack);

                        }
                    }

                    // Redraws using the freshly parsed product and the refilled list.
                    updateView(mProduct, mPackList);

                } catch (JSONException e) {

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the previous product and list stay on screen.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });

    }

    /**
     * Adds aProduct as a pack of the current product. aCategoryName carries the picker's category
     * filter through chained additions, and an empty string means no filter.
     */
    public void paketAddProduct(Product aProduct, String aCategoryName) {

        final AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        // The pack's own uxid and the chosen item's uxid identify the new entry on the server.
        params.put("pack_product_uxid", mProduct.getUxid());
        params.put("pack_item_product_uxid", aProduct.getUxid());

        AppPreferences appPref = new AppPreferences(mContext);
        String protocolHost = appPref.getString("protocolHost", "https://");
        client.post(protocolHost + "shop.example/staf_api/product/pack_add/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                progressView.setVisibility(View.GONE);

                // called when response HTTP status is "200 OK"
                String response = new String(responseBody);

                try {
                    JSONObject respObject = new JSONObject(response);

                    String product = respObject.getString("product");
                    mProduct = new Product(product);

                    String paketListJson = respObject.getString("pack_list");
                    JSONArray paketListArray = new JSONArray(paketListJson);

                    mPackList.clear();
                    if (paketListArray.length() > 0) {
                        for (int i = 0; i < paketListArray.length(); i++) {

                            String paketJson = paketListArray.getString(i);
                            Pack aPack = new Pack(paketJson);

                            mPackList.add(aPack);

                            // Finds the returned pack whose item product is the one just added;
                            // for example, adding product X selects the entry whose item uxid
                            // equals X's uxid. If no entry matches, mPackEdit keeps the value it
                            // already held.
                            if (aPack.getItemProductUxid().equals(aProduct.getUxid())) {
                                mPackEdit = aPack;
                            }

                        }

                        // The edit form opens only when the returned list is non-empty. Its
                        // callback redraws the screen and then reopens the picker, so the user
                        // moves through add, edit, add until they stop picking.
                        new PackEditForm(mContext).open(mPackEdit, new PackEditForm.OnEdit() {
                            @Override
                            public void onResponse(Product aProduct, LinkedList<Pack> aPackList) {
                                updateView(aProduct, aPackList);
                                // A non-empty category reopens the picker filtered by that
                                // category and passes the same name on, so later additions stay in
                                // that category.
                                if (aCategoryName.length() > 0) {
                                    new ProductForPackSelectModal(mContext).open(aCategoryName, new ProductForPackSelectModal.OnSelect() {
                                        @Override
                                        public void onClick(Product aProduct) {
                                            paketAddProduct(aProduct, aCategoryName);
                                        }
                                    });
                                } else {
                                    // An empty category reopens the unfiltered picker, matching
                                    // the path from the add button.
                                    new ProductForPackSelectModal(mContext).open(new ProductForPackSelectModal.OnSelect() {
                                        @Override
                                        public void onClick(Product aProduct) {
                                            paketAddProduct(aProduct, "");
                                        }
                                    });
                                }
                            }
                        });

                    }

                    // Runs straight after the form is opened, before the user finishes with it, so
                    // the list already shows the new pack underneath.
                    updateView(mProduct, mPackList);

                } catch (JSONException e) {
                    // When the reply cannot be parsed, the whole pack is reloaded so the screen
                    // matches the server.
                    paketOpen();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });

    }

    /**
     * Shows a bottom sheet titled with the pack's item product name, built from the
     * sika_sheet_pack menu. Edit reopens PackEditForm for this pack; delete asks for confirmation
     * and then posts the pack's uxid.
     */
    private void option(final Pack aPack) {

        new BottomSheet.Builder(this)
                .title(aPack.getItemProductName())
                .sheet(R.menu.sika_sheet_pack)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Only the edit and delete menu ids are handled; any other choice does
                        // nothing.
                        switch (which) {
                            case R.id.edit:
                                // The chosen pack becomes the one the form edits.
                                mPackEdit = aPack;

                                // The form's reply carries a new product and list, which replace
                                // the screen's state through updateView.
                                new PackEditForm(mContext).open(mPackEdit, new PackEditForm.OnEdit() {
                                    @Override
                                    public void onResponse(Product aProduct, LinkedList<Pack> aPackList) {
                                        updateView(aProduct, aPackList);
                                    }
                                });

                                break;
                            case R.id.delete:
                                // The message includes the item product's name; choosing no closes
                                // the dialog without a request.
                                new Confirm(mContext).open("YA", "TIDAK", "Yakin hapus produk " + aPack.getItemProductName() + " dari paket ?", new Confirm.OnConfirm() {
                                    @Override
                                    public void onNo() {

                                    }

                                    @Override
                                    public void onYes() {

                                        final AsyncHttpClient client = new AsyncHttpClient();

                                        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                                        client.setCookieStore(myCookieStore);

                                        RequestParams params = new RequestParams();
                                        // Only the pack's own uxid is sent; the reply still
                                        // carries the full product and its remaining pack list.
                                        params.put("pack_uxid", aPack.getUxid());

                                        AppPreferences appPref = new AppPreferences(mContext);
                                        String protocolHost = appPref.getString("protocolHost", "https://");
                                        client.post(protocolHost + "shop.example/staf_api/product/pack_delete/", params, new AsyncHttpResponseHandler() {

                                            @Override
                                            public void onStart() {
                                                progressView.setVisibility(View.VISIBLE);
                                            }

                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                                                progressView.setVisibility(View.GONE);

                                                // called when response HTTP status is "200 OK"
                                                String response = new String(responseBody);

                                                try {
                                                    JSONObject respObject = new JSONObject(response);

                                                    String product = respObject.getString("product");
                                                    // Reassigning mProduct here also refreshes the
                                                    // prices, since the server recalculates them after
                                                    // removing the pack.
                                                    mProduct = new Product(product);

                                                    String paketListJson = respObject.getString("pack_list");
                                                    JSONArray paketListArray = new JSONArray(paketListJson);

                                                    // The list is cleared and refilled from the reply,
                                                    // so the deleted pack disappears from the screen
                                                    // only when the server confirms.
                                                    mPackList.clear();
                                                    if (paketListArray.length() > 0) {
                                                        for (int i = 0; i < paketListArray.length(); i++) {

                                                            String paketJson = paketListArray.getString(i);
                                                            Pack aPack = new Pack(paketJson);

                                                            mPackList.add(aPack);

                                                        }
                                                    }

                                                    // Redraws with the product and packs that remain
                                                    // after the delete.
                                                    updateView(mProduct, mPackList);

                                                } catch (JSONException e) {

                                                }

                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                                // On failure the list is left as it was, so the pack
                                                // still shows.
                                                progressView.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onRetry(int retryNo) {
                                                // called when request is retried
                                            }
                                        });
                                    }
                                });
                                break;
                        }

                    }
                })
                .show();
    }

}
