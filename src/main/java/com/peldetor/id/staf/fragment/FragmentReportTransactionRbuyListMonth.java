/*
 * Shows a monthly transaction report as a paged list, fetched from the staff API by month, year
 * and optional search text, and lets the user open or delete a row. onCreateView wires the month
 * and year pickers, the search box, the endless scroll listener and the row action sheet, then
 * starts the first load. Fresh loads and searches empty the adapter and bump requestGeneration.
 * The "older" variants append the next page, using the current row count as last_count and keeping
 * the generation, so any response whose generation is no longer current is dropped. The onSearch
 * and searchPending flags turn bursts of typing into one request at a time, and runPendingSearch
 * sends the latest text once the request in flight ends.
 */
package com.peldetor.id.staf.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.activity.RbuyViewActivity;
import com.peldetor.id.staf.adapter.TransactionRecyclerAdapter;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Transaction;
import com.peldetor.id.staf.utils.EndlessRecyclerViewScrollListener;
import com.norritec.mybottomsheet.BottomSheet;
import com.norritec.mybroadcast.AppMessageSender;
import com.norritec.mymaterial.app.Confirm;
import com.norritec.mymaterial.app.ListViewAdapter;
import com.norritec.mymaterial.app.ListViewItem;
import com.norritec.mymaterial.app.Select;
import com.norritec.mymaterial.widget.Button;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.TimeFunc;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentReportTransactionRbuyListMonth extends Fragment
{
    Context mContext;
    AppPreferences appPreferences;
    LoginDetail loginDetail;
    /**
     * Month and year are sent with every load and search. They start from TimeFunc and change only
     * through the two pickers below.
     */
    String mMonth   = TimeFunc.getMonth();
    String mYear    = TimeFunc.getYear();
    TransactionRecyclerAdapter transactionRecyclerAdapter;
    ProgressView progressView;
    /**
     * True while a typing-triggered or initial load or search is in flight. The load and search
     * response handlers reset it, and while it is set afterTextChanged only sets searchPending
     * instead of sending.
     */
    boolean onSearch    = false;
    /**
     * Set when the text changes while onSearch is true. Several changes collapse into this one
     * flag, so runPendingSearch sends a single request with whatever searchText holds at that
     * moment.
     */
    boolean searchPending   = false;
    /**
     * Trimmed text of the search box, kept in step by onTextChanged. When it is empty the plain
     * load endpoint is used; any other value uses the search endpoint.
     */
    String searchText   = "";
    /**
     * Tags each fresh load or search. A response is applied only if the value it captured still
     * equals this field, so replies to superseded requests are ignored.
     */
    int requestGeneration   = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The context is set here and again in onCreateView. It is the hosting activity and is
        // used for dialogs, preferences, cookies and toasts.
        mContext    = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {

        super.onActivityCreated(savedInstanceState);
        // Registers the fragment for options-menu callbacks; the menu callback below adds no items
        // of its own.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        // Reports every menu item as handled without acting on it.
        return(true);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState)
    {
        mContext    = getActivity();

        appPreferences  = new AppPreferences(mContext);
        // The login snapshot is read once per view creation from the "login_detail" preference.
        // option later checks its delete role, so a changed preference takes effect only when the
        // view is rebuilt.
        loginDetail     = new LoginDetail(appPreferences.getString("login_detail",""));

        new AppMessageSender(mContext).setActionBarTitle("Retur Pembelian Bulanan");

        View container = layoutInflater.inflate(R.layout.sika_f_fragment_report_transaction_list_month, viewGroup, false);
        // Replaces the inflated layout params so the root fills its parent in both directions.
        container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        progressView    = (ProgressView)container.findViewById(R.id.progressView);

        Button buttonBulan  = (Button)container.findViewById(R.id.buttonBulan);
        buttonBulan.setText(TimeFunc.numberToBulan(mMonth));
        // Builds the fixed twelve-entry month list on each tap and opens it with the current month
        // passed as the selected value.
        buttonBulan.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ListViewAdapter listViewAdapter = new ListViewAdapter(mContext);
                listViewAdapter.add(new  ListViewItem.Builder(mContext).value("01").title("JANUARI").build());
                listViewAdapter.add(new  ListViewItem.Builder(mContext).value("02").title("FEBRUARI").build());
                listViewAdapter.add(new  ListViewItem.Builder(mContext).value("03").title("MARET").build());
                listViewAdapter.add(new  ListViewItem.Builder(mContext).value("04").title("APRIL").build());
                listViewAdapter.add(new  ListViewItem.Builder(mContext).value("05").title("MEI").build());
                listViewAdapter.add(new  ListViewItem.Builder(mContext).value("06").title("JUNI").build());
                listViewAdapter.add(new  ListViewItem.Builder(mContext).value("07").title("JULI").build());
                listViewAdapter.add(new  ListViewItem.Builder(mContext).value("08").title("AGUSTUS").build());
                listViewAdapter.add(new  ListViewItem.Builder(mContext).value("09").title("SEPTEMBER").build());
                listViewAdapter.add(new  ListViewItem.Builder(mContext).value("10").title("OKTOBER").build());
                listViewAdapter.add(new  ListViewItem.Builder(mContext).value("11").title("NOVEMBER").build());
                listViewAdapter.add(new  ListViewItem.Builder(mContext).value("12").title("DESEMBER").build());

                Select select   = new Select(mContext);
                select.open(mMonth, listViewAdapter, new Select.OnDialogSelect()
                {
                    @Override
                    public void onSelect(ListViewItem listViewItem)
                    {
                        // The month value is the two-digit string from the list above ("01" to
                        // "12"). The same string is sent as the "month" parameter, and the list is
                        // reloaded from the first page, filtered by any search text.
                        mMonth  = listViewItem.getValue().toString();
                        buttonBulan.setText(listViewItem.getTitle());
                        // Neither branch sets onSearch, so a picker request can start while a
                        // typing-triggered one is still in flight; the generation check then drops
                        // the earlier response.
                        if(!TextUtils.isEmpty(searchText))
                        {
                            reportSearch();
                        } else
                        {
                            reportLoad();
                        }
                    }
                });
            }
        });

        Button buttonTahun  = (Button)container.findViewById(R.id.buttonTahun);
        buttonTahun.setText(mYear);
        buttonTahun.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ListViewAdapter listViewAdapter = new ListViewAdapter(mContext);
                // Year choices come from TimeFunc.tahunList(10). Each entry uses the same string
                // as value and title, and that string is sent as the "year" parameter.
                List<String> lists   = TimeFunc.tahunList(10);
                for (int y=0; y < lists.size(); y++)
                {
                    String yearTextView = lists.get(y);
                    listViewAdapter.add(new ListViewItem.Builder(mContext).value(yearTextView).title(yearTextView).build());
                }

                Select select   = new Select(mContext);
                select.open(mYear, listViewAdapter, new Select.OnDialogSelect()
                {
                    @Override
                    public void onSelect(ListViewItem listViewItem)
                    {
                        mYear   = listViewItem.getValue().toString();
                        buttonTahun.setText(listViewItem.getTitle());
                        // Same reload rule as the month picker: search when there is text, plain
                        // load otherwise, again without touching onSearch.
                        if(!TextUtils.isEmpty(searchText))
                        {
                            reportSearch();
                        } else
                        {
                            reportLoad();
                        }
                    }
                });

            }
        });

        EditText edtSearch  = (EditText)container.findViewById(R.id.edtSearch);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent)
            {
                // Only the keyboard's search action is consumed; other editor actions return false
                // so default handling still runs. This path bypasses the onSearch guard and starts
                // a fresh request on every press.
                if(i == EditorInfo.IME_ACTION_SEARCH)
                {
                    if(!TextUtils.isEmpty(searchText))
                    {
                        reportSearch();
                    } else
                    {
                        reportLoad();
                    }

                    return true;
                }
                return false;
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                // Android calls this before afterTextChanged for the same edit, so searchText
                // already holds the new text when the branch below reads it. Because the text is
                // trimmed, an input of only spaces counts as empty and triggers a plain load.
                searchText  = charSequence.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // The onSearch flag lets only one search or reload start from typing until a
                // response arrives. Its success and failure handlers clear the flag. Text typed
                // while a request is pending is stored in searchText and is sent when that request
                // ends.
                if(!onSearch)
                {
                    onSearch    = true;
                    if(!TextUtils.isEmpty(searchText))
                    {
                        reportSearch();
                    } else
                    {
                        reportLoad();
                    }
                } else
                {
                    // Example: typing "a" starts a search and sets onSearch. Typing "b" and "c"
                    // before it answers only sets this flag. When the response arrives,
                    // runPendingSearch sends one search for "abc".
                    searchPending   = true;
                }
            }
        });

        RecyclerView recyclerView       = (RecyclerView)container.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager  = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        // The page and totalItemCount arguments are not used, because the older-page methods take
        // the offset from the adapter's row count.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager)
        {
            @Override
            public void onLoadMore(int page, int totalItemCount)
            {
                // Chooses the endpoint by the current searchText, the same rule the first page
                // used.
                if(TextUtils.isEmpty(searchText))
                {
                    reportLoadOlder();
                } else
                {
                    reportSearchOlder();
                }
            }
        });
        // The adapter starts empty and is the only store of rows. Every loader reads its count for
        // last_count and merges rows into it by uxid.
        transactionRecyclerAdapter  = new TransactionRecyclerAdapter(mContext,new ArrayList<Transaction>());
        recyclerView.setAdapter(transactionRecyclerAdapter);
        transactionRecyclerAdapter.setOnItemClickListener(new TransactionRecyclerAdapter.OnMyItemClickListener()
        {
            @Override
            public void onItemClick(Transaction transaction)
            {
                // A row tap opens the action sheet for that transaction.
                option(transaction);
            }
        });

        FloatingActionButton floatingActionButton   = (FloatingActionButton) container.findViewById(R.id.fab_location);
        floatingActionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

            }
        });

        // The first page loads as soon as the view is built, using the current month and year from
        // TimeFunc.
        // Text typed before it answers is searched once it ends.
        onSearch    = true;
        reportLoad();
        return container;
    }

    /**
     * Sends the deferred request only when an edit arrived during a request and no request is
     * still marked in flight. It clears searchPending first and sets onSearch again, so edits made
     * during this new request are deferred in turn. The response handlers of reportLoad and
     * reportSearch call it after resetting onSearch.
     */
    private void runPendingSearch()
    {
        if(searchPending && !onSearch)
        {
            searchPending   = false;
            onSearch    = true;
            if(!TextUtils.isEmpty(searchText))
            {
                reportSearch();
            } else
            {
                reportLoad();
            }
        }
    }

    private void reportLoad()
    {
        // Empties the list so the results replace the previous ones rather than extend them.
        // itemCount is read after the clear, so last_count reflects the emptied list and the
        // request asks for the first page.
        transactionRecyclerAdapter.clear();
        // Incrementing the generation makes any load or search already in flight stale, including
        // older-page requests that captured the previous value.
        final int generation = ++requestGeneration;
        final int itemCount  = transactionRecyclerAdapter.getCount();
        AsyncHttpClient httpClient  = new AsyncHttpClient();

        // The persistent cookie store sends cookies saved by earlier requests along with this one.
        httpClient.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params    = new RequestParams();
        params.put("month", mMonth);
        params.put("year", mYear);
        params.put("last_count", itemCount);

        httpClient.post((new AppPreferences(mContext)).getString("protocolHost", "https://") + "backoffice.example/staf_api/report/transaction_rbuy_month_load/", params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onStart()
            {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                // onSearch and the progress view are reset before the generation check. Even a
                // superseded response therefore ends the busy state and lets the next typed change
                // start a request at once.
                onSearch    = false;
                progressView.setVisibility(View.GONE);
                // Example: a load tagged 3 is in flight, then a picker starts a search tagged 4.
                // When the load answers, 3 != 4, so its rows are dropped and runPendingSearch is
                // not reached for it.
                if(generation != requestGeneration) return;
                // Decoded with the platform default charset.
                String response = new String(responseBody);
                try
                {
                    JSONObject responseObject    = new JSONObject(response);
                    // The list is read with getString and parsed again, which accepts either a
                    // JSON array or a string holding one.
                    JSONArray transactionJSONArray   = new JSONArray(responseObject.getString("report_transaction_list"));
                    if(transactionJSONArray.length() > 0)
                    {
                        for (int i=0; i < transactionJSONArray.length(); i++)
                        {
                            String transactionDetailString   = transactionJSONArray.getString(i);
                            Transaction transaction     = new Transaction(transactionDetailString);
                            // Rows are merged by uxid: a transaction already in the adapter is
                            // updated, otherwise it is appended, so a repeated uxid updates a row
                            // instead of adding one.
                            if(transactionRecyclerAdapter.exists(transaction.getUxid()))
                            {
                                transactionRecyclerAdapter.update(transaction);
                            } else
                            {
                                transactionRecyclerAdapter.add(transaction);
                            }
                        }
                    }
                } catch (JSONException e) {}
                // A malformed body or missing key is swallowed, leaving in place any rows added
                // before the error; the deferred search still runs afterwards.
                runPendingSearch();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
            {
                // A failed request only resets the busy state and runs any deferred search. No
                // message is shown and the list stays cleared.
                onSearch    = false;
                progressView.setVisibility(View.GONE);
                runPendingSearch();
            }

            @Override
            public void onRetry(int retryNo) {}
        });
    }

    /**
     * Appends the next page for the plain load. last_count is the current row count: for example,
     * with 20 rows shown it sends last_count 20. It reuses the current generation instead of
     * bumping it, so a fresh load or search started meanwhile makes its response stale. It does
     * not touch onSearch or searchPending.
     */
    private void reportLoadOlder()
    {
        final int itemCount  = transactionRecyclerAdapter.getCount();
        final int generation = requestGeneration;
        AsyncHttpClient httpClient  = new AsyncHttpClient();

        httpClient.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params    = new RequestParams();
        params.put("month", mMonth);
        params.put("year", mYear);
        params.put("last_count", itemCount);

        httpClient.post((new AppPreferences(mContext)).getString("protocolHost", "https://") + "backoffice.example/staf_api/report/transaction_rbuy_month_load/", params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onStart()
            {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                progressView.setVisibility(View.GONE);
                // Dropped if a fresh load or search began after this page was requested.
                if(generation != requestGeneration) return;
                String response = new String(responseBody);
                try
                {
                    JSONObject responseObject    = new JSONObject(response);
                    JSONArray transactionJSONArray   = new JSONArray(responseObject.getString("report_transaction_list"));
                    if(transactionJSONArray.length() > 0)
                    {
                        for (int i=0; i < transactionJSONArray.length(); i++)
                        {
                            String transactionDetailString   = transactionJSONArray.getString(i);
                            Transaction transaction     = new Transaction(transactionDetailString);
                            if(transactionRecyclerAdapter.exists(transaction.getUxid()))
                            {
                                transactionRecyclerAdapter.update(transaction);
                            } else
                            {
                                transactionRecyclerAdapter.add(transaction);
                            }
                        }
                    }
                } catch (JSONException e) {}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
            {
                // A failed page only hides the progress view; the rows already shown stay.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {}
        });
    }

    /**
     * Follows the same flow as reportLoad but posts to the search endpoint with the trimmed
     * searchText as "search". It clears the list, bumps the generation, and on completion resets
     * onSearch and calls runPendingSearch.
     */
    private void reportSearch()
    {
        transactionRecyclerAdapter.clear();
        final int generation = ++requestGeneration;
        final int itemCount  = transactionRecyclerAdapter.getCount();
        AsyncHttpClient httpClient  = new AsyncHttpClient();

        httpClient.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params    = new RequestParams();
        params.put("month", mMonth);
        params.put("year", mYear);
        params.put("last_count", itemCount);
        params.put("search", searchText);

        httpClient.post((new AppPreferences(mContext)).getString("protocolHost", "https://") + "backoffice.example/staf_api/report/transaction_rbuy_month_search/", params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onStart()
            {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                onSearch    = false;
                progressView.setVisibility(View.GONE);
                if(generation != requestGeneration) return;
                String response = new String(responseBody);
                try
                {
                    JSONObject responseObject    = new JSONObject(response);
                    JSONArray transactionJSONArray   = new JSONArray(responseObject.getString("report_transaction_list"));
                    if(transactionJSONArray.length() > 0)
                    {
                        for (int i=0; i < transactionJSONArray.length(); i++)
                        {
                            String transactionDetailString   = transactionJSONArray.getString(i);
                            Transaction transaction     = new Transaction(transactionDetailString);
                            if(transactionRecyclerAdapter.exists(transaction.getUxid()))
                            {
                                transactionRecyclerAdapter.update(transaction);
                            } else
                            {
                                transactionRecyclerAdapter.add(transaction);
                            }
                        }
                    }
                } catch (JSONException e) {}
                runPendingSearch();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
            {
                onSearch    = false;
                progressView.setVisibility(View.GONE);
                runPendingSearch();
            }

            @Override
            public void onRetry(int retryNo) {}
        });
    }

    /**
     * Older-page counterpart of reportSearch: it sends the current row count and the search text,
     * keeps the generation, merges rows by uxid and leaves the typing flags alone.
     */
    private void reportSearchOlder()
    {
        final int itemCount  = transactionRecyclerAdapter.getCount();
        final int generation = requestGeneration;
        AsyncHttpClient httpClient  = new AsyncHttpClient();

        httpClient.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params    = new RequestParams();
        params.put("month", mMonth);
        params.put("year", mYear);
        params.put("last_count", itemCount);
        params.put("search", searchText);

        httpClient.post((new AppPreferences(mContext)).getString("protocolHost", "https://") + "backoffice.example/staf_api/report/transaction_rbuy_month_search/", params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onStart()
            {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                progressView.setVisibility(View.GONE);
                // Dropped if a fresh load or search began after this page was requested.
                if(generation != requestGeneration) return;
                String response = new String(responseBody);
                try
                {
                    JSONObject responseObject    = new JSONObject(response);
                    JSONArray transactionJSONArray   = new JSONArray(responseObject.getString("report_transaction_list"));
                    if(transactionJSONArray.length() > 0)
                    {
                        for (int i=0; i < transactionJSONArray.length(); i++)
                        {
                            String transactionDetailString   = transactionJSONArray.getString(i);
                            Transaction transaction     = new Transaction(transactionDetailString);
                            if(transactionRecyclerAdapter.exists(transaction.getUxid()))
                            {
                                transactionRecyclerAdapter.update(transaction);
                            } else
                            {
                                transactionRecyclerAdapter.add(transaction);
                            }
                        }
                    }
                } catch (JSONException e) {}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
            {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {}
        });
    }

    /**
     * Asks for confirmation, then posts the transaction uxid to the delete endpoint. Only a
     * "status" of "OK" removes the row locally, by uxid. Answering no does nothing.
     */
    private void transactionDelete(final Transaction transaction)
    {
        new Confirm(mContext).open("Ya","Tidak", "Yakin hapus transaksi " + transaction.getNumber() + " ?", new Confirm.OnConfirm()
        {
            @Override
            public void onYes()
            {
                AsyncHttpClient httpClient  = new AsyncHttpClient();

                httpClient.setCookieStore(new PersistentCookieStore(mContext));
                RequestParams params    = new RequestParams();
                params.put("transaction_uxid", transaction.getUxid());

                httpClient.post((new AppPreferences(mContext)).getString("protocolHost", "https://") + "backoffice.example/staf_api/transaction/transaction_delete/", params, new AsyncHttpResponseHandler()
                {
                    @Override
                    public void onStart()
                    {
                        progressView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                    {
                        progressView.setVisibility(View.GONE);
                        String response = new String(responseBody);
                        try
                        {
                            JSONObject responseObject    = new JSONObject(response);
                            // The message is read in its own try, so a reply without "message"
                            // still reaches the status check; when present, the message is shown
                            // whatever the status.
                            try
                            {
                                String message   = responseObject.getString("message");
                                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                            } catch (JSONException e){}

                            // A missing status falls to the outer catch and leaves the row in
                            // place.
                            String status   = responseObject.getString("status");
                            if(status.equals("OK"))
                            {
                                transactionRecyclerAdapter.delete(transaction.getUxid());
                            }
                        } catch (JSONException e) {}
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
                    {
                        // A network or HTTP failure only hides the progress view; the row stays
                        // and no message is shown.
                        progressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onRetry(int retryNo) {}
                });
            }

            @Override
            public void onNo() {}
        });
    }

    /**
     * Opens a bottom sheet titled with the transaction number and built from the report menu
     * resource. The listener receives the chosen item's id in which.
     */
    private void option(final Transaction transaction)
    {
        FragmentActivity activity   = getActivity();
        new BottomSheet.Builder(activity).title(transaction.getNumber()).sheet(R.menu.sika_sheet_report_transaction_list).listener(new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case R.id.view:
                        Intent viewIntent   = new Intent(mContext, RbuyViewActivity.class);
                        viewIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        // The view screen receives only the uxid and is started without a
                        // transition animation.
                        viewIntent.putExtra("transaction_uxid", transaction.getUxid());
                        startActivity(viewIntent);
                        break;
                    case R.id.delete:
                        // Deletion is offered only when the login's delete role is the string "1".
                        // Any other value shows a no-permission toast and sends nothing.
                        if(loginDetail.getRoleDelete().equals("1"))
                        {
                            transactionDelete(transaction);
                        } else
                        {
                            Toast.makeText(mContext, "Tidak memiliki hak akses Hapus Data", Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            }
        }).show();
    }
}
