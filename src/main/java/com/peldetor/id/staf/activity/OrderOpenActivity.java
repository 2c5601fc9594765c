/*
 * Shows one shop order, fetched by the order_uxid extra from the launching intent, and lets staff
 * move it through its steps. onCreate binds every view and listener first and only then calls
 * orderOpen, because each server reply and each edit form ends in updateView, which writes into
 * those views. The three fields mOrder, mItemList and mBankList are the shared state: server
 * replies and form callbacks replace all three, and updateView redraws from them. updateView picks
 * which panels show for the steps MENUNGGU, TAGIHAN, DIKIRIM and SELESAI and saves the order and
 * items to preferences. Printing is handed off through an AppMessage broadcast.
 */
package com.peldetor.id.staf.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.BankAdapter;
import com.peldetor.id.staf.adapter.ItemRecyclerAdapter;
import com.peldetor.id.staf.controller.ItemEditForm;
import com.peldetor.id.staf.controller.LoadingView;
import com.peldetor.id.staf.controller.OrderDiscountForm;
import com.peldetor.id.staf.controller.OrderPaymentByCashForm;
import com.peldetor.id.staf.controller.OrderPaymentByPendingForm;
import com.peldetor.id.staf.controller.OrderResiForm;
import com.peldetor.id.staf.controller.OrderShippingAddressForm;
import com.peldetor.id.staf.controller.OrderShippingCostForm;
import com.peldetor.id.staf.controller.OrderTaxForm;
import com.peldetor.id.staf.model.Bank;
import com.peldetor.id.staf.model.Item;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Order;
import com.peldetor.id.staf.utils.PrintUtils;
import com.norritec.mybottomsheet.BottomSheet;
import com.norritec.mybroadcast.AppMessage;
import com.norritec.mybroadcast.AppMessageSender;
import com.norritec.mymaterial.app.Confirm;
import com.norritec.mymaterial.widget.Button;
import com.norritec.mymaterial.widget.ListView;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;
import com.norritec.myutils.TimeFunc;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.pixplicity.fontview.FontAppCompatTextView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderOpenActivity extends AppCompatActivity {
    /**
     * Set to this in onCreate and then used as the context for dialogs, forms, toasts, the
     * clipboard and each request's cookie store, so none of those may run before onCreate has
     * assigned it.
     */
    Context mContext;
    /**
     * Read for the login detail, the protocol host and the receipt print width. Written by
     * updateView (order, item_list), orderDelete (order_uxid_delete) and printAddress
     * (PRINT_DATA).
     */
    AppPreferences appPreferences;
    /**
     * Parsed once in onCreate from the saved login_detail string. Its three app status flags gate
     * accepting an order, and its discount role flag gates the discount form. A login detail saved
     * later is not seen until the activity is created again.
     */
    LoginDetail loginDetail;
    /**
     * Blocking progress for the action requests: shown in onStart and hidden in both onSuccess and
     * onFailure. The initial load and refresh use progressViewTop instead.
     */
    LoadingView loadingView;

    /**
     * Key sent with every order request. It stays empty unless the intent carries order_uxid, and
     * an empty value makes onCreate finish the activity. updateView overwrites it with the uxid of
     * the order it has just drawn.
     */
    String mOrderUxid = "";
    /**
     * Starts as a default Order until a server reply or form callback replaces it as a whole.
     * Listeners read it at tap time, so they always act on the latest replacement.
     */
    Order mOrder = new Order();
    /**
     * Order lines from the last reply or form callback. updateView copies them into the recycler
     * adapter and serializes them to the item_list preference.
     */
    LinkedList<Item> mItemList = new LinkedList<>();
    /**
     * Accounts listed for transfer payment. itemDelete's reply carries no bank list, so after an
     * item delete this keeps its previous contents.
     */
    LinkedList<Bank> mBankList = new LinkedList<>();

    /**
     * Visible only while orderOpen's request is running.
     */
    ProgressView progressViewTop;
    SwipeRefreshLayout swiperefresh;
    /**
     * Rows whose visibility updateView decides on each redraw: one action panel per step, plus the
     * delete, print, address-print and WhatsApp rows and the uxcode and payment-expiry rows.
     */
    LinearLayout layOrderOnMenunggu, layOrderOnTagihan, layOrderOnPengiriman,
            layDelete, layPrint, layPrintAddress,layWhatsapp,
            layOrderUxcode, layOrderPaymentExpired;
    /**
     * Payment cards. The cash-pay and account cards follow the same rule as the uxcode row, and
     * the status card shows in every step after MENUNGGU.
     */
    CardView cardOrderCashPay, cardOrderPaymentStatus, cardRekening;

    /**
     * onCreate gives each button a listener. Most of them ask for confirmation before calling the
     * matching request method or opening a form.
     */
    Button buttonOrderTerima, buttonOrderTolak, buttonSimpanKePengiriman,
            buttonSimpanKePengirimanKredit, buttonOrderSelesai,
            buttonSimpanKeSelesai, buttonSimpanKeSelesaiKredit, buttonOrderDelete,
            buttonOrderPrint, buttonOrderPrintAddress, buttonOrderWhatsapp;
    /**
     * Filled only by updateView from mOrder. Money and weight values pass through
     * StringFunc.toRupiah before display.
     */
    FontAppCompatTextView txtOrderDiscountDetail, txtOrderDiscountPrice, txtOrderTaxValue, txtOrderTaxDetail, txtOrderNumber,
            txtOrderShippingCost, txtOrderShippingRealname, txtOrderShippingPhone,
            txtOrderShippingAddress1, txtOrderShippingAddress2,
            txtOrderShippingAddress3, txtOrderShippingAddress4,
            txtOrderShippingAddress5, txtOrderTotal,
            txtOrderUxcode, txtOrderCashPay, txtOrderPaymentExpired,
            txtOrderPaymentStatus, txtOrderShippingCode, txtOrderWeight;
    /**
     * A tap on a row copies that bank's account number to the clipboard.
     */
    ListView listViewBank;
    BankAdapter bankAdapter;
    /**
     * Rows that open edit forms when tapped, each only in the steps its listener allows.
     * layOrderWeight is shown only for a positive weight.
     */
    LinearLayout layOrderWeight, layOrderShipping,layOrderDiscount, layOrderTax, layOrderShippingAddress, layOrderResi;
    /**
     * updateView sets this visible on every redraw.
     */
    NestedScrollView nestedScrollView;

    /**
     * Created empty in onCreate. updateView clears it and refills it from mItemList.
     */
    ItemRecyclerAdapter itemRecyclerAdapter;

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Returns true without inflating a menu, so the toolbar shows no option items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Falls through to the default handling. Back navigation is handled by the toolbar's
     * navigation listener set in onCreate instead.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Wires the screen in a fixed order: window insets, preferences and login, toolbar, intent
     * extra, then every view and its listener, and only at the end the first load. The order
     * matters because orderOpen's reply calls updateView, which touches all the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sika_act_order_open_activity);

        // On API 35 and above, the root content view is padded by the system bar insets so the
        // layout does not sit under the status and navigation bars. Lower versions keep the
        // layout's own padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            final View rootView = findViewById(android.R.id.content);
            ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
                int top = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
                int bottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
                // Only top and bottom padding change, and left and right keep their current
                // values. The insets are returned as received rather than consumed.
                v.setPadding(v.getPaddingLeft(), top, v.getPaddingRight(), bottom);
                return insets;
            });
        }

        mContext = this;

        appPreferences = new AppPreferences(mContext);
        // With no saved login_detail, LoginDetail is built from an empty string.
        loginDetail = new LoginDetail(appPreferences.getString("login_detail", ""));

        loadingView = new LoadingView(mContext);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar ran just before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The navigation arrow just finishes the activity, with no result set.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each nested check covers one case: no extras bundle, an empty bundle, or no order_uxid
        // key. Any of them leaves mOrderUxid empty. A key present with a null value also ends in
        // finish at the bottom of onCreate, because TextUtils.isEmpty treats null as empty.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (!extras.isEmpty()) {
                if (extras.containsKey("order_uxid")) {
                    mOrderUxid = extras.getString("order_uxid");
                }
            }
        }

        progressViewTop = (ProgressView) findViewById(R.id.progressViewTop);
        layOrderOnMenunggu = (LinearLayout) findViewById(R.id.layOrderOnMenunggu);
        layOrderOnTagihan = (LinearLayout) findViewById(R.id.layOrderOnTagihan);
        layOrderOnPengiriman = (LinearLayout) findViewById(R.id.layOrderOnPengiriman);
        layDelete = (LinearLayout) findViewById(R.id.layDelete);
        layPrint = (LinearLayout) findViewById(R.id.layPrint);
        layPrintAddress = (LinearLayout) findViewById(R.id.layPrintAddress);
        layWhatsapp = (LinearLayout) findViewById(R.id.layWhatsapp);
        layOrderUxcode = (LinearLayout) findViewById(R.id.layOrderUxcode);
        layOrderPaymentExpired = (LinearLayout) findViewById(R.id.layOrderPaymentExpired);

        cardOrderCashPay = (CardView) findViewById(R.id.cardOrderCashPay);
        cardRekening = (CardView) findViewById(R.id.cardRekening);
        cardOrderPaymentStatus = (CardView) findViewById(R.id.cardOrderPaymentStatus);

        buttonOrderTerima = (Button) findViewById(R.id.buttonOrderTerima);
        buttonOrderTolak = (Button) findViewById(R.id.buttonOrderTolak);
        buttonSimpanKePengiriman = (Button) findViewById(R.id.buttonSimpanKePengiriman);
        buttonSimpanKePengirimanKredit = (Button) findViewById(R.id.buttonSimpanKePengirimanKredit);
        buttonSimpanKeSelesai = (Button) findViewById(R.id.buttonSimpanKeSelesai);
        buttonSimpanKeSelesaiKredit = (Button) findViewById(R.id.buttonSimpanKeSelesaiKredit);
        buttonOrderDelete = (Button) findViewById(R.id.buttonOrderDelete);
        buttonOrderPrint = (Button) findViewById(R.id.buttonOrderPrint);
        buttonOrderPrintAddress = (Button) findViewById(R.id.buttonOrderPrintAddress);
        buttonOrderWhatsapp = (Button) findViewById(R.id.buttonOrderWhatsapp);
        buttonOrderSelesai = (Button) findViewById(R.id.buttonOrderSelesai);

        // Accepting needs all three login flags to equal "1". Otherwise the first flag equal to
        // "0", checked in the order pay, transaction, data, picks a long toast. A flag that is
        // neither "1" nor "0" blocks the accept without any toast.
        buttonOrderTerima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginDetail.getStafAppPayStatus().equals("1")
                        && loginDetail.getStafAppTrxStatus().equals("1")
                        && loginDetail.getStafAppDataStatus().equals("1")) {
                    // Yes runs orderAccept. No does nothing, as in every Confirm dialog on this
                    // screen.
                    new Confirm(mContext).open("YA", "TIDAK", "Apakah anda yakin menerima Order dan mengirimkan tagihan ?", new Confirm.OnConfirm() {
                        @Override
                        public void onYes() {
                            orderAccept();
                        }

                        @Override
                        public void onNo() {

                        }
                    });
                } else {
                    if (loginDetail.getStafAppPayStatus().equals("0")) {
                        Toast.makeText(mContext, "Silahkan Top Up Saldo Akun melalui menu Home untuk pembayaran layanan pada aplikasi OWNER", Toast.LENGTH_LONG).show();
                    } else if (loginDetail.getStafAppTrxStatus().equals("0")) {
                        Toast.makeText(mContext, "Jumlah transaksi bulanan sudah melebihi batas transaksi paket layanan. Silahkan Upgrade Paket Layanan melalui menu Home pada aplikasi OWNER", Toast.LENGTH_LONG).show();
                    } else if (loginDetail.getStafAppDataStatus().equals("0")) {
                        Toast.makeText(mContext, "Ukuran File Data sudah melebihi batas dari paket layanan. Silahkan Upgrade Paket Layanan melalui menu Home pada aplikasi OWNER", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Unlike accept, rejecting checks no login flags before asking for confirmation.
        buttonOrderTolak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Confirm(mContext).open("YA", "TIDAK", "Apakan anda yakin untuk menolak Order ?", new Confirm.OnConfirm() {
                    @Override
                    public void onYes() {
                        orderReject();
                    }

                    @Override
                    public void onNo() {

                    }
                });
            }
        });

        // After confirmation, posts the order to the delivery endpoint through orderDelivery.
        buttonSimpanKePengiriman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Confirm(mContext).open("YA", "TIDAK", "Apakah anda yakin ingin menyimpan order ke transaksi dan melanjutkan ke proses pengiriman barang ?", new Confirm.OnConfirm() {
                    @Override
                    public void onYes() {
                        orderDelivery();
                    }

                    @Override
                    public void onNo() {

                    }
                });
            }
        });

        // Same confirmation flow as the delivery button, but it calls the credit delivery
        // endpoint.
        buttonSimpanKePengirimanKredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Confirm(mContext).open("YA", "TIDAK", "Apakah anda yakin ingin menyimpan order ke transaksi kredit dan melanjutkan ke proses pengiriman barang ?", new Confirm.OnConfirm() {
                    @Override
                    public void onYes() {
                        orderDeliveryCredit();
                    }

                    @Override
                    public void onNo() {

                    }
                });
            }
        });

        // Yes does not call the server here. It opens OrderPaymentByCashForm with the current
        // order, and the form's callback supplies the new order, items and banks. These replace
        // the three fields before updateView redraws.
        buttonSimpanKeSelesai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Confirm(mContext).open("YA", "TIDAK", "Apakah anda yakin menerima Order dan menyimpan ke transaksi selesai ?", new Confirm.OnConfirm() {
                    @Override
                    public void onYes() {
                        new OrderPaymentByCashForm(mContext).open(mOrder, new OrderPaymentByCashForm.OnUpdate() {
                            @Override
                            public void onResponse(Order order, LinkedList<Item> itemList, LinkedList<Bank> bankList) {
                                mOrder = order;
                                mItemList = itemList;
                                mBankList = bankList;

                                updateView();
                            }
                        });
                    }

                    @Override
                    public void onNo() {

                    }
                });
            }
        });

        // Same flow as the cash path, but through OrderPaymentByPendingForm.
        buttonSimpanKeSelesaiKredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Confirm(mContext).open("YA", "TIDAK", "Apakah anda yakin menerima Order dan menyimpan ke transaksi kredit ?", new Confirm.OnConfirm() {
                    @Override
                    public void onYes() {
                        new OrderPaymentByPendingForm(mContext).open(mOrder, new OrderPaymentByPendingForm.OnUpdate() {
                            @Override
                            public void onResponse(Order order, LinkedList<Item> itemList, LinkedList<Bank> bankList) {
                                mOrder = order;
                                mItemList = itemList;
                                mBankList = bankList;

                                updateView();
                            }
                        });
                    }

                    @Override
                    public void onNo() {

                    }
                });
            }
        });

        // Confirming calls orderFinish. The button sits in the DIKIRIM action panel, which
        // updateView shows only in that step.
        buttonOrderSelesai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Confirm(mContext).open("YA", "TIDAK", "Apakah anda yakin bahwa order telah selesai ?", new Confirm.OnConfirm() {
                    @Override
                    public void onYes() {
                        orderFinish();
                    }

                    @Override
                    public void onNo() {

                    }
                });
            }
        });

        // The delete row is visible only when the order's expired status is "1". After
        // confirmation, orderDelete closes the screen on success.
        buttonOrderDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new Confirm(mContext).open("YA", "TIDAK", "Apakan anda yakin ingin menghapus Order ?", new Confirm.OnConfirm() {
                    @Override
                    public void onYes() {
                        orderDelete();
                    }

                    @Override
                    public void onNo() {

                    }
                });
            }
        });

        // The PRINT/ORDER_OPEN message carries only a type and a name. No order data rides on it.
        // At this point the order and item_list preference entries hold the copies that updateView
        // last saved.
        buttonOrderPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Confirm(mContext).open("YA", "TIDAK", "Print Order ?", new Confirm.OnConfirm() {
                    @Override
                    public void onYes() {
                        AppMessage appMessage = new AppMessage();
                        appMessage.setType("PRINT");
                        appMessage.setName("ORDER_OPEN");
                        new AppMessageSender(mContext).send(appMessage);
                    }

                    @Override
                    public void onNo() {

                    }
                });
            }
        });

        // After confirmation, printAddress builds the label text and broadcasts it.
        buttonOrderPrintAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Confirm(mContext).open("YA", "TIDAK", "Print Alamat Pengiriman ?", new Confirm.OnConfirm() {
                    @Override
                    public void onYes() {
                           printAddress();
                    }

                    @Override
                    public void onNo() {

                    }
                });
            }
        });

        buttonOrderWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WHATSAPP
                if(!TextUtils.isEmpty(mOrder.getWhatsapp())){
                   String nomorHP = mOrder.getWhatsapp();
                   // Local number starting with 0 becomes the 62 country code
                   if(nomorHP.substring(0,1).equals("0")){
                       // The first digit is dropped and 62 is prepended, so "0812" becomes "812"
                       // and then "62812". A number not starting with 0 is used unchanged.
                       nomorHP = nomorHP.substring(1, nomorHP.length());
                       nomorHP = "62"+nomorHP;
                   }

                   // The number goes into a WhatsApp send link with no message text, and an
                   // ACTION_VIEW intent opens it.
                   String url = "https://api.whatsapp.com/send?phone="+ nomorHP;

                   Intent intent = new Intent(Intent.ACTION_VIEW);
                   intent.setData(Uri.parse(url));
                   startActivity(intent);
                }
            }
        });

        txtOrderTaxDetail = (FontAppCompatTextView) findViewById(R.id.txtOrderTaxDetail);
        txtOrderTaxValue = (FontAppCompatTextView) findViewById(R.id.txtOrderTaxValue);
        txtOrderDiscountDetail = (FontAppCompatTextView) findViewById(R.id.txtOrderDiscountDetail);
        txtOrderDiscountPrice = (FontAppCompatTextView) findViewById(R.id.txtOrderDiscountPrice);
        txtOrderShippingRealname = (FontAppCompatTextView) findViewById(R.id.txtOrderShippingRealname);
        txtOrderShippingPhone = (FontAppCompatTextView) findViewById(R.id.txtOrderShippingPhone);
        txtOrderShippingAddress1 = (FontAppCompatTextView) findViewById(R.id.txtOrderShippingAddress1);
        txtOrderShippingAddress2 = (FontAppCompatTextView) findViewById(R.id.txtOrderShippingAddress2);
        txtOrderShippingAddress3 = (FontAppCompatTextView) findViewById(R.id.txtOrderShippingAddress3);
        txtOrderShippingAddress4 = (FontAppCompatTextView) findViewById(R.id.txtOrderShippingAddress4);
        txtOrderShippingAddress5 = (FontAppCompatTextView) findViewById(R.id.txtOrderShippingAddress5);
        txtOrderShippingCost = (FontAppCompatTextView) findViewById(R.id.txtOrderShippingCost);
        txtOrderShippingCode = (FontAppCompatTextView) findViewById(R.id.txtOrderShippingCode);
        layOrderResi = (LinearLayout) findViewById(R.id.layOrderResi);
        layOrderResi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit Resi
                if(mOrder.getStep().equals("DIKIRIM")){
                    new OrderResiForm(mContext).open(mOrder, new OrderResiForm.OnUpdate() {
                        @Override
                        public void onResponse(Order order, LinkedList<Item> itemList, LinkedList<Bank> bankList) {
                            mOrder = order;
                            mItemList = itemList;
                            mBankList = bankList;

                            updateView();
                        }
                    });
                }
            }
        });
        // Tracks the shipment by the order's waybill (resi) with its courier.
        findViewById(R.id.buttonLacakResi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The waybill and courier codes are read when the button is tapped, so they
                // reflect the latest mOrder, including a waybill just saved through OrderResiForm.
                Intent intent = new Intent(mContext, LacakResiActivity.class);
                intent.putExtra("waybill", mOrder.getShippingCode());
                intent.putExtra("courier", mOrder.getCourierCode());
                startActivity(intent);
            }
        });
        txtOrderWeight = (FontAppCompatTextView) findViewById(R.id.txtOrderWeight);
        txtOrderTotal = (FontAppCompatTextView) findViewById(R.id.txtOrderTotal);
        txtOrderUxcode = (FontAppCompatTextView) findViewById(R.id.txtOrderUxcode);
        txtOrderCashPay = (FontAppCompatTextView) findViewById(R.id.txtOrderCashPay);
        txtOrderCashPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view shows the amount through toRupiah. The clipboard instead gets toStr of
                // the integer from toInt, so the copied text is the plain number rather than the
                // displayed text.
                int nilaiTransfer = StringFunc.toInt(mOrder.getCashPay());

                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Nilai Transfer", StringFunc.toStr(nilaiTransfer));
                clipboard.setPrimaryClip(clip);

                Toast.makeText(mContext, "Nilai Transfer telah dicopy ke clipboard", Toast.LENGTH_SHORT).show();
            }
        });

        txtOrderPaymentStatus = (FontAppCompatTextView) findViewById(R.id.txtOrderPaymentStatus);
        txtOrderPaymentExpired = (FontAppCompatTextView) findViewById(R.id.txtOrderPaymentExpired);
        nestedScrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);

        swiperefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        // Pull to refresh simply reruns orderOpen. updateView is what turns the refresh spinner
        // off after a successful reply.
        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                orderOpen();
            }
        });

        layOrderWeight = (LinearLayout) findViewById(R.id.layOrderWeight);
        layOrderShippingAddress = (LinearLayout) findViewById(R.id.layOrderShippingAddress);
        layOrderShippingAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MENUNGGU, TAGIHAN, DIKIRIM
                if(mOrder.getStep().equals("MENUNGGU") ||
                        mOrder.getStep().equals("TAGIHAN") ||
                        mOrder.getStep().equals("DIKIRIM")){

                    new OrderShippingAddressForm(mContext).open(mOrder, new OrderShippingAddressForm.OnUpdate() {
                        @Override
                        public void onResponse(Order order, LinkedList<Item> itemList, LinkedList<Bank> bankList) {
                            mOrder = order;
                            mItemList = itemList;
                            mBankList = bankList;

                            updateView();
                        }
                    });

                }
            }
        });

        layOrderTax = (LinearLayout) findViewById(R.id.layOrderTax);
        layOrderTax.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MENUNGGU, TAGIHAN
                if(mOrder.getStep().equals("MENUNGGU") ||
                        mOrder.getStep().equals("TAGIHAN")){

                    // The tax form returns the recalculated order, items and banks, which replace
                    // the fields before the redraw.
                    new OrderTaxForm(mContext).open(mOrder, new OrderTaxForm.OnUpdate() {
                        @Override
                        public void onResponse(Order order, LinkedList<Item> itemList, LinkedList<Bank> bankList) {
                            mOrder = order;
                            mItemList = itemList;
                            mBankList = bankList;

                            updateView();
                        }
                    });
                }

            }
        });

        layOrderShipping = (LinearLayout) findViewById(R.id.layOrderShipping);
        layOrderShipping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MENUNGGU, TAGIHAN
                if(mOrder.getStep().equals("MENUNGGU") ||
                        mOrder.getStep().equals("TAGIHAN")){

                    // The shipping cost form follows the same callback pattern. Its result reaches
                    // the view through updateView's shipping cost text.
                    new OrderShippingCostForm(mContext).open(mOrder, new OrderShippingCostForm.OnUpdate() {
                        @Override
                        public void onResponse(Order order, LinkedList<Item> itemList, LinkedList<Bank> bankList) {
                            mOrder = order;
                            mItemList = itemList;
                            mBankList = bankList;

                            updateView();
                        }
                    });
                }
            }
        });

        layOrderDiscount = (LinearLayout) findViewById(R.id.layOrderDiscount);
        layOrderDiscount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MENUNGGU, TAGIHAN
                if(mOrder.getStep().equals("MENUNGGU") ||
                        mOrder.getStep().equals("TAGIHAN")){

                    // Even in an editable step, the discount form opens only when the login role
                    // flag equals "1". Any other value makes the tap do nothing, with no message.
                    if(loginDetail.getRoleChangeDiscount().equals("1")){
                        new OrderDiscountForm(mContext).open(mOrder, new OrderDiscountForm.OnUpdate() {
                            @Override
                            public void onResponse(Order order, LinkedList<Item> itemList, LinkedList<Bank> bankList) {
                                mOrder = order;
                                mItemList = itemList;
                                mBankList = bankList;

                                updateView();
                            }
                        });
                    }
                }
            }
        });

        // Item
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rcvItems);
        // A vertical, non-reversed list for the order lines.
        RecyclerView.LayoutManager recyclerLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(recyclerLayoutManager);
        // The adapter starts with an empty list. Rows appear only once updateView adds mItemList.
        itemRecyclerAdapter = new ItemRecyclerAdapter(mContext, new ArrayList<Item>());
        recyclerView.setAdapter(itemRecyclerAdapter);
        itemRecyclerAdapter.setOnItemClickListener(new ItemRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Item item) {
                // MENUNGGU, TAGIHAN
                if(mOrder.getStep().equals("MENUNGGU") ||
                        mOrder.getStep().equals("TAGIHAN")){
                    option(item);
                }

            }
        });
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                View view = v.getChildAt(0);
                int diff = (view.getMeasuredHeight() - v.getMeasuredHeight());
            }
        });

        txtOrderNumber = (FontAppCompatTextView) findViewById(R.id.txtOrderNumber);

        // Bank
        listViewBank = (ListView) findViewById(R.id.listViewBank);
        // The bank adapter also starts empty and is refilled on each updateView.
        bankAdapter = new BankAdapter(mContext, R.layout.sika_a_bank_adapter, new LinkedList<Bank>());
        listViewBank.setAdapter(bankAdapter);
        listViewBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bank bank = bankAdapter.getItem(position);

                String value = bank.getNumber();

                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // Dashes are stripped before copying, so an account shown as "123-456" is copied
                // as "123456". The clip label is the bank name.
                ClipData clip = ClipData.newPlainText(bank.getName(), value.replace("-",""));
                clipboard.setPrimaryClip(clip);

                Toast.makeText(mContext, "Nomer rekening "+ bank.getName() +" telah dicopy ke clipboard", Toast.LENGTH_SHORT).show();
            }
        });

        // Loading starts only after every view and listener exists. With no order uxid there is
        // nothing to load, so the activity closes.
        if (!TextUtils.isEmpty(mOrderUxid)) {
            orderOpen();
        } else {
            finish();
        }
    }

    /**
     * Bottom sheet for one order line, titled with its product name and built from the
     * sika_sheet_item_order_open menu. The which argument is compared with the menu item ids edit
     * and delete, and any other id does nothing.
     */
    private void option(Item item){
        new BottomSheet.Builder(OrderOpenActivity.this).title(item.getProductName()).sheet(R.menu.sika_sheet_item_order_open).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == R.id.edit) {
                    // ItemEditForm works on the tapped item and hands back the full order, items
                    // and banks through onSave, which then redraw the screen like the other forms.
                    new ItemEditForm(mContext).open(item, new ItemEditForm.OnItemEdit() {
                        @Override
                        public void onSave(Order order, LinkedList<Item> itemList, LinkedList<Bank> bankList) {
                            mOrder = order;
                            mItemList = itemList;
                            mBankList = bankList;

                            updateView();

                        }
                    });
                } else if (which == R.id.delete) {
                    new Confirm(mContext).open("YA", "TIDAK", "Hapus produk "+ item.getProductName() +" dari daftar belanja ?", new Confirm.OnConfirm() {
                        @Override
                        public void onYes() {
                            // The line is removed on the server by its own uxid, not the order's.
                            itemDelete(item.getUxid());
                        }

                        @Override
                        public void onNo() {

                        }
                    });
                }
            }
        }).show();
    }

    /**
     * Redraws the whole screen from mOrder, mItemList and mBankList. It first hides the step
     * panels, resi, delete and print rows. It then applies the MENUNGGU-versus-other split,
     * followed by the TAGIHAN, DIKIRIM and SELESAI blocks, so a later block overrides an earlier
     * one. A step matching none of the four keeps the payment rows of the non-MENUNGGU branch and
     * shows no action panel or print rows.
     */
    private void updateView() {
        nestedScrollView.setVisibility(View.VISIBLE);
        swiperefresh.setRefreshing(false);
        layOrderOnMenunggu.setVisibility(View.GONE);
        layOrderOnTagihan.setVisibility(View.GONE);
        layOrderOnPengiriman.setVisibility(View.GONE);
        layOrderResi.setVisibility(View.GONE);
        layDelete.setVisibility(View.GONE);
        // The WhatsApp row is always shown, even with an empty number, in which case its button
        // does nothing.
        layWhatsapp.setVisibility(View.VISIBLE);
        layPrint.setVisibility(View.GONE);
        layPrintAddress.setVisibility(View.GONE);

        txtOrderNumber.setText(mOrder.getNumber());
        String discountValue = "Diskon";

        // The percent suffix appears only for a PERCENTAGE discount above zero. For example, a
        // PERCENTAGE value of 10 gives "Diskon " plus toRupiah(10) plus "%". Any other type keeps
        // the plain label, and the amount shows only in the price field.
        if(mOrder.getDiscountValue()>0 && mOrder.getDiscountType().equals("PERCENTAGE")){
            discountValue = "Diskon " +StringFunc.toRupiah(mOrder.getDiscountValue())+"%";
        }
        txtOrderDiscountDetail.setText(discountValue);
        txtOrderDiscountPrice.setText(StringFunc.toRupiah(mOrder.getDiscountPrice()));

        // Before acceptance no payment information is shown, only the MENUNGGU action panel.
        if (mOrder.getStep().equals("MENUNGGU")) {
            layOrderResi.setVisibility(View.GONE);
            layOrderUxcode.setVisibility(View.GONE);
            cardOrderCashPay.setVisibility(View.GONE);
            cardRekening.setVisibility(View.GONE);
            layOrderPaymentExpired.setVisibility(View.GONE);
            cardOrderPaymentStatus.setVisibility(View.GONE);

            layOrderOnMenunggu.setVisibility(View.VISIBLE);
            layPrint.setVisibility(View.GONE);
            layPrintAddress.setVisibility(View.GONE);
        } else {
            layOrderUxcode.setVisibility(View.VISIBLE);
            cardOrderCashPay.setVisibility(View.VISIBLE);
            cardRekening.setVisibility(View.VISIBLE);
            layOrderPaymentExpired.setVisibility(View.VISIBLE);
            cardOrderPaymentStatus.setVisibility(View.VISIBLE);

            layOrderOnMenunggu.setVisibility(View.GONE);
        }

        // In TAGIHAN the uxcode, cash-pay, account and expiry rows stay visible unless the payment
        // status is exactly PAID. Any other status, UNPAID included, counts as unpaid here.
        // DIKIRIM and SELESAI below apply the same rule.
        if (mOrder.getStep().equals("TAGIHAN")) {
            layOrderResi.setVisibility(View.GONE);

            if(!mOrder.getPaymentStatus().equals("PAID")){
                layOrderUxcode.setVisibility(View.VISIBLE);
                cardOrderCashPay.setVisibility(View.VISIBLE);
                cardRekening.setVisibility(View.VISIBLE);
                layOrderPaymentExpired.setVisibility(View.VISIBLE);

            } else {
                layOrderUxcode.setVisibility(View.GONE);
                cardOrderCashPay.setVisibility(View.GONE);
                cardRekening.setVisibility(View.GONE);
                layOrderPaymentExpired.setVisibility(View.GONE);

            }

            cardOrderPaymentStatus.setVisibility(View.VISIBLE);
            layOrderOnTagihan.setVisibility(View.VISIBLE);
            layPrint.setVisibility(View.VISIBLE);
            layPrintAddress.setVisibility(View.VISIBLE);

        } else {
            layOrderOnTagihan.setVisibility(View.GONE);
        }

        // The waybill row is shown only in this step, together with the DIKIRIM action panel and
        // the print rows.
        if (mOrder.getStep().equals("DIKIRIM")) {
            layOrderResi.setVisibility(View.VISIBLE);

            if(!mOrder.getPaymentStatus().equals("PAID")){
                layOrderUxcode.setVisibility(View.VISIBLE);
                cardOrderCashPay.setVisibility(View.VISIBLE);
                cardRekening.setVisibility(View.VISIBLE);
                layOrderPaymentExpired.setVisibility(View.VISIBLE);

            } else {
                layOrderUxcode.setVisibility(View.GONE);
                cardOrderCashPay.setVisibility(View.GONE);
                cardRekening.setVisibility(View.GONE);
                layOrderPaymentExpired.setVisibility(View.GONE);

            }

            cardOrderPaymentStatus.setVisibility(View.VISIBLE);
            layOrderOnPengiriman.setVisibility(View.VISIBLE);
            layPrint.setVisibility(View.VISIBLE);
            layPrintAddress.setVisibility(View.VISIBLE);
        } else {
            layOrderOnPengiriman.setVisibility(View.GONE);
        }

        // SELESAI shows no action panel, only the payment rows under the PAID rule, the status
        // card and both print rows.
        if (mOrder.getStep().equals("SELESAI")) {
            if(!mOrder.getPaymentStatus().equals("PAID")){
                layOrderUxcode.setVisibility(View.VISIBLE);
                cardOrderCashPay.setVisibility(View.VISIBLE);
                cardRekening.setVisibility(View.VISIBLE);
                layOrderPaymentExpired.setVisibility(View.VISIBLE);

            } else {
                layOrderUxcode.setVisibility(View.GONE);
                cardOrderCashPay.setVisibility(View.GONE);
                cardRekening.setVisibility(View.GONE);
                layOrderPaymentExpired.setVisibility(View.GONE);

            }
            cardOrderPaymentStatus.setVisibility(View.VISIBLE);
            layPrint.setVisibility(View.VISIBLE);
            layPrintAddress.setVisibility(View.VISIBLE);
        }

        // Only an expired status of exactly "1" offers deletion, whatever the step.
        if(mOrder.getExpiredStatus().equals("1")){
            layDelete.setVisibility(View.VISIBLE);
        } else {
            layDelete.setVisibility(View.GONE);
        }

        // The bank adapter is cleared and refilled in the order of mBankList.
        bankAdapter.clear();
        for (int i = 0; i < mBankList.size(); i++) {
            Bank obj = mBankList.get(i);
            bankAdapter.add(obj);
        }

        // Keeps the request key in step with the order just drawn, so later actions post the uxid
        // the server returned.
        mOrderUxid = mOrder.getUxid();
        itemRecyclerAdapter.clear();
        for (int i = 0; i < mItemList.size(); i++) {
            Item obj = mItemList.get(i);
            itemRecyclerAdapter.add(obj);
        }

        txtOrderTotal.setText(StringFunc.toRupiah(mOrder.getTotal()));
        txtOrderUxcode.setText(StringFunc.toRupiah(mOrder.getUxcode()));
        txtOrderCashPay.setText(StringFunc.toRupiah(mOrder.getCashPay()));
        txtOrderPaymentExpired.setText(TimeFunc.getDateTimeId(mOrder.getPaymentExpired()));
        txtOrderPaymentStatus.setText(mOrder.getPaymentStatus());
        // Only the exact string UNPAID is shown in red. PAID and any other status are blue.
        if (mOrder.getPaymentStatus().equals("UNPAID")) {
            txtOrderPaymentStatus.setTextColor(Color.RED);
        } else {
            txtOrderPaymentStatus.setTextColor(Color.BLUE);
        }
        // The weight is shown with a " gr" suffix, and its row hides when the weight is zero or
        // below.
        txtOrderWeight.setText(StringFunc.toRupiah(mOrder.getWeight()) + " gr");
        if(mOrder.getWeight()>0){
            layOrderWeight.setVisibility(View.VISIBLE);
        } else {
            layOrderWeight.setVisibility(View.GONE);
        }

        // A positive tax percent is appended to the label. Otherwise the label stays "Pajak " with
        // a trailing space, while the tax amount still shows.
        if (mOrder.getTaxPercent()>0) {
            txtOrderTaxDetail.setText("Pajak " + StringFunc.toRupiah(mOrder.getTaxPercent()) + "%");
        } else {
            txtOrderTaxDetail.setText("Pajak ");
        }

        txtOrderTaxValue.setText(StringFunc.toRupiah(mOrder.getTaxValue()));
        txtOrderShippingCost.setText(StringFunc.toRupiah(mOrder.getShippingCost()));
        txtOrderShippingRealname.setText(mOrder.getShippingRealname());
        txtOrderShippingPhone.setText(mOrder.getShippingPhone());
        txtOrderShippingAddress1.setText(mOrder.getShippingAddress1());
        txtOrderShippingAddress2.setText(mOrder.getShippingAddress2());
        txtOrderShippingAddress3.setText(mOrder.getShippingAddress3());
        txtOrderShippingAddress4.setText(mOrder.getShippingAddress4());
        txtOrderShippingAddress5.setText(mOrder.getShippingAddress5());
        txtOrderShippingCode.setText(mOrder.getShippingCode());

        if(!TextUtils.isEmpty(mOrder.getShippingAddress2())){
            txtOrderShippingAddress2.setVisibility(View.VISIBLE);
        } else {
            txtOrderShippingAddress2.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(mOrder.getShippingAddress3())){
            txtOrderShippingAddress3.setVisibility(View.VISIBLE);
        } else {
            txtOrderShippingAddress3.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(mOrder.getShippingAddress4())){
            txtOrderShippingAddress4.setVisibility(View.VISIBLE);
        } else {
            txtOrderShippingAddress4.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(mOrder.getShippingAddress5())){
            txtOrderShippingAddress5.setVisibility(View.VISIBLE);
        } else {
            txtOrderShippingAddress5.setVisibility(View.GONE);
        }

        // Saves the drawn order and its items as JSON strings under order and item_list after
        // every redraw. Each form callback and each OK reply passes through here, so these entries
        // follow the screen.
        appPreferences.saveString("order", mOrder.getString());
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < mItemList.size(); i++) {
            Item item = mItemList.get(i);
            jsonArray.put(item.toJSON());
        }
        appPreferences.saveString("item_list", jsonArray.toString());
    }

    /**
     * Posts item_uxid to the item_delete endpoint. On OK, the reply's order and items replace the
     * fields. The reply carries no bank list, so mBankList keeps its old entries. Unlike the order
     * actions, a non-OK status leaves the screen open.
     */
    private void itemDelete(String item_uxid) {
        AsyncHttpClient client = new AsyncHttpClient();

        // Each request builds a new client but shares a PersistentCookieStore, so cookies stored
        // from earlier responses are sent again.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("item_uxid", item_uxid);

        String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/order/item_delete/";

        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                loadingView.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                loadingView.hide();
                // The response bytes are decoded with the platform default charset.
                String resContent = new String(response);

                try {
                    JSONObject resJSON = new JSONObject(resContent);

                    // Any message in the reply is shown whatever the status. A reply without a
                    // message key skips the toast through the inner catch.
                    try {
                        String message = resJSON.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();

                    } catch (JSONException ex) {

                    }

                    // A reply without a status key, or one that is not JSON, falls to the outer
                    // catch, and nothing else happens.
                    String resStatus = resJSON.getString("status");
                    if (resStatus.equals("OK")) {

                        String order_info = resJSON.getString("order_info");
                        mOrder = new Order(order_info);

                        String item_list = resJSON.getString("item_list");
                        mItemList = new LinkedList<Item>();
                        JSONArray itemArrJSON = new JSONArray(item_list);
                        if (itemArrJSON.length() > 0) {
                            for (int i = 0; i < itemArrJSON.length(); i++) {
                                // Each array element is read back as a string and parsed by Item's
                                // constructor. An empty array leaves mItemList empty.
                                String item_content = itemArrJSON.getString(i);
                                Item item = new Item(item_content);
                                mItemList.add(item);
                            }
                        }

                        updateView();

                        // The redraw happens first, and then a total of zero or below closes the
                        // screen. For example, deleting the only line so that the total becomes 0
                        // ends the activity.
                        if(mOrder.getTotal()<=0){
                            finish();
                        }
                    }

                } catch (JSONException e) {

                }
            }

            // On an HTTP failure only the loading view is hidden, and the fields and screen keep
            // their previous content.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                loadingView.hide();
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * Used for the first load and for pull to refresh. It shows the thin progressViewTop instead
     * of the blocking loadingView. An OK reply replaces order, items and banks and redraws, and
     * any other status closes the activity.
     */
    private void orderOpen() {
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        // The key comes from the intent on the first load, and from the last drawn order on a
        // refresh.
        params.put("order_uxid", mOrderUxid);

        String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/order/order_open/";

        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                progressViewTop.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                progressViewTop.setVisibility(View.GONE);
                // The reply is decoded, and a message is toasted whatever the status, as in every
                // request method on this screen.
                String resContent = new String(response);

                try {
                    JSONObject resJSON = new JSONObject(resContent);

                    try {
                        String message = resJSON.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();

                    } catch (JSONException ex) {

                    }

                    String resStatus = resJSON.getString("status");
                    if (resStatus.equals("OK")) {

                        String order_info = resJSON.getString("order_info");
                        mOrder = new Order(order_info);

                        String item_list = resJSON.getString("item_list");
                        mItemList = new LinkedList<Item>();
                        JSONArray itemArrJSON = new JSONArray(item_list);
                        if (itemArrJSON.length() > 0) {
                            for (int i = 0; i < itemArrJSON.length(); i++) {
                                String item_content = itemArrJSON.getString(i);
                                Item item = new Item(item_content);
                                mItemList.add(item);
                            }
                        }

                        // The bank list is rebuilt from scratch, so banks missing from the reply
                        // disappear from the screen.
                        String bank_list = resJSON.getString("bank_list");
                        mBankList = new LinkedList<Bank>();
                        JSONArray bankArrJSON = new JSONArray(bank_list);
                        if (bankArrJSON.length() > 0) {
                            for (int i = 0; i < bankArrJSON.length(); i++) {
                                String bank_content = bankArrJSON.getString(i);
                                Bank bank = new Bank(bank_content);
                                mBankList.add(bank);
                            }
                        }

                        // Drawing happens only once all three lists are parsed. A JSON error
                        // partway through leaves the fields half replaced but not drawn.
                        updateView();


                    } else {
                        // A reply whose status is not OK closes the screen, for example when the
                        // order can no longer be opened.
                        finish();
                    }

                } catch (JSONException e) {

                }
            }

            // On an HTTP failure the progress bar is hidden, and any content already drawn stays
            // on screen.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                progressViewTop.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * Posts order_uxid to order_accept after the login flag checks and confirmation in onCreate.
     * The reply handling matches orderOpen: OK replaces order, items and banks and redraws, and
     * any other status closes the screen.
     */
    private void orderAccept() {
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("order_uxid", mOrderUxid);

        String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/order/order_accept/";

        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                loadingView.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                loadingView.hide();
                // The reply's step now decides which action panel updateView shows.
                String resContent = new String(response);

                try {
                    JSONObject resJSON = new JSONObject(resContent);

                    try {
                        String message = resJSON.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();

                    } catch (JSONException ex) {

                    }

                    // A non-OK status here finishes the activity, so a rejected accept returns the
                    // staff to the previous screen.
                    String resStatus = resJSON.getString("status");
                    if (resStatus.equals("OK")) {
                        String order_info = resJSON.getString("order_info");
                        mOrder = new Order(order_info);

                        String item_list = resJSON.getString("item_list");
                        mItemList = new LinkedList<Item>();
                        JSONArray itemArrJSON = new JSONArray(item_list);
                        if (itemArrJSON.length() > 0) {
                            for (int i = 0; i < itemArrJSON.length(); i++) {
                                String item_content = itemArrJSON.getString(i);
                                Item item = new Item(item_content);
                                mItemList.add(item);
                            }
                        }

                        // The reply also brings the bank list, which the payment cards shown after
                        // MENUNGGU display.
                        String bank_list = resJSON.getString("bank_list");
                        mBankList = new LinkedList<Bank>();
                        JSONArray bankArrJSON = new JSONArray(bank_list);
                        if (bankArrJSON.length() > 0) {
                            for (int i = 0; i < bankArrJSON.length(); i++) {
                                String bank_content = bankArrJSON.getString(i);
                                Bank bank = new Bank(bank_content);
                                mBankList.add(bank);
                            }
                        }

                        updateView();


                    } else {
                        finish();
                    }

                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                loadingView.hide();
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * Posts order_uxid to order_delivery. It uses the blocking loadingView, and the reply handling
     * is the same as orderAccept: OK redraws from the returned data, and any other status closes
     * the screen.
     */
    private void orderDelivery() {
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("order_uxid", mOrderUxid);

        String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/order/order_delivery/";

        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                loadingView.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                loadingView.hide();
                // The message, when present, is toasted before the status is checked.
                String resContent = new String(response);

                try {
                    JSONObject resJSON = new JSONObject(resContent);

                    try {
                        String message = resJSON.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();

                    } catch (JSONException ex) {

                    }

                    String resStatus = resJSON.getString("status");
                    if (resStatus.equals("OK")) {
                        String order_info = resJSON.getString("order_info");
                        mOrder = new Order(order_info);

                        String item_list = resJSON.getString("item_list");
                        mItemList = new LinkedList<Item>();
                        JSONArray itemArrJSON = new JSONArray(item_list);
                        if (itemArrJSON.length() > 0) {
                            for (int i = 0; i < itemArrJSON.length(); i++) {
                                String item_content = itemArrJSON.getString(i);
                                Item item = new Item(item_content);
                                mItemList.add(item);
                            }
                        }

                        String bank_list = resJSON.getString("bank_list");
                        mBankList = new LinkedList<Bank>();
                        JSONArray bankArrJSON = new JSONArray(bank_list);
                        if (bankArrJSON.length() > 0) {
                            for (int i = 0; i < bankArrJSON.length(); i++) {
                                String bank_content = bankArrJSON.getString(i);
                                Bank bank = new Bank(bank_content);
                                mBankList.add(bank);
                            }
                        }

                        // The redraw uses whatever step and payment status the server returned for
                        // the order.
                        updateView();


                    } else {
                        finish();
                    }

                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                loadingView.hide();
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * Posts order_uxid to order_delivery_credit. Apart from the endpoint it is identical to
     * orderDelivery, including finishing on a non-OK status.
     */
    private void orderDeliveryCredit() {
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("order_uxid", mOrderUxid);

        String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/order/order_delivery_credit/";

        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                loadingView.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                loadingView.hide();
                // The reply is parsed the same way as in the other order actions.
                String resContent = new String(response);

                try {
                    JSONObject resJSON = new JSONObject(resContent);

                    try {
                        String message = resJSON.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();

                    } catch (JSONException ex) {

                    }

                    String resStatus = resJSON.getString("status");
                    if (resStatus.equals("OK")) {
                        String order_info = resJSON.getString("order_info");
                        mOrder = new Order(order_info);

                        String item_list = resJSON.getString("item_list");
                        mItemList = new LinkedList<Item>();
                        JSONArray itemArrJSON = new JSONArray(item_list);
                        if (itemArrJSON.length() > 0) {
                            for (int i = 0; i < itemArrJSON.length(); i++) {
                                String item_content = itemArrJSON.getString(i);
                                Item item = new Item(item_content);
                                mItemList.add(item);
                            }
                        }

                        String bank_list = resJSON.getString("bank_list");
                        mBankList = new LinkedList<Bank>();
                        JSONArray bankArrJSON = new JSONArray(bank_list);
                        if (bankArrJSON.length() > 0) {
                            for (int i = 0; i < bankArrJSON.length(); i++) {
                                String bank_content = bankArrJSON.getString(i);
                                Bank bank = new Bank(bank_content);
                                mBankList.add(bank);
                            }
                        }

                        updateView();


                    } else {
                        finish();
                    }

                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                loadingView.hide();
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * Posts order_uxid to order_finish, reached from the DIKIRIM panel's button. OK redraws from
     * the returned order, items and banks, and any other status closes the screen.
     */
    private void orderFinish() {
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("order_uxid", mOrderUxid);

        String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/order/order_finish/";

        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                loadingView.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                loadingView.hide();
                // The reply is parsed the same way as in the other order actions.
                String resContent = new String(response);

                try {
                    JSONObject resJSON = new JSONObject(resContent);

                    try {
                        String message = resJSON.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();

                    } catch (JSONException ex) {

                    }

                    String resStatus = resJSON.getString("status");
                    if (resStatus.equals("OK")) {
                        String order_info = resJSON.getString("order_info");
                        mOrder = new Order(order_info);

                        String item_list = resJSON.getString("item_list");
                        mItemList = new LinkedList<Item>();
                        JSONArray itemArrJSON = new JSONArray(item_list);
                        if (itemArrJSON.length() > 0) {
                            for (int i = 0; i < itemArrJSON.length(); i++) {
                                String item_content = itemArrJSON.getString(i);
                                Item item = new Item(item_content);
                                mItemList.add(item);
                            }
                        }

                        String bank_list = resJSON.getString("bank_list");
                        mBankList = new LinkedList<Bank>();
                        JSONArray bankArrJSON = new JSONArray(bank_list);
                        if (bankArrJSON.length() > 0) {
                            for (int i = 0; i < bankArrJSON.length(); i++) {
                                String bank_content = bankArrJSON.getString(i);
                                Bank bank = new Bank(bank_content);
                                mBankList.add(bank);
                            }
                        }

                        updateView();


                    } else {
                        finish();
                    }

                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                loadingView.hide();
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * Posts order_uxid to order_reject. An OK reply keeps the screen open and redraws from the
     * returned order, and only a non-OK status finishes the activity.
     */
    private void orderReject() {
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("order_uxid", mOrderUxid);

        String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/order/order_reject/";

        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                loadingView.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                loadingView.hide();
                // The reply is parsed the same way as in the other order actions.
                String resContent = new String(response);

                try {
                    JSONObject resJSON = new JSONObject(resContent);

                    try {
                        String message = resJSON.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();

                    } catch (JSONException ex) {

                    }

                    String resStatus = resJSON.getString("status");
                    if (resStatus.equals("OK")) {
                        String order_info = resJSON.getString("order_info");
                        mOrder = new Order(order_info);

                        String item_list = resJSON.getString("item_list");
                        mItemList = new LinkedList<Item>();
                        JSONArray itemArrJSON = new JSONArray(item_list);
                        if (itemArrJSON.length() > 0) {
                            for (int i = 0; i < itemArrJSON.length(); i++) {
                                String item_content = itemArrJSON.getString(i);
                                Item item = new Item(item_content);
                                mItemList.add(item);
                            }
                        }

                        String bank_list = resJSON.getString("bank_list");
                        mBankList = new LinkedList<Bank>();
                        JSONArray bankArrJSON = new JSONArray(bank_list);
                        if (bankArrJSON.length() > 0) {
                            for (int i = 0; i < bankArrJSON.length(); i++) {
                                String bank_content = bankArrJSON.getString(i);
                                Bank bank = new Bank(bank_content);
                                mBankList.add(bank);
                            }
                        }

                        updateView();


                    } else {
                        finish();
                    }

                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                loadingView.hide();
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * Posts order_uxid to order_delete. On OK it saves the deleted uxid under order_uxid_delete
     * and then finishes. The reply's order data is not read, and a non-OK status keeps the screen
     * open, unlike the other order actions.
     */
    private void orderDelete() {
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("order_uxid", mOrderUxid);

        String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/order/order_delete/";

        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                loadingView.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                loadingView.hide();
                String resContent = new String(response);

                try {
                    JSONObject resJSON = new JSONObject(resContent);

                    try {
                        String message = resJSON.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();

                    } catch (JSONException ex) {

                    }

                    String resStatus = resJSON.getString("status");
                    if (resStatus.equals("OK")) {
                        // The preference is written before finish, so the deleted uxid is stored
                        // by the time the activity closes.
                        appPreferences.saveString("order_uxid_delete", mOrderUxid);

                        finish();

                    }

                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                loadingView.hide();
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * Builds a plain-text shipping label CHAR_LENGTH columns wide, 32 when receiptPrintCharLength
     * is unset. It stores the text under PRINT_DATA and then broadcasts a PRINT/DATA message. The
     * text must be saved before the send, because the message itself carries no data.
     */
    private void printAddress() {
        int CHAR_LENGTH = appPreferences.getInteger("receiptPrintCharLength", 32);

        StringBuilder strBuild = new StringBuilder();
        strBuild.append(PrintUtils.doubleLine(CHAR_LENGTH) +"\n");
        strBuild.append("Kepada : \n");
        // Name and company share one line joined by a space, so an empty company leaves a trailing
        // space.
        strBuild.append(mOrder.getShippingRealname() +" "+ mOrder.getShippingCompany()+"\n");
        // Each address line, the phone and the email are added only when non-empty, so missing
        // parts leave no blank rows.
        if(!TextUtils.isEmpty(mOrder.getShippingAddress1())){
            strBuild.append(mOrder.getShippingAddress1()+"\n");
        }
        if(!TextUtils.isEmpty(mOrder.getShippingAddress2())){
            strBuild.append(mOrder.getShippingAddress2()+"\n");
        }
        if(!TextUtils.isEmpty(mOrder.getShippingAddress3())){
            strBuild.append(mOrder.getShippingAddress3()+"\n");
        }
        if(!TextUtils.isEmpty(mOrder.getShippingAddress4())){
            strBuild.append(mOrder.getShippingAddress4()+"\n");
        }
        if(!TextUtils.isEmpty(mOrder.getShippingAddress5())){
            strBuild.append(mOrder.getShippingAddress5()+"\n");
        }
        if(!TextUtils.isEmpty(mOrder.getShippingPhone())){
           strBuild.append("Telepon "+ mOrder.getShippingPhone()+"\n");
        }
        if(!TextUtils.isEmpty(mOrder.getShippingEmail())){
            strBuild.append("Email "+mOrder.getShippingEmail()+"\n");
        }
        strBuild.append(PrintUtils.doubleLine(CHAR_LENGTH) +"\n");

        // Three lines from PrintUtils.center with a single space end the text, adding blank rows
        // after the closing double line.
        strBuild.append(PrintUtils.center(" ",CHAR_LENGTH) +"\n");
        strBuild.append(PrintUtils.center(" ",CHAR_LENGTH) +"\n");
        strBuild.append(PrintUtils.center(" ",CHAR_LENGTH) +"\n");

        // The label is written to preferences before the broadcast below, so the PRINT/DATA
        // message is sent only after the text is stored.
        appPreferences.saveString("PRINT_DATA", strBuild.toString());

        AppMessage appMessage = new AppMessage();
        appMessage.setType("PRINT");
        appMessage.setName("DATA");
        new AppMessageSender(mContext).send(appMessage);
    }
}
