/*
 * Shows the tracking history for one waybill as a vertical timeline. onCreate reads the waybill
 * number and courier code from the intent extras, sets up the toolbar with a back arrow that
 * finishes the activity, and calls waybill. waybill posts both values to the location host. On
 * success, createTimelineRow turns each manifest entry in the response into a TimelineRow, each
 * row is appended to timelineRowsList, and waybillShow attaches a new adapter over that list. Any
 * message in the response is shown as a long toast.
 */
package com.peldetor.id.staf.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;

import com.peldetor.id.staf.Config;
import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.ResiManifest;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.myutils.AppPreferences;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.qap.ctimelineview.TimelineRow;
import org.qap.ctimelineview.TimelineViewAdapter;

public class LacakResiActivity extends AppCompatActivity {

    Context mContext;
    AppPreferences appPreferences;

    NestedScrollView nestedScrollView;
    ProgressView progressViewTop;

    ArrayAdapter<TimelineRow> timelineAdapter;

    /**
     * Sent as empty strings when the intent lacks the matching extra.
     */
    String waybill_number = "", courier_code="";
    /**
     * Running id for TimelineRow: createTimelineRow hands out 0, 1, 2 and so on in call order and
     * never resets it.
     */
    int manifest_id = 0;

    /**
     * Rows accumulate across responses; nothing in this class clears the list.
     */
    private ArrayList<TimelineRow> timelineRowsList = new ArrayList<TimelineRow>();

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_act_lacak_resi_activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
                int paddingTop = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
                int paddingBottom = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
                v.setPadding(v.getPaddingLeft(), paddingTop, v.getPaddingRight(), paddingBottom);
                return windowInsets;
            });
        }

        mContext = LacakResiActivity.this;
        appPreferences = new AppPreferences(mContext);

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

        // Checks for a null and an empty bundle before reading each key, so a missing extra keeps
        // its empty default.
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            if (!mBundle.isEmpty()) {
                if (mBundle.containsKey("waybill")) {
                    waybill_number = mBundle.getString("waybill");
                }
                if (mBundle.containsKey("courier")) {
                    courier_code = mBundle.getString("courier");
                }
            }
        }
        progressViewTop     = (ProgressView) findViewById(R.id.progressViewTop);
        nestedScrollView    = (NestedScrollView) findViewById(R.id.nestedScrollView);

        // The request starts before the timeline list view has any adapter; it receives one only
        // when rows arrive.
        waybill(courier_code, waybill_number);
    }

    /**
     * Builds one styled row per manifest entry. Date and time are joined with a space and parsed
     * as yyyy-MM-dd HH:mm; a time such as 08:15:30 still parses, because parse ignores trailing
     * text, while an unparseable value leaves the row without a date since the ParseException is
     * dropped.
     */
    private TimelineRow createTimelineRow(ResiManifest aManifest) {
        TimelineRow myRow = new TimelineRow(manifest_id);
        manifest_id++;
        String manifest_date_time = aManifest.getManifestDate()+" "+aManifest.getManifestTime();
        // A new formatter per row, using the device's default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            myRow.setDate(sdf.parse(manifest_date_time));
        } catch (ParseException e1) {}
        myRow.setTitle(aManifest.getCityName());
        myRow.setDescription(aManifest.getManifestDescription());
        // Every row gets the same product_default drawable, decoded again for each row.
        myRow.setImage(BitmapFactory.decodeResource(getResources(), R.drawable.product_default));
        myRow.setBellowLineColor(Color.parseColor("#00695C"));
        myRow.setBellowLineSize(10);
        myRow.setImageSize(64);
        myRow.setDateColor(Color.GRAY);
        myRow.setTitleColor(Color.BLACK);
        myRow.setDescriptionColor(Color.parseColor("#004D40"));
        return myRow;
    }

    private void waybillShow() {
        // A new adapter is created on each call, wrapping the shared timelineRowsList.
        timelineAdapter = new TimelineViewAdapter(LacakResiActivity.this, 0, timelineRowsList, true);
        ListView timelineListView = (ListView) findViewById(R.id.timeline_listView);
        timelineListView.setAdapter(timelineAdapter);
    }

    private void waybill(String courier, String waybill) {
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore cookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(cookieStore);

        RequestParams rp  = new RequestParams();
        rp.put("courier", courier);
        rp.put("waybill", waybill);
        AppPreferences appPreferences = new AppPreferences(mContext);
        String protocolHost = appPreferences.getString("protocolHost", "https://");
        String api_url = protocolHost+Config.DOMAIN_LOCATION+"/"+Config.CONTROLLER_LOCATION+"/waybill/";
        client.post(api_url, rp, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressViewTop.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressViewTop.setVisibility(View.GONE);
                String response = new String(responseBody);
                JSONObject json;
                try {
                    json = new JSONObject(response);

                    try {
                        // The manifests lookup has its own try block, so a missing or malformed
                        // key skips the timeline but still lets the message toast run. An empty
                        // array leaves the list view without an adapter.
                        String manifest_list = json.getString("manifests");
                        JSONArray mJSONArray = new JSONArray(manifest_list);
                        if (mJSONArray.length() > 0) {
                            for (int index = 0; index < mJSONArray.length(); index++) {
                                String mManifestStr = mJSONArray.getString(index);
                                ResiManifest aResiManifest = new ResiManifest(mManifestStr);
                                TimelineRow aTimelineRow = createTimelineRow(aResiManifest);
                                timelineRowsList.add(aTimelineRow);
                            }

                            waybillShow();
                        }
                    } catch (JSONException e) {}

                    // The toast appears only when the response has a message key.
                    String message = "";
                    try {
                        message = json.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {}

                    json.getString("status").equals("OK");

                } catch (JSONException e) {}
            }

            // A failure only hides the progress indicator; no message is shown.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                progressViewTop.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
    }

}
