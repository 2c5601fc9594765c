/*
 * Shows the products that can be sold as a scrolling row list, with a text search, a category
 * filter, barcode input, paging on scroll, and a cart badge with the running transaction total.
 * Input from the search box, the category modal, the camera scanner and broadcast messages all
 * leads to productLoad (the first page of the plain list) or productSearch (the first page of a
 * query). Scrolling calls productLoadOlder or productSearchOlder, and listText decides which one
 * continues the list on screen. The flags onSearch and searchPending keep text-driven requests to
 * one at a time, and mLoadGeneration makes page results that arrive after a newer first-page
 * request be dropped. Transaction and cart state arrives from transactionOpen or cartAddProduct
 * and is applied only through updateView, which also caches it in preferences.
 */
package com.peldetor.id.staf.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetor.id.staf.PermissionUtils;
import com.peldetor.id.staf.R;
import com.peldetor.id.staf.activity.SellActivity;
import com.peldetor.id.staf.adapter.ProductEtalaseRowRecyclerAdapter;
import com.peldetor.id.staf.controller.CategoryProductSellSelectModal;
import com.peldetor.id.staf.controller.LoadingView;
import com.peldetor.id.staf.controller.ProductDetailViewForm;
import com.peldetor.id.staf.controller.SellCartEditEtalaseForm;
import com.peldetor.id.staf.controller.SellCartEditForm;
import com.peldetor.id.staf.model.Cart;
import com.peldetor.id.staf.model.Category;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Product;
import com.peldetor.id.staf.model.Transaction;
import com.peldetor.id.staf.utils.EndlessRecyclerViewScrollListener;
import com.norritec.mybroadcast.AppMessage;
import com.norritec.mybroadcast.AppMessageReceiver;
import com.norritec.mybroadcast.AppMessageSender;
import com.norritec.mybroadcast.OnMessage;
import com.norritec.mymaterial.app.Confirm;
import com.norritec.mymaterial.widget.Button;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ImageButton;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;
import com.norritec.myzxingscan.BarcodeScanner;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentEtalaseRow extends Fragment {
    /**
     * Built in onCreateView from the "login_detail" preference; in this class only shareProduct
     * reads it.
     */
    LoginDetail loginDetail;
    AppPreferences appPreferences;
    /**
     * Starts as an empty Transaction so the status checks in the item click and message handlers
     * have an object to call before updateView first replaces it.
     */
    Transaction mTransaction = new Transaction();
    /**
     * Replaced as a whole by updateView and never edited in place here; its size is the number
     * drawn on the cart badge.
     */
    LinkedList<Cart> mCartList = new LinkedList<Cart>();
    RecyclerView recyclerView;
    ProductEtalaseRowRecyclerAdapter productEtalaseRowRecyclerAdapter;
    Context mContext;
    TextView txtTransactionTotal;
    EditText edtSearch;
    /**
     * Full-screen loading indicator used only around the cartAddProduct request; list requests use
     * progressView instead.
     */
    LoadingView loadingView;
    ProgressView progressView;
    AppMessageReceiver appMessageReceiver;
    /**
     * Latest trimmed search box text, or a scanned barcode. Whether it is empty decides between
     * productSearch and productLoad in every input handler.
     */
    String searchText = "";
    Button buttonCategory;
    /**
     * Empty means no category filter; otherwise all four list requests send it as category_name.
     */
    String mCategoryName = "";
    /**
     * Stays null until onCreateOptionsMenu runs, so code outside that method checks it before
     * redrawing the badge.
     */
    MenuItem menuItemCart;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Set to true at the end of every updateView.
     */
    boolean isReady = false;
    /**
     * Holds the last camera scan until a cart form callback clears it. While it is non-empty,
     * updateView leaves the search box and the list as they are.
     */
    String barcodeText = "";
    /**
     * True while a first-page request started by the text watcher, the initial load or
     * runPendingSearch is outstanding; the success and failure callbacks of productLoad and
     * productSearch set it back to false.
     */
    boolean onSearch = false;
    /**
     * Records that the text changed while onSearch was true, so runPendingSearch sends the latest
     * searchText once that request ends.
     */
    boolean searchPending = false;
    /** The search text of the first page shown; paging continues that query. */
    String listText = "";
    /**
     * Each first-page load or search increments it. Paging requests capture it and drop their
     * result if it has moved on: a page request captures 3, the user types, productSearch raises
     * it to 4, and the late page response sees 3 != 4 and returns without adding rows.
     */
    int mLoadGeneration = 0;
    /**
     * True from a scan until one updateView runs, the clear button is pressed or numpad Enter
     * arrives. While set, it stops the text watcher from starting requests and stops updateView
     * from clearing the search.
     */
    boolean onResumeFromScan = false;

    /**
     * The system recreates fragments through this no-argument constructor, so all state is rebuilt
     * from preferences and server calls, not from arguments.
     */
    public FragmentEtalaseRow() {
        // Required empty public constructor
    }

    /**
     * mContext is taken here and again in onCreateView; everything else is set up once the view
     * exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Declaring an options menu makes the host call onCreateOptionsMenu, which is the only
        // place menuItemCart is assigned.
        setHasOptionsMenu(true);
    }

    /**
     * The message receiver is opened in onCreateView and closed here, so scanner and keyboard
     * messages stop once its view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (appMessageReceiver != null) {
            appMessageReceiver.close();
        }
    }

    /**
     * Renders the cart badge as a drawable so it can be set as a menu icon. A count of 0 hides the
     * counter panel instead of showing "0". The view is inflated without a parent, so it has no
     * size until it is measured and laid out here; without those two steps the bitmap step would
     * get a 0x0 view.
     */
    private Drawable buildCounterDrawable(int count, int backgroundImageId) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.notification_badge, null);
        view.setBackgroundResource(backgroundImageId);

        if (count == 0) {
            View counterTextPanel = view.findViewById(R.id.counterValuePanel);
            counterTextPanel.setVisibility(View.GONE);
        } else {
            TextView textView = (TextView) view.findViewById(R.id.count);
            textView.setText("" + count);
        }

        // UNSPECIFIED lets the badge take its natural size from its layout, which then becomes the
        // bitmap size.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        Bitmap bitmap = getBitmapFromView(view);
        // Passing getResources lets the BitmapDrawable use the screen density of the device when
        // it is drawn.
        return new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * Draws a view that has already been measured and laid out into a bitmap of exactly its size;
     * a view with zero width or height makes Bitmap.createBitmap throw.
     */
    public Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sika_menu_fragment_etalase, menu);
        menuItemCart = menu.findItem(R.id.menu_cart);
        // The badge shows whatever mCartList holds when the menu is built. Before any transaction
        // has loaded that is the empty initial list, so the counter panel is hidden until
        // updateView redraws it.
        menuItemCart.setIcon(buildCounterDrawable(mCartList.size(), R.drawable.ic_cart_white));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled, including any item other than the cart.
        int id = item.getItemId();
        if (id == R.id.menu_cart) {
            // The menu path stores onALT as false before it starts SellActivity with no transition
            // animation.
            appPreferences.saveBoolean("onALT", false);
            Intent intent = new Intent(mContext, SellActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The context is refreshed here because every helper created below and every request needs
        // it.
        mContext = getActivity();

        // Preferences and the loading view are created again for each new view rather than once
        // per fragment.
        appPreferences = new AppPreferences(mContext);
        loadingView = new LoadingView(mContext);

        // An absent login_detail preference gives an empty string, which LoginDetail receives as
        // it is.
        String loginDetailString = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(loginDetailString);

        // The action bar title is set through a broadcast sender rather than by calling the host
        // activity directly.
        AppMessageSender appMessageSender = new AppMessageSender(mContext);
        appMessageSender.setActionBarTitle("Etalase");

        View view = inflater.inflate(R.layout.sika_f_fragment_etalase_grid, container, false);
        // MATCH_PARENT in both directions makes the inflated root fill its container.
        ViewGroup.LayoutParams lpView = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lpView);

        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
        progressView = (ProgressView) view.findViewById(R.id.progressView);
        txtTransactionTotal = (TextView) view.findViewById(R.id.txtTransactionTotal);
        edtSearch = (EditText) view.findViewById(R.id.edtSearch);
        // Pressing the keyboard search action runs the request directly through productSearch or
        // productLoad. Unlike the text watcher, it does not check or set onSearch.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(searchText)) {
                        productSearch();
                    } else {
                        productLoad();
                    }
                    // Returning true consumes the search action, so the keyboard does not handle
                    // it any further.
                    return true;
                }
                return false;
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                // searchText is trimmed here, so a query of only spaces counts as empty and loads
                // the normal list instead of searching.
                searchText = charSequence.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only one text-driven request runs at a time. The success and failure callbacks
                // of productLoad and productSearch reset onSearch, so typing during a request does
                // not start another one; the latest searchText is sent when that request ends.
                if (!onSearch) {
                    // While a scan result is being shown, the text change from edtSearch.setText
                    // is not allowed to start its own request, because the scan path calls
                    // productSearch itself.
                    if (!onResumeFromScan) {
                        onSearch = true;
                        if (!TextUtils.isEmpty(searchText)) {
                            productSearch();
                        } else {
                            productLoad();
                        }
                    }

                } else if (!onResumeFromScan) {
                    // Typing during a request only marks it as pending. runPendingSearch later
                    // sends searchText as it is at that moment, so a burst of keystrokes collapses
                    // into one request.
                    searchPending = true;
                }
            }
        });
        buttonCategory = (Button) view.findViewById(R.id.buttonCategory);
        // Choosing a category reruns the current query from the first page with the new
        // category_name. searchText still decides whether that is a search or a plain load.
        buttonCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new CategoryProductSellSelectModal(mContext).open(new CategoryProductSellSelectModal.OnSelect() {
                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onClick(Category category) {
                        mCategoryName = category.getName();
                        buttonCategory.setText(mCategoryName);
                        if (!TextUtils.isEmpty(searchText)) {
                            productSearch();
                        } else {
                            productLoad();
                        }
                    }

                    @Override
                    public void onAll() {
                        // Clearing the text also goes through the text watcher. The explicit
                        // productLoad below still runs with the category filter removed.
                        mCategoryName = "";
                        searchText = "";
                        edtSearch.setText(searchText);
                        buttonCategory.setText("PILIH KATEGORI");
                        // searchText was emptied just above, so this branch always takes
                        // productLoad.
                        if (!TextUtils.isEmpty(searchText)) {
                            productSearch();
                        } else {
                            productLoad();
                        }
                    }
                });
            }
        });

        ImageButton buttonClear = (ImageButton) view.findViewById(R.id.buttonClear);
        buttonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the flag first lets the emptied text reload the normal list through the
                // text watcher.
                onResumeFromScan = false;
                edtSearch.setText("");
            }
        });

        ImageButton buttonBarcode = (ImageButton) view.findViewById(R.id.buttonBarcode);
        buttonBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the camera permission is missing, this tap only asks for it; the scanner
                // opens on a later tap once the permission is granted.
                if (!PermissionUtils.isPermissionCamera(mContext)) {
                    PermissionUtils.openPermissionCamera(mContext);
                } else {
                    // The flag is set before the scanner opens, so the text set from the scan
                    // result does not start a second request through the text watcher.
                    onResumeFromScan = true;
                    new BarcodeScanner(mContext).open("FragmentEtalaseRow", new BarcodeScanner.OnScan() {
                        @Override
                        public void onComplete(String barcode) {
                            // barcodeText keeps the scan so the following cart updateView does not
                            // clear the search box that now shows the barcode.
                            barcodeText = barcode;
                            searchText = barcode;
                            edtSearch.setVisibility(View.VISIBLE);
                            edtSearch.setText(barcode);
                            edtSearch.requestFocus();
                            productSearch();
                        }
                    });
                }
            }
        });

        ImageButton buttonMode = (ImageButton) view.findViewById(R.id.buttonMode);
        buttonMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row or grid choice is saved before the fragments are swapped.
                appPreferences.saveBoolean("swEtalaseRow", false);
                // Replacing R.id.content destroys this fragment's view, so onDestroyView closes
                // the message receiver before the grid takes over.
                getParentFragmentManager().beginTransaction()
                        .replace(R.id.content, new FragmentEtalaseGrid())
                        .commit();
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The listener calls onLoadMore when the list nears its end. The page and totalItemsCount
        // arguments are not used, because the older-page requests take their offset from the
        // adapter count.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                // Nothing is requested while RecyclerView is in a layout pass.
                if (!recyclerView.isComputingLayout()) {
                    // listText, not searchText, picks the paging request, so paging continues the
                    // query that filled the list. If the list shows results for "teh" and the box
                    // now holds "tehx" with no new response yet, the next page is still asked for
                    // "teh".
                    if (TextUtils.isEmpty(listText)) {
                        productLoadOlder();
                    } else {
                        productSearchOlder();
                    }
                }
            }
        });

        // The adapter starts empty; the cached first page from productLoad fills it before any
        // server response arrives.
        productEtalaseRowRecyclerAdapter = new ProductEtalaseRowRecyclerAdapter(mContext, new ArrayList<Product>());
        recyclerView.setAdapter(productEtalaseRowRecyclerAdapter);
        productEtalaseRowRecyclerAdapter.setOnItemClickListener(new ProductEtalaseRowRecyclerAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(Product product) {
                // Products cannot be opened or added to the cart while the current transaction has
                // status "OK"; the user must close that transaction first.
                if (!mTransaction.getStatus().equals("OK")) {
                    new ProductDetailViewForm(mContext).open(product, new ProductDetailViewForm.OnView() {
                        @Override
                        public void onBuy(Product product) {
                            // Buying goes through the server. The cart and total change only when
                            // cartAddProduct's response reaches updateView.
                            cartAddProduct(product);
                        }

                        @Override
                        public void onShare(Product product) {
                            shareProduct(product);
                        }
                    });
                } else {
                    Toast.makeText(mContext, "Silahkan tutup dulu transaksi yang sudah selesai", Toast.LENGTH_LONG).show();
                }
            }
        });

        ImageButton buttonCloud = (ImageButton) view.findViewById(R.id.buttonCloud);
        buttonCloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Confirm(mContext).open("YA", "TIDAK", "Yakin ingin berpindah ke mode OFFLINE ?", new Confirm.OnConfirm() {
                    @Override
                    public void onYes() {
                        // Offline mode is saved before this fragment is replaced by the offline
                        // row list.
                        appPreferences.saveBoolean("onlineMode", false);
                        getParentFragmentManager().beginTransaction()
                                .replace(R.id.content, new FragmentEtalaseOfflineRow())
                                .commit();
                    }

                    @Override
                    public void onNo() {

                    }
                });
            }
        });

        // The receiver is opened for each new view and closed in onDestroyView, so only one is
        // listening while this view exists.
        appMessageReceiver = new AppMessageReceiver(mContext);
        appMessageReceiver.open(new OnMessage() {
            @Override
            public void OnMessage(AppMessage appMessage) {
                // Every scanner and keyboard message is ignored while the transaction has status
                // "OK".
                if (!mTransaction.getStatus().equals("OK")) {
                    if (appMessage.getType().equals("SCAN") && appMessage.getName().equals("BARCODE")) {
                        String s = appMessage.getValue();
                        // A non-empty scan fills the search box and searches directly. An empty
                        // scan clears the box, and the text watcher then reloads the normal list.
                        if (!TextUtils.isEmpty(s)) {
                            onResumeFromScan = true;
                            edtSearch.setVisibility(View.VISIBLE);
                            edtSearch.setText(s);
                            edtSearch.requestFocus();
                            productSearch();
                        } else {
                            onResumeFromScan = false;
                            edtSearch.setText("");
                        }
                    }
                    if (appMessage.getType().equals("KEYBOARD") && appMessage.getName().equals("KEY_EVENT") && appMessage.getValue().equals("KEYCODE_NUMPAD_ENTER")) {
                        // After a scan, numpad Enter clears the search box. Outside a scan it does
                        // nothing.
                        if (onResumeFromScan) {
                            onResumeFromScan = false;
                            edtSearch.setText("");
                        }
                    }
                    // The right Alt key opens the sell screen with onALT set to true; the cart
                    // menu item opens the same screen with it set to false.
                    if (appMessage.getType().equals("KEYBOARD") && appMessage.getName().equals("KEY_EVENT") && appMessage.getValue().equals("KEYCODE_ALT_RIGHT")) {
                        appPreferences.saveBoolean("onALT", true);
                        Intent intent = new Intent(mContext, SellActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                    }
                }
            }
        });

        // onSearch is set before the initial load, so text changes during that request are queued
        // by the text watcher rather than starting a second request.
        onSearch = true;
        productLoad();
        // transactionOpen runs again 300 ms after the view is created, in addition to the call
        // from onResume.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                transactionOpen();
            }
        }, 300);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // transactionOpen runs each time the fragment returns to the foreground, so the total and
        // badge are refreshed there, for example after coming back from SellActivity.
        transactionOpen();
    }

    /**
     * Restores the open transaction in two steps. First it shows the copy that updateView saved in
     * preferences, so the total and badge appear without waiting for the network. Then it asks the
     * server and shows that result. A cache or response that cannot be parsed is skipped and
     * leaves the current state unchanged. A failed request also changes nothing.
     */
    public void transactionOpen() {
        String transactionOfflineTemp = appPreferences.getString("transaction_sell_open_temp", "");
        if (!TextUtils.isEmpty(transactionOfflineTemp)) {
            try {
                JSONObject jsonObject = new JSONObject(transactionOfflineTemp);
                // getString returns whatever updateView stored under these keys as JSON text,
                // which the Transaction constructor and JSONArray then parse.
                String rs_transaction = jsonObject.getString("transaction");
                Transaction transaction = new Transaction(rs_transaction);

                String rs_cart = jsonObject.getString("cart_list");
                JSONArray jsonArrayCart = new JSONArray(rs_cart);
                LinkedList<Cart> cartList = new LinkedList<Cart>();
                // The length check only skips an empty loop; an empty cart_list still gives an
                // empty list and a badge with no number.
                if (jsonArrayCart.length() > 0) {
                    for (int i = 0; i < jsonArrayCart.length(); i++) {
                        String rs_product = jsonArrayCart.getString(i);
                        cartList.add(new Cart(rs_product));
                    }
                }
                updateView(transaction, cartList);

            } catch (JSONException e) {

            }
        }
        // Each request builds a new client, but PersistentCookieStore keeps cookies in
        // preferences, so the session cookies are shared across requests and app restarts.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "store.example/staf_api/sell/transaction_load/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] rawJsonResponse) {
                // The response bytes are decoded with the platform default charset, which is UTF-8
                // on Android.
                String rs_result = new String(rawJsonResponse);
                try {
                    JSONObject jsonObject = new JSONObject(rs_result);
                    String rs_transaction = jsonObject.getString("transaction");
                    Transaction transaction = new Transaction(rs_transaction);

                    String rs_cart = jsonObject.getString("cart_list");
                    JSONArray jsonArrayCart = new JSONArray(rs_cart);
                    LinkedList<Cart> cartList = new LinkedList<Cart>();
                    if (jsonArrayCart.length() > 0) {
                        for (int i = 0; i < jsonArrayCart.length(); i++) {
                            String rs_product = jsonArrayCart.getString(i);
                            cartList.add(new Cart(rs_product));
                        }
                    }
                    updateView(transaction, cartList);

                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
            }
        });
    }

    /**
     * Called at the end of both the success and failure callbacks of productLoad and
     * productSearch, after onSearch has been cleared. It sets onSearch again before the request,
     * so typing during this request is queued once more rather than run at once.
     */
    private void runPendingSearch() {
        if (searchPending && !onSearch) {
            searchPending = false;
            onSearch = true;
            if (!TextUtils.isEmpty(searchText)) {
                productSearch();
            } else {
                productLoad();
            }
        }
    }

    /**
     * Shows the cached first page right away, merged by uxid, then asks the server for page one
     * (last_count 0). On success the adapter is cleared and filled with the server list, and the
     * raw response becomes the new cache. The cache is only written when the JSON parses.
     */
    private void productLoad() {
        // Raising the generation makes any page request still in flight discard its result when it
        // arrives.
        mLoadGeneration++;
        String savedProductVariantList = appPreferences.getString("etalase_product_list", "");
        if (!TextUtils.isEmpty(savedProductVariantList)) {
            try {
                JSONObject jsonObject = new JSONObject(savedProductVariantList);
                String listName = "product_list";
                String rs_product_list = jsonObject.getString(listName);
                JSONArray jsonArray = new JSONArray(rs_product_list);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String rs_charge_fee = jsonArray.getString(i);
                        Product product = new Product(rs_charge_fee);
                        // The cached items are merged into whatever the adapter already shows,
                        // since the adapter is not cleared until the server responds.
                        if (productEtalaseRowRecyclerAdapter.exists(product.getUxid())) {
                            productEtalaseRowRecyclerAdapter.update(product);
                        } else {
                            productEtalaseRowRecyclerAdapter.add(product);
                        }
                    }
                }
            } catch (JSONException e) {

            }
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        // last_count 0 asks for the first page; the paging methods send the adapter count instead.
        params.put("last_count", StringFunc.toStr(0));
        // The category filter is only sent when one is chosen; with none, the server receives no
        // category_name at all.
        if (!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "store.example/staf_api/product/product_for_sell_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] rawJsonResponse) {
                onSearch = false;
                // The adapter is cleared only after a response arrives, so the cached items stay
                // visible while the request is in progress or if it fails.
                productEtalaseRowRecyclerAdapter.clear();
                // An empty listText makes onLoadMore page with productLoadOlder.
                listText = "";

                progressView.setVisibility(View.GONE);
                String rs_result = new String(rawJsonResponse);
                try {

                    JSONObject jsonObject = new JSONObject(rs_result);
                    String listName = "product_list";
                    String rs_product_list = jsonObject.getString(listName);
                    JSONArray jsonArray = new JSONArray(rs_product_list);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String rs_product = jsonArray.getString(i);
                            Product product = new Product(rs_product);
                            // Each product's image is stored under its uxid followed by "image",
                            // so it can be found later by uxid.
                            appPreferences.saveString(product.getUxid() + "image", product.getImage());
                            // Items are merged by uxid, so a product that appears twice in the
                            // data updates its row instead of adding a duplicate.
                            if (productEtalaseRowRecyclerAdapter.exists(product.getUxid())) {
                                productEtalaseRowRecyclerAdapter.update(product);
                            } else {
                                productEtalaseRowRecyclerAdapter.add(product);
                            }
                        }
                    }

                    // Only the first page of the unsearched list is cached. Later pages and search
                    // results are never written here.
                    appPreferences.saveString("etalase_product_list", rs_result);
                } catch (JSONException e) {

                }
                runPendingSearch();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                onSearch = false;
                progressView.setVisibility(View.GONE);
                runPendingSearch();
            }
        });
    }

    /**
     * Loads the next page by sending the number of items already in the adapter as last_count. New
     * items are appended and repeated uxids are updated in place. The cache is not touched.
     */
    private void productLoadOlder() {
        // The offset is the number of rows already shown; with 20 rows, last_count is "20". Rows
        // that only update an existing uxid do not raise the count, so the next offset grows by
        // fewer than the page size.
        int last_count = productEtalaseRowRecyclerAdapter.getCount();
        // The generation is captured when the request starts and compared with the field when the
        // response arrives.
        final int generation = mLoadGeneration;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(last_count));
        if (!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "store.example/staf_api/product/product_for_sell_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] rawJsonResponse) {
                if (generation != mLoadGeneration) return;
                // Only the progress bar is hidden here; onSearch and searchPending are left to the
                // first-page requests.
                progressView.setVisibility(View.GONE);
                String rs_result = new String(rawJsonResponse);
                try {

                    JSONObject jsonObject = new JSONObject(rs_result);
                    String listName = "product_list";
                    String rs_product_list = jsonObject.getString(listName);
                    JSONArray jsonArray = new JSONArray(rs_product_list);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String rs_product = jsonArray.getString(i);
                            Product product = new Product(rs_product);
                            appPreferences.saveString(product.getUxid() + "image", product.getImage());
                            if (productEtalaseRowRecyclerAdapter.exists(product.getUxid())) {
                                productEtalaseRowRecyclerAdapter.update(product);
                            } else {
                                productEtalaseRowRecyclerAdapter.add(product);
                            }
                        }
                    }

                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Searches from the first page with the current searchText and optional category, then
     * replaces the adapter contents. Search results are never cached.
     */
    private void productSearch() {
        mLoadGeneration++;
        // q freezes the text that was actually sent, so listText names this query even if
        // searchText changes before the response arrives.
        final String q = searchText;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(0));
        if (!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        params.put("search", searchText);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "store.example/staf_api/product/product_for_sell_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] rawJsonResponse) {
                onSearch = false;
                productEtalaseRowRecyclerAdapter.clear();
                // A non-empty listText makes onLoadMore page with productSearchOlder, using this
                // same query.
                listText = q;

                progressView.setVisibility(View.GONE);
                String rs_result = new String(rawJsonResponse);
                try {

                    JSONObject jsonObject = new JSONObject(rs_result);
                    String listName = "product_list";
                    String rs_product_list = jsonObject.getString(listName);
                    JSONArray jsonArray = new JSONArray(rs_product_list);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String rs_product = jsonArray.getString(i);
                            Product product = new Product(rs_product);
                            appPreferences.saveString(product.getUxid() + "image", product.getImage());
                            if (productEtalaseRowRecyclerAdapter.exists(product.getUxid())) {
                                productEtalaseRowRecyclerAdapter.update(product);
                            } else {
                                productEtalaseRowRecyclerAdapter.add(product);
                            }
                        }
                    }

                } catch (JSONException e) {

                }
                runPendingSearch();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                onSearch = false;
                // On failure the previous rows and listText stay as they were, so paging continues
                // the old list.
                progressView.setVisibility(View.GONE);
                runPendingSearch();
            }
        });
    }

    /**
     * Pages through search results using the adapter count as last_count, in the same way
     * productLoadOlder does for the plain list.
     */
    private void productSearchOlder() {
        int last_count = productEtalaseRowRecyclerAdapter.getCount();
        final int generation = mLoadGeneration;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(last_count));
        if (!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        // The page is requested with listText, the query the list was built from, not with the
        // current box text.
        params.put("search", listText);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "store.example/staf_api/product/product_for_sell_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] rawJsonResponse) {
                // A result from before a newer first-page load or search is dropped, so pages of
                // an old query never mix into the new list.
                if (generation != mLoadGeneration) return;
                progressView.setVisibility(View.GONE);
                String rs_result = new String(rawJsonResponse);
                try {

                    JSONObject jsonObject = new JSONObject(rs_result);
                    String listName = "product_list";
                    String rs_product_list = jsonObject.getString(listName);
                    JSONArray jsonArray = new JSONArray(rs_product_list);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String rs_product = jsonArray.getString(i);
                            Product product = new Product(rs_product);
                            appPreferences.saveString(product.getUxid() + "image", product.getImage());
                            if (productEtalaseRowRecyclerAdapter.exists(product.getUxid())) {
                                productEtalaseRowRecyclerAdapter.update(product);
                            } else {
                                productEtalaseRowRecyclerAdapter.add(product);
                            }
                        }
                    }

                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Asks the server to add the product and receives back the whole transaction and cart list. If
     * the returned cart has a line for this product, the edit form opens for that line; when
     * several lines match, the last one is used. updateView runs right away with the returned
     * state, and again from whichever form callback fires.
     */
    public void cartAddProduct(Product product) {

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        // Only the product uxid is sent; the server works out the quantity and returns the whole
        // updated transaction and cart.
        params.put("product_uxid", product.getUxid());
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "store.example/staf_api/sell/cart_add_product_from_etalase/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                loadingView.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] rawJsonResponse) {
                loadingView.hide();
                String rs_result = new String(rawJsonResponse);
                try {
                    JSONObject jsonObject = new JSONObject(rs_result);
                    // The inner try is separate so that the server message is still shown when the
                    // transaction or cart part cannot be parsed. If "message" itself is missing,
                    // nothing is shown.
                    try {
                        String rs_transaction = jsonObject.getString("transaction");
                        Transaction transaction = new Transaction(rs_transaction);

                        String rs_product = jsonObject.getString("cart_list");
                        JSONArray jsonArray = new JSONArray(rs_product);
                        LinkedList<Cart> cartList = new LinkedList<Cart>();
                        Cart updateCart = null;
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String rs_product_list = jsonArray.getString(i);
                                Cart cart = new Cart(rs_product_list);
                                cartList.add(cart);
                                // Every cart line is checked, so when several lines match, the
                                // last one becomes updateCart.
                                if (cart.getProductUxid().equals(product.getUxid())) {
                                    updateCart = cart;
                                }
                            }
                        }
                        if (updateCart != null) {
                            new SellCartEditEtalaseForm(mContext).open(updateCart, new SellCartEditEtalaseForm.OnEdit() {
                                @Override
                                public void onDetail(Cart cart) {
                                    // The full edit form's response clears barcodeText but leaves
                                    // onResumeFromScan as it is.
                                    new SellCartEditForm(mContext).open(cart, new SellCartEditForm.OnEdit() {
                                        @Override
                                        public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                                            barcodeText = "";
                                            updateView(transaction, cartList);
                                        }
                                    });
                                }

                                @Override
                                public void onSave(Transaction transaction, LinkedList<Cart> cartList) {
                                    // Clearing both barcodeText and onResumeFromScan lets this
                                    // updateView clear the search and reload the list if needed.
                                    // After a camera scan, the first updateView below uses up the
                                    // scan flag, and this one then empties the box.
                                    barcodeText = "";
                                    onResumeFromScan = false;
                                    updateView(transaction, cartList);
                                }

                                @Override
                                public void onDelete(Transaction transaction, LinkedList<Cart> cartList) {
                                    barcodeText = "";
                                    onResumeFromScan = false;
                                    updateView(transaction, cartList);
                                }
                            });

                        }
                        // This runs right after the form opens, before the user acts on it, so the
                        // badge and total already show the added item.
                        updateView(transaction, cartList);
                    } catch (JSONException e) {

                    }
                    // The message is read from the outer object, so it is shown even when the
                    // inner parse failed.
                    String message = jsonObject.getString("message");
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                loadingView.hide();
            }
        });
    }

    /**
     * Applies a new transaction and cart. It does nothing once the fragment is no longer added,
     * because it uses resources and views that are only valid then. It also saves the state to
     * preferences for transactionOpen to restore.
     */
    private void updateView(Transaction transaction, LinkedList<Cart> cartList) {
        if (isAdded()) {
            // Both fields are replaced by the given objects, so later changes made to those
            // objects by their callers also show up in this fragment's state.
            mTransaction = transaction;
            mCartList = cartList;

            for (int i = 0; i < mCartList.size(); i++) {
                Cart c = mCartList.get(i);
            }

            if (mTransaction.getDiscountValue() > 0) {
                Cart c = new Cart();
                c.setProductType("DISCOUNT");
                // A discount value below 100 is shown as a percentage, for example 10 becomes
                // "Diskon 10%". A value of 100 or more is labelled just "Diskon".
                if (mTransaction.getDiscountValue() < 100) {
                    c.setProductName("Diskon " + StringFunc.toStr(mTransaction.getDiscountValue()) + "%");
                } else {
                    c.setProductName("Diskon");
                }
                c.setSaleValue(mTransaction.getDiscountPriceValue());
            }
            if (mTransaction.getTaxPercent() > 0) {
                Cart c = new Cart();
                c.setProductType("TAX");
                c.setProductName("Pajak " + StringFunc.toStr(mTransaction.getTaxPercent()) + "%");
                c.setSaleValue(mTransaction.getTaxValue());
            }
            if (mTransaction.getShippingCost() > 0) {
                Cart c = new Cart();
                c.setProductType("SHIPPING");
                c.setProductName("Biaya pengiriman");
                c.setSaleValue(mTransaction.getShippingCost());
            }

            // The total is formatted as rupiah from the transaction the server returned; this
            // class never computes it.
            txtTransactionTotal.setText(StringFunc.toRupiah((mTransaction.getTotal())));
            // menuItemCart is null until onCreateOptionsMenu has run. In that case the badge is
            // drawn later from mCartList when the menu is created.
            if (menuItemCart != null) {
                menuItemCart.setIcon(buildCounterDrawable(mCartList.size(), R.drawable.ic_cart_white));
            }
            // Each cart line is written with its own toJSON, the form transactionOpen reads back
            // through the Cart string constructor.
            JSONArray jsonArrayCart = new JSONArray();
            for (int i = 0; i < mCartList.size(); i++) {
                jsonArrayCart.put(mCartList.get(i).toJSON());
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("transaction", mTransaction.toJSON());
                jsonObject.put("cart_list", jsonArrayCart);
            } catch (JSONException e) {

            }
            // If either put above failed, the saved object lacks a key. transactionOpen's
            // getString then throws, and the cache is skipped.
            appPreferences.saveString("transaction_sell_open_temp", jsonObject.toString());
            isReady = true;
            // The search box is only cleared when this update is not part of a scan and no barcode
            // is pending. Apart from clearing an active search, the list is reloaded only when the
            // adapter has fewer than 2 items, which avoids replacing a populated list after each
            // cart change.
            if (!onResumeFromScan) {
                if (TextUtils.isEmpty(barcodeText)) {
                    // The setText goes through the text watcher, which starts productLoad itself
                    // when no request is running.
                    if (!TextUtils.isEmpty(searchText)) {
                        searchText = "";
                        edtSearch.setText(searchText);
                    }
                    // A list with 0 or 1 rows is reloaded, so an empty or near-empty list fills
                    // again after a cart change.
                    if (productEtalaseRowRecyclerAdapter.getCount() < 2) {
                        productLoad();
                    }
                }
            }
            // A scan suppresses the reset for exactly one update; after that the flag is cleared.
            onResumeFromScan = false;
        }
    }

    /**
     * Shares a link made from the site URL, "go/", the urlid, "/product/" and the product uxid.
     * Any failure to start the chooser is ignored.
     */
    private void shareProduct(Product product) {
        String url = loginDetail.getSiteUrl();
        String urlid = loginDetail.getOtlUrlid();
        try {
            // A plain-text ACTION_SEND carries the product name as the subject and the link as the
            // text; the chooser lets the user pick the receiving app each time.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, product.getName());
            intent.putExtra(Intent.EXTRA_TEXT, url + "go/" + urlid + "/product/" + product.getUxid() + "/");
            startActivity(Intent.createChooser(intent, "SHARE"));
        } catch (Exception e) {

        }
    }
}
