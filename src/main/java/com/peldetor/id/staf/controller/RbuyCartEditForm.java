/*
 * Shows a dialog that edits one Cart's amount, base price, total and note, keeps the three number
 * fields in step as the user types, and posts the edited values to a cart-update endpoint. open()
 * builds the dialog; the focus listeners set the edit-mode flags, and the text watchers read those
 * flags to decide which field is recomputed from the others. Saving writes the field values into
 * the given Cart, sends them with AsyncHttpClient, and on success parses the returned transaction
 * and cart list and hands both to the OnEdit callback. The onProcess flag and the loading overlay
 * keep a second save from starting while one request is running.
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

public class RbuyCartEditForm {
    /**
     * Receives the server's transaction and the refreshed cart list after a save whose response
     * parsed without a JSONException.
     */
    public interface OnEdit {
        void onResponse(Transaction transaction, LinkedList<Cart> cart_list);
    }

    /**
     * Replaced by the Cart passed to open(), so the save handler writes its edits straight into
     * the caller's object.
     */
    Cart mCart = new Cart();
    Transaction mTransaction = new Transaction();
    /**
     * One list instance for the life of this form: each successful save clears and refills it, so
     * every callback gets the same object.
     */
    LinkedList<Cart> mCartList = new LinkedList<>();

    Context mContext;
    Loading loading;
    LoginDetail loginDetail;
    AppPreferences appPreferences;

    /**
     * Edit-mode flags set by the focus listeners; the price watcher runs only while isTotalEdit is
     * false and the total watcher only while isSatuanEdit is false, which stops the two from
     * setting each other in a loop.
     */
    boolean isAmountEdit = true;
    boolean isSatuanEdit = true;
    boolean isTotalEdit = true;
    boolean isOnChange = false;
    String oldPriceValue = "";
    String oldTotalValue = "";

    /**
     * True from the start of a save request until it succeeds, fails or the loading overlay is
     * dismissed; a second tap on the positive action is ignored while it is set.
     */
    boolean onProcess = false;

    /**
     * Loads the stored "login_detail" preference and builds a LoginDetail from it, with an empty
     * string passed when the key is absent.
     */
    public RbuyCartEditForm(Context mContext) {
        this.mContext = mContext;

        appPreferences = new AppPreferences(mContext);
        loading = new Loading(mContext);

        String login_detail = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(login_detail);
    }

    /**
     * Each call builds and shows a new dialog; the OnEdit callback is held by the save handler and
     * runs once per save whose response parses.
     */
    public void open(final Cart cart, final OnEdit onEdit) {
        mCart = cart;

        // All view wiring happens in onBuildDone, which receives the built dialog whose content
        // comes from the layout set on the builder at the end of open().
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // Product name is shown but disabled, so saving writes back the same name it was
                // given.
                final EditText edtCartProductName = (EditText) dialog.findViewById(R.id.edtCartProductName);
                edtCartProductName.setText(mCart.getProductName());
                edtCartProductName.setEnabled(false);
                final EditText edtCartAmount = (EditText) dialog.findViewById(R.id.edtCartAmount);
                // This text is set before the amount watcher is added, so filling the field does
                // not recompute the total.
                edtCartAmount.setText(StringFunc.toDollar(mCart.getAmount()));

                TextView txtCartProductUnit = (TextView) dialog.findViewById(R.id.txtCartProductUnit);
                txtCartProductUnit.setText(mCart.getProductUnit());

                final EditText edtCartProductBasePrice = (EditText) dialog.findViewById(R.id.edtCartProductBasePrice);
                // The currency watcher is attached before setText so it also handles the starting
                // value; the recalculating watchers further down are added after the initial
                // values and do not fire for them.
                edtCartProductBasePrice.addTextChangedListener(new NumberUSDTextWatcher(edtCartProductBasePrice));
                edtCartProductBasePrice.setText(StringFunc.toDollar(mCart.getProductBasePrice()));
                final EditText edtCartProductTotalPrice = (EditText) dialog.findViewById(R.id.edtCartProductTotalPrice);
                edtCartProductTotalPrice.addTextChangedListener(new NumberUSDTextWatcher(edtCartProductTotalPrice));
                edtCartProductTotalPrice.setText(StringFunc.toDollar(mCart.getBaseValue()));

                // Focusing the amount field selects amount mode: the total is recomputed from
                // amount and price, and the total watcher stays off because isSatuanEdit is true.
                edtCartAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            isAmountEdit = true;
                            isSatuanEdit = true;
                            isTotalEdit = false;
                        }
                    }
                });
                // Runs on every amount change regardless of the mode flags, deriving the total
                // from the current price and the new amount through StringFunc.diKali.
                edtCartAmount.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}
                    @Override
                    public void afterTextChanged(Editable s) {
                        String amountStr = edtCartAmount.getText().toString().trim();
                        double amount = StringFunc.dollarToDouble(amountStr);
                        if (amount > 0) {
                            String priceStr = edtCartProductBasePrice.getText().toString().trim();
                            double totalValue = StringFunc.diKali(StringFunc.dollarToDouble(priceStr), amount);
                            edtCartProductTotalPrice.setText(StringFunc.toDollar(totalValue));
                        }
                        else {
                            edtCartProductTotalPrice.setText("0");
                        }
                    }
                });
                // Price mode uses the same flags as amount mode; the current price text is
                // recorded so a later change can be told apart from the value the field held when
                // it gained focus.
                edtCartProductBasePrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            isAmountEdit = false;
                            isSatuanEdit = true;
                            isTotalEdit = false;

                            oldPriceValue = edtCartProductBasePrice.getText().toString().trim();
                        }
                    }
                });
                edtCartProductBasePrice.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}
                    @Override
                    public void afterTextChanged(Editable s) {
                        // Skipped in total mode, because then the total watcher is the one writing
                        // this field and recomputing the total here would set off the total
                        // watcher again.
                        if (!isTotalEdit) {
                            String priceStr = edtCartProductBasePrice.getText().toString().trim();
                            if (!oldPriceValue.equals(priceStr)) {
                                isOnChange = true;
                            }
                            double price = StringFunc.dollarToDouble(priceStr);
                            String amountStr = edtCartAmount.getText().toString().trim();
                            double amount = StringFunc.dollarToDouble(amountStr);
                            // Both price and amount must be positive; otherwise the total is set
                            // to "0".
                            if (price > 0 && amount > 0) {
                                double totalValue = StringFunc.diKali(price, amount);
                                edtCartProductTotalPrice.setText(StringFunc.toDollar(totalValue));
                            }
                            else {
                                edtCartProductTotalPrice.setText("0");
                            }
                        }
                    }
                });
                // Total mode turns off the price watcher (isTotalEdit true) and turns on the total
                // watcher (isSatuanEdit false), so typing a total drives the price instead of the
                // other way round.
                edtCartProductTotalPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            isAmountEdit = false;
                            isSatuanEdit = false;
                            isTotalEdit = true;
                            oldTotalValue = edtCartProductTotalPrice.getText().toString().trim();
                        }
                    }
                });
                edtCartProductTotalPrice.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}
                    @Override
                    public void afterTextChanged(Editable s) {
                        // Only active in total mode; in amount or price mode this field is being
                        // set by the other watchers and must not write the price back.
                        if (!isSatuanEdit) {
                            String totalStr = edtCartProductTotalPrice.getText().toString().trim();
                            if (!oldTotalValue.equals(totalStr)) {
                                isOnChange = true;
                            }
                            double total = StringFunc.dollarToDouble(totalStr);
                            String amountStr = edtCartAmount.getText().toString().trim();
                            double amount = StringFunc.dollarToDouble(amountStr);
                            if (total > 0 && amount > 0) {
                                // The price is derived from the total and amount through
                                // StringFunc.diBagi and then floored, so a quotient such as 333.33
                                // is shown as 333.
                                double price = StringFunc.diBagi(total, amount);
                                // Because the save handler recomputes the base value from price
                                // and amount, a typed total that does not divide evenly by the
                                // amount is not stored as typed.
                                price = Math.floor(price);
                                edtCartProductBasePrice.setText(StringFunc.toDollar(price));
                            }
                            else {
                                edtCartProductBasePrice.setText("0");
                            }
                        }
                    }
                });

                final EditText edtCartNote = (EditText) dialog.findViewById(R.id.edtCartNote);
                edtCartNote.setText(mCart.getNote());

                // Formatted amount captured when the dialog opens; an over-long entry is reset to
                // this value.
                final String amountStrTemp = StringFunc.toDollar(mCart.getAmount());
                // Enter and numpad Enter behave the same way: a key-down with amount text under 10
                // characters triggers the save action, while a longer text such as "1234567890" is
                // reset to the opening amount.
                edtCartAmount.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int i, KeyEvent keyEvent) {
                        String amountStr = edtCartAmount.getText().toString().trim();

                        // Only the key-down is consumed; the matching key-up and all other keys
                        // fall through with false.
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER){
                            if (amountStr.length() < 10) {
                                dialog.positiveActionPerformClick();
                            }
                            else {
                                edtCartAmount.setText(amountStrTemp);

                                // After the reset, focus and select-all are applied on the main
                                // looper after a 500 ms delay rather than at once.
                                Handler handler = new Handler(Looper.getMainLooper());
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
                        else if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_NUMPAD_ENTER){
                            if (amountStr.length() < 10) {
                                dialog.positiveActionPerformClick();
                            }
                            else {
                                edtCartAmount.setText(amountStrTemp);

                                Handler handler = new Handler(Looper.getMainLooper());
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

                // Writes the field values into mCart before validation, so the caller's Cart holds
                // the edits even when the amount or price is not positive and no request is sent.
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCart.setProductName(edtCartProductName.getText().toString().trim());
                        mCart.setAmount(StringFunc.dollarToDouble(edtCartAmount.getText().toString().trim()));
                        mCart.setProductBasePrice(StringFunc.dollarToDouble(edtCartProductBasePrice.getText().toString().trim()));
                        mCart.setNote(edtCartNote.getText().toString().trim());
                        // The base value is always recomputed from the saved price and amount,
                        // never taken from the total field.
                        double baseValue = StringFunc.diKali(mCart.getProductBasePrice(), mCart.getAmount());
                        mCart.setBaseValue(baseValue);

                        // With a non-positive amount or price the click does nothing: no request,
                        // no message, and the dialog stays open.
                        if (mCart.getAmount() > 0 && mCart.getProductBasePrice() > 0) {
                            if (onProcess) return;

                            onProcess = true;
                            final AsyncHttpClient myClient = new AsyncHttpClient();
                            // PersistentCookieStore stores cookies in the app's shared
                            // preferences, so the request carries cookies saved by earlier
                            // requests that used the same store.
                            myClient.setCookieStore(new PersistentCookieStore(mContext));
                            RequestParams params = new RequestParams();
                            params.put("cart_uxid", mCart.getUxid());
                            params.put("cart_product_name", mCart.getProductName());
                            params.put("cart_product_base_price", mCart.getProductBasePrice());
                            // The sale price is sent unchanged from the Cart, since this form has
                            // no field for it.
                            params.put("cart_product_sale_price", mCart.getProductSalePrice());
                            params.put("cart_amount", mCart.getAmount());
                            params.put("cart_note", mCart.getNote());
                            AppPreferences appPreferences = new AppPreferences(mContext);
                            String protocolHost = appPreferences.getString("protocolHost", "https://");
                            myClient.post(protocolHost + "retail.example/staf_api/rbuy/cart_update/", params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    // Dismissing the loading overlay cancels this client's
                                    // requests and clears onProcess, so the user can try saving
                                    // again.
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

                                    // The body is decoded with the platform default charset.
                                    String result = new String(responseBody);

                                    try {
                                        // The response must hold a "transaction" string and a
                                        // "cart_list" string holding a JSON array; if any of these
                                        // is missing or malformed, the JSONException is swallowed
                                        // and the callback is skipped.
                                        JSONObject object = new JSONObject(result);
                                        String transaction_str = object.getString("transaction");
                                        mTransaction = new Transaction(transaction_str);

                                        String cart_list_str = object.getString("cart_list");
                                        JSONArray arrCartList = new JSONArray(cart_list_str);
                                        // The list is emptied before parsing, so a response with
                                        // an empty array leaves the callback with an empty list.
                                        mCartList.clear();
                                        if (arrCartList.length() > 0) {
                                            for (int i = 0; i < arrCartList.length(); i++) {
                                                String cart_str = arrCartList.getString(i);
                                                Cart cart = new Cart(cart_str);

                                                mCartList.add(cart);
                                            }
                                        }

                                        onEdit.onResponse(mTransaction, mCartList);
                                    } catch (JSONException e) {}

                                    // The dialog closes after any successful HTTP response,
                                    // including one whose JSON failed to parse.
                                    dialog.dismiss();
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    // On failure only the flag and overlay are reset; the dialog
                                    // stays open with the edited values for another attempt.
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
                // Closes without saving; mCart is only written in the save handler, so the
                // caller's Cart keeps its values.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Giving the amount field focus at the end fires its focus listener, which puts
                // the form into amount mode before the user types.
                edtCartAmount.setSelectAllOnFocus(true);
                edtCartAmount.requestFocus();
            }
        };

        // The dialog's title, positive and neutral button labels, and content layout are set here.
        builder.title("Edit Retur")
                .positiveAction("SIMPAN")
                .neutralAction("TUTUP")
                .contentView(R.layout.sika_frm_rbuy_cart_edit_form);
        // Build and show happen together, so the setup above runs again with new views each time
        // open() is called.
        final Dialog dialog = builder.build(mContext);

        dialog.show();
    }
}
