/*
 * Shows a full-screen dialog that lists cashboxes and reports the user's choice through the OnPick
 * callback. Opening the dialog connects its list to a new CashboxSelectAdapter and then fills the
 * list twice. The first fill comes from the JSON cached in preferences under cashbox_list. The
 * second comes from a POST to the cashbox_list endpoint, and a successful response replaces the
 * list and becomes the new cache. Picking a row, pressing the positive action or cancelling the
 * dialog each calls OnPick and then dismisses the dialog.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.CashboxSelectAdapter;
import com.peldetor.id.staf.model.Cashbox;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.listener.ListViewListener;
import com.norritec.mymaterial.widget.ListView;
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

public class CashboxPickModal {

    Context mContext;
    /**
     * Holds the cached cashbox JSON that cashboxLoad shows before the request and overwrites after
     * a fully parsed response, so a failed request leaves the last good list on screen.
     */
    AppPreferences appPreferences;
    /**
     * Assigned again in each open call's onBuildDone and shared by the item click listener and
     * both fill paths of cashboxLoad, which dereference it, so cashboxLoad must run only after
     * this assignment.
     */
    CashboxSelectAdapter cashboxSelectAdapter;

    /**
     * Outcome callback: onClick receives the chosen row's Cashbox, while onCancel covers both the
     * positive action button and a cancel of the dialog itself.
     */
    public interface OnPick {
        void onClick(Cashbox cashbox);
        void onCancel();
    }

    public CashboxPickModal(Context context) {
        mContext = context;
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * Builds and shows the picker; all wiring happens in onBuildDone so that the views found by id
     * belong to the dialog built from the sika_mdl_cashbox_modal content view set below.
     */
    public void open(final OnPick onPick) {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {

            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                txtTitle.setText("Pilih Cashbox");

                ListView listView = (ListView) dialog.findViewById(R.id.listView);
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onDownScrolling() {

                    }

                    @Override
                    public void onUpScrolling() {

                    }
                });
                // Starts empty on every open; rows arrive only through cashboxLoad, first from
                // cache and then from the server.
                cashboxSelectAdapter = new CashboxSelectAdapter(mContext, R.layout.sika_a_cashbox_select_adapter, new LinkedList<Cashbox>());
                listView.setAdapter(cashboxSelectAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The clicked position indexes the adapter's current rows, so a refresh
                        // that lands while the dialog is open changes which Cashbox a given
                        // position returns.
                        Cashbox cashbox = cashboxSelectAdapter.getItem(position);
                        onPick.onClick(cashbox);
                        // The pick is reported before dismissal, so the caller receives the
                        // Cashbox while the dialog is still showing.
                        dialog.dismiss();
                    }
                });

                // The positive action is treated as a cancel: no Cashbox is passed, only onCancel
                // is called.
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onPick.onCancel();
                        dialog.dismiss();
                    }
                });
                // Covers dismissals that bypass both the list and the button, reporting them the
                // same way as the positive action.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface di) {
                        onPick.onCancel();
                        di.dismiss();
                    }
                });

                // Called last, after the adapter field is set, because both the cache fill and the
                // response handler write into that adapter.
                cashboxLoad();

            }

        };
        builder.contentView(R.layout.sika_mdl_cashbox_modal);
        builder.build(mContext).show();
    }

    /**
     * Fills the adapter from the cached response at once, then asks the server for the current
     * list; the two steps share one parsing routine and the same add-or-update rule per row.
     */
    private void cashboxLoad() {
        String savedData = appPreferences.getString("cashbox_list","");

        // An empty or missing cache skips straight to the request, so the list stays empty until
        // the server answers.
        if (!TextUtils.isEmpty(savedData)) {
            try {
                JSONObject rootCashboxList = new JSONObject(savedData);
                // The cashbox_list field is read as text and parsed again into an array; each
                // element is again passed as text to the Cashbox constructor.
                String itemsCashboxList = rootCashboxList.getString("cashbox_list");
                JSONArray jsonArrayCashboxList = new JSONArray(itemsCashboxList);
                if (jsonArrayCashboxList.length() > 0) {
                    for (int indexCashbox = 0; indexCashbox < jsonArrayCashboxList.length(); indexCashbox++) {
                        String s = jsonArrayCashboxList.getString(indexCashbox);
                        Cashbox cashbox = new Cashbox(s);
                        // Rows whose uxid the adapter already reports are passed to update instead
                        // of add.
                        if (cashboxSelectAdapter.exists(cashbox.getUxid())) {
                            cashboxSelectAdapter.update(cashbox);
                        } else {
                            cashboxSelectAdapter.add(cashbox);
                        }
                    }
                }
            } catch (JSONException e) { }
        }

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams requestParams = new RequestParams();

        client.post(new AppPreferences(mContext).getString("protocolHost","https://") + "cashbook.example/staf_api/cashflow/cashbox_list/", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Clearing before parsing makes the server list replace the cached rows; if
                // parsing then throws, the list stays empty or partly filled and the cache keeps
                // its older value.
                cashboxSelectAdapter.clear();
                String strReponse = new String(responseBody);
                try {
                    JSONObject rootCashboxList = new JSONObject(strReponse);
                    String itemsCashboxList = rootCashboxList.getString("cashbox_list");
                    JSONArray jsonArrayCashboxList = new JSONArray(itemsCashboxList);
                    if (jsonArrayCashboxList.length() > 0) {
                        for (int indexCashbox = 0; indexCashbox < jsonArrayCashboxList.length(); indexCashbox++) {
                            String s = jsonArrayCashboxList.getString(indexCashbox);
                            Cashbox cashbox = new Cashbox(s);
                            if (cashboxSelectAdapter.exists(cashbox.getUxid())) {
                                cashboxSelectAdapter.update(cashbox);
                            } else {
                                cashboxSelectAdapter.add(cashbox);
                            }
                        }
                    }
                    // Reached only when the whole response parsed without a JSONException, so the
                    // cache stores the raw response text, not the adapter contents.
                    appPreferences.saveString("cashbox_list",strReponse);
                } catch (JSONException e) { }

            }
            // Failures are ignored: the cached rows loaded earlier stay in the list, and no
            // message is shown.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

}
