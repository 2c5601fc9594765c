/*
 * Shows a full-screen dialog listing the payments recorded against one receivable, and lets the
 * user delete a payment or print a summary of them. open() builds the dialog. Once its views
 * exist, it wires the list, the popup and the buttons, then calls dataLoad(), which fills the
 * shared paymentAdapter from the server. Tapping a row that has a uxid shows a one-item popup, and
 * choosing that item runs paymentDelete(). paymentDelete() asks for confirmation, posts the
 * delete, rebuilds mReceivable and the list from the reply, and notifies the caller through
 * OnHistory. printPembayaran() turns mReceivable and the adapter rows into fixed-width text,
 * stores it in preferences and broadcasts a PRINT message.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.PaymentAdapter;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Payment;
import com.peldetor.id.staf.model.Receivable;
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

public class PaymentReceivableHistoryPage {
    Context mContext;
    AppPreferences appPreferences;
    Loading loading;
    /**
     * Starts as an empty Receivable and is replaced by open() and by any delete reply that carries
     * a "receivable" entry; printing always reads the current one.
     */
    Receivable mReceivable = new Receivable();
    /**
     * Null until the dialog's onBuildDone runs, so dataLoad, paymentDelete and printPembayaran all
     * depend on open() having built the dialog first.
     */
    PaymentAdapter paymentAdapter;
    /**
     * Set when a row with a uxid is tapped and read when the popup action fires; it is the only
     * link between the two listeners.
     */
    Payment selectedPayment;

    public PaymentReceivableHistoryPage(Context context) {
        mContext = context;
        appPreferences = new AppPreferences(mContext);
        loading = new Loading(mContext);
    }

    /**
     * Callback the caller passes to open(); onUpdate fires only after a delete reply reports
     * status OK, never after a plain load.
     */
    public interface OnHistory {
        public void onUpdate();
    }

    /**
     * Each call builds a new dialog, adapter and popup and overwrites the shared fields. The
     * receivable's uxid later becomes the payment_parent_uxid sent by dataLoad.
     */
    public void open(Receivable receivable, final OnHistory onHistory) {
        mReceivable = receivable;
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                final ListView listView = (ListView) dialog.findViewById(R.id.listView);
                // The adapter starts empty; rows arrive only when the asynchronous load succeeds.
                paymentAdapter = new PaymentAdapter(mContext, R.layout.sika_a_payment_adapter, new LinkedList<Payment>());
                listView.setAdapter(paymentAdapter);

                final MyPopup myPopupOption = new MyPopup(mContext);
                myPopupOption.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(MyPopup source, int pos, int actionId) {
                        MyPopupItem myPopupItem = source.getMyPopupItem(pos);
                        // The value compared here is the one given to the popup item when the row
                        // was tapped.
                        String action = myPopupItem.getValue();

                        // The tapped row is kept in selectedPayment, so a list rebuilt while the
                        // popup is open does not change which payment is deleted.
                        final Payment payment = selectedPayment;

                        if (action.equals("payment_delete")) {
                            paymentDelete(payment, new OnDelete() {
                                @Override
                                public void onFinish() {
                                    // Lets the caller refresh its own view of the receivable after
                                    // the server confirms the delete.
                                    onHistory.onUpdate();
                                }
                            });
                        }
                    }
                });

                listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                        Payment payment = paymentAdapter.getItem(position);

                        // TextUtils.isEmpty treats both null and "" as empty, so rows without an
                        // id open no popup and cannot be deleted.
                        if (!TextUtils.isEmpty(payment.getUxid())) {

                            // Cleared first so the popup holds exactly one item, whichever row was
                            // tapped before.
                            myPopupOption.clear();
                            selectedPayment = payment;
                            MyPopupItem myPopupItem = new MyPopupItem(position, "payment_delete", "Hapus");
                            myPopupOption.addMyPopupItem(myPopupItem);

                            myPopupOption.show(view);
                        }

                    }
                });

                // The positive button only closes the dialog; nothing is saved or sent.
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                // The neutral button prints the current contents while leaving the dialog open.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        printPembayaran();
                    }
                });

                // Called last because its success handler writes into paymentAdapter, which is
                // assigned above in this same callback.
                dataLoad();
            }
        };
        builder.positiveAction("TUTUP")
                .neutralAction("PRINT")
                .contentView(R.layout.sika_pg_payment_history_page);
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    private interface OnDelete {
        public void onFinish();
    }


    private void dataLoad() {

        AsyncHttpClient myClient = new AsyncHttpClient();

        myClient.setCookieStore(new PersistentCookieStore(mContext));

        AppPreferences appPreferences = new AppPreferences(mContext);
        String url = appPreferences.getString("protocolHost", "https://") + "api-server.example/staf_api/pending/payment_data_list/";

        RequestParams rp = new RequestParams();

        rp.put("payment_parent_uxid", mReceivable.getUxid());

        myClient.post(url, rp, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                loading.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                loading.hide();
                // Cleared before parsing, so a reply that fails to parse leaves an empty list
                // rather than stale rows.
                paymentAdapter.clear();
                // called when response HTTP status is "200 OK"
                String strResult = new String(bytes);
                try {
                    JSONObject j = new JSONObject(strResult);
                    // A missing key or malformed entry throws JSONException; any rows added before
                    // the failure stay in the list.
                    String strPaymentList = j.getString("payment_list");
                    JSONArray jPaymentList = new JSONArray(strPaymentList);
                    if (jPaymentList.length() > 0) {
                        for (int i = 0; i < jPaymentList.length(); i++) {
                            String strPayment = jPaymentList.getString(i);
                            final Payment payment = new Payment(strPayment);

                            // Rows are matched by uxid, so a uxid repeated in one reply updates
                            // the existing row instead of adding a second. For example, entries A,
                            // B, A2, where A2 shares A's uxid, give two rows, with A2's data in
                            // the first.
                            if (paymentAdapter.exists(payment.getUxid())) {
                                paymentAdapter.update(payment);
                            } else {
                                paymentAdapter.add(payment);
                            }
                        }
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onRetry(int retryNo) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the adapter is left as it was, which is empty on the first load.
                loading.hide();

            }
        });
    }


    /**
     * Nothing is sent until the user confirms with YA; choosing TIDAK does nothing.
     */
    private void paymentDelete(final Payment payment, final OnDelete onDelete) {
        Confirm confirm = new Confirm(mContext);
        confirm.open("YA", "TIDAK", "Yakin ingin hapus pembayaran ?", new Confirm.OnConfirm() {
            @Override
            public void onYes() {
                AsyncHttpClient myClient = new AsyncHttpClient();

                myClient.setCookieStore(new PersistentCookieStore(mContext));

                AppPreferences appPreferences = new AppPreferences(mContext);
                String url = appPreferences.getString("protocolHost", "https://") + "api-server.example/staf_api/pending/payment_delete/";

                RequestParams rp = new RequestParams();

                // Only the payment's uxid identifies what to delete.
                rp.put("payment_uxid", payment.getUxid());

                myClient.post(url, rp, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        loading.show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                        // The reply is handled in a fixed order: toast the message, check the
                        // status, replace the receivable, then rebuild the list. Each of the first
                        // three steps has its own try, so a missing key there does not stop the
                        // later steps.
                        loading.hide();
                        // called when response HTTP status is "200 OK"
                        String strResult = new String(bytes);
                        try {
                            JSONObject j = new JSONObject(strResult);


                            try {
                                String message = j.getString("message");
                                // The server's message is shown whatever the status, so failures
                                // are reported to the user this way too.
                                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {

                            }

                            try {
                                String status = j.getString("status");
                                // The comparison is exact and case-sensitive; any other status
                                // skips the caller's refresh but still lets the list be rebuilt
                                // below.
                                if (status.equals("OK")) {
                                    // notify
                                    onDelete.onFinish();
                                }
                            } catch (JSONException e) {

                            }


                            try {
                                // The receivable parsed here replaces mReceivable, so the printed
                                // totals reflect the delete.
                                String strReceivable = j.getString("receivable");
                                Receivable receivable = new Receivable(strReceivable);
                                mReceivable = receivable;
                            } catch (JSONException e) {

                            }

                            // The list is cleared before "payment_list" is read, so a reply
                            // without that key leaves the list empty through the outer catch.
                            paymentAdapter.clear();
                            String strPaymentList = j.getString("payment_list");
                            JSONArray jPaymentList = new JSONArray(strPaymentList);
                            if (jPaymentList.length() > 0) {
                                for (int i = 0; i < jPaymentList.length(); i++) {
                                    String strPayment = jPaymentList.getString(i);
                                    final Payment payment = new Payment(strPayment);

                                    if (paymentAdapter.exists(payment.getUxid())) {
                                        paymentAdapter.update(payment);
                                    } else {
                                        paymentAdapter.add(payment);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onRetry(int retryNo) {

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // A failed request shows no message and fires no callback, and the list
                        // keeps its rows.
                        loading.hide();

                    }
                });
            }

            @Override
            public void onNo() {

            }
        });
    }

    /**
     * Builds one text receipt whose width comes from receiptPrintCharLength (default 32), the same
     * key PengaturanCetakStrukForm saves. The header uses the login_detail preference, which
     * defaults to an empty string when it was never saved.
     */
    private void printPembayaran() {
        String strLoginDetail = appPreferences.getString("login_detail", "");
        LoginDetail loginDetail = new LoginDetail(strLoginDetail);
        int cfgReceiptWidth = appPreferences.getInteger("receiptPrintCharLength", 32);

        StringBuilder stringBuilder = new StringBuilder();
        // Three centred header lines: outlet name, address and phone.
        stringBuilder.append(PrintUtils.center(loginDetail.getOtlName(), cfgReceiptWidth) + "\n");
        stringBuilder.append(PrintUtils.center(loginDetail.getOtlAddress(), cfgReceiptWidth) + "\n");
        stringBuilder.append(PrintUtils.center(loginDetail.getOtlPhone(), cfgReceiptWidth) + "\n");

        stringBuilder.append(PrintUtils.doubleLine(cfgReceiptWidth) + "\n");
        stringBuilder.append(PrintUtils.center("DATA PEMBAYARAN", cfgReceiptWidth) + "\n");
        stringBuilder.append(PrintUtils.doubleLine(cfgReceiptWidth) + "\n");
        // The totals come from the receivable given to open(), or from the last delete reply,
        // not from the listed payments.
        stringBuilder.append(PrintUtils.leftRight("TOTAL HUTANG", StringFunc.toDollar(mReceivable.getValue()), cfgReceiptWidth) + "\n");
        stringBuilder.append(PrintUtils.leftRight("TOTAL PEMBAYARAN", StringFunc.toDollar(mReceivable.getPaymentPay()), cfgReceiptWidth) + "\n");
        stringBuilder.append(PrintUtils.leftRight("KEKURANGAN PEMBAYARAN", StringFunc.toDollar(mReceivable.getPaymentPending()), cfgReceiptWidth) + "\n");
        stringBuilder.append(PrintUtils.doubleLine(cfgReceiptWidth) + "\n");

        // One line per adapter row, in list order, with the date on the left and the amount on the
        // right.
        for (int i = 0; i < paymentAdapter.getCount(); i++) {
            Payment payment = paymentAdapter.getItem(i);
            stringBuilder.append(PrintUtils.leftRight(TimeFunc.getDate(payment.getTimestamp()), StringFunc.toDollar(payment.getValue()), cfgReceiptWidth) + "\n");
        }

        stringBuilder.append(PrintUtils.doubleLine(cfgReceiptWidth) + "\n");
        // Three centred blank lines at the end of the text.
        stringBuilder.append(PrintUtils.center(" ", cfgReceiptWidth) + "\n");
        stringBuilder.append(PrintUtils.center(" ", cfgReceiptWidth) + "\n");
        stringBuilder.append(PrintUtils.center(" ", cfgReceiptWidth) + "\n");

        String printData = stringBuilder.toString();
        // The text travels through the PRINT_DATA preference and the message carries only its type
        // and name, so the save must happen before the send.
        appPreferences.saveString("PRINT_DATA", printData);

        AppMessage appMessage = new AppMessage();
        appMessage.setType("PRINT");
        appMessage.setName("DATA");

        AppMessageSender appMessageSender = new AppMessageSender(mContext);
        appMessageSender.send(appMessage);

    }

}
