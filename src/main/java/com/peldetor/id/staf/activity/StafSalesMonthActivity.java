/*
 * Shows one staff member's monthly sales report: totals for sold count, profit and amount, plus a
 * paged list of sold-product rows for a selected month and year. onCreate reads the staff identity
 * from the intent, wires the month and year pickers and the list, then calls dataLoad. dataLoad
 * shows the cached snapshot for the selected period and then posts a page-one request. Scrolling
 * down calls dataOlder, which appends the next page using the current row count as the offset.
 * Both requests read the shared period fields and update the shared totals and adapter, and each
 * drops its response if the period changed while it was in flight.
 */
package com.peldetor.id.staf.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.ReportProductSellAdapter;
import com.peldetor.id.staf.model.Cart;
import com.peldetor.id.staf.model.Staf;
import com.norritec.mymaterial.app.ListViewAdapter;
import com.norritec.mymaterial.app.ListViewItem;
import com.norritec.mymaterial.app.Select;
import com.norritec.mymaterial.listener.ListViewListener;
import com.norritec.mymaterial.widget.Button;
import com.norritec.mymaterial.widget.ListView;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;
import com.norritec.myutils.TimeFunc;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity owns all list and total state; both loaders mutate the same adapter and the same
 * three totals on the main thread through the HTTP callbacks.
 */
public class StafSalesMonthActivity extends AppCompatActivity {
    Context mContext;
    AppPreferences appPreferences;

    TextView txtTransactionCount;
    TextView txtTransactionProfit;
    TextView txtTransactionTotal;

    ReportProductSellAdapter reportProductSellAdapter;

    ProgressView progressView;

    /**
     * Month and year of the selected period as strings, compared by plain string equality in the
     * cache check and in the stale-response guards, so "3" and "03" count as different periods.
     */
    String mBulan = TimeFunc.getMonth();
    String mTahun = TimeFunc.getYear();

    /**
     * Totals shown in the three header views. dataLoad resets them to zero, and then each response
     * or cached snapshot overwrites them; they are never summed across pages.
     */
    double transaction_sell_count = 0;
    double transaction_sell_profit = 0;
    double transaction_sell_total = 0;

