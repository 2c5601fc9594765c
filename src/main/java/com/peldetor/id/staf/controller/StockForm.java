/*
 * Opens two Material dialogs that record a stock addition (plus) or a stock reduction (minus) for
 * one product and post it as form parameters to a stock API. Each dialog shows the product's name
 * and unit, a date chosen through a date picker, an amount and a detail text. The positive button
 * posts cart_product_uxid, cart_date, cart_detail, cart_amount and cart_token, showing a loading
 * view while the request runs. On a reply whose status is OK, a new token is stored and the dialog
 * closes; any product in the reply goes to the caller's OnStock. Both dialogs share the onProcess
 * flag and the chosen date.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Product;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.MyDatePicker;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.util.NumberUSDTextWatcher;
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

import org.json.JSONException;
import org.json.JSONObject;

public class StockForm {
    Product mProduct = new Product();
    /**
     * The picker start fields begin at today's date, but each calendar tap reloads them from
     * cartTimestamp, so they only seed the picker.
     */
    int mDay = TimeFunc.getDayInt();
    int mMonth =TimeFunc.getMonthIdx();
    int mYear =TimeFunc.getYearInt();
    /**
     * Sent as cart_date after formatting with TimeFunc.getDate. It starts at construction time and
     * keeps the last picked date, so a later plus or minus dialog from the same instance opens on
     * that date.
     */
    int cartTimestamp = TimeFunc.getTimestamp();
    /**
     * Set while a post is in flight so a second tap on the positive button sends nothing. It is
     * cleared on success, on failure or when the loading view is dismissed, and shared by plus and
     * minus.
     */
    boolean onProcess = false;

    Context mContext;
    Loading loading;
    AppPreferences appPreferences;

    /**
     * One Loading view and one AppPreferences serve both dialogs built by this instance.
     */
    public StockForm(Context context) {
        mContext = context;
        loading = new Loading(mContext);
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * Replaces mProduct and builds the stock-in dialog; onFinish runs later, from the HTTP
     * response handler, once per reply that carries a product.
     */
    public void plus(Product product, final OnStock onStock) {
        mProduct = product;

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                // Stretches the dialog to the full width, with height following its content.
                dialog.layoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

                final EditText edtCartDate = (EditText) dialog.findViewById(R.id.edtCartDate);
                edtCartDate.setText(TimeFunc.getDate(cartTimestamp));
                // Disabled so the date can change only through the calendar button.
                edtCartDate.setEnabled(false);
                ImageButton buttonCalendar = (ImageButton) dialog.findViewById(R.id.buttonCalendar);
                buttonCalendar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the picker on the date currently held in cartTimestamp rather than
                        // on today.
                        mDay = TimeFunc.getDayInt(cartTimestamp);
                        mMonth = TimeFunc.getMonthIdx(cartTimestamp);
                        mYear = TimeFunc.getYearInt(cartTimestamp);
                        MyDatePicker myDatePicker = new MyDatePicker(mContext);
                        myDatePicker.open(mDay, mMonth, mYear, new MyDatePicker.OnDateListener() {
                            @Override
                            public void onDate(int day, int month, int year) {

                            }

                            @Override
                            public void onTimestamp(int timestamp) {
                                // Updates the shared date, so it is both sent with the post and
                                // shown in the disabled field.
                                cartTimestamp = timestamp;
                                edtCartDate.setText(TimeFunc.getDate(cartTimestamp));
                            }
                        });
                    }
                });

                final EditText edtProductName = (EditText) dialog.findViewById(R.id.edtProductName);
                edtProductName.setText(mProduct.getName());
                edtProductName.setEnabled(false);

                final EditText edtStock = (EditText) dialog.findViewById(R.id.edtStock);
                // The watcher formats the typed amount, and the click handler reads it back with
                // StringFunc.dollarToDouble.
                edtStock.addTextChangedListener(new NumberUSDTextWatcher(edtStock));
                TextView txtStockUnit = (TextView) dialog.findViewById(R.id.txtStockUnit);
                txtStockUnit.setText(mProduct.getUnit());
                final EditText edtDetail = (EditText) dialog.findViewById(R.id.edtDetail);
                // A default detail that the user may edit before posting.
                edtDetail.setText("Tambah Stok");

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        double stok = StringFunc.dollarToDouble(edtStock.getText().toString().trim());
                        final String detail = edtDetail.getText().toString().trim();

                        // A zero or negative amount makes the tap do nothing, and the dialog stays
                        // open with no message.
                        if(stok > 0) {
                            if(onProcess) return;
                            onProcess = true;

                            // The stored token is reused until the server reports success
                            String token = appPreferences.getString("stock_add_token", TimeFunc.generateId("STKIN"));
                            // The token is written back before the post, so the next attempt finds
                            // the same id even when this one gets no answer.
                            appPreferences.saveString("stock_add_token", token);

                            final AsyncHttpClient myClient = new AsyncHttpClient();
                            // The persistent cookie store lets the request carry cookies saved
                            // through the same context.
                            myClient.setCookieStore(new PersistentCookieStore(mContext));

                            RequestParams parameter = new RequestParams();
                            parameter.put("cart_product_uxid", mProduct.getUxid());
                            parameter.put("cart_date", TimeFunc.getDate(cartTimestamp));
                            parameter.put("cart_detail", detail);
                            parameter.put("cart_amount", stok);
                            parameter.put("cart_token", token);

                            AppPreferences appPref = new AppPreferences(mContext);
                            String target = appPref.getString("protocolHost", "https://") + "stockapp.example/staf_api/product/product_stock_add/";
                            // Kept so the response handler can close the dialog once the server
                            // reports OK.
                            final Dialog dlg = dialog;
                            myClient.post(target, parameter, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    // Closing the loading view cancels the request and clears
                                    // onProcess, as a cancelled request reaches neither onSuccess
                                    // nor onFailure.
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
                                    // Cleared before parsing, so a body that is not JSON cannot
                                    // leave the button locked.
                                    onProcess = false;
                                    loading.hide();

                                    String response = new String(responseBody);

                                    try {
                                        JSONObject object = new JSONObject(response);
                                        try {
                                            // The product is optional; when present it reaches the
                                            // caller even when status is not OK.
                                            String _product = object.getString("product");
                                            Product product = new Product(_product);

                                            onStock.onFinish(product);
                                        }
                                        catch (JSONException e) {}

                                        try {
                                            // An optional message from the server is shown as a
                                            // long toast.
                                            String msg = object.getString("message");
                                            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                                        }
                                        catch (JSONException e) {}

                                        // Status is read last; when it is missing, the outer catch
                                        // leaves the dialog open and keeps the token.
                                        String status = object.getString("status");
                                        if (status.equals("OK")) {
                                            // A fresh STKIN id is stored only after OK, so the
                                            // next addition is sent with a new token.
                                            String token = TimeFunc.generateId("STKIN");
                                            appPreferences.saveString("stock_add_token", token);

                                            dlg.dismiss();
                                        }

                                    } catch (JSONException e) {}
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    // On failure, the dialog stays open and the stored token is
                                    // kept, so another tap resends with the same cart_token.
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

                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closing here sends nothing and leaves the stored token as it is.
                        dialog.dismiss();
                    }
                });

                edtStock.requestFocus();
            }
        };

        builder.title("Tambah Stok")
                .positiveAction("TAMBAH STOK")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_stock_form);

        // Only the title, button labels and layout differ from minus; both use the same form
        // layout.
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    /**
     * Builds the stock-out dialog. It follows plus step for step but uses a separate token key, a
     * STKOUT prefix and the reduce endpoint, so pending add and reduce tokens never overwrite each
     * other.
     */
    public void minus(Product product, final OnStock onStock) {
        mProduct = product;

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

                final EditText edtCartDate = (EditText) dialog.findViewById(R.id.edtCartDate);
                edtCartDate.setText(TimeFunc.getDate(cartTimestamp));
                edtCartDate.setEnabled(false);
                ImageButton buttonCalendar = (ImageButton) dialog.findViewById(R.id.buttonCalendar);
                buttonCalendar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDay = TimeFunc.getDayInt(cartTimestamp);
                        mMonth = TimeFunc.getMonthIdx(cartTimestamp);
                        mYear = TimeFunc.getYearInt(cartTimestamp);
                        MyDatePicker myDatePicker = new MyDatePicker(mContext);
                        myDatePicker.open(mDay, mMonth, mYear, new MyDatePicker.OnDateListener() {
                            @Override
                            public void onDate(int day, int month, int year) {

                            }

                            @Override
                            public void onTimestamp(int timestamp) {
                                cartTimestamp = timestamp;
                                edtCartDate.setText(TimeFunc.getDate(cartTimestamp));
                            }
                        });
                    }
                });

                final EditText edtProductName = (EditText) dialog.findViewById(R.id.edtProductName);
                edtProductName.setText(mProduct.getName());
                edtProductName.setEnabled(false);

                final EditText edtStock = (EditText) dialog.findViewById(R.id.edtStock);
                edtStock.addTextChangedListener(new NumberUSDTextWatcher(edtStock));
                TextView txtStockUnit = (TextView) dialog.findViewById(R.id.txtStockUnit);
                txtStockUnit.setText(mProduct.getUnit());
                final EditText edtDetail = (EditText) dialog.findViewById(R.id.edtDetail);
                // Default detail for a reduction, editable like in plus.
                edtDetail.setText("Kurangi Stok");

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        double stok = StringFunc.dollarToDouble(edtStock.getText().toString().trim());
                        final String detail = edtDetail.getText().toString().trim();

                        // As in plus, only a positive amount is posted; the server call decides
                        // the reduction.
                        if(stok > 0) {
                            if(onProcess) return;
                            onProcess = true;

                            // The stored token is reused until the server reports success
                            String token = appPreferences.getString("stock_reduce_token", TimeFunc.generateId("STKOUT"));
                            // Saved under stock_reduce_token, which the OK branch below replaces.
                            appPreferences.saveString("stock_reduce_token", token);

                            final AsyncHttpClient myClient = new AsyncHttpClient();
                            myClient.setCookieStore(new PersistentCookieStore(mContext));

                            RequestParams parameter = new RequestParams();
                            parameter.put("cart_product_uxid", mProduct.getUxid());
                            parameter.put("cart_date", TimeFunc.getDate(cartTimestamp));
                            parameter.put("cart_detail", detail);
                            parameter.put("cart_amount", stok);
                            parameter.put("cart_token", token);

                            AppPreferences appPref = new AppPreferences(mContext);
                            // Same host prefix as plus, with the reduce path appended.
                            String target = appPref.getString("protocolHost", "https://") + "stockapp.example/staf_api/product/product_stock_reduce/";
                            final Dialog dlg = dialog;
                            myClient.post(target, parameter, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    // Dismissing the loading view cancels this client's requests
                                    // and unlocks the button.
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
                                    // Cleared first for the same reason as in plus: a parse error
                                    // must not keep later taps blocked.
                                    onProcess = false;
                                    loading.hide();

                                    String response = new String(responseBody);

                                    try {
                                        JSONObject object = new JSONObject(response);
                                        try {
                                            String _product = object.getString("product");
                                            Product product = new Product(_product);

                                            onStock.onFinish(product);
                                        }
                                        catch (JSONException e) {}

                                        try {
                                            String msg = object.getString("message");
                                            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                                        }
                                        catch (JSONException e) {}

                                        String status = object.getString("status");
                                        if (status.equals("OK")) {
                                            // A new STKOUT id is stored only when status is OK;
                                            // any other reply keeps the old one for the retry.
                                            String token = TimeFunc.generateId("STKOUT");
                                            appPreferences.saveString("stock_reduce_token", token);

                                            dlg.dismiss();
                                        }

                                    } catch (JSONException e) {}
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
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

                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                edtStock.requestFocus();
            }
        };

        builder.title("Kurangi Stok")
                .positiveAction("KURANGI STOK")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_stock_form);

        Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    /**
     * Callback given a Product built from the reply's "product" string.
     */
    public interface OnStock {
        public void onFinish(Product product);
    }
}
