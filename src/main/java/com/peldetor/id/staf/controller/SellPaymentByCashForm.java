/*
 * Shows a cash payment dialog for a sale: the transaction date, the total, and a cash amount field
 * filled in ahead of time, plus buttons for preset denominations, clearing the field, changing the
 * date and choosing a cashbox. On save it checks that a cashbox name is set and that the amount
 * covers the total. If the transaction status is not "OK", it posts the cashbox name, amount and
 * date to the backend, turns the reply into a Transaction and a list of Cart objects, passes them
 * to the caller's OnPay and closes the dialog. The dialog listeners share state through instance
 * fields (the transaction, chosen denomination, date string and cashbox). The constructor must
 * load the login detail before open is called.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.norritec.mymaterial.app.MyDatePicker;
import com.norritec.mymaterial.app.Select;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.util.NumberUSDTextWatcher;
import com.norritec.mymaterial.widget.Button;
import com.norritec.mymaterial.widget.EditText;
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

/**
 * Fields keep their values between calls to open on the same instance; open resets the cashbox
 * name and the transaction, but not mCashPay or mCashboxUxid.
 */
public class SellPaymentByCashForm {

    // Preference
    AppPreferences appPreferences;

    // Context
    Context mContext;

    // Value for DatePicker
    int mDay = TimeFunc.getDayInt();
    /**
     * These three start from the current date at construction and are overwritten from the
     * transaction timestamp each time the date picker is opened.
     */
    int mMonth = TimeFunc.getMonthIdx();
    int mYear = TimeFunc.getYearInt();

    // String
    String mCashPay = "";
    /**
     * Year, month and day of the transaction timestamp joined with "/"; it is rebuilt whenever the
     * timestamp changes and sent as cash_date_start. mCashPay above holds the raw value of the
     * last chosen denomination (for example "50000"), which is passed to Select as the current
     * choice and emptied by the clear button.
     */
    String cashDateStart = "";

    // Transaction
    Transaction mTransaction = new Transaction();

    // Cashbox
    String mCashboxUxid = "";
    /**
     * An empty name means no cashbox is chosen, and save is refused with a toast.
     */
    String mCashboxName = "";

    // Detail Login
    LoginDetail loginDetail;

    /**
     * Reads the "login_detail" preference (empty string if absent) and builds a LoginDetail from
     * it; the role flags and the default cashbox used later all come from this object.
     */
    public SellPaymentByCashForm(Context context) {
        // Context
        String loginDetailString;
        mContext = context;

        //getPreference
        appPreferences = new AppPreferences(mContext);

        //init Login Detail
        loginDetailString = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(loginDetailString);
    }

    // Open CashForm
    public void open(final Transaction transaction, final OnPay paying) {

        // Restarting from the login's default cashbox means a cashbox picked during an earlier
        // open does not carry over.
        mCashboxName = loginDetail.getCashboxDefault();

        // getTransaction
        mTransaction = transaction;
        // Unless the date is marked fixed ("1"), the timestamp is replaced with the current time.
        // mTransaction is the caller's own object, so the caller sees this change, and any date
        // picked later, even if the dialog is cancelled.
        if (!mTransaction.getDateFixed().equals("1")) {
            mTransaction.setTimestamp(TimeFunc.getTimestamp());
        }

        // onBuildDone wires every view and listener once the dialog has been built from the
        // content layout set below.
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {

            @Override
            protected void onBuildDone(final Dialog dialog) {


                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // Built from the same timestamp and in the same form as the rebuild in the date
                // picker callback, so an unchanged date still sends a value.
                cashDateStart = TimeFunc.getYear(mTransaction.getTimestamp()) + "/" +
                        TimeFunc.getMonth(mTransaction.getTimestamp()) + "/" +
                        TimeFunc.getDay(mTransaction.getTimestamp());

                final TextView txtTransactionDate = (TextView)dialog.findViewById(R.id.txtTransactionDate);
                txtTransactionDate.setText(TimeFunc.getDate(mTransaction.getTimestamp()));

                // Button Calendar
                ImageButton buttonCalendar = (ImageButton) dialog.findViewById(R.id.buttonCalendar);
                buttonCalendar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The date can only be changed when the role flag is "1"; otherwise the
                        // tap does nothing and shows no message.
                        if (loginDetail.getRoleChangeDate().equals("1")) {

                            // setDay
                            mDay = TimeFunc.getDayInt(mTransaction.getTimestamp());
                            mMonth = TimeFunc.getMonthIdx(mTransaction.getTimestamp());
                            mYear = TimeFunc.getYearInt(mTransaction.getTimestamp());

                            // Only onTimestamp is used; onDate is left empty, so the picked date
                            // arrives as a timestamp only.
                            new MyDatePicker(mContext).open(mDay, mMonth, mYear, new MyDatePicker.OnDateListener() {
                                @Override
                                public void onTimestamp(int timestamp) {
                                    // dateEdit
                                    mTransaction.setTimestamp(timestamp);
                                    // Keeps the visible date and cashDateStart in step with the
                                    // new timestamp.
                                    txtTransactionDate.setText(TimeFunc.getDate(mTransaction.getTimestamp()));

                                    cashDateStart = TimeFunc.getYear(mTransaction.getTimestamp()) + "/" +
                                            TimeFunc.getMonth(mTransaction.getTimestamp()) + "/" +
                                            TimeFunc.getDay(mTransaction.getTimestamp());
                                }

                                @Override
                                public void onDate(int day, int month, int year) {

                                }
                            });
                        }
                    }
                });

