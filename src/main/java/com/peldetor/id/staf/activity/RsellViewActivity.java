/*
 * Shows one sales-return transaction, loaded from the server by the transaction_uxid extra, with
 * its number, date, customer name, total and cart lines. onCreate sets up the toolbar, the share
 * popup and an empty list, then calls transactionOpen. Its asynchronous response is parsed and
 * passed to updateView. updateView replaces mTransaction and mCartList, the shared state that
 * printReceipt and the digital receipt read, so the share actions use the blank initial objects
 * until a load succeeds. Any request failure or parse error finishes the activity.
 */
package com.peldetor.id.staf.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.RsellCartAdapter;
import com.peldetor.id.staf.controller.DigitalReceiptForm;
import com.peldetor.id.staf.model.Cart;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Transaction;
import com.norritec.mybroadcast.AppMessage;
import com.norritec.mybroadcast.AppMessageSender;
import com.norritec.mymaterial.widget.ImageButton;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.mypopup.MyPopup;
import com.norritec.mypopup.MyPopupItem;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;
import com.norritec.myutils.TimeFunc;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RsellViewActivity extends AppCompatActivity {
    ProgressView progressView;
    AppPreferences appPreferences;
    Context mContext;
    LoginDetail loginDetail;
    RsellCartAdapter rsellCartAdapter;
    /**
     * Blank placeholder used to fill the header before loading. updateView swaps in the server's
     * transaction.
     */
    Transaction mTransaction = new Transaction();
    /**
     * Cart lines backing the share actions. The adapter holds its own copies of the same Cart
     * objects.
     */
    LinkedList<Cart> mCartList = new LinkedList<>();
    TextView txtTransactionNumber, txtTransactionDate, txtTransactionCustomerRealname, txtTransactionTotal;

    /**
     * Stays "" unless the intent carries transaction_uxid. Empty means nothing is loaded.
     */
    String mTransactionUxid = "";
    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sika_act_sell_view_activity);
        mContext = RsellViewActivity.this;
        appPreferences = new AppPreferences(mContext);
        setTitle("Retur Penjualan");
        // Limited to API 35 and up. Top and bottom padding become the system bar insets while the
        // existing side padding is kept, and the insets are returned so children still see them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // pad the content by the system bar insets
            View contentView = findViewById(android.R.id.content);
            ViewCompat.setOnApplyWindowInsetsListener(contentView, (v, insets) -> {
                int topInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
                int bottomInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
                v.setPadding(v.getPaddingLeft(), topInset, v.getPaddingRight(), bottomInset);
                return insets;
            });
        }
        String credentials = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(credentials);

        Bundle mBundle = getIntent().getExtras();
        // Guards against null or empty extras. containsKey prevents getString from writing null
        // into the field.
        if (mBundle != null && !mBundle.isEmpty()) {
            if (mBundle.containsKey("transaction_uxid"))
                mTransactionUxid = mBundle.getString("transaction_uxid");
        }
        // set up toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar above makes this non-null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressView = findViewById(R.id.progressView);
        txtTransactionNumber = findViewById(R.id.txtTransactionNumber);
        // Initial text comes from the blank transaction. It is overwritten by updateView once the
        // response is parsed.
        txtTransactionNumber.setText(mTransaction.getNumber());
        txtTransactionDate = findViewById(R.id.txtTransactionDate);
        txtTransactionDate.setText(TimeFunc.getDate(mTransaction.getTimestamp()));
        txtTransactionCustomerRealname = findViewById(R.id.txtTransactionCustomerRealname);
        txtTransactionCustomerRealname.setText(mTransaction.getCustomerRealname());
        txtTransactionTotal = findViewById(R.id.txtTransactionTotal);
        txtTransactionTotal.setText(StringFunc.toRupiah(mTransaction.getTotal()));

        // setup share
        final MyPopup myPopupShare = new MyPopup(mContext);
        myPopupShare.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                MyPopupItem myPopupItem = source.getMyPopupItem(pos);
                String value = myPopupItem.getValue();
                // The two checks are independent. They match the value strings of the popup items
                // built in the share button handler.
                if (value.equals("print_receipt")) {
                    printReceipt();
                }
                if (value.equals("digital_receipt")) {
                    DigitalReceiptForm digitalReceiptForm = new DigitalReceiptForm(mContext);
                    // Receives the current field values, so it reflects the last successful load.
                    digitalReceiptForm.open(mTransaction, mCartList, new DigitalReceiptForm.OnStruk() {
                        @Override
                        public void onClose() {

                        }
                    });
                }
            }
        });

        ImageButton buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is rebuilt on every tap so entries don't accumulate. Both items share
                // action id 1, so the click listener tells them apart by value.
                myPopupShare.clear();
                MyPopupItem printReceiptItem = new MyPopupItem(1, "print_receipt", "Print Struk");
                myPopupShare.addMyPopupItem(printReceiptItem);
                MyPopupItem digitalReceiptItem = new MyPopupItem(1, "digital_receipt", "Nota Digital");
                myPopupShare.addMyPopupItem(digitalReceiptItem);
                myPopupShare.show(v);
            }
        });

        // listView on Touched/Click
        ListView mListView = findViewById(R.id.listView);
        // Created empty. Rows are added only in updateView.
        rsellCartAdapter = new RsellCartAdapter(mContext, R.layout.sika_a_cart_adapter, new LinkedList<Cart>());
        mListView.setAdapter(rsellCartAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        // Without an id no request is sent and the screen keeps its placeholder values.
        if (!TextUtils.isEmpty(mTransactionUxid))
            transactionOpen(mTransactionUxid);
    }

    public void transactionOpen(String _transaction_uxid) {
        AsyncHttpClient client = new AsyncHttpClient();

        final String transaction_uxid = _transaction_uxid;
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("transaction_uxid", transaction_uxid);

        final AppPreferences appPreferences = new AppPreferences(mContext);
        client.post(appPreferences.getString("protocolHost", "https://")+"backend.example/staf_api/transaction/transaction_info/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);

                // Uses the platform default charset to turn the body into text.
                String response = new String(responseBody);

                JSONObject jSonObject = null;
                try {
                    // The body needs a transaction field and a cart_list array. Malformed JSON or
                    // a missing key raises JSONException, and either catch closes the screen.
                    jSonObject = new JSONObject(response);
                    try {
                        String transaction_string = jSonObject.getString("transaction");
                        Transaction transaction = new Transaction(transaction_string);

                        String cart_list_string = jSonObject.getString("cart_list");
                        JSONArray cartJSONArray = new JSONArray(cart_list_string);
                        LinkedList<Cart> cartList = new LinkedList<>();
                        // An empty array yields an empty list, which is still passed to
                        // updateView.
                        if(cartJSONArray.length() > 0)
                        {
                            for (int i = 0; i < cartJSONArray.length(); i++)
                            {
                                String loopCart = cartJSONArray.getString(i);
                                Cart cart = new Cart(loopCart);
                                cartList.add(cart);
                            }
                        }

                        updateView(transaction, cartList);
                    } catch (JSONException jsone) {
                        finish();
                    }
                } catch (JSONException jsone) {
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressView.setVisibility(View.GONE);
                // Any failed request closes the screen with no message shown.
                finish();
            }
        });
    }

    /**
     * Saves the loaded transaction and carts into the fields used by the share actions, then
     * refreshes the header and list. The adapter is cleared first so reloading replaces the rows
     * instead of appending, for example two loads of a two-line cart still show two rows.
     */
    private void updateView(Transaction transaction, LinkedList<Cart> cartList) {
        mTransaction = transaction;
        mCartList = cartList;

        rsellCartAdapter.clear();
        txtTransactionNumber.setText(mTransaction.getNumber());
        txtTransactionDate.setText(TimeFunc.getDate(mTransaction.getTimestamp()));
        txtTransactionCustomerRealname.setText(mTransaction.getCustomerRealname());

        JSONArray cartJSONArray = new JSONArray();
        for (int i = 0; i < mCartList.size(); i++)
        {
            Cart loopCart = mCartList.get(i);
            rsellCartAdapter.add(loopCart);
            cartJSONArray.put(loopCart.toJSON());
        }
        // The total is read from the transaction, not computed from the cart lines.
        txtTransactionTotal.setText(StringFunc.toRupiah(mTransaction.getTotal()));
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Writes the transaction string to the "transaction" preference and the carts as a JSON array
     * to "cart_list". It then sends a PRINT/RECEIPT message. Saving before sending lets the
     * message receiver read this transaction from preferences. Each call replaces the previously
     * saved values.
     */
    public void printReceipt() {
        appPreferences.saveString("transaction", mTransaction.getString());
        // An empty cart list is saved as "[]".
        JSONArray cartJSONArray = new JSONArray();
        for (int i = 0; i < mCartList.size(); i++) {
            Cart loopCart = mCartList.get(i);
            cartJSONArray.put(loopCart.toJSON());
        }
        appPreferences.saveString("cart_list", cartJSONArray.toString());

        AppMessage appMessage = new AppMessage();
        appMessage.setType("PRINT");
        appMessage.setName("RECEIPT");
        AppMessageSender appMessageSender = new AppMessageSender(mContext);
        appMessageSender.send(appMessage);
    }
}
