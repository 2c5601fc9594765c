/*
 * Lets the user pick a date for a product and posts the product's uxid, code, name, unit and the
 * chosen timestamp to the server. open stores the product, fills read-only name, code and date
 * fields, and wires a calendar button whose MyDatePicker result replaces expTimestamp and the
 * shown date. The onProcess flag stops a second submit while a request is running. A message in
 * the reply, if present, is toasted, and only a status of "OK" runs the OnExp callback and closes
 * the dialog. Dismissing the loading overlay cancels the request.
 */
package com.peldetor.id.staf.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Product;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.MyDatePicker;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.widget.ImageButton;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.TimeFunc;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpForm {

    /**
     * Called only after the server replies with status "OK"; it carries no data.
     */
    public interface OnExp {
        public void onFinish();
    }

    android.content.Context mContext;
    Loading loading;
    AppPreferences appPreferences;

    /**
     * Replaced by each open call; the dialog's fields and the request read this field, not the
     * argument.
     */
    Product mProduct = new Product();

    /**
     * Start at today's date but are overwritten from expTimestamp each time the calendar button is
     * tapped, so the picker never opens with these initial values.
     */
    int mDay = TimeFunc.getDayInt();
    int mMonth = TimeFunc.getMonthIdx();
    int mYear = TimeFunc.getYearInt();

    /**
     * Taken once when the form is built, not when open runs, so a reused instance opens with the
     * date last picked rather than the current time.
     */
    int expTimestamp = TimeFunc.getTimestamp();

    public ExpForm(android.content.Context ctx) {
        mContext = ctx;
        loading = new Loading(mContext);
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * Guards against double submits. It is cleared on success, on failure and on the onDismiss
     * cancel path.
     */
    boolean onProcess = false;
    public void open(final Product _product, final OnExp onExp) {
        mProduct = _product;
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final com.norritec.mymaterial.widget.EditText edtProductName = (com.norritec.mymaterial.widget.EditText) dialog.findViewById(R.id.edtProductName);
                edtProductName.setText(mProduct.getName());
                edtProductName.setEnabled(false);

                final com.norritec.mymaterial.widget.EditText edtProductCode = (com.norritec.mymaterial.widget.EditText) dialog.findViewById(R.id.edtProductCode);
                edtProductCode.setText(mProduct.getCode());
                edtProductCode.setEnabled(false);

                final com.norritec.mymaterial.widget.EditText edtDate = (com.norritec.mymaterial.widget.EditText) dialog.findViewById(R.id.edtDate);
                edtDate.setText(TimeFunc.getDateInd(expTimestamp));
                edtDate.setEnabled(false);

                ImageButton buttonCalendar = (ImageButton) dialog.findViewById(R.id.buttonCalendar);
                buttonCalendar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker opens on the currently chosen date, derived from
                        // expTimestamp.
                        mDay = TimeFunc.getDayInt(expTimestamp);
                        mMonth = TimeFunc.getMonthIdx(expTimestamp);
                        mYear = TimeFunc.getYearInt(expTimestamp);
                        MyDatePicker myDatePicker = new MyDatePicker(mContext);
                        myDatePicker.open(mDay, mMonth, mYear, new MyDatePicker.OnDateListener() {
                            @Override
                            public void onDate(int day, int month, int year) {

                            }

                            @Override
                            public void onTimestamp(int timestamp) {
                                expTimestamp = timestamp;
                                edtDate.setText(TimeFunc.getDateInd(expTimestamp));
                            }
                        });
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap while a request is still running does nothing.
                        if (onProcess) {
                            return;
                        } else{
                            onProcess = true;
                        }
                        final AsyncHttpClient myClient = new AsyncHttpClient();
                        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                        myClient.setCookieStore(myCookieStore);
                        RequestParams params = new RequestParams();
                        params.put("exp_product_uxid", mProduct.getUxid());
                        params.put("exp_product_code", mProduct.getCode());
                        params.put("exp_product_name", mProduct.getName());
                        params.put("exp_product_unit", mProduct.getUnit());
                        params.put("exp_timestamp", expTimestamp);

                        myClient.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/exp/exp_add/", params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                // Dismissing the overlay clears the guard and cancels every
                                // request of this client, with interruption allowed, so the user
                                // can back out and submit again.
                                loading.show(new Loading.OnLoading() {
                                    @Override
                                    public void onDismiss() {
                                        onProcess = false;
                                        myClient.cancelAllRequests(true);
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                                // Cleared before parsing, so the guard is lifted even when the
                                // reply is not valid JSON.
                                onProcess = false;
                                loading.hide();
                                String response = new String(bytes);
                                try {
                                    JSONObject mainObject = new JSONObject(response);
                                    // The message is optional: a missing key is skipped and the
                                    // status check still runs.
                                    try {
                                        String message = mainObject.getString("message");
                                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                    } catch (JSONException e) {
                                    }
                                    String status = mainObject.getString("status");
                                    // Any other status, or a missing one, leaves the dialog open
                                    // with the chosen date, so the user can submit again.
                                    if (status.equals("OK")) {
                                        onExp.onFinish();
                                        dialog.dismiss();
                                    }
                                } catch (JSONException e) {
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                                // Lifts the guard and hides the overlay but keeps the dialog open
                                // for another try.
                                onProcess = false;
                                loading.hide();
                            }

                            @Override
                            public void onRetry(int retryNo) {
                            }
                        });
                    }
                });
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        };
        // No title is set, unlike the discount forms; the fields come from the layout.
        builder.positiveAction("SIMPAN").neutralAction("BATAL").contentView(R.layout.sika_frm_exp_form);
        builder.build(mContext).show();
    }
}
