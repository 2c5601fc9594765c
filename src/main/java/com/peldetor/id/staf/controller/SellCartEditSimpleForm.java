/*
 * Shows a dialog for editing one sale-cart line's quantity and note, then posts an update or a
 * deletion to the server and hands the refreshed transaction and cart list back to the caller. The
 * constructor reads the stored login details, and open() binds the given Cart into the dialog's
 * views and wires its three actions. Save and delete each send a request. On success the response
 * is parsed into a Transaction plus a LinkedList of Cart objects, the matching OnEdit callback is
 * called, and the dialog is dismissed. The detail action makes no request and passes the cart to
 * onDetail.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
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

import static com.norritec.myutils.StringFunc.dollarToDouble;
import static com.norritec.myutils.StringFunc.toDollar;
import static com.norritec.myutils.StringFunc.toRupiah;

public class SellCartEditSimpleForm {
    Context mContext;
    /**
     * Replaced by the cart passed to open(), so every listener below reads and edits the caller's
     * object rather than this empty default.
     */
    Cart mCart = new Cart();
    /**
     * Becomes true when the amount field gains focus and false when the plus or minus button
     * rewrites it, so later text changes can be told apart by their source.
     */
    boolean isAmountEdit = true;
    AppPreferences appPreferences;
    /**
     * Built from the string saved under the login_detail preference key, or from an empty string
     * when nothing is saved there.
     */
    LoginDetail loginDetail;

    /**
     * The context is kept because open() builds the dialog, loads the typeface, and creates the
     * cookie store and preferences with it.
     */
    public SellCartEditSimpleForm(Context context) {
        this.mContext = context;

        appPreferences = new AppPreferences(mContext);
        loginDetail = new LoginDetail(appPreferences.getString("login_detail", ""));
    }

    /**
     * The cart is stored before the dialog is built, so a save changes its amount and note in
     * place. That change stays even when the request later fails.
     */
    public void open(final Cart cart, final OnEdit onEdit) {
        mCart = cart;
        // onBuildDone runs once the content view is in place, so each findViewById here finds
        // views in the dialog's own layout.
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The typeface is loaded from assets on every call to open() and shared by the
                // name and price labels.
                Typeface typeface = Typeface.createFromAsset( mContext.getAssets(), "BEBAS.ttf");
                TextView txtProductName = (TextView) dialog.findViewById(R.id.txtProductName);
                txtProductName.setTypeface(typeface);
                txtProductName.setText(mCart.getProductName());

                TextView txtCurrency = (TextView) dialog.findViewById(R.id.txtCurrency);
                txtCurrency.setText("Rp");

                TextView txtProductPrice = (TextView) dialog.findViewById(R.id.txtProductPrice);
                txtProductPrice.setTypeface(typeface);
                txtProductPrice.setText(toRupiah(mCart.getProductSalePrice()));

                TextView txtProductUnit = (TextView) dialog.findViewById(R.id.txtProductUnit);
                txtProductUnit.setText("/" + mCart.getProductUnit());

                final com.norritec.mymaterial.widget.EditText edtCartAmount = (com.norritec.mymaterial.widget.EditText) dialog.findViewById(R.id.edtCartAmount);
                // The formatting watcher is attached before setText, so it also sees the initial
                // amount and not only typed input.
                edtCartAmount.addTextChangedListener(new NumberUSDTextWatcher(edtCartAmount));
                edtCartAmount.setText(toDollar(mCart.getAmount()));
                edtCartAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            isAmountEdit = true;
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
                        if (isAmountEdit) {

                        }
                    }
                });

                final com.norritec.mymaterial.widget.EditText edtCartNote = (com.norritec.mymaterial.widget.EditText) dialog.findViewById(R.id.edtCartNote);
                edtCartNote.setText(mCart.getNote());

                ImageButton buttonMinus = (ImageButton) dialog.findViewById(R.id.buttonMinus);
                buttonMinus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is cleared before setText, so the text change that follows is
                        // marked as coming from a button.
                        isAmountEdit = false;
                        double amount = dollarToDouble(edtCartAmount.getText().toString().trim());
                        // The amount only drops while it is above 1. For example, 3 becomes 2, 1
                        // stays 1, and 1.5 becomes 0.5, which then stays, so the button never
                        // reaches zero.
                        if (amount > 1) {
                            edtCartAmount.setText(toDollar(amount - 1));
                        }
                    }
                });
                ImageButton buttonPlus = (ImageButton) dialog.findViewById(R.id.buttonPlus);
                buttonPlus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // There is no upper bound here. For example, 2 becomes 3 on each tap, and
                        // only the Enter-key check limits the length of the result.
                        isAmountEdit = false;
                        double amount = dollarToDouble(edtCartAmount.getText().toString().trim());
                        amount += 1;
                        edtCartAmount.setText(toDollar(amount));
                    }
                });

                // Enter submits; an amount of 10 or more characters is rejected and the original value restored
                final String amountStrTemp = toDollar(mCart.getAmount());
                edtCartAmount.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int i, KeyEvent keyEvent) {
                        // The text is read on every key event, but it is only used when the key is
                        // Enter.
                        String amountStr = edtCartAmount.getText().toString().trim();
                        if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                                && (i == KeyEvent.KEYCODE_ENTER)) {
                            // The length is that of the text as displayed, so any formatting
                            // characters count toward the limit of 10 along with the digits.
                            if (amountStr.length() < 10) {
                                // This runs the same save path as tapping the positive action.
                                dialog.positiveActionPerformClick();
                            }
                            else {
                                edtCartAmount.setText(amountStrTemp);
                                // The refocus is posted to the main thread 500 ms later rather
                                // than done inline. The whole restored value is then selected,
                                // ready to be typed over.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        edtCartAmount.setSelectAllOnFocus(true);
                                        edtCartAmount.requestFocus();
                                    }
                                }, 500);
                            }
                            // Returning true consumes the Enter press, so the field does not also
                            // act on it.
                            return true;
                        }
                        else if (
                                (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                                        && (i == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                            if (amountStr.length() < 10) {
                                dialog.positiveActionPerformClick();
                            }
                            else {
                                edtCartAmount.setText(amountStrTemp);
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        edtCartAmount.setSelectAllOnFocus(true);
                                        edtCartAmount.requestFocus();
                                    }
                                }, 500);
                            }
                            return true;
                        }
                        else {
                            // Other keys return false so normal typing still reaches the field.
                            return false;
                        }
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The amount is parsed back from the displayed text, and the note is
                        // trimmed before both are written into mCart.
                        double amount = dollarToDouble(edtCartAmount.getText().toString().trim());
                        mCart.setAmount(amount);
                        mCart.setNote(edtCartNote.getText().toString().trim());
                        // A request is sent only when the amount and the sale price are both
                        // positive. For example, an amount of 0 sends nothing and leaves the
                        // dialog open.
                        if ((mCart.getAmount() > 0) && (mCart.getProductSalePrice() > 0)) {
                            final LoadingView loadingView = new LoadingView(mContext);
                            AsyncHttpClient client = new AsyncHttpClient();
                            // The persistent cookie store sends cookies saved by earlier requests,
                            // so this call shares the same server session.
                            client.setCookieStore(new PersistentCookieStore(mContext));

                            RequestParams params = new RequestParams();
                            params.put("cart_uxid", mCart.getUxid());
                            params.put("cart_product_name", mCart.getProductName());
                            params.put("cart_product_sale_price", StringFunc.toDollar(mCart.getProductSalePrice()));
                            params.put("cart_discount_type", mCart.getDiscountType());
                            params.put("cart_discount_value", StringFunc.toDollar(mCart.getDiscountValue()));
                            params.put("cart_amount", StringFunc.toDollar(mCart.getAmount()));
                            params.put("cart_note", mCart.getNote());

                            AppPreferences appPreferences = new AppPreferences(mContext);
                            // The base comes from the protocolHost preference and falls back to
                            // the https scheme prefix when that key is unset.
                            client.post(appPreferences.getString("protocolHost", "https://") + "shop.example/staf_api/sell/cart_simple_update/", params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    // The loading view appears when the request starts and is
                                    // hidden again in both the success and failure handlers.
                                    loadingView.show();
                                }
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    // The loading view is hidden before parsing, so it is gone
                                    // even if the body is not valid JSON.
                                    loadingView.hide();
                                    // The body is decoded with the platform's default charset.
                                    String str = new String(responseBody);
                                    try {
                                        JSONObject objResult = new JSONObject(str);
                                        // getString also returns a nested object or array as its
                                        // JSON text. The Transaction constructor, JSONArray and
                                        // Cart constructor then parse that text again.
                                        String transaction = objResult.getString("transaction");
                                        Transaction mTransaction = new Transaction(transaction);

                                        String cart_list = objResult.getString("cart_list");
                                        JSONArray arrCart = new JSONArray(cart_list);
                                        LinkedList<Cart> mListCart = new LinkedList<Cart>();
                                        // An empty cart_list gives an empty list, which is still
                                        // passed to onSave.
                                        if (arrCart.length() > 0) {
                                            for (int i = 0; i < arrCart.length(); i++) {
                                                String c = arrCart.getString(i);
                                                Cart cart = new Cart(c);
                                                mListCart.add(cart);
                                            }
                                        }
                                        // The callback runs before dismiss. If any key is missing
                                        // or malformed, a JSONException skips both, and the dialog
                                        // stays open.
                                        onEdit.onSave(mTransaction, mListCart);
                                        dialog.dismiss();
                                    }
                                    catch (JSONException e) {

                                    }
                                }
                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    // On failure only the loading view is hidden. The dialog stays
                                    // open, and mCart keeps the amount and note set above.
                                    loadingView.hide();
                                }
                            });

                        }
                    }
                });
                // The detail action sends no request and passes the same cart object to the caller
                // before closing the dialog.
                dialog.negativeActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onEdit.onDetail(mCart);
                        dialog.dismiss();
                    }
                });
                // The delete action sends only the cart's uxid and does not ask for confirmation
                // first.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final LoadingView loadingView = new LoadingView(mContext);
                        AsyncHttpClient client = new AsyncHttpClient();
                        client.setCookieStore(new PersistentCookieStore(mContext));

                        RequestParams params = new RequestParams();
                        params.put("cart_uxid", mCart.getUxid());

                        AppPreferences appPreferences = new AppPreferences(mContext);
                        // The response is handled like the update response, except that the
                        // resulting transaction and list go to onDelete.
                        client.post(appPreferences.getString("protocolHost", "https://") + "shop.example/staf_api/sell/cart_delete/", params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                loadingView.show();
                            }
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                loadingView.hide();
                                String str = new String(responseBody);
                                try {
                                    JSONObject objResult = new JSONObject(str);
                                    String transaction = objResult.getString("transaction");
                                    Transaction mTransaction = new Transaction(transaction);

                                    String cart_list = objResult.getString("cart_list");
                                    JSONArray arrCart = new JSONArray(cart_list);
                                    LinkedList<Cart> mListCart = new LinkedList<Cart>();
                                    if (arrCart.length() > 0) {
                                        for (int i = 0; i < arrCart.length(); i++) {
                                            String c = arrCart.getString(i);
                                            Cart cart = new Cart(c);
                                            mListCart.add(cart);
                                        }
                                    }
                                    // The refreshed transaction and remaining cart list are passed
                                    // to the caller before the dialog closes.
                                    onEdit.onDelete(mTransaction, mListCart);
                                    dialog.dismiss();
                                }
                                catch (JSONException e) {

                                }
                            }
                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                loadingView.hide();
                            }
                        });
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {

                    }
                });

                // Select-all is set before focusing, so when the dialog opens the whole amount is
                // highlighted and the first keystroke replaces it.
                edtCartAmount.setSelectAllOnFocus(true);
                edtCartAmount.requestFocus();
            }
        };

        // The positive action saves, the negative action opens the detail view, and the neutral
        // action deletes, matching the listeners set in onBuildDone.
        builder.positiveAction("SIMPAN")
                .negativeAction("DETAIL")
                .neutralAction("HAPUS");

        // The layout set here is the one onBuildDone searches for the product, amount, note and
        // button views.
        Dialog.Builder dialogBuilder = builder.contentView(R.layout.sika_frm_sell_cart_edit_simple_form);
        dialogBuilder.build(mContext).show();
    }

    /**
     * onSave and onDelete receive the server's refreshed transaction and full cart list, while
     * onDetail receives the cart being edited.
     */
    public interface OnEdit {
        void onSave(Transaction mTransaction, LinkedList<Cart> mListCart);
        void onDetail(Cart cart);
        void onDelete(Transaction mTransaction, LinkedList<Cart> mListCart);
    }

}
