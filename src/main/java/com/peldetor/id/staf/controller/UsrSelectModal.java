/*
 * Shows a full-screen dialog that lets the user pick one user record from a server-backed list,
 * filtered by typed or barcode-scanned text and paged as the list scrolls down. A text change, the
 * search key, a scan or opening the dialog starts a first-page request: dataLoad when the text is
 * empty, dataSearch otherwise. Its reply clears and refills the adapter. Scrolling down calls
 * dataOlder or dataSearchOlder, which append the next page using the current row count as the
 * offset. The flags onSearch and searchPending, the counter requestId and searchText are shared by
 * all these callbacks; searchDone ties them together, and open must run first because every data
 * method uses the views it binds.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import com.peldetor.id.staf.PermissionUtils;
import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.UsrSelectAdapter;
import com.peldetor.id.staf.model.Usr;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.listener.ListViewListener;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ImageButton;
import com.norritec.mymaterial.widget.ListView;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;
import com.norritec.myzxingscan.BarcodeScanner;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * progressView and usrSelectAdapter are rebound on each open, while onSearch, searchPending,
 * requestId and searchText keep their values from an earlier dialog shown by the same instance.
 */
public class UsrSelectModal {

    Context mContext;
    AppPreferences appPreferences;

    ProgressView progressView;
    UsrSelectAdapter usrSelectAdapter;

    /**
     * True while a first-page request started by the text watcher, open or searchDone is
     * outstanding; only searchDone clears it.
     */
    boolean onSearch = false;
    /**
     * Set when the text changes while `onSearch` is true; `searchDone` then fetches the latest
     * text.
     */
    boolean searchPending = false;
    /**
     * Numbers the first-page requests; a reply is applied only while its request is the latest.
     */
    int requestId = 0;
    /**
     * Trimmed text of the search field; empty selects the list endpoint, anything else the search
     * endpoint for both first pages and paging.
     */
    String searchText = "";