                // getTransactionTotal
                TextView txtTransactionTotal = (TextView) dialog.findViewById(R.id.txtTransactionTotal);
                txtTransactionTotal.setText(StringFunc.toDollar(mTransaction.getTotal()));

                // getTransactionCashPay
                final EditText edtTransactionCashPay = (EditText) dialog.findViewById(R.id.edtTransactionCashPay);

                // The amount is filled in ahead of time with the total, unless a positive cash
                // amount is already recorded. For example, a total of 45000 with a recorded amount
                // of 0 shows 45000; a recorded amount of 50000 shows 50000.
                double cashPayAmount;

                cashPayAmount = mTransaction.getTotal();
                if (mTransaction.getCashPay() > 0) {
                    cashPayAmount = mTransaction.getCashPay();
                }

                // The watcher is attached before setText, so the prefilled text passes through it
                // as well.
                edtTransactionCashPay.addTextChangedListener(new NumberUSDTextWatcher(edtTransactionCashPay));
                edtTransactionCashPay.setText(StringFunc.toDollar(cashPayAmount));

                // CashPay.......
                final ListViewAdapter listViewAdapter = new ListViewAdapter(mContext);
                // Seven preset denominations; each value holds plain digits for parsing and each
                // title has thousands separators for display.
                listViewAdapter.add(new ListViewItem.Builder(mContext)
                        .value("20000")
                        .title("20,000")
                        .build());

                listViewAdapter.add(new ListViewItem.Builder(mContext)
                        .value("50000")
                        .title("50,000")
                        .build());

                listViewAdapter.add(new ListViewItem.Builder(mContext)
                        .value("100000")
                        .title("100,000")
                        .build());

                listViewAdapter.add(new ListViewItem.Builder(mContext)
                        .value("150000")
                        .title("150,000")
                        .build());

                listViewAdapter.add(new ListViewItem.Builder(mContext)
                        .value("200000")
                        .title("200,000")
                        .build());

                listViewAdapter.add(new ListViewItem.Builder(mContext)
                        .value("250000")
                        .title("250,000")
                        .build());

                listViewAdapter.add(new ListViewItem.Builder(mContext)
                        .value("300000")
                        .title("300,000")
                        .build());

