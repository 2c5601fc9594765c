/*
 * Shows the member list as Usr rows in a RecyclerView, filled first from a cached reply kept in
 * AppPreferences and then from the server, with typed search, paging on scroll and a bottom sheet
 * of contact actions per member. First-page requests (dataLoad for an empty search box, dataSearch
 * otherwise) clear the adapter and replace its rows, while dataOlder and dataSearchOlder send the
 * current row count as last_count and merge the next page by uxid. The text watcher and view
 * creation set onSearch before starting a first-page request; edits made while it is set only
 * raise searchPending, and each first-page handler clears onSearch and calls runPendingSearch to
 * replay the latest text. listRequest numbers first-page requests so that a reply to an older one
 * is ignored.
 */
package com.peldetor.id.staf.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.UsrRecyclerAdapter;
import com.peldetor.id.staf.controller.SellProductByUsrForm;
import com.peldetor.id.staf.model.Usr;
import com.peldetor.id.staf.utils.EndlessRecyclerViewScrollListener;
import com.norritec.mybottomsheet.BottomSheet;
import com.norritec.mybroadcast.AppMessageSender;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.myutils.AppPreferences;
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

public class FragmentUsr extends Fragment {
    /**
     * Holds the rows on screen; first-page replies clear it, later pages and the cache are merged
     * into it by uxid through exists, update and add.
     */
    UsrRecyclerAdapter usrRecyclerAdapter;
    AppPreferences appPreferences;
    Context mContext;

    ProgressView progressView;
    ImageView imageEmpty;

    /**
     * Trimmed text of the search box, rewritten on every keystroke; empty means full-list mode,
     * which also decides which endpoint scrolling pages through.
     */
    String searchText = "";
    /**
     * True while a first-page request started by the text watcher, view creation or
     * runPendingSearch waits for its reply; the success and failure handlers of dataLoad and
     * dataSearch clear it.
     */
    boolean onSearch = false;
    /**
     * Set when the text changes while onSearch is true, so the edit is searched once the current
     * reply arrives instead of starting a second request.
     */
    boolean searchPending = false;
    /**
     * Incremented for each first-page request, and each handler keeps its own number. For example
     * a load takes 1 and a search typed during it takes 2; when the load answers, 1 differs from 2
     * and its rows are not applied.
     */
    int listRequest = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

         return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        appPreferences = new AppPreferences(mContext);
        // Asks AppMessageSender to set the action bar title for this screen.
        new AppMessageSender(mContext).setActionBarTitle("Member");

        View view = inflater.inflate(R.layout.sika_f_fragment_usr, container, false);
        // Forces the root to fill its parent whatever layout params the inflater produced.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressView = view.findViewById(R.id.progressView);
        imageEmpty = view.findViewById(R.id.imageEmpty);

