/*
 * Shows a material dialog for editing one cart line's amount and note, and sends the change to the
 * server: the positive action posts an update, the neutral action posts a delete. open() stores
 * the cart in mCart and builds the dialog, whose onBuildDone wires the views, the minus and plus
 * buttons, Enter-key handling and both actions. Each request shows its own LoadingView while it
 * runs. On a successful JSON reply, the rebuilt Transaction and cart list go to OnEdit.onSave or
 * onDelete, and then the dialog is dismissed. Failed requests and replies that fail to parse hide
 * the loading view but leave the edit dialog open.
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

/**
 * mCart and isAmountEdit are instance fields shared by every dialog opened from one instance, so
 * the handlers read whichever cart the latest open() call set.
 */
public class MsiCartEditSimpleForm {

    // Callback ON CART EDIT
    public interface OnEdit {
        /**
         * Receives the server's updated transaction and its full cart list, not just the edited
         * line; called before the dialog is dismissed.
         */
        public void onSave(Transaction transaction, LinkedList<Cart> cartLinkedList);
        /**
         * Same arguments as onSave, taken from the cart_delete reply.
         */
        public void onDelete(Transaction transaction, LinkedList<Cart> cartLinkedList);
    }

    // Context
    Context mContext;

    // Cart
    Cart mCart = new Cart();

    // Simpan metode edit amount
    boolean isAmountEdit = true;

    // App Prefs
    AppPreferences appPreferences;

    // Login Detail
    LoginDetail loginDetail;

    public MsiCartEditSimpleForm (Context context)  {
        // Context passing
        mContext = context;

        // Instal App prefs
        appPreferences = new AppPreferences(mContext);
        // Reads the saved login JSON once at construction, with an empty string as the default
        // when nothing is stored.
        String strLogin = appPreferences.getString("login_detail","");
        loginDetail = new LoginDetail(strLogin);
    }

    /**
     * The cart is kept by reference, so the setAmount and setNote calls in the save handler change
     * the caller's object even when the request later fails or is never sent.
     */
    public void open (final Cart cart, final OnEdit onEdit) {
        // Set cart
        mCart = cart;

        // Dialog Builder
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {

            @Override
            protected void onBuildDone(Dialog dialog) {

                // Dialog layout
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // Font Android
                Typeface numberFont = Typeface.createFromAsset(mContext.getAssets(), "BEBAS.ttf");

                final TextView txtProductName = (TextView) dialog.findViewById(R.id.txtProductName);
                txtProductName.setTypeface(numberFont);
                txtProductName.setText(mCart.getProductName());

                // Product Unit
                TextView txtProductUnit = (TextView) dialog.findViewById(R.id.txtProductUnit);
                txtProductUnit.setText(mCart.getProductUnit());

                // Product Amount
                final EditText edtCartAmount = (EditText) dialog.findViewById(R.id.edtCartAmount);
                // Attached before setText, so the initial amount passes through the same
                // formatting watcher as typed input.
                edtCartAmount.addTextChangedListener(new NumberUSDTextWatcher(edtCartAmount));
                edtCartAmount.setText(StringFunc.toDollar(mCart.getAmount()));
                // Focusing the field marks the amount as typed; the minus and plus buttons set
                // isAmountEdit back to false.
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

                    }
                });

                // Product Note
                final EditText edtCartNote = (EditText) dialog.findViewById(R.id.edtCartNote);
                edtCartNote.setText(mCart.getNote());

                // Tombol - dan +
                ImageButton buttonMinus = (ImageButton) dialog.findViewById(R.id.buttonMinus);
                buttonMinus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isAmountEdit = false;
                        String strAmount = edtCartAmount.getText().toString().trim();
                        double amount = StringFunc.dollarToDouble(strAmount);

