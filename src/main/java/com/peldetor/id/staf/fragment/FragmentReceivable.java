/*
 * Keeps a list of general receivables in step with the server and serves their payment and history
 * dialogs. dataLoad first shows the last first-page response saved in preferences, then calls
 * dataPost(0). That first page clears the list, is merged in by show, and, when it parses, decides
 * the empty image and replaces the saved copy. Scrolling calls dataPost with the current row count
 * to append later pages. Adding a receivable, paying one or changing its history all end in
 * dataLoad, so the list and the total are refreshed after each change.
 */
package com.peldetor.id.staf.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.ReceivableRecyclerAdapter;
import com.peldetor.id.staf.controller.PaymentReceivableForm;
import com.peldetor.id.staf.controller.PaymentReceivableHistoryPage;
import com.peldetor.id.staf.controller.ReceivableForm;
import com.peldetor.id.staf.model.Receivable;
import com.peldetor.id.staf.utils.EndlessRecyclerViewScrollListener;
import com.norritec.mybottomsheet.BottomSheet;
import com.norritec.mybroadcast.AppMessageSender;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.pixplicity.fontview.FontAppCompatTextView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that lists general receivables with the pending total, pages through them and offers
 * payment and payment history for each one through a bottom sheet. Every list request shares the
 * same response shape: a "receivable_list" array of receivable JSON strings and a numeric
 * "total_pending".
 */
public class FragmentReceivable extends Fragment {

    Context mContext;
    /**
     * Holds the saved first-page response under "receivable_list" between openings of the screen.
     */
    AppPreferences appPreferences;
    ReceivableRecyclerAdapter receivableRecyclerAdapter;

