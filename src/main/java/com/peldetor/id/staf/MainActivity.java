/*
 * onCreate picks the sign-in form or the main screen from the stored "login_detail" string. A
 * successful login stores that string and switches to the main screen inside the same activity.
 * The main screen builds its drawer from the role flags of LoginDetail, and drawer values are
 * resolved by class name into a fragment or an activity. Other screens reach this activity only
 * through AppMessage broadcasts, and it broadcasts key, barcode and database messages back.
 * Printing and sharing rebuild receipt text from JSON that the sending screen left in
 * AppPreferences.
 */
package com.peldetor.id.staf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.peldetor.id.staf.activity.BuyActivity;
import com.peldetor.id.staf.activity.MsiActivity;
import com.peldetor.id.staf.activity.MsoActivity;
import com.peldetor.id.staf.activity.PointActivity;
import com.peldetor.id.staf.activity.RbuyActivity;
import com.peldetor.id.staf.activity.RsellActivity;
import com.peldetor.id.staf.activity.SellActivity;
import com.peldetor.id.staf.controller.ChangePasswordForm;
import com.peldetor.id.staf.controller.ChangeRealnameForm;
import com.peldetor.id.staf.controller.DownloadData;
import com.peldetor.id.staf.controller.PasswordLostForm;
import com.peldetor.id.staf.controller.PengaturanCetakInvoiceForm;
import com.peldetor.id.staf.controller.PengaturanCetakStrukForm;
import com.peldetor.id.staf.controller.PengaturanDokumenForm;
import com.peldetor.id.staf.controller.PengaturanKoneksiPrinterForm;
import com.peldetor.id.staf.controller.PengaturanLogoForm;
import com.peldetor.id.staf.controller.PengaturanLogoStrukForm;
import com.peldetor.id.staf.controller.PengaturanRekeningForm;
import com.peldetor.id.staf.controller.PengaturanSistemForm;
import com.peldetor.id.staf.controller.PengaturanStrukForm;
import com.peldetor.id.staf.controller.PengaturanUmumForm;
import com.peldetor.id.staf.controller.StafForm;
import com.peldetor.id.staf.controller.TermsForm;
import com.peldetor.id.staf.fragment.*;
import com.peldetor.id.staf.model.Cart;
import com.peldetor.id.staf.model.Item;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Order;
import com.peldetor.id.staf.model.Transaction;
import com.peldetor.id.staf.navigation.NavItem;
import com.peldetor.id.staf.navigation.NavListAdapter;
import com.peldetor.id.staf.navigation.NavMenu;
import com.peldetor.id.staf.rongta.PrinterItem;
import com.peldetor.id.staf.rongta.PrinterSelectPage;
import com.peldetor.id.staf.utils.PrintUtils;
import com.norritec.mybroadcast.AppMessage;
import com.norritec.mybroadcast.AppMessageReceiver;
import com.norritec.mybroadcast.AppMessageSender;
import com.norritec.mybroadcast.OnMessage;
import com.norritec.myutils.AppDir;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;
import com.norritec.myutils.TimeFunc;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubs.printer.PrinterStandIn;

