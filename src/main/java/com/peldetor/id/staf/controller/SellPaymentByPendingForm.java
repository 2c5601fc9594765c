/*
 * Shows a modal form that records a cash amount below the transaction total, leaves the rest
 * pending for a number of days, and posts it to the server. open() takes the caller's Transaction,
 * may reset its timestamp, and builds a dialog whose listeners share fields: the transaction
 * timestamp, cashDateStart, mCashPay and the chosen cashbox name. On the positive action the
 * amount is checked against the total and sent with the cashbox name, start date and pending days.
 * The transaction and cart list from the server go to OnPay before the dialog closes. The
 * constructor loads loginDetail, which supplies the default cashbox and the role flags.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Cart;
import com.peldetor.id.staf.model.Cashbox;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Transaction;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.ListViewAdapter;
import com.norritec.mymaterial.app.ListViewItem;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.MyDatePicker;
import com.norritec.mymaterial.app.Select;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.util.NumberUSDTextWatcher;
import com.norritec.mymaterial.widget.Button;
import com.norritec.mymaterial.widget.ImageButton;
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

public class SellPaymentByPendingForm
{
    /**
     * Receives the Transaction and Cart list parsed from a successful save response; called only
     * when both parse without a JSONException, and just before the dialog is dismissed.
     */
    public interface OnPay {
        void onResponse(Transaction transaction, LinkedList<Cart> carts);
    }

    Context mContext;
    /* App Preferences */
    AppPreferences appPreferences;
    /* Loading */
    Loading loading;
    /* Variable */

    int mDay = TimeFunc.getDayInt();
    /**
     * mDay, mMonth (a month index from getMonthIdx) and mYear seed the date picker; each calendar
     * click overwrites them from mTransaction's timestamp, so these current-date initial values
     * matter only before that.
     */
    int mMonth = TimeFunc.getMonthIdx();
    int mYear = TimeFunc.getYearInt();
    /**
     * Raw value of the last preset picked from the list, such as "50000", passed to Select as the
     * current choice; typing in the field doesn't change it, and the clear button empties it.
     */
    String mCashPay = "";
    /* Login */
    LoginDetail loginDetail;

    /**
     * The "login_detail" preference, defaulting to empty, is read once here, so role flags and the
     * default cashbox are fixed for this instance's lifetime.
     */
    public SellPaymentByPendingForm(Context context) {
        this.mContext = context;
        loading = new Loading(mContext);
        /* Login */
        appPreferences = new AppPreferences(mContext);
        String _loginDetail = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(_loginDetail);
    }

    /**
     * Date sent as cash_date_start, joined as year/month/day with "/" from mTransaction's
     * timestamp; rebuilt when the dialog is built and whenever the picker returns a new timestamp.
     */
    String cashDateStart = "";

    /**
     * The cashbox name is reset to the login's default on every call, so a cashbox picked in an
     * earlier opening doesn't carry over to this one.
     */
    public void open(Transaction paymentOrder, OnPay onPay) {
        mCashboxName = loginDetail.getCashboxDefault();
        onProcess = false;

        mTransaction = paymentOrder;
        // Unless the date is fixed ("1"), the timestamp becomes now; mTransaction is the caller's
        // own object, so the caller's Transaction sees this change too.
        if(!mTransaction.getDateFixed().equals("1")) {
            mTransaction.setTimestamp(TimeFunc.getTimestamp());
        }
        // onBuildDone runs once the content view exists, which is why every view lookup and
        // listener is set up inside it.
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                cashDateStart = TimeFunc.getYear(mTransaction.getTimestamp()) + "/" +
                        TimeFunc.getMonth(mTransaction.getTimestamp()) + "/" +
                        TimeFunc.getDay(mTransaction.getTimestamp());

                final TextView txtTransactionDate = (TextView) dialog.findViewById(R.id.txtTransactionDate);
                txtTransactionDate.setText(TimeFunc.getDate(mTransaction.getTimestamp()));
                ImageButton buttonCalendar = (ImageButton) dialog.findViewById(R.id.buttonCalendar);
                buttonCalendar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker opens only when the login's change-date role is "1";
                        // otherwise the click does nothing and the date stays as shown.
                        if(loginDetail.getRoleChangeDate().equals("1")) {
                            mDay    = TimeFunc.getDayInt(mTransaction.getTimestamp());
                            mMonth  = TimeFunc.getMonthIdx(mTransaction.getTimestamp());
                            mYear   = TimeFunc.getYearInt(mTransaction.getTimestamp());

                            MyDatePicker myDatePicker = new MyDatePicker(mContext);
                            myDatePicker.open(mDay, mMonth, mYear, new MyDatePicker.OnDateListener() {
                                @Override
                                public void onDate(int day, int month, int year) {

                                }

                                @Override
                                public void onTimestamp(int timestamp) {
                                    mTransaction.setTimestamp(timestamp);
                                    txtTransactionDate.setText(TimeFunc.getDate(mTransaction.getTimestamp()));
                                    cashDateStart = TimeFunc.getYear(mTransaction.getTimestamp()) + "/" +
                                            TimeFunc.getMonth(mTransaction.getTimestamp()) + "/" +
                                            TimeFunc.getDay(mTransaction.getTimestamp());
                                }
                            });
                        }
                    }
                });

                final TextView txtTransactionTotal = (TextView) dialog.findViewById(R.id.txtTransactionTotal);
                txtTransactionTotal.setText(StringFunc.toDollar(mTransaction.getTotal()));

                final com.norritec.mymaterial.widget.EditText edtTransactionLimitDay = (com.norritec.mymaterial.widget.EditText) dialog.findViewById(R.id.edtTransactionLimitDay);
                // Default pending period; the text is parsed with StringFunc.toInt at save time
                // and sent as cash_pending_day.
                edtTransactionLimitDay.setText("30");

                final com.norritec.mymaterial.widget.EditText edtTransactionCashPay = (com.norritec.mymaterial.widget.EditText) dialog.findViewById(R.id.edtTransactionCashPay);
                // The watcher is attached before setText so the prefilled cashPay is formatted the
                // same way as typed input; at save the text is read back with dollarToDouble.
                edtTransactionCashPay.addTextChangedListener(new NumberUSDTextWatcher(edtTransactionCashPay));
                edtTransactionCashPay.setText(StringFunc.toDollar(mTransaction.getCashPay()));

                // Each preset stores the plain number as its value and the grouped form as its
                // title; the value is what ends up in mCashPay.
                final ListViewAdapter listViewAdapter = new ListViewAdapter(mContext);
                listViewAdapter
                        .add(new ListViewItem.Builder(mContext)
                                .value("20000")
                                .title("20,000")
                                .build());
                listViewAdapter
                        .add(new ListViewItem.Builder(mContext)
                                .value("50000")
                                .title("50,000")
                                .build());
                listViewAdapter
                        .add(new ListViewItem.Builder(mContext)
                                .value("100000")
                                .title("100,000")
                                .build());
                listViewAdapter
                        .add(new ListViewItem.Builder(mContext)
                                .value("150000")
                                .title("150,000")
                                .build());
                listViewAdapter
                        .add(new ListViewItem.Builder(mContext)
                                .value("200000")
                                .title("200,000")
                                .build());
                listViewAdapter
                        .add(new ListViewItem.Builder(mContext)
                                .value("250000")
                                .title("250,000")
                                .build());
                listViewAdapter
                        .add(new ListViewItem.Builder(mContext)
                                .value("300000")
                                .title("300,000")
                                .build());

                ImageButton buttonPecahan = (ImageButton) dialog.findViewById(R.id.buttonPecahan);
                buttonPecahan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Select select = new Select(mContext);
                        select.open(mCashPay, listViewAdapter, new Select.OnDialogSelect() {
                            @Override
                            public void onSelect(ListViewItem value) {
                                // The pick is shown formatted and the whole text selected, so the
                                // next keystroke replaces it instead of appending.
                                mCashPay = value.getValue().toString();
                                edtTransactionCashPay.setText(StringFunc.toDollar(mCashPay));
                                edtTransactionCashPay.setSelection(0, edtTransactionCashPay.getText().toString().length());
                            }
                        });
                    }
                });

                ImageButton buttonClear = (ImageButton) dialog.findViewById(R.id.buttonClear);
                buttonClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCashPay = "";
                        edtTransactionCashPay.setText("");
                        edtTransactionCashPay.requestFocus();
                    }
                });

                final Button buttonCashbox = (Button) dialog.findViewById(R.id.buttonCashbox);
                // With no default cashbox the button keeps its layout text, and the save is
                // blocked until one is picked.
                if(!TextUtils.isEmpty(mCashboxName)) {
                    buttonCashbox.setText(mCashboxName);
                }
                buttonCashbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Picking another cashbox needs the pick-cashbox role "1"; a pick updates
                        // the label, mCashboxUxid and mCashboxName, while cancel changes nothing.
                        if(loginDetail.getRolePickCashbox().equals("1")) {
                            CashboxPickModal cashboxPickModal = new CashboxPickModal(mContext);
                            cashboxPickModal.open(new CashboxPickModal.OnPick() {
                                @Override
                                public void onClick(Cashbox cashbox) {
                                    buttonCashbox.setText(cashbox.getName());
                                    mCashboxUxid = cashbox.getUxid();
                                    mCashboxName = cashbox.getName();
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }
                    }
                });

                edtTransactionCashPay.setOnKeyListener(new View.OnKeyListener() {
                    // Enter and numpad Enter on key-down run the same path as tapping SIMPAN;
                    // returning true consumes that key-down event.
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // If the event is a key-down event on the "enter" button
                        if ( (event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            dialog.positiveActionPerformClick();
                            return true;
                        }

                        if ( (event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                            dialog.positiveActionPerformClick();
                            return true;
                        }

                        return false;
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty cashbox name stops the save here with a toast, before any
                        // amount check.
                        if(TextUtils.isEmpty(mCashboxName)) {
                            String msg = "Silahkan pilih Cashbox";
                            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();

                        }
                        else {
                            double cashPay      = StringFunc.dollarToDouble(edtTransactionCashPay.getText().toString().trim());
                            int limit_day       = StringFunc.toInt(edtTransactionLimitDay.getText().toString().trim());
                            // Example: total 100000 and typed "50,000" gives 50000 < 100000, so
                            // the request is sent; typed "100,000" is not less and shows the
                            // toast. The request also needs a status other than "OK"; with "OK"
                            // the click does nothing.
                            if(cashPay < mTransaction.getTotal()) {
                                if(!mTransaction.getStatus().equals("OK")) {
                                    final LoadingView loadingView = new LoadingView(mContext);

                                    // A new client is made for each save, and the persistent
                                    // cookie store lets cookies saved by the app go along with the
                                    // request.
                                    AsyncHttpClient client = new AsyncHttpClient();

                                    /* Cookies */
                                    PersistentCookieStore myCookie = new PersistentCookieStore(mContext);
                                    client.setCookieStore(myCookie);

                                    RequestParams params = new RequestParams();
                                    params.put("cash_cashbox_name", mCashboxName);
                                    params.put("cash_pay", StringFunc.toDollar(cashPay));
                                    params.put("cash_date_start", cashDateStart);
                                    params.put("cash_pending_day", limit_day);

                                    String url = appPreferences.getString("protocolHost", "https://") + "pos.example/staf_api/sell/payment_by_pending_save/";

                                    client.post(url, params, new AsyncHttpResponseHandler() {
                                        @Override
                                        public void onStart() {
                                            // The loading view is shown when the request starts
                                            // and hidden on both success and failure.
                                            loadingView.show();
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                            loadingView.hide();
                                            String response = new String(responseBody);
                                            try {
                                                JSONObject jsonObject = new JSONObject(response);
                                                // "message" is optional: its JSONException is caught
                                                // on its own, so a reply with no message still goes
                                                // on to parse the transaction and cart list.
                                                try {
                                                    String message = jsonObject.getString("message");
                                                    String msg = message;
                                                    Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                                                }
                                                catch (JSONException c) {

                                                }

                                                // A missing "transaction" or "cart_list", or a body
                                                // that isn't JSON, lands in the outer catch; then
                                                // OnPay isn't called and the dialog stays open.
                                                String _transaction = jsonObject.getString("transaction");
                                                Transaction transaction = new Transaction(_transaction);

                                                String _cartList = jsonObject.getString("cart_list");
                                                JSONArray jsonArray = new JSONArray(_cartList);
                                                LinkedList<Cart> cart = new LinkedList<>();
                                                // Each element of cart_list is read as a string and
                                                // built into a Cart; an empty array gives an empty
                                                // list, which is still passed to OnPay.
                                                if(jsonArray.length() > 0) {
                                                    for(int i = 0; i < jsonArray.length(); i++) {
                                                        String _cart = jsonArray.getString(i);
                                                        cart.add(new Cart(_cart));
                                                    }
                                                }

                                                // The callback runs before dismiss, so the caller
                                                // receives the saved data while the dialog is still
                                                // showing.
                                                onPay.onResponse(transaction, cart);
                                                dialog.dismiss();
                                            } catch (JSONException e) {

                                            }
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                            // On failure only the loading view is hidden; the
                                            // dialog and its input stay, so the user can press
                                            // SIMPAN again.
                                            loadingView.hide();
                                        }
                                    });
                                }
                            }
                            else {
                                String msg = "Uang muka harus kurang dari total transaksi";
                                Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
                // BATAL closes the dialog without a request and without calling OnPay.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Select-all on focus lets the first keystroke replace the prefilled amount; focus
                // goes to this field when the dialog opens.
                edtTransactionCashPay.setSelectAllOnFocus(true);
                edtTransactionCashPay.requestFocus();
            }
        };
        // SIMPAN maps to the positive listener and BATAL to the neutral one; the layout supplies
        // every view id looked up in onBuildDone.
        builder
                .positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_sell_payment_by_pending_form);

        builder.build(mContext).show();
    }

    /* ADD Cashbox */
    String mCashboxUxid = "";
    /**
     * Shared by the cashbox picker, the empty check and the cash_cashbox_name request parameter.
     */
    String mCashboxName = "";
    /**
     * Replaced in open() by the caller's Transaction; the dialog's listeners read and change this
     * object.
     */
    Transaction mTransaction = new Transaction();
    boolean onProcess = false;
}