    ProgressView progressView;
    ImageView imageEmpty;
    /**
     * Shows "total_pending" formatted by StringFunc.toRupiah. It is updated by every response that
     * carries that key, including later pages.
     */
    FontAppCompatTextView txtTotal;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only stores the context. The view and data are set up in onCreateView.
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so the add item from onCreateOptionsMenu is shown and its clicks reach
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The debt screen's menu holds only the add item, which is all this screen needs.
        inflater.inflate(R.menu.sika_menu_fragment_debt, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only menu_add has an action. Every item is still reported as handled, because true is
        // returned for all of them.
        switch(item.getItemId()) {
            case R.id.menu_add:
                // After the new receivable is saved, dataLoad rebuilds the list so the new row and
                // the new total appear.
                new ReceivableForm(mContext).open(
                        new ReceivableForm.OnSave() {
                            @Override
                            public void onFinish() {
                                dataLoad();
                            }
                        }
                );
                break;
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle bundle) {
        final View root;

        mContext = getActivity();

        appPreferences = new AppPreferences(mContext);

        AppMessageSender appMessageSender = new AppMessageSender(mContext);
        appMessageSender.setActionBarTitle("Piutang Umum");

        root = inflater.inflate(R.layout.sika_f_fragment_receivable, container, false);
        // The root is forced to fill its parent in both dimensions, whatever the layout file sets.
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressView = (ProgressView) root.findViewById(R.id.progressView);
        imageEmpty   = (ImageView) root.findViewById(R.id.imageEmpty);
        txtTotal     = (FontAppCompatTextView) root.findViewById(R.id.txtTotal);

        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The offset is the number of rows already shown. For example, 20 rows sends
                // last_count=20 for the next page.
                dataPost(receivableRecyclerAdapter.getCount());
            }
        });

        receivableRecyclerAdapter = new ReceivableRecyclerAdapter(mContext, new ArrayList<Receivable>());
        recyclerView.setAdapter(receivableRecyclerAdapter);
        receivableRecyclerAdapter.setOnItemClickListener(new ReceivableRecyclerAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(Receivable receivable) {
                // Every row opens the same action sheet for its receivable.
                option(receivable);
            }
        });

        // Runs on each view creation, so saved rows appear at once while the first page is
        // fetched.
        dataLoad();

        return root;
    }

    /**
     * Adds the receivables of a list response to the adapter, replacing rows with the same uxid,
     * and shows its total. Returns how many receivables the response held, or -1 when
     * "receivable_list" did not parse.
     */
    private int show(JSONObject object) {
        // Starting at -1 lets callers tell a list that did not parse from an empty one, which
        // returns 0.
        int count = -1;
        try {
            JSONArray jsonArray = new JSONArray(object.getString("receivable_list"));
            count = jsonArray.length();
            for (int i = 0; i < jsonArray.length(); i++) {
                Receivable receivable = new Receivable(jsonArray.getString(i));
                // Matching by uxid replaces a receivable that appears again, whether from the
                // saved copy or an overlapping page, instead of showing it twice.
                if (receivableRecyclerAdapter.exists(receivable.getUxid())) {
                    receivableRecyclerAdapter.update(receivable);
                } else {
                    receivableRecyclerAdapter.add(receivable);
                }
            }
        } catch (JSONException e) { }

        // The total is parsed in its own try, so a reply missing one key still applies the other.
        // A missing total leaves the previous text.
        try {
            txtTotal.setText(StringFunc.toRupiah(object.getDouble("total_pending")));
        } catch (JSONException e) { }
        // The count includes rows that only replaced existing ones, so it is the size of the
        // response, not the number added.
        return count;
    }

    /**
     * Shows the last saved list response first, then fetches the first page and rebuilds the list
     * from it.
     */
    private void dataLoad() {
        // An empty string means no response has been saved yet, and the saved copy is skipped.
        String json = appPreferences.getString("receivable_list", "");
        if(!TextUtils.isEmpty(json)) {
            try {
                // The saved copy can only hide the empty image. Showing it is left to the network
                // reply.
                if (show(new JSONObject(json)) > 0) {
                    imageEmpty.setVisibility(View.GONE);
                }
            } catch(JSONException e) { }
        }
        // The saved rows stay on screen until this request succeeds. On failure they remain, along
        // with the toast.
        dataPost(0);
    }

    /**
     * Fetches the page after the lastCount rows shown. The first page (lastCount 0) rebuilds the
     * list, is kept for the next start when it parses, and tells a failed connection.
     */
    private void dataPost(final int lastCount) {
        AsyncHttpClient client = new AsyncHttpClient();

        // The persistent cookie store sends the stored cookies, so the request carries the app's
        // session.
        client.setCookieStore(new PersistentCookieStore(this.mContext));
        RequestParams rp = new RequestParams();
        rp.put("last_count", lastCount);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app-host.example/staf_api/pending/receivable_list/", rp, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Clearing happens before parsing, so an unparsable first page leaves the list
                // empty and is not saved.
                if (lastCount == 0) receivableRecyclerAdapter.clear();
                progressView.setVisibility(View.GONE);

                String json = new String(bytes);
                try {
                    int count = show(new JSONObject(json));
                    // The empty image and the saved copy follow only a first page whose list
                    // parsed. For example, a reply with an empty "receivable_list" gives count 0,
                    // so the empty image is shown and that empty reply is saved for the next
                    // start.
                    if (lastCount == 0 && count >= 0) {
                        imageEmpty.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
                        // The raw body is saved unchanged, and dataLoad parses it again on the
                        // next start.
                        appPreferences.saveString("receivable_list", json);
                    }
                } catch (JSONException e) { }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                progressView.setVisibility(View.GONE);

                // Only the first page reports a failed connection. Failed later pages are silent
                // and keep the rows shown.
                if (lastCount == 0) Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRetry(int i) {

            }
        });
    }

    /**
     * Opens the action sheet of one receivable: its payment form and its payment history.
     */
    private void option(final Receivable receivable) {
        // The sheet is titled with the contact's real name. The which argument is the id of the
        // chosen item from sika_sheet_receivable.
        new BottomSheet.Builder(getActivity()).title(receivable.getContactRealname()).sheet(R.menu.sika_sheet_receivable).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case R.id.history:
                        history(receivable);
                        break;

                    case R.id.payment:
                        // The payment form receives the receivable, and onFinish runs after a
                        // payment is made.
                        new PaymentReceivableForm(mContext).open(receivable, new PaymentReceivableForm.OnPay() {
                            @Override
                            public void onFinish() {
                                // As on the debt screen: reload, then show the history of the
                                // receivable just paid.
                                dataLoad();
                                // The history opens for the same receivable object captured before
                                // the reload, not a row from the new response.
                                history(receivable);
                            }
                        });
                        break;
                }
            }
        }).show();
    }

    /**
     * Opens the payment history of one receivable; a change there reloads the list.
     */
    private void history(Receivable receivable) {
        // The history page receives the receivable, and its onUpdate callback is the only way it
        // changes this screen.
        new PaymentReceivableHistoryPage(mContext).open(receivable, new PaymentReceivableHistoryPage.OnHistory() {
            @Override
            public void onUpdate() {
                // Any change in the history reloads the first page, which also refreshes the
                // pending total.
                dataLoad();
            }
        });
    }
}
