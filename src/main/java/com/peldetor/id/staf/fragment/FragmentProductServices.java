/*
 * Shows a scrolling list of service products fetched page by page from a backend, and lets the
 * user add or edit one through a form. onCreateView builds the list and adapter, then requests the
 * first page. A scroll listener asks for more using the adapter's row count as the offset. Every
 * response passes through productMerge, which adds new rows or updates those already shown by
 * uxid. The progress view and adapter are shared fields set in onCreateView, and every load path
 * starts only after that.
 */
package com.peldetor.id.staf.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.ProductServicesRecyclerAdapter;
import com.peldetor.id.staf.controller.ProductServicesForm;
import com.peldetor.id.staf.model.Product;
import com.peldetor.id.staf.utils.EndlessRecyclerViewScrollListener;
import com.norritec.mybroadcast.AppMessageSender;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.myutils.AppPreferences;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product list screen for services. Further pages load as the list scrolls. The menu adds a
 * service and a row tap opens its edit form.
 */
public class FragmentProductServices extends Fragment {

    /**
     * Shown when a request starts and hidden when it ends, whether it succeeds or fails.
     */
    ProgressView progressView;
    Context mContext;
    /**
     * Holds every row shown; its count is the offset sent when the next page is requested.
     */
    ProductServicesRecyclerAdapter productServicesRecyclerAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the fragment never receives onCreateOptionsMenu, so the add item would
        // not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sika_menu_fragment_product_goods, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case R.id.menu_add:
                addProductJasa();
                break;
        }
        // Returns true for every item, so the event is consumed even for ids not handled by the
        // switch.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();

        AppMessageSender appMessageSender = new AppMessageSender(mContext);
        appMessageSender.setActionBarTitle("Produk Jasa");

        View view = inflater.inflate(R.layout.sika_f_fragment_product_services, container, false);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        view.setLayoutParams(layoutParams);

        progressView = (ProgressView)view.findViewById(R.id.progressView);

        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        // The page number from the listener is ignored; the offset is how many rows the adapter
        // already holds. For example, with 20 rows shown, the request sends last_count=20.
        EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                productLoad(productServicesRecyclerAdapter.getCount());
            }
        };
        recyclerView.addOnScrollListener(endlessRecyclerViewScrollListener);

        // The listener reads this field only when it fires, so creating the adapter after
        // attaching the listener still works.
        productServicesRecyclerAdapter = new ProductServicesRecyclerAdapter(
                mContext,
                new ArrayList<Product>()
        );
        recyclerView.setAdapter(productServicesRecyclerAdapter);
        productServicesRecyclerAdapter.setOnItemClickListener(new ProductServicesRecyclerAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(Product product) {
                editProductJasa(product);
            }
        });

        // Offset 0 marks the first page, so a successful response clears the list before merging
        // and a failure shows a toast.
        productLoad(0);

        return view;
    }

    /**
     * Fetches the page after the lastCount rows shown and merges it into them. The first page
     * (lastCount 0) replaces the rows shown and tells a failed connection.
     */
    private void productLoad(final int lastCount){
        AsyncHttpClient client = new AsyncHttpClient();
        // The persistent cookie store sends cookies saved by earlier requests, so any server
        // session carries across requests and app restarts.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("last_count", lastCount);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://")+"store-backend.example/staf_api/product/product_services_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The list is cleared only after a successful first-page response, so a failed
                // reload leaves the old rows in place. A reload then shows only the rows the
                // server returned.
                if (lastCount == 0) productServicesRecyclerAdapter.clear();
                progressView.setVisibility(View.GONE);
                productMerge(new String(response));
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressView.setVisibility(View.GONE);
                // Only a first-page failure shows a message; a failed later page just hides the
                // progress view.
                if (lastCount == 0) Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    /**
     * Adds the rows of a product_list response, updating by uxid a row already shown.
     */
    private void productMerge(String s){
        try {
            JSONObject jItem = new JSONObject(s);
            // product_list is read as a string and reparsed, so both a nested array and a string
            // holding array JSON are accepted.
            JSONArray jArray = new JSONArray(jItem.getString("product_list"));
            for(int o = 0; o < jArray.length(); o++){
                // Each element is passed as its JSON text, and Product builds itself from that.
                Product sArray = new Product(
                        jArray.getString(o)
                );
                // If a page repeats a uxid already listed, that row is replaced rather than listed
                // twice.
                if(productServicesRecyclerAdapter.exists(sArray.getUxid())) {
                    productServicesRecyclerAdapter.update(sArray);
                }else{
                    productServicesRecyclerAdapter.add(sArray);
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Opens the new-service form. A saved service reloads the first page.
     */
    private void addProductJasa(){
        ProductServicesForm productServicesForm = new ProductServicesForm(mContext);
        productServicesForm.add(new ProductServicesForm.OnProduct() {
            @Override
            public void onFinish(Product product) {
                // Reloading from offset 0 puts the new service wherever the server's order places
                // it, instead of appending it locally.
                productLoad(0);
            }
        });
    }

    /**
     * Opens the edit form of one service. Only the edited row is updated.
     */
    private void editProductJasa(Product product){
        ProductServicesForm productServicesForm = new ProductServicesForm(mContext);
        productServicesForm.edit(product, new ProductServicesForm.OnProduct() {
            @Override
            public void onFinish(Product product) {
                // The edited product replaces its row through the adapter without a server round
                // trip.
                productServicesRecyclerAdapter.update(product);
            }
        });
    }
}
