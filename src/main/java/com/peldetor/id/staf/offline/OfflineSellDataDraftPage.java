/*
 * Shows a full-screen dialog listing this worker's draft transactions of type "SELL", with
 * search-as-you-type and paging when the list is scrolled down. searchKey mirrors the trimmed
 * search text and picks the query mode: an empty key uses transactionDraftListPart and any other
 * key uses transactionDraftSearchPart. Each text change or search action reloads the first page
 * into a cleared adapter. Scrolling down appends the next page, using the adapter's row count as
 * the offset. Tapping a row with a uxid opens a one-item popup, and choosing it passes that
 * transaction to OnSelect.onClick and closes the dialog.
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
import android.widget.TextView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.TransactionDraftAdapter;
import com.peldetor.id.staf.database.AppDataSource;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Transaction;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.listener.ListViewListener;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ListView;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.mypopup.MyPopup;
import com.norritec.mypopup.MyPopupItem;
import com.norritec.myutils.AppPreferences;

import java.util.LinkedList;

public class OfflineSellDataDraftPage {

    // Show last all transaction
    AppPreferences appPreferences;
    /**
     * Built from the "login_detail" preference; its worker uxid restricts every query to that
     * worker's drafts.
     */
    LoginDetail loginDetail;
    Context mContext;
    ProgressView progressView;
    /**
     * Created inside onBuildDone; the four data methods dereference it, so they can run only after
     * open() has built the dialog.
     */
    TransactionDraftAdapter adapter;
    /**
     * Empty means list mode and anything else means search mode. The value is trimmed, so text
     * made only of spaces counts as empty.
     */
    String searchKey="";

    public interface OnSelect {
        public void onClick(Transaction transaction);
    }

    public OfflineSellDataDraftPage(Context context) {
        mContext = context;
        appPreferences = new AppPreferences(mContext);
        String loginDetailStr = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(loginDetailStr);
    }

    public void open(final OnSelect onSelect) {
        final Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {

            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                final EditText edtSearch = (EditText) dialog.findViewById(R.id.edtSearch);
                edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent key) {
                        // The search key on the keyboard re-runs the current query from the first
                        // page; other editor actions return false and keep their default handling.
                        if(actionId == EditorInfo.IME_ACTION_SEARCH){
                            if (TextUtils.isEmpty(searchKey)) {
                                dataLoad();
                            } else {
                                dataSearch(searchKey);
                            }
                            return true;
                        }
                        return false;
                    }
                });
                edtSearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                        // Set here so afterTextChanged, which runs after this callback, sees the
                        // new trimmed text.
                        searchKey=charSequence.toString().trim();

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Every edit runs a fresh database query: typing "ab" runs dataSearch("a")
                        // and then dataSearch("ab"), and clearing the field returns to the
                        // unfiltered list.
                        if (TextUtils.isEmpty(searchKey)) {
                            dataLoad();
                        } else {
                            dataSearch(searchKey);
                        }
                    }
                });

                final ListView listView = (ListView) dialog.findViewById(R.id.listView);
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onDownScrolling() {
                        // The pager matches the current mode, so scrolling continues the same
                        // query that filled the list.
                        if (TextUtils.isEmpty(searchKey)) {
                            dataOlder();
                        } else {
                            dataSearchOlder(searchKey);
                        }
                    }

                    @Override
                    public void onUpScrolling() {

                    }
                });

                // Starts empty and is filled by the dataLoad call at the end of onBuildDone.
                adapter = new TransactionDraftAdapter(mContext, R.layout.sika_a_transaction_draft_adapter,
                        new LinkedList<Transaction>());
                listView.setAdapter(adapter);

                // One popup instance is reused; it is cleared before each show so it never holds
                // items from an earlier row.
                final MyPopup myPopupOption = new MyPopup(mContext);
                myPopupOption.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {

                    @Override
                    public void onItemClick(MyPopup source, int pos, int actionId) {
                        MyPopupItem myPopupItem = source.getMyPopupItem(pos);
                        String actionTag = myPopupItem.getValue();
                        // The row is looked up by actionId, while the row index i is what is given
                        // as the first MyPopupItem argument when the popup is built.
                        Transaction transaction = adapter.getItem(actionId);
                        if (actionTag.equals("transaction_view")) {
                            onSelect.onClick(transaction);
                            dialog.dismiss();
                        }

                    }
                });

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // POS ADAPTER
                        String str = adapter.getItem(i).getUxid();
                        // Rows whose uxid is empty get no popup and cannot be opened.
                        if (!TextUtils.isEmpty(str)) {
                            myPopupOption.clear();
                            MyPopupItem myPopupItem1 = new MyPopupItem(i, "transaction_view", "Buka");
                            myPopupOption.addMyPopupItem(myPopupItem1);
                            myPopupOption.show(view);
                        }
                    }
                });

                // The search field is shown and focused before the first unfiltered page loads.
                edtSearch.setVisibility(View.VISIBLE);
                edtSearch.requestFocus();
                dataLoad();
            }
        };

        builder.contentView(R.layout.sika_pg_transaction_draft_page);
        final Dialog dialog = builder.build(mContext);
        dialog.show();

    }


    /**
     * Loads from offset 0 after clearing. The exists check updates any row with an existing uxid
     * instead of adding it, so each uxid appears once.
     */
    private void dataLoad(){
        adapter.clear();
        AppDataSource appDataSource = new AppDataSource(mContext);
        appDataSource.open();
        LinkedList<Transaction> transactions = appDataSource.transactionDraftListPart(loginDetail.getWorkerUxid(), "SELL", 0);
        appDataSource.close();
        for (int i=0; i < transactions.size(); i++) {
            Transaction transaction = transactions.get(i);
            if (adapter.exists(transaction.getUxid())) {
                adapter.update(transaction);
            } else {
                adapter.add(transaction);
            }
        }
    }

    private void dataOlder(){
        // The offset equals the rows already shown; for example, with 20 rows loaded the query
        // starts at 20. A returned transaction already listed is updated in place rather than
        // appended.
        int startAt = adapter.getCount();
        AppDataSource appDataSource = new AppDataSource(mContext);
        appDataSource.open();
        LinkedList<Transaction> transactions = appDataSource.transactionDraftListPart(loginDetail.getWorkerUxid(), "SELL", startAt);
        appDataSource.close();
        for (int i=0; i < transactions.size(); i++) {
            Transaction transaction = transactions.get(i);
            if (adapter.exists(transaction.getUxid())) {
                adapter.update(transaction);
            } else {
                adapter.add(transaction);
            }
        }

    }

    /**
     * Same as dataLoad, but filtered by the search text.
     */
    private void dataSearch(String searchText) {
        adapter.clear();
        AppDataSource appDataSource = new AppDataSource(mContext);
        appDataSource.open();
        LinkedList<Transaction> transactions = appDataSource.transactionDraftSearchPart(loginDetail.getWorkerUxid(), "SELL", searchText, 0);
        appDataSource.close();
        for (int i=0; i < transactions.size(); i++) {
            Transaction transaction = transactions.get(i);
            if (adapter.exists(transaction.getUxid())) {
                adapter.update(transaction);
            } else {
                adapter.add(transaction);
            }
        }
    }

    private void dataSearchOlder(String searchText) {
        // The offset is taken from the rows shown by the current search, so it pages through
        // search results only.
        int startAt = adapter.getCount();
        AppDataSource appDataSource = new AppDataSource(mContext);
        appDataSource.open();
        LinkedList<Transaction> transactions = appDataSource.transactionDraftSearchPart(loginDetail.getWorkerUxid(), "SELL", searchText, startAt);
        appDataSource.close();
        for (int i=0; i < transactions.size(); i++) {
            Transaction transaction = transactions.get(i);
            if (adapter.exists(transaction.getUxid())) {
                adapter.update(transaction);
            } else {
                adapter.add(transaction);
            }
        }
    }

}
