/*
 * Shows a dialog listing a product's earlier purchase cart lines and returns the tapped line to
 * the caller. There are two open overloads: one filters by a supplier id and wraps the dialog
 * width, the other sends an empty supplier id and stretches the dialog to full width. Each
 * overload builds its own adapter in onBuildDone and then calls dataLoad, which posts both ids and
 * refills that adapter from the JSON reply. The adapter and progress view are fields shared
 * between the dialog setup and the HTTP callbacks, so they must be assigned before dataLoad runs.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.BuyCartHistorySelectAdapter;
import com.peldetor.id.staf.model.Cart;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.widget.ListView;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.mymaterial.widget.TextView;
import com.norritec.myutils.AppPreferences;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartHistorySupplierSelectModal {

    Context mContext;
    public CartHistorySupplierSelectModal(Context context) {
        this.mContext = context;
    }

    /**
     * Both fields are reassigned on every open, and dataLoad's callbacks read them only when they
     * fire, so they act on the latest dialog.
     */
    ProgressView progressView;
    BuyCartHistorySelectAdapter buyCartHistorySelectAdapter;

    public void open(final String _productUxid, final String _supplierUxid, final OnSelect onSelect) {
        Dialog.Builder supplierSelectBuilder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                // This overload keeps both dimensions at WRAP_CONTENT, unlike the overload without
                // a supplier, which uses MATCH_PARENT for the width.
                dialog.layoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                txtTitle.setText("RIWAYAT HARGA");
                progressView = (ProgressView)dialog.findViewById(R.id.progressView);
                ListView listCartSelect = (ListView)dialog.findViewById(R.id.listView);
                // Each dialog gets a new, empty adapter, so rows from an earlier dialog never
                // carry over.
                buyCartHistorySelectAdapter = new BuyCartHistorySelectAdapter(mContext, R.layout.sika_a_cart_select_adapter, new LinkedList<Cart>());
                listCartSelect.setAdapter(buyCartHistorySelectAdapter);
                listCartSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position is the adapter index, and the adapter follows cart_list order
                        // after repeated uxids are merged.
                        Cart cart = buyCartHistorySelectAdapter.getItem(position);
                        onSelect.onClick(cart);
                        // onClick runs before dismiss, so the caller sees the selection while the
                        // dialog is still open.
                        dialog.dismiss();
                    }
                });

                // This is called after the fields are set, because the request's onStart shows
                // progressView.
                dataLoad(_productUxid, _supplierUxid);
            }
        };
        supplierSelectBuilder.contentView(R.layout.sika_mdl_cart_history_modal);
        Dialog cartSelectDlg = supplierSelectBuilder.build(mContext);
        cartSelectDlg.show();
    }

    /**
     * Opens the same history list without a supplier filter, and the dialog fills the screen
     * width.
     */
    public void open(final String _productUxid, final OnSelect onSelect) {
        Dialog.Builder supplierSelectBuilder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                txtTitle.setText("RIWAYAT HARGA");
                progressView = (ProgressView)dialog.findViewById(R.id.progressView);
                ListView listCartSelect = (ListView)dialog.findViewById(R.id.listView);
                buyCartHistorySelectAdapter = new BuyCartHistorySelectAdapter(mContext, R.layout.sika_a_cart_select_adapter, new LinkedList<Cart>());
                listCartSelect.setAdapter(buyCartHistorySelectAdapter);
                listCartSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Cart cart = buyCartHistorySelectAdapter.getItem(position);
                        onSelect.onClick(cart);
                        dialog.dismiss();
                    }
                });

                // An empty string is posted as supplier_uxid, so the parameter is always present,
                // just blank.
                dataLoad(_productUxid, "");
            }
        };
        supplierSelectBuilder.contentView(R.layout.sika_mdl_cart_history_modal);
        Dialog cartSelectDlg = supplierSelectBuilder.build(mContext);
        cartSelectDlg.show();
    }

    private void dataLoad(String _productUxid, String _supplierUxid) {
        AsyncHttpClient myClient = new AsyncHttpClient();

        myClient.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("product_uxid",_productUxid);
        // The key is supplier_uxid here, while the customer variant sends customer_uxid to a
        // different endpoint.
        params.put("supplier_uxid",_supplierUxid);

        String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "shopserver.example/staf_api/product/product_price_history_supplier/";
        myClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // Runs before the request goes out, so the spinner covers the whole wait.
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // Here the list is cleared only when a reply arrives. On failure the adapter keeps
                // whatever it held, which is nothing for a freshly opened dialog.
                buyCartHistorySelectAdapter.clear();
                progressView.setVisibility(View.GONE);
                String responseInString = new String(bytes);
                JSONObject result;

                try {
                    result = new JSONObject(responseInString);
                    String result_cartSelect = result.getString("cart_list");
                    // getString yields the JSON text of cart_list, whether the server sends it as
                    // an array or as a string, so this reparse works for both.
                    JSONArray resultArray = new JSONArray(result_cartSelect);
                    if(resultArray.length() > 0) {
                        for (int i = 0; i < resultArray.length(); i++) {
                            String cartSelect = resultArray.getString(i);
                            final Cart cart = new Cart(cartSelect);
                            // A uxid that is already listed goes to update rather than add. For
                            // example, the uxids X, Y, X give two rows, and the second X is passed
                            // to update.
                            if(buyCartHistorySelectAdapter.exists(cart.getUxid())) {
                                buyCartHistorySelectAdapter.update(cart);
                            } else {
                                buyCartHistorySelectAdapter.add(cart);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failed request only hides the spinner, and no message is shown.
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Callback the caller implements to receive the chosen Cart.
     */
    public interface OnSelect {
        void onClick(Cart cart);
    }
}
