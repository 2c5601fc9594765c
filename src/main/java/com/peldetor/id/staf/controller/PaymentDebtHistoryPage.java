/*
 * Shows a full-screen dialog that lists the payments recorded against one Debt, lets the user
 * delete a payment, and prints a payment summary. open stores the debt and builds the dialog. Its
 * onBuildDone creates the adapter, wires a row tap to a one-item popup, and then calls dataLoad,
 * which posts the debt's uxid and fills the adapter from the reply. paymentDelete confirms first,
 * then posts the payment's uxid, tells the caller through OnHistory when the status is "OK", and
 * rebuilds mDebt and the list from the same reply. printPembayaran reads mDebt and the adapter as
 * they stand and hands the text to a print broadcast.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.PaymentAdapter;
import com.peldetor.id.staf.model.Debt;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Payment;
import com.peldetor.id.staf.utils.PrintUtils;
import com.norritec.mybroadcast.AppMessage;
import com.norritec.mybroadcast.AppMessageSender;
import com.norritec.mymaterial.app.Confirm;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.widget.ListView;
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

public class PaymentDebtHistoryPage {

    Context mContext;
    AppPreferences appPreferences;
    Loading loading;

    /**
     * Replaced by open and by a delete reply that carries a debt. dataLoad reads its uxid as the
     * parent key, and printPembayaran reads its totals.
     */
    Debt mDebt = new Debt();
    /**
     * Null until onBuildDone runs. dataLoad, the delete reply handler and printPembayaran all
     * dereference it, so they work only once the dialog has been built by open.
     */
    PaymentAdapter paymentAdapter;
    /**
     * Set on each row tap that opens the popup, and read by the popup's delete action.
     */
    Payment selectedPayment;

    /**
     * Implemented by the caller and invoked only after the server confirms a delete, so the caller
     * can refresh its own view of the debt.
     */
    public interface OnHistory{
        void onUpdate();
    }

    public PaymentDebtHistoryPage(Context context){
        mContext = context;
        appPreferences = new AppPreferences(mContext);
        loading = new Loading(mContext);
    }

    /**
     * The builder calls onBuildDone while build runs, so all wiring and the first dataLoad happen
     * before show.
     */
    public void open(Debt debt, final OnHistory onHistory) {
        mDebt = debt;

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                final Dialog mDialog = dialog;

                // Both dimensions are MATCH_PARENT, so the history fills the screen rather than
                // wrapping its content.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                ListView listView = (ListView) mDialog.findViewById(R.id.listView);
                // Starts empty and is filled only by server replies.
                paymentAdapter = new PaymentAdapter(mContext, R.layout.sika_a_payment_adapter, new LinkedList<Payment>());
                listView.setAdapter(paymentAdapter);

                // One popup instance is shared by all rows. Each tap clears it before adding its
                // item, so it never shows more than one entry.
                final MyPopup myPopupOption = new MyPopup(mContext);
                myPopupOption.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(MyPopup source, int pos, int actionId) {
                        final MyPopupItem myPopupItem = source.getMyPopupItem(pos);
                        String scope = myPopupItem.getValue();

                        // The tapped row is kept in selectedPayment, so a list rebuilt while the
                        // popup is open does not change which payment is deleted.
                        final Payment payment = selectedPayment;

                        // This value matches the only item the row listener adds, so any other
                        // scope is ignored.
                        if(scope.equals("payment_delete")){
                            paymentDelete(payment, new OnDelete() {
                                @Override
                                public void onFinish() {
                                    onHistory.onUpdate();
                                }
                            });
                        }
                }});

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Payment payment = paymentAdapter.getItem(position);
                        // Rows whose uxid is empty get no popup, so such a payment cannot be
                        // deleted from this list.
                        if(!TextUtils.isEmpty(payment.getUxid())){
                            myPopupOption.clear();
                            selectedPayment = payment;
                            // The row position is passed as the item id, and the item is labelled
                            // "Hapus".
                            MyPopupItem myPopupItem = new MyPopupItem(position, "payment_delete", "Hapus");
                            myPopupOption.addMyPopupItem(myPopupItem);
                            myPopupOption.show(view);
                        }
                    }
                });

                // TUTUP only closes the dialog and does not call onHistory.
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });

                // PRINT leaves the dialog open and prints whatever the adapter holds at that
                // moment.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        printPembayaran();
                    }
                });

                // Called last so the adapter is already attached to the list when the reply
                // arrives.
                dataLoad();
            }
        };
        builder.positiveAction("TUTUP")
                .neutralAction("PRINT")
                .contentView(R.layout.sika_pg_payment_history_page);
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    private void dataLoad() {

        AsyncHttpClient myClient = new AsyncHttpClient();
        myClient.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams requestParams = new RequestParams();
        requestParams.put("payment_parent_uxid", mDebt.getUxid());

        AppPreferences appPreferences = new AppPreferences(mContext);
        String baseUrl = appPreferences.getString("protocolHost", "https://");
        String url = baseUrl + "api.example/staf_api/pending/payment_data_list/";
        myClient.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                loading.show();
            }

            @Override
            public void onRetry(int retryNo) {}

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                loading.hide();
                // Cleared before parsing, so the list shows only what this reply contains. An
                // empty payment_list leaves it empty.
                paymentAdapter.clear();

                // This String constructor decodes the bytes with the platform default charset.
                String response = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // payment_list is read as a string and parsed again as an array, and each
                    // element's string is passed to the Payment constructor.
                    String payment_list = jsonObject.getString("payment_list");

                    JSONArray jsonArray = new JSONArray(payment_list);
                    if(jsonArray.length() > 0){
                        for(int i=0; i<jsonArray.length(); i++){
                            String detail = jsonArray.getString(i);
                            Payment payment = new Payment(detail);
                            // An entry whose uxid is already present replaces the earlier one
                            // instead of being added again. For example, two elements sharing a
                            // uxid leave one row holding the second element's data.
                            if(paymentAdapter.exists(payment.getUxid())){
                                paymentAdapter.update(payment);
                            } else {
                                paymentAdapter.add(payment);
                            }
                        }
                    }

                } catch (JSONException exc){}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                loading.hide();
            }
        });
    }

    private interface OnDelete{
        void onFinish();
    }

    /**
     * Nothing is sent until the user answers YA. TIDAK reaches onNo, which does nothing.
     */
    private void paymentDelete(final Payment payment, final OnDelete onDelete){
        Confirm confirm = new Confirm(mContext);
        confirm.open("YA", "TIDAK", "Yakin ingin hapus pembayaran ?", new Confirm.OnConfirm() {
            @Override
            public void onYes() {
                AsyncHttpClient myClient = new AsyncHttpClient();
                myClient.setCookieStore(new PersistentCookieStore(mContext));

                RequestParams requestParams = new RequestParams();
                // Only the payment's uxid is sent, and the server identifies the payment by it.
                requestParams.put("payment_uxid", payment.getUxid());

                AppPreferences appPreferences = new AppPreferences(mContext);
                String baseUrl = appPreferences.getString("protocolHost", "https://");
                String url = baseUrl + "api.example/staf_api/pending/payment_delete/";
                myClient.post(url, requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        loading.show();
                    }

                    @Override
                    public void onRetry(int retryNo) {}

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        loading.hide();

                        String response = new String(responseBody);

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // Each optional field has its own try, so a reply without a message
                            // still gets its status and debt checked.
                            try {
                                String message = jsonObject.getString("message");
                                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                            } catch (JSONException exc){}

                            // onFinish runs only for the exact status "OK". It fires before mDebt
                            // and the list are rebuilt below.
                            try {
                                String status = jsonObject.getString("status");
                                if(status.equals("OK")){
                                    onDelete.onFinish();
                                }
                            } catch (JSONException exc){}

                            // Without a debt in the reply, mDebt keeps its previous totals for
                            // printing.
                            try {
                                String debt = jsonObject.getString("debt");
                                mDebt = new Debt(debt);
                            } catch (JSONException exc){}

                            // The list is cleared before payment_list is read. A reply missing
                            // that field throws into the outer catch and leaves the list empty.
                            paymentAdapter.clear();
                            String payment_list = jsonObject.getString("payment_list");
                            JSONArray jsonArray = new JSONArray(payment_list);
                            if(jsonArray.length() > 0){
                                for(int i=0; i<jsonArray.length(); i++){
                                    String detail = jsonArray.getString(i);
                                    Payment xpayment = new Payment(detail);
                                    if(paymentAdapter.exists(xpayment.getUxid())){
                                        paymentAdapter.update(xpayment);
                                    } else {
                                        paymentAdapter.add(xpayment);
                                    }
                                }
                            }

                        } catch (JSONException exc){}
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        loading.hide();
                    }
                });
            }

            @Override
            public void onNo() {}
        });
    }

    /**
     * Builds a fixed-width receipt. Every line is padded or split to charLength columns, which
     * comes from the receiptPrintCharLength preference and defaults to 32.
     */
    private void printPembayaran() {
        String loginDetailString = appPreferences.getString("login_detail", "");
        // The header uses the outlet name, address and phone from the stored login_detail JSON.
        LoginDetail loginDetail = new LoginDetail(loginDetailString);
        int charLength = appPreferences.getInteger("receiptPrintCharLength", 32);

        StringBuilder builder = new StringBuilder();
        builder.append(PrintUtils.center(loginDetail.getOtlName(), charLength) + "\n");
        builder.append(PrintUtils.center(loginDetail.getOtlAddress(), charLength) + "\n");
        builder.append(PrintUtils.center(loginDetail.getOtlPhone(), charLength) + "\n");
        builder.append(PrintUtils.doubleLine(charLength) + "\n");
        builder.append(PrintUtils.center("DATA PEMBAYARAN", charLength) + "\n");
        builder.append(PrintUtils.doubleLine(charLength) + "\n");
        // The totals come from the Debt passed to open. After a delete they are taken from the
        // debt in the server reply, when it carries one.
        builder.append(PrintUtils.leftRight("TOTAL HUTANG", StringFunc.toDollar(mDebt.getValue()), charLength) + "\n");
        builder.append(PrintUtils.leftRight("TOTAL PEMBAYARAN", StringFunc.toDollar(mDebt.getPaymentPay()), charLength) + "\n");
        builder.append(PrintUtils.leftRight("KEKURANGAN PEMBAYARAN", StringFunc.toDollar(mDebt.getPaymentPending()), charLength) + "\n");
        builder.append(PrintUtils.doubleLine(charLength) + "\n");

        // One line per listed payment in adapter order, with the date on the left and the amount
        // on the right.
        for(int i=0; i<paymentAdapter.getCount(); i++){
            Payment payment = paymentAdapter.getItem(i);
            builder.append(PrintUtils.leftRight(TimeFunc.getDate(payment.getTimestamp()), StringFunc.toDollar(payment.getValue()),charLength) + "\n");
        }

        builder.append(PrintUtils.doubleLine(charLength) + "\n");
        // Three blank centred lines end the receipt.
        builder.append(PrintUtils.center(" ", charLength) + "\n");
        builder.append(PrintUtils.center(" ", charLength) + "\n");
        builder.append(PrintUtils.center(" ", charLength) + "\n");

        // The message carries only its type and name, so the receipt text itself travels through
        // the PRINT_DATA preference.
        appPreferences.saveString("PRINT_DATA", builder.toString());
        AppMessage appMessage = new AppMessage();
        appMessage.setType("PRINT");
        appMessage.setName("DATA");

        AppMessageSender sender = new AppMessageSender(mContext);
        sender.send(appMessage);
    }

}
