/*
 * Opens a dialog for counting one product's stock: the user picks a date, enters the counted
 * amount and confirms. The form then posts the difference from the stored stock to one of two
 * server endpoints. A higher count goes to the add endpoint, a lower one to the reduce endpoint,
 * and an equal count sends nothing. Each endpoint has its own request token kept in app
 * preferences and reused until a reply with status OK replaces it. The onProcess flag and a
 * loading indicator keep one request in flight; on success the server's product goes to
 * OnStock.onFinish and the dialog closes.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Product;
import com.norritec.mymaterial.app.Confirm;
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

public class StockOpnameForm {
    Context mContext;
    /**
     * A placeholder until set replaces it with the product being counted; its stock amount is the
     * baseline for every comparison.
     */
    Product mProduct = new Product();
    Loading loading;
    AppPreferences appPreferences;
    /**
     * mDay, mMonth and mYear start at today but are reloaded from cartTimestamp each time the
     * calendar opens, so the picker starts at the currently chosen date.
     */
    int mDay = TimeFunc.getDayInt();
    int mMonth = TimeFunc.getMonthIdx();
    int mYear = TimeFunc.getYearInt();
    /**
     * The chosen count date as a timestamp: it starts at now, only the date picker changes it, and
     * it is formatted into cart_date for both endpoints.
     */
    int cartTimestamp = TimeFunc.getTimestamp();

    /**
     * Called with the product parsed from an OK reply, so the caller can refresh its copy.
     */
    public interface OnStock {
        void onFinish(final Product product);
    }

    /**
     * Set while a request is in flight so a second confirm does not post again. It is cleared on
     * success, on failure and when the loading indicator is dismissed.
     */
    boolean onProcess = false;

    public StockOpnameForm(Context context) {
        mContext = context;
        // A single loading indicator and a single preferences object are created per form and
        // shared by both request branches.
        loading = new Loading(mContext);
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * Builds and shows the dialog; all requests happen later in its listeners, so this method
     * returns before anything is sent.
     */
    public void set(final Product product, final OnStock onStock) {
        mProduct = product;

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                final EditText edtCartDate = (EditText) dialog.findViewById(R.id.edtCartDate);
                edtCartDate.setText(TimeFunc.getDate(cartTimestamp));
                // Disabled so the date can only change through the calendar button, which keeps
                // cartTimestamp and the shown text in step.
                edtCartDate.setEnabled(false);

                ImageButton buttonCalendar = (ImageButton) dialog.findViewById(R.id.buttonCalendar);
                buttonCalendar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDay = TimeFunc.getDayInt(cartTimestamp);
                        mMonth = TimeFunc.getMonthIdx(cartTimestamp);
                        mYear = TimeFunc.getYearInt(cartTimestamp);

                        MyDatePicker myDatePicker = new MyDatePicker(mContext);
                        // Only onTimestamp acts: it stores the picked timestamp and refreshes the
                        // date field, while onDate does nothing.
                        myDatePicker.open(mDay, mMonth, mYear, new MyDatePicker.OnDateListener() {
                            @Override
                            public void onTimestamp(int timestamp) {
                                cartTimestamp = timestamp;
                                edtCartDate.setText(TimeFunc.getDate(cartTimestamp));
                            }

                            @Override
                            public void onDate(int Day, int Month, int Year) {
                            }
                        });
                    }
                });

                final EditText edtProductName = (EditText) dialog.findViewById(R.id.edtProductName);
                edtProductName.setText(mProduct.getName());
                edtProductName.setEnabled(false);

                final EditText edtStock = (EditText) dialog.findViewById(R.id.edtStock);
                // The watcher is attached before setText, so it also sees the initial stock amount
                // written into the field.
                edtStock.addTextChangedListener(new NumberUSDTextWatcher(edtStock));
                edtStock.setText(StringFunc.toDollar(mProduct.getStockAmount()));

                final TextView txtStockUnit = (TextView) dialog.findViewById(R.id.txtStockUnit);
                txtStockUnit.setText(mProduct.getUnit());

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Saving first asks for confirmation; choosing no does nothing and leaves
                        // the form open.
                        Confirm confirm = new Confirm(mContext);
                        confirm.open("YA", "TIDAK", "Apakah anda yakin nilai " +
                                "stok produk "+mProduct.getName()+" yang anda masukan " +
                                "sudah sesuai dengan jumlah stok barang yang ada di toko ?", new Confirm.OnConfirm() {
                            @Override
                            public void onYes() {
                                String edtS = edtStock.getText().toString().trim();
                                // The entered text is converted with StringFunc.dollarToDouble and
                                // compared with the stored stock. With 10 stored, 14 takes the add
                                // branch and 7 takes the reduce branch. An entry of 10 takes
                                // neither, so no request is sent and the dialog stays open.
                                double newAmont = StringFunc.dollarToDouble(edtS);

                                // Cek Apakah Ada Penambahan Stok
                                if (newAmont > mProduct.getStockAmount()) {
                                    // Here the entered amount is passed first and the stored stock
                                    // second, so the larger value comes first; the reduce branch
                                    // keeps that order by swapping the arguments.
                                    double difference = StringFunc.diKurangi(newAmont, mProduct.getStockAmount());

                                    // A confirm while the flag is set returns here, before any
                                    // token or client is created.
                                    if (onProcess) {
                                        return;
                                    }

                                    onProcess = true;

                                    // The token is reused until a success replaces it, so a retry
                                    // after a failure sends the same token again. A new token is
                                    // generated and saved when none is stored.
                                    String cartToken = appPreferences.getString("stock_add_token", TimeFunc.generateId("STKIN"));
                                    appPreferences.saveString("stock_add_token", cartToken);

                                    // Declared final because the loading indicator's dismiss
                                    // callback cancels requests through this client.
                                    final AsyncHttpClient myClient = new AsyncHttpClient();

                                    PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                                    myClient.setCookieStore(myCookieStore);

                                    // Sends the product uxid, the formatted date, a fixed detail
                                    // text naming the operation, the difference as cart_amount,
                                    // and the token.
                                    RequestParams myParams = new RequestParams();
                                    myParams.put("cart_product_uxid", mProduct.getUxid());
                                    myParams.put("cart_date", TimeFunc.getDate(cartTimestamp));
                                    myParams.put("cart_detail", "Stock Opname -> Tambah Stok");
                                    myParams.put("cart_amount", difference);
                                    myParams.put("cart_token", cartToken);
                                    myClient.post(new AppPreferences(mContext).getString("protocolHost", "https://")
                                                    + "shop.example/staf_api/product/product_stock_opname_add/",
                                            myParams,
                                            new AsyncHttpResponseHandler() {
                                                @Override
                                                public void onStart() {
                                                    // The indicator is shown from onStart, so its
                                                    // dismiss callback is tied to this request's client.
                                                    loading.show(new Loading.OnLoading() {
                                                        @Override
                                                        public void onDismiss() {
                                                            // Dismissing the loading indicator cancels the
                                                            // request and clears onProcess.
                                                            onProcess = false;
                                                            myClient.cancelAllRequests(true);
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onFailure(int statusCode, Header[] headers, byte[] rb, Throwable error) {
                                                    // Failure only releases the flag and the indicator;
                                                    // the stored token is kept, so the next attempt
                                                    // sends it again, and the dialog stays open.
                                                    onProcess = false;
                                                    loading.hide();
                                                }

                                                @Override
                                                public void onSuccess(int statusCode, Header[] headers, byte[] rb) {
                                                    // The flag and indicator are released before
                                                    // parsing, so a reply that fails to parse still
                                                    // leaves the form ready for another attempt.
                                                    onProcess = false;
                                                    loading.hide();

                                                    String serverResp = new String(rb);

                                                    try {
                                                        JSONObject jsonObjectRegister = new JSONObject(serverResp);

                                                        // The message is optional: when present it is shown
                                                        // as a long toast whatever the status is, and when
                                                        // it is missing the inner catch skips it.
                                                        try {
                                                            String message = jsonObjectRegister.getString("message");
                                                            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                                        } catch (JSONException e) {
                                                        }

                                                        // A missing status throws to the outer catch, so
                                                        // nothing more happens and the dialog stays open
                                                        // with the old token.
                                                        String status = jsonObjectRegister.getString("status");

                                                        // Only status OK counts as success; any other status
                                                        // leaves the dialog open and keeps the current token
                                                        // for the next try.
                                                        if (status.equals("OK")) {
                                                            // Simpan Stock Token
                                                            appPreferences.saveString("stock_add_token", TimeFunc.generateId("STKIN"));

                                                            try {
                                                                // If the reply has no product, onFinish is skipped
                                                                // but the dialog is still dismissed below.
                                                                String productData = jsonObjectRegister.getString("product");
                                                                Product productNew = new Product(productData);
                                                                onStock.onFinish(productNew);
                                                            } catch (JSONException e) {
                                                            }

                                                            dialog.dismiss();
                                                        }
                                                    } catch (JSONException e) {
                                                    }
                                                }

                                                @Override
                                                public void onRetry(int retryNo) {

                                                }
                                            });
                                }

                                // Cek Apakah Ada Pengurangan Stok
                                if (newAmont < mProduct.getStockAmount()) {
                                    // Mirrors the add branch with its own preference key, token
                                    // prefix, endpoint and detail text; the stored stock comes
                                    // first here because it is the larger value.
                                    double difference = StringFunc.diKurangi(mProduct.getStockAmount(), newAmont);

                                    // The flag is shared with the add branch, so a pending request
                                    // of either kind blocks a new one of the other.
                                    if (onProcess) {
                                        return;
                                    }

                                    onProcess = true;

                                    // Reduction tokens follow the same reuse rule as addition
                                    // tokens but are stored under a separate key, so the add token
                                    // never affects a reduce request.
                                    String cartToken = appPreferences.getString("stock_reduce_token", TimeFunc.generateId("STKOUT"));
                                    appPreferences.saveString("stock_reduce_token", cartToken);

                                    final AsyncHttpClient myClient = new AsyncHttpClient();

                                    PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                                    myClient.setCookieStore(myCookieStore);

                                    RequestParams myParams = new RequestParams();
                                    myParams.put("cart_product_uxid", mProduct.getUxid());
                                    myParams.put("cart_date", TimeFunc.getDate(cartTimestamp));
                                    myParams.put("cart_detail", "Stock Opname -> Kurangi Stok");
                                    myParams.put("cart_amount", difference);
                                    myParams.put("cart_token", cartToken);
                                    myClient.post(new AppPreferences(mContext).getString("protocolHost", "https://")
                                                    + "shop.example/staf_api/product/product_stock_opname_reduce/",
                                            myParams,
                                            new AsyncHttpResponseHandler() {
                                                @Override
                                                public void onStart() {
                                                    // As in the add branch, dismissing the indicator
                                                    // clears the flag and cancels this client's
                                                    // requests.
                                                    loading.show(new Loading.OnLoading() {
                                                        @Override
                                                        public void onDismiss() {
                                                            onProcess = false;
                                                            myClient.cancelAllRequests(true);
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onFailure(int statusCode, Header[] headers, byte[] rb, Throwable error) {
                                                    // Failure keeps the reduction token, so the next
                                                    // attempt repeats it.
                                                    onProcess = false;
                                                    loading.hide();
                                                }

                                                @Override
                                                public void onSuccess(int statusCode, Header[] headers, byte[] rb) {
                                                    onProcess = false;
                                                    loading.hide();

                                                    String serverResp = new String(rb);

                                                    try {
                                                        JSONObject jsonObjectRegister = new JSONObject(serverResp);

                                                        try {
                                                            String message = jsonObjectRegister.getString("message");
                                                            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                                        } catch (JSONException e) {
                                                        }

                                                        String status = jsonObjectRegister.getString("status");

                                                        if (status.equals("OK")) {
                                                            // Simpan Stock Token
                                                            appPreferences.saveString("stock_reduce_token", TimeFunc.generateId("STKOUT"));

                                                            try {
                                                                String productData = jsonObjectRegister.getString("product");
                                                                Product productNew = new Product(productData);
                                                                onStock.onFinish(productNew);
                                                            } catch (JSONException e) {
                                                            }

                                                            // The dialog closes only after an OK status, whether
                                                            // or not a product was parsed.
                                                            dialog.dismiss();
                                                        }
                                                    } catch (JSONException e) {
                                                    }
                                                }

                                                @Override
                                                public void onRetry(int retryNo) {

                                                }
                                            });
                                }
                            }

                            @Override
                            public void onNo() {

                            }
                        });
                    }
                });

                // The neutral action closes the form without asking for confirmation or posting
                // anything.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // The stock field gets focus with its text selected, so typing replaces the
                // current amount.
                edtStock.setSelectAllOnFocus(true);
                edtStock.requestFocus();
            }
        };

        // The title, actions and layout are set before build; onBuildDone then finds its views
        // inside that layout.
        builder.title("Set Stok")
                .positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_stock_set_form);

        Dialog dialog = builder.build(mContext);
        dialog.show();
    }
}