                // Button Pecahan
                ImageButton buttonPecahan = (ImageButton) dialog.findViewById(R.id.buttonPecahan);
                buttonPecahan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new Select(mContext)
                                .open(mCashPay, listViewAdapter, new Select.OnDialogSelect() {
                                    @Override
                                    public void onSelect(ListViewItem item) {
                                        // Keeps the raw value for the next Select call, shows it
                                        // formatted, and selects the whole text so typing replaces
                                        // it.
                                        mCashPay = item.getValue().toString();
                                        edtTransactionCashPay.setText(StringFunc.toDollar(mCashPay));
                                        edtTransactionCashPay.setSelection(0, edtTransactionCashPay.getText().toString().length());
                                    }
                                });
                    }
                });

                // Button Clear
                ImageButton buttonClear = (ImageButton) dialog.findViewById(R.id.buttonClear);
                buttonClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing mCashPay as well means the next Select opens with no
                        // denomination marked.
                        mCashPay = "";
                        edtTransactionCashPay.setText("");
                        edtTransactionCashPay.requestFocus();
                    }
                });

                // Button Cashbox
                final Button buttonCashbox = (Button) dialog.findViewById(R.id.buttonCashbox);
                // With no name, the button keeps the label from the layout.
                if (!TextUtils.isEmpty(mCashboxName)) {
                    buttonCashbox.setText(mCashboxName);
                }

                buttonCashbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only users whose pick flag is "1" can change the cashbox; the picker
                        // updates the label, the uxid and the name, and cancelling leaves them
                        // unchanged.
                        if (loginDetail.getRolePickCashbox().equals("1")) {
                            new CashboxPickModal(mContext).open(new CashboxPickModal.OnPick() {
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

                // CashPay
                edtTransactionCashPay.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Enter or numpad Enter on key down saves through the same path as the
                        // SIMPAN button; key up and other keys return false so normal handling
                        // continues.
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            dialog.positiveActionPerformClick();
                            return true;
                        } else if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                            dialog.positiveActionPerformClick();
                            return true;
                        } else {
                            return false;
                        }
                    }
                });

                // Set Positive Action Button ==========================================================
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cashbox is checked before the amount, so a missing cashbox is
                        // reported first.
                        if (TextUtils.isEmpty(mCashboxName)) {
                            Toast.makeText(mContext, "Silahkan pilih Cashbox", Toast.LENGTH_LONG).show();
                            return;
                        }

                        // Validasi =========================================================================================

                        double cashPay;
                        cashPay = StringFunc.dollarToDouble(edtTransactionCashPay.getText().toString().trim());

                        // Validasi Pembulatan Recehan 1 sen
                        double cashChange;
                        // When the value StringFunc.diKurangi returns for the total and the paid
                        // amount lies strictly between 0 and 0.01, 0.009 is added to cashPay with
                        // StringFunc.diTambah. A value of exactly 0, or of 0.01 or more, leaves
                        // cashPay as parsed.
                        cashChange = StringFunc.diKurangi(mTransaction.getTotal(), cashPay);

                        if ((cashChange > 0) && (cashChange < 0.01)) {
                            cashPay = StringFunc.diTambah(cashPay, 0.009);
                        }

                        // 1. Pembayaran tidak boleh kurang dari grandtotal
                        if (!(cashPay >= mTransaction.getTotal())) {
                            Toast.makeText(mContext, "Nilai pembayaran harus melebihi atau sama dengan total transaksi", Toast.LENGTH_LONG).show();
                            return;
                        }

                        // When the status is "OK", nothing is sent, the callback is not called and
                        // the dialog stays open.
                        if (!mTransaction.getStatus().equals("OK")) {
                            // The loading view is shown in onStart and hidden in both onSuccess
                            // and onFailure.
                            final LoadingView loadingView = new LoadingView(mContext);
                            final AsyncHttpClient client = new AsyncHttpClient();
                            // A persistent cookie store lets the request carry cookies saved by
                            // earlier requests.
                            client.setCookieStore(new PersistentCookieStore(mContext));
                            RequestParams params = new RequestParams();

                            // Append variable Request data requeired
                            params.put("cash_cashbox_name", mCashboxName);
                            // The amount is sent as a formatted dollar string, not as the raw
                            // double.
                            params.put("cash_pay", StringFunc.toDollar(cashPay));
                            params.put("cash_date_start", cashDateStart);

                            String protocolHost;
                            protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");

                            client.post(protocolHost + "pos-backend.example/staf_api/sell/payment_by_cash_save/", params, new AsyncHttpResponseHandler() {

                                @Override
                                public void onStart() {
                                    // called before request is started
                                    loadingView.show();
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                    // Hiding before parsing clears the spinner even if the reply
                                    // cannot be parsed.
                                    loadingView.hide();
                                    String result = new String(response);
                                    try {
                                        JSONObject object = new JSONObject(result);
                                        // The message is optional; if it is missing, the inner
                                        // catch skips the toast and processing continues.
                                        try {
                                            String message = object.getString("message");

                                            // Message
                                            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                        }
                                        catch (JSONException e) {
                                        }

                                        // Get Transaction
                                        final Transaction posTransactionResponse;
                                        // "transaction" and "cart_list" are required. If either is
                                        // missing or malformed, the outer catch ends the handler
                                        // silently, so OnPay is not called and the dialog stays
                                        // open.
                                        String posTransactionJSON = object.getString("transaction");
                                        posTransactionResponse = new Transaction(posTransactionJSON);

                                        // Get Cart
                                        String cartJSON;
                                        String modifierJSON;
                                        JSONArray array;
                                        cartJSON = object.getString("cart_list");
                                        array = new JSONArray(cartJSON);

                                        Cart cart;
                                        final LinkedList<Cart> carts;
                                        carts = new LinkedList<>();
                                        // Each array element is read as a string and built into a
                                        // Cart; an empty array gives an empty list, never null.
                                        if (array.length() > 0) {
                                            for (int i=0; i<array.length(); i++) {
                                                modifierJSON = array.getString(i);
                                                cart = new Cart(modifierJSON);
                                                carts.add(cart);
                                            }
                                        }

                                        // PayingResponse
                                        paying.onResponse(posTransactionResponse, carts);

                                        // Dismiss
                                        dialog.dismiss();

                                    } catch (JSONException e) {
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                    // A failed request only hides the loading view; no message is
                                    // shown and the dialog stays open, so the user can retry.
                                    loadingView.hide();
                                }
                            });
                        }
                    }
                });

                // Set Netral Action Button ============================================================
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling closes the dialog without calling OnPay.
                        dialog.dismiss();
                    }
                });

                // Selecting all on focus means the first keystroke replaces the prefilled amount
                // instead of adding to it.
                edtTransactionCashPay.setSelectAllOnFocus(true);
                edtTransactionCashPay.requestFocus();
            }
        };

        // CashPay =====================================================================================
        ((SimpleDialog.Builder)builder)
                .positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_sell_payment_by_cash_form);

        // DialogBox
        builder.build(mContext).show();
    }

    // OnPay
    public interface OnPay {
        /**
         * Called once per successful save with the transaction and cart list parsed from the
         * server reply.
         */
        public void onResponse(Transaction transactionResponse, LinkedList<Cart> cartList);
    }
}
