/*
 * Shows locally stored products as a paged row list and lets the user add them to the current
 * offline sell transaction. Product pages come from MasterDataSource, filtered by mCategoryName
 * and searchText, and each next page uses the adapter's item count as its offset. The transaction
 * and its cart lines live in mTransaction and mCartList. Every path that changes them ends in
 * updateView, which redraws the cart badge and total and saves the transaction as the open one in
 * config. Network calls run asynchronously and write into the local database and AppPreferences
 * flags that later loads and downloads read. onResumeFromScan is shared by the text watcher, the
 * scan handlers and updateView, so a scanned code triggers one search and stays in the box.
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
import com.peldetor.id.staf.activity.SellOfflineActivity;
import com.peldetor.id.staf.adapter.ProductEtalaseRowOfflineRecyclerAdapter;
import com.peldetor.id.staf.controller.DownloadData;
import com.peldetor.id.staf.controller.LoadingView;
import com.peldetor.id.staf.database.AppDataSource;
import com.peldetor.id.staf.database.MasterDataSource;
import com.peldetor.id.staf.model.Cart;
import com.peldetor.id.staf.model.Category;
import com.peldetor.id.staf.model.Discount;
import com.peldetor.id.staf.model.Level;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Pack;
import com.peldetor.id.staf.model.Product;
import com.peldetor.id.staf.model.Transaction;
import com.peldetor.id.staf.model.TransactionCarts;
import com.peldetor.id.staf.offline.OfflineCategoryProductSellModal;
import com.peldetor.id.staf.offline.OfflineProductDetailViewForm;
import com.peldetor.id.staf.offline.OfflineSellCartEditForm;
import com.peldetor.id.staf.offline.OfflineSellCartEtalaseEditForm;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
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

public class FragmentEtalaseOfflineRow extends Fragment {
    /**
     * The hosting activity. Every data source, dialog, scanner and cookie store in this class is
     * built from it.
     */
    Context mContext;
    AppPreferences appPreferences;
    LoadingView loadingView;
    ProgressView progressView;
    AppMessageReceiver appMessageReceiver;

    TextView txtTransactionTotal;

    /**
     * Replaced by transactionOpen, transactionNew and updateView. Its status decides whether
     * products can be opened and whether scan and numpad messages are handled.
     */
    Transaction mTransaction = new Transaction();
    /**
     * Cart lines of mTransaction. Its size drives the badge number, and cartAddProduct and
     * cartUpdateByHistory look lines up in it by product uxid.
     */
    LinkedList<Cart> mCartList = new LinkedList<>();
    /**
     * JSON array text of the current cart lines, rebuilt on every updateView.
     */
    String mCarts = "";

    MenuItem menuItemCart;
    EditText edtSearch;
    /**
     * Trimmed search box text. Empty selects the load path and non-empty selects the search path,
     * for the keyboard action, category choice and scroll paging.
     */
    String searchText = "";
    Button buttonCategory;
    /**
     * Empty means all categories. Otherwise the ByCategory queries are used with this exact name.
     */
    String mCategoryName = "";
    RecyclerView recyclerView;
    ProductEtalaseRowOfflineRecyclerAdapter productEtalaseRowOfflineRecyclerAdapter;

    LoginDetail loginDetail;
    String barcodeText = "";
    /**
     * True from a scan until updateView, the clear button or numpad enter resets it. While true,
     * edits to the search box do not start a reload.
     */
    boolean onResumeFromScan = false;

    /**
     * Shared by downloadDatabase and reDownloadDatabase, so at most one of them runs at a time in
     * this instance.
     */
    boolean isOnProcessDownload = false;
    /**
     * Stays true for the life of this instance after the first productLoad. Later loads, including
     * those after a download, never re-run the sync decision.
     */
    boolean isLoadFirst = false;

    private CoordinatorLayout coordinatorLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this, onCreateOptionsMenu is not called and the cart badge never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is opened in onCreateView and closed here, so broadcasts stop reaching this
        // fragment.
        if (appMessageReceiver != null) appMessageReceiver.close();
    }

    /**
     * Renders the badge layout into a bitmap so it can be used as a menu icon. A count of 0 hides
     * the number panel.
     */
    private Drawable buildCounterDrawable(int count, int backgroundImageId) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with no root, so the badge is a standalone view that is only drawn into a
        // bitmap.
        View view = inflater.inflate(R.layout.notification_badge, null);
        view.setBackgroundResource(backgroundImageId);

        if (count == 0) {
            View counterTextPanel = view.findViewById(R.id.counterValuePanel);
            counterTextPanel.setVisibility(View.GONE);
        } else {
            TextView textView = (TextView) view.findViewById(R.id.count);
            // Built as a string because setText with an int would be read as a string resource id.
            textView.setText("" + count);
        }

        // The view has no parent, so it is measured with UNSPECIFIED and laid out by hand. Without
        // the layout, getWidth and getHeight are 0 and createBitmap throws.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(),
                view.getMeasuredHeight());

        Bitmap bitmap = getBitmapFromView(view);
        // getResources needs the fragment attached. updateView only reaches this path inside its
        // isAdded check.
        return new BitmapDrawable(getResources(), bitmap);
    }

    public Bitmap getBitmapFromView(View view) {
        // Uses the view's laid-out size. A 40 by 24 layout gives a 40 by 24 ARGB_8888 bitmap, and
        // the view draws itself onto it.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        return returnedBitmap;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sika_menu_fragment_etalase, menu);

        menuItemCart = menu.findItem(R.id.menu_cart);
        // Built from the current cart size. updateView redraws the icon whenever the cart changes.
        menuItemCart.setIcon(buildCounterDrawable(mCartList.size(), R.drawable.ic_cart_white));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only menu_cart starts an action. Every selection returns true, so each one is reported
        // as handled, including those this fragment does nothing for.
        int i = item.getItemId();
        if( i == R.id.menu_cart){
            // false marks the sell screen as opened from the menu. The ALT_RIGHT key path stores
            // true.
            appPreferences.saveBoolean("onALT", false);
            Intent intent = new Intent(mContext, SellOfflineActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);


        }

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set again here because the view can be rebuilt with a different activity than the one
        // seen in onCreate.
        mContext = getActivity();
        // Created per view, so preferences and the loading helper follow the current activity.
        appPreferences = new AppPreferences(mContext);
        loadingView = new LoadingView(mContext);

        String json = appPreferences.getString("login_detail", "");
        // Supplies the worker identity, tax settings and history flags used when transactions are
        // built and when price history is applied.
        loginDetail = new LoginDetail(json);

        AppMessageSender appMessageSender = new AppMessageSender(mContext);
        // Sends the title to the activity through the app's broadcast helper, not by setting it
        // directly.
        appMessageSender.setActionBarTitle("Etalase");

        View view = inflater.inflate(R.layout.sika_f_fragment_etalase_grid_offline, container, false);
        // Forces the root to fill the container whatever the inflated layout declares.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
        progressView = (ProgressView) view.findViewById(R.id.progressView);
        txtTransactionTotal = (TextView) view.findViewById(R.id.txtTransactionTotal);

        edtSearch = (EditText) view.findViewById(R.id.edtSearch);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key is consumed. Other editor actions return false, so the
                // widget's default handling still runs.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if(!TextUtils.isEmpty(searchText)){
                        productSearch();
                    }else{
                        productLoad();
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
                // Runs before afterTextChanged, so the reload below sees the trimmed text. For
                // example, "  tea " becomes "tea", and text of only spaces becomes empty and so
                // reloads the unfiltered list.
                searchText = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A scanned barcode also sets this text. The flag stops the reload here so the
                // barcode search is the only query run.
                if(!onResumeFromScan){
                    // Each keystroke reruns the query from page 0, because productSearch and
                    // productLoad both clear the adapter first.
                    if(!TextUtils.isEmpty(searchText)){
                        productSearch();
                    }else{
                        productLoad();
                    }
                }
            }
        });

        buttonCategory = (Button) view.findViewById(R.id.buttonCategory);
        buttonCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new modal is built on each tap. Each choice resets the list to page 0 with the
                // current search text.
                OfflineCategoryProductSellModal categoryProductSellModal = new OfflineCategoryProductSellModal(mContext);
                categoryProductSellModal.select(new OfflineCategoryProductSellModal.OnSelect() {
                    @Override
                    public void onClick(Category category) {
                        mCategoryName = category.getName();
                        // The button shows the chosen name until onAll resets it to its default
                        // label.
                        buttonCategory.setText(category.getName());

                        if(!TextUtils.isEmpty(searchText)){
                            productSearch();
                        }else{
                            productLoad();
                        }
                    }

                    @Override
                    public void onAll() {
                        // Clearing the name makes the next queries ignore category.
                        mCategoryName = "";
                        buttonCategory.setText("PILIH KATEGORI");

                        if(!TextUtils.isEmpty(searchText)){
                            productSearch();
                        }else{
                            productLoad();
                        }
                    }

                    @Override
                    public void onClose() {

                    }
                });

            }
        });

        ImageButton buttonClear = (ImageButton) view.findViewById(R.id.buttonClear);
        buttonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared first so that emptying the text triggers a reload of the unfiltered
                // list.
                onResumeFromScan = false;
                edtSearch.setText("");
            }
        });

        ImageButton buttonBarcode = (ImageButton) view.findViewById(R.id.buttonBarcode);
        buttonBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without camera permission only the permission request is shown. The user must
                // tap again after granting it.
                boolean permission = PermissionUtils.isPermissionCamera(mContext);
                if(!permission) {
                    PermissionUtils.openPermissionCamera(mContext);
                }else{
                    // Set before the scanner opens, so setting the barcode text in onComplete does
                    // not also start a reload.
                    onResumeFromScan = true;

                    BarcodeScanner barcodeScanner = new BarcodeScanner(mContext);
                    barcodeScanner.open("FragmentEtalaseOfflineRow", new BarcodeScanner.OnScan() {
                        @Override
                        public void onComplete(String barcode) {
                            // onTextChanged would also set searchText when the text is set below,
                            // so both give the scanned code. productSearch then runs once here,
                            // since the watcher is suppressed by the flag.
                            searchText = barcode;
                            barcodeText = barcode;

                            // The flag stays true after this, so typing in the box does not start
                            // searches until updateView, the clear button or numpad enter resets
                            // it.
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
                // Remembers the grid layout, so that layout is chosen again next time.
                appPreferences.saveBoolean("swEtalaseRow", false);

                // Replacing this fragment destroys it, which closes its message receiver in
                // onDestroy.
                getParentFragmentManager().beginTransaction()
                        .replace(R.id.content, new FragmentEtalaseOfflineGrid())
                        .commit();
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // page and totalItemsCount are not used. The next offset is always taken from the
        // adapter's item count.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // isComputingLayout avoids changing the adapter during a layout pass.
                if (!recyclerView.isComputingLayout()) {
                    // The mode is chosen from searchText at scroll time, so the next page uses the
                    // same query kind as the list already shown.
                    if (TextUtils.isEmpty(searchText)) {
                        productLoadOlder();
                    } else {
                        productSearchOlder();
                    }
                }
            }
        });

        // Starts empty. productLoad at the end of onCreateView fills the first page.
        productEtalaseRowOfflineRecyclerAdapter = new ProductEtalaseRowOfflineRecyclerAdapter(mContext, new ArrayList<Product>());
        recyclerView.setAdapter(productEtalaseRowOfflineRecyclerAdapter);
        productEtalaseRowOfflineRecyclerAdapter.setOnItemClickListener(new ProductEtalaseRowOfflineRecyclerAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(Product product) {
                // While the current transaction is finished ("OK"), products cannot be opened or
                // added until a new transaction replaces it.
                if (!mTransaction.getStatus().equals("OK")) {
                    productDetailView(product);
                } else {
                    Toast.makeText(mContext, "Silahkan tutup dulu transaksi yang sudah selesai", Toast.LENGTH_LONG).show();
                }
            }
        });

        ImageButton buttonCloud = (ImageButton) view.findViewById(R.id.buttonCloud);
        buttonCloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Confirm modal = new Confirm(mContext);
                // onNo does nothing, so the mode is unchanged when the user declines.
                modal.open("YA", "TIDAK", "Yakin ingin berpindah ke mode ONLINE ?", new Confirm.OnConfirm() {
                    @Override
                    public void onYes() {
                        // Switches to online mode and swaps in the online row list in the same
                        // container.
                        appPreferences.saveBoolean("onlineMode", true);

                        getParentFragmentManager().beginTransaction()
                                .replace(R.id.content, new FragmentEtalaseRow())
                                .commit();
                    }

                    @Override
                    public void onNo() {

                    }
                });
            }
        });

        FloatingActionButton fab_download = (FloatingActionButton) view.findViewById(R.id.fab_download);
        fab_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Confirm modal = new Confirm(mContext);
                modal.open("YA", "TIDAK", "Download DATABASE dari server ?", new Confirm.OnConfirm() {
                    @Override
                    public void onYes() {
                        DownloadData downloadData = new DownloadData(mContext);
                        // A manual download first empties local data, then rebuilds the
                        // transaction and product list when it finishes.
                        downloadData.localEmpty();
                        // The callback calls transactionNew, so a pending transaction or a freshly
                        // numbered one replaces the current one after the download.
                        downloadData.open(new DownloadData.OnDownload() {
                            @Override
                            public void onComplete() {
                                transactionNew();
                                productLoad();
                            }
                        });
                    }

                    @Override
                    public void onNo() {

                    }
                });
            }
        });

        // Opened on each view creation. Handlers below run on the fragment's fields directly.
        appMessageReceiver = new AppMessageReceiver(mContext);
        appMessageReceiver.open(new OnMessage() {
            @Override
            public void OnMessage(AppMessage appMessage) {
                // Scanner and numpad-enter messages are ignored while the transaction is finished.
                // The ALT_RIGHT shortcut and the database update message below are handled
                // regardless.
                if (!mTransaction.getStatus().equals("OK")) {
                    // Hardware scanner input. A non-empty code is shown and searched once. An
                    // empty code clears the box with the flag false, so the watcher reloads the
                    // unfiltered list.
                    if (appMessage.getType().equals("SCAN") && appMessage.getName().equals("BARCODE")) {
                        String barcode = appMessage.getValue();
                        if (!TextUtils.isEmpty(barcode)) {
                            onResumeFromScan = true;

                            // Makes the box visible before the scanned code is put in it.
                            edtSearch.setVisibility(View.VISIBLE);
                            edtSearch.setText(barcode);
                            edtSearch.requestFocus();
                            productSearch();
                        } else {
                            onResumeFromScan = false;
                            edtSearch.setText("");
                        }
                    }

                    // Numpad enter after a scan clears the scanned text. The cleared text then
                    // reloads the unfiltered list.
                    if (appMessage.getType().equals("KEYBOARD") && appMessage.getName().equals("KEY_EVENT") && appMessage.getValue().equals("KEYCODE_NUMPAD_ENTER")) {
                        // Only acts after a scan. Clearing with the flag false lets the watcher
                        // run productLoad.
                        if (onResumeFromScan) {
                            onResumeFromScan = false;
                            edtSearch.setText("");
                        }
                    }
                }

                if (appMessage.getType().equals("KEYBOARD") && appMessage.getName().equals("KEY_EVENT") && appMessage.getValue().equals("KEYCODE_ALT_RIGHT")) {
                    // "onALT" tells the sell activity it was opened by the hardware key. The menu
                    // button stores false for the same flag.
                    appPreferences.saveBoolean("onALT", true);
                    Intent intent = new Intent(mContext, SellOfflineActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                }

                // Another part of the app changed the database, so a new transaction is started to
                // pick up fresh data.
                if(appMessage.getType().equals("DATABASE") && appMessage.getName().equals("CMD") && appMessage.getValue().equals("UPDATE")){
                    transactionNew();
                }
            }
        });

        // Loads page 0 and, on the first call in this instance, decides whether to download or
        // check for updates.
        productLoad();

        // If the sell screen was open when this fragment was rebuilt, it is reopened at once.
        // Otherwise the open transaction is restored after a 300ms delay, and onResume also calls
        // transactionOpen.
        if(appPreferences.getBoolean("SellActivityOpen", false)){
            Intent intent = new Intent(mContext, SellOfflineActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }else{
            // Posted on the main looper, so transactionOpen runs on the UI thread after the view
            // has been returned.
            android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    transactionOpen();
                }
            }, 300L);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rereads the open transaction from config and the database each time the fragment
        // resumes, so the screen shows the saved cart state.
        transactionOpen();

        // Read after transactionOpen, so the transactionOpen call above stamps the worker from the
        // login detail loaded earlier.
        String json = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(json);
    }

    private void productDetailView(Product product){
        // Runs asynchronously. The form opens with the local product at once, and server data
        // arrives later in the local database and the image preference.
        getProductInfo(product);

        OfflineProductDetailViewForm productDetailViewForm = new OfflineProductDetailViewForm(mContext);
        productDetailViewForm.open(product, new OfflineProductDetailViewForm.OnView() {
            @Override
            public void onBuy(Product product) {
                // Adds the product object the form returns.
                cartAddProduct(product);
            }

            @Override
            public void onClose(Product product) {

            }
        });
    }

    public void cartAddProduct(Product product){
        // A PACK product with no pack rows stored locally cannot be sold yet. The cart line just
        // added for it is deleted again, and the user is told data is downloading.
        boolean onDownlaodPack = false;

        AppDataSource appDataSource = new AppDataSource(mContext);
        appDataSource.open();

        // Opened only for the PACK count and closed before the cart add.
        MasterDataSource masterDataSource = new MasterDataSource(mContext);
        masterDataSource.open();

        if(product.getType().equals("PACK")){
            // A non-PACK product skips this check, so onDownlaodPack stays false.
            int countPack = masterDataSource.packListCountByProductUxid(product.getUxid());
            if(countPack <= 0){
                onDownlaodPack = true;
            }
        }

        masterDataSource.close();

        // The cart add returns the whole transaction and cart list. mCartList is replaced from it
        // so the lookup below sees the new line.
        TransactionCarts transactionCarts = appDataSource.cartAddProductFromEtalase(mTransaction, product);
        appDataSource.close();

        // Needed before the loop even when the line is deleted, because the loop finds the new
        // line in this list.
        mCartList = transactionCarts.getCartList();

        Cart cartNew = null;
        for(int i=0;i<mCartList.size();i++){
            Cart cart = mCartList.get(i);

            // The first line with this product uxid is taken. If the product was already in the
            // cart, that line is the one edited or deleted.
            if(cart.getProductUxid().equals(product.getUxid())){
                if(onDownlaodPack){
                    AppDataSource appDataSource2 = new AppDataSource(mContext);
                    appDataSource2.open();
                    // Deletes by the cart line's own uxid. mCartList still holds the removed line
                    // until the next updateView.
                    appDataSource2.cartDeleteByUxid(cart.getUxid());
                    appDataSource2.close();

                    Toast.makeText(mContext, "Mohon tunggu sedang proses download data", Toast.LENGTH_SHORT).show();
                }else{
                    cartNew = cart;
                }
                break;
            }
        }

        // When the added line was removed again, updateView is skipped. The screen then keeps the
        // counts from before the add.
        if(!onDownlaodPack){
            updateView(transactionCarts);
        }

        if(cartNew != null){
            // Opened only when a line was found and kept. Each callback gets a fresh
            // TransactionCarts and redraws from it.
            OfflineSellCartEtalaseEditForm cartForm = new OfflineSellCartEtalaseEditForm(mContext);
            cartForm.open(cartNew, new OfflineSellCartEtalaseEditForm.OnEdit() {
                @Override
                public void onDetail(Cart cart) {
                    // Opens the full cart editor for the same line. Its response goes through the
                    // same history rule as onSave.
                    OfflineSellCartEditForm cartForm = new OfflineSellCartEditForm(mContext);
                    cartForm.open(cart, new OfflineSellCartEditForm.OnEdit() {
                        @Override
                        public void onResponse(TransactionCarts transactionCarts) {
                            updateView(transactionCarts);

                            // History lookup runs only for a transaction that has a customer and
                            // when price or discount history is enabled in the login detail.
                            if(!TextUtils.isEmpty(mTransaction.getCustomerUxid())){
                                if(loginDetail.getPriceHistoryCustomerEnable().equals("1") || loginDetail.getDiscountHistoryCustomerEnable().equals("1")){
                                    // product is the argument of cartAddProduct, so history is
                                    // fetched for the product just added.
                                    cartDataHistory(product.getUxid(), mTransaction.getCustomerUxid());
                                }
                            }
                        }
                    });
                }

                @Override
                public void onSave(TransactionCarts transactionCarts) {
                    updateView(transactionCarts);

                    if(!TextUtils.isEmpty(mTransaction.getCustomerUxid())){
                        if(loginDetail.getPriceHistoryCustomerEnable().equals("1") || loginDetail.getDiscountHistoryCustomerEnable().equals("1")){
                            cartDataHistory(product.getUxid(), mTransaction.getCustomerUxid());
                        }
                    }
                }

                @Override
                public void onDelete(TransactionCarts transactionCarts) {
                    // A delete only redraws. No history lookup runs.
                    updateView(transactionCarts);
                }
            });
        }
    }

    public void transactionOpen(){
        // Decides which transaction the screen works on. A stored open transaction is reused if it
        // still exists in the database. A finished ("OK") one is replaced by the pending
        // transaction or a new numbered one. A missing or unknown one is replaced by a new one.
        AppDataSource appDataSource = new AppDataSource(mContext);
        appDataSource.open();

        // Holds the transaction JSON that updateView last saved. An empty value means no
        // transaction was stored yet.
        String json = appDataSource.configRead("transaction_sell_offline_open", "");
        if(!TextUtils.isEmpty(json)){
            mTransaction = new Transaction(json);

            // The stored JSON may name a transaction that is no longer in the database. A fresh
            // transaction is started instead.
            if (!appDataSource.transactionExistsByUxid(mTransaction.getUxid())) {
                // numberSell supplies the next sell number for a new transaction.
                String number = appDataSource.numberSell();

                mTransaction = new Transaction();
                mTransaction.setNumber(number);
                mTransaction.setType("SELL");
                mTransaction.setWorkerType(loginDetail.getWorkerType());
                mTransaction.setWorkerUxid(loginDetail.getWorkerUxid());
                mTransaction.setWorkerRealname(loginDetail.getWorkerRealname());

                // Tax percent is copied only when tax is enabled with "1". Otherwise the new
                // transaction keeps its default.
                if (loginDetail.getTaxEnable().equals("1")) {
                    mTransaction.setTaxPercent(loginDetail.getTaxPercent());
                }
            } else {
                // A stored but finished transaction is never reopened. The screen moves on to
                // pending or new.
                if(mTransaction.getStatus().equals("OK")){
                    String jsonPending = appDataSource.configRead("transaction_sell_offline_pending", "");

                    // The pending transaction is used once. Its config entry is emptied right
                    // after it is loaded.
                    if(!TextUtils.isEmpty(jsonPending)){
                        mTransaction = new Transaction(jsonPending);

                        // A DRAFT pending transaction becomes TEMP and takes over the current
                        // worker's identity.
                        if(mTransaction.getStatus().equals("DRAFT")){
                            mTransaction.setStatus("TEMP");
                            mTransaction.setWorkerType(loginDetail.getWorkerType());
                            mTransaction.setWorkerUxid(loginDetail.getWorkerUxid());
                            mTransaction.setWorkerRealname(loginDetail.getWorkerRealname());
                        }

                        // Emptied after loading, so the same pending transaction is not picked up
                        // twice.
                        appDataSource.configSave("transaction_sell_offline_pending", "");
                    }else{
                        String number = appDataSource.numberSell();

                        mTransaction = new Transaction();
                        mTransaction.setNumber(number);
                        mTransaction.setType("SELL");
                        mTransaction.setWorkerType(loginDetail.getWorkerType());
                        mTransaction.setWorkerUxid(loginDetail.getWorkerUxid());
                        mTransaction.setWorkerRealname(loginDetail.getWorkerRealname());

                        if (loginDetail.getTaxEnable().equals("1")) {
                            mTransaction.setTaxPercent(loginDetail.getTaxPercent());
                        }
                    }
                }else{
                    // A transaction that is not finished is reloaded from the database, so the
                    // cart reflects saved state rather than the cached JSON.
                    mTransaction = appDataSource.transactionInfoByUxid(mTransaction.getUxid());
                }
            }
        }else{
            // No stored open transaction, as on first run, gives a new numbered SELL transaction.
            String number = appDataSource.numberSell();

            mTransaction = new Transaction();
            mTransaction.setNumber(number);
            mTransaction.setType("SELL");
            mTransaction.setWorkerType(loginDetail.getWorkerType());
            mTransaction.setWorkerUxid(loginDetail.getWorkerUxid());
            mTransaction.setWorkerRealname(loginDetail.getWorkerRealname());

            if (loginDetail.getTaxEnable().equals("1")) {
                mTransaction.setTaxPercent(loginDetail.getTaxPercent());
            }
        }

        // Every transaction that is not finished is stamped with the worker from the latest login
        // detail before saving. This includes the reused ones.
        if(!mTransaction.getStatus().equals("OK")){
            mTransaction.setWorkerType(loginDetail.getWorkerType());
            mTransaction.setWorkerUxid(loginDetail.getWorkerUxid());
            mTransaction.setWorkerRealname(loginDetail.getWorkerRealname());
        }

        // Saving returns the transaction with its cart lines, which updateView then shows and
        // stores as the open transaction.
        TransactionCarts transactionCarts = appDataSource.transactionSave(mTransaction);
        appDataSource.close();

        // Stores the saved transaction as the open one, so the next transactionOpen finds it.
        updateView(transactionCarts);
    }

    private void updateView(TransactionCarts transactionCarts){
        // Can be reached from asynchronous callbacks after the fragment has left its activity. The
        // check skips touching views and context in that case.
        if(isAdded()){
            // mTransaction and mCartList are replaced from the saved result, so later adds and
            // history updates act on the database state.
            mTransaction = transactionCarts.getTransaction();
            mCartList = transactionCarts.getCartList();

            // Each cart line is serialised through Cart.toJSON into one JSON array string.
            JSONArray posts = new JSONArray();
            for(int i=0;i<mCartList.size();i++){
                Cart cart = mCartList.get(i);
                JSONObject row = cart.toJSON();
                posts.put(row);
            }
            mCarts = posts.toString();

            // menuItemCart is null until the options menu is created. onCreateOptionsMenu then
            // builds the badge from mCartList.
            if(menuItemCart!=null) menuItemCart.setIcon(buildCounterDrawable(mCartList.size(), R.drawable.ic_cart_white));
            // Shows the transaction total formatted by StringFunc.toRupiah.
            txtTransactionTotal.setText(StringFunc.toRupiah(mTransaction.getTotal()));

            AppDataSource appDataSource = new AppDataSource(mContext);
            appDataSource.open();
            // Stores the current transaction as the open one. transactionOpen reads it back on the
            // next resume or restart.
            appDataSource.configSave("transaction_sell_offline_open", mTransaction.getString());
            appDataSource.close();

            // The search box is cleared after a cart or transaction change, except when the change
            // came from a scan, so the scanned code stays visible. The flag is then reset, and the
            // next typed text triggers searches again.
            if(!onResumeFromScan){
                searchText = "";
                edtSearch.setText("");
            }

            onResumeFromScan = false;
        }
    }

    private void productLoad(){
        // Starts again at offset 0 and clears the adapter. productLoadOlder continues from the
        // adapter's item count.
        productEtalaseRowOfflineRecyclerAdapter.clear();

        MasterDataSource masterDataSource = new MasterDataSource(mContext);
        masterDataSource.open();

        LinkedList<Product> products = new LinkedList<>();

        if(!TextUtils.isEmpty(mCategoryName)){
            // Offset 0 gives the first page for the chosen category.
            products = masterDataSource.productForSellListPartByCategory(mCategoryName, 0);
        }else{
            products = masterDataSource.productForSellListPart(0);
        }

        for(int i=0;i<products.size();i++){
            Product product = products.get(i);
            // The image comes from preferences under uxid plus "image", a key that getProductInfo
            // fills from the server.
            product.setImage(appPreferences.getString(product.getUxid() + "image", ""));

            if(product.getType().equals("PACK")){
            }

            // Update-or-add keyed by uxid, so a product that is already shown is not added twice
            // when pages overlap.
            if(productEtalaseRowOfflineRecyclerAdapter.exists(product.getUxid())){
                productEtalaseRowOfflineRecyclerAdapter.update(product);
            }else{
                productEtalaseRowOfflineRecyclerAdapter.add(product);
            }
        }

        masterDataSource.close();

        // Only the first load on this fragment instance decides about syncing, and only for the
        // unfiltered list. An empty product table, or a download that never completed, starts a
        // full download after 1 second. Otherwise only an update check runs.
        if(!isLoadFirst){
            isLoadFirst = true;

            // The first load sets isLoadFirst even when a category or search is active. In that
            // case no download or update check runs for this instance.
            if(TextUtils.isEmpty(mCategoryName) && TextUtils.isEmpty(searchText)){
                // An empty first page means the local product table is empty for sale, so a full
                // download is scheduled.
                if(products.size() == 0){
                    android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            downloadDatabase();
                        }
                    }, 1000L);
                }else{
                    // downloadFailed sets this to false, so after a failed download the next first
                    // load downloads again.
                    if(appPreferences.getBoolean("database_complete_download", false)){
                        checkDatabaseUpdate();
                    }else{
                        android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                downloadDatabase();
                            }
                        }, 1000L);
                    }
                }
            }
        }
    }

    private void productLoadOlder(){
        // The number of items already shown is the offset for the next page, in whichever list
        // mode is active.
        int offset = productEtalaseRowOfflineRecyclerAdapter.getCount();

        MasterDataSource masterDataSource = new MasterDataSource(mContext);
        masterDataSource.open();

        LinkedList<Product> products = new LinkedList<>();

        if(!TextUtils.isEmpty(mCategoryName)){
            products = masterDataSource.productForSellListPartByCategory(mCategoryName, offset);
        }else{
            // With 20 products shown, this asks for the page starting at offset 20.
            products = masterDataSource.productForSellListPart(offset);
        }

        for(int i=0;i<products.size();i++){
            Product product = products.get(i);
            product.setImage(appPreferences.getString(product.getUxid() + "image", ""));

            if(product.getType().equals("PACK")){
            }

            // Same update-or-add rule as productLoad, so an overlapping page cannot duplicate
            // rows.
            if(productEtalaseRowOfflineRecyclerAdapter.exists(product.getUxid())){
                productEtalaseRowOfflineRecyclerAdapter.update(product);
            }else{
                productEtalaseRowOfflineRecyclerAdapter.add(product);
            }
        }

        masterDataSource.close();
    }

    /**
     * Clears the list and fetches the first search page for searchText, limited to mCategoryName
     * when set.
     */
    private void productSearch(){
        productEtalaseRowOfflineRecyclerAdapter.clear();

        MasterDataSource masterDataSource = new MasterDataSource(mContext);
        masterDataSource.open();

        LinkedList<Product> products = new LinkedList<>();

        if(!TextUtils.isEmpty(mCategoryName)){
            // Search results are matched against the trimmed text, or the raw barcode after a
            // scan.
            products = masterDataSource.productForSellSearchPartByCategory(mCategoryName, searchText, 0);
        }else{
            products = masterDataSource.productForSellSearchPart(searchText, 0);
        }

        for(int i=0;i<products.size();i++){
            Product product = products.get(i);
            product.setImage(appPreferences.getString(product.getUxid() + "image", ""));

            if(product.getType().equals("PACK")){
            }

            if(productEtalaseRowOfflineRecyclerAdapter.exists(product.getUxid())){
                productEtalaseRowOfflineRecyclerAdapter.update(product);
            }else{
                productEtalaseRowOfflineRecyclerAdapter.add(product);
            }
        }

        masterDataSource.close();
    }

    private void productSearchOlder(){
        // Same offset rule as productLoadOlder, applied to the search query.
        int offset = productEtalaseRowOfflineRecyclerAdapter.getCount();

        MasterDataSource masterDataSource = new MasterDataSource(mContext);
        masterDataSource.open();

        LinkedList<Product> products = new LinkedList<>();

        if(!TextUtils.isEmpty(mCategoryName)){
            products = masterDataSource.productForSellSearchPartByCategory(mCategoryName, searchText, offset);
        }else{
            products = masterDataSource.productForSellSearchPart(searchText, offset);
        }

        for(int i=0;i<products.size();i++){
            Product product = products.get(i);
            product.setImage(appPreferences.getString(product.getUxid() + "image", ""));

            if(product.getType().equals("PACK")){
            }

            if(productEtalaseRowOfflineRecyclerAdapter.exists(product.getUxid())){
                productEtalaseRowOfflineRecyclerAdapter.update(product);
            }else{
                productEtalaseRowOfflineRecyclerAdapter.add(product);
            }
        }

        masterDataSource.close();
    }

    public void transactionNew() {
        // Starts the next transaction after a download or a database update message. It uses the
        // same pending-then-new rule as the finished branch of transactionOpen.
        AppDataSource appDataSource = new AppDataSource(mContext);
        appDataSource.open();

        String json = appDataSource.configRead("transaction_sell_offline_pending", "");
        if(!TextUtils.isEmpty(json)){
            mTransaction = new Transaction(json);

            // As in transactionOpen, a DRAFT pending transaction becomes TEMP under the current
            // worker.
            if(mTransaction.getStatus().equals("DRAFT")){
                mTransaction.setStatus("TEMP");
                mTransaction.setWorkerType(loginDetail.getWorkerType());
                mTransaction.setWorkerUxid(loginDetail.getWorkerUxid());
                mTransaction.setWorkerRealname(loginDetail.getWorkerRealname());
            }

            // The pending entry is consumed here as well, so it is used once in total.
            appDataSource.configSave("transaction_sell_offline_pending", "");
        }else{
            String number = appDataSource.numberSell();

            mTransaction = new Transaction();
            mTransaction.setNumber(number);
            mTransaction.setType("SELL");
            mTransaction.setWorkerType(loginDetail.getWorkerType());
            mTransaction.setWorkerUxid(loginDetail.getWorkerUxid());
            mTransaction.setWorkerRealname(loginDetail.getWorkerRealname());

            if (loginDetail.getTaxEnable().equals("1")) {
                mTransaction.setTaxPercent(loginDetail.getTaxPercent());
            }
        }

        // Saving returns the transaction with its cart lines, and updateView then stores it as the
        // open one.
        TransactionCarts transactionCarts = appDataSource.transactionSave(mTransaction);
        appDataSource.close();

        updateView(transactionCarts);
    }

    public void transactionDraftDelete() {
        // Opens a data source just for the draft delete and closes it right after.
        AppDataSource appDataSource = new AppDataSource(mContext);
        appDataSource.open();

        appDataSource.transactionDraftDelete();
        appDataSource.close();
    }

    private void downloadDatabase(){
        // Guards against a second full download starting while one is running. The flag is cleared
        // only in onComplete.
        if(!isOnProcessDownload){
            isOnProcessDownload = true;

            DownloadData downloadData = new DownloadData(mContext);
            downloadData.open(new DownloadData.OnDownload() {
                @Override
                public void onComplete() {
                    // Cleared before the reload. productLoad then does not schedule another
                    // download, because isLoadFirst is already true.
                    isOnProcessDownload = false;

                    transactionNew();
                    productLoad();
                }
            });
        }
    }

    private void checkDatabaseUpdate(){
        // Reached only when database_complete_download is true. Each callback handles one stale
        // table on its own.
        DownloadData downloadData = new DownloadData(mContext);
        // Each table that the server reports as stale is cleared locally, then downloaded again
        // page by page.
        downloadData.productCheckUpdate(new DownloadData.OnDownloadUpdate() {
            @Override
            public void onNeedDownload() {
                // A stale product table calls for a full local wipe and download, guarded by the
                // shared download flag.
                reDownloadDatabase();
            }

            @Override
            public void onNeedDownloadPack() {
                MasterDataSource masterDataSource = new MasterDataSource(mContext);
                masterDataSource.open();

                masterDataSource.packClear();
                masterDataSource.close();
                // Set to false before paging starts, so each non-empty page requests the next one.
                appPreferences.saveBoolean("pack_complete_download", false);

                packDownload();
            }

            @Override
            public void onNeedDownloadDiscount() {
                MasterDataSource masterDataSource = new MasterDataSource(mContext);
                masterDataSource.open();

                masterDataSource.discountClear();
                masterDataSource.close();
                // Same reset as packs, so discount paging runs until an empty page.
                appPreferences.saveBoolean("discount_complete_download", false);

                discountDownload();
            }

            @Override
            public void onNeedDownloadLevel() {
                MasterDataSource masterDataSource = new MasterDataSource(mContext);
                masterDataSource.open();

                masterDataSource.levelClear();
                masterDataSource.close();
                // Same reset as packs, for level paging.
                appPreferences.saveBoolean("level_complete_download", false);

                levelDownload();
            }
        });
    }

    private void reDownloadDatabase(){
        // Skips the call when downloadDatabase or an earlier reDownloadDatabase is still running.
        if(!isOnProcessDownload){
            isOnProcessDownload = true;

            DownloadData downloadData = new DownloadData(mContext);
            // Local data is emptied first, so the download below rebuilds everything from the
            // server.
            downloadData.localEmpty();
            downloadData.open(new DownloadData.OnDownload() {
                @Override
                public void onComplete() {
                    // Cleared before the reload. productLoad will not schedule another download,
                    // because isLoadFirst is already true.
                    isOnProcessDownload = false;

                    transactionNew();
                    productLoad();
                }
            });
        }
    }

    private void packDownload() {
        // Paged by id: each request sends the highest pack id saved so far. The server is expected
        // to return the records after it.
        int packIdDownload = appPreferences.getInteger("pack_id_download", 0);

        // A new client is built for each page. The persistent cookie store makes each request
        // carry cookies saved by earlier requests.
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("pack_id", packIdDownload);

        String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");

        String url = protocolHost + "pos.example/staf_api/offline/pack_download/";

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The body is decoded with the platform default charset before JSON parsing.
                String str = new String(response);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // A missing or malformed pack_list throws JSONException. It is caught below,
                    // so no further page is requested and the complete flag stays false.
                    String pack = jsonObject.getString("pack_list");
                    JSONArray arr = new JSONArray(pack);

                    if(arr.length()>0){
                        MasterDataSource masterDataSource = new MasterDataSource(mContext);
                        masterDataSource.open();

                        for(int i=0; i<arr.length(); i++){
                            String json = arr.getString(i);

                            Pack obj = new Pack(json);
                            // Each row is saved before the cursor is moved.
                            masterDataSource.packDownloadSave(obj);

                            // The cursor only moves forward. Out-of-order ids in a page cannot
                            // move it back.
                            int pack_id_download = appPreferences.getInteger("pack_id_download", 0);
                            // For a page with pack ids 5, 9 and 7, the cursor becomes 5, then 9,
                            // and stays at 9.
                            if(obj.getPackId() > pack_id_download){
                                appPreferences.saveInteger("pack_id_download", obj.getPackId());
                            }
                        }

                        masterDataSource.close();

                        boolean pack_complete = appPreferences.getBoolean("pack_complete_download", false);
                        // The next page is requested while the complete flag is false. Once the
                        // flag is true, a non-empty page ends the loop without a further request.
                        if(!pack_complete) packDownload();
                    }else{
                        // An empty page marks the download complete and resets the cursor to 0 for
                        // a later full run.
                        appPreferences.saveInteger("pack_id_download", 0);
                        appPreferences.saveBoolean("pack_complete_download", true);
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // While the download is not complete, a failure ends it, as in DownloadData.
                boolean pack_complete = appPreferences.getBoolean("pack_complete_download", false);
                if(!pack_complete) downloadFailed();
            }
        });
    }

    private void discountDownload() {
        // Same paging as packDownload, using the discount id cursor and discount_list.
        int discountIdDownload = appPreferences.getInteger("discount_id_download", 0);

        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        // The server receives the highest discount id saved so far, or 0 on a fresh run.
        params.put("discount_id", discountIdDownload);

        String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");

        String url = protocolHost + "pos.example/staf_api/offline/discount_download/";

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String str = new String(response);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    String discount = jsonObject.getString("discount_list");
                    JSONArray arr = new JSONArray(discount);

                    if(arr.length()>0){
                        MasterDataSource masterDataSource = new MasterDataSource(mContext);
                        masterDataSource.open();

                        for(int i=0; i<arr.length(); i++){
                            String json = arr.getString(i);
                            Discount obj = new Discount(json);

                            masterDataSource.discountDownloadSave(obj);

                            int discount_id_download = appPreferences.getInteger("discount_id_download", 0);
                            // For a page with ids 12 and 10, the cursor ends at 12.
                            if(obj.getDiscountId() > discount_id_download){
                                appPreferences.saveInteger("discount_id_download", obj.getDiscountId());
                            }
                        }

                        masterDataSource.close();

                        // Same paging rule as packs: continue while not complete. An empty page
                        // resets the cursor and sets the complete flag.
                        boolean discount_complete = appPreferences.getBoolean("discount_complete_download", false);
                        if(!discount_complete) discountDownload();
                    }else{
                        appPreferences.saveInteger("discount_id_download", 0);
                        appPreferences.saveBoolean("discount_complete_download", true);
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A failure after the complete flag is set does not mark the database incomplete.
                boolean discount_complete = appPreferences.getBoolean("discount_complete_download", false);
                if(!discount_complete) downloadFailed();
            }
        });
    }

    private void levelDownload() {
        // Same paging as packDownload, using the level id cursor and level_list.
        int levelIdDownload = appPreferences.getInteger("level_id_download", 0);

        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        // The server receives the highest level id saved so far, or 0 on a fresh run.
        params.put("level_id", levelIdDownload);

        String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");

        String url = protocolHost + "pos.example/staf_api/offline/level_download/";

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String str = new String(response);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    String level = jsonObject.getString("level_list");
                    JSONArray arr = new JSONArray(level);

                    if(arr.length()>0){
                        MasterDataSource masterDataSource = new MasterDataSource(mContext);
                        masterDataSource.open();

                        for(int i=0; i<arr.length(); i++){
                            String json = arr.getString(i);
                            Level obj = new Level(json);

                            masterDataSource.levelDownloadSave(obj);

                            int level_id_download = appPreferences.getInteger("level_id_download", 0);
                            // For a page with ids 3 and 8, the cursor ends at 8.
                            if(obj.getLevelId() > level_id_download){
                                appPreferences.saveInteger("level_id_download", obj.getLevelId());
                            }
                        }

                        masterDataSource.close();

                        // Same paging rule as packs and discounts, using the level id cursor.
                        boolean level_complete = appPreferences.getBoolean("level_complete_download", false);
                        if(!level_complete) levelDownload();
                    }else{
                        appPreferences.saveInteger("level_id_download", 0);
                        appPreferences.saveBoolean("level_complete_download", true);
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A failure after the complete flag is set does not mark the database incomplete.
                boolean level_complete = appPreferences.getBoolean("level_complete_download", false);
                if(!level_complete) downloadFailed();
            }
        });
    }

    // The database is marked incomplete, so the next opening of the etalase downloads it again.
    private void downloadFailed(){
        appPreferences.saveBoolean("database_complete_download", false);
        // Shown for any pack, discount or level failure while that table is incomplete.
        Toast.makeText(mContext, "Download database gagal...", Toast.LENGTH_SHORT).show();
    }

    /**
     * Fetches the customer's earlier cart values for one product. Results go through
     * cartUpdateByHistory, and failures are ignored, so the cart keeps its current values.
     */
    private void cartDataHistory(String productUxid, String customerUxid) {
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("product_uxid", productUxid);
        params.put("customer_uxid", customerUxid);

        String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");

        String url = protocolHost + "pos.example/staf_api/sell/cart_data_history/";

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String str = new String(response);
                try {
                    JSONObject jsonObject = new JSONObject(str);

                    String cartInfo = jsonObject.getString("cart_info");
                    // An empty cart_info means no history, so the cart is left unchanged.
                    if(!TextUtils.isEmpty(cartInfo)){
                        Cart cart = new Cart(cartInfo);

                        cartUpdateByHistory(cart);
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    public void cartUpdateByHistory(Cart cart){
        // Applies the customer's last price and discount from the server to the matching cart
        // line. A history price of zero or less leaves cartNew null, so nothing changes.
        Cart cartNew = null;
        if(cart.getProductSalePrice() > 0){
            for(int i=0;i<mCartList.size();i++){
                Cart cartx = mCartList.get(i);

                // Only the first cart line for the product is updated.
                if(cartx.getProductUxid().equals(cart.getProductUxid())){
                    cartNew = cartx;
                    break;
                }
            }
        }

        if(cartNew != null){
            if(loginDetail.getPriceHistoryCustomerEnable().equals("1")){
                // With price history on, the sale price and discount type are always copied from
                // history.
                cartNew.setProductSalePrice(cart.getProductSalePrice());
                cartNew.setDiscountType(cart.getDiscountType());

                // A percentage discount carries over unchanged. A fixed discount is scaled by
                // quantity instead, because the history total was for the history amount.
                if(cart.getDiscountType().equals("PERCENTAGE")){
                    cartNew.setDiscountValue(cart.getDiscountValue());
                }else{
                    if(cart.getDiscountValue() > 0){
                        // Converts the fixed discount to a per-unit value for the current amount.
                        // For example, 3000 over amount 3 gives 1000 per unit, and a cart amount
                        // of 5 gives 5000.
                        double discountx = StringFunc.diBagi(cart.getDiscountValue(), cart.getAmount());
                        discountx = StringFunc.diKali(discountx, cartNew.getAmount());

                        cartNew.setDiscountValue(discountx);
                    }else{
                        // A fixed history discount of zero or less clears any fixed discount on
                        // the line.
                        cartNew.setDiscountValue(0);
                    }
                }

                // The line is saved and marked as a manual edit only when quantity and price are
                // both positive. Otherwise the change stays on the in-memory object.
                if(cartNew.getAmount() > 0 && cartNew.getProductSalePrice() > 0){
                    // Marks the line as hand-edited before saving.
                    cartNew.setManualEdit("1");

                    AppDataSource appDataSource = new AppDataSource(mContext);
                    appDataSource.open();

                    // cartUpdate returns the whole saved transaction. updateView replaces
                    // mCartList with it, while cartNew still refers to the object changed here.
                    TransactionCarts transactionCarts = appDataSource.cartUpdate(cartNew);
                    appDataSource.close();

                    updateView(transactionCarts);
                }
            }

            // Discount history is used only when the line still has no discount after the price
            // step. So with both flags on and a copied discount, this block does nothing.
            if(cartNew.getDiscountValue() <= 0 && cart.getDiscountValue() > 0 && loginDetail.getDiscountHistoryCustomerEnable().equals("1")){
                cartNew.setDiscountType(cart.getDiscountType());

                if(cart.getDiscountType().equals("PERCENTAGE")){
                    cartNew.setDiscountValue(cart.getDiscountValue());
                }else{
                    // Same per-unit scaling as above. For example, a 2000 history discount over
                    // amount 2 with a cart amount of 3 gives 3000.
                    double discountx = StringFunc.diBagi(cart.getDiscountValue(), cart.getAmount());
                    discountx = StringFunc.diKali(discountx, cartNew.getAmount());

                    cartNew.setDiscountValue(discountx);
                }

                // As above, saved only when amount and price are both positive.
                if(cartNew.getAmount() > 0 && cartNew.getProductSalePrice() > 0){
                    cartNew.setManualEdit("1");

                    AppDataSource appDataSource = new AppDataSource(mContext);
                    appDataSource.open();

                    TransactionCarts transactionCarts = appDataSource.cartUpdate(cartNew);
                    appDataSource.close();

                    updateView(transactionCarts);
                }
            }
        }
    }

    /**
     * Fetches the server's current product, discounts, levels, packs and sync command for one
     * product. Each section has its own try, so a missing section does not stop the others.
     */
    private void getProductInfo(Product product) {
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("product_uxid", product.getUxid());

        String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");

        String url = protocolHost + "pos.example/staf_api/product/product_info/";

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String str = new String(response);
                try {
                    JSONObject jsonObject = new JSONObject(str);

                    try {
                        String productInfo = jsonObject.getString("product_info");
                        if(!TextUtils.isEmpty(productInfo)){
                            Product objProduct = new Product(productInfo);

                            // Stored under uxid plus "image". The product loads read this key to
                            // set each row's image.
                            appPreferences.saveString(objProduct.getUxid() + "image", objProduct.getImage());

                            MasterDataSource masterDataSource = new MasterDataSource(mContext);
                            masterDataSource.open();

                            // The local product row is saved from the server copy, so later page
                            // loads show server values.
                            masterDataSource.productDownloadSave(objProduct);
                            if(!TextUtils.isEmpty(objProduct.getCategoryName())){
                                // The category name is saved only when the server sends a
                                // non-empty one.
                                masterDataSource.categoryProductDownloadSave(objProduct.getCategoryName());
                            }

                            masterDataSource.close();
                        }
                    } catch (JSONException e) {}

                    // Existing discounts for this product are deleted before the server list is
                    // saved. The local set is replaced, not merged, and an empty array leaves the
                    // product with no discounts.
                    try {
                        String discountList = jsonObject.getString("discount_list");
                        // A missing or invalid discount_list throws before the delete, so the
                        // local discounts stay as they are.
                        JSONArray discountArr = new JSONArray(discountList);

                        MasterDataSource masterDataSource = new MasterDataSource(mContext);
                        masterDataSource.open();

                        masterDataSource.discountDeleteByProductUxid(product.getUxid());

                        if(discountArr.length()>0){
                            for(int i=0; i<discountArr.length(); i++){
                                String json = discountArr.getString(i);
                                Discount discount = new Discount(json);

                                masterDataSource.discountDownloadSave(discount);

                            }
                        }

                        masterDataSource.close();
                    } catch (JSONException e) {}

                    try {
                        String levelList = jsonObject.getString("level_list");
                        // A missing or invalid level_list throws before the delete, so local
                        // levels are kept.
                        JSONArray levelArr = new JSONArray(levelList);

                        MasterDataSource masterDataSource = new MasterDataSource(mContext);
                        masterDataSource.open();

                        // Same replace-by-product rule as the discounts. An empty level_list
                        // clears all levels for the product.
                        masterDataSource.levelDeleteByProductUxid(product.getUxid());

                        if(levelArr.length()>0){
                            for(int i=0; i<levelArr.length(); i++){
                                String json = levelArr.getString(i);
                                Level levelObj = new Level(json);

                                masterDataSource.levelDownloadSave(levelObj);

                            }
                        }

                        masterDataSource.close();
                    } catch (JSONException e) {}

                    try {
                        String packList = jsonObject.getString("pack_list");
                        // A missing or invalid pack_list throws before the delete, so local packs
                        // are kept.
                        JSONArray packArr = new JSONArray(packList);

                        MasterDataSource masterDataSource = new MasterDataSource(mContext);
                        masterDataSource.open();

                        // Same replace-by-product rule. This also refills the packs that
                        // cartAddProduct checks for PACK products.
                        masterDataSource.packDeleteByProductUxid(product.getUxid());

                        if(packArr.length()>0){
                            for(int i=0; i<packArr.length(); i++){
                                String json = packArr.getString(i);
                                Pack packObj = new Pack(json);

                                masterDataSource.packDownloadSave(packObj);

                            }
                        }

                        masterDataSource.close();
                    } catch (JSONException e) {}

                    // getString throws when "cmd" is absent, and the outer catch ignores that. The
                    // product is deleted locally only when the server sends exactly "DEL".
                    String cmdSync = jsonObject.getString("cmd");
                    if(cmdSync.equals("DEL")){
                        MasterDataSource masterDataSource = new MasterDataSource(mContext);
                        masterDataSource.open();

                        // The product row is removed locally. Rows already in the list stay until
                        // the next load.
                        masterDataSource.productDeleteByUxid(product.getUxid());

                        masterDataSource.close();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

}
