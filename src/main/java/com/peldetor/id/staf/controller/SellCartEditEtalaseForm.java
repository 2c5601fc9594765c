/*
 * Edits one cart line in a dialog: the quantity, with plus and minus buttons and Enter to save,
 * and the note. Saving posts the line to cart_simple_update and deleting posts its uxid to
 * cart_delete; in both cases the reply is parsed into a new Transaction and cart list, returned
 * through OnEdit, and then the dialog closes. The detail action hands the cart back through
 * onDetail without any request. The Cart passed to open is edited in place, so the caller's object
 * shows the new amount and note as soon as a save is attempted.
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

public class SellCartEditEtalaseForm {

    Context                         mContext;
    AppPreferences                  appPreferences;
    LoginDetail                     loginDetail;
    /**
     * Holds the caller's Cart object itself, not a copy.
     */
    Cart                            mCart        = new Cart();
    /**
     * Set true when the amount field gains focus and false by the plus and minus buttons.
     */
    boolean                         isAmountEdit = true;

    public SellCartEditEtalaseForm(Context context) {
        mContext = context;
        appPreferences = new AppPreferences(mContext);
        String jsonString = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(jsonString);
    }

    public void open(final Cart cart, final OnEdit onEdit) {
        mCart = cart;
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The font is loaded from the app assets each time the dialog is built.
                final Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "BEBAS.ttf");
                TextView txtProductName = (TextView) dialog.findViewById(R.id.txtProductName);
                txtProductName.setTypeface(typeface);
                txtProductName.setText(mCart.getProductName());
                final EditText edtCartAmount = (EditText) dialog.findViewById(R.id.edtCartAmount);
                // This watcher is registered before setText, so the initial amount passes through
                // it too.
                edtCartAmount.addTextChangedListener(new NumberUSDTextWatcher(edtCartAmount));
                edtCartAmount.setText(StringFunc.toDollar(mCart.getAmount()));
                edtCartAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() { @Override public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) isAmountEdit = true;
                }});
                edtCartAmount.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}
                    @Override
                    public void afterTextChanged(Editable s) {
                        if (isAmountEdit) {

                        }
                    }
                });
                final EditText edtCartNote = (EditText) dialog.findViewById(R.id.edtCartNote);
                edtCartNote.setText(mCart.getNote());

                ImageButton buttonMinus = (ImageButton) dialog.findViewById(R.id.buttonMinus);
                buttonMinus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isAmountEdit = false;
                        // Minus only lowers values above 1: 3 becomes 2 and 1.5 becomes 0.5, while
                        // 1 or 0.5 stay as they are, so the button never takes the amount to zero
                        // or below.
                        double a = StringFunc.dollarToDouble(edtCartAmount.getText().toString().trim());
                        if (a > 1) {
                            double s = a - 1;
                            edtCartAmount.setText(StringFunc.toDollar(s));
                        }
                    }
                });

                ImageButton buttonPlus = (ImageButton) dialog.findViewById(R.id.buttonPlus);
                buttonPlus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isAmountEdit = false;
                        // Plus adds 1 with no upper limit; only the Enter key path below checks
                        // the text length.
                        double s = StringFunc.dollarToDouble(edtCartAmount.getText().toString().trim());
                        double t = s + 1;
                        edtCartAmount.setText(StringFunc.toDollar(t));
                    }
                });

                dialog.negativeActionClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
                    // Passes back mCart, which still holds its opening values unless an earlier
                    // save attempt in this dialog wrote new ones.
                    onEdit.onDetail(mCart);
                    dialog.dismiss();
                }});

                // Captured once when the dialog is built, so a reset always returns to the amount
                // the cart had when the dialog opened.
                final String amountStrTemp = StringFunc.toDollar(mCart.getAmount());
                // Enter saves; an overly long amount is reset to the original value instead
                edtCartAmount.setOnKeyListener(new View.OnKeyListener() { @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
                    String amountStr = edtCartAmount.getText().toString().trim();
                    // Both Enter keys are handled the same way, and only on ACTION_DOWN; that
                    // returns true, while the matching key-up falls through to return false.
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)){
                        // The field text must be under 10 characters: a 9-character amount saves
                        // through the positive action, and a 10-character one is replaced by the
                        // original amount.
                        if (amountStr.length() < 10) {
                            dialog.positiveActionPerformClick();
                        } else {
                            edtCartAmount.setText(amountStrTemp);
                            // Half a second later, on the main thread, focus returns to the field
                            // with select-all on, so the restored amount is selected for retyping.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() { @Override public void run() {
                                edtCartAmount.setSelectAllOnFocus(true);
                                edtCartAmount.requestFocus();
                            }}, 500);
                        }
                        return true;
                    } else if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)){
                        if (amountStr.length() < 10) {
                            dialog.positiveActionPerformClick();
                        } else {
                            edtCartAmount.setText(amountStrTemp);
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() { @Override public void run() {
                                edtCartAmount.setSelectAllOnFocus(true);
                                edtCartAmount.requestFocus();
                            }}, 500);
                        }
                        return true;
                    }
                    // Other keys return false so normal typing goes on.
                    return false;
                }});

                dialog.positiveActionClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
                    // The amount and note are written into the caller's Cart before any check or
                    // request, so they stay changed even when nothing is sent or the request
                    // fails.
                    mCart.setAmount(StringFunc.dollarToDouble(edtCartAmount.getText().toString().trim()));
                    mCart.setNote(edtCartNote.getText().toString().trim());
                    // Nothing is sent, and the dialog stays open, when the amount or the product
                    // sale price is zero or less; for example an amount of 0 does nothing at all.
                    if (mCart.getAmount() > 0 && mCart.getProductSalePrice() > 0) {
                        final LoadingView loadingView = new LoadingView(mContext);
                        final AsyncHttpClient myClient = new AsyncHttpClient();
                        myClient.setCookieStore(new PersistentCookieStore(mContext));
                        RequestParams params = new RequestParams();
                        params.put("cart_uxid", mCart.getUxid());
                        params.put("cart_product_name", mCart.getProductName());
                        params.put("cart_product_sale_price", StringFunc.toDollar(mCart.getProductSalePrice()));
                        params.put("cart_discount_type", mCart.getDiscountType());
                        params.put("cart_discount_value", StringFunc.toDollar(mCart.getDiscountValue()));
                        params.put("cart_amount", StringFunc.toDollar(mCart.getAmount()));
                        params.put("cart_note", mCart.getNote());
                        myClient.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/sell/cart_simple_update/", params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                loadingView.show();
                            }
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                loadingView.hide();
                                // Decoded with the platform default charset; transaction and
                                // cart_list are required, and a JSONException skips both the
                                // callback and the dismiss, which leaves the dialog open.
                                String response = new String(responseBody);
                                try {
                                    JSONObject obj = new JSONObject(response);
                                    String transactionString = obj.getString("transaction");
                                    Transaction t = new Transaction(transactionString);
                                    String cartListString = obj.getString("cart_list");
                                    JSONArray  cartsArray = new JSONArray(cartListString);
                                    // A fresh list is built for each reply; an empty cart_list
                                    // gives an empty list.
                                    LinkedList<Cart> cartsList = new LinkedList<>();
                                    if (cartsArray.length() > 0) {
                                        for (int i = 0; i < cartsArray.length(); i++)
                                        {
                                            String cartString = cartsArray.getString(i);
                                            cartsList.add(new Cart(cartString));
                                        }
                                    }
                                    onEdit.onSave(t, cartsList);
                                    dialog.dismiss();
                                } catch (JSONException e) {}
                            }
                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // Failure only hides the loader; the dialog stays open and the
                                // cart keeps the amount and note written above.
                                loadingView.hide();
                            }
                        });

                    }
                }});

                dialog.neutralActionClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
                    // Delete is sent at once, with no confirmation step, and carries only the
                    // cart's uxid.
                    final LoadingView loadingView = new LoadingView(mContext);
                    final AsyncHttpClient myClient = new AsyncHttpClient();
                    myClient.setCookieStore(new PersistentCookieStore(mContext));
                    RequestParams params = new RequestParams();
                    params.put("cart_uxid", mCart.getUxid());
                    myClient.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/sell/cart_delete/", params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            loadingView.show();
                        }
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            loadingView.hide();
                            String response = new String(responseBody);
                            try {
                                JSONObject obj = new JSONObject(response);
                                String transactionString = obj.getString("transaction");
                                Transaction t = new Transaction(transactionString);
                                String cartListString = obj.getString("cart_list");
                                JSONArray  cartsArray = new JSONArray(cartListString);
                                LinkedList<Cart> cartsList = new LinkedList<>();
                                if (cartsArray.length() > 0) {
                                    for (int i = 0; i < cartsArray.length(); i++)
                                    {
                                        String cartString = cartsArray.getString(i);
                                        cartsList.add(new Cart(cartString));
                                    }
                                }
                                // onDelete receives the transaction and the remaining cart list
                                // returned by the server, and the dialog closes only after parsing
                                // works.
                                onEdit.onDelete(t, cartsList);
                                dialog.dismiss();
                            } catch (JSONException e) {}
                        }
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            loadingView.hide();
                        }
                    });
                }});

                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() { @Override public void onCancel(DialogInterface dialog) {
                }});


                // Select-all on focus together with the initial focus lets the user type a new
                // amount straight over the current one.
                edtCartAmount.setSelectAllOnFocus(true);
                edtCartAmount.requestFocus();
            }
        };
        ((SimpleDialog.Builder) builder)
                .positiveAction("SIMPAN")
                .negativeAction("DETAIL")
                .neutralAction("HAPUS")
                .contentView(R.layout.sika_frm_sell_cart_etalase_edit_form);
        builder.build(mContext).show();
    }

    /**
     * Save and delete return the server's whole transaction and cart list; detail returns only the
     * cart, without a request.
     */
    public interface OnEdit {
        void onSave(Transaction transaction, LinkedList<Cart> cartLinkedList);
        void onDetail(Cart cart);
        void onDelete(Transaction transaction, LinkedList<Cart> cartLinkedList);
    }

}
