/*
 * Shows a monthly product sales report in a list, lets the user pick the month and year, and
 * exports the listed rows as an .xls workbook to open or to email. onCreateView reads the saved
 * login details, wires the month and year buttons, the list scroll and item clicks, then calls
 * dataLoad. dataLoad first fills the adapter from the last cached response in AppPreferences, then
 * posts month, year and last_count=0 to the report endpoint. Scrolling down calls dataOlder, which
 * posts the same request with the current row count and merges the result. Both menu actions run
 * saveExcel on whatever the adapter holds at that moment. mBulan and mTahun are the state every
 * request, file name and per-product form reads.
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

public class FragmentProductSellMonth extends Fragment
{
    /**
     * Host activity, set in onCreate and again in onCreateView; toasts, preferences, dialogs,
     * cookie stores and file URIs here are all built from it.
     */
    Context mContext;
    /**
     * Created in onCreateView and read by dataLoad for the cached report, so dataLoad must not run
     * before onCreateView has assigned it.
     */
    AppPreferences appPreferences;
    /**
     * Made visible in each request's onStart and hidden again in both onSuccess and onFailure.
     */
    ProgressView progressView;

    /**
     * Parsed from the login_detail preference; supplies the three header rows of the workbook and
     * the email recipient.
     */
    LoginDetail loginDetail;
    /**
     * Holds every row the list shows; dataOlder uses its count as the paging value and saveExcel
     * exports its cart list.
     */
    ReportProductSellAdapter reportProductSellAdapter;

    /**
     * Sent as the month parameter, shown on the month button through TimeFunc.numberToBulan and
     * used in export names; the picker replaces it with one of "01" to "12".
     */
    String mBulan= TimeFunc.getMonth();
    /**
     * Sent as the year parameter and shown on the year button; the picker replaces it with one of
     * the strings from TimeFunc.tahunList(10).
     */
    String mTahun= TimeFunc.getYear();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext=getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Without this call Android does not invoke onCreateOptionsMenu or onOptionsItemSelected
        // for this fragment, so the export items would never appear.
        setHasOptionsMenu(true);

    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        // The inflated menu supplies the menu_excel and menu_share items handled below.
        inflater.inflate(R.menu.sika_menu_fragment_share, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // handle item selection
        switch (item.getItemId()) {
            // Both items write a new workbook from the adapter's current rows before opening or
            // sending it, so an export holds only rows already loaded.
            case R.id.menu_excel:
                createExcel();
                return true;
            case R.id.menu_share:
                emailExcel();
                return true;
            default:
                return true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Taken again here because the preferences, dialogs and adapter built below all need the
        // activity as context.
        mContext= getActivity();

        appPreferences= new AppPreferences(mContext);
        // An empty string is used when no login has been stored, and LoginDetail is built from
        // whichever string comes back.
        String loginDetailJson= appPreferences.getString("login_detail","");
        loginDetail= new LoginDetail(loginDetailJson);

        AppMessageSender appMessageSender= new AppMessageSender(mContext);
        appMessageSender.setActionBarTitle("Produk Bulanan");

        View v= inflater.inflate(R.layout.sika_f_fragment_product_sell_month,container,false);
        progressView=v.findViewById(R.id.progressView);

        Button buttonBulan= v.findViewById(R.id.buttonBulan);
        // The label is the month name for the current mBulan, while the picker below stores the
        // two-digit value.
        buttonBulan.setText(TimeFunc.numberToBulan(mBulan));
        buttonBulan.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The twelve entries are rebuilt on every click; each value is the two-digit form
                // that is sent to the server and put in file names.
                ListViewAdapter listViewAdapter= new ListViewAdapter(mContext);
                ListViewItem item = new ListViewItem.Builder(mContext).value("01").title("JANUARI").build();
                listViewAdapter.add(item);
                item = new ListViewItem.Builder(mContext).value("02").title("FEBRUARI").build();
                listViewAdapter.add(item);
                item = new ListViewItem.Builder(mContext).value("03").title("MARET").build();
                listViewAdapter.add(item);
                item = new ListViewItem.Builder(mContext).value("04").title("APRIL").build();
                listViewAdapter.add(item);
                item = new ListViewItem.Builder(mContext).value("05").title("MEI").build();
                listViewAdapter.add(item);
                item = new ListViewItem.Builder(mContext).value("06").title("JUNI").build();
                listViewAdapter.add(item);
                item = new ListViewItem.Builder(mContext).value("07").title("JULI").build();
                listViewAdapter.add(item);
                item = new ListViewItem.Builder(mContext).value("08").title("AGUSTUS").build();
                listViewAdapter.add(item);
                item = new ListViewItem.Builder(mContext).value("09").title("SEPTEMBER").build();
                listViewAdapter.add(item);
                item = new ListViewItem.Builder(mContext).value("10").title("OKTOBER").build();
                listViewAdapter.add(item);
                item = new ListViewItem.Builder(mContext).value("11").title("NOVEMBER").build();
                listViewAdapter.add(item);
                item = new ListViewItem.Builder(mContext).value("12").title("DESEMBER").build();
                listViewAdapter.add(item);


                Select select= new Select(mContext);
                // The current mBulan is passed with the entries; on a choice the value goes to
                // mBulan, the title to the button, and the report reloads.
                select.open(mBulan, listViewAdapter, new Select.OnDialogSelect()
                {
                    @Override
                    public void onSelect(ListViewItem listViewItem)
                    {
                        mBulan= listViewItem.getValue().toString();
                        buttonBulan.setText( listViewItem.getTitle() );
                        // dataLoad reads mBulan when called, so the new month is used both for the
                        // request and in later export names.
                        dataLoad();
                    }
                });
            }
        });
        Button buttonTahun= v.findViewById(R.id.buttonTahun);
        buttonTahun.setText(mTahun);
        buttonTahun.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ListViewAdapter listViewAdapter= new ListViewAdapter(mContext);
                // Each year string serves as both value and title, so the button text and the
                // stored mTahun stay the same string.
                List<String> tahunList=TimeFunc.tahunList(10);
                for(int i=0; i<tahunList.size(); i++)
                {
                    String tahun= tahunList.get(i);
                    ListViewItem item= new ListViewItem.Builder(mContext).value(tahun).title(tahun).build();
                    listViewAdapter.add(item);
                }
                Select select= new Select(mContext);
                select.open(mTahun, listViewAdapter, new Select.OnDialogSelect()
                {
                    @Override
                    public void onSelect(ListViewItem listViewItem)
                    {
                        mTahun= listViewItem.getValue().toString();
                        buttonTahun.setText(listViewItem.getTitle() );
                        dataLoad();
                    }
                });
            }
        });
        ListView listView= v.findViewById(R.id.listView);
        // Only downward scrolling loads more rows; upward scrolling does nothing.
        listView.setListViewScrollListener(new ListViewListener()
        {
            @Override
            public void onUpScrolling()
            {

            }

            @Override
            public void onDownScrolling()
            {
                // Each downward scroll callback asks for rows past the current adapter count.
                dataOlder();
            }
        });
        // The adapter starts empty and must exist before dataLoad below, because both the cached
        // fill and the response handlers write into it.
        reportProductSellAdapter= new ReportProductSellAdapter(mContext,R.layout.sika_a_report_product_sell_adapter,new LinkedList<Cart>());
        listView.setAdapter(reportProductSellAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
            {
                // The form receives the clicked product's uxid with the month and year selected
                // now, not those of the request that loaded the row.
                Cart cart= reportProductSellAdapter.getItem(position);
                SellCustomerByProductForm sellCustomerByProductForm= new SellCustomerByProductForm(mContext);
                sellCustomerByProductForm.open(cart.getProductUxid(), mBulan, mTahun);
            }
        });

        // Runs after the preferences, progress view and adapter are all assigned, since dataLoad
        // and its callbacks use each of them.
        dataLoad();

        // Forces the root view to fill its parent in both directions, whatever the layout file
        // sets.
        v.setLayoutParams( new  ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) );
        return v;
    }

    /**
     * Shows the cached report at once, then asks the server for the first page of the selected
     * month and year.
     */
    private void dataLoad()
    {
        // Copies taken at call time; the request is built from these before this method returns.
        final String bulan= mBulan;
        final String tahun= mTahun;

        // show from preferences
        String reportProductSellMonth = appPreferences.getString("report_product_sell_month","");
        // An empty preference means nothing has been cached yet, so the list stays as it is until
        // the response arrives.
        if( !TextUtils.isEmpty(reportProductSellMonth) )
        {
            // reload, this has been loaded, show first
            try {
                // The cache holds a whole earlier response: a JSON object whose report_cart_list
                // value is a JSON array, each element parsed as one Cart.
                JSONObject jsonObject = new JSONObject(reportProductSellMonth);
                String reportCartList = jsonObject.getString("report_cart_list");
                JSONArray jsonArrayReportCartList = new JSONArray(reportCartList);

                if( jsonArrayReportCartList.length()>0 ) {
                    for (int i = 0; i < jsonArrayReportCartList.length(); i++) {
                        String jsoReportCart = jsonArrayReportCartList.getString(i);

                        Cart cart = new Cart(jsoReportCart);
                        // Rows whose uxid the adapter reports as already present are updated in
                        // place and the rest are appended, so repeated loads do not add a second
                        // copy of the same row.
                        if ( reportProductSellAdapter.exists(cart.getUxid()) )
                            reportProductSellAdapter.update(cart);
                        else
                            reportProductSellAdapter.add(cart);
                    }
                }

            }catch (JSONException e){}
        }

        // A new client is made per call; the PersistentCookieStore lets cookies kept from earlier
        // requests go out with this one.
        AsyncHttpClient client= new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams requestParams= new RequestParams();
        requestParams.put("month",bulan);
        requestParams.put("year", tahun);
        // A last_count of 0 asks for the first page; dataOlder sends the current row count
        // instead.
        requestParams.put("last_count", 0);

        String protocolHost= new AppPreferences(mContext).getString("protocolHost","https://");
        client.post(protocolHost+"salesapp.example/staf_api/report/rating_product_month_load/", requestParams, new AsyncHttpResponseHandler()
        {
            @Override
            public void onStart()
            {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes)
            {
                // The adapter is cleared before parsing, so the server's rows replace the cached
                // ones; if the body is not a JSON object the list is left empty.
                reportProductSellAdapter.clear();

                progressView.setVisibility(View.GONE);
                // The body is decoded with the platform default charset, which is UTF-8 on
                // Android.
                String json= new String(bytes);

                try
                {
                    JSONObject jsonObject= new JSONObject(json);


                    // The list and the message are read in separate try blocks so that a response
                    // lacking one key still has the other applied.
                    try
                    {
                        String reportCartList = jsonObject.getString("report_cart_list");
                        JSONArray jsonArrayReportCartList = new JSONArray(reportCartList);

                        if( jsonArrayReportCartList.length()>0 ) {
                            for (int j = 0; j < jsonArrayReportCartList.length(); j++) {
                                String jsoReportCart = jsonArrayReportCartList.getString(j);

                                Cart cart = new Cart(jsoReportCart);

                                if ( reportProductSellAdapter.exists(cart.getUxid()) )
                                    reportProductSellAdapter.update(cart);
                                else
                                    reportProductSellAdapter.add(cart);
                            }
                        }

                    }catch (JSONException e){}
                    try
                    {
                        // A toast appears only when the response carries a message key.
                        String message= jsonObject.getString("message");
                        Toast.makeText(mContext,message, Toast.LENGTH_LONG).show();
                    }catch (JSONException e){}

                    // Only a body that parsed as a JSON object is stored, and it becomes the cache
                    // the next dataLoad shows first.
                    appPreferences.saveString("report_product_sell_month",json);
                }catch (JSONException e){}

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // On failure the list keeps what it already shows, including rows filled from the
                // cache.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int i) {}
        });
    }

    /**
     * Fetches the next page for the selected month and year and merges it into the rows already
     * shown.
     */
    private void dataOlder()
    {
        final String bulan= mBulan;
        final String tahun= mTahun;

        // The current row count is the paging value: with 20 rows shown the request carries
        // last_count=20.
        int lastCount= reportProductSellAdapter.getCount();

        AsyncHttpClient client= new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams requestParams= new RequestParams();
        requestParams.put("month",bulan);
        requestParams.put("year",tahun);
        requestParams.put("last_count",lastCount);

        String protocolHost= new AppPreferences(mContext).getString("protocolHost","https://");
        client.post(protocolHost+"salesapp.example/staf_api/report/rating_product_month_load/", requestParams, new AsyncHttpResponseHandler()
        {
            @Override
            public void onStart()
            {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes)
            {
                // Unlike dataLoad the adapter is not cleared here, so the new rows are added to
                // those already shown.
                progressView.setVisibility(View.GONE);
                String json= new String(bytes);

                try
                {
                    // Any JSON error, such as a missing report_cart_list, leaves the list
                    // unchanged; this response is not written to the cache.
                    JSONObject jsonObject= new JSONObject(json);
                    String reportCartList= jsonObject.getString("report_cart_list");
                    JSONArray jsonArrayReportCartList= new JSONArray(reportCartList);

                    if( jsonArrayReportCartList.length()>0 )
                    {
                        for(int j=0;j<jsonArrayReportCartList.length();j++)
                        {
                            String jsoReportCart= jsonArrayReportCartList.getString(j);

                            Cart cart = new Cart(jsoReportCart);

                            // The same uxid merge as in dataLoad, so a row that comes back again
                            // updates the existing entry.
                            if ( reportProductSellAdapter.exists(cart.getUxid()) )
                                reportProductSellAdapter.update(cart);
                            else
                                reportProductSellAdapter.add(cart);
                        }
                    }
                }catch (JSONException e){}

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Only the progress view is reset; the next downward scroll sends the same
                // last_count again.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int i) {}
        });
    }

    /**
     * Writes the workbook to the excel folder, opens it in a viewer on older Android versions and
     * reports the saved path.
     */
    private void createExcel()
    {
        // Month "03" gives a name beginning PRODUK_BULANAN_03_ followed by mTahun and .xls; an
        // earlier file with the same name is overwritten.
        String excelFileName = "PRODUK_BULANAN_"+mBulan+"_"+mTahun+".xls";
        AppDir appDir= new AppDir(mContext,"STAF");
        // mkdir creates only one path level, so each folder is checked and made in turn; if
        // creation fails, saveExcel cannot open the file and returns false.
        if( !appDir.rootDir().exists() )
            appDir.rootDir().mkdir();
        if( !appDir.dir("excel").exists() )
            appDir.dir("excel").mkdir();
        File excelDir= appDir.dir("excel");

        File excelFile= new File(excelDir,excelFileName);
        // When saving fails neither the viewer nor the toast is shown.
        boolean rtn= saveExcel(excelFile);

        if( rtn)
        {
            // The file is opened in a viewer only below API 26. On newer versions the
            // file is saved and the toast shows its path.
            if( Build.VERSION.SDK_INT< Build.VERSION_CODES.O )
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The read grant lets the viewer open the content URI produced by FileProvider.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // From API 24 up to 25 a FileProvider content URI is used, below 24 a plain file
                // URI, both typed as an Excel sheet.
                intent.setDataAndType(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N ? FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", excelFile) : Uri.fromFile(excelFile), "application/vnd.ms-excel");
                try
                {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e) {}
            }

            Toast.makeText(mContext,"File Excel telah disimpan ke "+excelFile.getAbsolutePath(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the same workbook as createExcel and hands it to an email app chosen by the user as
     * an attachment.
     */
    private void emailExcel()
    {
        String excelFileName = "PRODUK_BULANAN_"+mBulan+"_"+mTahun+".xls";
        AppDir appDir= new AppDir(mContext,"STAF");
        if( !appDir.rootDir().exists() )
            appDir.rootDir().mkdir();
        if( !appDir.dir("excel").exists() )
            appDir.dir("excel").mkdir();
        File excelDir= appDir.dir("excel");

        File excelFile= new File(excelDir,excelFileName);
        // The file is written again from the current rows before every send, so the attachment
        // matches what the list shows.
        boolean rtn= saveExcel(excelFile);

        if( rtn)
        {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The read grant lets the chosen email app open the attachment URI.
            sendIntent.setType("vnd.android.cursor.dir/email");
            // The only recipient is the email address held in the login details.
            String to[] = {loginDetail.getOtlEmail()};
            sendIntent.putExtra(Intent.EXTRA_EMAIL, to);
            // On API 24 and above the attachment is shared through a FileProvider whose authority
            // is the package name plus ".provider", so the manifest must declare that authority.
            if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.N )
                sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", excelFile));
            else
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(excelFile));
            // The subject is the file name without its .xls extension.
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "PRODUK_BULANAN_"+mBulan+"_"+mTahun);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Attachment");
            // The chooser lets the user pick the app, and the intent is started only when saving
            // succeeded.
            startActivity(Intent.createChooser(sendIntent, "Kirim email..."));
        }
    }

    /**
     * Builds one sheet with five merged header rows, a blank row, a title row, one row per cart
     * and a closing row, then writes it to excelFile; returns false if opening or writing the file
     * throws.
     */
    private boolean saveExcel(File excelFile)
    {
        // create workbook
        Workbook wb = new HSSFWorkbook();

        // create style
        CellStyle cellStyleBorderTitle = wb.createCellStyle();
        // Grey filled style with medium borders on every side.
        cellStyleBorderTitle.setFillForegroundColor(HSSFColor.GREY_25_PERCENT.index);
        cellStyleBorderTitle.setFillPattern(CellStyle.SOLID_FOREGROUND);
        cellStyleBorderTitle.setVerticalAlignment(CellStyle.VERTICAL_BOTTOM);
        cellStyleBorderTitle.setBorderTop(CellStyle.BORDER_MEDIUM);
        cellStyleBorderTitle.setBorderRight(CellStyle.BORDER_MEDIUM);
        cellStyleBorderTitle.setBorderBottom(CellStyle.BORDER_MEDIUM);
        cellStyleBorderTitle.setBorderLeft(CellStyle.BORDER_MEDIUM);

        // Same grey bordered fill as above, plus centred text; used for the five column titles.
        CellStyle cellStyleTitle = wb.createCellStyle();
        cellStyleTitle.setFillForegroundColor(HSSFColor.GREY_25_PERCENT.index);
        cellStyleTitle.setFillPattern(CellStyle.SOLID_FOREGROUND);
        cellStyleTitle.setVerticalAlignment(CellStyle.VERTICAL_BOTTOM);
        cellStyleTitle.setAlignment(CellStyle.ALIGN_CENTER);
        cellStyleTitle.setBorderTop(CellStyle.BORDER_MEDIUM);
        cellStyleTitle.setBorderRight(CellStyle.BORDER_MEDIUM);
        cellStyleTitle.setBorderBottom(CellStyle.BORDER_MEDIUM);
        cellStyleTitle.setBorderLeft(CellStyle.BORDER_MEDIUM);

        // Centred text without borders, used for every merged header row and the closing row.
        CellStyle cellStyleHead1= wb.createCellStyle();
        cellStyleHead1.setVerticalAlignment(CellStyle.VERTICAL_BOTTOM);
        cellStyleHead1.setAlignment(CellStyle.ALIGN_CENTER);

        CellStyle cellStyleHead2= wb.createCellStyle();
        cellStyleHead2.setVerticalAlignment(CellStyle.VERTICAL_BOTTOM);
        cellStyleHead2.setAlignment(CellStyle.ALIGN_LEFT);

        CellStyle cellStyleHead3= wb.createCellStyle();
        cellStyleHead3.setVerticalAlignment(CellStyle.VERTICAL_BOTTOM);
        cellStyleHead3.setAlignment(CellStyle.ALIGN_RIGHT);


        // create sheet and row
        Sheet sh = wb.createSheet("PRODUK BULANAN");

        // iRow always holds the index of the last row created; each new row is made with ++iRow.
        int iRow= 0;
        Row row= sh.createRow(iRow);
        Cell cell= row.createCell(0);
        cell.setCellValue(loginDetail.getOtlName());
        cell.setCellStyle(cellStyleHead1);
        // Each header row is merged over columns 0 to 4, the width of the five-column table below.
        sh.addMergedRegion(new CellRangeAddress(0, 0, 0, 4));
        row= sh.createRow(++iRow);
        cell= row.createCell(0);
        cell.setCellValue(loginDetail.getOtlAddress());
        cell.setCellStyle(cellStyleHead1);
        sh.addMergedRegion(new CellRangeAddress(1, 1, 0, 4));
        row= sh.createRow(++iRow);
        cell= row.createCell(0);
        cell.setCellValue(loginDetail.getOtlPhone());
        cell.setCellStyle(cellStyleHead1);
        sh.addMergedRegion(new CellRangeAddress(2, 2, 0, 4));
        row= sh.createRow(++iRow);
        cell= row.createCell(0);
        cell.setCellValue(" ");
        cell.setCellStyle(cellStyleHead1);
        sh.addMergedRegion(new CellRangeAddress(3, 3, 0, 4));
        row= sh.createRow(++iRow);
        cell= row.createCell(0);
        // Label built from the raw values, for example month "03" gives PRODUK BULAN 03/ followed
        // by mTahun.
        cell.setCellValue("PRODUK BULAN "+mBulan+"/"+mTahun);
        cell.setCellStyle(cellStyleHead1);
        sh.addMergedRegion(new CellRangeAddress(4, 4, 0, 4));
        // data style
        CellStyle dataStyle= wb.createCellStyle();
        // Medium borders on all sides for the text cells of each data row.
        dataStyle.setBorderTop(CellStyle.BORDER_MEDIUM);
        dataStyle.setBorderRight(CellStyle.BORDER_MEDIUM);
        dataStyle.setBorderBottom(CellStyle.BORDER_MEDIUM);
        dataStyle.setBorderLeft(CellStyle.BORDER_MEDIUM);

        CellStyle dataStyleCenter= wb.createCellStyle();
        dataStyleCenter.setAlignment(CellStyle.ALIGN_CENTER);
        dataStyleCenter.setBorderTop(CellStyle.BORDER_MEDIUM);
        dataStyleCenter.setBorderRight(CellStyle.BORDER_MEDIUM);
        dataStyleCenter.setBorderBottom(CellStyle.BORDER_MEDIUM);
        dataStyleCenter.setBorderLeft(CellStyle.BORDER_MEDIUM);

        CellStyle dataStyleRight= wb.createCellStyle();
        dataStyleRight.setAlignment(CellStyle.ALIGN_RIGHT);
        dataStyleRight.setBorderTop(CellStyle.BORDER_MEDIUM);
        dataStyleRight.setBorderRight(CellStyle.BORDER_MEDIUM);
        dataStyleRight.setBorderBottom(CellStyle.BORDER_MEDIUM);
        dataStyleRight.setBorderLeft(CellStyle.BORDER_MEDIUM);

        // Row 5 is a blank merged spacer between the header block and the table.
        row= sh.createRow(++iRow);
        cell= row.createCell(0);
        cell.setCellValue(" ");
        cell.setCellStyle(cellStyleHead1);
        sh.addMergedRegion(new CellRangeAddress(5, 5, 0, 4));
        // create row and cell for title
        row= sh.createRow(++iRow);
        // Row 6 holds the five column titles, so cart data starts at row 7.
        cell= row.createCell(0);
        cell.setCellValue("NO");
        cell.setCellStyle(cellStyleTitle);

        cell= row.createCell(1);
        cell.setCellValue("KETERANGAN");
        cell.setCellStyle(cellStyleTitle);

        cell= row.createCell(2);
        cell.setCellValue("JUMLAH");
        cell.setCellStyle(cellStyleTitle);

        cell= row.createCell(3);
        cell.setCellValue("LABA");
        cell.setCellStyle(cellStyleTitle);

        cell= row.createCell(4);
        cell.setCellValue("NILAI");
        cell.setCellStyle(cellStyleTitle);

        // insert item into row/cell

        LinkedList<Cart> reportCartList= reportProductSellAdapter.getCartList();
        // With no carts no data rows are added and the closing row follows the titles directly.
        if( reportCartList.size()>0 )
        {
            for(int i=0;i<reportCartList.size();i++)
            {
                Cart cartItem= reportCartList.get(i);
                // create row and cell
                row= sh.createRow(++iRow);
                // With three carts the data fills rows 7, 8 and 9 and the closing row lands on row
                // 10.
                cell= row.createCell(0);
                // The row number is stored as text, counting from 1.
                cell.setCellValue(String.valueOf(i+1));
                cell.setCellStyle(dataStyleCenter);

                cell= row.createCell(1);
                cell.setCellValue(cartItem.getProductName());
                cell.setCellStyle(dataStyle);

                cell= row.createCell(2);
                // The three money columns hold the text returned by StringFunc.toRupiah, not
                // numeric cell values.
                cell.setCellValue(StringFunc.toRupiah(cartItem.getAmount()));
                cell.setCellStyle(dataStyleRight);

                cell= row.createCell(3);
                cell.setCellValue(StringFunc.toRupiah(cartItem.getProfit()));
                cell.setCellStyle(dataStyleRight);

                cell= row.createCell(4);
                cell.setCellValue(StringFunc.toRupiah(cartItem.getSaleTotal()));
                cell.setCellStyle(dataStyleRight);

            }
        }

        // create row and cell for poweredby
        row= sh.createRow(++iRow);
        // Closing row, placed directly after the last data row, or after the titles when there are
        // no carts.
        cell= row.createCell(0);
        cell.setCellValue("powered by SIKA");
        cell.setCellStyle(cellStyleHead1);
        // Merged using iRow because its position depends on the number of carts.
        sh.addMergedRegion(new CellRangeAddress(iRow, iRow, 0, 4));


        // Widths are in 1/256ths of a character: 2500 is about 9.8 characters, 12500 about 48.8
        // and 5000 about 19.5.
        sh.setColumnWidth(0,2500);
        sh.setColumnWidth(1,12500);
        sh.setColumnWidth(2,5000);
        sh.setColumnWidth(3,5000);
        sh.setColumnWidth(4,5000);
        // save to file
        FileOutputStream fileOutputStream= null;
        // Starts true and is set false only if opening or writing the stream throws.
        boolean rtn= true;
        try {
            // Opening the stream creates or overwrites the file; this throws if the folder does
            // not exist.
            fileOutputStream = new FileOutputStream(excelFile);
            wb.write(fileOutputStream);
        }
        catch (IOException e) {
            rtn= false;
        }
        catch (Exception e) {
            rtn= false;
        }
        finally {
            // The stream is null when the constructor threw, so only an opened stream is closed,
            // and an error while closing does not change the result.
            if (fileOutputStream != null)
            {
                try
                {
                    fileOutputStream.close();
                }
                catch (Exception e) {}
            }
        }

        // True means the workbook was fully written, and both callers check this before using the
        // file.
        return rtn;
    }
}
