/*
 * Shows a dialog for editing one cart line: product name, price and unit, an amount field with
 * plus and minus buttons, and a note field. Saving posts the edited line to the cart update
 * endpoint, and the delete action posts its id to the cart delete endpoint. On a parsable reply,
 * either path rebuilds the transaction and the full cart list, hands them to the caller's OnEdit
 * and closes the dialog. Callers construct the form once, then call open with a cart, and every
 * handler works on the shared mCart field.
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

public class PointCartEditForm {
    Context mContext;
    LoginDetail loginDetail;
    /**
     * Holds a fresh Cart until open replaces it; the dialog's handlers read this field at click
     * time, so they act on whichever cart the latest open call set.
     */
    Cart mCart = new Cart();
    AppPreferences appPreferences;
    /**
     * Both callbacks receive the transaction and the complete cart list as returned by the server
     * after the change, not just the edited line.
     */
    public interface OnEdit {
        void onSave(Transaction transaction, LinkedList<Cart> cartList);
        void onDelete(Transaction transaction, LinkedList<Cart> cartList);
    }
    /**
     * Reads the stored login detail string, defaulting to empty, and builds a LoginDetail from it.
     */
    public PointCartEditForm(Context context) {
        mContext = context;
        appPreferences = new AppPreferences(mContext);
        String detail = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(detail);
    }
    /**
     * Set true when the amount field gains focus and false when the plus or minus button changes
     * it, so the text watcher on that field can tell typed edits from button steps.
     */
    boolean isAmountEdit = true;
    /**
     * Stores the cart first so the build hook below, which runs after the layout is inflated,
     * fills the views from it and wires every button.
     */
    public void open(Cart cart, final OnEdit onEdit) {
        mCart = cart;
        final Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT);//introduce the font (create a new directory called "assets" and put the font there)
                // Loaded from the app's assets each time the dialog is built; createFromAsset
                // throws if the font file is absent.
                Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "BEBAS.ttf");
                //find the target views inside the dialog
                final TextView txtProductName = (TextView) dialog.findViewById(R.id.txtProductName);
                txtProductName.setTypeface(typeface); //set the font to the view
                txtProductName.setText(mCart.getProductName());
                final TextView txtProductPrice = (TextView) dialog.findViewById(R.id.txtProductPrice);
                txtProductPrice.setTypeface(typeface); //set the font to the view
                txtProductPrice.setText(StringFunc.toRupiah(mCart.getProductSalePrice()));
                TextView txtProductUnit = (TextView) dialog.findViewById(R.id.txtProductUnit);
                txtProductUnit.setText("/"+mCart.getProductUnit());
                final EditText edtCartAmount = (EditText) dialog.findViewById(R.id.edtCartAmount);
                // Attached before setText so the initial amount also passes through this
                // formatting watcher.
                edtCartAmount.addTextChangedListener(new NumberUSDTextWatcher(edtCartAmount));
                edtCartAmount.setText(StringFunc.toDollar(mCart.getAmount()));
                edtCartAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus)
                            isAmountEdit = true;
                    }
                });
                edtCartAmount.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int beforeStart, int beforeEnd, int afterS) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (isAmountEdit){
                        }
                    }
                });
                final EditText edtCartNote = (EditText) dialog.findViewById(R.id.edtCartNote);
                edtCartNote.setText(mCart.getNote());
                final ImageButton buttonMinus = (ImageButton) dialog.findViewById(R.id.buttonMinus);
                buttonMinus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isAmountEdit = false;
                        // Reads the displayed text back into a number, so the step always starts
                        // from what the user currently sees.
                        double temp = StringFunc.dollarToDouble(edtCartAmount.getText().toString().trim());
                        // Only the starting value is checked: 3 becomes 2 and 1 stays 1, but 1.5
                        // becomes 0.5.
                        if (temp > 1){
                            edtCartAmount.setText(StringFunc.toDollar(temp - 1));
                        }
                    }
                });
                ImageButton buttonPlus = (ImageButton) dialog.findViewById(R.id.buttonPlus);
                buttonPlus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isAmountEdit = false;
                        double temp = StringFunc.dollarToDouble(edtCartAmount.getText().toString().trim());
                        // No upper bound here; the Enter key's length check is the only size limit
                        // on the field.
                        temp = temp + 1;
                        edtCartAmount.setText(StringFunc.toDollar(temp));
                    }
                });
                // Captured once when the dialog is built, so a reset always restores the amount
                // the cart had on opening, not the last valid typed value.
                final String amountStrTemp = StringFunc.toDollar(mCart.getAmount());
                // Handles only the key-down of Enter and numpad Enter, returning true to consume
                // it; all other keys and key-up events return false and reach the field normally.
                edtCartAmount.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        String str = edtCartAmount.getText().toString().trim();
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                                (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            // Text under 10 characters triggers the same path as tapping SIMPAN; a
                            // 10-character or longer string is instead replaced by the opening
                            // amount.
                            if (str.length() < 10){
                                dialog.positiveActionPerformClick();
                            }else {
                                // The refocus runs 500 ms later on the main looper, with
                                // select-all on focus so the next keystroke overwrites the
                                // restored value.
                                edtCartAmount.setText(amountStrTemp);new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    public void run() {
                                        edtCartAmount.setSelectAllOnFocus(true);
                                        edtCartAmount.requestFocus();
                                    }
                                }, 500);
                            }
                            return true;
                        }
                        // Same branch as above for the numeric keypad's Enter key.
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                                (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                            if (str.length() < 10){
                                dialog.positiveActionPerformClick();
                            }else {
                                edtCartAmount.setText(amountStrTemp);new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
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
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Writes the parsed amount and trimmed note into mCart before the check
                        // below, so the cart object keeps these values even when no request is
                        // sent or it fails.
                        mCart.setAmount(StringFunc.dollarToDouble(edtCartAmount
                                .getText().toString().trim()));
                        mCart.setNote(edtCartNote.getText().toString().trim());
                        // With a zero or negative amount, or a product price of zero, nothing is
                        // sent and the dialog stays open.
                        if (mCart.getAmount() > 0 && mCart.getProductSalePrice()> 0){
                            //lakukan penyimpanan ke sini
                            final LoadingView loadingView = new LoadingView(mContext);
                            AsyncHttpClient client = new AsyncHttpClient();
                            // The persistent cookie store reuses cookies saved from earlier
                            // requests, so this call carries the same session.
                            PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                            client.setCookieStore(myCookieStore);
                            RequestParams params = new RequestParams();
                            params.put("cart_uxid", mCart.getUxid());
                            params.put("cart_product_name", mCart.getProductName());
                            params.put("cart_product_sale_price", StringFunc.toDollar(mCart.getProductSalePrice()));
                            params.put("cart_discount_type", mCart.getDiscountType());
                            params.put("cart_discount_value", StringFunc.toDollar(mCart.getDiscountValue()));
                            params.put("cart_amount", StringFunc.toDollar(mCart.getAmount()));
                            params.put("cart_note", mCart.getNote());
                            AppPreferences appPref = new AppPreferences(mContext);
                            client.post(appPref.getString("protocolHost", "https://")+"shop.example/staf_api/point/cart_update/", params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    // The loading view is shown here and hidden in both onSuccess
                                    // and onFailure, so it never stays up after a reply.
                                    loadingView.show();
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    loadingView.hide();
                                    // Decodes the body with the platform default charset.
                                    String response = new String(responseBody);
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // The transaction and cart_list values are read as strings
                                        // and parsed again by their own constructors; getString
                                        // returns the JSON text of a nested object or array.
                                        String transaction_str = jsonObject.getString("transaction");
                                        Transaction transaction = new Transaction(transaction_str);
                                        String cart_list_str = jsonObject.getString("cart_list");
                                        JSONArray cart_list_arr = new JSONArray(cart_list_str);
                                        LinkedList<Cart> cartList = new LinkedList<>();
                                        // An empty array skips the loop, so onSave then receives
                                        // an empty list.
                                        if (cart_list_arr.length() > 0){
                                            for (int i = 0; i < cart_list_arr.length(); i++) {
                                                String cart_str = cart_list_arr.getString(i);
                                                cartList.add(new Cart(cart_str));
                                            }
                                        }
                                        // Called only after the whole reply has parsed; a
                                        // JSONException jumps past both the callback and dismiss,
                                        // leaving the dialog open with no notice.
                                        onEdit.onSave(transaction, cartList);
                                        dialog.dismiss();
                                    } catch (JSONException e) {
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    // Only hides the loader; the dialog stays open with the edited
                                    // values so the user can try again.
                                    loadingView.hide();
                                }
                            });
                        }
                    }
                });
                dialog.negativeActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes without any request; mCart still keeps any amount and note
                        // written by an earlier save attempt.
                        dialog.dismiss();
                    }
                });
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes the line behind HAPUS with no confirmation step, sending only
                        // the cart's uxid.
                        final LoadingView loadingView = new LoadingView(mContext);
                        AsyncHttpClient client = new AsyncHttpClient();
                        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                        client.setCookieStore(myCookieStore);
                        RequestParams params = new RequestParams();
                        params.put("cart_uxid", mCart.getUxid());
                        AppPreferences appPref = new AppPreferences(mContext);
                        client.post(appPref.getString("protocolHost", "https://")+"shop.example/staf_api/point/cart_delete/", params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                loadingView.show();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                loadingView.hide();
                                String response = new String(responseBody);
                                try {
                                    // Parsed the same way as the update reply: transaction and
                                    // cart_list strings are each rebuilt into model objects.
                                    JSONObject jsonObject = new JSONObject(response);
                                    String transaction_str = jsonObject.getString("transaction");
                                    Transaction transaction = new Transaction(transaction_str);
                                    String cart_list_str = jsonObject.getString("cart_list");
                                    JSONArray cart_list_arr = new JSONArray(cart_list_str);
                                    LinkedList<Cart> cartList = new LinkedList<>();
                                    if (cart_list_arr.length() > 0){
                                        for (int i = 0; i < cart_list_arr.length(); i++) {
                                            String cart_str = cart_list_arr.getString(i);
                                            cartList.add(new Cart(cart_str));
                                        }
                                    }
                                    // As with saving, the callback and dismiss run only when
                                    // parsing succeeds; a failed request or bad JSON leaves the
                                    // dialog open.
                                    onEdit.onDelete(transaction, cartList);
                                    dialog.dismiss();
                                } catch (JSONException e) {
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
                // Focuses the amount field with select-all on open, so typing replaces the current
                // amount at once.
                edtCartAmount.setSelectAllOnFocus(true);
                edtCartAmount.requestFocus();
            }
        };
        // Only positive and neutral labels are set here; the negative listener above is wired
        // without a label set in this method.
        builder.positiveAction("SIMPAN");
        builder.neutralAction("HAPUS");
        // This layout must contain every id looked up in onBuildDone, or findViewById returns null
        // and the first setter call throws.
        builder.contentView(R.layout.sika_frm_point_cart_edit_form);
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }
}
