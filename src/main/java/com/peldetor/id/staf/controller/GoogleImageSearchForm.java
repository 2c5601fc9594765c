/*
 * Shows a full-screen dialog that searches images for a text and returns the URL of the row the
 * user picks. `open` builds the dialog and fills the view fields. It then runs a first search, and
 * both the keyboard's search action and that first call go through `imageSearch`. `imageSearch`
 * posts the text to the server and refills the shared adapter from the JSON reply. The positive
 * action hands `mGimage`'s URL to the caller's `OnSelect`. `progressView` and `googleImageAdapter`
 * are set only inside `onBuildDone`, so `imageSearch` must not run before the dialog is built.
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

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.GoogleImageAdapter;
import com.peldetor.id.staf.model.Gimage;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ListView;
import com.norritec.mymaterial.widget.ProgressView;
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

public class GoogleImageSearchForm {
  Context mContext;
  /**
   * Holds the trimmed content of the search field; the text watcher keeps it current and the
   * search action reads it instead of the view.
   */
  String mSearchText = "";

  public GoogleImageSearchForm(Context context) {
    mContext = context;
  }

  public interface OnSelect {
    void onImage(String imageUrl);
  }

  ProgressView progressView;
  ListView listView;
  /**
   * Last row the user tapped; the positive action reads its URL, and it is replaced only by a list
   * click.
   */
  Gimage mGimage = new Gimage();
  GoogleImageAdapter googleImageAdapter;

  /**
   * Opens the dialog seeded with `searchText` and searches for it right away; `onSelect` is called
   * at most once per dialog, just before it closes.
   */
  public void open(String searchText, final OnSelect onSelect) {
    mSearchText = searchText;
    Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
      @Override
      protected void onBuildDone(final Dialog dialog) {
        dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final EditText edtSearch = (EditText) dialog.findViewById(R.id.edtSearch);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
          @Override
          public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the search action is consumed; other editor actions return false so the default
            // handling still runs.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
              // A blank field sends no request, but the action is still reported as handled.
              if (!TextUtils.isEmpty(mSearchText)) {
                imageSearch(mSearchText);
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
            // Trimming here means a query made only of spaces becomes empty and is skipped by the
            // search action.
            mSearchText = s.toString().trim();
          }

          @Override
          public void afterTextChanged(Editable s) {

          }
        });
        progressView = (ProgressView) dialog.findViewById(R.id.progressView);
        listView = (ListView) dialog.findViewById(R.id.listView);
        // The adapter starts with an empty list and is reused; each reply clears it and adds the
        // new rows.
        googleImageAdapter = new GoogleImageAdapter(mContext, R.layout.google_image_adapter, new LinkedList<Gimage>());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mGimage = googleImageAdapter.getItem(position);
          }
        });
        listView.setAdapter(googleImageAdapter);
        dialog.positiveActionClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The dialog closes only when a URL has been chosen; without one, the click does
            // nothing.
            if (!TextUtils.isEmpty(mGimage.getUrl())) {
              onSelect.onImage(mGimage.getUrl());
              dialog.dismiss();
            }
          }
        });
        dialog.neutralActionClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();
          }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
          }
        });
        // Setting the text fires the watcher, so `mSearchText` is already trimmed when the first
        // search runs on the next lines.
        edtSearch.setText(mSearchText);
        edtSearch.setSelectAllOnFocus(true);
        // The first search runs even if the text is empty, unlike the keyboard path.
        imageSearch(mSearchText);
      }
    };

    builder
      .positiveAction("GUNAKAN GAMBAR")
      .neutralAction("TUTUP")
      .contentView(R.layout.google_image_search_form)
    ;
    Dialog dialog = builder.build(mContext);
    dialog.show();
  }

  /**
   * Each call makes a new client that uses the app's persistent cookie store, so the server sees
   * the same session cookies as other requests.
   */
  private void imageSearch(String searchText) {
    final AsyncHttpClient client = new AsyncHttpClient();
    PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
    client.setCookieStore(myCookieStore);
    AppPreferences appPreferences = new AppPreferences(mContext);
    String protocolHost = appPreferences.getString("protocolHost", "https://");
    RequestParams params = new RequestParams();
    params.put("search", searchText);
    client.post(protocolHost + "shop-server.example/staf_api/product/product_google_image_search/", params, new AsyncHttpResponseHandler() {

      @Override
      public void onStart() {
        // called before request is started
        progressView.setVisibility(View.VISIBLE);
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // called when response HTTP status is "200 OK"
        progressView.setVisibility(View.GONE);
        // The body is decoded with the platform default charset, which on Android is UTF-8.
        String result = new String(responseBody);
        try {
          JSONObject jsonObjectResult = new JSONObject(result);
          // Reading `image_list` with `getString` and parsing it again accepts the list either as
          // a nested JSON array or as a string that holds one.
          String string_image_list = jsonObjectResult.getString("image_list");
          JSONArray array_image_list = new JSONArray(string_image_list);
          // hapus semua image sebelumnya
          googleImageAdapter.clear();
          if (array_image_list.length() > 0) {
            for (int i = 0; i < array_image_list.length(); i++) {
              // Each element's string form is used as-is as an image URL.
              String gambar_obj = array_image_list.getString(i);
              Gimage gimage = new Gimage();
              gimage.setUrl(gambar_obj);
              googleImageAdapter.add(gimage);
            }
          }
        } catch (JSONException ignore) {
        }
      }

      @Override
      public void onRetry(int retryNo) {
        // called when request is retried
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // On failure only the spinner is hidden; rows from an earlier search stay in the list.
        progressView.setVisibility(View.GONE);
      }
    });
  }

}
