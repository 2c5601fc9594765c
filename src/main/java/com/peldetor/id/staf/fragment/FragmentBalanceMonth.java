/*
 * Shows a per-cashbox balance for one month and year, and exports that list to an .xls file that
 * can be opened or emailed. The month and year buttons open pick lists that change mMonth/mYear
 * and call reportLoad. reportLoad first fills the adapter from a cached JSON response when its
 * period matches, then posts to the server, replaces the rows, and caches the new response. The
 * menu actions write the adapter's current rows to a workbook through saveExcel, so they export
 * whatever the list shows. onCreateView must have run first, because it sets the adapter,
 * loginDetail and appPreferences that every later method uses.
 */
package com.peldetor.id.staf.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.CashflowBalanceCashboxRecyclerAdapter;
import com.peldetor.id.staf.controller.CashflowForm;
import com.peldetor.id.staf.model.Cashflow;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.utils.EndlessRecyclerViewScrollListener;
import com.norritec.mybroadcast.AppMessageSender;
import com.norritec.mymaterial.app.ListViewAdapter;
import com.norritec.mymaterial.app.ListViewItem;
import com.norritec.mymaterial.app.Select;
import com.norritec.mymaterial.widget.Button;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.myutils.AppDir;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;
import com.norritec.myutils.TimeFunc;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentBalanceMonth extends Fragment {

    /**
     * Set in onCreate and set again in onCreateView; the preferences, the HTTP client, the dialogs
     * and the file helpers all get their context from this field.
     */
    Context mContext;

    ProgressView progressView;

    /**
     * The selected period, filled from TimeFunc when the fragment is constructed. The pickers
     * overwrite it with their item values, so a picked month is a two-digit string such as "03".
     * It feeds the request parameters, the cache period key, the file name and the sheet title.
     */
    String mMonth = TimeFunc.getMonth();
    String mYear = TimeFunc.getYear();

    /**
     * Parsed in onCreateView from the "login_detail" preference, or from "" if none is stored. It
     * supplies the three header rows of the sheet and the email recipient.
     */
    LoginDetail loginDetail;
    AppPreferences appPreferences;

    /**
     * Holds the rows currently displayed; saveExcel reads its list, so an export matches the
     * screen, whether the rows came from the cache or from the server.
     */
    CashflowBalanceCashboxRecyclerAdapter cashflowBalanceCashboxRecyclerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call, onCreateOptionsMenu is not invoked and neither the excel nor the
        // share action appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sika_menu_fragment_share, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Every item, including unknown ids, returns true below, so no selection is passed on
            // to other handlers.
            case R.id.menu_excel:
                createExcel();
                break;
            case R.id.menu_share:
                emailExcel();
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Context and preferences are read again here because the view can be rebuilt after
        // onCreate, and the later methods use these fields.
        mContext = getActivity();
        appPreferences = new AppPreferences(mContext);
        String strLoginDetail = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(strLoginDetail);

        AppMessageSender appMessageSender = new AppMessageSender(mContext);
        appMessageSender.setActionBarTitle("Saldo Bulanan");

        View root = inflater.inflate(R.layout.sika_f_fragment_balance_month, container, false);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressView = (ProgressView) root.findViewById(R.id.progressView);

        final Button buttonBulan = (Button) root.findViewById(R.id.buttonBulan);
        // The button shows the month name built from mMonth, while mMonth itself keeps the numeric
        // string the server and the file name use.
        buttonBulan.setText(TimeFunc.numberToBulan(mMonth));
        buttonBulan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ListViewAdapter listViewAdapter = new ListViewAdapter(mContext);
                // The values are zero-padded so that mMonth keeps the same two-digit form after a
                // pick; for example, "MARET" sets mMonth to "03", and the file name becomes
                // "SALDO_BULANAN_03_" followed by the year.
                listViewAdapter.add(new ListViewItem.Builder(mContext).value("01").title("JANUARI").build());
                listViewAdapter.add(new ListViewItem.Builder(mContext).value("02").title("FEBRUARI").build());
                listViewAdapter.add(new ListViewItem.Builder(mContext).value("03").title("MARET").build());
                listViewAdapter.add(new ListViewItem.Builder(mContext).value("04").title("APRIL").build());
                listViewAdapter.add(new ListViewItem.Builder(mContext).value("05").title("MEI").build());
                listViewAdapter.add(new ListViewItem.Builder(mContext).value("06").title("JUNI").build());
                listViewAdapter.add(new ListViewItem.Builder(mContext).value("07").title("JULI").build());
                listViewAdapter.add(new ListViewItem.Builder(mContext).value("08").title("AGUSTUS").build());
                listViewAdapter.add(new ListViewItem.Builder(mContext).value("09").title("SEPTEMBER").build());
                listViewAdapter.add(new ListViewItem.Builder(mContext).value("10").title("OKTOBER").build());
                listViewAdapter.add(new ListViewItem.Builder(mContext).value("11").title("NOVEMBER").build());
                listViewAdapter.add(new ListViewItem.Builder(mContext).value("12").title("DESEMBER").build());

                Select select = new Select(mContext);
                // The dialog opens with the current mMonth preselected; a pick updates the field
                // first and the label second, then reloads, so reportLoad reads the new month.
                select.open(mMonth, listViewAdapter, new Select.OnDialogSelect() {
                    @Override
                    public void onSelect(ListViewItem item) {
                        mMonth =  item.getValue().toString();
                        buttonBulan.setText(item.getTitle());
                        reportLoad();
                    }
                });
            }
        });

        final Button buttonTahun = (Button) root.findViewById(R.id.buttonTahun);
        buttonTahun.setText(mYear);
        buttonTahun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListViewAdapter listViewAdapter = new ListViewAdapter(mContext);
                // Each string from TimeFunc.tahunList(10) serves as both the value and the title,
                // so the button text and mYear stay identical.
                List<String> list = TimeFunc.tahunList(10);
                for (int i =0; i < list.size(); i++) {
                    String year = list.get(i);
                    ListViewItem item = new ListViewItem.Builder(mContext).value(year).title(year).build();
                    listViewAdapter.add(item);
                }

                Select select = new Select(mContext);
                select.open(mYear, listViewAdapter, new Select.OnDialogSelect() {
                    @Override
                    public void onSelect(ListViewItem item) {
                        // As with the month, mYear changes before reportLoad runs, because
                        // reportLoad snapshots the field when it starts.
                        mYear =  item.getValue().toString();
                        buttonTahun.setText(item.getTitle());
                        reportLoad();
                    }
                });
            }
        });

        // Lookup the recyclerview in activity layout
        RecyclerView rvReport = (RecyclerView) root.findViewById(R.id.recyclerView);
        // Create adapter with an empty list
        cashflowBalanceCashboxRecyclerAdapter = new CashflowBalanceCashboxRecyclerAdapter(mContext, new ArrayList<Cashflow>());
        // Set layout manager to position the items
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        rvReport.setLayoutManager(linearLayoutManager);

        // No request is made on scroll; the list is filled only by reportLoad, one whole month at
        // a time.
        rvReport.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

            }

        });
        rvReport.setAdapter(cashflowBalanceCashboxRecyclerAdapter);
        // A tapped row opens CashflowForm for that row's cashbox, using the month and year stored
        // in the row rather than the buttons' current values.
        cashflowBalanceCashboxRecyclerAdapter.setOnItemClickListener(new CashflowBalanceCashboxRecyclerAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(Cashflow cashflow) {
                CashflowForm cashflowForm = new CashflowForm(mContext);
                cashflowForm.openMonth(cashflow.getCashboxName(), cashflow.getMonth(), cashflow.getYear());
            }
        });

        // The first load uses the default period set at construction.
        reportLoad();

        return root;
    }

    /**
     * Two-stage load: cached rows appear at once when available, then the server response replaces
     * them. Each call starts its own request, and nothing cancels earlier ones.
     */
    private void reportLoad() {
        // The period is captured here so the response callback can tell whether the user switched
        // month or year while the request was running.
        final String active_month = mMonth;
        final String active_year = mYear;

        // The cached response is shown only when it was saved for this month and year.
        String json = appPreferences.getString("report_balance_month", "");
        final String period = active_month + "-" + active_year;
        // The list is cleared before the cache check, so on a cache miss the screen is empty
        // rather than showing the previous period's rows.
        cashflowBalanceCashboxRecyclerAdapter.clear();
        // The cache is a single slot, keyed by a string such as "03-" plus the year; any other
        // period misses and waits for the server.
        if (! TextUtils.isEmpty(json) && period.equals(appPreferences.getString("report_balance_month_period", ""))) {
            try {
                JSONObject jObj = new JSONObject(json);

                // "report_cashflow_list" is read as a string and parsed again as an array; each
                // element string goes to the Cashflow constructor. A JSON error stops the loop and
                // leaves any rows already added.
                String report_cashflow_list = jObj.getString("report_cashflow_list");
                JSONArray arrCashflowList = new JSONArray(report_cashflow_list);
                if (arrCashflowList.length() > 0) {
                    for (int i=0; i< arrCashflowList.length(); i++) {
                        String cashflow_string = arrCashflowList.getString(i);
                        Cashflow cashflow = new Cashflow(cashflow_string);
                        cashflowBalanceCashboxRecyclerAdapter.add(cashflow);
                    }
                }
            } catch (JSONException e) {
            }
        }

        final AsyncHttpClient mClient;

        // A new client is made on every load, so responses to overlapping requests can arrive in
        // any order; the period check in onSuccess handles that.
        mClient = new AsyncHttpClient();

        // The persistent store sends the session cookies saved by the app's loopj requests with
        // this post.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        mClient.setCookieStore(myCookieStore);

        final RequestParams param = new RequestParams();
        param.put("month", active_month);
        param.put("year", active_year);

        AppPreferences appPref = new AppPreferences(mContext);
        String jsonProtocolHost = appPref.getString("protocolHost", "https://");
        mClient.post(jsonProtocolHost + "api.example/staf_api/report/financial_month/", param, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                // A stale response is dropped whole: no rows, no toast, no cache write. The
                // progress view stays visible until the newer request's callback hides it.
                if (!active_month.equals(mMonth) || !active_year.equals(mYear)) {
                    return;
                }
                // The list is cleared again so that the server rows replace, not follow, any
                // cached rows shown earlier.
                cashflowBalanceCashboxRecyclerAdapter.clear();

                progressView.setVisibility(View.GONE);

                // The body is decoded with the platform default charset.
                String responseString = new String(responseBody);
                try {
                    JSONObject jObj = new JSONObject(responseString);

                    try {
                        String report_cashflow_list = jObj.getString("report_cashflow_list");
                        JSONArray arrCashflowList = new JSONArray(report_cashflow_list);
                        if (arrCashflowList.length() > 0) {
                            for (int i=0; i< arrCashflowList.length(); i++) {
                                String cashflow_string = arrCashflowList.getString(i);
                                Cashflow cashflow = new Cashflow(cashflow_string);
                                cashflowBalanceCashboxRecyclerAdapter.add(cashflow);
                            }
                        }
                    } catch (JSONException e) {
                    }

                    // A "message" field is optional; when present it is shown as a toast, and its
                    // absence is ignored.
                    try {
                        String message = jObj.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                    }

                    // Data and period are saved together, and only when the top-level object
                    // parsed, so the next reportLoad for this period can show these rows right
                    // away.
                    appPreferences.saveString("report_balance_month", responseString);
                    appPreferences.saveString("report_balance_month_period", period);

                } catch (JSONException e) {
                }

            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
                // On failure only the progress view is hidden; any cached rows already shown
                // remain.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * Writes the current list to the app's "excel" folder, then on older platforms tries to open
     * it; the same month and year always produce the same name, so each export overwrites the last
     * one.
     */
    private void createExcel() {
        String filename = "SALDO_BULANAN_" + mMonth + "_" + mYear + ".xls";

        AppDir appDir = new AppDir(mContext, "STAF");
        // The root directory is created before its child because mkdir does not create missing
        // parents.
        if (! appDir.rootDir().exists()) {
            appDir.rootDir().mkdir();
        }
        if (! appDir.dir("excel").exists()) {
            appDir.dir("excel").mkdir();
        }

        File dir = appDir.dir("excel");
        final File file = new File(dir, filename);

        // A failed write returns false here, and no intent or toast follows.
        boolean isSave = saveExcel(file);
        if (isSave) {

            // The file is opened in a viewer only below API 26, through the FileProvider from 24
            // and with a file URI before. From 26 on, the file is only saved and its path is
            // shown in the toast.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The FileProvider authority is the package name plus ".provider" and must match
                // the provider the app declares, or getUriForFile throws.
                intent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", file) : android.net.Uri.fromFile(file),"application/vnd.ms-excel");
                try {
                    // With no app able to view .xls, the exception is ignored and the toast below
                    // still reports the saved path.
                    startActivity(intent);
                }
                catch(ActivityNotFoundException e){
                }
            }

            Toast.makeText(mContext, "File Excel telah disimpan ke " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the same file as createExcel, then hands it to a mail app addressed to the login's
     * email through a chooser.
     */
    private void emailExcel() {
        String filename = "SALDO_BULANAN_" + mMonth + "_" + mYear + ".xls";

        AppDir appDir = new AppDir(mContext, "STAF");
        if (! appDir.rootDir().exists()) {
            appDir.rootDir().mkdir();
        }
        if (! appDir.dir("excel").exists()) {
            appDir.dir("excel").mkdir();
        }

        File dir = appDir.dir("excel");
        File file = new File(dir, filename);

        boolean isSave = saveExcel(file);
        if (isSave) {

            Intent i = new Intent(Intent.ACTION_SEND);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setType("vnd.android.cursor.dir/email");
            // The recipient comes from loginDetail; EXTRA_EMAIL takes an array, so the single
            // address is wrapped in one.
            String to[] = {loginDetail.getOtlEmail()};
            i.putExtra(Intent.EXTRA_EMAIL, to);

            // From API 24 a content URI through the FileProvider is attached, with the read-grant
            // flag set above; older versions attach a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", file);
                i.putExtra(Intent.EXTRA_STREAM, uri);
            }
            else {
                i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }

            i.putExtra(Intent.EXTRA_SUBJECT, "SALDO_BULANAN_" + mMonth + "_" + mYear);
            i.putExtra(Intent.EXTRA_TEXT   , "Attachment");
            // The chooser lets the user pick the sending app; this call has no
            // ActivityNotFoundException handler, unlike createExcel.
            startActivity(Intent.createChooser(i, "Kirim email..."));
        }
    }

    /**
     * Builds a single-sheet workbook. Rows 1 to 5 (indexes 0 to 4) hold the login name, address,
     * phone, a blank and the period title, each merged across A to E. Then come a blank row, the
     * header, one row per cashflow, a total row and a footer. Returns true only if the file was
     * written.
     */
    private boolean saveExcel(File file) {
        Workbook wb;
        wb = new HSSFWorkbook();

        CellStyle cs_header = wb.createCellStyle();
        cs_header.setFillForegroundColor(HSSFColor.GREY_25_PERCENT.index); // warna latar header
        cs_header.setFillPattern(CellStyle.SOLID_FOREGROUND);
        cs_header.setVerticalAlignment(CellStyle.VERTICAL_BOTTOM); // text rata bawah secara vertical
        // border
        cs_header.setBorderTop(CellStyle.BORDER_MEDIUM);
        cs_header.setBorderRight(CellStyle.BORDER_MEDIUM);
        cs_header.setBorderBottom(CellStyle.BORDER_MEDIUM);
        cs_header.setBorderLeft(CellStyle.BORDER_MEDIUM);

        // Grey, centered, medium-bordered style used for the header row cells.
        CellStyle cs_header_c = wb.createCellStyle();
        cs_header_c.setFillForegroundColor(HSSFColor.GREY_25_PERCENT.index); // warna latar header
        cs_header_c.setFillPattern(CellStyle.SOLID_FOREGROUND);
        cs_header_c.setVerticalAlignment(CellStyle.VERTICAL_BOTTOM); // text rata bawah secara vertical
        cs_header_c.setAlignment(CellStyle.ALIGN_CENTER);
        // border
        cs_header_c.setBorderTop(CellStyle.BORDER_MEDIUM);
        cs_header_c.setBorderRight(CellStyle.BORDER_MEDIUM);
        cs_header_c.setBorderBottom(CellStyle.BORDER_MEDIUM);
        cs_header_c.setBorderLeft(CellStyle.BORDER_MEDIUM);

        // Centered, borderless style for the merged title, spacer and footer rows.
        CellStyle cs_title_c = wb.createCellStyle();
        cs_title_c.setVerticalAlignment(CellStyle.VERTICAL_BOTTOM); // text rata bawah secara vertical
        cs_title_c.setAlignment(CellStyle.ALIGN_CENTER);

        CellStyle cs_body_l = wb.createCellStyle();
        cs_body_l.setVerticalAlignment(CellStyle.VERTICAL_BOTTOM); // text rata bawah secara vertical
        cs_body_l.setAlignment(CellStyle.ALIGN_LEFT);

        CellStyle cs_body_r = wb.createCellStyle();
        cs_body_r.setVerticalAlignment(CellStyle.VERTICAL_BOTTOM); // text rata bawah secara vertical
        cs_body_r.setAlignment(CellStyle.ALIGN_RIGHT);

        Sheet sheet1 = null;
        sheet1 = wb.createSheet("SALDO BULANAN");

        /////////////////////////////////////
        Row row = null;
        Cell cell = null;
        int rowIdx = 0;
        // title
        row = sheet1.createRow((short)rowIdx);
        cell = row.createCell(0);
        cell.setCellValue(loginDetail.getOtlName());
        cell.setCellStyle(cs_title_c);
        sheet1.addMergedRegion(CellRangeAddress.valueOf("$A$1:$E$1"));
        //////////////////////////////////////
        rowIdx++;
        row = sheet1.createRow(rowIdx);
        cell = row.createCell(0);
        cell.setCellValue(loginDetail.getOtlAddress());
        cell.setCellStyle(cs_title_c);
        sheet1.addMergedRegion(CellRangeAddress.valueOf("$A$2:$E$2"));
        //////////////////////////////////////
        rowIdx++;
        row = sheet1.createRow(rowIdx);
        cell = row.createCell(0);
        cell.setCellValue(loginDetail.getOtlPhone());
        cell.setCellStyle(cs_title_c);
        sheet1.addMergedRegion(CellRangeAddress.valueOf("$A$3:$E$3"));
        //////////////////////////////////////
        rowIdx++;
        row = sheet1.createRow(rowIdx);
        cell = row.createCell(0);
        cell.setCellValue(" ");
        cell.setCellStyle(cs_title_c);
        sheet1.addMergedRegion(CellRangeAddress.valueOf("$A$4:$E$4"));
        //////////////////////////////////////
        rowIdx++;
        row = sheet1.createRow(rowIdx);
        cell = row.createCell(0);
        cell.setCellValue("SALDO BULANAN " + mMonth + "/" + mYear);
        cell.setCellStyle(cs_title_c);
        sheet1.addMergedRegion(CellRangeAddress.valueOf("$A$5:$E$5"));

        // The bordered styles for table cells: plain for text, centered for the number column,
        // right-aligned for amounts.
        CellStyle cs = wb.createCellStyle();
        cs.setBorderTop(CellStyle.BORDER_MEDIUM);
        cs.setBorderRight(CellStyle.BORDER_MEDIUM);
        cs.setBorderBottom(CellStyle.BORDER_MEDIUM);
        cs.setBorderLeft(CellStyle.BORDER_MEDIUM);

        CellStyle cs_c = wb.createCellStyle();
        cs_c.setAlignment(CellStyle.ALIGN_CENTER);
        cs_c.setBorderTop(CellStyle.BORDER_MEDIUM);
        cs_c.setBorderRight(CellStyle.BORDER_MEDIUM);
        cs_c.setBorderBottom(CellStyle.BORDER_MEDIUM);
        cs_c.setBorderLeft(CellStyle.BORDER_MEDIUM);

        CellStyle cs_r = wb.createCellStyle();
        cs_r.setAlignment(CellStyle.ALIGN_RIGHT);
        cs_r.setBorderTop(CellStyle.BORDER_MEDIUM);
        cs_r.setBorderRight(CellStyle.BORDER_MEDIUM);
        cs_r.setBorderBottom(CellStyle.BORDER_MEDIUM);
        cs_r.setBorderLeft(CellStyle.BORDER_MEDIUM);

        //////////////////////////////////////
        rowIdx++;
        // rowIdx is 5 here, so the spacer is sheet row 6, matching "$A$6:$E$6".
        row = sheet1.createRow(rowIdx);
        cell = row.createCell(0);
        cell.setCellValue(" ");
        cell.setCellStyle(cs_title_c);
        sheet1.addMergedRegion(CellRangeAddress.valueOf("$A$6:$E$6"));
        //////////////////////////////////////
        rowIdx++;
        // The header sits at index 6 (sheet row 7); data rows start at index 7.
        row = sheet1.createRow(rowIdx);
        cell = row.createCell(0);
        cell.setCellValue("NO");
        cell.setCellStyle(cs_header_c);

        cell = row.createCell(1);
        cell.setCellValue("CASHBOX");
        cell.setCellStyle(cs_header_c);

        cell = row.createCell(2);
        cell.setCellValue("MASUK");
        cell.setCellStyle(cs_header_c);

        cell = row.createCell(3);
        cell.setCellValue("KELUAR");
        cell.setCellStyle(cs_header_c);

        cell = row.createCell(4);
        cell.setCellValue("NILAI");
        cell.setCellStyle(cs_header_c);

        double total_in = 0;
        double total_out = 0;
        double total_value = 0;

        // The rows come from the adapter, not from a new request; with an empty list the sheet
        // still gets a total row with blank in/out cells and a formatted zero value.
        ArrayList<Cashflow> arrCashflow = cashflowBalanceCashboxRecyclerAdapter.getCashflows();
        if (arrCashflow.size() > 0) {
            int no = 1;

            for (int i=0; i<arrCashflow.size(); i++) {
                Cashflow cashflow = arrCashflow.get(i);

                rowIdx++;
                row = sheet1.createRow(rowIdx);

                cell = row.createCell(0);
                // The running number is written as text, not as a numeric cell.
                cell.setCellValue(String.valueOf(no));
                cell.setCellStyle(cs_c);

                cell = row.createCell(1);
                cell.setCellValue(cashflow.getCashboxName());
                cell.setCellStyle(cs);

                cell = row.createCell(2);
                // When toRupiah returns exactly "0", the cell is left as a space, so zero in or
                // out amounts look empty.
                String strIn = StringFunc.toRupiah(cashflow.getIn());
                if (strIn.equals("0")) {
                    strIn = " ";
                }
                cell.setCellValue(strIn);
                cell.setCellStyle(cs_r);

                cell = row.createCell(3);
                String strOut = StringFunc.toRupiah(cashflow.getOut());
                if (strOut.equals("0")) {
                    strOut = " ";
                }
                cell.setCellValue(strOut);
                cell.setCellStyle(cs_r);

                cell = row.createCell(4);
                // The value column is always written, even when it is zero.
                cell.setCellValue(StringFunc.toRupiah(cashflow.getValue()));
                cell.setCellStyle(cs_r);

                no++;
                // The totals are summed from the raw numbers through diTambah, not from the
                // formatted strings written above.
                total_in = StringFunc.diTambah(total_in, cashflow.getIn());
                total_out = StringFunc.diTambah(total_out, cashflow.getOut());
                total_value = StringFunc.diTambah(total_value, cashflow.getValue());
            }
        }

        // total
        rowIdx++;
        row = sheet1.createRow(rowIdx);
        cell = row.createCell(0);
        cell.setCellValue(" ");
        cell.setCellStyle(cs_c);

        cell = row.createCell(1);
        cell.setCellValue("TOTAL");
        cell.setCellStyle(cs);

        cell = row.createCell(2);
        // The totals get the same rule: a formatted "0" turns into a space in the in and out
        // columns only.
        String strTotalIn = StringFunc.toRupiah(total_in);
        if (strTotalIn.equals("0")) {
            strTotalIn = " ";
        }
        cell.setCellValue(strTotalIn);
        cell.setCellStyle(cs_r);

        cell = row.createCell(3);
        String strTotalOut = StringFunc.toRupiah(total_out);
        if (strTotalOut.equals("0")) {
            strTotalOut = " ";
        }
        cell.setCellValue(strTotalOut);
        cell.setCellStyle(cs_r);

        cell = row.createCell(4);
        cell.setCellValue(StringFunc.toRupiah(total_value));
        cell.setCellStyle(cs_r);

        // footer
        rowIdx++;
        row = sheet1.createRow(rowIdx);
        cell = row.createCell(0);
        cell.setCellValue("powered by SIKA");
        cell.setCellStyle(cs_title_c);
        // The merge range follows the row count; for example, with 3 data rows the total sits at
        // index 10 and the footer at index 11, giving "$A$12:$E$12".
        sheet1.addMergedRegion(CellRangeAddress.valueOf("$A$" + (rowIdx+1) + ":$E$" + (rowIdx+1)));

        //////////////////////////////////////
        sheet1.setColumnWidth(0, 2500);
        sheet1.setColumnWidth(1, 7500);
        sheet1.setColumnWidth(2, 5000);
        sheet1.setColumnWidth(3, 5000);
        sheet1.setColumnWidth(4, 5000);
        //////////////////////////////////////


        FileOutputStream os = null;

        try {
            // A failure to open or write the file returns false; the finally block closes the
            // stream whether the write succeeded or not, with close errors ignored.
            os = new FileOutputStream(file);
            wb.write(os);

            return true;
        } catch (IOException e) {
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (os != null)
                    os.close();
            } catch (Exception ex) {
            }
        }
    }
}
