/*
 * Shows a full-screen dialog that lists products for sale from the local master database, filtered
 * by typed search text and optionally by a category, and returns the tapped product through the
 * OnSelect callback. The dialog's listeners choose among four loaders. productLoad and
 * productSearch clear the adapter and fetch the first page at offset zero. productOlder and
 * productSearchOlder append the next page, using the adapter's current count as the offset.
 * mSearchText, kept current by the text watcher, picks between plain and search loaders, and
 * mCategoryName picks between category-filtered and unfiltered queries.
 */
package com.peldetor.id.staf.offline;

import android.app.ActionBar;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.ProductSellOfflineSelectAdapter;
import com.peldetor.id.staf.database.MasterDataSource;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Product;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.listener.ListViewListener;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ListView;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.myutils.AppPreferences;

import java.util.LinkedList;

public class OfflineProductForSellSelectModal {

    Context mContext;
    AppPreferences appPreferences;
    LoginDetail loginDetail;

    /**
     * Trimmed text of the search box; when empty, the unfiltered loaders are used. Typing, the
     * search key and scrolling all read it.
     */
    String mSearchText = "";
    /**
     * Used as a category filter by every loader when non-empty. open(String, OnSelect) sets it,
     * but open(OnSelect) does not reset it, so a later one-argument open on the same instance
     * keeps the earlier category.
     */
    String mCategoryName = "";

    ProgressView progressView;
    /**
     * Rebuilt in every open call inside onBuildDone. The loaders dereference it, so none of them
     * may run before the dialog has been built.
     */
    ProductSellOfflineSelectAdapter productSellOfflineSelectAdapter;

    /**
     * Receives the product the user taps. It is not called when the dialog is closed with the
     * positive button.
     */
    public interface OnSelect {
        void onClick(Product product);
    }

    public OfflineProductForSellSelectModal(Context context) {
        mContext = context;
        appPreferences = new AppPreferences(mContext);
        String json = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(json);
    }

    /**
     * Stores the category first, so the initial productLoad in the delegated open already filters
     * by it.
     */
    public void open(String categoryName, final OnSelect onSelect) {
        mCategoryName = categoryName;
        open(onSelect);
    }

