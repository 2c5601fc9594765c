/*
 * Shows a system settings dialog with a default cashbox chosen from a picker, a daily transaction
 * limit, a tax percentage, ten on/off options and a local image crop size. The constructor parses
 * the stored "login_detail" preference into a LoginDetail, and open() reads it to fill the
 * controls. On save, the crop size is checked and stored only on the device, while the other
 * values are copied into loginDetail and posted to the server. Only a response with status "OK"
 * writes loginDetail back to the preference, sends a broadcast and closes the dialog. A flag
 * shared by the click handler and the response callbacks stops a second post from starting while
 * one is pending.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Cashbox;
import com.peldetor.id.staf.model.LoginDetail;
import com.norritec.mybroadcast.AppMessage;
import com.norritec.mybroadcast.AppMessageSender;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.widget.Button;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.Switch;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class PengaturanSistemForm {
    Context mContext;
    Loading loading;
    /**
     * Set when a save request is built and cleared by onSuccess or onFailure; while true, the save
     * handler returns before posting.
     */
    boolean onProcess = false;
    /**
     * Read once in the constructor and changed in place by the picker and the save handler, so
     * unsaved changes stay visible if open() is called again on this instance.
     */
    LoginDetail loginDetail;
    AppPreferences appPreferences;

    public PengaturanSistemForm(Context context) {
        this.mContext = context;
        this.loading = new Loading(this.mContext);

        appPreferences = new AppPreferences(this.mContext);
        // A missing preference gives LoginDetail an empty string.
        String login_detail = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(login_detail);
    }

    public void open() {
        // All view lookups and listeners sit in onBuildDone, where the dialog built from the
        // layout set at the end of open() is available.
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final Button buttonCashboxDefault = (Button)dialog.findViewById(R.id.buttonCashboxDefault);
                String cashboxDefaultStr = loginDetail.getCashboxDefault();
                // With no stored default, the button keeps the text from the layout.
                if (!TextUtils.isEmpty(cashboxDefaultStr)) {
                    buttonCashboxDefault.setText(loginDetail.getCashboxDefault());
                }
                buttonCashboxDefault.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A fresh picker is created on each tap.
                        CashboxPickModal cashboxPickModal = new CashboxPickModal(mContext);
                        cashboxPickModal.open(new CashboxPickModal.OnPick() {
                            @Override
                            public void onClick(Cashbox cashbox) {
                                // A pick updates loginDetail at once, before any save, and is sent
                                // later with the other values; cancelling the picker changes
                                // nothing.
                                buttonCashboxDefault.setText(cashbox.getName());
                                loginDetail.setCashboxDefault(cashbox.getName());
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                });

                int transaction_limit_day = loginDetail.getTransactionLimitDay();
                final EditText edtTransactionLimitDay = (EditText)dialog.findViewById(R.id.edtTransactionLimitDay);
                // The stored integer is shown as text for editing and parsed back with
                // StringFunc.toInt on save.
                edtTransactionLimitDay.setText(StringFunc.toStr(transaction_limit_day));
                final EditText edtTax = (EditText)dialog.findViewById(R.id.edtTax);
                // A tax percent of zero or below is shown as "10", so saving without editing the
                // field submits whatever dollarToDouble makes of "10" rather than the stored
                // value.
                edtTax.setText(loginDetail.getTaxPercent() > 0 ? StringFunc.toDollar(loginDetail.getTaxPercent()) : "10");

                final Switch swTaxEnable = (Switch)dialog.findViewById(R.id.swTaxEnable);
                // Each switch is on only when its stored flag is exactly "1", and any other value
                // shows it off. The getters must return non-null strings, or equals throws here.
                swTaxEnable.setChecked(loginDetail.getTaxEnable().equals("1"));

                final Switch swDiscountHistoryCustomer = (Switch)dialog.findViewById(R.id.swDiscountHistoryCustomer);
                swDiscountHistoryCustomer.setChecked(loginDetail.getDiscountHistoryCustomerEnable().equals("1"));

                final Switch swPriceHistoryCustomer = (Switch)dialog.findViewById(R.id.swPriceHistoryCustomer);
                swPriceHistoryCustomer.setChecked(loginDetail.getPriceHistoryCustomerEnable().equals("1"));

                final Switch swPriceHistorySupplier = (Switch)dialog.findViewById(R.id.swPriceHistorySupplier);
                swPriceHistorySupplier.setChecked(loginDetail.getPriceHistorySupplierEnable().equals("1"));

                final Switch swJualRugiEnable = (Switch)dialog.findViewById(R.id.swJualRugiEnable);
                swJualRugiEnable.setChecked(loginDetail.getJualRugiEnable().equals("1"));

                final Switch swEmptyStockEnable = (Switch)dialog.findViewById(R.id.swEmptyStockEnable);
                swEmptyStockEnable.setChecked(loginDetail.getEmptyStockEnable().equals("1"));

                final Switch swBasePriceEverageEnable = (Switch)dialog.findViewById(R.id.swBasePriceEverageEnable);
                swBasePriceEverageEnable.setChecked(loginDetail.getBasePriceEverageEnable().equals("1"));

                final Switch swDraftShareEnable = (Switch)dialog.findViewById(R.id.swDraftShareEnable);
                swDraftShareEnable.setChecked(loginDetail.getDraftShareEnable().equals("1"));

                final Switch swQRCodeDigitalReceiptEnable = (Switch)dialog.findViewById(R.id.swQRCodeDigitalReceiptEnable);
                swQRCodeDigitalReceiptEnable.setChecked(loginDetail.getQrReceiptEnable().equals("1"));

                final Switch swEditAfterScanEnable = (Switch)dialog.findViewById(R.id.swEditAfterScanEnable);
                swEditAfterScanEnable.setChecked(loginDetail.getEditAfterScanEnable().equals("1"));

                // This size lives only in device preferences, defaults to 400, and is not part of
                // the request below.
                int cropSizeProductOnline = appPreferences.getInteger("cropSizeProductOnline", 400);
                final EditText edtCropSizeProductOnline = (EditText)dialog.findViewById(R.id.edtCropSizeProductOnline);
                edtCropSizeProductOnline.setText(StringFunc.toStr(cropSizeProductOnline));

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checked first, so a value above 600 stops the whole save before
                        // loginDetail or any preference changes. For example, 601 is rejected with
                        // a toast while 600 passes; only the upper bound is checked here.
                        int cropSizeProductOnline = StringFunc.toInt(edtCropSizeProductOnline.getText().toString().trim());
                        if (cropSizeProductOnline > 600) {
                            Toast.makeText(mContext, "Ukuran Gambar Produk Online maksimal 600px", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Saved before the onProcess check and before the request, so the crop
                        // size is kept even if the server save is skipped, fails or is rejected.
                        appPreferences.saveInteger("cropSizeProductOnline", cropSizeProductOnline);

                        int transaction_limit_day = StringFunc.toInt(edtTransactionLimitDay.getText().toString().trim());
                        double tax_percent = StringFunc.dollarToDouble(edtTax.getText().toString().trim());
                        // Each switch becomes "1" when on and "0" when off, the same encoding the
                        // fill code tests for.
                        String tax_enable = swTaxEnable.isChecked() ? "1" : "0";
                        String discount_history_customer_enable = swDiscountHistoryCustomer.isChecked() ? "1" : "0";
                        String price_history_customer_enable = swPriceHistoryCustomer.isChecked() ? "1" : "0";
                        String price_history_supplier_enable = swPriceHistorySupplier.isChecked() ? "1" : "0";
                        String jual_rugi_enable = swJualRugiEnable.isChecked() ? "1" : "0";
                        String empty_stock_enable = swEmptyStockEnable.isChecked() ? "1" : "0";
                        String base_price_everage_enable = swBasePriceEverageEnable.isChecked() ? "1" : "0";
                        String draft_share_enable = swDraftShareEnable.isChecked() ? "1" : "0";
                        String qr_receipt_enable = swQRCodeDigitalReceiptEnable.isChecked() ? "1" : "0";
                        String edit_after_scan_enable = swEditAfterScanEnable.isChecked() ? "1" : "0";

                        // All values are copied into loginDetail before the onProcess guard, so a
                        // tap during a pending request changes the in-memory detail without
                        // posting.
                        loginDetail.setTransactionLimitDay(transaction_limit_day);
                        loginDetail.setTaxPercent(tax_percent);
                        loginDetail.setTaxEnable(tax_enable);
                        loginDetail.setDiscountHistoryCustomerEnable(discount_history_customer_enable);
                        loginDetail.setPriceHistoryCustomerEnable(price_history_customer_enable);
                        loginDetail.setPriceHistorySupplierEnable(price_history_supplier_enable);
                        loginDetail.setJualRugiEnable(jual_rugi_enable);
                        loginDetail.setEmptyStockEnable(empty_stock_enable);
                        loginDetail.setBasePriceEverageEnable(base_price_everage_enable);
                        loginDetail.setDraftShareEnable(draft_share_enable);
                        loginDetail.setQrReceiptEnable(qr_receipt_enable);
                        loginDetail.setEditAfterScanEnable(edit_after_scan_enable);

                        // Process Save
                        if (onProcess) {
                            return;
                        }
                        // The only guard against a second post; both callbacks reset it.
                        onProcess = true;

                        AsyncHttpClient client = new AsyncHttpClient();

                        // The persistent store sends cookies kept from earlier requests that used
                        // it and keeps any cookies the response sets.
                        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                        client.setCookieStore(myCookieStore);
                        RequestParams params = new RequestParams();
                        // The cashbox default comes from loginDetail, so it is either the last
                        // value picked in this dialog or the stored one.
                        params.put("cashbox_default", loginDetail.getCashboxDefault());
                        // The limit is taken from the local variable, which holds the same value
                        // just stored in loginDetail.
                        params.put("transaction_limit_day", transaction_limit_day);
                        params.put("tax_percent", loginDetail.getTaxPercent());
                        params.put("tax_enable", loginDetail.getTaxEnable());
                        params.put("discount_history_customer_enable", loginDetail.getDiscountHistoryCustomerEnable());
                        params.put("price_history_customer_enable", loginDetail.getPriceHistoryCustomerEnable());
                        params.put("price_history_supplier_enable", loginDetail.getPriceHistorySupplierEnable());
                        params.put("jual_rugi_enable", loginDetail.getJualRugiEnable());
                        params.put("empty_stock_enable", loginDetail.getEmptyStockEnable());
                        params.put("base_price_everage_enable", loginDetail.getBasePriceEverageEnable());
                        params.put("draft_share_enable", loginDetail.getDraftShareEnable());
                        params.put("qr_receipt_enable", loginDetail.getQrReceiptEnable());
                        params.put("edit_after_scan_enable", loginDetail.getEditAfterScanEnable());

                        String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "api.example/staf_api/account/account_config_system_save/";
                        client.post(url,params ,new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                // called before request is started
                                loading.show();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                // The flag and the indicator are reset before parsing, so the
                                // early return on an unparseable body still leaves the form
                                // usable.
                                onProcess = false;
                                loading.hide();
                                // Decoded with the platform default charset; an unparseable body
                                // returns silently, with no toast.
                                String response = new String(responseBody);

                                JSONObject jResult = null;
                                try {
                                    jResult = new JSONObject(response);
                                } catch (JSONException e) {
                                    return;
                                }

                                String message = "";
                                // The server message is shown for any status; without a "message"
                                // key, no toast appears.
                                try {
                                    message = jResult.getString("message");
                                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                } catch (JSONException e) {

                                }

                                try {
                                    // Only the exact status "OK" commits. Any other status, or a
                                    // missing "status" key, leaves the dialog open and the
                                    // preference as it was, though loginDetail keeps the new
                                    // values in memory.
                                    if (jResult.getString("status").equals("OK")) {

                                        // Written only on this path, after the server has accepted
                                        // the values.
                                        appPreferences.saveString("login_detail", loginDetail.getString());

                                        AppMessage appMessage = new AppMessage();
                                        appMessage.setType("OTL");
                                        appMessage.setName("CHECK");
                                        AppMessageSender appMessageSender = new AppMessageSender(mContext);
                                        // Sent after the preference is written, so a receiver that
                                        // reloads "login_detail" reads the new settings.
                                        appMessageSender.send(appMessage);

                                        dialog.dismiss();
                                    }
                                } catch (JSONException e) {

                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // Network errors and non-success responses only end the wait;
                                // nothing is rolled back and the dialog stays open.
                                onProcess = false;
                                loading.hide();
                            }

                            @Override
                            public void onRetry(int retryNo) {
                                // called when request is retried
                            }
                        });
                    }
                });
                // Cancel closes without posting, but a cashbox already picked in this dialog stays
                // in loginDetail, and a crop size saved by an earlier tap stays in preferences.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        };

        // This builder sets a title, and the layout passed here supplies every id looked up in
        // onBuildDone.
        builder.title("Pengaturan Sistem").positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_pengaturan_sistem_form);

        // Each call builds a new dialog against mContext and shows it at once.
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }
}
