/*
 * Shows a cash-payment dialog for a transaction and posts the payment to the server. open builds
 * the dialog, lets the user change the transaction date through MyDatePicker and the cashbox
 * through CashboxPickModal, and on the positive action sends the cashbox name, the date and the
 * transaction total. The server reply is parsed into a fresh Transaction and cart list, which go
 * to OnUpdate, and then the dialog closes. The fields hold the chosen date, the cashbox and an
 * in-flight flag for the life of the form instance, so some of them carry over when the same
 * instance is opened again.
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

public class RsellPaymentByCashForm {

    Context                 mContext;

    /**
     * Progress overlay shown while the save request runs; dismissing it by hand cancels the
     * request.
     */
    Loading                 loading;
    AppPreferences          appPreferences;
    /**
     * Parsed once in the constructor from the login_detail preference, so login changes made after
     * construction are not seen by this form; it supplies the default cashbox name in open.
     */
    LoginDetail             loginDetail;
    /**
     * Date parts that seed the date picker; these values for today are overwritten from the
     * transaction timestamp each time the calendar button is pressed.
     */
    int                     mDay                = TimeFunc.getDayInt();
    int                     mMonth              = TimeFunc.getMonthIdx();
    int                     mYear               = TimeFunc.getYearInt();
    Transaction             mTransaction        = new Transaction();
    /**
     * Reused for every save response: it is cleared and refilled, and the same list object goes to
     * OnUpdate, so a later save on this instance changes a list that an earlier callback received.
     */
    LinkedList<Cart>        mCartList           = new LinkedList<>();

    String                  mCashboxUxid        = "";
    String                  mCashboxName        = "";

    /**
     * Blocks a second save while a request is running; it is cleared on success, on failure, or
     * when the loading overlay is dismissed.
     */
    boolean onProcess = false;

    public RsellPaymentByCashForm(Context context) {
        mContext = context;
        loading = new Loading(mContext);
        appPreferences = new AppPreferences(mContext);
        String jsonString = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(jsonString);
    }

    public void open(final Transaction transaction, final OnUpdate onUpdate) {
        // Reset on every open to the login's default cashbox, which drops a cashbox picked in an
        // earlier opening of the same instance.
        mCashboxName = loginDetail.getCashboxDefault();
        mTransaction = transaction;
        // Unless the date is fixed (getDateFixed equals "1"), the date is reset to now;
        // mTransaction refers to the caller's Transaction, so the caller's object is changed as
        // well.
        if (!mTransaction.getDateFixed().equals("1")) mTransaction.setTimestamp(TimeFunc.getTimestamp());
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final TextView txtTransactionDate = (TextView) dialog.findViewById(R.id.txtTransactionDate);
                txtTransactionDate.setText(TimeFunc.getDate(mTransaction.getTimestamp()));
                ImageButton buttonCalendar = (ImageButton) dialog.findViewById(R.id.buttonCalendar);
                buttonCalendar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker opens on the transaction's current date, which may be a date
                        // already chosen earlier in this dialog.
                        mDay = TimeFunc.getDayInt(mTransaction.getTimestamp());
                        mMonth = TimeFunc.getMonthIdx(mTransaction.getTimestamp());
                        mYear = TimeFunc.getYearInt(mTransaction.getTimestamp());
                        MyDatePicker myDatePicker = new MyDatePicker(mContext);
                        myDatePicker.open(mDay, mMonth, mYear, new MyDatePicker.OnDateListener() {
                            @Override
                            public void onDate(int year, int month, int day) {}
                            @Override
                            public void onTimestamp(int timestamp) {
                                mTransaction.setTimestamp(timestamp);
                                txtTransactionDate.setText(TimeFunc.getDate(mTransaction.getTimestamp()));
                            }
                        });
                    }
                });

                TextView txtTransactionTotal = (TextView) dialog.findViewById(R.id.txtTransactionTotal);
                txtTransactionTotal.setText(StringFunc.toDollar(mTransaction.getTotal()));

                final Button buttonCashbox = (Button) dialog.findViewById(R.id.buttonCashbox);
                // With no default cashbox the button keeps the layout's own text, and saving stays
                // blocked until a cashbox is picked.
                if (!TextUtils.isEmpty(mCashboxName)) buttonCashbox.setText(mCashboxName);
                buttonCashbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
                });

                dialog.positiveActionClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
                    // A cashbox name is required; without one a toast is shown and the dialog
                    // stays open.
                    if (TextUtils.isEmpty(mCashboxName)) {
                        Toast.makeText(mContext, "Silahkan pilih Cashbox", Toast.LENGTH_LONG).show();
                    } else {
                        // The full transaction total is sent as the cash amount, because the
                        // dialog has no field for a different amount.
                        double cash = mTransaction.getTotal();
                        // Only transactions not yet paid are sent
                        if (!mTransaction.getStatus().equals("OK")) {
                            // A second tap while a request is in flight does nothing; for a
                            // transaction already "OK", a tap does nothing either and the dialog
                            // stays open.
                            if (onProcess) return;
                            onProcess = true;

                            final AsyncHttpClient myClient = new AsyncHttpClient();
                            // The persistent store attaches the cookies kept from earlier requests
                            // to this one.
                            myClient.setCookieStore(new PersistentCookieStore(mContext));
                            RequestParams params = new RequestParams();
                            params.put("cash_cashbox_name", mCashboxName);
                            params.put("cash_date_start", TimeFunc.getDate(mTransaction.getTimestamp()));
                            params.put("cash_pay", cash);
                            myClient.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/rsell/payment_by_cash_save/", params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    // If the user dismisses the overlay, the flag is cleared and
                                    // this client's requests are cancelled, so the user can tap
                                    // save again.
                                    loading.show(new Loading.OnLoading() { @Override public void onDismiss() {
                                        onProcess = false;
                                        myClient.cancelAllRequests(true);
                                    }});
                                }
                                @Override
                                public void onRetry(int retryNo) {
                                    // called when request is retried
                                }
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    onProcess = false;
                                    loading.hide();
                                    // The response bytes are decoded with the platform default
                                    // charset.
                                    String response = new String(responseBody);
                                    try {
                                        JSONObject obj = new JSONObject(response);
                                        // Both transaction and cart_list must be present; a
                                        // missing key throws JSONException, which skips the
                                        // OnUpdate call.
                                        String transactionString = obj.getString("transaction");
                                        mTransaction = new Transaction(transactionString);
                                        String cartListString = obj.getString("cart_list");
                                        JSONArray  cartsArray = new JSONArray(cartListString);
                                        mCartList.clear();
                                        if (cartsArray.length() > 0) {
                                            for (int i = 0; i < cartsArray.length(); i++)
                                            {
                                                String cartString = cartsArray.getString(i);
                                                Cart cart = new Cart(cartString);
                                                mCartList.add(cart);
                                            }
                                        }
                                        // Runs before the dialog closes, with the freshly parsed
                                        // transaction and the shared mCartList.
                                        onUpdate.onResponse(mTransaction, mCartList);
                                    } catch (JSONException e) {}
                                    // This sits after the try block, so the dialog closes on any
                                    // successful HTTP reply, whether or not parsing worked.
                                    dialog.dismiss();
                                }
                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    // On failure only the flag and the overlay are reset; the
                                    // dialog stays open so the user can save again.
                                    onProcess = false;
                                    loading.hide();
                                }
                            });
                        }
                    }
            }});
                // Closes the dialog with no request and no callback.
                dialog.neutralActionClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
                    dialog.dismiss();
                }});
            }
        };
        ((SimpleDialog.Builder) builder)
                .positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_rsell_payment_by_cash_form);
        builder.build(mContext).show();
    }

    /**
     * Called once for each successful save, with the transaction and cart list returned by the
     * server.
     */
    public interface OnUpdate {
        void onResponse(Transaction transaction, LinkedList<Cart> cartLinkedList);
    }
}
