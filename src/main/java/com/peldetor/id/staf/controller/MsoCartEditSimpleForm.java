/*
 * Shows a modal dialog for editing one cart line's amount and note, then sends either an update or
 * a delete request to the server and returns the server's refreshed transaction and cart list
 * through OnEdit. open stores the cart in mCart and builds the dialog, and onBuildDone wires the
 * views. The positive action posts the new amount and note, and the neutral action posts a delete
 * for the same cart uxid. Both success paths parse the same JSON shape, call the matching OnEdit
 * method, and dismiss the dialog. mCart and isAmountEdit are instance fields shared by every
 * listener, so a later open call replaces the cart those listeners act on.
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
import android.widget.LinearLayout;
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

public class MsoCartEditSimpleForm {
    /**
     * Receives the server's result after a successful update (onSave) or delete (onDelete). The
     * list holds one Cart built from each element of the response's cart_list array, in array
     * order, and is empty when that array is empty.
     */
    public interface OnEdit {
        public void onSave(Transaction transaction, LinkedList<Cart> cartLinkedList);
        public void onDelete(Transaction transaction, LinkedList<Cart> cartLinkedList);
    }

    Context mContext;
    /**
     * True after the amount field gains focus and false after a plus or minus tap; the amount
     * TextWatcher reads it to tell the two cases apart.
     */
    boolean isAmountEdit = true;
    /**
     * Replaced by the cart passed to open. The positive action writes the edited amount and note
     * straight into that object before any request is sent.
     */
    Cart mCart = new Cart();
    LoginDetail loginDetail;
    AppPreferences appPreferences;

    /**
     * Builds the LoginDetail from the stored login_detail preference string, with an empty string
     * when none is stored.
     */
    public MsoCartEditSimpleForm(Context context) {
        this.mContext = context;
        appPreferences = new AppPreferences(mContext);
        String loginDetailStr = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(loginDetailStr);
    }

    /**
     * The dialog edits the caller's Cart instance in place. Listeners read mCart when they fire,
     * not when they are created.
     */
    public void open(Cart cart, final OnEdit onEdit) {
        mCart = cart;
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // The font is loaded from the app's assets each time the dialog is built and is
                // applied only to the product name.
                final Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "BEBAS.ttf");

                TextView txtProductName = (TextView) dialog.findViewById(R.id.txtProductName);
                txtProductName.setTypeface(typeface);
                txtProductName.setText(mCart.getProductName());

                TextView txtProductUnit = (TextView) dialog.findViewById(R.id.txtProductUnit);
                txtProductUnit.setText(mCart.getProductUnit());

                final EditText edtCartAmount = (EditText) dialog.findViewById(R.id.edtCartAmount);
                // The formatting watcher is attached before setText, so the initial amount also
                // passes through it.
                edtCartAmount.addTextChangedListener(new NumberUSDTextWatcher(edtCartAmount));
                edtCartAmount.setText(StringFunc.toDollar(mCart.getAmount()));
                edtCartAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean isFocused) {
                        if ( isFocused ) {
                            isAmountEdit = true;
                        }
                    }
                });
                // This watcher is added after NumberUSDTextWatcher, so it sees the text after that
                // watcher has handled the change.
                edtCartAmount.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        if ( isAmountEdit ) {

                        }
                    }
                });
                final EditText edtCartNote = (EditText) dialog.findViewById(R.id.edtCartNote);
                edtCartNote.setText(mCart.getNote());

                // Decrements by one only while the parsed amount is above 1. For example, 3
                // becomes 2, 1 stays 1, and 1.5 becomes 0.5. The button therefore never moves the
                // amount down to zero or below.
                ImageButton buttonMinus = (ImageButton) dialog.findViewById(R.id.buttonMinus);
                buttonMinus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isAmountEdit = false;
                        double cartAmount = StringFunc.dollarToDouble(edtCartAmount.getText().toString().trim());
                        if ( cartAmount > 1 ) {
                            cartAmount = cartAmount - 1;
                            edtCartAmount.setText(StringFunc.toDollar(cartAmount));
                        }
                    }
                });

                // Increments by one with no upper bound. The text is parsed from its dollar format
                // and then re-formatted, so 2.50 becomes 3.50.
                ImageButton buttonPlus = (ImageButton) dialog.findViewById(R.id.buttonPlus);
                buttonPlus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isAmountEdit = false;
                        double cartAmount = StringFunc.dollarToDouble(edtCartAmount.getText().toString().trim());
                        cartAmount = cartAmount + 1;
                        edtCartAmount.setText(StringFunc.toDollar(cartAmount));
                    }
                });


                // Captures the formatted amount at open time, so the Enter handler restores the
                // original value rather than the last valid one.
                final String amountStrTemp = StringFunc.toDollar(mCart.getAmount());
                // Enter and numpad Enter behave the same way. When the formatted text is shorter
                // than 10 characters, Enter triggers the positive action as if the button were
                // pressed. Otherwise the original amount is restored and the field is refocused
                // with select-all after 500 ms. Both keys return true so the Enter is consumed,
                // and every other key returns false so normal typing continues.
                edtCartAmount.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int i, KeyEvent keyEvent) {
                        String amountStr = edtCartAmount.getText().toString().trim();
                        if ( keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER ) {
                            // The length counts the formatted string, including any separators the
                            // dollar formatter inserts, not just digits.
                            if ( amountStr.length() < 10 ) {
                                dialog.positiveActionPerformClick();
                            } else {
                                edtCartAmount.setText(amountStrTemp);
                                // The refocus is delayed on the main looper so it runs after the
                                // restored text and the current key event have been processed.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        edtCartAmount.setSelectAllOnFocus(true);
                                        edtCartAmount.requestFocus();
                                    }
                                }, 500);
                            }
                            return true;
                        } else if ( keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_NUMPAD_ENTER ) {
                            if ( amountStr.length() < 10 ) {
                                dialog.positiveActionPerformClick();
                            } else {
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
                        return false;
                    }
                });


                // Saves the edited values into mCart first. The request is sent only when the
                // amount and the product's sale price are both above zero. Otherwise nothing else
                // happens and the dialog stays open, but mCart already holds the new values.
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        double cartAmount = StringFunc.dollarToDouble(edtCartAmount.getText().toString().trim());
                        String cartNote = edtCartNote.getText().toString().trim();
                        mCart.setAmount(cartAmount);
                        mCart.setNote(cartNote);

                        if ( mCart.getAmount() > 0 && mCart.getProductSalePrice() > 0 ) {
                            final LoadingView loadingView = new LoadingView(mContext);
                            // A new client per click shares cookies with the app through
                            // PersistentCookieStore, so each request carries any stored session
                            // cookies.
                            final AsyncHttpClient client = new AsyncHttpClient();
                            client.setCookieStore(new PersistentCookieStore(mContext));

                            RequestParams params = new RequestParams();
                            params.put("cart_uxid", mCart.getUxid());
                            params.put("cart_product_name", mCart.getProductName());
                            // The amount is sent in the same dollar format shown in the field, not
                            // as a raw double.
                            params.put("cart_amount", StringFunc.toDollar(mCart.getAmount()));
                            params.put("cart_note", mCart.getNote());

                            AppPreferences appPreferences = new AppPreferences(mContext);
                            String protocolHost = appPreferences.getString("protocolHost", "https://");
                            client.post(protocolHost + "shop.example/staf_api/mso/cart_simple_update/", params,
                                    new AsyncHttpResponseHandler() {
                                        @Override
                                        public void onStart() {
                                            loadingView.show();
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                            loadingView.hide();
                                            String responseStr = new String(responseBody);
                                            try {
                                                JSONObject jsonObject = new JSONObject(responseStr);
                                                String transactionStr = jsonObject.getString("transaction");
                                                Transaction transaction = new Transaction(transactionStr);

                                                String cartListStr = jsonObject.getString("cart_list");
                                                JSONArray jsonArray = new JSONArray(cartListStr);
                                                LinkedList<Cart> cartLinkedList = new LinkedList<>();
                                                if ( jsonArray.length() > 0 ) {
                                                    for ( int index = 0; index < jsonArray.length(); index++ ) {
                                                        String cartStr = jsonArray.getString(index);
                                                        Cart cart = new Cart(cartStr);
                                                        cartLinkedList.add(cart);
                                                    }
                                                }

                                                // The callback runs before dismiss, so the caller
                                                // receives the new data while the dialog is still
                                                // showing.
                                                onEdit.onSave(transaction, cartLinkedList);
                                                dialog.dismiss();
                                            } catch (JSONException ex) {}
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                            loadingView.hide();
                                        }
                                    });
                        }
                    }
                });
                // Sends only the cart uxid to the delete endpoint, with no check on the amount or
                // price, and reuses the same cookie and host setup as the update.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final LoadingView loadingView = new LoadingView(mContext);
                        final AsyncHttpClient client = new AsyncHttpClient();
                        client.setCookieStore(new PersistentCookieStore(mContext));

                        RequestParams params = new RequestParams();
                        params.put("cart_uxid", mCart.getUxid());

                        AppPreferences appPreferences = new AppPreferences(mContext);
                        String protocolHost = appPreferences.getString("protocolHost", "https://");
                        client.post(protocolHost + "shop.example/staf_api/mso/cart_delete/", params,
                                new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onStart() {
                                        loadingView.show();
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                        loadingView.hide();
                                        String responseStr = new String(responseBody);
                                        try {
                                            JSONObject jsonObject = new JSONObject(responseStr);
                                            String transactionStr = jsonObject.getString("transaction");
                                            Transaction transaction = new Transaction(transactionStr);

                                            String cartListStr = jsonObject.getString("cart_list");
                                            JSONArray jsonArray = new JSONArray(cartListStr);
                                            LinkedList<Cart> cartLinkedList = new LinkedList<>();
                                            if ( jsonArray.length() > 0 ) {
                                                for ( int index = 0; index < jsonArray.length(); index++ ) {
                                                    String cartStr = jsonArray.getString(index);
                                                    Cart cart = new Cart(cartStr);
                                                    cartLinkedList.add(cart);
                                                }
                                            }

                                            onEdit.onDelete(transaction, cartLinkedList);
                                            dialog.dismiss();
                                        } catch (JSONException ex) {}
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
                // Selects the whole amount when the dialog opens, so the first keystroke replaces
                // the old value.
                edtCartAmount.setSelectAllOnFocus(true);
                edtCartAmount.requestFocus();
            }
        };
        // The positive action is bound to the update request and the neutral action to the delete
        // request in the listeners above. The content layout supplies every view id looked up in
        // onBuildDone.
        builder
                .positiveAction("SIMPAN")
                .neutralAction("HAPUS")
                .contentView(R.layout.sika_frm_ms_cart_edit_simple_form);

        builder.build(mContext).show();
    }

}
