/*
 * Shows a dialog for saving a cash payment on a transaction: it displays the transaction's date
 * and total, lets the user change the date with a picker, and on "SIMPAN" posts the date to the
 * payment_by_cash_save endpoint. The date lives in the transaction's timestamp and is copied into
 * cashDateStart, which is what the request sends. A parsable reply becomes a Transaction and a
 * list of Cart rows handed to OnPay, after which the dialog closes; a failed or unparsable reply
 * leaves it open.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Cart;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Transaction;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.MyDatePicker;
import com.norritec.mymaterial.app.SimpleDialog;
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

public class PointPaymentByCashForm {

    /**
     * Start values for the date picker; each calendar tap overwrites them from the transaction's
     * timestamp, so the today values set here are not what the picker shows.
     */
    int mDay = TimeFunc.getDayInt();
    int mMonth = TimeFunc.getMonthIdx();
    int mYear = TimeFunc.getYearInt();
    
    /**
     * Year, month and day of the transaction timestamp joined with "/" in that order, as TimeFunc
     * formats them; rebuilt when the dialog is built and after each pick, and sent as
     * cash_date_start.
     */
    String cashDateStart = "";

    Transaction mTransaction = new Transaction();

    AppPreferences appPreferences;
    Context mContext;
    LoginDetail loginDetail;

    public PointPaymentByCashForm(Context context) {
        this.mContext = context;
        this.appPreferences = new AppPreferences(mContext);
        String loginDetailPref = appPreferences.getString("login_detail", "");
        this.loginDetail = new LoginDetail(loginDetailPref);
    }

    public interface OnPay {
        void onResponse(Transaction transaction, LinkedList<Cart> cartList);
    }

    /**
     * Unless getDateFixed() is "1", the passed Transaction's own timestamp is set to now before
     * the dialog is built, so the shown date and cashDateStart start from today; a fixed date
     * keeps its stored timestamp.
     */
    public void open(Transaction mTransaction, final OnPay onPay) {
        this.mTransaction = mTransaction;
        if(!this.mTransaction.getDateFixed().equals("1")){
            this.mTransaction.setTimestamp(TimeFunc.getTimestamp());
        }
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                
                // Built here, after the timestamp adjustment in open, so it matches the date shown
                // below.
                cashDateStart = TimeFunc.getYear(mTransaction.getTimestamp())+"/"+TimeFunc.getMonth(mTransaction.getTimestamp())+"/"+TimeFunc.getDay(mTransaction.getTimestamp());

                final TextView txtTransactionDate = (TextView) dialog.findViewById(R.id.txtTransactionDate);
                txtTransactionDate.setText(TimeFunc.getDate(mTransaction.getTimestamp()));
                ImageButton buttonCalendar = (ImageButton) dialog.findViewById(R.id.buttonCalendar);
                buttonCalendar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDay = TimeFunc.getDayInt(mTransaction.getTimestamp());
                        mMonth = TimeFunc.getMonthIdx(mTransaction.getTimestamp());
                        mYear = TimeFunc.getYearInt(mTransaction.getTimestamp());

                        MyDatePicker myDatePicker = new MyDatePicker(mContext);
                        myDatePicker.open(mDay, mMonth, mYear, new MyDatePicker.OnDateListener() {
                            @Override
                            public void onTimestamp(int timestamp) {
                                // The picked timestamp is written to the transaction first, and
                                // the label and cashDateStart are then rebuilt from it so all
                                // three agree.
                                mTransaction.setTimestamp(timestamp);
                                txtTransactionDate.setText(TimeFunc.getDate(mTransaction.getTimestamp()));
                                cashDateStart = TimeFunc.getYear(mTransaction.getTimestamp())+"/"+TimeFunc.getMonth(mTransaction.getTimestamp())+"/"+TimeFunc.getDay(mTransaction.getTimestamp());
                            }

                            // Only onTimestamp is used; the day, month and year form of the result
                            // is ignored.
                            @Override
                            public void onDate(int day, int month, int year) {
                            }
                        });
                    }
                });

                TextView txtTransactionTotal = (TextView) dialog.findViewById(R.id.txtTransactionTotal);
                txtTransactionTotal.setText(StringFunc.toDollar(mTransaction.getTotal()));

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When the status is already "OK", the save button sends nothing.
                        if(!mTransaction.getStatus().equals("OK")){
                            final LoadingView loadingView = new LoadingView(mContext);
                            AsyncHttpClient client = new AsyncHttpClient();
                            PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                            client.setCookieStore(myCookieStore);
                            RequestParams parameter = new RequestParams();
                            // This date is the only parameter; the reply supplies the transaction
                            // and cart rows that go to OnPay.
                            parameter.put("cash_date_start", cashDateStart);
                            client.post(appPreferences.getString("protocolHost", "https://")+"staff-portal.example/staf_api/point/payment_by_cash_save/", parameter, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    loadingView.show();
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    loadingView.hide();

                                    String response_str = new String(responseBody);
                                    try {
                                        JSONObject result = new JSONObject(response_str);
                                        // The message is optional: a reply without it shows no
                                        // toast but is still processed.
                                        try {
                                            String message = result.getString("message");
                                            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                        } catch (JSONException e) {}

                                        // A missing transaction or cart_list throws to the outer
                                        // catch, so OnPay is not called and the dialog stays open.
                                        String transactionStr = result.getString("transaction");
                                        Transaction transaction = new Transaction(transactionStr);
                                        String cartListStr = result.getString("cart_list");
                                        JSONArray cartList = new JSONArray(cartListStr);
                                        LinkedList<Cart> cartsList = new LinkedList<>();
                                        if(cartList.length()>0){
                                            for (int c=0;c<cartList.length();c++){
                                                String cartStr = cartList.getString(c);
                                                Cart cart = new Cart(cartStr);
                                                cartsList.add(cart);
                                            }
                                        }

                                        // The callback gets the parsed rows before the dialog
                                        // closes.
                                        onPay.onResponse(transaction, cartsList);
                                        dialog.dismiss();
                                    } catch (JSONException e) {
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    // On failure the loading view is hidden and the dialog stays
                                    // open, so the user can press "SIMPAN" again.
                                    loadingView.hide();
                                }
                            });
                        }
                    }
                });
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        };
        builder.positiveAction("SIMPAN");
        builder.neutralAction("BATAL");
        builder.contentView(R.layout.sika_frm_point_payment_by_cash_form);

        Dialog dialog = builder.build(mContext);
        dialog.show();
    }
}
