/*
 * Shows a dialog that records a cash payment for a transaction and sends it to the backend. The
 * dialog shows the transaction's date and total, lets the user move the date with a date picker,
 * and lets them pick a cashbox. It then posts the cashbox name, date and total. If the reply
 * parses, the transaction and its cart list are rebuilt from the JSON and passed to the caller's
 * OnUpdate, and the dialog closes. Build the form with a Context, then call open. The onProcess
 * flag keeps a second tap from starting a second request while one is running.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.text.TextUtils;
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
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.MyDatePicker;
import com.norritec.mymaterial.app.SimpleDialog;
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

public class RbuyPaymentByCashForm {

    /**
     * Shared by open and all of its nested listeners; the login detail is read once in the
     * constructor, so a later change to the stored login is not seen by this instance.
     */
    Context mContext;
    Loading loading;
    AppPreferences appPreferences;
    LoginDetail loginDetail;
    
    /**
     * Seeded with today's date, but each calendar tap overwrites these from the transaction
     * timestamp before the picker opens.
     */
    int mDay = TimeFunc.getDayInt(), mMonth = TimeFunc.getMonthIdx(), mYear = TimeFunc.getYearInt();
    /**
     * Replaced by the caller's object in open and again by the object parsed from a successful
     * reply.
     */
    Transaction mTransaction = new Transaction();
    /**
     * The same list instance is cleared and refilled on every successful reply and is the one
     * handed to OnUpdate, so a caller keeping it will see it change on a later save.
     */
    LinkedList<Cart> mCartList = new LinkedList<>();

    /**
     * The name is what validation checks and what the request sends; it starts from the login's
     * default cashbox and is replaced when the user picks one.
     */
    String mCashboxUxid = "", mCashboxName = "";

    /**
     * True from the moment a save starts until success, failure or dismissing the loading
     * indicator clears it.
     */
    boolean onProcess = false;
    
    public RbuyPaymentByCashForm(Context context) {
        mContext = context;
        loading = new Loading(mContext);
        appPreferences  = new AppPreferences(mContext);
        // The login detail is stored in preferences as a string under "login_detail" and parsed by
        // LoginDetail.
        String strUserInfo = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(strUserInfo);

    }

    /**
     * The caller's Transaction is kept by reference, so the timestamp reset below and any date the
     * user picks change the caller's object as well; unless dateFixed is "1", the date shown
     * starts at the current time.
     */
    public void open(Transaction transaction, final OnUpdate onUpdate){
        // Reset on every open, so a cashbox picked in an earlier opening of this form is replaced
        // by the login default.
        mCashboxName = loginDetail.getCashboxDefault();

        mTransaction = transaction;
        if(!mTransaction.getDateFixed().equals("1")){
            mTransaction.setTimestamp(TimeFunc.getTimestamp());
        }

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );

                final TextView txtTransactionDate = (TextView) dialog.findViewById(R.id.txtTransactionDate);
                txtTransactionDate.setText(TimeFunc.getDate(mTransaction.getTimestamp()));

                ImageButton buttonCalendar = (ImageButton) dialog.findViewById(R.id.buttonCalendar);
                buttonCalendar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Read from the transaction rather than the fields' initial values, so the
                        // picker opens on the date currently shown.
                        mDay = TimeFunc.getDayInt(mTransaction.getTimestamp());
                        mMonth = TimeFunc.getMonthIdx(mTransaction.getTimestamp());
                        mYear = TimeFunc.getYearInt(mTransaction.getTimestamp());
                        MyDatePicker myDatePicker = new MyDatePicker(mContext);
                        myDatePicker.open(mDay, mMonth, mYear, new MyDatePicker.OnDateListener() {
                            @Override
                            public void onDate(int year, int month, int day) {

                            }

                            @Override
                            public void onTimestamp(int timestamp) {
                                mTransaction.setTimestamp(timestamp);
                                txtTransactionDate.setText(TimeFunc.getDate(mTransaction.getTimestamp()));
                            }
                        });
                    }
                });

                TextView txtTransactionTotal = (TextView) dialog.findViewById(R.id.txtTransactionTotal);
                // The formatted text is for display only; the request sends the raw total from
                // getTotal.
                txtTransactionTotal.setText(StringFunc.toDollar(mTransaction.getTotal()));

                final Button buttonCashbox = (Button) dialog.findViewById(R.id.buttonCashbox);
                // With no default cashbox the button keeps the text from the layout until the user
                // picks one.
                if(!TextUtils.isEmpty(mCashboxName)){
                    buttonCashbox.setText(mCashboxName);
                }
                buttonCashbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CashboxPickModal cashboxPickModal = new CashboxPickModal(mContext);
                        cashboxPickModal.open(new CashboxPickModal.OnPick() {
                            @Override
                            public void onClick(Cashbox cashbox) {
                                // The picked cashbox replaces the name used by the check and by
                                // the request.
                                buttonCashbox.setText(cashbox.getName());
                                mCashboxUxid = cashbox.getUxid();
                                mCashboxName = cashbox.getName();

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a cashbox name nothing is sent and the dialog stays open.
                        if(TextUtils.isEmpty(mCashboxName)){
                            Toast.makeText(mContext, "Silahkan pilih Cashbox", Toast.LENGTH_LONG).show();
                            return;
                        }

                        // The request is sent only while the transaction status is not "OK".
                        if(!mTransaction.getStatus().equals("OK")){
                            if(onProcess) return;
                            onProcess = true;
                            // A new client is made for each save, so cancelAllRequests in the
                            // loading dismiss handler cancels only this save.
                            final AsyncHttpClient myClient = new AsyncHttpClient();

                            // Sends the cookies kept in the app's persistent cookie store with the
                            // request.
                            myClient.setCookieStore(new PersistentCookieStore(mContext));

                            RequestParams requestParams = new RequestParams();
                            requestParams.put("cash_cashbox_name", mCashboxName);
                            // The date is sent as the same formatted string shown in
                            // txtTransactionDate.
                            requestParams.put("cash_date_start", TimeFunc.getDate(mTransaction.getTimestamp()));
                            requestParams.put("cash_pay", mTransaction.getTotal());

                            myClient.post(new AppPreferences(mContext).getString("protocolHost", "https://")+ "backend.example/staf_api/rbuy/payment_by_cash_save/", requestParams, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    // Dismissing the loading indicator clears the busy flag and
                                    // cancels the request, so the user can press save again.
                                    loading.show(new Loading.OnLoading() {
                                        @Override
                                        public void onDismiss() {
                                            onProcess = false;
                                            myClient.cancelAllRequests(true);
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    onProcess = false;
                                    loading.hide();
                                    // Decoded with the platform default charset.
                                    String response = new String(responseBody);
                                    JSONObject jsonObject;

                                    // A body that is not a JSON object closes the dialog without
                                    // calling onUpdate.
                                    try {
                                        jsonObject = new JSONObject(response);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        dialog.dismiss();
                                        return;
                                    }

                                    try {
                                        String strTransaction = jsonObject.getString("transaction");
                                        // mTransaction is replaced before cart_list is read, so a
                                        // reply with "transaction" but no "cart_list" leaves the
                                        // new transaction stored here without notifying the
                                        // caller.
                                        mTransaction = new Transaction(strTransaction);

                                        String strCartList = jsonObject.getString("cart_list");
                                        JSONArray jsonArray = new JSONArray(strCartList);
                                        // Cleared before refilling, so no cart from an earlier
                                        // reply remains; an empty array gives an empty list.
                                        mCartList.clear();
                                        if(jsonArray.length() > 0){
                                            for(int i=0; i<jsonArray.length(); i++){
                                                String strCart = jsonArray.getString(i);
                                                Cart cart = new Cart(strCart);
                                                mCartList.add(cart);
                                            }
                                        }

                                        onUpdate.onResponse(mTransaction, mCartList);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // A reply without a transaction is an error; its
                                        // message is shown before the dialog closes.
                                        Toast.makeText(mContext, jsonObject.optString("message", "Gagal membaca data dari server"), Toast.LENGTH_LONG).show();
                                    }

                                    // Runs after both a full parse and a missing key, so any JSON
                                    // reply closes the dialog.
                                    dialog.dismiss();

                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    // On failure nothing is shown and the dialog stays open, so
                                    // the user can press save again.
                                    onProcess = false;
                                    loading.hide();

                                }

                                @Override
                                public void onRetry(int retryNo) {
                                }
                            });
                        }

                    }
                });
                // Closing with the neutral action sends nothing and does not call onUpdate.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

            }
        };

        builder.positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_rbuy_payment_by_cash_form);

        builder.build(mContext).show();
    }

    /**
     * Called only after a reply has yielded both a transaction and a cart list.
     */
    public interface OnUpdate {
        void onResponse(Transaction transaction, LinkedList<Cart> cartList);
    }
}
