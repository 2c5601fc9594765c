/*
 * Shows the logged-in worker's daily report for a picked date: sales count and total, cash in, out
 * and balance, plus a list of product lines. dataLoad fetches the first page and clears the list,
 * and dataOlder adds further pages as the list is scrolled down. Both share the numeric fields and
 * the adapter, and requestGeneration makes replies for a date no longer shown be ignored. The
 * print menu first checks for offline transactions: if any exist it offers to upload them through
 * dataSave, which repeats one upload per request. Otherwise printLaporan builds a text report from
 * the last loaded totals and passes it on through preferences and a broadcast message.
 */
package com.peldetor.id.staf.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.HomeReportProductSellAdapter;
import com.peldetor.id.staf.database.AppDataSource;
import com.peldetor.id.staf.model.Cart;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Transaction;
import com.peldetor.id.staf.utils.PrintUtils;
import com.norritec.mybroadcast.AppMessage;
import com.norritec.mybroadcast.AppMessageSender;
import com.norritec.mymaterial.app.Confirm;
import com.norritec.mymaterial.app.MyDatePicker;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentHome extends Fragment {
    Context mContext;
    AppPreferences appPreferences;
    ProgressView progressView;

    /**
     * Set while a dataSave upload is in flight so that a second call returns at once. Cleared in
     * both onSuccess and onFailure.
     */
    boolean onProcess = false;

    LoginDetail loginDetail;
    /**
     * The date whose report is shown, starting at the current time. It is updated only by the date
     * picker and is read by both loaders and by the printed report's date line.
     */
    int mTimestamp = TimeFunc.getTimestamp();
    /**
     * The day, month index and year the picker opens on. They start from the current time and are
     * re-derived from mTimestamp before each picker is opened.
     */
    int mDay = TimeFunc.getDayInt();
    int mMonth = TimeFunc.getMonthIdx();
    int mYear = TimeFunc.getYearInt();
    /**
     * Bumped by each day load. A reply whose request was built under an earlier value belongs to
     * a day no longer picked and is dropped.
     */
    int requestGeneration = 0;

    TextView txtTransactionCount, txtTransactionTotal;
    TextView txtCashflowIn, txtCashflowOut, txtCashflowBalance;
    HomeReportProductSellAdapter homeReportProductSellAdapter;

    /**
     * The last totals received from the server, each overwritten only when its key is present in a
     * reply. They stay at zero until the first reply, and printLaporan prints whatever they hold.
     */
    double transaction_sell_count = 0f;
    double transaction_sell_total = 0f;
    String mStafUxid = "";
    double cashflow_in = 0f;
    double cashflow_out = 0f;
    double cashflow_balance = 0f;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set again in onCreateView, which reads preferences and builds every HTTP client with it.
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the print item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sika_menu_fragment_print, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other menu item falls through and is still reported as handled, because true is
        // returned for every item.
        if (item.getItemId() == R.id.menu_print)
            printHome();

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        appPreferences = new AppPreferences(mContext);
        // The login detail is stored as a JSON string under "login_detail". An empty default is
        // passed straight to LoginDetail.
        String loginDetailJson = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(loginDetailJson);

        // This worker id is sent as worker_uxid with every report request and also keys the cached
        // report saved in preferences.
        mStafUxid = loginDetail.getWorkerUxid();

        AppMessageSender appMessageSender = new AppMessageSender(mContext);
        appMessageSender.setActionBarTitle("Home");

        final View view = inflater.inflate(R.layout.sika_f_fragment_home, container, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressView = (ProgressView) view.findViewById(R.id.progressView);
        txtTransactionCount = (TextView) view.findViewById(R.id.txtTransactionCount);
        txtTransactionTotal = (TextView) view.findViewById(R.id.txtTransactionTotal);

        txtCashflowIn = (TextView) view.findViewById(R.id.txtCashflowIn);
        txtCashflowOut = (TextView) view.findViewById(R.id.txtCashflowOut);
        txtCashflowBalance = (TextView) view.findViewById(R.id.txtCashflowBalance);

        final Button buttonCalendar = (Button) view.findViewById(R.id.buttonCalendar);
        // The button doubles as the label for the date on screen. Each new pick updates its text.
        buttonCalendar.setText(TimeFunc.getDate(mTimestamp));
        buttonCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taken from mTimestamp rather than from the current time, so the picker opens on
                // the date currently shown.
                mDay = TimeFunc.getDayInt(mTimestamp);
                mMonth = TimeFunc.getMonthIdx(mTimestamp);
                mYear = TimeFunc.getYearInt(mTimestamp);

                new MyDatePicker(mContext).open(mDay, mMonth, mYear, new MyDatePicker.OnDateListener() {
                    @Override
                    public void onTimestamp(int yourTimestamp) {
                        // Only the timestamp callback acts. It changes the shown date, relabels
                        // the button and reloads the report from the first page.
                        mTimestamp = yourTimestamp;
                        buttonCalendar.setText(TimeFunc.getDate(mTimestamp));
                        dataLoad(mTimestamp);
                    }

                    @Override
                    public void onDate(int day, int month, int year) {

                    }
                });
            }
        });

        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setListViewScrollListener(new ListViewListener() {
            @Override
            public void onDownScrolling() {
                // Every down-scroll event from the list asks for the next page of the same date,
                // using the list's current size as the offset.
                dataOlder(mTimestamp);
            }

            @Override
            public void onUpScrolling() {

            }
        });
        // The adapter starts empty and is created before dataLoad runs, because both reply
        // handlers write into it.
        homeReportProductSellAdapter = new HomeReportProductSellAdapter(mContext, R.layout.sika_a_home_report_product_sell_adapter, new LinkedList<Cart>());
        listView.setAdapter(homeReportProductSellAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        // First load for the initial date. It increments requestGeneration, so any reply still
        // pending from an earlier view is ignored.
        dataLoad(mTimestamp);

        return view;
    }


    /**
     * Requests the first page of the report for the timestamp's day. On success it replaces the
     * list and refreshes every total found in the reply.
     */
    private void dataLoad(final int timestamp) {
        String day = TimeFunc.getDay(timestamp);
        String month = TimeFunc.getMonth(timestamp);
        String year= TimeFunc.getYear(timestamp);

        AsyncHttpClient myClient = new AsyncHttpClient();

        myClient.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("worker_uxid", mStafUxid);
        params.put("day", day);
        params.put("month", month);
        params.put("year", year);
        // A zero offset asks for the list from its start. This is why onSuccess clears the adapter
        // rather than appending.
        params.put("last_count", 0);
        // Incrementing before the request makes every earlier request stale. For example, with the
        // counter at 3 a load captures 4, and a reply from a request that captured 3 is dropped
        // when it arrives.
        final int generation = ++requestGeneration;

        myClient.post(new AppPreferences(mContext).getString("protocolHost", "https://") +
                "api.example/staf_api/report/worker_home_report_day_load/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The stale check runs before the progress view is hidden and before the list is
                // cleared, so an old reply changes nothing on screen.
                if (generation != requestGeneration) return;
                homeReportProductSellAdapter.clear();
                progressView.setVisibility(View.GONE);

                String res = new String(responseBody);
                try {
                    JSONObject jo = new JSONObject(res);

                    // Each total is parsed in its own try. A missing or non-numeric key leaves
                    // that field and its label at their previous values and does not stop the rest
                    // of the reply from being read.
                    try {
                        transaction_sell_count = jo.getDouble("transaction_sell_count");
                        txtTransactionCount.setText(StringFunc.toRupiah(transaction_sell_count));
                    } catch (JSONException je) {

                    }
                    try {
                        transaction_sell_total = jo.getDouble("transaction_sell_total");
                        txtTransactionTotal.setText(StringFunc.toRupiah(transaction_sell_total));
                    } catch (JSONException je) {

                    }

                    try {
                        cashflow_in = jo.getDouble("cashflow_in");
                        txtCashflowIn.setText(StringFunc.toRupiah(cashflow_in));
                    } catch (JSONException je) {

                    }
                    try {
                        cashflow_out = jo.getDouble("cashflow_out");
                        txtCashflowOut.setText(StringFunc.toRupiah(cashflow_out));
                    } catch (JSONException je) {

                    }
                    try {
                        cashflow_balance = jo.getDouble("cashflow_balance");
                        txtCashflowBalance.setText(StringFunc.toRupiah(cashflow_balance));
                    } catch (JSONException je) {

                    }

                    // Each array element is a JSON string for one Cart. An empty array leaves the
                    // freshly cleared list empty.
                    try {
                        String report_cart_list = jo.getString("report_cart_list");
                        JSONArray jaCartList = new JSONArray(report_cart_list);
                        if (jaCartList.length() > 0) {
                            for (int i=0; i<jaCartList.length(); i++) {
                                String cart_local = jaCartList.getString(i);
                                Cart cart = new Cart(cart_local);

                                // Entries are matched by uxid. A repeated uxid replaces the
                                // existing row instead of adding a second one.
                                if (homeReportProductSellAdapter.exists(cart.getUxid()))
                                    homeReportProductSellAdapter.update(cart);
                                else homeReportProductSellAdapter.add(cart);
                            }
                        }
                    } catch (JSONException je) {

                    }

                    // An optional "message" key is shown as a long toast, and its absence is
                    // ignored.
                    try {
                        String message = jo.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    } catch (JSONException je) {

                    }

                    // The whole raw reply is cached under the worker id plus "_staf_sales_day".
                    // This step runs whenever the outer JSON parses, even if some inner keys were
                    // missing.
                    appPreferences.saveString(mStafUxid + "_staf_sales_day", res);
                } catch (JSONException je) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request only hides the progress view. The list and totals keep their
                // earlier contents.
                progressView.setVisibility(View.GONE);
            }
        });
    }


    // Loads the next page of the day's report, starting after the items already in the list
    private void dataOlder(final int timestamp) {
        String day = TimeFunc.getDay(timestamp);
        String month = TimeFunc.getMonth(timestamp);
        String year= TimeFunc.getYear(timestamp);

        // The offset is the number of rows already shown. Because of update-by-uxid, a row the
        // server returns again is replaced rather than added a second time.
        int last_count = homeReportProductSellAdapter.getCount();

        AsyncHttpClient myClient = new AsyncHttpClient();

        myClient.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("worker_uxid", mStafUxid);
        params.put("day", day);
        params.put("month", month);
        params.put("year", year);
        params.put("last_count", last_count);
        // Captured without incrementing. If the user picks another date while this page is
        // pending, dataLoad raises the counter and this reply no longer matches.
        final int generation = requestGeneration;

        myClient.post(new AppPreferences(mContext).getString("protocolHost", "https://") +
                "api.example/staf_api/report/worker_home_report_day_load/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Hidden before the stale check, so a dropped page reply still clears the spinner.
                progressView.setVisibility(View.GONE);
                if (generation != requestGeneration) return;

                String res = new String(responseBody);
                try {
                    JSONObject jo = new JSONObject(res);

                    try {
                        transaction_sell_count = jo.getDouble("transaction_sell_count");
                        txtTransactionCount.setText(StringFunc.toRupiah(transaction_sell_count));
                    } catch (JSONException je) {

                    }
                    try {
                        transaction_sell_total = jo.getDouble("transaction_sell_total");
                        txtTransactionTotal.setText(StringFunc.toRupiah(transaction_sell_total));
                    } catch (JSONException je) {

                    }

                    try {
                        cashflow_in = jo.getDouble("cashflow_in");
                        txtCashflowIn.setText(StringFunc.toRupiah(cashflow_in));
                    } catch (JSONException je) {

                    }
                    try {
                        cashflow_out = jo.getDouble("cashflow_out");
                        txtCashflowOut.setText(StringFunc.toRupiah(cashflow_out));
                    } catch (JSONException je) {

                    }
                    try {
                        cashflow_balance = jo.getDouble("cashflow_balance");
                        txtCashflowBalance.setText(StringFunc.toRupiah(cashflow_balance));
                    } catch (JSONException je) {

                    }

                    // Unlike dataLoad, this key is read outside its own try. A missing list jumps
                    // to the outer catch, which skips only the remaining list handling.
                    String report_cart_list = jo.getString("report_cart_list");
                    JSONArray jaCartList = new JSONArray(report_cart_list);
                    if (jaCartList.length() > 0) {
                        for (int i=0; i<jaCartList.length(); i++) {
                            String cart_local = jaCartList.getString(i);
                            Cart cart = new Cart(cart_local);

                            // Rows from this page are added to the existing list, which is not
                            // cleared, and matching uxids are updated in place.
                            if (homeReportProductSellAdapter.exists(cart.getUxid()))
                                homeReportProductSellAdapter.update(cart);
                            else homeReportProductSellAdapter.add(cart);
                        }
                    }
                } catch (JSONException je) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The offline store is checked first, and the report is printed directly only when it holds
     * nothing for this worker.
     */
    public void printHome() {
        AppDataSource appDataSource = new AppDataSource(mContext);
        appDataSource.open();
        String dataJson = appDataSource.getTransactionOffline(loginDetail.getWorkerUxid());
        appDataSource.close();

        // A non-empty result opens a yes/no confirmation. Yes starts the upload, while No closes
        // the dialog and neither uploads nor prints.
        if (!TextUtils.isEmpty(dataJson)) {
            Confirm confirm = new Confirm(mContext);
            confirm.open("YA", "TIDAK", "Anda memiliki Data Offline yang belum di Upload. Lakukan Upload Data Sekarang ?", new Confirm.OnConfirm() {
                @Override
                public void onYes() {
                    dataSave();
                }

                @Override
                public void onNo() {

                }
            });
        } else printLaporan();
    }


    // Uploads pending offline transactions one request at a time, continuing until none are left
    private void dataSave() {
        // Each call queries the offline store again. The loop therefore ends when the store
        // returns empty for this worker, which shows the completion toast.
        AppDataSource appDataSource = new AppDataSource(mContext);
        appDataSource.open();
        String dataJson = appDataSource.getTransactionOffline(loginDetail.getWorkerUxid());
        appDataSource.close();

        if (!TextUtils.isEmpty(dataJson)) {
            // The guard sits inside the non-empty branch, so the completion toast can still appear
            // while an upload is running.
            if (onProcess) return;
            onProcess = true;

            AsyncHttpClient myClient = new AsyncHttpClient();

            myClient.setCookieStore(new PersistentCookieStore(mContext));

            RequestParams params = new RequestParams();
            params.put("data", dataJson);
            // All pending data goes out as one JSON string in the "data" parameter, and the reply
            // names the one transaction it accepted.
            myClient.post(new AppPreferences(mContext).getString("protocolHost", "https://") +
                    "api.example/staf_api/offline/data_save/", params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    progressView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onRetry(int retryNo) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    progressView.setVisibility(View.GONE);
                    // Cleared before the recursive call below. Otherwise that call would hit the
                    // guard and return without uploading.
                    onProcess = false;

                    String res = new String(responseBody);
                    try {
                        JSONObject jo = new JSONObject(res);
                        String status = jo.getString("status");
                        // Any status other than "OK", an empty transaction_uxid or unparsable JSON
                        // ends the loop silently, without the completion toast.
                        if (status.equals("OK")) {
                            String transaction_uxid = jo.getString("transaction_uxid");
                            if (!TextUtils.isEmpty(transaction_uxid)) {
                                AppDataSource appDataSource = new AppDataSource(mContext);
                                appDataSource.open();
                                Transaction transaction = appDataSource.transactionInfoByUxid(transaction_uxid);
                                // The accepted transaction is marked with step "1" and saved
                                // locally before the next round queries the store again.
                                transaction.setStep("1");
                                appDataSource.transactionSave(transaction);
                                appDataSource.close();

                                // Recursion drives the upload one transaction per request until
                                // the store reports nothing pending.
                                dataSave();
                            }
                        }
                    } catch (JSONException je) {

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    progressView.setVisibility(View.GONE);
                    onProcess = false;
                }
            });
        } else {
            // Shown when nothing is pending: at the end of the upload loop, or when dataSave is
            // called with an empty store.
            Toast.makeText(mContext, "Upload data telah selesai", Toast.LENGTH_LONG).show();
        }
    }

    public void printLaporan() {
        // The report width in characters comes from the "receiptPrintCharLength" preference,
        // defaulting to 32. Every line is centred or padded to this width.
        int charLength = appPreferences.getInteger("receiptPrintCharLength", 32);
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(PrintUtils.doubleLine(charLength) + "\n");
        // Each of the four receipt header lines is printed only when non-empty, so a worker with
        // no headers starts directly at the blank spacer line.
        if (!TextUtils.isEmpty(loginDetail.getReceiptHeader1()))
            stringBuilder.append(PrintUtils.center(loginDetail.getReceiptHeader1(), charLength) + "\n");
        if (!TextUtils.isEmpty(loginDetail.getReceiptHeader2()))
            stringBuilder.append(PrintUtils.center(loginDetail.getReceiptHeader2(), charLength) + "\n");
        if (!TextUtils.isEmpty(loginDetail.getReceiptHeader3()))
            stringBuilder.append(PrintUtils.center(loginDetail.getReceiptHeader3(), charLength) + "\n");
        if (!TextUtils.isEmpty(loginDetail.getReceiptHeader4()))
            stringBuilder.append(PrintUtils.center(loginDetail.getReceiptHeader4(), charLength) + "\n");
        // The body uses the totals from the last loaded reply and the date and time of mTimestamp.
        // Four trailing blank centred lines end the text.
        stringBuilder.append(PrintUtils.center(" ", charLength) + "\n")
                .append(PrintUtils.center("LAPORAN HARIAN", charLength) + "\n")
                .append(PrintUtils.center(" ", charLength) + "\n")
                .append(PrintUtils.leftRight("Tanggal", TimeFunc.getDateTime(mTimestamp), charLength) + "\n")
                .append(PrintUtils.leftRight("Staf", loginDetail.getWorkerRealname(), charLength) + "\n")
                .append(PrintUtils.doubleLine(charLength) + "\n")
                .append(PrintUtils.leftRight("Jumlah Transaksi", StringFunc.toRupiah(transaction_sell_count), charLength) + "\n")
                .append(PrintUtils.leftRight("Total Transaksi", StringFunc.toRupiah(transaction_sell_total), charLength) + "\n")
                .append(PrintUtils.doubleLine(charLength) + "\n")
                .append(PrintUtils.leftRight("Masuk", StringFunc.toRupiah(cashflow_in), charLength) + "\n")
                .append(PrintUtils.leftRight("Keluar", StringFunc.toRupiah(cashflow_out), charLength) + "\n")
                .append(PrintUtils.leftRight("Saldo", StringFunc.toRupiah(cashflow_balance), charLength) + "\n")
                .append(PrintUtils.doubleLine(charLength) + "\n")

                .append(PrintUtils.center(" ", charLength) + "\n")
                .append(PrintUtils.center(" ", charLength) + "\n")
                .append(PrintUtils.center(" ", charLength) + "\n")
                .append(PrintUtils.center(" ", charLength) + "\n");

        // The message carries only a type and a name, so the report text is handed over through
        // the "PRINT_DATA" preference. That preference is written before the message is sent.
        appPreferences.saveString("PRINT_DATA", stringBuilder.toString());
        // Type "PRINT" with name "DATA" is the signal sent through AppMessageSender. The text
        // itself is read from preferences, not carried in the message.
        AppMessage appMessage = new AppMessage();
        appMessage.setType("PRINT");
        appMessage.setName("DATA");
        AppMessageSender appMessageSender = new AppMessageSender(mContext);
        appMessageSender.send(appMessage);
    }
}
