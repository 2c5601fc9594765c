/*
 * Shows a list of Cart rows for one selected year (product name, amount, profit and sale total),
 * loaded from a server page by page and cached in preferences, and exports those rows as an .xls
 * workbook that can be opened or e-mailed. onCreateView reads the login details, builds the year
 * picker and the list, then calls dataLoad, which first shows the cached reply and then replaces
 * the list with the first page from the server. Scrolling down calls dataOlder, which appends the
 * next page using the current row count as its offset. mTahun is the state these paths share: it
 * is sent as the year parameter, passed to the detail form on item click, and used in the export's
 * file name and title. The options menu drives export: createExcel and emailExcel both rebuild the
 * file through saveExcel from the adapter's current rows.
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
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.ReportProductSellAdapter;
import com.peldetor.id.staf.controller.SellCustomerByProductForm;
import com.peldetor.id.staf.model.Cart;
import com.peldetor.id.staf.model.LoginDetail;
import com.norritec.mybroadcast.AppMessageSender;
import com.norritec.mymaterial.app.ListViewAdapter;
import com.norritec.mymaterial.app.ListViewItem;
import com.norritec.mymaterial.app.Select;
import com.norritec.mymaterial.listener.ListViewListener;
import com.norritec.mymaterial.widget.Button;
import com.norritec.mymaterial.widget.ListView;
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
import java.util.LinkedList;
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

public class FragmentProductSellYear extends Fragment {
    /**
     * Set from getActivity() in both onCreate and onCreateView; it is the context for preferences,
     * the cookie store, dialogs, toasts and the FileProvider.
     */
    Context mContext;
    /**
     * Shown in each request's onStart and hidden in onSuccess and onFailure; dataLoad and
     * dataOlder share it, so whichever reply arrives first hides it.
     */
    ProgressView progressView;

    /**
     * Holds the rows on screen and is the only source saveExcel reads, so an export contains just
     * the pages loaded so far.
     */
    ReportProductSellAdapter reportProductSellAdapter;

    /**
     * Selected value sent as the year parameter; it starts at TimeFunc.getYear() and changes only
     * through the year picker.
     */
    String mTahun = TimeFunc.getYear();

    /**
     * Both are assigned in onCreateView before dataLoad runs; dataLoad reads the cache through
     * appPreferences, and saveExcel and emailExcel read the header lines and recipient from
     * loginDetail.
     */
    AppPreferences appPreferences;
    LoginDetail loginDetail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this the framework does not call onCreateOptionsMenu, so the export and share
        // items would not appear.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() { super.onDestroy(); }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Adds the menu whose item ids are matched in onOptionsItemSelected.
        menuInflater.inflate(R.menu.sika_menu_fragment_share, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // menu_excel saves and opens the workbook and menu_share saves and e-mails it; both
        // rebuild the file from the current rows each time.
        switch (id) {
            case R.id.menu_excel:
                createExcel();
                break;
            case R.id.menu_share:
                emailExcel();
                break;
        }

        // Returns true for every item, including ids not matched above, so the selection is always
        // reported as handled here.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();

        // Preferences must exist before dataLoad at the end of this method, which reads the cached
        // report from them.
        appPreferences = new AppPreferences(mContext);
        String u = appPreferences.getString("login_detail", "");
        // LoginDetail is built from the string stored under login_detail, which is empty if none
        // was saved.
        loginDetail = new LoginDetail(u);

        AppMessageSender appMessageSender = new AppMessageSender(mContext);
        appMessageSender.setActionBarTitle("Produk Tahunan");

        View view = inflater.inflate(R.layout.sika_f_fragment_product_sell_year, container, false);

        progressView = (ProgressView) view.findViewById(R.id.progressView);

        final Button buttonTahun = (Button) view.findViewById(R.id.buttonTahun);
        buttonTahun.setText(mTahun);
        buttonTahun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ListViewAdapter listViewAdapter = new ListViewAdapter(mContext);

                // Ten entries from TimeFunc.tahunList; each item uses the same string as value and
                // title, so the chosen value can be sent directly as the year.
                List<String> _list = TimeFunc.tahunList(10);
                for(int i=0; i<_list.size(); i++){
                    String x = _list.get(i);

                    ListViewItem listViewItem = new ListViewItem.Builder(mContext)
                            .value(x)
                            .title(x)
                            .build();
                    listViewAdapter.add(listViewItem);
                }

                Select select = new Select(mContext);
                // mTahun is passed as the current selection; choosing an entry updates mTahun and
                // the button label and reloads from the first page.
                select.open(mTahun, listViewAdapter, new Select.OnDialogSelect() {
                    @Override
                    public void onSelect(ListViewItem listViewItem) {
                        mTahun = listViewItem.getValue().toString();
                        buttonTahun.setText(listViewItem.getTitle());

                        // dataLoad does not clear the adapter itself; rows of the previous year
                        // stay on screen until the server reply clears them in onSuccess.
                        dataLoad();
                    }
                });
            }
        });

        ListView listView = (ListView) view.findViewById(R.id.listView);
        // Reaching the bottom triggers dataOlder for the next page; scrolling up does nothing.
        listView.setListViewScrollListener(new ListViewListener() {
            @Override
            public void onUpScrolling() {
            }

            @Override
            public void onDownScrolling() {
                dataOlder();
            }
        });
        // Created before dataLoad because both the cache merge and the reply handlers write into
        // this adapter.
        reportProductSellAdapter = new ReportProductSellAdapter(mContext,
                R.layout.sika_a_report_product_sell_adapter,
                new LinkedList<Cart>());
        listView.setAdapter(reportProductSellAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the detail form for the tapped row's product uxid in the currently
                // selected year.
                Cart cart = reportProductSellAdapter.getItem(position);

                SellCustomerByProductForm sellCustomerByProductForm = new SellCustomerByProductForm(mContext);
                sellCustomerByProductForm.open(cart.getProductUxid(), mTahun);
            }
        });

        // The first load runs after the adapter and progress view exist, since the request
        // callbacks touch both.
        dataLoad();

        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return view;
    }

    /**
     * Loads the first page for mTahun in two steps: it merges the cached last reply into the
     * adapter at once, then posts year with last_count 0 and, on success, replaces the list with
     * the reply and saves the reply as the new cache. One cache key serves all years, so the rows
     * shown before the reply arrives are those of the last saved first page, whichever year that
     * was.
     */
    private void dataLoad(){
        String year = mTahun;

        String cartListString = appPreferences.getString("report_product_sell_year", "");
        // An empty or missing cache skips straight to the request; a cache that is not valid JSON
        // or lacks report_cart_list is ignored by the catch below.
        if(!TextUtils.isEmpty(cartListString)){
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(cartListString);

                String _report_cart_list = jsonObject.getString("report_cart_list");
                JSONArray arr_list = new JSONArray(_report_cart_list);
                if(arr_list.length() > 0){
                    for(int i=0; i<arr_list.length(); i++){
                        String cartString = arr_list.getString(i);

                        Cart cart = new Cart(cartString);

                        // Merging by uxid updates a row already in the list in place instead of
                        // adding it twice; both reply handlers use the same rule.
                        if(reportProductSellAdapter.exists(cart.getUxid())){
                            reportProductSellAdapter.update(cart);
                        }else{
                            reportProductSellAdapter.add(cart);
                        }

                    }
                }
            } catch (JSONException e) {

            }
        }

        AsyncHttpClient client = new AsyncHttpClient();

        // Cookies saved by the library's persistent store are sent with this request, and any the
        // reply sets are kept for later requests.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("year", year);
        // last_count 0 asks for the first page; dataOlder sends the current row count instead.
        params.put("last_count", 0);

        String LINK_LOAD_REPORT = new AppPreferences(mContext).getString("protocolHost", "https://")
                + "api.example/staf_api/report/rating_product_year_load/";
        client.post(LINK_LOAD_REPORT, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }
            // The adapter is cleared before the body is parsed, so a reply that is not JSON leaves
            // the list empty, and the cache stays unchanged because saveString is reached only
            // after the top-level parse succeeds.
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // called when response HTTP status is "200 OK"
                reportProductSellAdapter.clear();
                progressView.setVisibility(View.GONE);
                // new String(byte[]) decodes the body with the platform default charset.
                String server_response = new String(responseBody);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(server_response);
                    try {
                        // A reply without report_cart_list, or with a list that fails to parse, is
                        // skipped by the inner catch, yet the message toast and the cache save
                        // still run.
                        String _report_cart_list = jsonObject.getString("report_cart_list");
                        JSONArray arr_list = new JSONArray(_report_cart_list);
                        if(arr_list.length() > 0){
                            for(int i=0; i<arr_list.length(); i++){
                                String cartString = arr_list.getString(i);

                                Cart cart = new Cart(cartString);

                                if(reportProductSellAdapter.exists(cart.getUxid())){
                                    reportProductSellAdapter.update(cart);
                                }else{
                                    reportProductSellAdapter.add(cart);
                                }

                            }
                        }
                    } catch (JSONException e) {

                    }
                    try {
                        // message is optional; when present it is shown as a long toast after the
                        // rows are loaded.
                        String _message = jsonObject.getString("message");
                        Toast.makeText(mContext, _message, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {

                    }
                    // The raw body is cached, so the next dataLoad shows these rows before its own
                    // reply arrives.
                    appPreferences.saveString("report_product_sell_year", server_response);
                } catch (JSONException e) {

                }
            }
            // On failure only the progress view is hidden; the list keeps whatever rows it had
            // from the cache or earlier replies.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                progressView.setVisibility(View.GONE);
            }
            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    /**
     * Fetches the next page for mTahun and appends it, with the current row count as the offset.
     * With 20 rows on screen it sends last_count 20, and each returned row is updated if its uxid
     * is already listed or added otherwise, so two scroll events that fetch the same page do not
     * duplicate rows. Unlike dataLoad it neither clears the adapter nor writes the cache.
     */
    private void dataOlder(){
        String year = mTahun;
        // If the list is still empty this is 0, the same request that dataLoad sends.
        int last_count = reportProductSellAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("year", year);
        params.put("last_count", last_count);

        String LINK_LOAD_REPORT = new AppPreferences(mContext).getString("protocolHost", "https://")
                + "api.example/staf_api/report/rating_product_year_load/";
        client.post(LINK_LOAD_REPORT, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // called when response HTTP status is "200 OK"
                progressView.setVisibility(View.GONE);
                String server_response = new String(responseBody);
                JSONObject jsonObject = null;
                try {
                    // A body that is not JSON or lacks report_cart_list adds nothing and shows no
                    // message; only the progress view is hidden.
                    jsonObject = new JSONObject(server_response);
                    String _report_cart_list = jsonObject.getString("report_cart_list");
                    JSONArray arr_list = new JSONArray(_report_cart_list);
                    if(arr_list.length() > 0){
                        for(int i=0; i<arr_list.length(); i++){
                            String cartString = arr_list.getString(i);

                            Cart cart = new Cart(cartString);

                            if(reportProductSellAdapter.exists(cart.getUxid())){
                                reportProductSellAdapter.update(cart);
                            }else{
                                reportProductSellAdapter.add(cart);
                            }

                        }
                    }
                } catch (JSONException e) {

                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                progressView.setVisibility(View.GONE);
            }
            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    /**
     * Writes the current rows to PRODUK_TAHUNAN_<mTahun>.xls in the excel folder, replacing any
     * earlier file for that year. Below API level 26 it then opens the file in a viewer; from 26
     * on only the toast with the saved path is shown.
     */
    private void createExcel(){
        String file_name = "PRODUK_TAHUNAN_" + mTahun + ".xls";

        // Each directory is created with File.mkdir, which makes one level only and whose result
        // is ignored; if the excel directory is still missing, the stream in saveExcel throws,
        // saveExcel returns false, and neither the viewer nor the toast appears.
        AppDir appDir = new AppDir(mContext, "STAF");
        if(!appDir.rootDir().exists()){
            appDir.rootDir().mkdir();
        }
        if(!appDir.dir("excel").exists()){
            appDir.dir("excel").mkdir();
        }

        File out_file = appDir.dir("excel");

        File myFile = new File(out_file, file_name);

        boolean asExcel = saveExcel(myFile);

        if(asExcel){
            int currentapiVersion = Build.VERSION.SDK_INT;

            if(currentapiVersion < 26){
                Uri uri = currentapiVersion >= 24
                        ? FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", myFile)
                        : Uri.fromFile(myFile);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content Uri
                // without holding storage permission itself.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "application/vnd.ms-excel");
                // When no app can view application/vnd.ms-excel, the exception is swallowed and
                // the toast below still reports the saved path.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {

                }
            }
            Toast.makeText(mContext, "File Excel telah disimpan ke " + myFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rebuilds the same file as createExcel and hands it to an e-mail chooser, addressed to
     * loginDetail.getOtlEmail() with subject PRODUK_TAHUNAN_<mTahun>, the file name without .xls.
     * Nothing is offered when saveExcel returns false.
     */
    private void emailExcel(){
        String file_name = "PRODUK_TAHUNAN_" + mTahun + ".xls";

        AppDir appDir = new AppDir(mContext, "STAF");
        if(!appDir.rootDir().exists()){
            appDir.rootDir().mkdir();
        }
        if(!appDir.dir("excel").exists()){
            appDir.dir("excel").mkdir();
        }

        File out_file = appDir.dir("excel");

        File myFile = new File(out_file, file_name);

        boolean asExcel = saveExcel(myFile);

        if(asExcel){
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("vnd.android.cursor.dir/email");
            // EXTRA_EMAIL takes an array of addresses; here it holds the single address from
            // loginDetail.
            String to[] = {loginDetail.getOtlEmail()};
            emailIntent.putExtra(Intent.EXTRA_EMAIL, to);

            int currentapiVersion = Build.VERSION.SDK_INT;

            // From API 24 on, the attachment is shared through a FileProvider with authority
            // "<package>.provider", which must be declared in the manifest for getUriForFile to
            // succeed; older versions pass a plain file Uri.
            if(currentapiVersion >= 24){
                Uri email_uri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", myFile);
                emailIntent.putExtra(Intent.EXTRA_STREAM, email_uri);
            }else{
                emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(myFile));
            }

            // the mail subject
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "PRODUK_TAHUNAN_" + mTahun);
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Attachment");
            // The chooser lets the user pick the sending app each time instead of going to a
            // default app.
            startActivity(Intent.createChooser(emailIntent , "Kirim email..."));
        }
    }

    /**
     * Builds the workbook in memory from the adapter's rows and writes it to file, returning false
     * if opening or writing the stream throws. With n rows, rows 0 to 2 hold the login name,
     * address and phone, row 3 is blank, row 4 is the title, row 5 is blank, row 6 is the column
     * header, rows 7 to 6+n hold the data and row 7+n the footer. For n = 3 the data fills rows 7,
     * 8 and 9 and the footer is row 10.
     */
    private boolean saveExcel(File file){
        boolean success = true;

        // HSSFWorkbook writes the binary .xls format, which matches the file extension and the
        // application/vnd.ms-excel type used to open the file.
        Workbook workbook = new HSSFWorkbook();

        // Grey fill with medium borders on all sides; the centred variant below is the one applied
        // to the column header row.
        CellStyle cellStylePadded = workbook.createCellStyle();
        cellStylePadded.setFillForegroundColor(HSSFColor.GREY_25_PERCENT.index);
        cellStylePadded.setFillPattern(CellStyle.SOLID_FOREGROUND);
        cellStylePadded.setVerticalAlignment(CellStyle.VERTICAL_BOTTOM);
        cellStylePadded.setBorderTop(CellStyle.BORDER_MEDIUM);
        cellStylePadded.setBorderRight(CellStyle.BORDER_MEDIUM);
        cellStylePadded.setBorderBottom(CellStyle.BORDER_MEDIUM);
        cellStylePadded.setBorderLeft(CellStyle.BORDER_MEDIUM);

        CellStyle cellStylePaddedCenter = workbook.createCellStyle();
        cellStylePaddedCenter.setFillForegroundColor(HSSFColor.GREY_25_PERCENT.index);
        cellStylePaddedCenter.setFillPattern(CellStyle.SOLID_FOREGROUND);
        cellStylePaddedCenter.setVerticalAlignment(CellStyle.VERTICAL_BOTTOM);
        cellStylePaddedCenter.setAlignment(CellStyle.ALIGN_CENTER);
        cellStylePaddedCenter.setBorderTop(CellStyle.BORDER_MEDIUM);
        cellStylePaddedCenter.setBorderRight(CellStyle.BORDER_MEDIUM);
        cellStylePaddedCenter.setBorderBottom(CellStyle.BORDER_MEDIUM);
        cellStylePaddedCenter.setBorderLeft(CellStyle.BORDER_MEDIUM);

        // Centring without borders, used for the merged header, title, blank and footer rows.
        CellStyle cellStyleCenterAlignment = workbook.createCellStyle();
        cellStyleCenterAlignment.setVerticalAlignment(CellStyle.VERTICAL_BOTTOM);
        cellStyleCenterAlignment.setAlignment(CellStyle.ALIGN_CENTER);

        CellStyle cellStyleCenterVerticalAlignment = workbook.createCellStyle();
        cellStyleCenterVerticalAlignment.setVerticalAlignment(CellStyle.VERTICAL_BOTTOM);
        cellStyleCenterVerticalAlignment.setAlignment(CellStyle.ALIGN_LEFT);

        CellStyle cellStyleRightAlignment = workbook.createCellStyle();
        cellStyleRightAlignment.setVerticalAlignment(CellStyle.VERTICAL_BOTTOM);
        cellStyleRightAlignment.setAlignment(CellStyle.ALIGN_RIGHT);

        Sheet sheet = workbook.createSheet("PRODUK TAHUNAN");

        Row row;
        Cell cell;
        int rowIndex = 0;

        row = sheet.createRow(rowIndex);
        cell = row.createCell(0);
        cell.setCellValue(loginDetail.getOtlName());
        cell.setCellStyle(cellStyleCenterAlignment);

        // Each title line is merged across columns 0 to 4, the five table columns, so its centring
        // spans the whole table width.
        sheet.addMergedRegion(new CellRangeAddress(rowIndex, rowIndex, 0, 4));

        rowIndex++;
        row = sheet.createRow(rowIndex);
        cell = row.createCell(0);
        cell.setCellValue(loginDetail.getOtlAddress());
        cell.setCellStyle(cellStyleCenterAlignment);

        sheet.addMergedRegion(new CellRangeAddress(rowIndex, rowIndex, 0, 4));

        rowIndex++;
        row = sheet.createRow(rowIndex);
        cell = row.createCell(0);
        cell.setCellValue(loginDetail.getOtlPhone());
        cell.setCellStyle(cellStyleCenterAlignment);

        sheet.addMergedRegion(new CellRangeAddress(rowIndex, rowIndex, 0, 4));

        rowIndex++;
        row = sheet.createRow(rowIndex);
        cell = row.createCell(0);
        cell.setCellValue(" ");
        cell.setCellStyle(cellStyleCenterAlignment);

        sheet.addMergedRegion(new CellRangeAddress(rowIndex, rowIndex, 0, 4));

        rowIndex++;
        row = sheet.createRow(rowIndex);
        cell = row.createCell(0);
        cell.setCellValue("PRODUK TAHUN " + mTahun);
        cell.setCellStyle(cellStyleCenterAlignment);

        sheet.addMergedRegion(new CellRangeAddress(rowIndex, rowIndex, 0, 4));

        // Bordered styles for the data rows: plain for the name, centred for the running number
        // and right-aligned for the money columns.
        CellStyle cellStylePlain = workbook.createCellStyle();
        cellStylePlain.setBorderTop(CellStyle.BORDER_MEDIUM);
        cellStylePlain.setBorderRight(CellStyle.BORDER_MEDIUM);
        cellStylePlain.setBorderBottom(CellStyle.BORDER_MEDIUM);
        cellStylePlain.setBorderLeft(CellStyle.BORDER_MEDIUM);

        CellStyle cellStylePlainCenter = workbook.createCellStyle();
        cellStylePlainCenter.setAlignment(CellStyle.ALIGN_CENTER);
        cellStylePlainCenter.setBorderTop(CellStyle.BORDER_MEDIUM);
        cellStylePlainCenter.setBorderRight(CellStyle.BORDER_MEDIUM);
        cellStylePlainCenter.setBorderBottom(CellStyle.BORDER_MEDIUM);
        cellStylePlainCenter.setBorderLeft(CellStyle.BORDER_MEDIUM);

        CellStyle cellStylePlainRight = workbook.createCellStyle();
        cellStylePlainRight.setAlignment(CellStyle.ALIGN_RIGHT);
        cellStylePlainRight.setBorderTop(CellStyle.BORDER_MEDIUM);
        cellStylePlainRight.setBorderRight(CellStyle.BORDER_MEDIUM);
        cellStylePlainRight.setBorderBottom(CellStyle.BORDER_MEDIUM);
        cellStylePlainRight.setBorderLeft(CellStyle.BORDER_MEDIUM);

        rowIndex++;
        row = sheet.createRow(rowIndex);
        cell = row.createCell(0);
        cell.setCellValue(" ");
        cell.setCellStyle(cellStyleCenterAlignment);

        sheet.addMergedRegion(new CellRangeAddress(rowIndex, rowIndex, 0, 4));

        rowIndex++;
        row = sheet.createRow(rowIndex);
        cell = row.createCell(0);
        cell.setCellValue("NO");
        cell.setCellStyle(cellStylePaddedCenter);

        cell = row.createCell(1);
        cell.setCellValue("KETERANGAN");
        cell.setCellStyle(cellStylePaddedCenter);

        cell = row.createCell(2);
        cell.setCellValue("JUMLAH");
        cell.setCellStyle(cellStylePaddedCenter);

        cell = row.createCell(3);
        cell.setCellValue("LABA");
        cell.setCellStyle(cellStylePaddedCenter);

        cell = row.createCell(4);
        cell.setCellValue("NILAI");
        cell.setCellStyle(cellStylePaddedCenter);

        // Rows are written in adapter order; an empty list yields the header rows followed
        // directly by the footer.
        LinkedList<Cart> cartList = reportProductSellAdapter.getCartList();
        if(cartList.size() > 0){
            for(int i=0; i<cartList.size(); i++){
                Cart cart = cartList.get(i);

                rowIndex++;
                row = sheet.createRow(rowIndex);

                cell = row.createCell(0);
                // The running number is i+1 written as text, so the first data row reads 1.
                cell.setCellValue(String.valueOf(i+1));
                cell.setCellStyle(cellStylePlainCenter);

                cell = row.createCell(1);
                cell.setCellValue(cart.getProductName());
                cell.setCellStyle(cellStylePlain);

                cell = row.createCell(2);
                // The three money columns are written as strings from StringFunc.toRupiah, so
                // these cells hold formatted text rather than numbers.
                cell.setCellValue(StringFunc.toRupiah(cart.getAmount()));
                cell.setCellStyle(cellStylePlainRight);

                cell = row.createCell(3);
                cell.setCellValue(StringFunc.toRupiah(cart.getProfit()));
                cell.setCellStyle(cellStylePlainRight);

                cell = row.createCell(4);
                cell.setCellValue(StringFunc.toRupiah(cart.getSaleTotal()));
                cell.setCellStyle(cellStylePlainRight);
            }
        }

        rowIndex++;
        row = sheet.createRow(rowIndex);
        cell = row.createCell(0);
        cell.setCellValue("powered by SIKA");
        cell.setCellStyle(cellStyleCenterAlignment);

        // The footer is merged across the same five columns as the header lines.
        sheet.addMergedRegion(new CellRangeAddress(rowIndex, rowIndex, 0, 4));

        // setColumnWidth takes units of 1/256 of a character width, so 2500 is about 9.8
        // characters, 12500 about 48.8 for the name and 5000 about 19.5 for each money column.
        sheet.setColumnWidth(0,2500);
        sheet.setColumnWidth(1,12500);
        sheet.setColumnWidth(2,5000);
        sheet.setColumnWidth(3,5000);
        sheet.setColumnWidth(4,5000);

        // Any exception from opening or writing the file turns into a false result; the stream is
        // closed in finally, and a failing close is ignored and does not change the result.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            workbook.write(fos);
        } catch (IOException e) {
            success = false;
        } catch (Exception e) {
            success = false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ex) {
                }
            }
        }

        return success;
    }
}