    public void open(final OnSelect onSelect) {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                EditText edtSearch = (EditText) dialog.findViewById(R.id.edtSearch);
                edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // The search key repeats the same choice the text watcher makes. Returning
                        // true consumes the action; other actions return false and keep default
                        // handling.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            if (TextUtils.isEmpty(mSearchText)) {
                                productLoad();
                            } else {
                                productSearch(mSearchText);
                            }
                            return true;
                        }
                        return false;
                    }
                });

                edtSearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // onTextChanged runs before afterTextChanged, so the trimmed value is
                        // current when the reload below reads it. A box holding only spaces trims
                        // to empty and shows the full list.
                        mSearchText = charSequence.toString().trim();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Reloads on every edit. Each reload clears the adapter and queries the
                        // database again from offset zero.
                        if (TextUtils.isEmpty(mSearchText)) {
                            productLoad();
                        } else {
                            productSearch(mSearchText);
                        }
                    }
                });

                ListView listView = (ListView) dialog.findViewById(R.id.listView);
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onDownScrolling() {
                        // Paging follows the mode of the list already shown, so appended rows
                        // match the same search text and category.
                        if (TextUtils.isEmpty(mSearchText)) {
                            productOlder();
                        } else {
                            productSearchOlder(mSearchText);
                        }
                    }

                    @Override
                    public void onUpScrolling() {

                    }
                });

                // Starts empty; the call to productLoad at the end of onBuildDone fills it.
                productSellOfflineSelectAdapter = new ProductSellOfflineSelectAdapter(mContext, R.layout.sika_a_product_select_adapter, new LinkedList<Product>());
                listView.setAdapter(productSellOfflineSelectAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The click position indexes the adapter directly. After handing the
                        // product to the callback, the dialog closes.
                        Product mProduct = productSellOfflineSelectAdapter.getItem(i);
                        onSelect.onClick(mProduct);
                        dialog.dismiss();
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                edtSearch.setVisibility(View.VISIBLE);
                edtSearch.requestFocus();

                // First fill of the list when the dialog opens, at offset zero and using the
                // stored category.
                productLoad();
            }
        };
        builder.positiveAction("TUTUP").contentView(R.layout.sika_mdl_product_select_modal);
        builder.build(mContext).show();
    }

    /**
     * Replaces the adapter's contents with the first page, using the category query when a
     * category is set. It opens a MasterDataSource for this call alone and closes it after the
     * rows are copied.
     */
    private void productLoad() {
        productSellOfflineSelectAdapter.clear();
        MasterDataSource masterDataSource = new MasterDataSource(mContext);
        masterDataSource.open();
        LinkedList<Product> mList = new LinkedList<>();
        if (!TextUtils.isEmpty(mCategoryName)) {
            mList = masterDataSource.productForSellListPartByCategory(mCategoryName, 0);
        } else {
            mList = masterDataSource.productForSellListPart(0);
        }
        String uxid;
        Product product;
        for (int i = 0; i < mList.size(); i++) {
            product = mList.get(i);
            uxid = product.getUxid();
            // Each product's image comes from preferences under its uxid plus "image". For
            // example, uxid "A7" reads key "A7image", and a missing key gives an empty string.
            String price_image = appPreferences.getString(product.getUxid() + "image", "");

            product.setImage(price_image);

            if (product.getType().equals("PACK")) {

            }

            // Keyed by uxid: a row whose uxid is already in the adapter updates that entry instead
            // of adding a second one.
            if (productSellOfflineSelectAdapter.exists(uxid)) {
                productSellOfflineSelectAdapter.update(product);
            } else {
                productSellOfflineSelectAdapter.add(product);
            }
        }
        masterDataSource.close();
    }

    /**
     * Appends the next page of the unfiltered or category list.
     */
    private void productOlder() {
        // The current row count is the database offset. With 20 rows shown, the query starts at
        // offset 20.
        int productCount = productSellOfflineSelectAdapter.getCount();
        MasterDataSource masterDataSource = new MasterDataSource(mContext);
        masterDataSource.open();
        LinkedList<Product> mList = new LinkedList<>();
        if (!TextUtils.isEmpty(mCategoryName)) {
            mList = masterDataSource.productForSellListPartByCategory(mCategoryName, productCount);
        } else {
            mList = masterDataSource.productForSellListPart(productCount);
        }
        String uxid;
        Product product;
        for (int i = 0; i < mList.size(); i++) {
            product = mList.get(i);
            uxid = product.getUxid();
            String price_image = appPreferences.getString(product.getUxid() + "image", "");

            product.setImage(price_image);

            if (product.getType().equals("PACK")) {

            }

            // Because a repeated uxid updates in place instead of adding, the count used as the
            // next offset grows only by new rows.
            if (productSellOfflineSelectAdapter.exists(uxid)) {
                productSellOfflineSelectAdapter.update(product);
            } else {
                productSellOfflineSelectAdapter.add(product);
            }
        }
        masterDataSource.close();
    }

    /**
     * The parameter shadows the field of the same name. Callers pass the field's current value.
     */
    private void productSearch(String mSearchText) {
        // Cleared before querying, so results from an earlier search or the plain list do not stay
        // mixed in.
        productSellOfflineSelectAdapter.clear();
        MasterDataSource masterDataSource = new MasterDataSource(mContext);
        masterDataSource.open();
        LinkedList<Product> mList = new LinkedList<>();
        if (!TextUtils.isEmpty(mCategoryName)) {
            mList = masterDataSource.productForSellSearchPartByCategory(mCategoryName, mSearchText, 0);
        } else {
            mList = masterDataSource.productForSellSearchPart(mSearchText, 0);
        }
        String uxid;
        Product product;
        for (int i = 0; i < mList.size(); i++) {
            product = mList.get(i);
            uxid = product.getUxid();
            String price_image = appPreferences.getString(product.getUxid() + "image", "");

            product.setImage(price_image);

            if (product.getType().equals("PACK")) {

            }

            if (productSellOfflineSelectAdapter.exists(uxid)) {
                productSellOfflineSelectAdapter.update(product);
            } else {
                productSellOfflineSelectAdapter.add(product);
            }
        }
        masterDataSource.close();
    }

    /**
     * Appends the next page of search results. It uses the same offset rule as productOlder, so
     * the search text must be the same one that built the current list.
     */
    private void productSearchOlder(String mSearchText) {
        int productCount = productSellOfflineSelectAdapter.getCount();
        MasterDataSource masterDataSource = new MasterDataSource(mContext);
        masterDataSource.open();
        LinkedList<Product> mList = new LinkedList<>();
        if (!TextUtils.isEmpty(mCategoryName)) {
            mList = masterDataSource.productForSellSearchPartByCategory(mCategoryName, mSearchText, productCount);
        } else {
            mList = masterDataSource.productForSellSearchPart(mSearchText, productCount);
        }
        String uxid;
        Product product;
        for (int i = 0; i < mList.size(); i++) {
            product = mList.get(i);
            uxid = product.getUxid();
            String price_image = appPreferences.getString(product.getUxid() + "image", "");

            product.setImage(price_image);

            if (product.getType().equals("PACK")) {

            }

            if (productSellOfflineSelectAdapter.exists(uxid)) {
                productSellOfflineSelectAdapter.update(product);
            } else {
                productSellOfflineSelectAdapter.add(product);
            }
        }
        masterDataSource.close();
    }
}
