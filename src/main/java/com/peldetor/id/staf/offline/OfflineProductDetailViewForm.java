/*
 * Shows a product detail dialog filled at once from the Product passed in: image, name, price,
 * discount and stock. It then posts the product uxid to the server. When the reply arrives, it
 * replaces the shared mProduct, redraws the image and stock, and rewrites the local product,
 * category, discount, level and pack rows. If the server sends cmd "DEL", it also deletes the
 * product row. Both buttons hand the current mProduct to the caller, so a click after the reply
 * passes the server's version of the product.
 */
package com.peldetor.id.staf.offline;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.database.MasterDataSource;
import com.peldetor.id.staf.model.Discount;
import com.peldetor.id.staf.model.Level;
import com.peldetor.id.staf.model.Pack;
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

public class OfflineProductDetailViewForm {
    Context mContext;

    public OfflineProductDetailViewForm(Context mContext) {
        this.mContext = mContext;
        loading = new Loading(this.mContext);
        appPreferences = new AppPreferences(this.mContext);
    }

    public interface OnView {
        void onBuy(Product product);
        void onClose(Product product);
    }

    /**
     * Shared between open, the HTTP callback and the button listeners. It is set from the argument
     * in open and overwritten when a non-empty product_info arrives.
     */
    Product mProduct = new Product();
    Loading loading;
    AppPreferences appPreferences;

