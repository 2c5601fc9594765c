/*
 * Shows a total-balance report as a list of cashflow rows plus a formatted total, and exports it
 * to an .xls file. On each view creation, reportLoad first fills the list from a JSON string
 * cached in preferences, then POSTs to the server and replaces both the list and the cache with
 * the response. The adapter is the shared state: reportLoad fills it, and saveExcel reads whatever
 * it holds at that moment. Both menu actions, createExcel and emailExcel, rebuild the same
 * TOTAL_SALDO.xls through saveExcel, then either open or share it; they rely on the fields that
 * onCreateView sets.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.CashflowBalanceCashboxRecyclerAdapter;
import com.peldetor.id.staf.controller.ProductValueForm;
import com.peldetor.id.staf.model.Cashflow;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.utils.EndlessRecyclerViewScrollListener;
import com.norritec.mybroadcast.AppMessageSender;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.myutils.AppDir;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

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

public class FragmentBalanceTotal extends Fragment {

    /**
     * Activity context, set in onCreate and again in onCreateView; used for preferences, the
     * cookie store, the export directory, FileProvider and toasts.
     */
    Context mContext;

    /**
     * Preference store read for "login_detail" and "protocolHost", and read and written for the
     * cached report under "report_balance_total".
     */
    AppPreferences appPreferences;

    /**
     * Parsed from the stored "login_detail" string; supplies the three heading rows of the sheet
     * and the prefilled email recipient.
     */
    LoginDetail loginDetail;

    /**
     * Made visible when the request starts and hidden on either success or failure.
     */
    ProgressView progressView;

    /**
     * The only holder of report rows; an export made before the request finishes writes the cached
     * rows, or none on a first run with no cache.
     */
    CashflowBalanceCashboxRecyclerAdapter cashflowBalanceCashboxRecyclerAdapter;

    /**
     * Shows balance_total formatted by StringFunc.toRupiah; if that key is absent its text stays
     * unchanged.
     */
    TextView txtTotal;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked, so neither export action would be reachable.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The inflated menu supplies the menu_excel and menu_share ids that onOptionsItemSelected
        // switches on.
        inflater.inflate(R.menu.sika_menu_fragment_share, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_excel:
                createExcel();
                break;
            case R.id.menu_share:
                emailExcel();
                break;
        }
        // Reports every selection as handled, including ids not matched by the switch.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Set again here because everything below, including the preference reads, depends on a
        // context.
        mContext = getActivity();

        appPreferences =new AppPreferences(mContext);
        String str = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(str);

        AppMessageSender appMessageSender = new AppMessageSender(mContext);
        appMessageSender.setActionBarTitle("Total Saldo");


        View view = inflater.inflate(R.layout.sika_f_fragment_balance_total, container, false);
        // Forces the inflated layout to fill its container in both directions.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressView = (ProgressView) view.findViewById(R.id.progressView);



        txtTotal = (TextView) view.findViewById(R.id.txtTotal);

        //INITIALIZE ADAPTER
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        // onLoadMore is empty, so scrolling never requests more pages; the whole report arrives in
        // one response.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
            }
        });
        // Starts with an empty list; reportLoad fills it.
        cashflowBalanceCashboxRecyclerAdapter = new CashflowBalanceCashboxRecyclerAdapter(mContext, new ArrayList<Cashflow>());
        recyclerView.setAdapter(cashflowBalanceCashboxRecyclerAdapter);
        cashflowBalanceCashboxRecyclerAdapter.setOnItemClickListener(new CashflowBalanceCashboxRecyclerAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(Cashflow i) {
                // Only a row whose cashbox name is exactly "NILAI PRODUK" opens ProductValueForm;
                // taps on other rows do nothing.
                if(i.getCashboxName().equals("NILAI PRODUK")){
                    ProductValueForm productValueForm = new ProductValueForm(mContext);
                    productValueForm.open();
                }
            }
        });

        // Runs on every view creation, so returning to this screen shows cached data at once and
        // then refreshes it.
        reportLoad();

        return view;
    }

    /**
     * Works in two phases against the same JSON shape: an object with "report_cashflow_list", an
     * array of cashflow objects, and a numeric "balance_total". The cached copy is rendered
     * synchronously, then an async POST refreshes it. Each array element is passed as text to the
     * Cashflow constructor and added to the adapter.
     */
    private void reportLoad() {

        String balanceCashboxReportHistory = appPreferences.getString("report_balance_total", "");
        // On a first run the cache is empty, so the list stays empty until the request succeeds.
        if (!TextUtils.isEmpty(balanceCashboxReportHistory)) {
            // Cleared before adding so cached rows don't stack on rows from an earlier call.
            cashflowBalanceCashboxRecyclerAdapter.clear();
            try {
                JSONObject jsonObject = new JSONObject(balanceCashboxReportHistory);
                // The list and the total sit in separate try blocks, so one missing key doesn't
                // stop the other; for example {"balance_total": 1500} leaves the list empty but
                // still sets the total.
                try {
                    String cashflowsStr = jsonObject.getString("report_cashflow_list");
                    JSONArray cashflowJSONArray = new JSONArray(cashflowsStr);
                    if (cashflowJSONArray.length() > 0) {
                        for (int i = 0; i < cashflowJSONArray.length(); i++) {
                            // getString on an object element returns its JSON text, which is the
                            // form Cashflow takes.
                            String newStr = cashflowJSONArray.getString(i);
                            Cashflow cashflow = new Cashflow(newStr);
                            cashflowBalanceCashboxRecyclerAdapter.add(cashflow);
                        }
                    }
                } catch (JSONException e) {
                }
                try {
                    // org.json's getDouble also accepts a numeric string such as "1500" and throws
                    // only when the value is absent or not numeric.
                    double balanceTotal = jsonObject.getDouble("balance_total");
                    txtTotal.setText(StringFunc.toRupiah(balanceTotal));
                } catch (JSONException e) {
                }
            } catch (JSONException e) {
            }
        }

        AsyncHttpClient client = new AsyncHttpClient();
        // A PersistentCookieStore keeps cookies across app runs, so cookies saved by earlier
        // requests using this store are sent with this one.
        client.setCookieStore(new PersistentCookieStore(mContext));
        // The POST carries no parameters.
        RequestParams params = new RequestParams();

        String staf_api_domain = new AppPreferences(mContext).getString("protocolHost", "https://") + "api.example/staf_api";
        String uri = staf_api_domain + "/report/financial_total/";

        client.post(uri, params, new AsyncHttpResponseHandler() {

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // Rows are cleared before parsing, so a body that is not a JSON object leaves the
                // list empty while txtTotal keeps its previous text.
                cashflowBalanceCashboxRecyclerAdapter.clear();
                progressView.setVisibility(View.GONE);
                // Decodes with the platform default charset, which is UTF-8 on Android.
                String str = new String(response);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    try {
                        String cashflowsStr = jsonObject.getString("report_cashflow_list");
                        // Same per-key handling as the cached branch above, so a response lacking
                        // one key still updates the other.
                        JSONArray cashflowJSONArray = new JSONArray(cashflowsStr);
                        if (cashflowJSONArray.length() > 0) {
                            for (int i = 0; i < cashflowJSONArray.length(); i++) {
                                String newStr = cashflowJSONArray.getString(i);
                                Cashflow cashflow = new Cashflow(newStr);
                                cashflowBalanceCashboxRecyclerAdapter.add(cashflow);
                            }
                        }
                    } catch (JSONException e) {
                    }
                    try {
                        double balanceTotal = jsonObject.getDouble("balance_total");
                        txtTotal.setText(StringFunc.toRupiah(balanceTotal));
                    } catch (JSONException e) {
                    }
                    // Only a body that parsed as a JSON object is cached, stored as the raw string
                    // so the next reportLoad parses exactly the same text; this happens even when
                    // either key was missing.
                    appPreferences.saveString("report_balance_total", str);
                } catch (JSONException e) {
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On failure the list keeps whatever the cache supplied.
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Ensures the export directory exists, writes the current rows to TOTAL_SALDO.xls, then opens
     * the file below API 26 and always shows its path in a toast. Nothing is shown if saving
     * fails.
     */
    private void createExcel() {

        AppDir appDir = new AppDir(mContext, "STAF");

        // mkdir creates one level only, so the root has to exist before the "excel" subdirectory
        // can be made.
        if (!appDir.rootDir().exists()) {
            appDir.rootDir().mkdir();
        }
        if (!appDir.dir("excel").exists()) {
            appDir.dir("excel").mkdir();
        }
        final File xlsPath = appDir.dir("excel");
        // A fixed name means each export overwrites the previous one; emailExcel writes to the
        // same path.
        File file = new File(xlsPath, "TOTAL_SALDO.xls");

        if(saveExcel(file)) {
            // Below API 26 the file is opened directly, through the FileProvider from API 24 and
            // with a file Uri before that. From API 26 on, no viewer is launched and only the
            // toast reports the saved path.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // addFlags keeps the read-permission flag added on the line above.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Uri data = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", file)
                        : Uri.fromFile(file);
                intent.setDataAndType(data, "application/vnd.ms-excel");
                // If no installed app handles the xls type, the exception is swallowed and the
                // toast below still appears.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
            // Shown after every successful save, whatever the API level.
            Toast.makeText(mContext,"File Excel telah disimpan ke "+ file.getAbsolutePath(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rebuilds the same TOTAL_SALDO.xls from the current list before sharing, so the attachment
     * matches what is on screen, then opens a chooser with an ACTION_SEND intent. Nothing is sent
     * if saving fails.
     */
    private void emailExcel() {

        AppDir appDir = new AppDir(mContext, "STAF");

        if (!appDir.rootDir().exists()) {
            appDir.rootDir().mkdir();
        }
        if (!appDir.dir("excel").exists()) {
            appDir.dir("excel").mkdir();
        }
        final File xlsPath = appDir.dir("excel");
        File file = new File(xlsPath, "TOTAL_SALDO.xls");

        if(saveExcel(file)) {

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // Lets the receiving app read the attached content Uri.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.setType("vnd.android.cursor.dir/email");
            // The recipient field is prefilled with getOtlEmail of loginDetail; the user can
            // change it in the chosen app.
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{loginDetail.getOtlEmail()});
            // From API 24 the attachment goes through the FileProvider authority
            // "<package>.provider". A plain file Uri is used only on older versions. The authority
            // must match the provider declared for this package.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", file));
            } else {
                Uri data = Uri.fromFile(file);
                emailIntent.putExtra(Intent.EXTRA_STREAM, data);
            }
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "TOTAL_SALDO");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Attachment");
            startActivity(Intent.createChooser(emailIntent, "Kirim Email"));
        }
    }

    /**
     * Builds an HSSF (.xls) workbook with one sheet. Rows 0 to 4 are heading lines merged across
     * columns A to E, row 5 is a blank spacer, and row 6 holds the column headers. From row 7
     * there is one row per cashflow, then a footer. With three cashflows, data fills rows 7 to 9
     * and the footer lands on row 10. Returns true only when the write completes; any exception
     * yields false.
     */
    private boolean saveExcel(File file){

        //New Workbook
        Workbook workbook = new HSSFWorkbook();

        CellStyle cellStyleBorderBottom = workbook.createCellStyle();
        cellStyleBorderBottom.setFillForegroundColor(HSSFColor.GREY_25_PERCENT.index);
        cellStyleBorderBottom.setFillPattern(CellStyle.SOLID_FOREGROUND);
        cellStyleBorderBottom.setVerticalAlignment(CellStyle.VERTICAL_BOTTOM);
        cellStyleBorderBottom.setBorderTop(CellStyle.BORDER_MEDIUM);
        cellStyleBorderBottom.setBorderRight(CellStyle.BORDER_MEDIUM);
        cellStyleBorderBottom.setBorderBottom(CellStyle.BORDER_MEDIUM);
        cellStyleBorderBottom.setBorderLeft(CellStyle.BORDER_MEDIUM);

        CellStyle cellStyleHeader = workbook.createCellStyle();
        cellStyleHeader.setFillForegroundColor(HSSFColor.GREY_25_PERCENT.index);
        cellStyleHeader.setFillPattern(CellStyle.SOLID_FOREGROUND);
        cellStyleHeader.setVerticalAlignment(CellStyle.VERTICAL_BOTTOM);
        cellStyleHeader.setAlignment(CellStyle.ALIGN_CENTER);
        cellStyleHeader.setBorderTop(CellStyle.BORDER_MEDIUM);
        cellStyleHeader.setBorderRight(CellStyle.BORDER_MEDIUM);
        cellStyleHeader.setBorderBottom(CellStyle.BORDER_MEDIUM);
        cellStyleHeader.setBorderLeft(CellStyle.BORDER_MEDIUM);

        // Despite its name this style only centres the text; it sets no bold font.
        CellStyle cellStyleBold = workbook.createCellStyle();
        cellStyleBold.setVerticalAlignment(CellStyle.VERTICAL_BOTTOM);
        cellStyleBold.setAlignment(CellStyle.ALIGN_CENTER);

        CellStyle cellStyleCenter = workbook.createCellStyle();
        cellStyleCenter.setVerticalAlignment(CellStyle.VERTICAL_BOTTOM);
        cellStyleCenter.setAlignment(CellStyle.ALIGN_LEFT);

        CellStyle cellStyleRight = workbook.createCellStyle();
        cellStyleRight.setVerticalAlignment(CellStyle.VERTICAL_BOTTOM);
        cellStyleRight.setAlignment(CellStyle.ALIGN_RIGHT);

        //New Sheet
        Sheet sheet = workbook.createSheet("TOTAL SALDO");

        //TITLE
        { Row row = sheet.createRow(0);
            Cell cell = row.createCell(0);
            cell.setCellValue(loginDetail.getOtlName());
            cell.setCellStyle(cellStyleBold);
            // Each heading cell is merged over columns 0 to 4 so it spans the full table width.
            sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, 4)); }
        { Row row = sheet.createRow(1);
            Cell cell = row.createCell(0);
            cell.setCellValue(loginDetail.getOtlAddress());
            cell.setCellStyle(cellStyleBold);
            sheet.addMergedRegion(new CellRangeAddress(1, 1, 0, 4)); }
        { Row row = sheet.createRow(2);
            Cell cell = row.createCell(0);
            cell.setCellValue(loginDetail.getOtlPhone());
            cell.setCellStyle(cellStyleBold);
            sheet.addMergedRegion(new CellRangeAddress(2, 2, 0, 4)); }
        { Row row = sheet.createRow(3);
            Cell cell = row.createCell(0);
            cell.setCellValue(" ");
            cell.setCellStyle(cellStyleBold);
            sheet.addMergedRegion(new CellRangeAddress(3, 3, 0, 4)); }
        { Row row = sheet.createRow(4);
            Cell cell = row.createCell(0);
            cell.setCellValue("TOTAL SALDO");
            cell.setCellStyle(cellStyleBold);
            sheet.addMergedRegion(new CellRangeAddress(4, 4, 0, 4)); }


        // Starts at the last heading row, so each pre-increment below lands on the next free row:
        // 5 for the spacer, 6 for the headers, 7 for the first cashflow.
        int rownum = 4;

        //TABLE HEADER
        CellStyle cellStyleTextBorder = workbook.createCellStyle();
        cellStyleTextBorder.setBorderTop(CellStyle.BORDER_MEDIUM);
        cellStyleTextBorder.setBorderRight(CellStyle.BORDER_MEDIUM);
        cellStyleTextBorder.setBorderBottom(CellStyle.BORDER_MEDIUM);
        cellStyleTextBorder.setBorderLeft(CellStyle.BORDER_MEDIUM);

        CellStyle cellStyleCenterBorder = workbook.createCellStyle();
        cellStyleCenterBorder.setAlignment(CellStyle.ALIGN_CENTER);
        cellStyleCenterBorder.setBorderTop(CellStyle.BORDER_MEDIUM);
        cellStyleCenterBorder.setBorderRight(CellStyle.BORDER_MEDIUM);
        cellStyleCenterBorder.setBorderBottom(CellStyle.BORDER_MEDIUM);
        cellStyleCenterBorder.setBorderLeft(CellStyle.BORDER_MEDIUM);

        CellStyle cellStyleRightBorder = workbook.createCellStyle();
        cellStyleRightBorder.setAlignment(CellStyle.ALIGN_RIGHT);
        cellStyleRightBorder.setBorderTop(CellStyle.BORDER_MEDIUM);
        cellStyleRightBorder.setBorderRight(CellStyle.BORDER_MEDIUM);
        cellStyleRightBorder.setBorderBottom(CellStyle.BORDER_MEDIUM);
        cellStyleRightBorder.setBorderLeft(CellStyle.BORDER_MEDIUM);

        {
            ++rownum;
            Row row = sheet.createRow(rownum);
            Cell cell = row.createCell(0);
            cell.setCellValue(" ");
            cell.setCellStyle(cellStyleBold);
            sheet.addMergedRegion(new CellRangeAddress(rownum, rownum, 0, 4));
        }

        {
            ++rownum;

            Row row = sheet.createRow(rownum);
            {
                Cell cell = row.createCell(0);
                cell.setCellStyle(cellStyleHeader);
                cell.setCellValue("NO");
            }
            {
                Cell cell = row.createCell(1);
                cell.setCellStyle(cellStyleHeader);
                cell.setCellValue("KETERANGAN");
            }
            {
                Cell cell = row.createCell(2);
                cell.setCellStyle(cellStyleHeader);
                cell.setCellValue("MASUK");
            }
            {
                Cell cell = row.createCell(3);
                cell.setCellStyle(cellStyleHeader);
                cell.setCellValue("KELUAR");
            }
            {
                Cell cell = row.createCell(4);
                cell.setCellStyle(cellStyleHeader);
                cell.setCellValue("NILAI");
            }
        }

        //BODY
        ArrayList<Cashflow> cashflows = cashflowBalanceCashboxRecyclerAdapter.getCashflows();
        double totIn = 0;
        double totOut = 0;
        double nilai = 0;
        // With no cashflows only the headers and the footer are written, and the footer lands on
        // row 7.
        if(cashflows.size()>0){
            for (int i = 0; i<cashflows.size(); i++) {
                Cashflow cashflow = cashflows.get(i);
                Row row = sheet.createRow(++rownum);
                Cell cell;
                cell = row.createCell(0);
                cell.setCellStyle(cellStyleCenterBorder);
                // Row numbers start at 1 and are stored as text rather than as numbers.
                cell.setCellValue(String.valueOf(i+1));

                cell = row.createCell(1);
                cell.setCellStyle(cellStyleTextBorder);
                cell.setCellValue(cashflow.getCashboxName());

                cell = row.createCell(2);
                cell.setCellStyle(cellStyleRightBorder);
                // Amounts are written as formatted strings, so the spreadsheet treats them as
                // text, not numbers.
                String inn = StringFunc.toRupiah(cashflow.getIn());
                // When toRupiah yields exactly "0", the cell gets a single space so that an empty
                // in or out column looks blank; the value column always shows its amount.
                inn = inn.equals("0") ? " " : inn;
                cell.setCellValue(inn);

                cell = row.createCell(3);
                cell.setCellStyle(cellStyleRightBorder);
                String out = StringFunc.toRupiah(cashflow.getOut());
                out = out.equals("0") ? " " : out;
                cell.setCellValue(out);

                cell = row.createCell(4);
                cell.setCellStyle(cellStyleRightBorder);
                cell.setCellValue(StringFunc.toRupiah(cashflow.getValue()));

                totIn = StringFunc.diTambah(totIn, cashflow.getIn());
                totOut = StringFunc.diTambah(totOut, cashflow.getOut());
                nilai = StringFunc.diTambah(nilai, cashflow.getValue());
            }
        }

        {
            Row row = sheet.createRow(++rownum);
            Cell cell = row.createCell(0);
            cell.setCellValue("powered by SIKA");
            cell.setCellStyle(cellStyleBold);
            sheet.addMergedRegion(new CellRangeAddress(rownum, rownum, 0, 4));
        }

        //manual column width
        sheet.setColumnWidth(0, 2500);
        sheet.setColumnWidth(1, 7500);
        sheet.setColumnWidth(2, 5000);
        sheet.setColumnWidth(3, 5000);
        sheet.setColumnWidth(4, 5000);

        //Save Excel
        FileOutputStream outFile = null;
        try {
            // Opening the stream truncates any existing file, so a failed write can leave a
            // partial or empty file behind.
            outFile = new FileOutputStream(file);
            workbook.write(outFile);
            // The finally block still runs and closes the stream before this value is returned.
            return true;
        } catch (IOException e) {
        } catch(Exception e) {
        } finally {
            // Errors on close are ignored, so a write that succeeded still returns true even if
            // closing then fails.
            try {
                if (null != outFile) {
                    outFile.close();
                }
            } catch (Exception e) {
            }
        }

        //Failed
        return false;
    }
}
