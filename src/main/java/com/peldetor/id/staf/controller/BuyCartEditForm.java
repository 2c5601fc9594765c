/*
 * Shows an editing dialog for one cart line and saves the edit to a web service. open fills the
 * dialog's fields from the given Cart, then wires focus listeners and text watchers that keep the
 * total and the base price in step with the amount, using shared boolean flags to decide which
 * field drives the other. The save button copies the fields back into that same Cart object and,
 * when amount and base price are both above zero, posts them to the cart_update endpoint. A reply
 * that parses is turned into a Transaction and a fresh list of Cart rows, handed to the OnEdit
 * callback, and the dialog then closes.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Cart;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Transaction;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.util.NumberUSDTextWatcher;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ImageButton;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;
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
 * One instance can open the dialog more than once; its fields, including the flags and the result
 * list, carry over between opens because open does not reset them.
 */
public class BuyCartEditForm {
    Context mContext;

    Cart mCart = new Cart();
    Transaction mTransaction = new Transaction();
    /**
     * Reused for every successful reply: it is cleared and refilled, and the same instance goes to
     * OnEdit each time, so a caller that keeps it will see it change on the next save.
     */
    LinkedList<Cart> mCartList = new LinkedList<>();
    AppPreferences appPreferences;
    Loading loading;
    LoginDetail loginDetail;

    /**
     * The focus listeners set these flags to record which field the user is in. isTotalEdit gates
     * the base price watcher and isSatuanEdit gates the total watcher. No focus state sets both to
     * false, so at most one of the two cross-updating watchers acts, which stops them from
     * re-triggering each other without end. Both start true, so neither acts before a field gains
     * focus.
     */
    boolean isAmountEdit = true;
    boolean isSatuanEdit = true;
    boolean isTotalEdit = true;
    boolean isOnChange = false;
    /**
     * Text of the base price and the total, captured when each field gains focus; their watchers
     * compare the current text with it to set isOnChange.
     */
    String oldPriceValue = "";
    String oldTotalValue = "";
    /**
     * Blocks a second save request while one is in flight; it is cleared on success, on failure
     * and when the loading indicator is dismissed.
     */
    boolean onProcess = false;

    /**
     * Reads the stored login details as a JSON string under the key login_detail, falling back to
     * an empty string when none is saved. The loading indicator created here is shown for every
     * save request.
     */
    public BuyCartEditForm(Context c){
        mContext = c;
        appPreferences = new AppPreferences(mContext);
        loading = new Loading(mContext);
        String loginDetailJson = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(loginDetailJson);
    }