                        // Subtracts 1 only while the amount exceeds 1: 3 goes to 2, then 1, and
                        // stays there, while a fractional 1.5 still drops to 0.5.
                        if (amount > 1) {
                            amount -= 1;
                            edtCartAmount.setText(StringFunc.toDollar(amount));
                        }
                    }
                });
                ImageButton buttonPlus = (ImageButton) dialog.findViewById(R.id.buttonPlus);
                buttonPlus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isAmountEdit = false;
                        String strAmount = edtCartAmount.getText().toString().trim();
                        double amount = StringFunc.dollarToDouble(strAmount);
                        // No upper bound is applied on increment.
                        amount += 1;
                        edtCartAmount.setText(StringFunc.toDollar(amount));
                    }
                });

                // Jika tombol ENTER DITEKAN
                final String amountStrTemp = StringFunc.toDollar(mCart.getAmount());
                edtCartAmount.setOnKeyListener( new View.OnKeyListener() {
                    public boolean onKey( View v, int keyCode, KeyEvent event ) {

                        String strAmount = edtCartAmount.getText().toString().trim();

                        // ENTER diterima sebagai ENTER
                        if( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
                        {
                            // Text of 10 or more characters, formatting included, is rejected: the
                            // field reverts to amountStrTemp and save is not triggered, while a
                            // 9-character value such as 123456789 goes straight to the positive
                            // action.
                            if (strAmount.length() < 10) {
                                dialog.positiveActionPerformClick();
                            } else {
                                edtCartAmount.setText(amountStrTemp);
                                // Refocusing with select-all is posted 500 ms later on the main
                                // looper rather than done inline, after the current key event has
                                // been handled, so the reverted value is fully selected for
                                // retyping.
                                new Handler(Looper.getMainLooper()).postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                edtCartAmount.setSelectAllOnFocus(true);
                                                edtCartAmount.requestFocus();
                                            }
                                        },
                                        500);
                            }
                            // Consuming the key keeps the EditText from running its own Enter
                            // handling as well.
                            return true;
                        }

                        // ENTER pada numpad juga dianggap sebagai ENTER
                        if( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)
                        {
                            if (strAmount.length() < 10) {
                                dialog.positiveActionPerformClick();
                            } else {
                                edtCartAmount.setText(amountStrTemp);
                                new Handler(Looper.getMainLooper()).postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                edtCartAmount.setSelectAllOnFocus(true);
                                                edtCartAmount.requestFocus();
                                            }
                                        },
                                        500);
                            }
                            return true;
                        }

                        // Other keys, and Enter's ACTION_UP, fall through to normal handling.
                        return false;
                    }
                });

                // Actions
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Transaction
                        mCart.setAmount(StringFunc.dollarToDouble(edtCartAmount.getText().toString().trim()));
                        mCart.setNote(edtCartNote.getText().toString().trim());

                        // Memastikan Jumlah yang diinput diatas 0 dan harga diatas nol
                        if (mCart.getAmount() > 0 &&
                                mCart.getProductSalePrice() > 0) {
                            // Loading
                            final LoadingView loadingView = new LoadingView(mContext);

                            // Instaansiasi async client
                            AsyncHttpClient client = new AsyncHttpClient();

                            // Memasangkan prevasive cookies
                            client.setCookieStore(new PersistentCookieStore(mContext));


                            // Instansiasi Request Params
                            RequestParams params = new RequestParams();
                            params.put("cart_uxid", mCart.getUxid());
                            params.put("cart_product_name", mCart.getProductName());
                            // The amount is sent in the same dollar-formatted text as the field
                            // shows, not as a raw double.
                            params.put("cart_amount", StringFunc.toDollar(mCart.getAmount()));
                            params.put("cart_note", mCart.getNote());

                            // URL
                            AppPreferences appPrefs = new AppPreferences(mContext);
                            String protocol = appPrefs.getString("protocolHost", "https://");
                            String url = protocol + "api.example/staf_api/msi/cart_simple_update/";

                            // Panggil POST
                            client.post(url, params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    // called before request is started

                                    loadingView.show();
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    // called when response HTTP status is "200 OK"

                                    // Loading hide
                                    loadingView.hide();

                                    String strResult = new String(responseBody);
                                    try {
                                        JSONObject jsonObject = new JSONObject(strResult);

                                        // Transaction content
                                        String trcJson = jsonObject.getString("transaction");
                                        Transaction transaction = new Transaction(trcJson);

                                        // Cart list content
                                        String cartListJson = jsonObject.getString("cart_list");
                                        JSONArray jsonArray = new JSONArray(cartListJson);
                                        LinkedList<Cart> cartLinkedList = new LinkedList<>();
                                        // An empty cart_list gives an empty list, which is still
                                        // passed to onSave.
                                        if (jsonArray.length() > 0) {
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                String cartJson = jsonArray.getString(i);
                                                cartLinkedList.add(new Cart(cartJson));
                                            }
                                        }

                                        // Event OnSave
                                        onEdit.onSave(transaction, cartLinkedList);

                                        // Tutup dialog
                                        dialog.dismiss();
                                    } catch (JSONException ignored) {
                                    }

                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                    // called when response HTTP status is "4XX" (eg. 401, 403, 404)

                                    // Hide dialog
                                    loadingView.hide();
                                }

                            });
                        }

                    }
                });

                // Deletes the line at once: there is no confirmation step and no amount check,
                // unlike the save action.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Loading
                        final LoadingView loadingView = new LoadingView(mContext);

                        // Instaansiasi async client
                        AsyncHttpClient client = new AsyncHttpClient();

                        // Memasangkan prevasive cookies
                        client.setCookieStore(new PersistentCookieStore(mContext));


                        // Instansiasi Request Params
                        RequestParams params = new RequestParams();
                        // Only the cart's uxid is sent; the edited amount and note are ignored.
                        params.put("cart_uxid", mCart.getUxid());

                        // URL
                        AppPreferences appPrefs = new AppPreferences(mContext);
                        String protocol = appPrefs.getString("protocolHost", "https://");
                        String url = protocol + "api.example/staf_api/msi/cart_delete/";

                        // Panggil POST
                        client.post(url, params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                // called before request is started

                                loadingView.show();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                // called when response HTTP status is "200 OK"

                                // Loading hide
                                loadingView.hide();

                                String strResult = new String(responseBody);
                                try {
                                    JSONObject jsonObject = new JSONObject(strResult);

                                    // Transaction content
                                    String trcJson = jsonObject.getString("transaction");
                                    Transaction transaction = new Transaction(trcJson);

                                    // Cart list content
                                    String cartListJson = jsonObject.getString("cart_list");
                                    JSONArray jsonArray = new JSONArray(cartListJson);
                                    LinkedList<Cart> cartLinkedList = new LinkedList<>();
                                    if (jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            String cartJson = jsonArray.getString(i);
                                            cartLinkedList.add(new Cart(cartJson));
                                        }
                                    }

                                    // Event OnDelete
                                    onEdit.onDelete(transaction, cartLinkedList);

                                    // Tutup dialog
                                    dialog.dismiss();
                                } catch (JSONException ignored) {
                                }

                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                // called when response HTTP status is "4XX" (eg. 401, 403, 404)

                                // Hide dialog
                                loadingView.hide();
                            }

                        });
                    }
                });

                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });

                // Gives the amount field initial focus with its whole value selected, so typing
                // replaces it.
                edtCartAmount.setSelectAllOnFocus(true);
                edtCartAmount.requestFocus();
            }
        };

        // SIMPAN triggers the update and HAPUS triggers the delete; no negative action is
        // configured.
        builder.positiveAction("SIMPAN")
                .neutralAction("HAPUS")
                .contentView(R.layout.sika_frm_ms_cart_edit_simple_form);

        // The dialog is built against mContext, which therefore has to be able to host a window.
        builder.build(mContext).show();
    }
}
