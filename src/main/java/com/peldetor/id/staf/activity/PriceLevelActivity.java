/*
 * Shows one product's code, name, sale price and base price with its list of price levels, and
 * lets the user add, edit or delete levels. The product arrives as a JSON string in the "product"
 * intent extra, and without it the screen finishes at once. After setup, a POST to the level_open
 * path reloads the product and its levels. Adding, editing and deleting each end with a product
 * and a level list that updateView pushes into the header texts and the adapter. mProduct,
 * mLevelList and the bound views are shared state that each of these callbacks overwrites.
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
import com.peldetor.id.staf.adapter.PriceLevelAdapter;
import com.peldetor.id.staf.controller.PriceLevelForm;
import com.peldetor.id.staf.model.Level;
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

public class PriceLevelActivity extends Activity {

    Context mContext;
    ProgressView progressView;
    TextView txtProductCode,txtProductName,txtProductSalePrice,txtProductBasePrice;
    /**
     * Starts as an empty product so the field is never null. It is replaced from the extra in
     * onCreate, by each server response and by each form callback.
     */
    Product mProduct = new Product();
    /**
     * Holds the last level list shown. updateView swaps in the list it is given instead of copying
     * into this one.
     */
    LinkedList<Level> mLevelList = new LinkedList<>();
    PriceLevelAdapter priceLevelAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        setContentView(R.layout.sika_act_price_level_activity);

        // Set when the product extra is absent or empty. In that case no views are bound and the
        // activity finishes.
        boolean mClosing = false;

        Bundle bundle = getIntent().getExtras();

        // There are three ways to close: no extras or an empty bundle, no "product" key, or an
        // empty string under that key. Only a non-empty string builds mProduct.
        if (bundle != null && !bundle.isEmpty()) {
            if (bundle.containsKey("product")) {
                String productJson = bundle.getString("product");
                if (!TextUtils.isEmpty(productJson)) {
                    mProduct = new Product(productJson);
                } else {
                    mClosing = true;
                }
            } else {
                mClosing = true;
            }
        } else {
            mClosing = true;
        }

        // On API 35 and later, the content view is padded by the system bars' top and bottom
        // insets so the layout stays clear of them, and left and right padding are kept. Padding
        // is set rather than added, so repeated inset passes do not make it grow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content),(v, insets) -> {
                int statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
                int LefTopRightBottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
                v.setPadding(v.getPaddingLeft(),statusBarHeight,v.getPaddingRight(),LefTopRightBottom);
                // Returning the insets unconsumed lets child views still receive them.
                return insets;
            });
        }

        if (!mClosing) {

            progressView = findViewById(R.id.progressView);

            txtProductCode = findViewById(R.id.txtProductCode);
            // The header shows the extra's values until the levelOpen response replaces them.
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
                    // The form reports a product and a full level list, which replace the screen's
                    // state through updateView.
                    new PriceLevelForm(mContext).add(mProduct, new PriceLevelForm.OnLevel() {
                        @Override
                        public void onResponse(Product product, LinkedList<Level> levelList) {
                            updateView(product,levelList);
                        }
                    });
                }
            });

            ListView listView = findViewById(R.id.listView);

            // The adapter starts empty, and levels appear only once a response reaches updateView.
            listView.setAdapter(priceLevelAdapter = new PriceLevelAdapter(mContext,R.layout.sika_a_price_level_adapter,new LinkedList<>()));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped row's level opens the edit and delete sheet.
                    Level aLevel = priceLevelAdapter.getItem(position);
                    option(aLevel);
                }
            });

            // Runs only on the non-closing path, because it needs progressView and the uxid of the
            // parsed product.
            levelOpen();

        } else {

            finish();

        }

    }

    private void levelOpen() {

        AsyncHttpClient httpClient = new AsyncHttpClient();

        // The persistent cookie store makes the client send cookies saved by earlier requests of
        // this app.
        httpClient.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("product_uxid",mProduct.getUxid());

        String Server = new AppPreferences(mContext).getString("protocolHost", "https://") + "backend.example/staf_api/product/level_open/";

        httpClient.post(Server, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // The progress view stays visible while the request runs and is hidden in both
                // onSuccess and onFailure.
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onSuccess(int statusResponse, Header[] cz, byte[] response) {

                progressView.setVisibility(View.GONE);

                String result = "";
                // The body is decoded with the platform default charset.
                result = new String(response);

                try {

                    // A JSONException at any step skips the steps after it, so mProduct may
                    // already be replaced while mLevelList and the views keep their earlier
                    // content.
                    JSONObject jsonObject = new JSONObject(result);

                    String productJson = jsonObject.getString("product");
                    mProduct = new Product(productJson);

                    // "level_list" is read as a string and parsed again, so the value may be a
                    // JSON array or a string holding one. Each element's text is handed to the
                    // Level constructor.
                    String levelListJson = jsonObject.getString("level_list");
                    JSONArray levelListArray = new JSONArray(levelListJson);
                    // The list is cleared and refilled in response order. An empty array leaves it
                    // empty, and updateView then empties the adapter as well.
                    mLevelList.clear();
                    if (levelListArray.length() > 0) {
                        for (int i = 0; i < levelListArray.length(); i++) {
                            String aJson = levelListArray.getString(i);
                            Level level = new Level(aJson);
                            mLevelList.add(level);
                        }
                    }

                    updateView(mProduct,mLevelList);

                } catch (JSONException e) {
                }

            }

            @Override
            public void onFailure(int statusResponse, Header[] cz, byte[] errorResponse, Throwable e) {

                // On failure only the progress indicator is hidden, and the data shown stays as it
                // was.
                progressView.setVisibility(View.GONE);

            }
        });

    }

    /**
     * Needs the views and adapter bound in onCreate, so it must not run on the closing path. It
     * replaces mProduct and the mLevelList reference with the arguments and refreshes the four
     * header texts. It then clears the adapter and adds each level in list order, so a list of
     * three levels leaves exactly those three rows.
     */
    private void updateView(Product product, LinkedList<Level> levelList) {

        mProduct = product;
        txtProductCode.setText(mProduct.getCode());
        txtProductName.setText(mProduct.getName());
        txtProductBasePrice.setText(StringFunc.toDollar(mProduct.getBasePrice()));
        txtProductSalePrice.setText(StringFunc.toDollar(mProduct.getSalePrice()));

        mLevelList = levelList;
        priceLevelAdapter.clear();

        for (int i = 0; i < mLevelList.size(); i++) {
            Level aLevel = mLevelList.get(i);
            priceLevelAdapter.add(aLevel);
        }

    }

    /**
     * Shows a bottom sheet titled with the level's name and built from the sika_sheet_price_level
     * menu. which holds the chosen item's id and is matched against the edit and delete ids.
     */
    private void option(Level aLevel) {

        new BottomSheet.Builder(this)
                .title(aLevel.getName())
                .sheet(R.menu.sika_sheet_price_level)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == R.id.edit) {
                                // Editing goes through PriceLevelForm and ends in updateView, just
                                // as adding does.
                                new PriceLevelForm(mContext).edit(aLevel, new PriceLevelForm.OnLevel() {
                                    @Override
                                    public void onResponse(Product product, LinkedList<Level> levelList) {
                                        updateView(product,levelList);
                                    }
                                });
                        } else if (which == R.id.delete) {
                                // Deletion proceeds only after the confirm dialog's yes answer,
                                // and onNo does nothing.
                                new Confirm(mContext).open("YA", "TIDAK", "Yakin ingin hapus level harga ?", new Confirm.OnConfirm() {
                                    @Override
                                    public void onYes() {

                                        AsyncHttpClient httpClient = new AsyncHttpClient();

                                        httpClient.setCookieStore(new PersistentCookieStore(mContext));

                                        RequestParams params = new RequestParams();
                                        // Only the level's uxid is sent. The response has the same
                                        // "product" and "level_list" shape as level_open and is
                                        // handled the same way.
                                        params.put("level_uxid",aLevel.getUxid());

                                        String Server = new AppPreferences(mContext).getString("protocolHost", "https://") + "backend.example/staf_api/product/level_delete/";

                                        httpClient.post(Server, params, new AsyncHttpResponseHandler() {
                                            @Override
                                            public void onStart() {
                                                progressView.setVisibility(View.VISIBLE);
                                            }

                                            @Override
                                            public void onRetry(int retryNo) {
                                                // called when request is retried
                                            }

                                            @Override
                                            public void onSuccess(int statusResponse, Header[] cz, byte[] response) {

                                                progressView.setVisibility(View.GONE);

                                                String result = "";
                                                result = new String(response);

                                                try {

                                                    JSONObject jsonObject = new JSONObject(result);

                                                    String productJson = jsonObject.getString("product");
                                                    mProduct = new Product(productJson);

                                                    String levelListJson = jsonObject.getString("level_list");
                                                    JSONArray levelListArray = new JSONArray(levelListJson);
                                                    // The screen shows the list returned after deletion
                                                    // instead of removing the tapped row locally.
                                                    mLevelList.clear();
                                                    if (levelListArray.length() > 0) {
                                                        for (int i = 0; i < levelListArray.length(); i++) {
                                                            String aJson = levelListArray.getString(i);
                                                            Level level = new Level(aJson);
                                                            mLevelList.add(level);
                                                        }
                                                    }

                                                    updateView(mProduct,mLevelList);

                                                } catch (JSONException e) {
                                                }

                                            }

                                            @Override
                                            public void onFailure(int statusResponse, Header[] cz, byte[] errorResponse, Throwable e) {

                                                // A failed delete leaves the row and the header
                                                // unchanged.
                                                progressView.setVisibility(View.GONE);

                                            }
                                        });

                                    }

                                    @Override
                                    public void onNo() {

                                    }
                                });
                        }
                    }
                }).show();

    }
}