    /**
     * Keeps a reference to the caller's Cart rather than a copy, so a save writes the edited
     * values straight into that object, even before the request is sent.
     */
    public void open(final Cart cart, final OnEdit onEdit){
        mCart = cart;

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                // Stretches the dialog to full width while its height fits the form.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final EditText edtCartProductName = (EditText) dialog.findViewById(R.id.edtCartProductName);
                edtCartProductName.setText(mCart.getProductName());
                // The product name is shown read-only, but the save action still reads it back and
                // stores it.
                edtCartProductName.setEnabled(false);

                final EditText edtCartAmount = (EditText) dialog.findViewById(R.id.edtCartAmount);
                edtCartAmount.setText(StringFunc.toDollar(mCart.getAmount()));

                final TextView txtCartProductUnit = (TextView) dialog.findViewById(R.id.txtCartProductUnit);
                txtCartProductUnit.setText(mCart.getProductUnit());

                // price
                final EditText edtCartProductBasePrice = (EditText) dialog.findViewById(R.id.edtCartProductBasePrice);
                // The formatting watcher is attached before setText so the initial value passes
                // through it, and before the custom watchers further down so it runs ahead of them
                // on every change.
                edtCartProductBasePrice.addTextChangedListener(new NumberUSDTextWatcher(edtCartProductBasePrice));
                edtCartProductBasePrice.setText(StringFunc.toDollar(mCart.getProductBasePrice()));

                final EditText edtCartProductTotalPrice = (EditText) dialog.findViewById(R.id.edtCartProductTotalPrice);
                edtCartProductTotalPrice.addTextChangedListener(new NumberUSDTextWatcher(edtCartProductTotalPrice));
                // The total starts from the cart's stored base value instead of being recomputed.
                // The synchronising watchers are attached further down, so none of these initial
                // setText calls triggers a cross-update.
                edtCartProductTotalPrice.setText(StringFunc.toDollar(mCart.getBaseValue()));

                final EditText edtCartProductSalePrice = (EditText) dialog.findViewById(R.id.edtCartProductSalePrice);
                edtCartProductSalePrice.addTextChangedListener(new NumberUSDTextWatcher(edtCartProductSalePrice));
                edtCartProductSalePrice.setText(StringFunc.toDollar(mCart.getProductSalePrice()));

                // Entering the amount field sets isSatuanEdit and clears isTotalEdit, so later
                // base price changes update the total while total changes are not fed back into
                // the base price.
                edtCartAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus){
                            isAmountEdit = true;
                            isSatuanEdit = true;
                            isTotalEdit = false;
                        }
                    }
                });

                edtCartAmount.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                    @Override
                    public void afterTextChanged(Editable s) {
                        // Runs on every amount change with no flag check. It gets the total from
                        // StringFunc.diKali on the base price and the amount. An amount that
                        // parses to zero or less writes 0 into the total. Writing the total fires
                        // the total watcher, which acts only while isSatuanEdit is false.
                        final String astr = edtCartAmount.getText().toString().trim();
                        double a = StringFunc.dollarToDouble(astr);
                        if(a > 0) {
                            String bstr = edtCartProductBasePrice.getText().toString().trim();
                            double b = StringFunc.dollarToDouble(bstr);
                            double t = StringFunc.diKali(b, a);
                            edtCartProductTotalPrice.setText(StringFunc.toDollar(t));
                        }else{
                            edtCartProductTotalPrice.setText("0");
                        }
                    }
                });



                // Sets the same driving flags as the amount field and records the current text, so
                // the watcher can tell a real edit from simply entering the field.
                edtCartProductBasePrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus){
                            isAmountEdit = false;
                            isSatuanEdit = true;
                            isTotalEdit = false;
                            oldPriceValue = edtCartProductBasePrice.getText().toString().trim();
                        }
                    }
                });

                edtCartProductBasePrice.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                        // Active whenever isTotalEdit is false, which includes the time the amount
                        // field has focus. It rewrites the total only when both the base price and
                        // the amount parse above zero; otherwise the total becomes 0. It stays
                        // inactive while the total drives the price, which keeps the total
                        // watcher's setText on the base price from echoing back into the total.
                        if(! isTotalEdit) {
                            final String astr = edtCartProductBasePrice.getText().toString().trim();
                            if(! oldPriceValue.equals(astr)) {
                                isOnChange = true;
                            }
                            double a = StringFunc.dollarToDouble(astr);
                            String bstr = edtCartAmount.getText().toString().trim();
                            double b = StringFunc.dollarToDouble(bstr);
                            if(a > 0 && b > 0) {
                                double t = StringFunc.diKali(a, b);
                                edtCartProductTotalPrice.setText(StringFunc.toDollar(t));
                            }else{
                                edtCartProductTotalPrice.setText("0");
                            }
                        }
                    }
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {

                    }
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {

                    }
                });

                // Focusing the total turns the flags the other way: the total becomes the driver
                // and the base price watcher stops reacting.
                edtCartProductTotalPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus){
                            isAmountEdit = false;
                            isSatuanEdit = false;
                            isTotalEdit = true;
                            oldTotalValue = edtCartProductTotalPrice.getText().toString().trim();
                        }
                    }
                });

                edtCartProductTotalPrice.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                        // Acts only after the total field has taken focus, because that is the
                        // only place isSatuanEdit becomes false.
                        if(! isSatuanEdit) {
                            final String astr = edtCartProductTotalPrice.getText().toString().trim(); // total
                            if(! oldTotalValue.equals(astr)) {
                                isOnChange = true;
                            }
                            double a = StringFunc.dollarToDouble(astr);
                            String bstr = edtCartAmount.getText().toString().trim(); // amount
                            double b = StringFunc.dollarToDouble(bstr);

                            // A total or amount that parses to zero or less sets the base price to
                            // 0.
                            if(a > 0 && b > 0) {
                                // The result of StringFunc.diBagi on total and amount is rounded
                                // down with Math.floor, so a quotient of 33.75 becomes 33. The
                                // base price watcher is inactive here, so the total keeps the
                                // value the user typed even when the rounded price no longer
                                // reproduces it.
                                double floor = Math.floor(StringFunc.diBagi(a, b));
                                edtCartProductBasePrice.setText(StringFunc.toDollar(floor));
                            }else{
                                edtCartProductBasePrice.setText("0");
                            }
                        }
                    }
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {

                    }
                });





                // Note
                final EditText edtCartNote = (EditText) dialog.findViewById(R.id.edtCartNote);

                // The note is copied back to the cart only when the save action runs.
                edtCartNote.setText(mCart.getNote());

                ImageButton buttonCartHistory = (ImageButton) dialog.findViewById(R.id.buttonCartHistory);
                buttonCartHistory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the supplier history for this product and copies the chosen
                        // entry's base price into the field. Whether the total then follows
                        // depends on the flags set by the field that last had focus: it is
                        // recomputed unless the total field was the driver.
                        new CartHistorySupplierSelectModal(mContext).open(mCart.getProductUxid(), new CartHistorySupplierSelectModal.OnSelect() {
                            @Override
                            public void onClick(Cart cart) {
                                edtCartProductBasePrice.setText(StringFunc.toDollar(cart.getProductBasePrice()));
                            }
                        });
                    }
                });


                // onKey listener
                final String amountStrTemp = StringFunc.toDollar(mCart.getAmount());
                // The formatted amount from when the dialog opened is kept in amountStrTemp so
                // that an overlong entry can be reverted. Enter and numpad Enter on key-down
                // behave the same way: amount text shorter than 10 characters triggers the save
                // action; otherwise the text is reset. Both key-down events are consumed. Every
                // other key event, including the key-up of Enter, is passed on.
                edtCartAmount.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        final String amountStr = edtCartAmount.getText().toString().trim();
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            if(amountStr.length() < 10){
                                dialog.positiveActionPerformClick();
                            }else {
                                // Resetting the text also fires the amount watcher, so the total
                                // is recomputed from the original amount. After 500 ms on the main
                                // looper the field is focused again with its content selected.
                                edtCartAmount.setText(amountStrTemp);
                                final Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        edtCartAmount.setSelectAllOnFocus(true);
                                        edtCartAmount.requestFocus();
                                    }
                                }, 500);
                            }
                            return true;
                        }else if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                            if(amountStr.length() < 10){
                                dialog.positiveActionPerformClick();
                            }else {
                                edtCartAmount.setText(amountStrTemp);
                                final Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        edtCartAmount.setSelectAllOnFocus(true);
                                        edtCartAmount.requestFocus();
                                    }
                                }, 500);
                            }
                            return true;
                        }
                        return false;
                    }
                });

                // Copies every field back into mCart and recomputes its base value from base price
                // and amount with StringFunc.diKali before any check. The caller's Cart therefore
                // holds the edited values even when nothing is sent, and the stored base value can
                // differ from a total the user typed.
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCart.setProductName(edtCartProductName.getText().toString().trim());
                        mCart.setAmount(StringFunc.dollarToDouble(edtCartAmount.getText().toString().trim()));
                        mCart.setProductBasePrice(StringFunc.dollarToDouble(edtCartProductBasePrice.getText().toString().trim()));
                        mCart.setNote(edtCartNote.getText().toString().trim());
                        mCart.setProductSalePrice(StringFunc.dollarToDouble(edtCartProductSalePrice.getText().toString().trim()));

                        double baseValue = StringFunc.diKali(mCart.getProductBasePrice(), mCart.getAmount());
                        mCart.setBaseValue(baseValue);

                        // When the amount or the base price is not above zero, the click does
                        // nothing more and the dialog stays open.
                        if (mCart.getAmount() > 0 && mCart.getProductBasePrice() > 0) {
                            // A repeated click while a request is in flight returns at once
                            // without sending a duplicate.
                            if (onProcess) {
                                return;
                            }
                            onProcess = true;
                            // save to webservice
                            final AsyncHttpClient myClient = new AsyncHttpClient();
                            // Cookies persisted for this context are attached to the request.
                            myClient.setCookieStore(new PersistentCookieStore(mContext));
                            RequestParams params = new RequestParams();
                            params.put("cart_uxid", mCart.getUxid());
                            params.put("cart_product_name", mCart.getProductName());
                            params.put("cart_product_base_price", mCart.getProductBasePrice());
                            params.put("cart_product_sale_price", mCart.getProductSalePrice());
                            params.put("cart_amount", mCart.getAmount());
                            params.put("cart_note", mCart.getNote());

                            AppPreferences appPreferences = new AppPreferences(mContext);
                            String host = appPreferences.getString("protocolHost", "https://");
                            myClient.post(host + "shop.example/staf_api/buy/cart_update/", params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    // called before request is started
                                    loading.show(new Loading.OnLoading() {
                                        @Override
                                        public void onDismiss() {
                                            //action when loading cancel
                                            onProcess = false;
                                            myClient.cancelAllRequests(true);
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                    onProcess = false;
                                    loading.hide();
                                    String tempStr = new String(response);
                                    try {
                                        JSONObject temp = new JSONObject(tempStr);

                                        String temp2 = temp.getString("transaction");
                                        mTransaction = new Transaction(temp2);

                                        temp2 = temp.getString("cart_list");
                                        JSONArray jsonArray = new JSONArray(temp2);

                                        // The list is cleared before it is refilled, so it holds
                                        // only this reply's rows. An empty array leaves it empty,
                                        // and OnEdit still receives it.
                                        mCartList.clear();
                                        if(jsonArray.length() > 0) {
                                            Cart cartTemp;
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                temp2 = jsonArray.getString(i);
                                                cartTemp = new Cart(temp2);
                                                mCartList.add(cartTemp);

                                            }
                                        }

                                        onEdit.onResponse(mTransaction, mCartList);
                                    }catch (JSONException ex){}
                                    dialog.dismiss();
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                    onProcess = false;
                                    loading.hide();
                                }

                                @Override
                                public void onRetry(int retryNo) {
                                    // called when request is retried
                                }
                            });
                        }
                    }
                });

                // Closes without sending anything. The fields are not copied into mCart here, but
                // values copied by an earlier save that was rejected or that failed remain in it.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                // Requests focus on the amount field with its content selected. Once focus lands,
                // its focus listener puts the flags into the amount-driven state.
                edtCartAmount.setSelectAllOnFocus(true);
                edtCartAmount.requestFocus();

            }
        };

        // The content layout supplies every view that onBuildDone looks up, so each of those view
        // ids must exist in it.
        builder.title("Edit Belanja")
                .positiveAction("SIMPAN")
                .neutralAction("TUTUP")
                .contentView(R.layout.sika_frm_buy_cart_edit_form);

        Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    /**
     * Receives the transaction and the refreshed cart list after a save, and only when the
     * server's reply parses as JSON.
     */
    public interface OnEdit{
        void onResponse(Transaction mTransaction, LinkedList<Cart> mCartList);
    }
}
