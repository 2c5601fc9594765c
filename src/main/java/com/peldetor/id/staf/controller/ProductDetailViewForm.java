/*
 * Shows a read-only product detail dialog and hands the product back to the caller when the user
 * picks buy or share. open() stores the product and builds the dialog. Its onBuildDone callback
 * fills the image, name, price, discount and stock views, then posts the product uxid to the
 * product_info endpoint. A successful reply replaces mProduct and refreshes only the image and
 * stock views. The buy and share buttons read mProduct when clicked, so they pass whichever
 * product is current at that moment.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Product;
import com.peldetor.id.staf.utils.PicassoTrustAll;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each open() call overwrites the shared mProduct field. If a second open() runs while an earlier
 * dialog is still up, that earlier dialog's buttons and reply handler also read the newer product.
 */
public class ProductDetailViewForm {
    Context mContext;
    AppPreferences appPreferences;
    LoginDetail loginDetail;
    Loading loading;

    Product mProduct = new Product();

    /**
     * Reads the saved "login_detail" preference, with an empty string as the default, and builds a
     * LoginDetail from it once per instance.
     */
    public ProductDetailViewForm(Context Context) {
        mContext = Context;

        loading = new Loading(mContext);
        appPreferences = new AppPreferences(mContext);
        String account = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(account);
    }