    public void open(Product product, final OnView onView) {
        mProduct = product;

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {

            @Override
            protected void onBuildDone(final Dialog dialog) {

                dialog.layoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                // The font files are loaded from assets on every build. Each named file must exist
                // in assets, or createFromAsset fails.
                Typeface tf = Typeface.createFromAsset(mContext.getAssets(),
                        "OpenSans-Regular.ttf");
                Typeface bebas = Typeface.createFromAsset(mContext.getAssets(),
                        "BEBAS.ttf");
                Typeface mavenPro = Typeface.createFromAsset(mContext.getAssets(),
                        "MavenPro-Regular.ttf");

                final ImageView imageProduct = (ImageView) dialog.findViewById(R.id.imageProduct);

                // Loads the locally known image URL first. The same view is loaded again if the
                // server reply brings a product.
                PicassoTrustAll.with(mContext)
                        .load(mProduct.getImage())
                        .error(R.drawable.product_default)
                        .placeholder(R.drawable.product_default)
                        .into(imageProduct);

                TextView txtProductName = (TextView) dialog.findViewById(R.id.txtProductName);
                txtProductName.setText(mProduct.getName());

                TextView txtCurrency = (TextView) dialog.findViewById(R.id.txtCurrency);
                txtCurrency.setText("Rp");

                final TextView txtProductPrice = (TextView) dialog.findViewById(R.id.txtProductPrice);
                txtProductPrice.setTypeface(bebas);
                txtProductPrice.setText(StringFunc.toRupiah(mProduct.getSalePrice()));

                TextView txtProductUnit = (TextView) dialog.findViewById(R.id.txtProductUnit);
                txtProductUnit.setTypeface(tf);
                txtProductUnit.setText("/"+mProduct.getUnit());

                TextView txtCurrencyAfterDiscount = (TextView) dialog.findViewById(R.id.txtCurrencyAfterDiscount);
                txtCurrencyAfterDiscount.setText("Rp");

                final TextView txtProductPriceAfterDiscount = (TextView) dialog.findViewById(R.id.txtProductPriceAfterDiscount);
                txtProductPriceAfterDiscount.setTypeface(bebas);

                TextView txtProductUnitAfterDiscount = (TextView) dialog.findViewById(R.id.txtProductUnitAfterDiscount);
                txtProductUnitAfterDiscount.setTypeface(tf);
                txtProductUnitAfterDiscount.setText("/"+mProduct.getUnit());

                TextView txtProductDetail = (TextView) dialog.findViewById(R.id.txtProductDetail);
                txtProductDetail.setTypeface(mavenPro);
                txtProductDetail.setText(mProduct.getDetail());

                LinearLayout layDiscountPrice = (LinearLayout) dialog.findViewById(R.id.layDiscountPrice);

                TextView txtDiscountLabel = (TextView) dialog.findViewById(R.id.txtDiscountLabel);

                LinearLayout layDiscount = (LinearLayout) dialog.findViewById(R.id.layDiscount);

                final TextView txtDiscount = (TextView) dialog.findViewById(R.id.txtDiscount);

                final TextView txtPercent = (TextView) dialog.findViewById(R.id.txtPercent);

                // The discount block shows only when the discount value is above zero. The
                // struck-through original price and the after-discount price appear together.
                if (mProduct.getDiscountValue()>0){

                    // getDiscountType must not be null here, because equals is called on it. Any
                    // type other than "PERCENTAGE" falls into the fixed-amount branch.
                    if (mProduct.getDiscountType().equals("PERCENTAGE")){
                        txtDiscount.setText(StringFunc.toRupiah(mProduct.getDiscountValue()));
                        txtPercent.setText("%");

                        // The discount value and 100.0 go through diBagi. That result and the sale
                        // price go through diKali, and diKurangi then takes the sale price and
                        // this amount to produce the shown after-discount price.
                        double disKali = StringFunc.diKali(StringFunc.diBagi(mProduct.getDiscountValue(), 100.0), mProduct.getSalePrice());

                        txtProductPriceAfterDiscount.setText(StringFunc.toRupiah(StringFunc.diKurangi(mProduct.getSalePrice(), disKali)));

                        txtProductPrice.setText(StringFunc.toRupiah(mProduct.getSalePrice()));
                        // OR-ing in the strike-through flag keeps any paint flags the view already
                        // has.
                        txtProductPrice.setPaintFlags(txtProductPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    }else{
                        txtDiscount.setText("Rp "+StringFunc.toRupiah(mProduct.getDiscountValue()));
                        // A blank space is set instead of "%", because in this branch the amount
                        // is already shown with an "Rp " prefix.
                        txtPercent.setText(" ");

                        // A fixed discount is passed unchanged as the amount to take off the sale
                        // price.
                        double disKurang = mProduct.getDiscountValue();

                        txtProductPriceAfterDiscount.setText(StringFunc.toRupiah(StringFunc.diKurangi(mProduct.getSalePrice(), disKurang)));

                        txtProductPrice.setText(StringFunc.toRupiah(mProduct.getSalePrice()));
                        txtProductPrice.setPaintFlags(txtProductPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);


                    }

                    layDiscount.setVisibility(View.VISIBLE);
                    layDiscountPrice.setVisibility(View.VISIBLE);

                }else{
                    layDiscount.setVisibility(View.GONE);
                    layDiscountPrice.setVisibility(View.GONE);
                }

                LinearLayout layStock = (LinearLayout) dialog.findViewById(R.id.layStock);

                TextView txtStockLabel = (TextView) dialog.findViewById(R.id.txtStockLabel);

                final TextView txtStock = (TextView) dialog.findViewById(R.id.txtStock);

                // Stock is shown whenever the amount is positive. At zero or below it is still
                // shown for type "GOODS" and hidden for any other type. For example, GOODS with 0
                // shows "0", while another type with 0 hides the row.
                if (mProduct.getStockAmount()>0){
                    txtStock.setText(StringFunc.toRupiah(mProduct.getStockAmount()));

                    layStock.setVisibility(View.VISIBLE);
                }else{
                    if (mProduct.getType().equals("GOODS")){
                        txtStock.setText(StringFunc.toRupiah(mProduct.getStockAmount()));

                        layStock.setVisibility(View.VISIBLE);
                    }else{
                        layStock.setVisibility(View.GONE);
                    }
                }

                TextView txtUnit = (TextView) dialog.findViewById(R.id.txtUnit);
                txtUnit.setText(mProduct.getUnit());

                // A new client is made for each open. Its persistent cookie store sends cookies
                // saved by earlier requests with this one.
                AsyncHttpClient httpClient = new AsyncHttpClient();
                httpClient.setCookieStore(new PersistentCookieStore(mContext));

                RequestParams params = new RequestParams();
                params.put("product_uxid", mProduct.getUxid());

                httpClient.post(new AppPreferences(mContext).getString("protocolHost", "https://")+
                        "shop.example/owner_api/product/product_info/", params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {

                    }

                    // The handler was created on the UI thread, so this callback runs there and
                    // may touch the dialog views directly.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                        // The body is decoded with the platform's default charset.
                        String jsonString = new String(responseBody);
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);

                            // Each section has its own try. If a key is missing, getString throws
                            // and only that section is skipped, and the later sections still run.
                            try {
                                String cnProductInfo = jsonObject.getString("product_info");
                                // An empty product_info leaves mProduct as the product passed to
                                // open.
                                if (!TextUtils.isEmpty(cnProductInfo)){

                                    Product product = new Product(cnProductInfo);

                                    // From here on, the button callbacks and the discount, level,
                                    // pack and DEL steps below use this server product and its
                                    // uxid.
                                    mProduct = product;

                                    PicassoTrustAll.with(mContext)
                                            .load(mProduct.getImage())
                                            .error(R.drawable.product_default)
                                            .placeholder(R.drawable.product_default)
                                            .into(imageProduct);

                                    // Applies the same stock rule as above to the fresh product.
                                    // Only the image and stock views are redrawn from it.
                                    if (product.getStockAmount()>0){
                                        txtStock.setText(StringFunc.toRupiah(product.getStockAmount()));

                                        layStock.setVisibility(View.VISIBLE);
                                    }else{
                                        if (product.getType().equals("GOODS")){
                                            txtStock.setText(StringFunc.toRupiah(product.getStockAmount()));

                                            layStock.setVisibility(View.VISIBLE);
                                        }else{
                                            layStock.setVisibility(View.GONE);
                                        }
                                    }

                                    // Caches the image URL under the product uxid followed by
                                    // "image".
                                    appPreferences.saveString(product.getUxid()+"image", product.getImage());

                                    MasterDataSource masterDataSource = new MasterDataSource(mContext);
                                    masterDataSource.open();
                                    masterDataSource.productDownloadSave(product);

                                    // The category is saved only when the product names one.
                                    if (!TextUtils.isEmpty(product.getCategoryName())){
                                        masterDataSource.categoryProductDownloadSave(product.getCategoryName());
                                    }

                                    masterDataSource.close();


                                }
                            } catch (JSONException e) {}

                            try {
                                String cnDiscountList = jsonObject.getString("discount_list");

                                JSONArray dataDiscount = new JSONArray(cnDiscountList);

                                MasterDataSource masterDataSource = new MasterDataSource(mContext);
                                masterDataSource.open();
                                // Deleting all of this product's discount rows before saving the
                                // new ones makes the local set match the reply. An empty array
                                // leaves none. If "discount_list" is missing, nothing is deleted.
                                // If a later entry fails to parse, the rows saved so far stay and
                                // the rest of this block is skipped.
                                masterDataSource.discountDeleteByProductUxid(mProduct.getUxid());

                                if (dataDiscount.length()>0){

                                    for (int i=0; i<dataDiscount.length(); i++){
                                        String cnContent = dataDiscount.getString(i);

                                        Discount discount = new Discount(cnContent);

                                        masterDataSource.discountDownloadSave(discount);

                                    }

                                }

                                masterDataSource.close();
                            } catch (JSONException e) {}

                            try {
                                String cnLevelList = jsonObject.getString("level_list");

                                JSONArray datalevel = new JSONArray(cnLevelList);

                                MasterDataSource masterDataSource = new MasterDataSource(mContext);
                                masterDataSource.open();
                                // Levels are replaced the same way as discounts.
                                // OfflinePriceLevelSelectModal reads these rows, so it shows the
                                // refreshed levels on its next open.
                                masterDataSource.levelDeleteByProductUxid(mProduct.getUxid());

                                if (datalevel.length()>0){

                                    for (int i=0; i<datalevel.length(); i++){
                                        String cnContent = datalevel.getString(i);

                                        Level level = new Level(cnContent);

                                        masterDataSource.levelDownloadSave(level);

                                    }

                                }

                                masterDataSource.close();
                            } catch (JSONException e) {}

                            try {
                                String cnPackList = jsonObject.getString("pack_list");

                                JSONArray datapack = new JSONArray(cnPackList);

                                MasterDataSource masterDataSource = new MasterDataSource(mContext);
                                masterDataSource.open();
                                // Packs follow the same delete-then-save rule for the current
                                // product uxid.
                                masterDataSource.packDeleteByProductUxid(mProduct.getUxid());

                                if (datapack.length()>0){

                                    for (int i=0; i<datapack.length(); i++){
                                        String cnContent = datapack.getString(i);

                                        Pack pack = new Pack(cnContent);

                                        masterDataSource.packDownloadSave(pack);

                                    }

                                }

                                masterDataSource.close();
                            } catch (JSONException e) {}

                            // "cmd" is read only after every section has run. If it is missing,
                            // the outer catch ends the handler quietly, and the saves already made
                            // stay.
                            String cmd = jsonObject.getString("cmd");

                            // On "DEL" the product row just saved is removed again. mProduct is
                            // still held and is still passed to the button callbacks.
                            if (cmd.equals("DEL")){
                                // Delete data tak terpakai
                                MasterDataSource masterDataSource = new MasterDataSource(mContext);
                                masterDataSource.open();

                                masterDataSource.productDeleteByUxid(mProduct.getUxid());

                                masterDataSource.close();

                            }

                        } catch (JSONException e) {

                        }
                    }

                    // On failure nothing changes, and the dialog keeps the locally loaded data.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        // called when request is retried
                    }
                });

                // This action button carries the "BELI" label set below. The product passed is
                // whatever mProduct holds at click time.
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onView.onBuy(mProduct);
                        dialog.dismiss();
                    }
                });

                // This action button carries the "TUTUP" label. The caller's onClose receives the
                // current mProduct before the dialog is dismissed.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onView.onClose(mProduct);
                        dialog.dismiss();
                    }
                });

            }
        };

        builder.neutralAction("TUTUP");
        builder.positiveAction("BELI");

        // This layout must contain every view id looked up in onBuildDone.
        builder.contentView(R.layout.sika_frm_product_detail_view_form);

        // Building the dialog runs onBuildDone, which fills the views and starts the request
        // before show is called.
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }
}
