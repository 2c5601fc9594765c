/*
 * Shows a dialog for adding or editing one price level of a product, posts the level to the server
 * and returns the server's refreshed product and full level list through OnLevel. Both add and
 * edit fill read-only product fields and prefill the editable level name and price. On the
 * positive action they check the input, then post with AsyncHttpClient using a persistent cookie
 * store. The success handler parses "product" and "level_list" into the shared fields mProduct and
 * mLevelList, calls back, and only then dismisses. One Loading indicator is shown when a request
 * starts and hidden on success or failure.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Level;
import com.peldetor.id.staf.model.Product;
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

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceLevelForm {
    Context mContext;
    /**
     * One Loading per form instance, shared by add and edit dialogs opened from it; each request's
     * start shows it and its success or failure hides it.
     */
    Loading loading;

    public PriceLevelForm(Context context) {
        mContext = context;
        loading = new Loading(mContext);
    }

    /**
     * Starts as an empty Product and is replaced on every successful save with the product parsed
     * from the response's "product" value.
     */
    Product mProduct = new Product();
    /**
     * The same list instance is handed to every OnLevel callback; each successful save clears and
     * refills it, so a caller holding the reference sees its contents replaced by the next save.
     */
    LinkedList<Level> mLevelList = new LinkedList<>();

    /**
     * Called once per successful save with the parsed product and its whole level list, just
     * before the dialog is dismissed; it is not called on HTTP failure or when the response cannot
     * be parsed.
     */
    public interface OnLevel {
        void onResponse(Product product, LinkedList<Level> levels);
    }

    /**
     * Opens the "Tambah Level" dialog for the given product; a new Level is built from the
     * product's uxid and the entered name and price, and posted as level_product_uxid, level_name
     * and level_price.
     */
    public void add(final Product product, final OnLevel onLevel) {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final EditText edtProductName = (EditText) dialog.findViewById(R.id.edtProductName);
                edtProductName.setText(product.getName());
                // The product fields here and below are disabled, so only the level name and level
                // price can be changed.
                edtProductName.setEnabled(false);

                final EditText edtProductCode = (EditText) dialog.findViewById(R.id.edtProductCode);
                edtProductCode.setText(product.getCode());
                edtProductCode.setEnabled(false);

                final EditText edtProductUnit = (EditText) dialog.findViewById(R.id.edtProductUnit);
                edtProductUnit.setText(product.getUnit());
                edtProductUnit.setEnabled(false);

                final EditText edtProductBasePrice = (EditText) dialog.findViewById(R.id.edtProductBasePrice);
                edtProductBasePrice.setText(StringFunc.toDollar(product.getBasePrice()));
                edtProductBasePrice.setEnabled(false);

                final EditText edtProductSalePrice = (EditText) dialog.findViewById(R.id.edtProductSalePrice);
                edtProductSalePrice.setText(StringFunc.toDollar(product.getSalePrice()));
                edtProductSalePrice.setEnabled(false);

                final EditText edtLevelName = (EditText) dialog.findViewById(R.id.edtLevelName);
                edtLevelName.setText("");

                final EditText edtLevelPrice = (EditText) dialog.findViewById(R.id.edtLevelPrice);
                // The level price starts at the product's sale price, so saving without touching
                // it creates a level priced the same as the sale price.
                edtLevelPrice.setText(StringFunc.toDollar(product.getSalePrice()));
                // The watcher keeps the field in the formatted dollar form that dollarToDouble
                // reads back when saving.
                edtLevelPrice.addTextChangedListener(new NumberUSDTextWatcher(edtLevelPrice));

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String levelName = edtLevelName.getText().toString().trim();
                        double levelPrice = StringFunc.dollarToDouble(edtLevelPrice.getText().toString().trim());

                        // A name that is empty after trimming, or a price not strictly above zero,
                        // makes the click return silently with the dialog left open; writing
                        // !(levelPrice > 0) also rejects NaN, since NaN > 0 is false.
                        if(TextUtils.isEmpty(levelName) || !(levelPrice > 0)) return;

                        Level level = new Level();
                        level.setProductUxid(product.getUxid());
                        level.setName(levelName);
                        level.setPrice(levelPrice);

                        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

                        // The cookie store is built from the context, so this request shares
                        // cookies persisted by other requests using the same store.
                        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                        asyncHttpClient.setCookieStore(myCookieStore);

                        RequestParams params = new RequestParams();
                        params.put("level_product_uxid", level.getProductUxid());
                        params.put("level_name", level.getName());
                        params.put("level_price", Double.valueOf(level.getPrice()));

                        asyncHttpClient.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/product/level_add/", params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                loading.show();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                loading.hide();

                                String response = new String(responseBody);

                                try {
                                    JSONObject jsonData = new JSONObject(response);
                                    // getString returns the nested product as JSON text for
                                    // Product's string constructor; a missing key throws
                                    // JSONException, which ends the handler with no callback and
                                    // the dialog still open.
                                    String jsonProduct = jsonData.getString("product");
                                    mProduct = new Product(jsonProduct);

                                    String jsonLevelList = jsonData.getString("level_list");
                                    JSONArray jsonArray = new JSONArray(jsonLevelList);
                                    // Cleared before filling so the list holds only this
                                    // response's levels.
                                    mLevelList.clear();
                                    // An empty array skips the loop, leaving mLevelList empty; the
                                    // callback still runs with that empty list.
                                    if(jsonArray.length() > 0) {
                                        for(int i = 0; i < jsonArray.length(); i++) {
                                            String jsonObject = jsonArray.getString(i);
                                            Level level = new Level(jsonObject);
                                            mLevelList.add(level);
                                        }
                                    }

                                    // The callback runs before dismiss, so the caller gets the new
                                    // data while the dialog is still showing.
                                    onLevel.onResponse(mProduct, mLevelList);

                                    // Dismissing only after a full parse means a malformed
                                    // response leaves the dialog open with the entered values,
                                    // ready to be saved again.
                                    dialog.dismiss();

                                } catch (JSONException e) {}
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // A failed request only hides the indicator: no callback, and the
                                // dialog stays open.
                                loading.hide();
                            }

                            @Override
                            public void onRetry(int retryNo) {}
                        });
                    }
                });

                // The neutral "BATAL" action closes the dialog without sending anything.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Selecting all on focus lets typing replace the prefilled price outright.
                edtLevelPrice.setSelectAllOnFocus(true);
                edtLevelPrice.requestFocus();
            }
        };

        // Both dialogs use this layout and the SIMPAN and BATAL labels; only the title and the
        // request differ.
        builder.title("Tambah Level").positiveAction("SIMPAN").neutralAction("BATAL").contentView(R.layout.sika_frm_price_level_form);
        builder.build(mContext).show();
    }

    /**
     * Edits an existing level: the product fields come from the level's own product getters, and
     * the request sends level_uxid to level_update instead of the product's uxid.
     */
    public void edit(final Level level, final OnLevel onLevel) {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final EditText edtProductName = (EditText) dialog.findViewById(R.id.edtProductName);
                edtProductName.setText(level.getProductName());
                edtProductName.setEnabled(false);

                final EditText edtProductCode = (EditText) dialog.findViewById(R.id.edtProductCode);
                edtProductCode.setText(level.getProductCode());
                edtProductCode.setEnabled(false);

                final EditText edtProductUnit = (EditText) dialog.findViewById(R.id.edtProductUnit);
                edtProductUnit.setText(level.getProductUnit());
                edtProductUnit.setEnabled(false);

                final EditText edtProductBasePrice = (EditText) dialog.findViewById(R.id.edtProductBasePrice);
                edtProductBasePrice.setText(StringFunc.toDollar(level.getProductBasePrice()));
                edtProductBasePrice.setEnabled(false);

                final EditText edtProductSalePrice = (EditText) dialog.findViewById(R.id.edtProductSalePrice);
                edtProductSalePrice.setText(StringFunc.toDollar(level.getProductSalePrice()));
                edtProductSalePrice.setEnabled(false);

                final EditText edtLevelName = (EditText) dialog.findViewById(R.id.edtLevelName);
                edtLevelName.setText(level.getName());

                final EditText edtLevelPrice = (EditText) dialog.findViewById(R.id.edtLevelPrice);
                edtLevelPrice.setText(StringFunc.toDollar(level.getPrice()));
                edtLevelPrice.addTextChangedListener(new NumberUSDTextWatcher(edtLevelPrice));

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String levelName = edtLevelName.getText().toString().trim();
                        double levelPrice = StringFunc.dollarToDouble(edtLevelPrice.getText().toString().trim());

                        if(TextUtils.isEmpty(levelName) || !(levelPrice > 0)) return;

                        // The passed Level is updated in place before posting, so the caller's
                        // object carries the new name and price whether or not the server accepts
                        // them.
                        level.setName(levelName);
                        level.setPrice(levelPrice);

                        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

                        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                        asyncHttpClient.setCookieStore(myCookieStore);

                        RequestParams params = new RequestParams();
                        params.put("level_uxid", level.getUxid());
                        params.put("level_name", level.getName());
                        params.put("level_price", Double.valueOf(level.getPrice()));

                        asyncHttpClient.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/product/level_update/", params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                loading.show();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                loading.hide();

                                String response = new String(responseBody);

                                try {
                                    JSONObject jsonData = new JSONObject(response);
                                    String jsonProduct = jsonData.getString("product");
                                    mProduct = new Product(jsonProduct);

                                    String jsonLevelList = jsonData.getString("level_list");
                                    JSONArray jsonArray = new JSONArray(jsonLevelList);
                                    mLevelList.clear();
                                    if(jsonArray.length() > 0) {
                                        for(int i = 0; i < jsonArray.length(); i++) {
                                            String jsonObject = jsonArray.getString(i);
                                            // This loop variable shadows the level parameter only
                                            // inside the loop; the parsed levels go into
                                            // mLevelList, not into the edited object.
                                            Level level = new Level(jsonObject);
                                            mLevelList.add(level);
                                        }
                                    }

                                    // As in add, the callback receives the shared mProduct and
                                    // mLevelList before the dialog closes.
                                    onLevel.onResponse(mProduct, mLevelList);

                                    dialog.dismiss();

                                } catch (JSONException e) {}
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                loading.hide();
                            }

                            @Override
                            public void onRetry(int retryNo) {}
                        });
                    }
                });

                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                edtLevelPrice.setSelectAllOnFocus(true);
                edtLevelPrice.requestFocus();
            }
        };

        builder.title("Edit Level").positiveAction("SIMPAN").neutralAction("BATAL").contentView(R.layout.sika_frm_price_level_form);
        builder.build(mContext).show();
    }
}
