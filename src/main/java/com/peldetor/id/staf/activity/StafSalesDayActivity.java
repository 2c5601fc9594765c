/*
 * Shows one staff member's sales report for a single day: three totals in text views and a list of
 * sold product rows. onCreate picks the staff id from the launch extras, wires a date button and a
 * scroll listener, then calls dataLoad for today. dataLoad first restores a cached reply for the
 * same staff and day, then posts to the report endpoint and replaces the screen with the answer.
 * Scrolling down calls dataOlder, which asks for the next page of the same day and merges it in.
 * Both share mTimestamp, which decides whether a late reply is still wanted.
 */
package com.peldetor.id.staf.activity;

import android.content.Context;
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

public class StafSalesDayActivity extends AppCompatActivity {
    AppPreferences appPreferences;
	Context mContext;
	ProgressView progressView;
	ReportProductSellAdapter reportProductSellAdapter;
	TextView txtTransactionCount;
	TextView txtTransactionProfit;
	TextView txtTransactionTotal;
	
	//Report Data
	int mTimestamp = TimeFunc.getTimestamp();
	/**
	 * Filled from mTimestamp each time the date button is tapped, so the picker opens on the day
	 * being shown rather than on the day the screen was created.
	 */
	int mDay = TimeFunc.getDayInt();
	int mMonth = TimeFunc.getMonthIdx();
	int mYear = TimeFunc.getYearInt();
	/**
	 * Each total is reset to 0 by dataLoad and then overwritten by the cache or by a reply; a key
	 * missing from a reply leaves the previous value on screen.
	 */
	double transaction_sell_count = 0;
	double transaction_sell_profit = 0;
	double transaction_sell_total = 0;
	
	/**
	 * Stays empty when neither extra is given, so the requests and the cache keys use an empty
	 * staff id.
	 */
	String mStafUxid = "";
    
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
		setContentView(R.layout.sika_act_staf_sales_day_activity);
		// From this API level the app is drawn edge to edge, so the root content is padded by the
		// system bar heights to keep the toolbar and list out from under the status and navigation
		// bars; left and right padding are kept.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM){
			ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
				int top = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
				int bottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;