    /**
     * Keeps its initial value when the intent has neither extra. It is sent as worker_uxid and
     * prefixes both cache keys.
     */
    String mStafUxid = "";

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sika_act_staf_sales_month_activity);

        // Only on the newest API level, where content is drawn edge to edge, the root view is
        // padded by the system bar insets so the toolbar and the bottom of the list are not
        // covered. The insets are returned unconsumed so child views still receive them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content),  (v, windowInsets) -> {
                int top = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
                int bottom = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
                v.setPadding(v.getPaddingLeft(), top, v.getPaddingRight(), bottom);
                return windowInsets;
            });
        }

        mContext = this;
        appPreferences = new AppPreferences(mContext);

        //toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //intent
        Bundle intentBundle = getIntent().getExtras();
        // "staf_info" wins when both extras are present: it carries a full staff JSON, which also
        // gives the real name for the title. "staf_uxid" carries only the id, so a fixed title is
        // used.
        if (intentBundle != null && !intentBundle.isEmpty()) {
            if (intentBundle.containsKey("staf_info")) {
                String json = intentBundle.getString("staf_info");

                Staf staf = new Staf(json);

                mStafUxid = staf.getUxid();

                setTitle(staf.getRealname());

            }else if (intentBundle.containsKey("staf_uxid")) {
                mStafUxid = intentBundle.getString("staf_uxid");

                setTitle("Penjualan Bulanan");

            }
        }

        //id
        progressView = (ProgressView) findViewById(R.id.progressView);
        txtTransactionCount = (TextView) findViewById(R.id.txtTransactionCount);
        txtTransactionProfit = (TextView) findViewById(R.id.txtTransactionProfit);
        txtTransactionTotal = (TextView) findViewById(R.id.txtTransactionTotal);

        Button buttonBulan = (Button) findViewById(R.id.buttonBulan);
        // The label comes from the month number through TimeFunc, while the picker below uses its
        // own fixed titles. After a selection the picked item's title replaces this label.
        buttonBulan.setText(TimeFunc.numberToBulan(mBulan));
        buttonBulan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListViewAdapter lvAdapter = new ListViewAdapter(mContext);
                // Values are zero-padded two-digit strings. They become mBulan and are sent as the
                // month parameter and put into the period cache key.
                lvAdapter.add(new ListViewItem.Builder(mContext)
                        .value("01")
                        .title("JANUARI")
                        .build());
                lvAdapter.add(new ListViewItem.Builder(mContext)
                        .value("02")
                        .title("FEBRUARI")
                        .build());
                lvAdapter.add(new ListViewItem.Builder(mContext)
                        .value("03")
                        .title("MARET")
                        .build());
                lvAdapter.add(new ListViewItem.Builder(mContext)
                        .value("04")
                        .title("APRIL")
                        .build());
                lvAdapter.add(new ListViewItem.Builder(mContext)
                        .value("05")
                        .title("MEI")
                        .build());
                lvAdapter.add(new ListViewItem.Builder(mContext)
                        .value("06")
                        .title("JUNI")
                        .build());
                lvAdapter.add(new ListViewItem.Builder(mContext)
                        .value("07")
                        .title("JULI")
                        .build());
                lvAdapter.add(new ListViewItem.Builder(mContext)
                        .value("08")
                        .title("AGUSTUS")
                        .build());
                lvAdapter.add(new ListViewItem.Builder(mContext)
                        .value("09")
                        .title("SEPTEMBER")
                        .build());
                lvAdapter.add(new ListViewItem.Builder(mContext)
                        .value("10")
                        .title("OKTOBER")
                        .build());
                lvAdapter.add(new ListViewItem.Builder(mContext)
                        .value("11")
                        .title("NOVEMBER")
                        .build());
                lvAdapter.add(new ListViewItem.Builder(mContext)
                        .value("12")
                        .title("DESEMBER")
                        .build());
                // mBulan is passed as the current selection, so the picker can mark the active
                // month. The callback runs only when the user picks an item.
                new Select(mContext).open(mBulan, lvAdapter, new Select.OnDialogSelect() {
                    @Override
                    public void onSelect(ListViewItem model) {
                        // A new month reloads from page one. Rows from the old period are cleared
                        // before the cache for the new period is shown.
                        mBulan = model.getValue().toString();
                        buttonBulan.setText(model.getTitle());

                        dataLoad();
                    }
                });
            }
        });

        Button buttonTahun = (Button) findViewById(R.id.buttonTahun);
        buttonTahun.setText(mTahun);
        buttonTahun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListViewAdapter lvAdapter = new ListViewAdapter(mContext);

                // Each year string is used as both value and title, so the button label and mTahun
                // hold the same text after a pick.
                List<String> tahunList = TimeFunc.tahunList(10);
                for (int a=0; a<tahunList.size(); a++) {
                    String tahun = tahunList.get(a);
                    lvAdapter.add(new ListViewItem.Builder(mContext)
                            .value(tahun)
                            .title(tahun)
                            .build());
                }

                new Select(mContext).open(mTahun, lvAdapter, new Select.OnDialogSelect() {
                    @Override
                    public void onSelect(ListViewItem model) {
                        // Changing the year follows the same path as the month: update the field
                        // and the label, then reload from page one.
                        mTahun = model.getValue().toString();
                        buttonTahun.setText(model.getTitle());

                        dataLoad();
                    }
                });
            }
        });

        ListView listView = (ListView) findViewById(R.id.listView);
        // Every down-scroll event starts a new dataOlder request. Up-scrolling does nothing.
        listView.setListViewScrollListener(new ListViewListener() {
            @Override
            public void onUpScrolling() {
            }

            @Override
            public void onDownScrolling() {
                dataOlder();
            }
        });
        // The adapter starts empty and is kept in a field because both loaders clear, update and
        // append to it.
        listView.setAdapter(reportProductSellAdapter = new ReportProductSellAdapter(mContext, R.layout.sika_a_report_product_sell_adapter, new LinkedList<Cart>()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        /* load */
        dataLoad();

    }

    /**
     * Shows the cached snapshot first, then refetches page one from the server. The cache key
     * depends only on the staff uxid, so a second key records the period it was saved for, and only
     * rows and totals saved for the selected period appear until the response arrives.
     */
    private void dataLoad() {
        // The period is captured at call time. The response handlers compare these copies against
        // the live fields to detect that the user switched period mid-request.
        final String s_bulan = mBulan;
        final String s_tahun = mTahun;

        //local
        reportProductSellAdapter.clear();
        // Totals and labels are zeroed before the cache check, so a cache miss or a cache for
        // another period shows zeros rather than the old period's numbers.
        transaction_sell_count = 0;
        transaction_sell_profit = 0;
        transaction_sell_total = 0;
        txtTransactionCount.setText(StringFunc.toRupiah(transaction_sell_count));
        txtTransactionProfit.setText(StringFunc.toRupiah(transaction_sell_profit));
        txtTransactionTotal.setText(StringFunc.toRupiah(transaction_sell_total));
        // One snapshot is kept per staff member, holding the last page-one response body. The
        // companion period key records which period that body belongs to.
        String jsonLocal = appPreferences.getString(mStafUxid+"_staf_sales_month", "");
        // The stored period is year, a dash, then month. For example, selecting month "03" of year
        // "Y" matches only a snapshot saved as "Y-03". A snapshot for another month is ignored,
        // although it stays stored until the next successful page-one response overwrites it.
        if (!TextUtils.isEmpty(jsonLocal) && (s_tahun+"-"+s_bulan).equals(appPreferences.getString(mStafUxid+"_staf_sales_month_period", ""))) {
            try {
                JSONObject json = new JSONObject(jsonLocal);

                // Each total is parsed in its own try, so a missing or non-numeric field leaves
                // that total at zero without blocking the others or the list.
                try {
                    transaction_sell_count = json.getDouble("transaction_sell_count");
                    txtTransactionCount.setText(StringFunc.toRupiah(transaction_sell_count));
                } catch (JSONException e) {
                }

                try {
                    transaction_sell_profit = json.getDouble("transaction_sell_profit");
                    txtTransactionProfit.setText(StringFunc.toRupiah(transaction_sell_profit));
                } catch (JSONException e) {
                }

                try {
                    transaction_sell_total = json.getDouble("transaction_sell_total");
                    txtTransactionTotal.setText(StringFunc.toRupiah(transaction_sell_total));
                } catch (JSONException e) {
                }

                // The list field is read as a string and parsed again as an array. If it is
                // missing, the outer catch skips the rows, but any totals already set stay shown.
                String report_cart_list_str = json.getString("report_cart_list");
                JSONArray report_cart_list = new JSONArray(report_cart_list_str);
                if (report_cart_list.length() > 0) {
                    for (int a = 0; a < report_cart_list.length(); a++) {
                        String report_cart_str = report_cart_list.getString(a);
                        Cart report_cart = new Cart(report_cart_str);

                        // Rows are keyed by uxid: an existing row is replaced in place rather than
                        // duplicated.
                        if (reportProductSellAdapter.exists(report_cart.getUxid())) {
                            reportProductSellAdapter.update(report_cart);

                        } else {
                            reportProductSellAdapter.add(report_cart);
                        }
                    }
                }

            } catch (JSONException e) {
            }
        }

        //network
        AsyncHttpClient client = new AsyncHttpClient();

        // The cookie store persists cookies between requests, so any session the server set
        // earlier is sent along with this request.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        final RequestParams params = new RequestParams();

        params.put("worker_uxid", mStafUxid);
        params.put("month", s_bulan);
        params.put("year", s_tahun);
        // Offset zero asks for the first page. dataOlder sends the current row count instead.
        params.put("last_count", 0);

        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "sales.example/staf_api/report/worker_app_report_month_load/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A response for a period the user has since left is discarded whole. This keeps
                // its rows and totals out of the list and keeps it from overwriting the cache
                // under the wrong period. The progress view is not hidden on this path.
                if (!s_bulan.equals(mBulan) || !s_tahun.equals(mTahun)) {
                    return;
                }
                // The list is cleared again when the page-one response arrives. Cached rows
                // stay visible during the request and on failure.
                reportProductSellAdapter.clear();

                progressView.setVisibility(View.GONE);

                // The bytes are decoded with the platform default charset.
                String txtJson = new String(responseBody);
                try{
                    JSONObject jsonObjResponse = new JSONObject(txtJson);

                    try {
                        transaction_sell_count = jsonObjResponse.getDouble("transaction_sell_count");
                        txtTransactionCount.setText(StringFunc.toRupiah(transaction_sell_count));
                    } catch (JSONException e) {
                    }

                    try {
                        transaction_sell_profit = jsonObjResponse.getDouble("transaction_sell_profit");
                        txtTransactionProfit.setText(StringFunc.toRupiah(transaction_sell_profit));
                    } catch (JSONException e) {
                    }

                    try {
                        transaction_sell_total = jsonObjResponse.getDouble("transaction_sell_total");
                        txtTransactionTotal.setText(StringFunc.toRupiah(transaction_sell_total));
                    } catch (JSONException e) {
                    }

                    // Unlike dataOlder, the list parse has its own try here. A missing list still
                    // lets the message toast and the cache save run.
                    try{
                        String report_cart_list_str = jsonObjResponse.getString("report_cart_list");
                        JSONArray report_cart_list = new JSONArray(report_cart_list_str);

                        if (report_cart_list.length() > 0) {
                            for (int a = 0; a < report_cart_list.length(); a++) {
                                String report_cart_str = report_cart_list.getString(a);
                                Cart report_cart = new Cart(report_cart_str);

                                if (reportProductSellAdapter.exists(report_cart.getUxid())) {
                                    reportProductSellAdapter.update(report_cart);

                                }else {
                                    reportProductSellAdapter.add(report_cart);
                                }
                            }
                        }
                    } catch (JSONException e) {
                    }

                    // An optional "message" field in the response is shown to the user as a long
                    // toast.
                    try{
                        String static_message = jsonObjResponse.getString("message");
                        Toast.makeText(mContext, static_message, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                    }

                    // The raw body is cached only when it parsed as a JSON object, and the period
                    // key is written right after it. dataLoad needs both keys to agree before it
                    // shows the snapshot.
                    appPreferences.saveString(mStafUxid + "_staf_sales_month", txtJson);
                    appPreferences.saveString(mStafUxid + "_staf_sales_month_period", s_tahun + "-" + s_bulan);

                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure, only the spinner is hidden. The cached rows and totals shown by
                // dataLoad stay on screen.
                progressView.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Loads the next page for the current period and merges it into the list without clearing it.
     * The page is not cached, so a later dataLoad shows only page one from the snapshot.
     */
    private void dataOlder() {
        final String s_bulan = mBulan;
        final String s_tahun = mTahun;
        // The row count serves as the server offset. For example, with 20 rows shown the request
        // sends last_count 20. Because rows are merged by uxid, a page that overlaps rows already
        // shown replaces them instead of growing the list.
        final int last_count = reportProductSellAdapter.getCount();

        //network
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        final RequestParams params = new RequestParams();

        params.put("worker_uxid", mStafUxid);
        params.put("month", s_bulan);
        params.put("year", s_tahun);
        params.put("last_count", last_count);

        // Same endpoint as dataLoad. Only last_count distinguishes a next-page request from a
        // first-page one.
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "sales.example/staf_api/report/worker_app_report_month_load/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Same stale-period guard as dataLoad. A page fetched for an old period must not
                // be appended to the new period's list.
                if (!s_bulan.equals(mBulan) || !s_tahun.equals(mTahun)) {
                    return;
                }
                progressView.setVisibility(View.GONE);

                String txtJson = new String(responseBody);
                try{
                    JSONObject jsonObjResponse = new JSONObject(txtJson);

                    try {
                        // Totals from the page response replace the current ones outright, so they
                        // always reflect the server's latest figures rather than a sum of pages.
                        transaction_sell_count = jsonObjResponse.getDouble("transaction_sell_count");
                        txtTransactionCount.setText(StringFunc.toRupiah(transaction_sell_count));
                    } catch (JSONException e) {
                    }

                    try {
                        transaction_sell_profit = jsonObjResponse.getDouble("transaction_sell_profit");
                        txtTransactionProfit.setText(StringFunc.toRupiah(transaction_sell_profit));
                    } catch (JSONException e) {
                    }

                    try {
                        transaction_sell_total = jsonObjResponse.getDouble("transaction_sell_total");
                        txtTransactionTotal.setText(StringFunc.toRupiah(transaction_sell_total));
                    } catch (JSONException e) {
                    }

                    // Here the list parse sits in the outer try: a missing or malformed list skips
                    // all rows of this page, but totals already applied above stay.
                    String report_cart_list_str = jsonObjResponse.getString("report_cart_list");
                    JSONArray report_cart_list = new JSONArray(report_cart_list_str);

                    if (report_cart_list.length() > 0) {
                        for (int a = 0; a < report_cart_list.length(); a++) {
                            String report_cart_str = report_cart_list.getString(a);
                            Cart report_cart = new Cart(report_cart_str);

                            // Merging by uxid keeps a row unique even when two overlapping
                            // down-scroll requests both return it.
                            if (reportProductSellAdapter.exists(report_cart.getUxid())) {
                                reportProductSellAdapter.update(report_cart);

                            }else {
                                reportProductSellAdapter.add(report_cart);
                            }
                        }
                    }

                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The spinner is hidden and nothing else changes. A later scroll retries with the
                // same offset because the row count did not grow.
                progressView.setVisibility(View.GONE);
            }

        });
    }

}
