/*
 * Shows one staff member's cashflow entries for a single chosen day, plus income, expense and
 * balance totals, loaded from a server endpoint and cached in preferences under the staff uxid.
 * onCreate reads the staff id from the intent, wires the date button, endless scrolling, item taps
 * and the map button, then calls cashflowLoad. cashflowLoad first renders the cached response,
 * then posts for the first page and replaces the list. Scrolling appends pages through
 * cashflowLoadOlder, and the map button fetches the whole day through reportLoadAll. All requests
 * share mTimestamp and mStafUxid, and rows are merged by uxid through the adapter's exists, update
 * and add.
 */
package com.peldetor.id.staf.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.CashflowStafRecyclerAdapter;
import com.peldetor.id.staf.model.Cashflow;
import com.peldetor.id.staf.model.MarkerLocation;
import com.peldetor.id.staf.model.Staf;
import com.peldetor.id.staf.utils.EndlessRecyclerViewScrollListener;
import com.norritec.mybottomsheet.BottomSheet;
import com.norritec.mymaterial.app.MyDatePicker;
import com.norritec.mymaterial.widget.Button;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;
import com.norritec.myutils.TimeFunc;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StafFinanceReportActivity extends AppCompatActivity {

    Context mContext;
    AppPreferences appPreferences;
    ProgressView progressView;
    CashflowStafRecyclerAdapter cashflowStafRecyclerAdapter;
    TextView txtCashflowIn, txtCashflowOut, txtCashflowBalance;

    /**
     * Selected day as a timestamp, starting at now; every request derives its day, month and year
     * strings from it, so changing it and calling cashflowLoad switches the report.
     */
    int mTimestamp = TimeFunc.getTimestamp();

    /**
     * Only used to seed the date picker; the button listener refreshes them from mTimestamp before
     * each opening.
     */
    int mDay = TimeFunc.getDayInt();
    int mMonth = TimeFunc.getMonthIdx();
    int mYear = TimeFunc.getYearInt();

    /**
     * Totals last read from the cache or a server response; each is overwritten only when its key
     * is present in the parsed JSON.
     */
    double cashflow_in = 0;
    double cashflow_out = 0;
    double cashflow_balance = 0;

    /**
     * Stays empty when no extras arrive; requests are then sent with an empty worker_uxid and the
     * cache key becomes just the suffix.
     */
    String mStafUxid = "";

    /**
     * Callback through which reportLoadAll hands back the full-day list and a JSON array of marker
     * strings; it is invoked only when the server list is non-empty and parsed without error.
     */
    public interface OnLoad {
        void onResponse(ArrayList<Cashflow> mLastItems, String locationsJson);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sika_act_staf_finance_report_activity);
        // Pads the content view by the system bar heights, top and bottom, so the toolbar and list
        // are not drawn under the bars on these API levels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM){
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
                int statusBars = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
                int navigationBars = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
                v.setPadding(v.getPaddingLeft(), statusBars, v.getPaddingRight(), navigationBars);
                return insets;
            });
        }
        mContext = this;
        appPreferences = new AppPreferences(mContext);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // staf_info wins over staf_uxid when both are present; it is parsed into a Staf so the
        // title can show the real name, while a bare uxid gets a fixed title.
        Bundle mExtras = getIntent().getExtras();
        if (mExtras != null && !mExtras.isEmpty()) {
            if (mExtras.containsKey("staf_info")) {
                String staf_info = mExtras.getString("staf_info");
                Staf staf = new Staf(staf_info);
                mStafUxid = staf.getUxid();
                setTitle(staf.getRealname());
            }
            else if(mExtras.containsKey("staf_uxid")) {
                mStafUxid = mExtras.getString("staf_uxid");
                setTitle("Keuangan Harian");
            }
        }
        progressView = findViewById(R.id.progressView);
        txtCashflowIn = findViewById(R.id.txtCashflowIn);
        txtCashflowOut = findViewById(R.id.txtCashflowOut);
        txtCashflowBalance = findViewById(R.id.txtCashflowBalance);
        Button buttonCalendar = findViewById(R.id.buttonCalendar);
        // The button label is the readable date of mTimestamp and is kept in step with it whenever
        // a new day is picked.
        buttonCalendar.setText(TimeFunc.getDate(mTimestamp));
        // Re-seeding day, month and year from mTimestamp makes the picker open on the day
        // currently shown rather than on the day the screen opened.
        buttonCalendar.setOnClickListener(v -> {
            mDay = TimeFunc.getDayInt(mTimestamp);
            mMonth = TimeFunc.getMonthIdx(mTimestamp);
            mYear = TimeFunc.getYearInt(mTimestamp);
            MyDatePicker myDatePicker = new MyDatePicker(mContext);
            myDatePicker.open(mDay, mMonth, mYear, new MyDatePicker.OnDateListener() {
                @Override
                public void onTimestamp(int ts) {
                    // Only the timestamp callback is acted on; onDate is left empty, so the picked
                    // date reaches the report solely through ts.
                    mTimestamp = ts;
                    buttonCalendar.setText(TimeFunc.getDate(mTimestamp));
                    // The list is not cleared here, so rows of the previous day stay visible until
                    // the new request succeeds and clears the adapter.
                    cashflowLoad();
                }

                @Override
                public void onDate(int year, int month, int day) {

                }
            });
        });
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager llm_2 = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(llm_2);
        // The page and total arguments are ignored; cashflowLoadOlder computes its offset from the
        // adapter's current row count.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(llm_2) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                cashflowLoadOlder();
            }
        });
        cashflowStafRecyclerAdapter = new CashflowStafRecyclerAdapter(mContext, new ArrayList<Cashflow>());
        recyclerView.setAdapter(cashflowStafRecyclerAdapter);
        cashflowStafRecyclerAdapter.setOnItemClickListener(new CashflowStafRecyclerAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(Cashflow cashflow) {
                option(cashflow);
            }
        });
        FloatingActionButton floatingActionButton = findViewById(R.id.fab_map);
        // Fetches the whole day through the _all endpoint and passes only the marker JSON on to
        // openMapMulti; when the day has no entries the callback never fires and only the progress
        // view is hidden.
        floatingActionButton.setOnClickListener(v -> {
            reportLoadAll(new OnLoad() {
                @Override
                public void onResponse(ArrayList<Cashflow> mLastItems, String locationsJson) {
                    openMapMulti(locationsJson);
                }
            });
        });
        cashflowLoad();
    }

    /**
     * Two-phase load: draw the cached response at once, then ask the server for the first page of
     * the selected day and replace the list with it.
     */
    private void cashflowLoad() {
        // The cache key holds only the staff uxid, not the date, so what is drawn first is the
        // last successful first-page response for that staff, whichever day it was.
        String CashedString = appPreferences.getString(mStafUxid + "_staf_finance_day","");
        if(!TextUtils.isEmpty(CashedString)) {
            try {
                JSONObject mJsonObj = new JSONObject(CashedString);
                try {
                    String cashflow_list = mJsonObj.getString("cashflow_list");
                    JSONArray jsonArray = new JSONArray(cashflow_list);
                    if(jsonArray.length() > 0) {
                        for(int i=0;i<jsonArray.length();i++) {
                            String item_template = jsonArray.getString(i);
                            Cashflow cashflow = new Cashflow(item_template);
                            // Merging by uxid keeps a row from appearing twice when the cache and
                            // a later page contain the same entry.
                            if(cashflowStafRecyclerAdapter.exists(cashflow.getUxid())) {
                                cashflowStafRecyclerAdapter.update(cashflow);
                            }
                            else {
                                cashflowStafRecyclerAdapter.add(cashflow);
                            }
                        }
                    }
                }
                catch (JSONException ignored) {}
                // Each total is read in its own try so a missing key leaves that total at its
                // previous value without skipping the others.
                try {
                    cashflow_in = mJsonObj.getDouble("cashflow_in");
                    txtCashflowIn.setText(StringFunc.toDollar(cashflow_in));
                }
                catch (JSONException ignored) {}
                try {
                    cashflow_out = mJsonObj.getDouble("cashflow_out");
                    txtCashflowOut.setText(StringFunc.toDollar(cashflow_out));
                }
                catch (JSONException ignored) {}
                // Unlike the two totals above, balance is read in the outer try; a missing key
                // still only skips the balance, because nothing follows it.
                cashflow_balance = mJsonObj.getDouble("cashflow_balance");
                txtCashflowBalance.setText(StringFunc.toDollar(cashflow_balance));
            }
            catch (JSONException ignored) {}
        }
        String mDay_ = TimeFunc.getDay(mTimestamp);
        String mMonth_ = TimeFunc.getMonth(mTimestamp);
        String mYear_ = TimeFunc.getYear(mTimestamp);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("worker_uxid", mStafUxid);
        params.put("day", mDay_);
        params.put("month", mMonth_);
        params.put("year", mYear_);
        // An offset of 0 asks for the first page; cashflowLoadOlder sends the current row count
        // instead.
        params.put("last_count", 0);
        String final_url = new AppPreferences(mContext).getString("protocolHost", "https://") + "appserver.example/staf_api/report/worker_app_cashflow_day_list/";
        client.post(final_url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            // Clearing comes before parsing, so a body that is not a JSON object leaves the list
            // empty and the cache unchanged.
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // called when response HTTP status is "200 OK"
                cashflowStafRecyclerAdapter.clear();
                progressView.setVisibility(View.GONE);
                // JSON
                String response = new String(responseBody);
                try {
                    JSONObject mJsonObj = new JSONObject(response);
                    try {
                        String cashflow_list = mJsonObj.getString("cashflow_list");
                        JSONArray jsonArray = new JSONArray(cashflow_list);
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String item_template = jsonArray.getString(i);
                                Cashflow cashflow = new Cashflow(item_template);
                                if(cashflowStafRecyclerAdapter.exists(cashflow.getUxid())) {
                                    cashflowStafRecyclerAdapter.update(cashflow);
                                }
                                else {
                                    cashflowStafRecyclerAdapter.add(cashflow);
                                }
                            }
                        }
                    } catch (JSONException ignored) {
                    }
                    try {
                        cashflow_in = mJsonObj.getDouble("cashflow_in");
                        txtCashflowIn.setText(StringFunc.toDollar(cashflow_in));
                    } catch (JSONException ignored) {
                    }
                    try {
                        cashflow_out = mJsonObj.getDouble("cashflow_out");
                        txtCashflowOut.setText(StringFunc.toDollar(cashflow_out));
                    } catch (JSONException ignored) {
                    }
                    try {
                        cashflow_balance = mJsonObj.getDouble("cashflow_balance");
                        txtCashflowBalance.setText(StringFunc.toDollar(cashflow_balance));
                    } catch (JSONException ignored) {
                    }
                    // A message field is optional; when present it is shown to the user as a long
                    // toast.
                    try {
                        String message = mJsonObj.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    } catch (JSONException ignored) {
                    }
                    // The raw body is cached only after it parsed as a JSON object, so the next
                    // cashflowLoad can render it the same way.
                    appPreferences.saveString(mStafUxid + "_staf_finance_day", response);
                } catch (JSONException ignored) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                progressView.setVisibility(View.GONE);
                // On failure the list and totals keep whatever the cache drew, and the user is
                // told the connection failed.
                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    /**
     * Appends the next page of the same day; nothing is cleared or cached, and the totals are
     * overwritten when the response carries them.
     */
    private void cashflowLoadOlder() {
        String mDay_ = TimeFunc.getDay(mTimestamp);
        String mMonth_ = TimeFunc.getMonth(mTimestamp);
        String mYear_ = TimeFunc.getYear(mTimestamp);
        // The offset is the number of rows already shown, for example 20 rows gives last_count 20;
        // rows the server returns again are updated in place through the uxid check.
        int last_count = cashflowStafRecyclerAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("worker_uxid", mStafUxid);
        params.put("day", mDay_);
        params.put("month", mMonth_);
        params.put("year", mYear_);
        params.put("last_count", last_count);
        String final_url = new AppPreferences(mContext).getString("protocolHost", "https://") + "appserver.example/staf_api/report/worker_app_cashflow_day_list/";
        client.post(final_url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // called when response HTTP status is "200 OK"
                progressView.setVisibility(View.GONE);
                // JSON
                String response = new String(responseBody);
                try {
                    JSONObject mJsonObj = new JSONObject(response);
                    try {
                        String cashflow_list = mJsonObj.getString("cashflow_list");
                        JSONArray jsonArray = new JSONArray(cashflow_list);
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String item_template = jsonArray.getString(i);
                                Cashflow cashflow = new Cashflow(item_template);
                                if(cashflowStafRecyclerAdapter.exists(cashflow.getUxid())) {
                                    cashflowStafRecyclerAdapter.update(cashflow);
                                }
                                else {
                                    cashflowStafRecyclerAdapter.add(cashflow);
                                }
                            }
                        }
                    } catch (JSONException ignored) {
                    }
                    try {
                        cashflow_in = mJsonObj.getDouble("cashflow_in");
                        txtCashflowIn.setText(StringFunc.toDollar(cashflow_in));
                    } catch (JSONException ignored) {
                    }
                    try {
                        cashflow_out = mJsonObj.getDouble("cashflow_out");
                        txtCashflowOut.setText(StringFunc.toDollar(cashflow_out));
                    } catch (JSONException ignored) {
                    }
                    cashflow_balance = mJsonObj.getDouble("cashflow_balance");
                    txtCashflowBalance.setText(StringFunc.toDollar(cashflow_balance));
                } catch (JSONException ignored) {
                }
            }

            // Failures of a page request are silent apart from hiding the progress view, so
            // scrolling can trigger another attempt.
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
     * Requests every entry of the selected day from a separate endpoint with no offset; it leaves
     * the adapter and the totals untouched and reports only through onLoad.
     */
    private void reportLoadAll(OnLoad onLoad) {
        String mDay_ = TimeFunc.getDay(mTimestamp);
        String mMonth_ = TimeFunc.getMonth(mTimestamp);
        String mYear_ = TimeFunc.getYear(mTimestamp);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("worker_uxid", mStafUxid);
        params.put("day", mDay_);
        params.put("month", mMonth_);
        params.put("year", mYear_);
        String final_url = new AppPreferences(mContext).getString("protocolHost", "https://") + "appserver.example/staf_api/report/worker_app_cashflow_day_list_all/";
        client.post(final_url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // called when response HTTP status is "200 OK"
                progressView.setVisibility(View.GONE);
                // JSON
                String response = new String(responseBody);
                try {
                    JSONObject mJsonObj = new JSONObject(response);
                    // Here a missing cashflow_list aborts the whole parse, so onLoad is not
                    // called.
                    String cashflow_list = mJsonObj.getString("cashflow_list");
                    JSONArray jsonArray = new JSONArray(cashflow_list);
                    if (jsonArray.length() > 0) {
                        ArrayList<Cashflow> mLastItems = new ArrayList<>();
                        JSONArray locations = new JSONArray();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String item_template = jsonArray.getString(i);
                            Cashflow cashflow = new Cashflow(item_template);
                            mLastItems.add(cashflow);
                            // Each entry becomes a marker whose title is the entry detail and
                            // whose detail is its reference uxid; only markers reporting an
                            // available location are added to the array.
                            MarkerLocation markerLocation = new MarkerLocation();
                            markerLocation.setTitle(cashflow.getDetail());
                            markerLocation.setDetail(cashflow.getReferenceUxid());
                            markerLocation.setLatitude(cashflow.getLatitude());
                            markerLocation.setLongitude(cashflow.getLongitude());
                            if(markerLocation.getLocationAvailable())
                                locations.put(markerLocation.getString());
                        }
                        // mLastItems holds every entry, but locations may be shorter, or an empty
                        // array, when entries lack coordinates.
                        onLoad.onResponse(mLastItems, locations.toString());
                    }
                } catch (JSONException ignored) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                progressView.setVisibility(View.GONE);
                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    /**
     * The four transaction types SELL, BUY, RSELL and RBUY get a sheet with both view and location
     * items; any other type only offers the location item.
     */
    private void option(Cashflow cashflow) {
        int resourceMenu;
        if(cashflow.getType().equals("SELL")||cashflow.getType().equals("BUY")||cashflow.getType().equals("RSELL")||cashflow.getType().equals("RBUY"))
            resourceMenu = R.menu.sika_sheet_report_staf_fin_view_with_location;
        else
            resourceMenu = R.menu.sika_sheet_report_staf_fin_location;
        // The listener receives the chosen menu item id as which, and it is compared with the ids
        // from the sheet menu.
        new BottomSheet.Builder(this).title(cashflow.getDetail()).sheet(resourceMenu).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == R.id.location) {
                    openGoogleMap(cashflow.getLatitude(),cashflow.getLongitude(),cashflow.getDetail());
                } else if (which == R.id.view) {
                    // Each transaction type opens its own detail screen, all passing the entry's
                    // reference uxid as transaction_uxid; the types are exclusive, so at most one
                    // activity starts.
                    if(cashflow.getType().equals("SELL")) {
                        Intent intent = new Intent(mContext, SellViewActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.putExtra("transaction_uxid", cashflow.getReferenceUxid());
                        startActivity(intent);
                    }
                    if(cashflow.getType().equals("BUY")) {
                        Intent intent = new Intent(mContext, BuyViewActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.putExtra("transaction_uxid", cashflow.getReferenceUxid());
                        startActivity(intent);
                    }
                    if(cashflow.getType().equals("RSELL")) {
                        Intent intent = new Intent(mContext, RsellViewActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.putExtra("transaction_uxid", cashflow.getReferenceUxid());
                        startActivity(intent);
                    }
                    if(cashflow.getType().equals("RBUY")) {
                        Intent intent = new Intent(mContext, RbuyViewActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.putExtra("transaction_uxid", cashflow.getReferenceUxid());
                        startActivity(intent);
                    }
                }
            }
        }).show();
    }

    /**
     * With two or more markers it builds a driving-directions link; with exactly one it opens a
     * geo pin; with none it shows a no-location toast.
     */
    private void openMapMulti(String locations_json) {
        try {
            JSONArray locations = new JSONArray(locations_json);
            if(locations.length() > 1) {
                String origin = "";
                String destination = "";
                String waypoints = "";
                int mPoint = 0;
                // The first marker becomes the origin, the last the destination and the rest
                // waypoints in order; for markers A, B, C, D this gives origin A, destination D
                // and waypoints "B|C", while two markers give empty waypoints.
                for (int i = 0; i < locations.length(); i++) {
                    String item_template = locations.getString(i);
                    MarkerLocation markerLocation = new MarkerLocation(item_template);
                    if(i == 0) {
                        origin = markerLocation.getLatitude() + "," + markerLocation.getLongitude();
                    }
                    else if(i == (locations.length() - 1)) {
                        destination = markerLocation.getLatitude() + "," + markerLocation.getLongitude();
                    }
                    else {
                        // mPoint counts middle markers so the first waypoint gets no leading pipe
                        // separator.
                        mPoint++;
                        if(mPoint == 1) {
                            waypoints = waypoints
                                    + markerLocation.getLatitude() + "," + markerLocation.getLongitude();
                        }
                        else {
                            waypoints = waypoints
                                    + "|" + markerLocation.getLatitude() + "," + markerLocation.getLongitude();
                        }
                    }
                }
                // Coordinates are joined into the query as their raw strings without encoding.
                Uri gmmIntentUri = Uri.parse("https://www.google.com/maps/dir/?api=1&origin="+origin+"&destination="+destination+"&waypoints="+waypoints+"&travelmode=driving");
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Pinning the package targets the Google Maps app first; if no activity matches,
                // the same link is retried with any handler, and only then is the user asked to
                // install it.
                mapIntent.setPackage("com.google.android.apps.maps");
                try{
                    startActivity(mapIntent);
                } catch ( ActivityNotFoundException ex ) {
                    try {
                        Intent unrestrictedIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        startActivity(unrestrictedIntent);
                    } catch ( ActivityNotFoundException innerEx ) {
                        Toast.makeText(mContext, "Silahkan install Google Maps", Toast.LENGTH_LONG).show();
                    }
                }
            }
            else {
                if(locations.length() > 0) {
                    String latitude = "";
                    String longitude = "";
                    String title = "";
                    // Keeps the coordinates of the marker with an available location; with a
                    // single marker in the array that is that marker.
                    for (int i = 0; i < locations.length(); i++) {
                        String item_template = locations.getString(i);
                        MarkerLocation markerLocation = new MarkerLocation(item_template);
                        if(markerLocation.getLocationAvailable()) {
                            latitude = markerLocation.getLatitude();
                            longitude = markerLocation.getLongitude();
                            title = markerLocation.getTitle();
                        }
                    }
                    // Latitude and longitude both stay at their initial value when no marker
                    // reported a location, and equal strings are treated as no location.
                    if (!latitude.equals(longitude)) {
                        String uriBegin = "geo:" + latitude + "," + longitude;
                        // The label in parentheses after the coordinates names the pin; the query
                        // is encoded, and z=16 sets the zoom level.
                        String query = latitude + "," + longitude + "(" + title + ")";
                        String encodedQuery = Uri.encode(query);
                        String uriString = uriBegin + "?q=" + encodedQuery + "&z=16";
                        Uri uri = Uri.parse(uriString);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        mContext.startActivity(intent);
                    } else {
                        Toast.makeText(mContext, "Tidak ada data lokasi", Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(mContext, "Tidak ada data lokasi", Toast.LENGTH_LONG).show();
                }
            }
        }
        catch (JSONException e) {
        }
    }

    /**
     * Equal latitude and longitude strings are treated as an unknown location, and the toast tells
     * the user the staff member probably had GPS off during the transaction.
     */
    private void openGoogleMap(String latitude, String longitude, String title) {
        if(latitude.equals(longitude)) {
            Toast.makeText(mContext, "Lokasi tidak diketahui, kemungkinan staf tidak mengaktifkan GPS saat transaksi", Toast.LENGTH_LONG).show();
        }
        else {
            // The strings are converted to doubles before building the geo URI, so the URI carries
            // numeric coordinates rather than the raw strings.
            double dbl_latitude = StringFunc.toDbl(latitude);
            double dbl_longitude = StringFunc.toDbl(longitude);
            String uriBegin = "geo:" + dbl_latitude + "," + dbl_longitude;
            String query = dbl_latitude + "," + dbl_longitude + "(" + title + ")";
            String encodedQuery = Uri.encode(query);
            String uriString = uriBegin + "?q=" + encodedQuery + "&z=16";
            Uri uri = Uri.parse(uriString);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mContext.startActivity(intent);
        }
    }
}