    /**
     * onView is called by both action listeners without a null check, so it must be non-null.
     */
    public void open(Product product, final OnView onView) {
        mProduct = product;

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {

            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);


                // The three typefaces are loaded from the app assets on every build. The currency
                // font goes on the price fields and the regular font on the unit suffixes.
                Typeface font = Typeface.createFromAsset(mContext.getAssets(), "OpenSans-Regular.ttf");
                Typeface fontCurrency = Typeface.createFromAsset(mContext.getAssets(), "BEBAS.ttf");
                Typeface fontDetail = Typeface.createFromAsset(mContext.getAssets(), "MavenPro-Regular.ttf");

                // gambar
                final ImageView imageProduct = (ImageView) dialog.findViewById(R.id.imageProduct);
                // The default product drawable serves both as the placeholder while loading and as
                // the picture when loading fails.
                PicassoTrustAll.with(mContext)
                        .load(mProduct.getImage())
                        .error(R.drawable.product_default)
                        .placeholder(R.drawable.product_default)
                        .into(imageProduct);

                // nama
                TextView txtProductName = (TextView) dialog.findViewById(R.id.txtProductName);
                txtProductName.setText(mProduct.getName());
                // harga sale
                TextView txtCurrency = (TextView) dialog.findViewById(R.id.txtCurrency);
                txtCurrency.setText("Rp");
                final TextView txtProductPrice = (TextView) dialog.findViewById(R.id.txtProductPrice);
                txtProductPrice.setTypeface(fontCurrency);
                // The full sale price is set here whatever the discount. The discount branch below
                // rewrites the same value and adds the strike-through.
                txtProductPrice.setText(StringFunc.toRupiah(mProduct.getSalePrice()));
                // satuan harga jual
                final TextView txtProductUnit = (TextView) dialog.findViewById(R.id.txtProductUnit);
                txtProductUnit.setTypeface(font);
                txtProductUnit.setText("/"+ mProduct.getUnit());
                // harga setelah diskon
                TextView txtCurrencyAfterDiscount = (TextView) dialog.findViewById(R.id.txtCurrencyAfterDiscount);
                txtCurrencyAfterDiscount.setText("Rp");
                final TextView txtProductPriceAfterDiscount = (TextView) dialog.findViewById(R.id.txtProductPriceAfterDiscount);
                // Only the typeface is set here. This view's text is filled only inside the
                // discount branch, because its row is hidden otherwise.
                txtProductPriceAfterDiscount.setTypeface(fontCurrency);
                // satuan harga jual
                final TextView txtProductUnitAfterDiscount = (TextView) dialog.findViewById(R.id.txtProductUnitAfterDiscount);
                txtProductUnitAfterDiscount.setTypeface(font);
                txtProductUnitAfterDiscount.setText("/"+ mProduct.getUnit());
                // deskripsi produk
                final TextView txtProductDetail = (TextView) dialog.findViewById(R.id.txtProductDetail);
                txtProductDetail.setTypeface(fontDetail);
                txtProductDetail.setText(mProduct.getDetail());

                // display discount atau tidak
                final LinearLayout layDiscountPrice = (LinearLayout) dialog.findViewById(R.id.layDiscountPrice);
                final TextView txtDiscountLabel = (TextView) dialog.findViewById(R.id.txtDiscountLabel);
                final LinearLayout layDiscount = (LinearLayout) dialog.findViewById(R.id.layDiscount);
                final TextView txtDiscount = (TextView) dialog.findViewById(R.id.txtDiscount);
                final TextView txtPercent = (TextView) dialog.findViewById(R.id.txtPercent);
                // The discount rows appear only for a positive discount value. Zero or below hides
                // both rows and leaves the plain price unstruck.
                if(mProduct.getDiscountValue() > 0) {
                    // The comparison is exact and case-sensitive, and any other type takes the
                    // money branch. getDiscountType() must not be null here.
                    if (mProduct.getDiscountType().equals("PERCENTAGE")) {
                        txtDiscount.setText(StringFunc.toRupiah(mProduct.getDiscountValue()));
                        txtPercent.setText("%");
                        // The percentage goes through diBagi with 100, then diKali with the sale
                        // price. diKurangi then takes that result from the sale price to give the
                        // figure shown beside the struck price.
                        double discountValue = StringFunc.diBagi(mProduct.getDiscountValue(), 100);
                        discountValue = StringFunc.diKali(discountValue, mProduct.getSalePrice());
                        double salePriceAfterDiscount = StringFunc.diKurangi(mProduct.getSalePrice(), discountValue);
                        txtProductPriceAfterDiscount.setText(StringFunc.toRupiah(salePriceAfterDiscount));
                        txtProductPrice.setText(StringFunc.toRupiah(mProduct.getSalePrice()));
                        // OR-ing in the flag keeps the paint flags already set and adds the
                        // strike-through.
                        txtProductPrice.setPaintFlags(txtProductPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        // In money mode the value itself is shown after "Rp ", the percent label
                        // is overwritten with a single space, and the value goes into diKurangi
                        // unscaled.
                        txtDiscount.setText("Rp " + StringFunc.toRupiah(mProduct.getDiscountValue()));
                        txtPercent.setText(" ");
                        double discountValue = mProduct.getDiscountValue();
                        double salePriceAfterDiscount = StringFunc.diKurangi(mProduct.getSalePrice(), discountValue);
                        txtProductPriceAfterDiscount.setText(StringFunc.toRupiah(salePriceAfterDiscount));
                        txtProductPrice.setText(StringFunc.toRupiah(mProduct.getSalePrice()));
                        txtProductPrice.setPaintFlags(txtProductPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    layDiscount.setVisibility(View.VISIBLE);
                    layDiscountPrice.setVisibility(View.VISIBLE);
                } else {
                    layDiscount.setVisibility(View.GONE);
                    layDiscountPrice.setVisibility(View.GONE);
                }

                // display stock atau tidak
                final LinearLayout layStock = (LinearLayout) dialog.findViewById(R.id.layStock);
                final TextView txtStockLabel = (TextView) dialog.findViewById(R.id.txtStockLabel);
                final TextView txtStock= (TextView) dialog.findViewById(R.id.txtStock);
                // A positive stock amount is always shown. At zero or below, the row is shown only
                // for type "GOODS", so other types hide it. The reply handler repeats this rule,
                // and the two copies must be kept in step.
                if(mProduct.getStockAmount() > 0) {
                    txtStock.setText(StringFunc.toRupiah(mProduct.getStockAmount()));
                    layStock.setVisibility(View.VISIBLE);
                } else {
                    if(mProduct.getType().equals("GOODS")) {
                        txtStock.setText(StringFunc.toRupiah(mProduct.getStockAmount()));
                        layStock.setVisibility(View.VISIBLE);
                    } else {
                        layStock.setVisibility(View.GONE);
                    }
                }
                // satuan produk
                TextView txtUnit = (TextView) dialog.findViewById(R.id.txtUnit);
                txtUnit.setText(mProduct.getUnit());

                /**
                 * INFO TERBARU
                 */
                final AsyncHttpClient myClient = new AsyncHttpClient();
                myClient.setCookieStore(new PersistentCookieStore(mContext));

                RequestParams params = new RequestParams();
                params.put("product_uxid",mProduct.getUxid());
                myClient.post(appPreferences.getString("protocolHost", "https://") + "store.example/staf_api/product/product_info/", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onRetry(int retryNo) {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // The body is decoded with the platform default charset. A body that is
                        // not a JSON object ends the handler silently and leaves the dialog as
                        // first drawn.
                        String result = new String(responseBody);
                        JSONObject parent = null;
                        try {
                            parent = new JSONObject(result);
                        }catch (JSONException error) {
                            return;
                        }

                        try {
                            // A missing "product_info" key skips this block, and an empty string
                            // is ignored. Otherwise the parsed product replaces mProduct, but the
                            // name, price and discount views keep the original product's values.
                            String curObjStr = parent.getString("product_info");
                            if(!TextUtils.isEmpty(curObjStr)) {
                                Product product = new Product(curObjStr);

                                mProduct = product;

                                PicassoTrustAll.with(mContext)
                                        .load(mProduct.getImage())
                                        .error(R.drawable.product_default)
                                        .placeholder(R.drawable.product_default)
                                        .into(imageProduct);
                                if(product.getStockAmount() > 0) {
                                    txtStock.setText(StringFunc.toRupiah(product.getStockAmount()));
                                    layStock.setVisibility(View.VISIBLE);
                                } else {
                                    if(product.getType().equals("GOODS")) {
                                        txtStock.setText(StringFunc.toRupiah(product.getStockAmount()));
                                        layStock.setVisibility(View.VISIBLE);
                                    } else {
                                        layStock.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }catch (JSONException e) {}

                        // Each key below is read in its own try, so a missing or malformed entry
                        // does not stop the checks after it.
                        try {
                            String curObjStr = parent.getString("discount_list");
                            new JSONArray(curObjStr);
                        }catch (JSONException e) {}

                        try {
                            String curObjStr = parent.getString("level_list");
                            new JSONArray(curObjStr);
                        }catch (JSONException e) {}

                        try {
                            String curObjStr = parent.getString("pack_list");
                            new JSONArray(curObjStr);
                        }catch (JSONException e) {}

                        try {
                            String curObjStr = parent.getString("cmd");
                            if(curObjStr.equals("DEL")) {

                            }
                        }catch (JSONException e) {}
                    }

                    // On network or HTTP failure the dialog keeps the data from the product passed
                    // to open().
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    }
                });

                // The callback runs before dismiss, with mProduct as it stands at click time.
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onView.onBuy(mProduct);
                        dialog.dismiss();
                    }
                });
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onView.onShare(mProduct);
                        dialog.dismiss();
                    }
                });
            }
        };
        // set action dan conten form yang digunakan pada dialog
        builder.neutralAction("SHARE")
                .positiveAction("BELI")
                .contentView(R.layout.sika_frm_product_detail_view_form);

        // show dialog
        Dialog dialog = builder.build(mContext);
        // build() uses the layout set by contentView, whose ids onBuildDone looks up. open()
        // returns right after show() without waiting for an action.
        dialog.show();
    }

    /**
     * Both methods receive the product current at click time. That may be the one from
     * product_info rather than the one passed to open().
     */
    public interface OnView {

        public void onShare(Product product);
        public void onBuy(Product product);
    }
}