				v.setPadding(v.getPaddingLeft(), top, v.getPaddingRight(), bottom);
				return insets;
			});
		}
        mContext = this;
        appPreferences = new AppPreferences(mContext);
		
		final Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				finish();
			}
		});
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null && !bundle.isEmpty()) {
			// staf_info is checked first, so when both extras are present the full staff object
			// wins and its name becomes the title.
			if(bundle.containsKey("staf_info")){
                String staf_obj = bundle.getString("staf_info");
				
				Staf m = new Staf(staf_obj);
				mStafUxid = m.getUxid();
				setTitle(m.getRealname());
			}else if(bundle.containsKey("staf_uxid")){
				mStafUxid = bundle.getString("staf_uxid");
				setTitle("Penjualan Harian");
			}
		}
		
		progressView = findViewById(R.id.progressView);
		txtTransactionCount = findViewById(R.id.txtTransactionCount);
		txtTransactionProfit = findViewById(R.id.txtTransactionProfit);
		txtTransactionTotal = findViewById(R.id.txtTransactionTotal);
		final Button buttonCalendar = findViewById(R.id.buttonCalendar);
		// The button shows the picked day and is updated again whenever a new day is chosen.
		buttonCalendar.setText(TimeFunc.getDate(mTimestamp));
		buttonCalendar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDay = TimeFunc.getDayInt(mTimestamp);
				mMonth = TimeFunc.getMonthIdx(mTimestamp);
				mYear = TimeFunc.getYearInt(mTimestamp);
				
				MyDatePicker picker = new MyDatePicker(mContext);
				MyDatePicker.OnDateListener endDateListener = new MyDatePicker.OnDateListener(){
					public void onDate(int year, int monthOfYear, int dayOfMonth){
						
					}
					
					// Picking a day changes mTimestamp before dataLoad runs, so any reply still in
					// flight for the old day fails its timestamp check and is ignored.
					public void onTimestamp(int timestamp){
						mTimestamp  = timestamp;
						buttonCalendar.setText(TimeFunc.getDate(mTimestamp));
						
						dataLoad(mTimestamp);
					}
				};
				picker.open(mDay, mMonth, mYear, endDateListener);
			}
		});
		
		final ListView listView = findViewById(R.id.listView);
		// Reaching the bottom of the list asks for more rows of the currently picked day; no check
		// stops several requests from overlapping.
		listView.setListViewScrollListener(new ListViewListener(){
			@Override
			public void onDownScrolling(){
				dataOlder(mTimestamp);
			}
			@Override
			public void onUpScrolling(){}
		});
		reportProductSellAdapter = new ReportProductSellAdapter(mContext, R.layout.sika_a_report_product_sell_adapter, new LinkedList<Cart>());
		listView.setAdapter(reportProductSellAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				Cart _item = reportProductSellAdapter.getItem(position);
				String day = TimeFunc.getDay(mTimestamp);
				String month = TimeFunc.getMonth(mTimestamp);
				String year = TimeFunc.getYear(mTimestamp);
			}
		});
		
		// The first load is for the timestamp taken when the activity object was built, which is
		// the current time.
		dataLoad(mTimestamp);
    }
	
	/**
	 * Resets the screen, shows any cached report for this staff and day, then fetches page one
	 * from the server; _timestamp is kept so the reply can be matched against the day still
	 * picked.
	 */
	private void dataLoad(final int _timestamp){
        String day = TimeFunc.getDay(_timestamp);
        String month = TimeFunc.getMonth(_timestamp);
        String year = TimeFunc.getYear(_timestamp);
		
		// The rows and totals of any earlier day are cleared first, and the saved reply is only
		// shown when this screen stored it for the same day (FragmentHome writes the same key).
		reportProductSellAdapter.clear();
		transaction_sell_count = 0;
		transaction_sell_profit = 0;
		transaction_sell_total = 0;
		txtTransactionCount.setText(StringFunc.toRupiah(transaction_sell_count));
		txtTransactionProfit.setText(StringFunc.toRupiah(transaction_sell_profit));
		txtTransactionTotal.setText(StringFunc.toRupiah(transaction_sell_total));
		// With day, month and year strings d, m and y the key is d-m-y; it is stored with ':' and
		// the hash of the cached text, so the cached reply is tied to both its day and its exact
		// content.
		final String dateKey = day+"-"+month+"-"+year;
		String rawJSON = appPreferences.getString(mStafUxid+"_staf_sales_day", "");
		// The cache is shown only if a reply exists and the stored marker equals today's key plus
		// that reply's hashCode; a reply saved for another day, or text changed without the
		// marker, fails the check.
		if(!TextUtils.isEmpty(rawJSON) && (dateKey+":"+rawJSON.hashCode()).equals(appPreferences.getString(mStafUxid+"_staf_sales_day_date", ""))){
			try{
				JSONObject json = new JSONObject(rawJSON);
				
				try{
					transaction_sell_count = json.getDouble("transaction_sell_count");
					txtTransactionCount.setText(StringFunc.toRupiah(transaction_sell_count));
				}catch (JSONException e){}
				try{
					transaction_sell_profit = json.getDouble("transaction_sell_profit");
					txtTransactionProfit.setText(StringFunc.toRupiah(transaction_sell_profit));
				}catch (JSONException e){}
				try{
					transaction_sell_total = json.getDouble("transaction_sell_total");
					txtTransactionTotal.setText(StringFunc.toRupiah(transaction_sell_total));
				}catch (JSONException e){}
				
				try{
					String list_str = json.getString("report_cart_list");
					JSONArray arr = new JSONArray(list_str);
					if(arr.length() > 0){
						// Rows are matched by their uxid, so a row already in the adapter is
						// updated in place instead of being added twice.
						for (int i = 0; i < arr.length(); i++) {
							String jStr = arr.getString(i);
							Cart cart = new Cart(jStr);
							if(reportProductSellAdapter.exists(cart.getUxid())){
								reportProductSellAdapter.update(cart);
							}else{
								reportProductSellAdapter.add(cart);
							}

						}
					}
				}catch (JSONException e){}
			}catch (JSONException e){}
		}
		
		// A new client per call shares cookies through the persistent store, so a login cookie
		// saved earlier is sent with the request.
		AsyncHttpClient client = new AsyncHttpClient();
		client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
		
		params.put("worker_uxid", mStafUxid);
		params.put("day", day);
		params.put("month", month);
		params.put("year", year);
		// 0 asks for the first page; dataOlder sends the current row count instead.
		params.put("last_count", 0);
		AppPreferences appPreferences = new AppPreferences(mContext);
		client.post(appPreferences.getString("protocolHost", "https://")+"salesapp.example/staf_api/report/worker_app_report_day_load/", params, new AsyncHttpResponseHandler(){
			@Override
            public void onStart(){
				progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response){
				// A reply for a day that is no longer picked is dropped.
				if(_timestamp != mTimestamp) return;
				// Clearing the list here means a successful reply replaces any rows restored
				// from the cache instead of merging with them.
				reportProductSellAdapter.clear();
                progressView.setVisibility(View.GONE);
				String text = new String(response);
				
				try{
					JSONObject json = new JSONObject(text);
					
					// Each total is read in its own try, so one missing or non-numeric field does
					// not stop the others or the list from being applied.
					try{
						transaction_sell_count = json.getDouble("transaction_sell_count");
						txtTransactionCount.setText(StringFunc.toRupiah(transaction_sell_count));
					}catch (JSONException e){}
					try{
						transaction_sell_profit = json.getDouble("transaction_sell_profit");
						txtTransactionProfit.setText(StringFunc.toRupiah(transaction_sell_profit));
					}catch (JSONException e){}
					try{
						transaction_sell_total = json.getDouble("transaction_sell_total");
						txtTransactionTotal.setText(StringFunc.toRupiah(transaction_sell_total));
					}catch (JSONException e){}
					
					try{
						String list_str = json.getString("report_cart_list");
						JSONArray arr = new JSONArray(list_str);
						if(arr.length() > 0){
							for (int i = 0; i < arr.length(); i++) {
								String jStr = arr.getString(i);
								Cart cart = new Cart(jStr);
								if(reportProductSellAdapter.exists(cart.getUxid())){
									reportProductSellAdapter.update(cart);
								}else{
									reportProductSellAdapter.add(cart);
								}

							}
						}
					}catch (JSONException e){}
					
					// The message field is optional; when present it is shown as a long toast.
					try{
						String message = json.getString("message");
						Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
					}catch (JSONException e){}
					// The cache is written only after the body parses as a JSON object, and both
					// keys are written together so the marker from 276 always describes this text.
					appPreferences.saveString(mStafUxid+"_staf_sales_day", text);
					appPreferences.saveString(mStafUxid+"_staf_sales_day_date", dateKey+":"+text.hashCode());
				}catch (JSONException e){}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                // On failure the cached rows and totals shown by dataLoad stay on screen.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
                
            }
        });
	}
	
	/**
	 * Loads the next page of the day in _from and appends it to the list without clearing it; the
	 * totals are replaced by the ones in the reply.
	 */
	private void dataOlder(final int _from){
		String day = TimeFunc.getDay(_from);
        String month = TimeFunc.getMonth(_from);
        String year = TimeFunc.getYear(_from);
		// The row count serves as the offset: with 20 rows shown the server is asked for rows
		// after the first 20.
		int last_count = reportProductSellAdapter.getCount();
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
		
		params.put("worker_uxid", mStafUxid);
		params.put("day", day);
		params.put("month", month);
		params.put("year", year);
		params.put("last_count", last_count);
		AppPreferences appPreferences = new AppPreferences(mContext);
		client.post(appPreferences.getString("protocolHost", "https://")+"salesapp.example/staf_api/report/worker_app_report_day_load/", params, new AsyncHttpResponseHandler(){
			@Override
            public void onStart(){
				progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response){
				// A page for a day that is no longer picked is dropped so it cannot mix into the
				// new day's list.
				if(_from != mTimestamp) return;
                progressView.setVisibility(View.GONE);
				String text = new String(response);
				
				try{
					JSONObject json = new JSONObject(text);
					
					try{
						transaction_sell_count = json.getDouble("transaction_sell_count");
						txtTransactionCount.setText(StringFunc.toRupiah(transaction_sell_count));
					}catch (JSONException e){}
					try{
						transaction_sell_profit = json.getDouble("transaction_sell_profit");
						txtTransactionProfit.setText(StringFunc.toRupiah(transaction_sell_profit));
					}catch (JSONException e){}
					try{
						transaction_sell_total = json.getDouble("transaction_sell_total");
						txtTransactionTotal.setText(StringFunc.toRupiah(transaction_sell_total));
					}catch (JSONException e){}
					
					// Unlike dataLoad, a missing or bad list here leaves the inner try and skips
					// the rows, but totals already set above remain; nothing is cached from these
					// pages.
					String list_str = json.getString("report_cart_list");
					JSONArray arr = new JSONArray(list_str);
					if(arr.length() > 0){
						for (int i = 0; i < arr.length(); i++) {
							String jStr = arr.getString(i);
							Cart cart = new Cart(jStr);
							// A row the server sends again on a later page replaces the existing
							// entry, so overlapping pages do not duplicate rows.
							if(reportProductSellAdapter.exists(cart.getUxid())){
								reportProductSellAdapter.update(cart);
							}else{
								reportProductSellAdapter.add(cart);
							}
						}
					}
				}catch (JSONException e){}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                // A failed page leaves the list as it is; the next scroll to the bottom asks again
                // from the same row count.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
                
            }
        });
	}
	
}