/**
 * The start. Without a stored login detail it shows the sign-in form; otherwise the main screen:
 * a toolbar, a drawer of NavMenu groups whose items carry the class name of the fragment (opened in
 * R.id.content) or activity they open, and the options menu of account and settings forms. Its
 * AppMessageReceiver serves the rest of the app: toolbar titles, printing, sharing, receipt logo
 * and login detail reloads. It also sends the hardware key, keyboard-wedge scan and database
 * update messages the screens wait for.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The activity itself, handed to every helper, form, HTTP cookie store and broadcast sender.
     */
    Context mContext;
    /**
     * Store shared with the other screens: login_detail, the printer choice, switches, and the
     * JSON read by the print and share handlers.
     */
    AppPreferences appPreferences;
    /**
     * Parsed from the stored string by loginDetailReload and null until showMain runs, so the
     * drawer and the receipt header and footer code must only run after it.
     */
    LoginDetail loginDetail;
    /**
     * Opened in onCreate before either screen is chosen, so messages also arrive while the sign-in
     * form is shown; the OTL branch checks navList for that case.
     */
    AppMessageReceiver appMessageReceiver;
    /**
     * drawerLayout, navList and navListAdapter are set only in showMain; a non-null navList is how
     * other methods tell that the main screen is shown.
     */
    DrawerLayout drawerLayout;
    ExpandableListView navList;
    NavListAdapter navListAdapter;
    /**
     * logo_receipt.bmp while the receipt logo is switched on, printed above the receipts; null
     * otherwise. Reloaded on every RECEIPT_LOGO message.
     */
    byte[] receiptLogo;
    /**
     * Characters typed by a keyboard-wedge scanner, sent as a SCAN BARCODE message on ENTER.
     */
    String barcodeScan = "";
    /**
     * True while a login request is running; login returns early, so repeated taps send only one
     * request. Both response callbacks reset it.
     */
    boolean onProcess = false;
    /**
     * Guards databaseDownload: every need reported by checkDatabaseUpdate leads there, and only
     * one download runs until its onComplete clears the flag.
     */
    boolean isOnProcessDownload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        appPreferences = new AppPreferences(mContext);

        // The receiver lives as long as the activity; onDestroy closes it.
        appMessageReceiver = new AppMessageReceiver(mContext);
        appMessageReceiver.open(new OnMessage() {
            @Override
            public void OnMessage(AppMessage msg) {
                onAppMessage(msg);
            }
        });

        // An empty string or the literal "false" means signed out. signOut stores the empty
        // string, and login never stores "false".
        String strLoginDetail = appPreferences.getString("login_detail", "");
        if (TextUtils.isEmpty(strLoginDetail) || strLoginDetail.equals("false")) {
            showLogin();
        } else {
            showMain();
        }
    }

    @Override
    protected void onDestroy() {
        // Counterpart of the open in onCreate; each instance opens exactly one receiver and
        // releases it here.
        appMessageReceiver.close();
        super.onDestroy();
    }

    /**
     * Replaces the whole content view with the sign-in layout; nothing of the main screen exists
     * yet, so navList stays null.
     */
    private void showLogin() {
        setContentView(R.layout.sika_act_login_activity);
        final EditText edtUsername = findViewById(R.id.edtUsername);
        final EditText edtPassword = findViewById(R.id.edtPassword);
        findViewById(R.id.buttonLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed before use, so fields holding only spaces count as
                // empty.
                login(edtUsername.getText().toString().trim(), edtPassword.getText().toString().trim());
            }
        });
        findViewById(R.id.txtPasswordLost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PasswordLostForm(mContext).open();
            }
        });
    }

    /**
     * Posts username and password; the answer's "login_detail" is stored in the form every screen
     * reads (new LoginDetail(string)), and the main screen follows. Otherwise the server's message
     * is shown.
     */
    private void login(String username, String password) {
        // Empty fields, or a request already running, make the tap do nothing and show no message.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || onProcess) return;
        onProcess = true;

        AsyncHttpClient myClient = new AsyncHttpClient();
        // The persistent cookie store keeps the session cookie the server sets, so later requests
        // built with the same store carry it; signOut clears it.
        myClient.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("password", password);
        myClient.post(appPreferences.getString("protocolHost", "https://") + "shop-api.example/staf_api/account/account_login/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Reset before parsing, so a malformed answer still lets the user try again.
                onProcess = false;
                try {
                    JSONObject jsonObject = new JSONObject(new String(response));
                    // A missing key reads as "false", the same as a refused login.
                    String strLoginDetail = jsonObject.optString("login_detail", "false");
                    if (!TextUtils.isEmpty(strLoginDetail) && !strLoginDetail.equals("false")) {
                        // showMain reads the detail back through loginDetailReload, so the save
                        // must come before the call.
                        appPreferences.saveString("login_detail", new LoginDetail(strLoginDetail).getString());
                        showMain();
                    } else {
                        // The server's "message" is shown when present, otherwise the fixed
                        // fallback text.
                        Toast.makeText(mContext, jsonObject.optString("message", "Login gagal"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Reached on a network error or a non-2xx status; the form stays open for another
                // try.
                onProcess = false;
                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds the main layout; runs from onCreate or after a login, so it may replace the sign-in
     * layout in the same activity.
     */
    private void showMain() {
        setContentView(R.layout.sika_act_main_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawerLayout);
        // The arrow drawable only serves as the menu icon; no drawer toggle drives it, and the
        // click handler below opens the drawer.
        toolbar.setNavigationIcon(new DrawerArrowDrawable(this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        navList = findViewById(R.id.navList);
        // A group with children expands; a group without children opens its own value.
        navList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false lets ExpandableListView expand or collapse the group itself.
                if (navListAdapter.getChildrenCount(groupPosition) > 0) return false;
                // Only entries without children reach here, so each needs a value; groups built by
                // navGroup carry none and are only added together with items.
                openNav(navListAdapter.getGroupNav(groupPosition).getValue().toString());
                return true;
            }
        });
        navList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // A child always opens; every child is built by navItem with a class name.
                openNav(navListAdapter.getChildNav(groupPosition, childPosition).getValue().toString());
                return true;
            }
        });

        // Order matters: loginDetailReload sets loginDetail and the drawer before anything reads
        // them, and receiptLogoLoad fills receiptLogo before the first print.
        loginDetailReload();
        receiptLogoLoad();

        // After a configuration change the fragment manager restores the previous fragment into
        // R.id.content, so Home is added only when nothing is there.
        if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
            openFragment(new FragmentHome());
        }

        // Update checks run only once the preference database_complete_download is true; before a
        // full download has completed, none is made.
        if (appPreferences.getBoolean("database_complete_download", false)) {
            checkDatabaseUpdate();
        }
    }

    private NavItem navItem(String title, Class<?> cls) {
        // The value is the fully qualified class name, which openNav later passes to
        // Class.forName.
        return new NavItem.Builder(mContext).title(title).value(cls.getName()).build();
    }

    private NavItem navGroup(String title) {
        // Group headers have a title only; clicking one without children would give openNav no
        // class name.
        return new NavItem.Builder(mContext).title(title).build();
    }

    /**
     * Adds the item to the group's list when the staff role is "1".
     */
    private void navItemAdd(List<NavItem> list, String role, String title, Class<?> cls) {
        // Only the exact string "1" grants the item; "0", an empty string or any other value
        // leaves it out.
        if (role.equals("1")) list.add(navItem(title, cls));
    }

    /**
     * Adds the group when it holds at least one item.
     */
    private void navGroupAdd(NavMenu navMenu, String title, List<NavItem> list) {
        // Empty groups are dropped, so the drawer never shows a header that expands to nothing.
        if (list.size() > 0) navMenu.addMenuGroup(navGroup(title), list);
    }

    /**
     * Builds the drawer from the login detail; each item shows only as the staff roles allow, items
     * no role names show for every staff, and a group left empty is not shown.
     */
    private void navMenuLoad() {
        NavMenu navMenu = new NavMenu(mContext);
        // Home and both Etalase entries are added for every staff member without a role check.
        navMenu.addMenu(navItem("Home", FragmentHome.class));
        navMenu.addMenuGroup(navGroup("Etalase"), Arrays.asList(
                navItem("Etalase Online", FragmentEtalaseGrid.class),
                navItem("Etalase Offline", FragmentEtalaseOfflineGrid.class)));

        List<NavItem> transactionList = new ArrayList<>();
        // The sell role brings two entries, point exchange together with sales; the mutation role
        // below likewise brings both stock-in and stock-out activities.
        if (loginDetail.getRoleTrsSell().equals("1")) {
            transactionList.add(navItem("Penjualan", SellActivity.class));
            transactionList.add(navItem("Tukar Poin", PointActivity.class));
        }
        if (loginDetail.getRoleTrsBuy().equals("1"))
            transactionList.add(navItem("Pembelian", BuyActivity.class));
        if (loginDetail.getRoleTrsRsell().equals("1"))
            transactionList.add(navItem("Retur Penjualan", RsellActivity.class));
        if (loginDetail.getRoleTrsRbuy().equals("1"))
            transactionList.add(navItem("Retur Pembelian", RbuyActivity.class));
        if (loginDetail.getRoleDataMutasi().equals("1")) {
            transactionList.add(navItem("Mutasi Stok Masuk", MsiActivity.class));
            transactionList.add(navItem("Mutasi Stok Keluar", MsoActivity.class));
        }
        navGroupAdd(navMenu, "Transaksi", transactionList);

        // Every product entry depends on the one product role, so this group shows completely or
        // not at all.
        List<NavItem> productList = new ArrayList<>();
        navItemAdd(productList, loginDetail.getRoleDataProduct(), "Produk Barang", FragmentProductGoods.class);
        navItemAdd(productList, loginDetail.getRoleDataProduct(), "Produk Jasa", FragmentProductServices.class);
        navItemAdd(productList, loginDetail.getRoleDataProduct(), "Pustaka Produk", FragmentProductLib.class);
        navItemAdd(productList, loginDetail.getRoleDataProduct(), "Produk Paket", FragmentProductPack.class);
        navItemAdd(productList, loginDetail.getRoleDataProduct(), "Level Harga", FragmentProductPriceLevel.class);
        navItemAdd(productList, loginDetail.getRoleDataProduct(), "Diskon Belanja", FragmentProductDiscountCart.class);
        navItemAdd(productList, loginDetail.getRoleDataProduct(), "Diskon Promo", FragmentProductDiscountPromo.class);
        navItemAdd(productList, loginDetail.getRoleDataProduct(), "Produk Poin", FragmentProductPoint.class);
        navItemAdd(productList, loginDetail.getRoleDataProduct(), "Kategori", FragmentCategoryProduct.class);
        navItemAdd(productList, loginDetail.getRoleDataProduct(), "Expired Date", FragmentProductExpDate.class);
        navGroupAdd(navMenu, "Produk", productList);

        // Stock entries each follow their own role; Mutasi shares the mutation role of the two
        // mutation activities above.
        List<NavItem> stockList = new ArrayList<>();
        navItemAdd(stockList, loginDetail.getRoleStockOpname(), "Stock Opname", FragmentProductStockChecker.class);
        navItemAdd(stockList, loginDetail.getRoleStockMonitor(), "Stock Monitor", FragmentProductStockMonitor.class);
        navItemAdd(stockList, loginDetail.getRoleDataStock(), "Riwayat Stok", FragmentProductStockHistory.class);
        navItemAdd(stockList, loginDetail.getRoleDataStock(), "Stock Date", FragmentProductStockDate.class);
        navItemAdd(stockList, loginDetail.getRoleDataMutasi(), "Mutasi", FragmentMutasi.class);
        navGroupAdd(navMenu, "Stok", stockList);

        List<NavItem> orderList = new ArrayList<>();
        navItemAdd(orderList, loginDetail.getRoleDataOrder(), "Order Masuk", FragmentOrderIn.class);
        navItemAdd(orderList, loginDetail.getRoleDataOrder(), "Order Invoice", FragmentOrderInv.class);
        navItemAdd(orderList, loginDetail.getRoleDataOrder(), "Order Pengiriman", FragmentOrderDelivery.class);
        navItemAdd(orderList, loginDetail.getRoleDataOrder(), "Order Selesai", FragmentOrderFinish.class);
        navGroupAdd(navMenu, "Order", orderList);

        List<NavItem> contactList = new ArrayList<>();
        // Customer, supplier and member each have a separate role flag.
        navItemAdd(contactList, loginDetail.getRoleDataContactCustomer(), "Customer", FragmentCustomer.class);
        navItemAdd(contactList, loginDetail.getRoleDataContactSupplier(), "Supplier", FragmentSupplier.class);
        navItemAdd(contactList, loginDetail.getRoleDataContactUsr(), "Member", FragmentUsr.class);
        navGroupAdd(navMenu, "Kontak", contactList);

        List<NavItem> financeList = new ArrayList<>();
        // Cashbox and Arus Uang are always added, so the Keuangan group is never empty and always
        // shows.
        financeList.add(navItem("Cashbox", FragmentCashbox.class));
        financeList.add(navItem("Arus Uang", FragmentCashflow.class));
        navItemAdd(financeList, loginDetail.getRoleReportFinance(), "Pemasukan Bulanan", FragmentFinancialIn.class);
        navItemAdd(financeList, loginDetail.getRoleReportFinance(), "Pengeluaran Bulanan", FragmentFinancialOut.class);
        navItemAdd(financeList, loginDetail.getRolePageFinDebt(), "Hutang Umum", FragmentDebt.class);
        navItemAdd(financeList, loginDetail.getRolePageFinReceivable(), "Piutang Umum", FragmentReceivable.class);
        navItemAdd(financeList, loginDetail.getRolePageTrsReceivable(), "Piutang Penjualan", FragmentPendingPaymentSales.class);
        navItemAdd(financeList, loginDetail.getRolePageTrsDebt(), "Hutang Pembelian", FragmentPendingPaymentPurchase.class);
        navItemAdd(financeList, loginDetail.getRoleReportFinance(), "Total Saldo", FragmentBalanceTotal.class);
        navItemAdd(financeList, loginDetail.getRoleReportFinance(), "Saldo Bulanan", FragmentBalanceMonth.class);
        navItemAdd(financeList, loginDetail.getRoleReportFinance(), "Saldo Tahunan", FragmentBalanceYear.class);
        navGroupAdd(navMenu, "Keuangan", financeList);

        List<NavItem> reportList = new ArrayList<>();
        // Staff data and staff ratings share the staff report role; the other reports follow their
        // transaction, general and rating roles.
        navItemAdd(reportList, loginDetail.getRoleReportStaf(), "Data Staf", FragmentReportStaf.class);
        navItemAdd(reportList, loginDetail.getRoleReportTransaction(), "Penjualan Harian", FragmentReportTransactionSellListDay.class);
        navItemAdd(reportList, loginDetail.getRoleReportTransaction(), "Penjualan Bulanan", FragmentReportTransactionSellListMonth.class);
        navItemAdd(reportList, loginDetail.getRoleReportTransaction(), "Pembelian Harian", FragmentReportTransactionBuyListDay.class);
        navItemAdd(reportList, loginDetail.getRoleReportTransaction(), "Pembelian Bulanan", FragmentReportTransactionBuyListMonth.class);
        navItemAdd(reportList, loginDetail.getRoleReportTransaction(), "Retur Penjualan Bulanan", FragmentReportTransactionRsellListMonth.class);
        navItemAdd(reportList, loginDetail.getRoleReportTransaction(), "Retur Pembelian Bulanan", FragmentReportTransactionRbuyListMonth.class);
        navItemAdd(reportList, loginDetail.getRoleReportGeneral(), "Produk Bulanan", FragmentProductSellMonth.class);
        navItemAdd(reportList, loginDetail.getRoleReportGeneral(), "Produk Tahunan", FragmentProductSellYear.class);
        navItemAdd(reportList, loginDetail.getRoleReportRating(), "Customer Bulanan", FragmentRatingCustomerMonth.class);
        navItemAdd(reportList, loginDetail.getRoleReportRating(), "Customer Tahunan", FragmentRatingCustomerYear.class);
        navItemAdd(reportList, loginDetail.getRoleReportRating(), "Supplier Bulanan", FragmentRatingSupplierMonth.class);
        navItemAdd(reportList, loginDetail.getRoleReportRating(), "Supplier Tahunan", FragmentRatingSupplierYear.class);
        navItemAdd(reportList, loginDetail.getRoleReportStaf(), "Staf Bulanan", FragmentRatingStafMonth.class);
        navItemAdd(reportList, loginDetail.getRoleReportStaf(), "Staf Tahunan", FragmentRatingStafYear.class);
        navGroupAdd(navMenu, "Laporan", reportList);

        // A new adapter replaces the old one on every reload, so a refreshed login detail rebuilds
        // the whole drawer with its current roles.
        navListAdapter = new NavListAdapter(navMenu);
        navList.setAdapter(navListAdapter);
    }

    /**
     * Opens a drawer item by its value, the class name of a fragment (shown in R.id.content) or of
     * an activity.
     */
    public void openNav(String value) {
        // The drawer closes first, whether or not the value resolves to anything.
        drawerLayout.closeDrawers();
        // The etalase opens in the view (grid or rows) its mode button saved last.
        if (appPreferences.getBoolean("swEtalaseRow", false)) {
            // E.g. with swEtalaseRow true, "...FragmentEtalaseGrid" becomes
            // "...FragmentEtalaseRow". The offline name needs its own replace, because
            // "FragmentEtalaseOfflineGrid" does not contain "FragmentEtalaseGrid".
            value = value.replace("FragmentEtalaseGrid", "FragmentEtalaseRow").replace("FragmentEtalaseOfflineGrid", "FragmentEtalaseOfflineRow");
        }
        try {
            // A name that does not resolve, or a fragment without an accessible no-argument
            // constructor, ends in the empty catch, and nothing opens.
            Class<?> cls = Class.forName(value);
            // Fragments are built by reflection through their no-argument constructor; any other
            // class is started as an activity with an explicit intent.
            if (Fragment.class.isAssignableFrom(cls)) {
                openFragment((Fragment) cls.getDeclaredConstructor().newInstance());
            } else {
                startActivity(new Intent(mContext, cls));
            }
        } catch (ReflectiveOperationException e) {
        }
    }

    public void openFragment(Fragment fragment) {
        // replace drops the fragment that was shown, and nothing goes on the back stack, so Back
        // leaves the activity rather than returning to the previous fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    private void loginDetailReload() {
        // Reads the stored string, not the server; loginAccountDetail fetches fresh data, stores
        // it and then calls back here.
        loginDetail = new LoginDetail(appPreferences.getString("login_detail", ""));
        // The subtitle comes from getOtlName. The action bar exists only after showMain's
        // setSupportActionBar, so this must not run while the sign-in form is shown.
        getSupportActionBar().setSubtitle(loginDetail.getOtlName());
        // The drawer is rebuilt every time, so role changes show at once.
        navMenuLoad();
    }

    /**
     * Fetches the login detail again and stores it as the other screens do; a "false" answer signs
     * out.
     */
    private void loginAccountDetail() {
        AsyncHttpClient client = new AsyncHttpClient();
        // Uses the same persistent cookie store as login, so the request carries the stored
        // session.
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        // Location defaults to "0" and the token to empty when those preferences were never
        // written.
        params.put("latitude", appPreferences.getString("GPS_LATITUDE", "0"));
        params.put("longitude", appPreferences.getString("GPS_LONGITUDE", "0"));
        params.put("fcm_token", appPreferences.getString("FCM_TOKEN", ""));
        // A fixed app_version number and the package name go with every refresh.
        params.put("app_version", 149);
        params.put("app_package", mContext.getPackageName());
        client.post(appPreferences.getString("protocolHost", "https://") + "shop-api.example/staf_api/account/account_detail/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // getString throws when the key is missing, so an answer without login_detail
                    // is dropped in the catch instead of signing out.
                    String strLoginDetail = new JSONObject(new String(response)).getString("login_detail");
                    // Only the literal "false" signs out; any other string is taken as a login
                    // detail.
                    if (!strLoginDetail.equals("false")) {
                        appPreferences.saveString("login_detail", new LoginDetail(strLoginDetail).getString());
                        loginDetailReload();
                    } else {
                        signOut();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            }
        });
    }

    /**
     * Clears the login and starts over at the sign-in form.
     */
    private void signOut() {
        // With login_detail empty, the next instance's onCreate shows the sign-in form.
        appPreferences.saveString("login_detail", "");
        // Clearing the persistent cookies drops the session that login stored.
        new PersistentCookieStore(mContext).clear();
        // A fresh MainActivity replaces this one, so no state of the main screen carries over.
        startActivity(new Intent(mContext, MainActivity.class));
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // On the sign-in form navList is null, and returning false keeps the options menu from
        // showing.
        if (navList == null) return false;
        getMenuInflater().inflate(R.menu.sika_menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each id opens its own form; the forms keep their own settings, so nothing is read back
        // here.
        int id = item.getItemId();
        if (id == R.id.menu_change_realname) new ChangeRealnameForm(mContext).open();
        else if (id == R.id.menu_change_password) new ChangePasswordForm(mContext).open();
        else if (id == R.id.menu_staf_add) new StafForm(mContext).add(new StafForm.OnStaf() {
            @Override
            public void onFinish() {
            }
        });
        else if (id == R.id.menu_pengaturan_umum) new PengaturanUmumForm(mContext).open();
        else if (id == R.id.menu_pengaturan_sistem) new PengaturanSistemForm(mContext).open();
        else if (id == R.id.menu_pengaturan_dokumen) new PengaturanDokumenForm(mContext).open();
        else if (id == R.id.menu_pengaturan_rekening) new PengaturanRekeningForm(mContext).open();
        else if (id == R.id.menu_pengaturan_logo) new PengaturanLogoForm(mContext).open();
        else if (id == R.id.menu_pengaturan_struk) new PengaturanStrukForm(mContext).open();
        else if (id == R.id.menu_pengaturan_cetak_struk) new PengaturanCetakStrukForm(mContext).open();
        else if (id == R.id.menu_pengaturan_logo_struk) new PengaturanLogoStrukForm(mContext).open();
        else if (id == R.id.menu_pengaturan_cetak_invoice) new PengaturanCetakInvoiceForm(mContext).open();
        else if (id == R.id.menu_pengaturan_koneksi_printer) new PengaturanKoneksiPrinterForm(mContext).open();
        else if (id == R.id.menu_printer_bluetooth) new PrinterSelectPage(mContext).open(new PrinterSelectPage.OnSelect() {
            @Override
            public void onClick(PrinterItem printerItem) {
                appPreferences.saveString("printerAddress", printerItem.getAddress());
            }

            @Override
            public void onReset() {
                appPreferences.saveString("printerAddress", "");
            }
        });
        else if (id == R.id.menu_terms) new TermsForm(mContext).open();
        else if (id == R.id.menu_logout) signOut();
        else return super.onOptionsItemSelected(item);
        return true;
    }

    /**
     * Wraps type, name and value in an AppMessage and broadcasts it. onAppMessage matches none of
     * the KEYBOARD, SCAN or DATABASE types it sends, so those serve only other screens.
     */
    private void sendMessage(String type, String name, String value) {
        AppMessage appMessage = new AppMessage();
        appMessage.setType(type);
        appMessage.setName(name);
        appMessage.setValue(value);
        new AppMessageSender(mContext).send(appMessage);
    }

    private void onAppMessage(AppMessage msg) {
        // The checks are independent ifs; the types differ, so one message matches at most one
        // branch. The title is set only once the main screen's action bar exists.
        if (msg.getType().equals("setActionBarTitle") && getSupportActionBar() != null)
            getSupportActionBar().setTitle(msg.getValue());
        // The name picks the document: DATA, ORDER_OPEN, MSO_STRUK, MSO_SJ, INVOICE, DELIVERY, or
        // any other name for a plain receipt.
        if (msg.getType().equals("PRINT"))
            print(msg.getName());
        // Only the TRANSACTION share is handled; other SHARE names are ignored.
        if (msg.getType().equals("SHARE") && msg.getName().equals("TRANSACTION"))
            shareTransaction();
        // Rereads both the switch and the file, so the next print uses the current logo.
        if (msg.getType().equals("RECEIPT_LOGO"))
            receiptLogoLoad();
        // The login detail changed: forms that saved it are read now, the others from the server.
        if (msg.getType().equals("OTL") && msg.getName().equals("CHECK") && navList != null) {
            // The stored copy rebuilds the drawer at once; the server request may store a newer
            // copy, and on success it rebuilds again.
            loginDetailReload();
            loginAccountDetail();
        }
    }

    /**
     * Sends every key pressed as KEYBOARD KEY_EVENT with the key's name (e.g. KEYCODE_ALT_RIGHT),
     * and the characters typed before ENTER, as a keyboard-wedge scanner types a code, as SCAN
     * BARCODE.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN is handled, so each key press is reported once and not again on
        // release.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Every key goes out, including ENTER and keys that produce no character.
            sendMessage("KEYBOARD", "KEY_EVENT", keyCodeName(event.getKeyCode()));
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                // E.g. keys A, B, 1, 2 and ENTER send KEY_EVENT five times, then SCAN BARCODE with
                // "AB12" after removeNonAlphanumeric and trim.
                String barcode = StringFunc.removeNonAlphanumeric(barcodeScan).trim();
                // The buffer is reset on every ENTER, even when the result is empty, so each ENTER
                // starts a new code.
                barcodeScan = "";
                if (!TextUtils.isEmpty(barcode)) sendMessage("SCAN", "BARCODE", barcode);
            } else if (event.getUnicodeChar() != 0) {
                barcodeScan += (char) event.getUnicodeChar();
            }
        }
        // The event always continues to the views; this method never consumes it.
        return super.dispatchKeyEvent(event);
    }

    /**
     * The name of KeyEvent's KEYCODE_ constant for the key, as keyCodeToString gives it on a device;
     * keyCodeToString itself needs the platform's native key table and gives only the number without it.
     */
    private static String keyCodeName(int keyCode) {
        // Searches KeyEvent's public fields for the int KEYCODE_ constant with this value; the
        // first match in getFields order wins.
        for (java.lang.reflect.Field field : KeyEvent.class.getFields()) {
            try {
                // getInt(null) reads the constant directly because the KEYCODE_ fields are static.
                if (field.getName().startsWith("KEYCODE_") && field.getType() == int.class && field.getInt(null) == keyCode) return field.getName();
            } catch (IllegalAccessException e) {
            }
        }
        // Reached only when no KEYCODE_ constant has the value.
        return KeyEvent.keyCodeToString(keyCode);
    }

    /**
     * Re-downloads the offline database when the server reports changed data, then tells the
     * screens with DATABASE CMD UPDATE.
     */
    private void checkDatabaseUpdate() {
        // All four needs lead to the same full download; the kind of change is not told apart.
        new DownloadData(mContext).productCheckUpdate(new DownloadData.OnDownloadUpdate() {
            @Override
            public void onNeedDownloadPack() {
                databaseDownload();
            }

            @Override
            public void onNeedDownloadDiscount() {
                databaseDownload();
            }

            @Override
            public void onNeedDownloadLevel() {
                databaseDownload();
            }

            @Override
            public void onNeedDownload() {
                databaseDownload();
            }
        });
    }

    private void databaseDownload() {
        if (isOnProcessDownload) return;
        isOnProcessDownload = true;
        DownloadData downloadData = new DownloadData(mContext);
        // localEmpty runs before open. onComplete is the only place the flag is cleared, so no
        // second download starts before it fires.
        downloadData.localEmpty();
        downloadData.open(new DownloadData.OnDownload() {
            @Override
            public void onComplete() {
                isOnProcessDownload = false;
                // Sent only after the download completes, so screens that wait for it read
                // finished data.
                sendMessage("DATABASE", "CMD", "UPDATE");
            }
        });
    }

    private void receiptLogoLoad() {
        // Cleared first, so switching the logo off or deleting the file drops the old bytes at the
        // next load.
        receiptLogo = null;
        File file = new File(new AppDir(mContext, "STAF").rootDir(), "logo_receipt.bmp");
        if (appPreferences.getBoolean("swEnableLogoReceipt", false) && file.exists()) {
            try {
                // The array is sized by file.length() and readFully fills it or throws; any
                // IOException leaves receiptLogo null.
                byte[] bytes = new byte[(int) file.length()];
                DataInputStream in = new DataInputStream(new FileInputStream(file));
                in.readFully(bytes);
                in.close();
                receiptLogo = bytes;
            } catch (IOException e) {
            }
        }
    }

    /**
     * A missing key gives "[]" and unparsable text gives an empty array, so the print loops run
     * zero times instead of failing.
     */
    private JSONArray jsonArray(String key) {
        try {
            return new JSONArray(appPreferences.getString(key, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * Prints what the sender stored in preferences to the chosen printer: the Bluetooth
     * "printerAddress" from PrinterSelectPage, or the USB OTG printer when that is switched on.
     */
    private void print(String name) {
        // Receipt width in characters, 32 when unset; every centred and two-column line below is
        // laid out to it.
        int charLength = appPreferences.getInteger("receiptPrintCharLength", 32);
        String text;
        if (name.equals("DATA")) {
            // DATA prints the prepared text as it is; the sender has already laid it out.
            text = appPreferences.getString("PRINT_DATA", "");
        } else if (name.equals("ORDER_OPEN")) {
            text = orderText(charLength);
        } else if (name.equals("MSO_STRUK") || name.equals("MSO_SJ")) {
            // E.g. MSO_SJ gives the title "SURAT JALAN" without prices, and MSO_STRUK "MUTASI STOK
            // KELUAR" with prices; both read transaction_mso and cart_list_mso.
            text = transactionText(name.equals("MSO_SJ") ? "SURAT JALAN" : "MUTASI STOK KELUAR", new Transaction(appPreferences.getString("transaction_mso", "")), jsonArray("cart_list_mso"), name.equals("MSO_STRUK"), charLength);
        } else {
            // INVOICE and DELIVERY get titles; any other name prints an untitled receipt. Only
            // DELIVERY drops the prices.
            String title = name.equals("INVOICE") ? "INVOICE" : name.equals("DELIVERY") ? "SURAT JALAN" : "";
            text = transactionText(title, new Transaction(appPreferences.getString("transaction", "")), jsonArray("cart_list"), !name.equals("DELIVERY"), charLength);
        }

        // The USB OTG switch takes priority over any chosen Bluetooth printer.
        String address = appPreferences.getBoolean("swEnableAutoOTG", false) ? "USB" : appPreferences.getString("printerAddress", "");
        if (TextUtils.isEmpty(address)) {
            // The text is built before this check, so with no printer nothing is sent and only the
            // notice shows.
            Toast.makeText(mContext, "Printer belum dipilih", Toast.LENGTH_LONG).show();
            return;
        }
        // The logo goes with every document except DATA, and is null while the receipt logo is
        // off.
        PrinterStandIn.print(mContext, address, name.equals("DATA") ? null : receiptLogo, text);
    }

    private void receiptHeader(StringBuilder sb, String title, int charLength) {
        // Four header lines from the login detail, then the document title, each centred; empty
        // ones are skipped, so an untitled receipt has no title line.
        String[] headers = {loginDetail.getReceiptHeader1(), loginDetail.getReceiptHeader2(), loginDetail.getReceiptHeader3(), loginDetail.getReceiptHeader4(), title};
        for (String header : headers) {
            if (!TextUtils.isEmpty(header)) sb.append(PrintUtils.center(header, charLength)).append("\n");
        }
        sb.append(PrintUtils.doubleLine(charLength)).append("\n");
    }

    /** One line of goods; numbered from 1 when PengaturanCetakStrukForm's swEnableCartNumber is on. */
    private void itemLine(StringBuilder sb, int number, String name, double amount, String unit, double price, double total, boolean withPrice, int charLength) {
        // The name takes one whole line; the quantity line follows it.
        sb.append(appPreferences.getBoolean("swEnableCartNumber", false) ? number + ". " + name : name).append("\n");
        // E.g. amount 2, unit pcs, price 5000 and total 10000 put the toRupiah forms of 2 " pcs X
        // " 5000 on the left and of 10000 on the right. Without prices only the quantity and unit
        // show, on the right side.
        if (withPrice)
            sb.append(PrintUtils.leftRight(StringFunc.toRupiah(amount) + " " + unit + " X " + StringFunc.toRupiah(price), StringFunc.toRupiah(total), charLength)).append("\n");
        else
            sb.append(PrintUtils.leftRight("", StringFunc.toRupiah(amount) + " " + unit, charLength)).append("\n");
    }

    private void totalLines(StringBuilder sb, double value, double discount, double tax, double shippingCost, double total, int charLength) {
        // Subtotal prints only when discount, tax or shipping changes it; with none of them, TOTAL
        // stands alone. Zero or negative amounts are left out.
        if (discount > 0 || tax > 0 || shippingCost > 0)
            sb.append(PrintUtils.leftRight("Subtotal", StringFunc.toRupiah(value), charLength)).append("\n");
        if (discount > 0)
            sb.append(PrintUtils.leftRight("Diskon", StringFunc.toRupiah(discount), charLength)).append("\n");
        if (tax > 0)
            sb.append(PrintUtils.leftRight("Pajak", StringFunc.toRupiah(tax), charLength)).append("\n");
        if (shippingCost > 0)
            sb.append(PrintUtils.leftRight("Ongkos Kirim", StringFunc.toRupiah(shippingCost), charLength)).append("\n");
        // TOTAL is printed as the caller passes it; it is not summed here.
        sb.append(PrintUtils.leftRight("TOTAL", StringFunc.toRupiah(total), charLength)).append("\n");
    }

    private void receiptFooter(StringBuilder sb, int charLength) {
        sb.append(PrintUtils.doubleLine(charLength)).append("\n");
        // The three single-space entries are not empty, so the text always ends with three centred
        // blank-looking lines.
        String[] footers = {loginDetail.getReceiptFooter1(), loginDetail.getReceiptFooter2(), loginDetail.getReceiptFooter3(), loginDetail.getReceiptFooter4(), " ", " ", " "};
        for (String footer : footers) {
            if (!TextUtils.isEmpty(footer)) sb.append(PrintUtils.center(footer, charLength)).append("\n");
        }
    }

    /**
     * Receipt, invoice or delivery note of a transaction and its cart lines, laid out at the
     * receipt width with the receipt headers and footers of the login detail.
     */
    private String transactionText(String title, Transaction transaction, JSONArray cartList, boolean withPrice, int charLength) {
        StringBuilder sb = new StringBuilder();
        receiptHeader(sb, title, charLength);
        // Number, date and staff lines always print, even when their values are empty.
        sb.append(PrintUtils.leftRight("No", transaction.getNumber(), charLength)).append("\n");
        sb.append(PrintUtils.leftRight("Tanggal", TimeFunc.getDateTime(transaction.getTimestamp()), charLength)).append("\n");
        sb.append(PrintUtils.leftRight("Staf", transaction.getWorkerRealname(), charLength)).append("\n");
        // Customer and supplier lines print only when named, so a sale shows its customer and a
        // purchase its supplier.
        if (!TextUtils.isEmpty(transaction.getCustomerRealname()))
            sb.append(PrintUtils.leftRight("Customer", transaction.getCustomerRealname(), charLength)).append("\n");
        if (!TextUtils.isEmpty(transaction.getSupplierRealname()))
            sb.append(PrintUtils.leftRight("Supplier", transaction.getSupplierRealname(), charLength)).append("\n");
        sb.append(PrintUtils.doubleLine(charLength)).append("\n");

        for (int i = 0; i < cartList.length(); i++) {
            // Each array entry is read as a string and parsed by Cart; numbering starts at 1 for
            // the first line.
            Cart cart = new Cart(cartList.optString(i));
            // Sale lines are priced at the sale price, the others at the base price, as on screen.
            boolean sale = cart.getType().equals("SELL") || cart.getType().equals("RSELL");
            itemLine(sb, i + 1, cart.getProductName(), cart.getAmount(), cart.getProductUnit(), sale ? cart.getProductSalePrice() : cart.getProductBasePrice(), sale ? cart.getSaleTotal() : cart.getBaseTotal(), withPrice, charLength);
        }

        // Without prices, the totals and payment lines are skipped as well, leaving only the goods
        // list.
        if (withPrice) {
            sb.append(PrintUtils.doubleLine(charLength)).append("\n");
            totalLines(sb, transaction.getValue(), transaction.getDiscountPriceValue(), transaction.getTaxValue(), transaction.getShippingCost(), transaction.getTotal(), charLength);
            // Payment lines print only for a cash payment above zero. A negative change prints as
            // "Kurang" with its absolute value; e.g. -5000 prints Kurang next to toRupiah(5000).
            if (transaction.getCashPay() > 0) {
                sb.append(PrintUtils.leftRight("Bayar", StringFunc.toRupiah(transaction.getCashPay()), charLength)).append("\n");
                sb.append(PrintUtils.leftRight(transaction.getCashChange() >= 0 ? "Kembali" : "Kurang", StringFunc.toRupiah(Math.abs(transaction.getCashChange())), charLength)).append("\n");
            }
        }
        receiptFooter(sb, charLength);
        return sb.toString();
    }

    /**
     * The open order of OrderOpenActivity ("order" and "item_list").
     */
    private String orderText(int charLength) {
        Order order = new Order(appPreferences.getString("order", ""));
        JSONArray itemList = jsonArray("item_list");
        StringBuilder sb = new StringBuilder();
        receiptHeader(sb, "ORDER", charLength);
        sb.append(PrintUtils.leftRight("No", order.getNumber(), charLength)).append("\n");
        sb.append(PrintUtils.leftRight("Tanggal", TimeFunc.getDateTime(order.getTimestamp()), charLength)).append("\n");
        // The customer line always prints, using the shipping name, even when it is empty.
        sb.append(PrintUtils.leftRight("Customer", order.getShippingRealname(), charLength)).append("\n");
        sb.append(PrintUtils.doubleLine(charLength)).append("\n");
        for (int i = 0; i < itemList.length(); i++) {
            Item item = new Item(itemList.optString(i));
            // Order items always print with the sale price and total.
            itemLine(sb, i + 1, item.getProductName(), item.getAmount(), item.getProductUnit(), item.getProductSalePrice(), item.getSaleTotal(), true, charLength);
        }
        sb.append(PrintUtils.doubleLine(charLength)).append("\n");
        totalLines(sb, order.getValue(), order.getDiscountPrice(), order.getTaxValue(), order.getShippingCost(), order.getTotal(), charLength);
        receiptFooter(sb, charLength);
        return sb.toString();
    }

    /**
     * Shares the sale stored under "transaction" and "cart_list" as a text receipt file.
     */
    private void shareTransaction() {
        Transaction transaction = new Transaction(appPreferences.getString("transaction", ""));
        // Same layout as a printed receipt with prices and no title, at the receipt width.
        String text = transactionText("", transaction, jsonArray("cart_list"), true, appPreferences.getInteger("receiptPrintCharLength", 32));
        // The cache file is named by transaction number, so sharing the same transaction again
        // overwrites it.
        File file = new File(getCacheDir(), "RECEIPT_" + transaction.getNumber() + ".txt");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Written as UTF-8. When the write fails, the share still goes ahead with the text in
            // EXTRA_TEXT.
            out.write(text.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The read grant lets the chosen app open the FileProvider URI; apps that take only text
        // use EXTRA_TEXT instead.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "RECEIPT " + transaction.getNumber());
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The authority is the package name plus ".provider". It must match the app's declared
        // provider, or getUriForFile throws.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", file));
        startActivity(Intent.createChooser(intent, "SHARE"));
    }
}
