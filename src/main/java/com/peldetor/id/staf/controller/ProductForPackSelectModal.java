/*
 * Shows a full-screen dialog where the user picks a product from a server list that loads page by
 * page and can be narrowed by typed search text. Opening the dialog binds the views and requests
 * the first page. Each text change or search key then starts a first-page load or search; while
 * one is in flight, the text is marked pending and sendPendingText sends it when that request
 * ends. Scrolling down appends the next page, using the adapter's row count as the offset and the
 * current requestId, so the reply is dropped once a newer first-page request has begun. Tapping a
 * row hands its Product to the caller's OnSelect and closes the dialog.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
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
import com.peldetor.id.staf.adapter.ProductBuySelectAdapter;
import com.peldetor.id.staf.model.Product;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.listener.ListViewListener;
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

public class ProductForPackSelectModal {
	Context mContext;
	/**
	 * Text as last typed, trimmed. Empty means the plain list endpoint is used instead of the
	 * search endpoint.
	 */
	String mSearchText = "";
	/**
	 * Sent as category_name when not empty. Only the two-argument open sets it, so a later
	 * open(OnSelect) keeps the category from an earlier call.
	 */
	String mCategoryName = "";
	/**
	 * True while a first-page load or search is in flight. Only productLoad and productSearch
	 * clear it, on success or failure, so further keystrokes start no new request until the
	 * current one finishes.
	 */
	boolean onSearch = false;
	/**
	 * Set when the text changed or the search key was pressed; sendPendingText clears it once it
	 * actually sends a request.
	 */
	boolean mPendingText = false;
	/**
	 * Numbers the first-page requests; a reply is applied only while its request is the latest.
	 */
	int requestId = 0;
	AppPreferences appPreferences;
	/**
	 * Both are bound in onBuildDone and used by every request handler, so no request may start
	 * before the dialog is built.
	 */
	ProgressView progressView;
	ProductBuySelectAdapter cloudProductBuySelectAdapter;

	public ProductForPackSelectModal(Context context) {
		mContext = context;
		this.appPreferences = new AppPreferences(mContext);
	}

	/**
	 * Receives the product of the tapped row, just before the dialog is dismissed.
	 */
	public interface OnSelect {
		void onClick(Product product);
	}

	/**
	 * Stores the category filter for this and every later request, then opens the dialog.
	 */
	public void open(String categoryName, final OnSelect onSelect) {
		mCategoryName = categoryName;
		open(onSelect);
	}

	public void open(final OnSelect onSelect) {

		SimpleDialog.Builder builder = new SimpleDialog.Builder(
				R.style.Material_App_Dialog_Light) {
			@Override
			protected void onBuildDone(final Dialog dialog) {

				// Makes the dialog fill the screen in both directions.
				dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);

				progressView = (ProgressView) dialog
						.findViewById(R.id.progressView);
				EditText edtSearch = (EditText) dialog
						.findViewById(R.id.edtSearch);

				edtSearch
						.setOnEditorActionListener(new TextView.OnEditorActionListener() {
							@Override
							public boolean onEditorAction(TextView v,
														  int actionId, KeyEvent event) {
								if (actionId == EditorInfo.IME_ACTION_SEARCH) {
									// Search and load are chosen by the trimmed text, so text that
									// is only spaces loads the plain list. Like typing, it waits
									// for a pending request.
									mPendingText = true;
									sendPendingText();
									return true;
								}
								return false;
							}
						});
				edtSearch.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
											  int before, int count) {
						// Trimmed here so afterTextChanged, which runs after this, and the scroll
						// listener both see the same value; "  ab " is sent as "ab".
						mSearchText = s.toString().trim();
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
												  int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Text typed while a request is pending is not sent then. It goes out once
						// that request completes.
						if (onSearch) {
							mPendingText = true;
						} else {
							onSearch = true;
							if (!TextUtils.isEmpty(mSearchText)) {
								productSearch(mSearchText);
							} else {
								productLoad();
							}
						}
					}
				});

				ListView listView = (ListView) dialog
						.findViewById(R.id.listView);
				listView.setListViewScrollListener(new ListViewListener() {
					@Override
					public void onUpScrolling() {

					}

					@Override
					public void onDownScrolling() {
						// Pages the list endpoint while the text is empty and the search endpoint
						// otherwise, passing the current text.
						if (TextUtils.isEmpty(mSearchText)) {
							productLoadOlder();
						} else {
							productSearchOlder(mSearchText);
						}
					}
				});
				// Starts empty. Its row count is the paging offset, and first-page replies replace
				// its contents.
				cloudProductBuySelectAdapter = new ProductBuySelectAdapter(
						mContext, R.layout.sika_a_product_select_adapter,
						new LinkedList<Product>());
				listView.setAdapter(cloudProductBuySelectAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
											View view, int i, long l) {
						// Row i of the list maps directly to item i of the adapter, since the list
						// shows nothing else.
						Product selected = cloudProductBuySelectAdapter.getItem(i);
						onSelect.onClick(selected);
						dialog.dismiss();
					}
				});

				dialog.positiveActionClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				edtSearch.setVisibility(View.VISIBLE);
				edtSearch.requestFocus();

				// The first page loads once the views above are bound, because the handlers use
				// progressView and the adapter. Text typed before it completes goes out then.
				onSearch = true;
				productLoad();
			}
		};

		builder.positiveAction("TUTUP").contentView(
				R.layout.sika_mdl_product_select_modal);
		builder.build(mContext).show();
	}

	private void productLoad() {
		// The pre-increment gives this request a new number, which makes every earlier reply
		// stale, including next-page replies still in flight.
		final int id = ++requestId;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setCookieStore(new PersistentCookieStore(mContext));

		AppPreferences appPreferences = new AppPreferences(mContext);

		RequestParams params = new RequestParams();
		if (!TextUtils.isEmpty(mCategoryName)) {
			params.put("category_name", mCategoryName);
		}
		// Offset 0 asks for the first page; the next-page calls send the adapter's row count
		// instead.
		params.put("last_count", 0);

		client.post(
				appPreferences.getString("protocolHost", "https://")
						+ "store.example/staf_api/product/product_for_pack_list/",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						progressView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onRetry(int retryNo) {
						// called when request is retried
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						// onSearch is cleared before sendPendingText so that pending text can go
						// out. If it does, requestId advances and the check below drops this
						// reply: with requestId 1 on open and "a" typed meanwhile, productSearch
						// raises it to 2, reply 1 is discarded, and the progress view stays shown
						// for the new request.
						onSearch = false;
						sendPendingText();
						if (id != requestId) {
							return;
						}
						// A first-page reply replaces the list rather than appending to it.
						cloudProductBuySelectAdapter.clear();
						progressView.setVisibility(View.GONE);
						String response = new String(responseBody);
						try {
							JSONObject jsonObj = new JSONObject(response);
							String productList = jsonObj
									.getString("product_list");
							JSONArray jArr = new JSONArray(productList);

							if (jArr.length() > 0) {
								for (int i = 0; i < jArr.length(); i++) {
									String object = jArr.getString(i);
									Product product = new Product(object);

									// Rows are matched by uxid, so a product already listed is
									// updated in place instead of being added twice.
									if (cloudProductBuySelectAdapter
											.exists(product.getUxid())) {
										cloudProductBuySelectAdapter
												.update(product);
									} else {
										cloudProductBuySelectAdapter.add(product);
									}
								}
							}
						} catch (JSONException e) {
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						// Clearing the flag lets pending text still be sent after a failure; the
						// list keeps its current rows.
						onSearch = false;
						progressView.setVisibility(View.GONE);
						sendPendingText();
					}
				});
	}

	/**
	 * Sends only when no first-page request is in flight. It chooses search or plain load by
	 * mSearchText at send time, so several keystrokes made during one request collapse into a
	 * single request carrying the latest text.
	 */
	private void sendPendingText() {
		if (mPendingText && !onSearch) {
			mPendingText = false;
			onSearch = true;
			if (!TextUtils.isEmpty(mSearchText)) {
				productSearch(mSearchText);
			} else {
				productLoad();
			}
		}
	}

	/**
	 * Neither paging path touches onSearch, so typing is never held back while a page loads.
	 */
	private void productLoadOlder() {
		// Reads requestId without incrementing it, so paging never invalidates the first page, and
		// this reply is dropped if a newer first-page request starts before it returns.
		final int id = requestId;
		// The offset is the number of rows already shown: with 20 rows, last_count is 20.
		final int mLastCount = cloudProductBuySelectAdapter.getCount();

		AsyncHttpClient client = new AsyncHttpClient();
		client.setCookieStore(new PersistentCookieStore(mContext));

		AppPreferences appPreferences = new AppPreferences(mContext);

		RequestParams params = new RequestParams();
		if (!TextUtils.isEmpty(mCategoryName)) {
			params.put("category_name", mCategoryName);
		}
		params.put("last_count", mLastCount);

		client.post(
				appPreferences.getString("protocolHost", "https://")
						+ "store.example/staf_api/product/product_for_pack_list/",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						progressView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onRetry(int retryNo) {
						// called when request is retried
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						progressView.setVisibility(View.GONE);
						if (id != requestId) {
							return;
						}
						String response = new String(responseBody);
						try {
							JSONObject jsonObj = new JSONObject(response);
							String productList = jsonObj
									.getString("product_list");
							JSONArray jArr = new JSONArray(productList);

							if (jArr.length() > 0) {
								for (int i = 0; i < jArr.length(); i++) {
									String object = jArr.getString(i);
									Product product = new Product(object);

									// Rows are appended without clearing; uxid matching merges any
									// product this page shares with the rows already shown.
									if (cloudProductBuySelectAdapter
											.exists(product.getUxid())) {
										cloudProductBuySelectAdapter
												.update(product);
									} else {
										cloudProductBuySelectAdapter.add(product);
									}
								}
							}
						} catch (JSONException e) {
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						progressView.setVisibility(View.GONE);
					}
				});
	}

	private void productSearch(String searchText) {
		// Uses the same counter as productLoad, so a search and a plain load supersede each other.
		final int id = ++requestId;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setCookieStore(new PersistentCookieStore(mContext));

		AppPreferences appPreferences = new AppPreferences(mContext);

		RequestParams params = new RequestParams();
		if (!TextUtils.isEmpty(mCategoryName)) {
			params.put("category_name", mCategoryName);
		}
		params.put("last_count", 0);
		// The text is passed in rather than read from mSearchText, so the request carries the text
		// as it was when sent.
		params.put("search", searchText);

		client.post(
				appPreferences.getString("protocolHost", "https://")
						+ "store.example/staf_api/product/product_for_pack_search/",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						progressView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onRetry(int retryNo) {
						// called when request is retried
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						// Same order as in productLoad: pending text is sent first, and this reply
						// is dropped if that started a newer request.
						onSearch = false;
						sendPendingText();
						if (id != requestId) {
							return;
						}
						// A search reply replaces whatever list was shown, plain or searched.
						cloudProductBuySelectAdapter.clear();
						progressView.setVisibility(View.GONE);
						String response = new String(responseBody);
						try {
							JSONObject jsonObj = new JSONObject(response);
							String productList = jsonObj
									.getString("product_list");
							JSONArray jArr = new JSONArray(productList);

							if (jArr.length() > 0) {
								for (int i = 0; i < jArr.length(); i++) {
									String object = jArr.getString(i);
									Product product = new Product(object);

									if (cloudProductBuySelectAdapter
											.exists(product.getUxid())) {
										cloudProductBuySelectAdapter
												.update(product);
									} else {
										cloudProductBuySelectAdapter.add(product);
									}
								}
							}
						} catch (JSONException e) {
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						// As in productLoad, pending text may still go out after a failed search.
						onSearch = false;
						progressView.setVisibility(View.GONE);
						sendPendingText();
					}
				});
	}

	/**
	 * Asks the search endpoint for the next page of searchText, offset by the rows shown, and tags
	 * it with the current requestId as productLoadOlder does.
	 */
	private void productSearchOlder(String searchText) {
		final int id = requestId;
		final int mLastCount = cloudProductBuySelectAdapter.getCount();

		AsyncHttpClient client = new AsyncHttpClient();
		client.setCookieStore(new PersistentCookieStore(mContext));

		AppPreferences appPreferences = new AppPreferences(mContext);

		RequestParams params = new RequestParams();
		if (!TextUtils.isEmpty(mCategoryName)) {
			params.put("category_name", mCategoryName);
		}
		params.put("last_count", mLastCount);
		params.put("search", searchText);

		client.post(
				appPreferences.getString("protocolHost", "https://")
						+ "store.example/staf_api/product/product_for_pack_search/",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						progressView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onRetry(int retryNo) {
						// called when request is retried
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						progressView.setVisibility(View.GONE);
						if (id != requestId) {
							return;
						}
						String response = new String(responseBody);
						try {
							JSONObject jsonObj = new JSONObject(response);
							String productList = jsonObj
									.getString("product_list");
							JSONArray jArr = new JSONArray(productList);

							if (jArr.length() > 0) {
								for (int i = 0; i < jArr.length(); i++) {
									String object = jArr.getString(i);
									Product product = new Product(object);

									if (cloudProductBuySelectAdapter
											.exists(product.getUxid())) {
										cloudProductBuySelectAdapter
												.update(product);
									} else {
										cloudProductBuySelectAdapter.add(product);
									}
								}
							}
						} catch (JSONException e) {
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						// A failed page leaves the shown rows unchanged, so scrolling down again
						// asks for the same offset.
						progressView.setVisibility(View.GONE);
					}
				});
	}
}