        EditText edtSearch = (EditText) view.findViewById(R.id.edtSearch);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard search key starts a request at once; it neither checks nor sets
                // onSearch, so it can run beside one already in flight, and listRequest then keeps
                // only the newest reply.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(searchText)) {
                        dataSearch(searchText);
                    } else {
                        dataLoad();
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
                // Trimming makes input of only spaces count as empty, which selects the full list
                // instead of a search.
                searchText = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The first change starts a request; further changes during it only flag. Typing
                // "a" then "ab" quickly searches "a", marks "ab" pending, and searches "ab" when
                // the first reply comes back.
                if (!onSearch) {
                    onSearch = true;
                    if (!TextUtils.isEmpty(searchText)) {
                        dataSearch(searchText);
                    } else {
                        dataLoad();
                    }
                } else {
                    searchPending = true;
                }
            }
        });

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Pages through the mode currently on screen: the full list when the box is empty,
                // otherwise the search results for the current text.
                if (TextUtils.isEmpty(searchText)) {
                    dataOlder();
                } else {
                    dataSearchOlder(searchText);
                }
            }
        });
        // Starts empty; dataLoad fills it first from the cache and then from the server.
        usrRecyclerAdapter = new UsrRecyclerAdapter(mContext, new ArrayList<Usr>());
        recyclerView.setAdapter(usrRecyclerAdapter);
        usrRecyclerAdapter.setOnItemClickListener(new UsrRecyclerAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(Usr usr) {
                usrOption(usr);
            }
        });

        FloatingActionButton fab_location = (FloatingActionButton) view.findViewById(R.id.fab_location);
        fab_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        FloatingActionButton fab_import = (FloatingActionButton) view.findViewById(R.id.fab_import);
        fab_import.hide();

        // Runs on every creation of the view, so returning to this screen shows the cache and
        // fetches again.
        // Text typed before it answers is searched once it ends.
        onSearch = true;
        dataLoad();

        return view;
    }

    /**
     * Runs only when an edit was deferred and no first-page request is outstanding; it reads
     * searchText at call time, so several deferred edits collapse into one request for the latest
     * text.
     */
    private void runPendingSearch() {
        if (searchPending && !onSearch) {
            searchPending = false;
            onSearch = true;
            if (!TextUtils.isEmpty(searchText)) {
                dataSearch(searchText);
            } else {
                dataLoad();
            }
        }
    }

    /**
     * Shows the cached reply at once, then posts for the first page; the server reply replaces the
     * cached rows.
     */
    private void dataLoad() {
        // Load data cache
        String ssUsrList = appPreferences.getString("usr_list", "");
        // The cache holds the whole last server reply under "usr_list", so it is parsed the same
        // way as a live response; a parse error leaves the list as it was.
        if (!TextUtils.isEmpty(ssUsrList)) {
            try {
                JSONObject jUsrList = new JSONObject(ssUsrList);
                String usr_list = jUsrList.getString("usr_list");
                JSONArray ajUsrList = new JSONArray(usr_list);
                if (ajUsrList.length() > 0) {
                    for (int v=0;v< ajUsrList.length();v++) {
                        String ssUsr = ajUsrList.getString(v);
                        Usr usr = new Usr(ssUsr);
                        // Updating an existing uxid instead of adding keeps one row per member.
                        if (usrRecyclerAdapter.exists(usr.getUxid())) {
                            usrRecyclerAdapter.update(usr);
                        } else {
                            usrRecyclerAdapter.add(usr);
                        }
                    }
                    imageEmpty.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
            }
        }

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        // last_count 0 asks for the first page.
        params.put("last_count", 0);

        AppPreferences appPreferences = new AppPreferences(mContext);
        String serverHost = appPreferences.getString("protocolHost", "https://") +
                "staffdesk.example/staf_api/usr/usr_list/";
        // The number is taken before posting, so any later first-page request makes this reply
        // stale.
        final int request = ++listRequest;
        client.post(serverHost, params, new AsyncHttpResponseHandler() {
            @Override
            public void onRetry(int retryNo) {

            }

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Cleared before the staleness check, so even a dropped reply lets a new request
                // start.
                onSearch = false;
                if (request != listRequest) {
                    return;
                }
                // Clearing here discards the cached rows so the server list replaces rather than
                // extends them.
                usrRecyclerAdapter.clear();
                progressView.setVisibility(View.GONE);
                String sResponse = new String(responseBody);
                try {
                    JSONObject jResponse = new JSONObject(sResponse);
                    String usr_list = jResponse.getString("usr_list");
                    JSONArray ajUsrList = new JSONArray(usr_list);
                    if (ajUsrList.length() > 0) {
                        for (int v=0;v< ajUsrList.length();v++) {
                            String ssUsr = ajUsrList.getString(v);
                            Usr usr = new Usr(ssUsr);
                            if (usrRecyclerAdapter.exists(usr.getUxid())) {
                                usrRecyclerAdapter.update(usr);
                            } else {
                                usrRecyclerAdapter.add(usr);
                            }
                        }
                        imageEmpty.setVisibility(View.GONE);
                    } else {
                        imageEmpty.setVisibility(View.VISIBLE);
                    }
                    // Saved only after usr_list parsed, because a JSONException jumps past this
                    // line; a malformed reply never overwrites the cache.
                    FragmentUsr.this.appPreferences.saveString("usr_list", sResponse);
                } catch (JSONException e) {
                }
                // Called last so any deferred edit runs after this reply has been applied.
                runPendingSearch();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                onSearch = false;
                progressView.setVisibility(View.GONE);
                // The cached rows stay on screen when the refresh fails.
                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                runPendingSearch();
            }
        });
    }
    /**
     * Asks for the rows after those already shown: with 20 rows on screen it sends last_count 20.
     * It takes no listRequest number and leaves onSearch alone, so its reply is merged whenever it
     * arrives.
     */
    private void dataOlder() {
        int count = usrRecyclerAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("last_count", count);

        AppPreferences appPreferences = new AppPreferences(mContext);
        String serverHost = appPreferences.getString("protocolHost", "https://") +
                "staffdesk.example/staf_api/usr/usr_list/";
        client.post(serverHost, params, new AsyncHttpResponseHandler() {
            @Override
            public void onRetry(int retryNo) {

            }

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Rows are merged by uxid, so a page overlapping rows already shown updates them
                // instead of duplicating them.
                progressView.setVisibility(View.GONE);
                String sResponse = new String(responseBody);
                try {
                    JSONObject jResponse = new JSONObject(sResponse);
                    String usr_list = jResponse.getString("usr_list");
                    JSONArray ajUsrList = new JSONArray(usr_list);
                    if (ajUsrList.length() > 0) {
                        for (int v=0;v< ajUsrList.length();v++) {
                            String ssUsr = ajUsrList.getString(v);
                            Usr usr = new Usr(ssUsr);
                            if (usrRecyclerAdapter.exists(usr.getUxid())) {
                                usrRecyclerAdapter.update(usr);
                            } else {
                                usrRecyclerAdapter.add(usr);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                // A failed page adds nothing; the next scroll that reaches the end can request it
                // again.
                progressView.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Same first-page flow as dataLoad against the search endpoint with the text sent as search,
     * but without reading or writing the cache.
     */
    private void dataSearch(String search) {
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("last_count", 0);
        params.put("search", search);

        AppPreferences appPreferences = new AppPreferences(mContext);
        String serverHost = appPreferences.getString("protocolHost", "https://") +
                "staffdesk.example/staf_api/usr/usr_search/";
        // Shares the counter with dataLoad, so a search and a full load cancel each other's older
        // replies.
        final int request = ++listRequest;
        client.post(serverHost, params, new AsyncHttpResponseHandler() {
            @Override
            public void onRetry(int retryNo) {

            }

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A search reply replaces the whole list, just as the full load does; a reply to
                // an older request is dropped, so the latest request's results stay shown.
                onSearch = false;
                if (request != listRequest) {
                    return;
                }
                usrRecyclerAdapter.clear();
                progressView.setVisibility(View.GONE);
                String sResponse = new String(responseBody);
                try {
                    JSONObject jResponse = new JSONObject(sResponse);
                    String usr_list = jResponse.getString("usr_list");
                    JSONArray ajUsrList = new JSONArray(usr_list);
                    if (ajUsrList.length() > 0) {
                        for (int v=0;v< ajUsrList.length();v++) {
                            String ssUsr = ajUsrList.getString(v);
                            Usr usr = new Usr(ssUsr);
                            if (usrRecyclerAdapter.exists(usr.getUxid())) {
                                usrRecyclerAdapter.update(usr);
                            } else {
                                usrRecyclerAdapter.add(usr);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
                runPendingSearch();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                // No rows are cleared on failure, so the previous list stays; the pending edit
                // still runs.
                onSearch = false;
                progressView.setVisibility(View.GONE);
                runPendingSearch();
            }
        });
    }
    /**
     * Pages within the current search: the row count is sent as last_count together with the same
     * text, and results are merged as in dataOlder.
     */
    private void dataSearchOlder(String search) {
        int count = usrRecyclerAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("last_count", count);
        params.put("search", search);

        AppPreferences appPreferences = new AppPreferences(mContext);
        String serverHost = appPreferences.getString("protocolHost", "https://") +
                "staffdesk.example/staf_api/usr/usr_search/";
        client.post(serverHost, params, new AsyncHttpResponseHandler() {
            @Override
            public void onRetry(int retryNo) {

            }

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // No staleness check here, so a page that returns after the search text has
                // changed is still merged into the list.
                progressView.setVisibility(View.GONE);
                String sResponse = new String(responseBody);
                try {
                    JSONObject jResponse = new JSONObject(sResponse);
                    String usr_list = jResponse.getString("usr_list");
                    JSONArray ajUsrList = new JSONArray(usr_list);
                    if (ajUsrList.length() > 0) {
                        for (int v=0;v< ajUsrList.length();v++) {
                            String ssUsr = ajUsrList.getString(v);
                            Usr usr = new Usr(ssUsr);
                            if (usrRecyclerAdapter.exists(usr.getUxid())) {
                                usrRecyclerAdapter.update(usr);
                            } else {
                                usrRecyclerAdapter.add(usr);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Posts the member's uxid to the delete endpoint and removes the row only when the server
     * answers with status "OK".
     */
    private void dataDelete(final Usr usr) {
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("usr_uxid", usr.getUxid());

        AppPreferences appPreferences = new AppPreferences(mContext);
        String serverHost = appPreferences.getString("protocolHost", "https://") +
                "staffdesk.example/staf_api/usr/usr_delete/";
        client.post(serverHost, params, new AsyncHttpResponseHandler() {
            @Override
            public void onRetry(int retryNo) {

            }

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);
                String sResponse = new String(responseBody);
                try {
                    JSONObject jResponse = new JSONObject(sResponse);
                    // The message is read in its own try so a reply without it still reaches the
                    // status check.
                    try {
                        String message = jResponse.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {

                    }
                    // Status
                    String status = jResponse.getString("status");
                    // A missing status throws into the outer catch, leaving the row in place.
                    if (status.equals("OK")) {
                        usrRecyclerAdapter.delete(usr.getUxid());
                        // Shows the empty image once the last row is gone.
                        if (usrRecyclerAdapter.getCount()==0) {
                            imageEmpty.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Opens a bottom sheet titled with the member's real name; the listener receives the chosen
     * menu item's id as which.
     */
    private void usrOption(final Usr usr) {
        new BottomSheet.Builder(getActivity()).title(usr.getRealname()).sheet(R.menu.sika_sheet_usr).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case R.id.call:
                        Intent intentCall = new Intent(Intent.ACTION_DIAL);
                        // ACTION_DIAL only fills the dialer with the stored whatsapp number; the
                        // user still places the call.
                        intentCall.setData(Uri.parse("tel:" + usr.getWhatsapp()));
                        startActivity(intentCall);
                        break;

                    case R.id.sms:
                        Intent intentSms = new Intent(Intent.ACTION_VIEW);
                        // Opens the messaging app with the same number prefilled through the
                        // address extra.
                        intentSms.setType("vnd.android-dir/mms-sms");
                        intentSms.putExtra("address", usr.getWhatsapp());
                        startActivity(intentSms);
                        break;

                    case R.id.wa:
                        // Nothing happens when the member has no number.
                        if (!TextUtils.isEmpty(usr.getWhatsapp())) {
                            String wa = usr.getWhatsapp();
                            String firstDight = wa.substring(0,1);
                            String url;
                            // A leading "0" is replaced by "62": "08123" becomes "628123"; any
                            // other number, such as "628123", is used as stored.
                            if (firstDight.equals("0")) {
                                String lastDight = wa.substring(1, wa.length());
                                url = "https://api.whatsapp.com/send?phone=" + "62" + lastDight;
                            } else {
                                url = "https://api.whatsapp.com/send?phone="+wa;
                            }

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        }
                        break;

                    case R.id.email:
                        // Checked before sending so the mail app never opens with an empty or
                        // malformed recipient; otherwise a toast names the member.
                        if (isValidEmail(usr.getEmail())) {
                            Intent intentMail = new Intent(Intent.ACTION_SEND);
                            intentMail.setType("plain/text");
                            // EXTRA_EMAIL takes an array of recipients, here just the member's
                            // address.
                            intentMail.putExtra(Intent.EXTRA_EMAIL, new String[] { usr.getEmail() });
                            startActivity(Intent.createChooser(intentMail, "Send mail..."));
                        } else {
                            Toast.makeText(mContext, usr.getRealname()+" tidak memiliki alamat email yang valid", Toast.LENGTH_LONG).show();
                        }
                        break;

                    case R.id.data:
                        // Opens the sales form for this member's uxid.
                        new SellProductByUsrForm(mContext).open(usr.getUxid());
                        break;

                }
            }
        }).show();
    }

    /**
     * Empty or null input returns false before the matcher runs; otherwise the whole text must
     * match Patterns.EMAIL_ADDRESS, not just part of it.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
}
