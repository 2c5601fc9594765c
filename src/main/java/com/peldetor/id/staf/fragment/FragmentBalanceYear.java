/*
 * Shows a per-cashbox yearly balance list for the year in mYear and exports that list to an .xls
 * sheet that can be opened in a viewer or attached to an email. onCreateView reads the login
 * detail from preferences, wires the year picker, creates an empty adapter and calls reportLoad.
 * reportLoad fills the adapter, first from a cached response for that year and then from the
 * server. The year picker changes mYear and calls reportLoad again. Both menu actions rebuild the
 * same year-named file through saveExcel, which reads the adapter's current rows, so an export
 * always matches what the list shows.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.CashflowBalanceCashboxRecyclerAdapter;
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

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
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

public class FragmentBalanceYear extends Fragment {
    /**
     * Set in onCreate and set again in onCreateView; used for preferences, dialogs, toasts and the
     * HTTP cookie store.
     */
    Context mContext;
    /**
     * Parsed from the "login_detail" preference in onCreateView; supplies the three sheet header
     * rows and the email recipient.
     */
    LoginDetail loginDetail;
    AppPreferences appPreferences;

    /**
     * Current report year as a string, set when the fragment is constructed and changed only by
     * the year picker; it drives the request, the cache check, the file name and the sheet title.
     */
    String mYear = TimeFunc.getYear();
    
    ProgressView progressView;
    /**
     * Holds the rows on screen and is the only data source for saveExcel, so an export taken
     * before any load finishes has no data rows.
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
        // Without this, onCreateOptionsMenu is never called and the export and share items do not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sika_menu_fragment_share, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Ids other than the two export items fall through, and the method still returns true for
        // every item, so it consumes all menu selections.
        switch (id){
            case R.id.menu_excel :
                createExcel();
                break;
            case R.id.menu_share :
                emailExcel();
                break;
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // appPreferences is first created here, so reportLoad, which reads it, can only run after
        // this point.
        mContext = getActivity();
        appPreferences = new AppPreferences(mContext);
        String loginDetailJson = appPreferences.getString("login_detail","");
        // With no saved login the empty string is passed to LoginDetail.
        loginDetail = new LoginDetail(loginDetailJson);

        AppMessageSender appMessageSender = new AppMessageSender(mContext);
        appMessageSender.setActionBarTitle("Saldo Tahunan");
        View rootView = inflater.inflate(R.layout.sika_f_fragment_balance_year, container, false);

        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressView = rootView.findViewById(R.id.progressView);
        final Button buttonTahun = rootView.findViewById(R.id.buttonTahun);
        // The button label and mYear start equal and are kept in step by the picker callback.
        buttonTahun.setText(mYear);
        buttonTahun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListViewAdapter adapter = new ListViewAdapter(mContext);
                // Each entry from TimeFunc.tahunList(10) is used as both the item value and its
                // title, so the value read back in onSelect is the year string itself.
                List<String> tahunList = TimeFunc.tahunList(10);

                for (int i = 0; i < tahunList.size(); i++) {
                    String tahun = tahunList.get(i);
                    adapter.add(new ListViewItem.Builder(mContext)
                            .value(tahun)
                            .title(tahun)
                            .build());
                }

                Select sik = new Select(mContext);
                // The current mYear is passed to open together with the year list; the callback
                // runs once a year is picked.
                sik.open(mYear, adapter, new Select.OnDialogSelect() {
                    @Override
                    public void onSelect(ListViewItem item) {
                        // mYear must change before reportLoad, because reportLoad captures it for
                        // the request and the stale-response check.
                        mYear = item.getValue().toString();
                        buttonTahun.setText(item.getTitle());

                        reportLoad();
                    }
                });
            }
        });
        
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

            }
        });
        // The adapter starts empty; the only code in this fragment that fills it is reportLoad.
        cashflowBalanceCashboxRecyclerAdapter = new CashflowBalanceCashboxRecyclerAdapter(mContext, new ArrayList<Cashflow>());
        recyclerView.setAdapter(cashflowBalanceCashboxRecyclerAdapter);

        cashflowBalanceCashboxRecyclerAdapter.setOnItemClickListener(new CashflowBalanceCashboxRecyclerAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(Cashflow cashflow) {

            }
        });

        // First load for the default year, which runs each time the view is created.
        reportLoad();

        return rootView;
    }

    /**
     * Shows the last saved server response at once when it was saved for mYear, then asks the
     * server for mYear and replaces the list when the answer arrives.
     */
    private void reportLoad() {
        // Captures the year at call time. The success callback compares it with mYear to drop late
        // answers: if year A is picked, then year B before A's reply arrives, A's reply sees "A"
        // != "B" and returns without touching the list.
        String xyear = mYear;

        String cashboxCashboxStr = appPreferences.getString("report_balance_year","");
        // Clearing first keeps rows of the previously shown year from mixing with the new year's
        // rows.
        cashflowBalanceCashboxRecyclerAdapter.clear();
        // Only one response is cached, tagged with its year in "report_balance_year_period", and
        // it is used only when that tag equals the requested year; otherwise the list stays empty
        // until the server answers.
        if(!TextUtils.isEmpty(cashboxCashboxStr) && xyear.equals(appPreferences.getString("report_balance_year_period", ""))){
            try {
                JSONObject jsonObject = new JSONObject(cashboxCashboxStr);
                // The list is read as a string holding a JSON array, and each element is handed to
                // Cashflow as a string. A parse error stops adding, and the rows added before it
                // remain.
                String reportEntriesStr = jsonObject.getString("report_cashflow_list");

                JSONArray itemArray = new JSONArray(reportEntriesStr);
                if (itemArray.length() > 0) {
                    for (int i = 0; i < itemArray.length(); i++) {

                        String itemStr = itemArray.getString(i);

                        Cashflow item = new Cashflow(itemStr);

                        cashflowBalanceCashboxRecyclerAdapter.add(item);
                    }
                }
            } catch (JSONException e) {

            }
        }

        AsyncHttpClient httpClient = new AsyncHttpClient();

        // A persistent cookie store makes the client send the cookies the app has saved, such as a
        // login session.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        httpClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("year", xyear);
        httpClient.post(new AppPreferences(mContext).getString("protocolHost","https://") + "api.example/staf_api/report/financial_year/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // Hidden again on failure or on a non-stale success.
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A stale answer returns before hiding the progress view, which leaves it visible
                // until the newer request's own callback runs.
                if (!xyear.equals(mYear)) {
                    return;
                }
                // Clears the cached rows added earlier, so the server list replaces them instead
                // of being appended.
                cashflowBalanceCashboxRecyclerAdapter.clear();
                progressView.setVisibility(View.GONE);
                // Decoded with the platform default charset.
                String responseData = new String(responseBody);

                try {
                    JSONObject jsonObject = new JSONObject(responseData);

                    // A missing or malformed list only leaves the list empty. The message toast
                    // and the caching below still run, so an answer without a list is cached too.
                    try {
                        String transItemEntriesArray = jsonObject.getString("report_cashflow_list");

                        JSONArray itemArray = new JSONArray(transItemEntriesArray);
                        if (itemArray.length() > 0) {
                            for (int i = 0; i < itemArray.length(); i++) {

                                String item = itemArray.getString(i);

                                Cashflow transItem = new Cashflow(item);

                                cashflowBalanceCashboxRecyclerAdapter.add(transItem);
                            }
                        }
                    } catch (JSONException e) {
                    }

                    try {
                        // A toast appears only when the response has a "message" key.
                        String message = jsonObject.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                    }

                    // Saved only when the body parsed as a JSON object, keyed by the captured
                    // year, so the next reportLoad for that year shows it at once.
                    appPreferences.saveString("report_balance_year", responseData);
                    appPreferences.saveString("report_balance_year_period", xyear);

                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure any cached rows already shown stay in the list.
                progressView.setVisibility(View.GONE);
            }
        });
    }

    private void createExcel(){
        // The name depends only on the year, so exporting the same year again overwrites the
        // earlier file.
        String excelFileName = "SALDO_TAHUNAN_" + mYear + ".xls";
        AppDir dir = new AppDir(mContext,"STAF");
        // mkdir creates one level only, so the root directory must exist before the "excel"
        // subdirectory is made.
        if(!dir.rootDir().exists()) dir.rootDir().mkdir();
        if(!dir.dir("excel").exists()) dir.dir("excel").mkdir();
        File excelDir = dir.dir("excel");
        File excelFile = new File(excelDir, excelFileName);

        // When saving fails, nothing is opened and no message is shown.
        if(saveExcel(excelFile)){
            // The viewer is opened only below Android O, with a content URI from Android N and a
            // plain file URI before. On O and later the file is saved and only the toast reports its path.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", excelFile)
                        : Uri.fromFile(excelFile);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The read grant lets the viewer open a content URI it does not own.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "application/vnd.ms-excel");
                try {
                    // With no app able to show the file, the error is ignored and the toast below
                    // still reports the saved path.
                    startActivity(intent);
                } catch (ActivityNotFoundException ane) {
                }
            }
            Toast.makeText(mContext, "File Excel telah disimpan ke " + excelFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses the same path rules as createExcel and rewrites the file from the current list before
     * sending it.
     */
    private void emailExcel(){
        String excelFileName = "SALDO_TAHUNAN_" + mYear + ".xls";
        AppDir dir = new AppDir(mContext,"STAF");
        if(!dir.rootDir().exists()) dir.rootDir().mkdir();
        if(!dir.dir("excel").exists()) dir.dir("excel").mkdir();
        File excelDir = dir.dir("excel");
        File excelFile = new File(excelDir, excelFileName);

        if(saveExcel(excelFile)) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("vnd.android.cursor.dir/email");
            // The single recipient is the email stored in the login detail.
            String to[] = {loginDetail.getOtlEmail()};
            intent.putExtra(Intent.EXTRA_EMAIL, to);

            // From Android N a content URI is attached; FileProvider.getUriForFile needs a
            // provider declared with the authority packageName + ".provider". Earlier versions get
            // a plain file URI.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", excelFile));
            }else{
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(excelFile));
            }
            intent.putExtra(Intent.EXTRA_SUBJECT, "SALDO_TAHUNAN_" + mYear);
            intent.putExtra(Intent.EXTRA_TEXT, "Attachment");
            // The chooser lets the user pick which app sends the message.
            startActivity(Intent.createChooser(intent, "Kirim email..."));
        }
    }

    /**
     * Lays out rows 0 to 4 as merged title lines, row 5 as a blank spacer, row 6 as column titles,
     * then one row per cashflow, a total row and a footer. Returns false if writing the file
     * throws and true otherwise.
     */
    private boolean saveExcel(File excelFile){
        Workbook wb = new HSSFWorkbook();

        CellStyle cellStyle = wb.createCellStyle();
        cellStyle.setFillForegroundColor(HSSFColor.GREY_25_PERCENT.index);
        cellStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
        cellStyle.setVerticalAlignment(CellStyle.VERTICAL_BOTTOM);
        cellStyle.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
        cellStyle.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
        cellStyle.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
        cellStyle.setBorderLeft(HSSFCellStyle.BORDER_MEDIUM);

        // Grey, centred and bordered; used only for the column title row.
        CellStyle cellStyleHeader = wb.createCellStyle();
        cellStyleHeader.setFillForegroundColor(HSSFColor.GREY_25_PERCENT.index);
        cellStyleHeader.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
        cellStyleHeader.setVerticalAlignment(CellStyle.VERTICAL_BOTTOM);
        cellStyleHeader.setAlignment(CellStyle.ALIGN_CENTER);
        cellStyleHeader.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
        cellStyleHeader.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
        cellStyleHeader.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
        cellStyleHeader.setBorderLeft(HSSFCellStyle.BORDER_MEDIUM);

        // Centred without borders; used for the merged title, spacer and footer lines.
        CellStyle cellStyleHeaderCenter = wb.createCellStyle();
        cellStyleHeaderCenter.setVerticalAlignment(CellStyle.VERTICAL_BOTTOM);
        cellStyleHeaderCenter.setAlignment(CellStyle.ALIGN_CENTER);

        CellStyle cellStyleHeaderKiri = wb.createCellStyle();
        cellStyleHeaderKiri.setVerticalAlignment(CellStyle.VERTICAL_BOTTOM);
        cellStyleHeaderKiri.setAlignment(CellStyle.ALIGN_LEFT);

        CellStyle cellStyleHeaderKanan = wb.createCellStyle();
        cellStyleHeaderKanan.setVerticalAlignment(CellStyle.VERTICAL_BOTTOM);
        cellStyleHeaderKanan.setAlignment(CellStyle.ALIGN_RIGHT);

        // Each of rows 0 to 4 holds its text in column 0, merged across the five columns 0 to 4.
        Sheet sheet = wb.createSheet("SALDO TAHUNAN");
        Row headerRow0 = sheet.createRow(0);
        Cell headerCellEntity = headerRow0.createCell(0);
        headerCellEntity.setCellValue(loginDetail.getOtlName());
        headerCellEntity.setCellStyle(cellStyleHeaderCenter);
        sheet.addMergedRegion(new CellRangeAddress(0,0,0,4));

        Row headerRow1 = sheet.createRow(1);
        Cell headerCellAddress = headerRow1.createCell(0);
        headerCellAddress.setCellValue(loginDetail.getOtlAddress());
        headerCellAddress.setCellStyle(cellStyleHeaderCenter);
        sheet.addMergedRegion(new CellRangeAddress(1,1,0,4));

        Row headerRow2 = sheet.createRow(2);
        Cell headerCellPhone = headerRow2.createCell(0);
        headerCellPhone.setCellValue(loginDetail.getOtlPhone());
        headerCellPhone.setCellStyle(cellStyleHeaderCenter);
        sheet.addMergedRegion(new CellRangeAddress(2,2,0,4));

        Row headerRow3 = sheet.createRow(3);
        Cell headerCellHeader_1 = headerRow3.createCell(0);
        headerCellHeader_1.setCellValue(" ");
        headerCellHeader_1.setCellStyle(cellStyleHeaderCenter);
        sheet.addMergedRegion(new CellRangeAddress(3,3,0,4));

        Row headerRow4 = sheet.createRow(4);
        Cell headerCellHeader_2 = headerRow4.createCell(0);
        headerCellHeader_2.setCellValue("SALDO TAHUN " + mYear);
        headerCellHeader_2.setCellStyle(cellStyleHeaderCenter);
        sheet.addMergedRegion(new CellRangeAddress(4,4,0,4));

        // Bordered body styles: plain for names, centred for item numbers, right-aligned for
        // amounts.
        CellStyle cellStyleBody = wb.createCellStyle();
        cellStyleBody.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
        cellStyleBody.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
        cellStyleBody.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
        cellStyleBody.setBorderLeft(HSSFCellStyle.BORDER_MEDIUM);

        CellStyle cellStyleBodyCenter = wb.createCellStyle();
        cellStyleBodyCenter.setAlignment(CellStyle.ALIGN_CENTER);
        cellStyleBodyCenter.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
        cellStyleBodyCenter.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
        cellStyleBodyCenter.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
        cellStyleBodyCenter.setBorderLeft(HSSFCellStyle.BORDER_MEDIUM);

        CellStyle cellStyleBodyRight = wb.createCellStyle();
        cellStyleBodyRight.setAlignment(CellStyle.ALIGN_RIGHT);
        cellStyleBodyRight.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
        cellStyleBodyRight.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
        cellStyleBodyRight.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
        cellStyleBodyRight.setBorderLeft(HSSFCellStyle.BORDER_MEDIUM);

        // rowCount is the index of the last row written and is increased before each use, so the
        // first use yields row 5. rowNum is the 1-based item number shown in column 0.
        int rowCount = 4;
        int rowNum = 0;

        Row bodyRow_1 = sheet.createRow(rowCount += 1);
        Cell bodyCell_1 = bodyRow_1.createCell(0);
        bodyCell_1.setCellValue(" ");
        bodyCell_1.setCellStyle(cellStyleHeaderCenter);
        // The literal 5 equals rowCount after the increment above.
        sheet.addMergedRegion(new CellRangeAddress(5,5,0,4));

        Row row = sheet.createRow(rowCount += 1);
        Cell cellNo = row.createCell(0);
        cellNo.setCellValue("NO");
        cellNo.setCellStyle(cellStyleHeader);
        Cell cellUang = row.createCell(1);
        cellUang.setCellValue("CASHBOX");
        cellUang.setCellStyle(cellStyleHeader);
        Cell cellMasuk = row.createCell(2);
        cellMasuk.setCellValue("MASUK");
        cellMasuk.setCellStyle(cellStyleHeader);
        Cell cellKeluar = row.createCell(3);
        cellKeluar.setCellValue("KELUAR");
        cellKeluar.setCellStyle(cellStyleHeader);
        Cell cellSaldo = row.createCell(4);
        cellSaldo.setCellValue("NILAI");
        cellSaldo.setCellStyle(cellStyleHeader);

        double totalMasuk = 0;
        double totalKeluar = 0;
        double totalSaldo = 0;


        ArrayList<Cashflow> cashboxList = cashflowBalanceCashboxRecyclerAdapter.getCashflows();
        Row rowBarang = null;
        // With three cashflows the data go to rows 7, 8 and 9 and rowCount ends at 9; with an
        // empty list it stays at 6.
        if(cashboxList.size() > 0){
            for(int i = 0; i < cashboxList.size(); i++){
                Cashflow cashbox = cashboxList.get(i);

                rowBarang = sheet.createRow(rowCount += 1);

                Cell cell0 = rowBarang.createCell(0);
                cell0.setCellValue(String.valueOf(rowNum += 1));
                cell0.setCellStyle(cellStyleBodyCenter);

                Cell cellCashbox = rowBarang.createCell(1);
                cellCashbox.setCellValue(cashbox.getCashboxName());
                cellCashbox.setCellStyle(cellStyleBody);

                Cell cellValueMasuk = rowBarang.createCell(2);
                String nilaiMasuk = StringFunc.toRupiah(cashbox.getIn());
                // A zero incoming or outgoing amount is left blank, but the value column always
                // shows its amount, zero included.
                if(nilaiMasuk.equals("0")){
                    nilaiMasuk = " ";
                }
                cellValueMasuk.setCellValue(nilaiMasuk);
                cellValueMasuk.setCellStyle(cellStyleBodyRight);

                Cell cellValueKeluar = rowBarang.createCell(3);
                String nilaiKeluar = StringFunc.toRupiah(cashbox.getOut());
                if(nilaiKeluar.equals("0")){
                    nilaiKeluar = " ";
                }
                cellValueKeluar.setCellValue(nilaiKeluar);

                cellValueKeluar.setCellStyle(cellStyleBodyRight);

                Cell cellValueSaldo = rowBarang.createCell(4);
                String nilaiSaldo = StringFunc.toRupiah(cashbox.getValue());
                cellValueSaldo.setCellValue(nilaiSaldo);
                cellValueSaldo.setCellStyle(cellStyleBodyRight);

                // Totals are built with StringFunc.diTambah from each row's raw getIn, getOut and
                // getValue results, not from the formatted strings.
                totalMasuk = StringFunc.diTambah(totalMasuk, cashbox.getIn());
                totalKeluar = StringFunc.diTambah(totalKeluar, cashbox.getOut());
                totalSaldo = StringFunc.diTambah(totalSaldo, cashbox.getValue());
            }
        }

        // rowCount is not advanced here, so the footer uses rowCount + 2; with three cashflows the
        // total lands on row 10 and the footer on row 11.
        Row rowTotal = sheet.createRow(rowCount + 1);
        Cell cellTotalNo = rowTotal.createCell(0);
        cellTotalNo.setCellValue(" ");
        cellTotalNo.setCellStyle(cellStyleBodyCenter);
        Cell cellTotalText = rowTotal.createCell(1);
        cellTotalText.setCellValue("TOTAL");
        cellTotalText.setCellStyle(cellStyleBody);
        Cell cellTotalMasuk = rowTotal.createCell(2);
        String totalMasukStr = StringFunc.toRupiah(totalMasuk);
        // Totals follow the same blank-for-zero rule as the rows, and the value total is always
        // shown.
        if(totalMasukStr.equals("0")){
            totalMasukStr = " ";
        }
        cellTotalMasuk.setCellValue(totalMasukStr);
        cellTotalMasuk.setCellStyle(cellStyleBodyRight);
        Cell cellTotalKeluar = rowTotal.createCell(3);
        String totalKeluarStr = StringFunc.toRupiah(totalKeluar);
        if(totalKeluarStr.equals("0")){
            totalKeluarStr = " ";
        }
        cellTotalKeluar.setCellValue(totalKeluarStr);
        cellTotalKeluar.setCellStyle(cellStyleBodyRight);
        Cell cellTotalSaldo = rowTotal.createCell(4);
        cellTotalSaldo.setCellValue(StringFunc.toRupiah(totalSaldo));
        cellTotalSaldo.setCellStyle(cellStyleBodyRight);

        Row rowFooter = sheet.createRow(rowCount + 2);
        Cell cellFooter = rowFooter.createCell(0);
        cellFooter.setCellValue("powered by SIKA");
        cellFooter.setCellStyle(cellStyleHeaderCenter);
        sheet.addMergedRegion(new CellRangeAddress(rowCount + 2, rowCount + 2, 0, 4));

        // Widths are in 1/256ths of a character width, so 2500 is about ten characters and 7500
        // about twenty-nine.
        sheet.setColumnWidth(0,2500);
        sheet.setColumnWidth(1,7500);
        sheet.setColumnWidth(2,5000);
        sheet.setColumnWidth(3,5000);
        sheet.setColumnWidth(4,5000);

        // Any exception while opening or writing the file makes the method return false; the
        // finally block closes the stream after either outcome.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(excelFile);
            wb.write(fos);
        } catch (IOException e) {
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                fos.close();
            } catch (Exception e) {

            }
        }
        // Reached only when the workbook was written without an exception.
        return true;
    }
}
