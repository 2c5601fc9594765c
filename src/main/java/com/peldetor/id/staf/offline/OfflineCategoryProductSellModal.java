/*
 * Shows a full-screen dialog for choosing a product category, with a search box that filters the
 * list as the user types. select builds the dialog, and its text watcher keeps searchText current
 * and reloads the list on every edit. It calls categorySearchLoad when the trimmed text is
 * non-empty and categoryLoad otherwise. Both loaders clear the shared adapter and refill it from
 * MasterDataSource for the CATEGORY_PRODUCT type. The caller hears back through OnSelect, for a
 * tapped category, the neutral SEMUA action or the positive TUTUP action.
 */
package com.peldetor.id.staf.offline;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.CategorySelectAdapter;
import com.peldetor.id.staf.database.MasterDataSource;
import com.peldetor.id.staf.model.Category;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.listener.ListViewListener;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ListView;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.mymaterial.widget.TextView;

import java.util.LinkedList;

public class OfflineCategoryProductSellModal {

    Context mContext;

    CategorySelectAdapter categorySelectAdapter;

    ProgressView progressView;
    /**
     * Trimmed search text; the text watcher writes it, and the search key handler and
     * categorySearchLoad read it.
     */
    String searchText = "";

    /**
     * onClick carries the tapped category, onAll answers the neutral action and onClose the
     * positive action. The dialog is dismissed after each.
     */
    public interface  OnSelect {
        public void onClick(Category category);
        public void onAll();
        public void onClose();
    }

    public OfflineCategoryProductSellModal(Context context) {
        this.mContext = context;
    }

    public void select(final OnSelect onSelect){

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                final TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                txtTitle.setText("Pilih Kategori");

                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                EditText edtSearch = (EditText) dialog.findViewById(R.id.edtSearch);
                edtSearch.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
                        // The keyboard's search key repeats the same reload the text watcher does
                        // and consumes the event by returning true. Any other editor action
                        // returns false, so default handling continues.
                        if(actionId == EditorInfo.IME_ACTION_SEARCH){

                            if (!TextUtils.isEmpty(searchText)){
                                categorySearchLoad();
                            }
                            else {
                                categoryLoad();
                            }

                            return true;
                        }
                        return false;
                    }
                });
                edtSearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        // onTextChanged runs before afterTextChanged, so the reload below sees the
                        // new text. Because of the trim, input of only spaces counts as empty: "
                        // " becomes "" and the full list is shown.
                        searchText = charSequence.toString().trim();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Every edit reloads the list. Typing "ab" runs categorySearchLoad for "a"
                        // and then for "ab". Deleting back to nothing runs categoryLoad and
                        // restores all categories.
                        if (!TextUtils.isEmpty(searchText)){
                            categorySearchLoad();
                        }
                        else {
                            categoryLoad();
                        }
                    }
                });

                ListView listView = (ListView) dialog.findViewById(R.id.listView);
                // Both scroll callbacks are empty, so scrolling does nothing extra.
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onUpScrolling() {

                    }

                    @Override
                    public void onDownScrolling() {

                    }
                });

                categorySelectAdapter = new CategorySelectAdapter(mContext, R.layout.sika_a_category_select_adapter, new LinkedList<Category>());
                listView.setAdapter(categorySelectAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The list position is used directly as the adapter index into the
                        // currently loaded rows.
                        Category category = categorySelectAdapter.getItem(i);
                        onSelect.onClick(category);
                        dialog.dismiss();
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSelect.onClose();
                        dialog.dismiss();
                    }
                });


                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSelect.onAll();
                        dialog.dismiss();
                    }
                });

                // Fills the list once when the dialog is built, after the adapter exists. The
                // search listeners fire only on later user input.
                categoryLoad();

            }
        };

        // These labels belong to the buttons whose listeners call onAll and onClose.
        builder.neutralAction("SEMUA").positiveAction("TUTUP").contentView(R.layout.sika_mdl_category_pick_modal);
        builder.build(mContext).show();
    }

    /**
     * Clears the adapter, then reloads every CATEGORY_PRODUCT category from a data source opened
     * and closed within this call. After the clear, the exists branch is taken only when a uxid
     * repeats within the returned data.
     */
    private void categoryLoad(){
        categorySelectAdapter.clear();

        MasterDataSource sourceCategoryList = new MasterDataSource(mContext) ;
        sourceCategoryList.open();
        LinkedList<Category> data = sourceCategoryList.categorySellListAllByType("CATEGORY_PRODUCT");
        sourceCategoryList.close();

        for (int i  = 0; i < data.size(); i++){
            Category category = data.get(i);

            if (categorySelectAdapter.exists(category.getUxid())){
                categorySelectAdapter.update(category);
            }
            else {
                categorySelectAdapter.add(category);
            }
        }
    }

    /**
     * Works like categoryLoad, but the query also takes searchText, so the rows shown depend on
     * the text at the moment of the call.
     */
    private void categorySearchLoad(){
        categorySelectAdapter.clear();

        MasterDataSource sourceCategoryList = new MasterDataSource(mContext) ;
        sourceCategoryList.open();
        LinkedList<Category> data = sourceCategoryList.categorySellSearchAllByType("CATEGORY_PRODUCT",searchText);
        sourceCategoryList.close();

        for (int i  = 0; i < data.size(); i++){
            Category category = data.get(i);

            if (categorySelectAdapter.exists(category.getUxid())){
                categorySelectAdapter.update(category);
            }
            else {
                categorySelectAdapter.add(category);
            }
        }
    }

}