    public UsrSelectModal(Context context) {
        mContext = context;
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * Callback for the caller: onClick receives the tapped row, onCancel is sent when the dialog
     * is cancelled or closed with its button.
     */
    public interface OnSelect {
        void onClick(Usr usr);
        void onCancel();
    }

    /**
     * All view wiring happens in onBuildDone because the content views can only be found once the
     * dialog is built.
     */
    public void open(final OnSelect onSelect) {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {

                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                final EditText edtSearch = (EditText) dialog.findViewById(R.id.edtSearch);
                edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // The search key starts a new first page without touching onSearch, so it
                        // can overlap a pending one; the newer requestId makes the older reply
                        // ignored, e.g. request 3 pending, key press issues 4, reply 3 is dropped.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                            if (TextUtils.isEmpty(searchText)) {
                                dataLoad();
                            } else {
                                dataSearch();
                            }

                            return true;
                        }
                        return false;
                    }
                });
                edtSearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Trimming means "  ab " searches for "ab", and whitespace-only text
                        // counts as empty and loads the full list.
                        searchText = s.toString().trim();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        // wait while a reload is still pending
                        if (!onSearch) {
                            // Set before the request goes out. Edits made while it is pending
                            // start no request of their own. The text typed in that window is
                            // fetched by `searchDone` once the pending request ends.
                            onSearch = true;

                            if (!TextUtils.isEmpty(searchText)) {
                                dataSearch();
                            } else {
                                dataLoad();
                            }
                        } else {
                            // The request already out used older text, so this marks that
                            // searchDone must fetch again with the latest searchText.
                            searchPending = true;
                        }
                    }
                });

                final ImageButton buttonBarcode = (ImageButton) dialog.findViewById(R.id.buttonBarcode);
                buttonBarcode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Without camera permission the request is started and this tap ends; the
                        // user has to tap again after granting it.
                        if (!PermissionUtils.isPermissionCamera(mContext)) {
                            PermissionUtils.openPermissionCamera(mContext);
                            return;
                        }

                        BarcodeScanner barcodeScanner = new BarcodeScanner(mContext);
                        barcodeScanner.open("UsrSelectModal", new BarcodeScanner.OnScan() {
                            @Override
                            public void onComplete(String result) {
                                // The scanned value is stored untrimmed, and dataSearch below
                                // takes a new requestId, so it outranks any first-page request
                                // still pending.
                                searchText = result;
                                edtSearch.setText(searchText);
                                edtSearch.requestFocus();
                                dataSearch();
                            }
                        });
                    }
                });

                final ListView listView = (ListView) dialog.findViewById(R.id.listView);
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onUpScrolling() {

                    }

                    @Override
                    public void onDownScrolling() {
                        // Paging follows the same rule as first pages, so the appended rows come
                        // from the same endpoint as the rows already shown.
                        if (TextUtils.isEmpty(searchText)) {
                            dataOlder();
                        } else {
                            dataSearchOlder();
                        }
                    }
                });

                // The adapter starts empty and is filled only by request replies.
                usrSelectAdapter = new UsrSelectAdapter(mContext, R.layout.sika_a_usr_select_adapter, new LinkedList<Usr>());
                listView.setAdapter(usrSelectAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        Usr usr = usrSelectAdapter.getItem(position);

                        // The row is reported before the dialog is dismissed.
                        onSelect.onClick(usr);
                        dialog.dismiss();
                    }
                });


                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        onSelect.onCancel();
                    }
                });
                // The positive button acts as a close button, so it reports onCancel itself before
                // dismissing.
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSelect.onCancel();
                        dialog.dismiss();
                    }
                });


                edtSearch.requestFocus();
                // Set before the first load so edits typed during it are queued through
                // searchPending instead of starting overlapping requests.
                onSearch = true;
                dataLoad();
            }
        };

        // The layout must provide the progressView, edtSearch, buttonBarcode and listView ids
        // looked up in onBuildDone.
        builder.positiveAction("TUTUP").contentView(R.layout.sika_mdl_usr_select_modal);

        Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    /**
     * Releases `onSearch` after a first-page request, or fetches the text typed while it ran.
     */
    private void searchDone() {
        onSearch = false;
        if (searchPending) {
            searchPending = false;
            // Set again before reissuing so edits made during the new request are queued in the
            // same way, e.g. typing "a", then "ab" mid-flight, fetches "ab" once the "a" reply
            // arrives.
            onSearch = true;
            if (!TextUtils.isEmpty(searchText)) {
                dataSearch();
            } else {
                dataLoad();
            }
        }
    }

    /**
     * Fetches the first page of the unfiltered list; incrementing requestId makes every reply
     * still pending stale, paging ones included, since they captured an older id.
     */
    private void dataLoad() {
        final int id = ++requestId;

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        // An offset of 0 asks for the list from its start; the paging methods send the current row
        // count instead.
        params.put("last_count", StringFunc.toStr(0));

        asyncHttpClient.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app.example/staf_api/usr/usr_list/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                // searchDone runs before the staleness check, so the onSearch gate is released and
                // any queued text is fetched even when this reply is discarded.
                searchDone();
                if (id != requestId) {
                    return;
                }

                // The list is cleared only for the current reply, so a first page replaces rows
                // rather than appending to them.
                usrSelectAdapter.clear();

                progressView.setVisibility(View.GONE);

                String httpResult = new String(responseBody);

                try {

                    // The body must be an object whose "usr_list" value is a JSON array; each
                    // element is read as a string and handed to the Usr constructor. On a parse
                    // error, rows added before it stay and the rest are skipped.
                    JSONObject responseObject = new JSONObject(httpResult);

                    String resultString = responseObject.getString("usr_list");
                    JSONArray resultArray = new JSONArray(resultString);

                    if (resultArray.length() > 0) for (int i=0; i < resultArray.length(); i++) {
                        String resultUsr = resultArray.getString(i);
                        Usr usr = new Usr(resultUsr);

                        // Rows are matched by uxid, so a record repeated in the reply updates its
                        // row instead of adding a second one.
                        if (usrSelectAdapter.exists(usr.getUxid())) {
                            usrSelectAdapter.update(usr);
                        } else {
                            usrSelectAdapter.add(usr);
                        }
                    }

                } catch (JSONException je) {}

            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
                // A failed first page releases the gate like a success but leaves the rows from
                // the previous reply on screen.
                searchDone();
                progressView.setVisibility(View.GONE);

            }
        });

    }

    /**
     * Appends the next page of the unfiltered list; it reads requestId without incrementing, so
     * its reply is kept only if no first-page request started since.
     */
    private void dataOlder() {
        final int id = requestId;
        // The offset is the number of rows shown, e.g. 20 rows sends last_count "20" to ask for
        // what follows them.
        final int lastCount = usrSelectAdapter.getCount();

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(lastCount));

        asyncHttpClient.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app.example/staf_api/usr/usr_list/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {

                // The progress bar is hidden before the staleness check here, so a dropped paging
                // reply still clears it.
                progressView.setVisibility(View.GONE);
                if (id != requestId) {
                    return;
                }

                String httpResult = new String(responseBody);

                try {

                    JSONObject responseObject = new JSONObject(httpResult);

                    String resultString = responseObject.getString("usr_list");
                    JSONArray resultArray = new JSONArray(resultString);

                    // No clear here: the page is merged into the existing rows, and rows whose
                    // uxid is already present are updated in place.
                    if (resultArray.length() > 0) for (int i=0; i < resultArray.length(); i++) {
                        String resultUsr = resultArray.getString(i);
                        Usr usr = new Usr(resultUsr);

                        if (usrSelectAdapter.exists(usr.getUxid())) {
                            usrSelectAdapter.update(usr);
                        } else {
                            usrSelectAdapter.add(usr);
                        }
                    }

                } catch (JSONException je) {}

            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
                // A failed page leaves the rows as they are, so scrolling down again retries from
                // the same offset.
                progressView.setVisibility(View.GONE);

            }
        });

    }

    /**
     * Fetches the first page of matches for searchText as it stands when called, with the same
     * reply handling and staleness rule as dataLoad.
     */
    private void dataSearch() {
        final int id = ++requestId;

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(0));
        // The search term goes out with each first-page and paging request, so both endpoints
        // filter the same way.
        params.put("search", searchText);

        asyncHttpClient.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app.example/staf_api/usr/usr_search/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                // Released before the staleness check for the same reason as in dataLoad.
                searchDone();
                if (id != requestId) {
                    return;
                }

                // Matches from an earlier term are replaced, not mixed with the new ones.
                usrSelectAdapter.clear();

                progressView.setVisibility(View.GONE);

                String httpResult = new String(responseBody);

                try {

                    JSONObject responseObject = new JSONObject(httpResult);

                    String resultString = responseObject.getString("usr_list");
                    JSONArray resultArray = new JSONArray(resultString);

                    if (resultArray.length() > 0) for (int i=0; i < resultArray.length(); i++) {
                        String resultUsr = resultArray.getString(i);
                        Usr usr = new Usr(resultUsr);

                        if (usrSelectAdapter.exists(usr.getUxid())) {
                            usrSelectAdapter.update(usr);
                        } else {
                            usrSelectAdapter.add(usr);
                        }
                    }

                } catch (JSONException je) {}

            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the previous rows stay visible and any queued text is still fetched
                // through searchDone.
                searchDone();
                progressView.setVisibility(View.GONE);

            }
        });

    }

    /**
     * Appends the next page of matches; like dataOlder it keeps its reply only while requestId is
     * unchanged and uses the row count as the offset.
     */
    private void dataSearchOlder() {
        final int id = requestId;
        final int lastCount = usrSelectAdapter.getCount();

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(lastCount));
        // searchText is read when the scroll fires, so the page follows whatever term the field
        // holds at that moment.
        params.put("search", searchText);

        asyncHttpClient.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app.example/staf_api/usr/usr_search/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {

                progressView.setVisibility(View.GONE);
                // A first-page request started after this call has raised requestId, so its older
                // page is not appended to the new results.
                if (id != requestId) {
                    return;
                }

                String httpResult = new String(responseBody);

                try {

                    JSONObject responseObject = new JSONObject(httpResult);

                    String resultString = responseObject.getString("usr_list");
                    JSONArray resultArray = new JSONArray(resultString);

                    if (resultArray.length() > 0) for (int i=0; i < resultArray.length(); i++) {
                        String resultUsr = resultArray.getString(i);
                        Usr usr = new Usr(resultUsr);

                        // Merging by uxid keeps a row that appears on two overlapping pages from
                        // showing twice.
                        if (usrSelectAdapter.exists(usr.getUxid())) {
                            usrSelectAdapter.update(usr);
                        } else {
                            usrSelectAdapter.add(usr);
                        }
                    }

                } catch (JSONException je) {}

            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
                // As in dataOlder, a failure only hides the progress bar and leaves the list
                // unchanged.
                progressView.setVisibility(View.GONE);

            }
        });

    }
}
