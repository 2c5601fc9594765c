/*
 * Shows a modal dialog for editing one cart line: quantity, unit sale price, line total, note and
 * discount. The user's changes are posted to a server endpoint. open() builds the dialog, and its
 * onBuildDone wires focus listeners and text watchers. These keep quantity, price and total in
 * step, and keep per-item and total discount in step, through boolean fields set on focus so that
 * a field changed by code does not push its change back. Saving copies the fields into the given
 * Cart and posts them; on success the returned transaction and cart list go to the OnEdit
 * callback. onProcess blocks a second post until the first ends.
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
import android.widget.LinearLayout;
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
import com.norritec.mymaterial.widget.Switch;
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
 * Holds the state of one dialog at a time; the focus-driven flags below are instance fields shared
 * by every listener created in open(), so opening the dialog twice on one instance shares them
 * too.
 */
public class RsellCartEditForm {

    /**
     * Replaced by the caller's Cart in open(), so the save handler writes the edited values
     * straight into the caller's object.
     */
    Cart mCart = new Cart();
    Transaction mTransaction = new Transaction();
    /**
     * The same list instance is handed to the callback on every successful save and is cleared and
     * refilled on the next one, so a caller that keeps it sees later results.
     */
    LinkedList<Cart> mCartList = new LinkedList<>();
    AppPreferences appPreferences;
    LoginDetail loginDetail;
    Context mContext;
    Loading loading;
    /**
     * The three edit flags start true, which makes both the price watcher (needs isTotalEdit
     * false) and the total watcher (needs isSatuanEdit false) skip until a field gains focus.
     */
    boolean isAmountEdit = true;
    boolean isSatuanEdit = true;
    boolean isTotalEdit = true;
    /**
     * Set to true when the price or total text differs from the value captured on focus; it is not
     * reset anywhere in this class.
     */
    boolean isOnChange = false;
    String oldPriceValue = "";
    String oldTotalValue = "";
    /**
     * Both start true so that neither discount watcher reacts to the initial discount values
     * written during setup.
     */
    boolean isDiscountRupiahItemEdit = true;
    boolean isDiscountRupiahTotalEdit = true;
    /**
     * Guards the save request: true from the moment a post starts until success, failure or
     * dismissal of the loading view.
     */
    boolean onProcess = false;

    /**
     * Reads the stored "login_detail" JSON string (empty string when absent) and builds a
     * LoginDetail from it, and prepares the loading indicator used while saving.
     */
    public RsellCartEditForm(Context mContext){
        this.mContext = mContext;
        appPreferences = new AppPreferences(this.mContext);
        loading = new Loading(this.mContext);
        String loginDetailJson = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(loginDetailJson);
    }

    /**
     * Builds and shows the edit dialog for item; onEdit is called only after a successful save
     * whose response parses, and it receives the new transaction and cart list.
     */
    public void open(final Cart item, final OnEdit onEdit) {
        mCart = item;
        // All view lookups and wiring happen in onBuildDone, which runs once the content layout is
        // inflated, so findViewById can see the form's views.
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final EditText edtCartProductName = (EditText) dialog.findViewById(R.id.edtCartProductName);
                edtCartProductName.setText(mCart.getProductName());
                // The product name is shown read-only, yet its text is still copied back into the
                // cart on save.
                edtCartProductName.setEnabled(false);

                final EditText edtCartAmount = (EditText) dialog.findViewById(R.id.edtCartAmount);
                // The quantity is filled before its watcher is attached below, so this initial
                // text does not recompute the total.
                edtCartAmount.setText(StringFunc.toDollar(mCart.getAmount()));

                TextView txtCartProductUnit = (TextView) dialog.findViewById(R.id.txtCartProductUnit);
                txtCartProductUnit.setText(mCart.getProductUnit());

                final EditText edtCartProductSalePrice = (EditText) dialog.findViewById(R.id.edtCartProductSalePrice);
                // The currency-format watcher is attached before setText, so the initial price is
                // formatted; the recomputing watcher is added later and does not see this first
                // value.
                edtCartProductSalePrice.addTextChangedListener(new NumberUSDTextWatcher(edtCartProductSalePrice));
                edtCartProductSalePrice.setText(StringFunc.toDollar(mCart.getProductSalePrice()));

                final EditText edtCartProductTotalPrice = (EditText) dialog.findViewById(R.id.edtCartProductTotalPrice);
                edtCartProductTotalPrice.addTextChangedListener(new NumberUSDTextWatcher(edtCartProductTotalPrice));
                edtCartProductTotalPrice.setText(StringFunc.toDollar(mCart.getSaleValue()));

                final EditText edtCartDiscountItemValue = (EditText) dialog.findViewById(R.id.edtCartDiscountItemValue);
                edtCartDiscountItemValue.addTextChangedListener(new NumberUSDTextWatcher(edtCartDiscountItemValue));

                final EditText edtCartDiscountTotalValue = (EditText) dialog.findViewById(R.id.edtCartDiscountTotalValue);
                edtCartDiscountTotalValue.addTextChangedListener(new NumberUSDTextWatcher(edtCartDiscountTotalValue));

                final EditText edtCartDiscountValue = (EditText) dialog.findViewById(R.id.edtCartDiscountValue);

                // Focusing quantity sets isSatuanEdit true and isTotalEdit false, so the total the
                // quantity watcher writes does not run the total watcher back into the price.
                View.OnFocusChangeListener cartAmountOfc = new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            isAmountEdit = true;
                            isSatuanEdit = true;
                            isTotalEdit  = false;
                        }
                    }
                };
                edtCartAmount.setOnFocusChangeListener(cartAmountOfc);

                TextWatcher cartAmountTQty;
                TextWatcher cartPPriceTQty;
                TextWatcher cartPTotalTQty;

                // Runs on every quantity change regardless of flags and recomputes the line total
                // as StringFunc.diKali of the current price and quantity; a quantity of zero or
                // below writes "0".
                edtCartAmount.addTextChangedListener(cartAmountTQty = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        double qty = StringFunc.dollarToDouble(edtCartAmount.getText().toString().trim());
                        if(qty > 0){
                            double stotal = StringFunc.diKali(StringFunc.dollarToDouble(edtCartProductSalePrice.getText().toString().trim()), qty);
                            edtCartProductTotalPrice.setText(StringFunc.toDollar(stotal));
                        }else{
                            edtCartProductTotalPrice.setText("0");
                        }

                        // In money-discount mode (switch off) a positive per-item discount is
                        // reapplied to the new quantity; setting both discount flags true first
                        // makes both discount watchers skip the two setText calls that follow.
                        if(!((Switch) dialog.findViewById(R.id.swCartDiscountType)).isChecked()){
                            double itemdisc = StringFunc.dollarToDouble(edtCartDiscountItemValue.getText().toString().trim());
                            if(itemdisc > 0 && qty > 0){
                                isDiscountRupiahItemEdit  = true;
                                isDiscountRupiahTotalEdit = true;
                                double totaldisc = StringFunc.diKali(itemdisc, qty);
                                edtCartDiscountTotalValue.setText(StringFunc.toDollar(totaldisc));
                                edtCartDiscountValue.setText(StringFunc.toDollar(totaldisc));
                            }
                        }

                    }
                });

                // Focusing price lets its watcher run (isTotalEdit false) and blocks the total
                // watcher (isSatuanEdit true), so edits flow from price to total only.
                View.OnFocusChangeListener cartPPriceOfc = new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            isAmountEdit = false;
                            isSatuanEdit = true;
                            isTotalEdit  = false;
                            // Remembers the price at focus time so the watcher can tell a real
                            // change from the text being rewritten with the same value.
                            oldPriceValue = edtCartProductSalePrice.getText().toString().trim();
                        }
                    }
                };
                edtCartProductSalePrice.setOnFocusChangeListener(cartPPriceOfc);

                edtCartProductSalePrice.addTextChangedListener(
                    cartPPriceTQty = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                            // Skipped while the total field has focus, because then the total
                            // watcher is the one writing this field; without this check each
                            // watcher would keep triggering the other.
                            if(!isTotalEdit) {
                                String newPriceStr = edtCartProductSalePrice.getText().toString().trim();
                                if(!oldPriceValue.equals(newPriceStr)){
                                    isOnChange = true;
                                }

                                double price = StringFunc.dollarToDouble(newPriceStr);
                                double qty   = StringFunc.dollarToDouble(edtCartAmount.getText().toString().trim());

                                // Both price and quantity must be positive; otherwise the total is
                                // forced to "0" rather than computed.
                                if(price > 0 && qty > 0){
                                    double stotal = StringFunc.diKali(price, qty);
                                    edtCartProductTotalPrice.setText(StringFunc.toDollar(stotal));
                                }else{
                                    edtCartProductTotalPrice.setText("0");
                                }

                            }

                        }
                    }
                );

                // Focusing the total sets isSatuanEdit false and isTotalEdit true, reversing the
                // direction: edits now flow from total back to price.
                View.OnFocusChangeListener cartPTotalOfc = new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            isAmountEdit = false;
                            isSatuanEdit = false;
                            isTotalEdit  = true;
                            oldTotalValue = edtCartProductTotalPrice.getText().toString().trim();
                        }
                    }
                };
                edtCartProductTotalPrice.setOnFocusChangeListener(cartPTotalOfc);

                edtCartProductTotalPrice.addTextChangedListener(
                    cartPTotalTQty = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            // Runs only while the total field has focus; when the price or
                            // quantity watchers write the total, isSatuanEdit is true and this is
                            // skipped.
                            if(!isSatuanEdit) {
                                String newTotalStr = edtCartProductTotalPrice.getText().toString().trim();
                                if(!oldTotalValue.equals(newTotalStr)){
                                    isOnChange = true;
                                }

                                double total = StringFunc.dollarToDouble(newTotalStr);
                                double qty   = StringFunc.dollarToDouble(edtCartAmount.getText().toString().trim());

                                if(total > 0 && qty > 0){
                                    // The unit price is StringFunc.diBagi of total and quantity
                                    // rounded down with Math.floor, so a total that does not split
                                    // evenly yields a lower unit price and the shown total is not
                                    // rewritten to match.
                                    double price = Math.floor(StringFunc.diBagi(total, qty));
                                    edtCartProductSalePrice.setText(StringFunc.toDollar(price));
                                }else{
                                    edtCartProductSalePrice.setText("0");
                                }

                            }
                        }
                    }
                );

                final EditText edtCartNote = (EditText) dialog.findViewById(R.id.edtCartNote);
                edtCartNote.setText(mCart.getNote());

                // A stored discount of zero or below is shown as the plain text "0" instead of a
                // formatted value.
                String temp_disc = "0";

                if(mCart.getDiscountValue() > 0){
                    temp_disc = StringFunc.toDollar(mCart.getDiscountValue());
                }

                edtCartDiscountValue.setText(temp_disc);

                // Focusing the per-item discount lets its watcher run (isDiscountRupiahTotalEdit
                // false) and blocks the total-discount watcher.
                edtCartDiscountItemValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            isDiscountRupiahItemEdit  = true;
                            isDiscountRupiahTotalEdit = false;
                        }
                    }
                });

                TextWatcher cartisDiscountItemTQty;
                TextWatcher cartisDiscountTotalTQty;

                edtCartDiscountItemValue.addTextChangedListener(
                        cartisDiscountItemTQty = new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {

                                // Writes the total discount as StringFunc.diKali of per-item
                                // discount and quantity, or 0 when either is not positive, and
                                // mirrors it into the single discount field that is saved.
                                if(!isDiscountRupiahTotalEdit) {
                                    double discount_item_value = StringFunc.dollarToDouble(edtCartDiscountItemValue.getText().toString().trim());
                                    double qty                 = StringFunc.dollarToDouble(edtCartAmount.getText().toString().trim());

                                    double total = 0;
                                    if(discount_item_value > 0 && qty > 0){
                                        total = StringFunc.diKali(discount_item_value, qty);
                                    }

                                    edtCartDiscountTotalValue.setText(StringFunc.toDollar(total));
                                    edtCartDiscountValue.setText(StringFunc.toDollar(total));

                                }

                            }
                    });

                // Focusing the total discount reverses the direction so the per-item value is
                // derived from it.
                edtCartDiscountTotalValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            isDiscountRupiahItemEdit  = false;
                            isDiscountRupiahTotalEdit = true;
                        }
                    }
                });

                edtCartDiscountTotalValue.addTextChangedListener(
                    cartisDiscountTotalTQty = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                            // Only runs while the total-discount field has focus, so the per-item
                            // watcher writing this field does not loop back.
                            if(!isDiscountRupiahItemEdit) {
                                double discount_total = StringFunc.dollarToDouble(edtCartDiscountTotalValue.getText().toString().trim());
                                double qty            = StringFunc.dollarToDouble(edtCartAmount.getText().toString().trim());

                                double price = 0;
                                if(discount_total > 0 && qty > 0){
                                    // The per-item value is derived with StringFunc.diBagi over
                                    // quantity, but the saved discount field gets the total
                                    // unchanged.
                                    price = StringFunc.diBagi(discount_total, qty);
                                }

                                edtCartDiscountItemValue.setText(StringFunc.toDollar(price));
                                // edtCartDiscountValue is what the save handler reads in both
                                // discount modes, so it must track the total discount here.
                                edtCartDiscountValue.setText(StringFunc.toDollar(discount_total));

                            }

                        }
                    }
                );

                final LinearLayout layCartDiscountItemValue  = (LinearLayout) dialog.findViewById(R.id.layCartDiscountItemValue);
                final LinearLayout layCartDiscountTotalValue = (LinearLayout) dialog.findViewById(R.id.layCartDiscountTotalValue);
                final LinearLayout layCartDiscountValue      = (LinearLayout) dialog.findViewById(R.id.layCartDiscountValue);

                // Any discount type other than "PERCENTAGE" falls through to the money layout with
                // per-item and total discount fields visible.
                boolean isSwitchChecked = false;
                EditText cartAmountType = null;
                if(mCart.getDiscountType().equals("PERCENTAGE")){
                    isSwitchChecked = true;
                    layCartDiscountItemValue.setVisibility(View.GONE);
                    layCartDiscountTotalValue.setVisibility(View.GONE);
                    layCartDiscountValue.setVisibility(View.VISIBLE);
                    // Both branches pick the quantity field as the key-listener target and the
                    // field focused at the end of setup.
                    cartAmountType = edtCartAmount;
                }else{
                    layCartDiscountItemValue.setVisibility(View.VISIBLE);
                    layCartDiscountTotalValue.setVisibility(View.VISIBLE);
                    layCartDiscountValue.setVisibility(View.GONE);
                    // Money mode restores the stored discount as the total and derives the
                    // per-item value from it when both discount and amount are positive; both
                    // discount flags are still true here, so no watcher recomputes these.
                    edtCartDiscountTotalValue.setText(StringFunc.toDollar(mCart.getDiscountValue()));
                    if(mCart.getDiscountValue() > 0 && mCart.getAmount() > 0){
                        edtCartDiscountItemValue.setText(StringFunc.toDollar(StringFunc.diBagi(mCart.getDiscountValue(), mCart.getAmount())));
                    }
                    cartAmountType = edtCartAmount;
                }

                // The switch state is set before its listener is attached, so restoring a
                // percentage discount does not clear the values shown above.
                Switch swCartDiscountType = (Switch) dialog.findViewById(R.id.swCartDiscountType);
                swCartDiscountType.setChecked(isSwitchChecked);
                // Toggling either way hides one layout, shows the other and resets all three
                // discount fields to "0", so a value entered in one mode never carries over to the
                // other.
                swCartDiscountType.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch aSwitch, boolean isChecked) {
                        if(isChecked) {
                            layCartDiscountItemValue.setVisibility(View.GONE);
                            layCartDiscountTotalValue.setVisibility(View.GONE);
                            layCartDiscountValue.setVisibility(View.VISIBLE);
                            // These resets can fire the discount watchers depending on which
                            // discount field last had focus; either way the values end at zero.
                            edtCartDiscountValue.setText("0");

                            edtCartDiscountItemValue.setText("0");
                            edtCartDiscountTotalValue.setText("0");
                            edtCartDiscountValue.setSelectAllOnFocus(true);
                            edtCartDiscountValue.requestFocus();
                        }else{
                            layCartDiscountItemValue.setVisibility(View.VISIBLE);
                            layCartDiscountTotalValue.setVisibility(View.VISIBLE);
                            layCartDiscountValue.setVisibility(View.GONE);
                            edtCartDiscountValue.setText("0");

                            edtCartDiscountItemValue.setText("0");
                            edtCartDiscountTotalValue.setText("0");
                            edtCartDiscountItemValue.setSelectAllOnFocus(true);
                            edtCartDiscountItemValue.requestFocus();
                        }
                    }
                });

                // Captures the original quantity text for restoring on Enter when the typed amount
                // is too long.
                String cartAmountStrTemp = StringFunc.toDollar(mCart.getAmount());

                final EditText amountKeyTarget = cartAmountType;
                amountKeyTarget.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {

                        String temp = amountKeyTarget.getText().toString().trim();

                        // Enter saves the form; an overly long amount is reset to the original value instead
                        if(event.getAction() == KeyEvent.ACTION_DOWN)
                        {
                            switch(keyCode)
                            {
                                case KeyEvent.KEYCODE_ENTER:
                                case KeyEvent.KEYCODE_NUMPAD_ENTER:
                                    // Enter with fewer than 10 characters saves through the
                                    // positive action; for example "12" saves, while a
                                    // 10-character entry is reset to the original amount.
                                    if(temp.length() < 10){
                                        dialog.positiveActionPerformClick();
                                    }else{

                                        // After resetting, the select-all and focus request are
                                        // posted 500 ms later on the main looper so they run after
                                        // the current key event.
                                        amountKeyTarget.setText(cartAmountStrTemp);

                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){
                                            @Override
                                            public void run() {
                                                amountKeyTarget.setSelectAllOnFocus(true);
                                                amountKeyTarget.requestFocus();
                                            }
                                        }, 500);

                                    }
                                    // Enter is consumed in both cases so the field does not also
                                    // handle it; other keys return false and keep their default
                                    // handling.
                                    return true;
                            }
                        }

                        return false;
                    }
                });

                // Copies every field into mCart before validating, so the caller's Cart holds the
                // edited values even when the check below stops the save.
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        mCart.setProductName(edtCartProductName.getText().toString().trim());
                        mCart.setAmount(StringFunc.dollarToDouble(amountKeyTarget.getText().toString().trim()));
                        mCart.setProductSalePrice(StringFunc.dollarToDouble(edtCartProductSalePrice.getText().toString().trim()));
                        mCart.setNote(edtCartNote.getText().toString().trim());
                        mCart.setDiscountValue(StringFunc.dollarToDouble(edtCartDiscountValue.getText().toString().trim()));

                        // The switch state decides the discount type sent: on means "PERCENTAGE",
                        // off means "MONEY".
                        String discType = "MONEY";
                        if(swCartDiscountType.isChecked()){
                            discType = "PERCENTAGE";
                        }

                        mCart.setDiscountType(discType);

                        // No request is made unless both quantity and unit price are positive; the
                        // dialog stays open.
                        if(mCart.getAmount() <= 0 || mCart.getProductSalePrice() <= 0){
                            return;
                        }

                        // A second tap or Enter while a request is pending is ignored.
                        if(onProcess){
                            return;
                        }

                        onProcess = true;

                        // A new client is created per save with a persistent cookie store on the
                        // context, so stored session cookies go with the post.
                        final AsyncHttpClient myClient = new AsyncHttpClient();

                        PersistentCookieStore myStore = new PersistentCookieStore(mContext);

                        myClient.setCookieStore(myStore);

                        RequestParams params = new RequestParams();
                        params.put("cart_uxid", mCart.getUxid());
                        params.put("cart_product_name", mCart.getProductName());
                        params.put("cart_product_sale_price", mCart.getProductSalePrice());
                        params.put("cart_discount_type", mCart.getDiscountType());
                        params.put("cart_discount_value", mCart.getDiscountValue());
                        params.put("cart_amount", mCart.getAmount());
                        params.put("cart_note", mCart.getNote());

                        AppPreferences appPreferences = new AppPreferences(mContext);

                        String protocolHost = appPreferences.getString("protocolHost", "https://");

                        myClient.post(protocolHost + "api.example/staf_api/rsell/cart_update/", params, new AsyncHttpResponseHandler() {

                            @Override
                            public void onRetry(int retryNo) {
                                // called when request is retried
                            }

                            @Override
                            public void onStart(){
                                // Showing the loading view also arms its dismiss callback:
                                // dismissing it clears onProcess and cancels the pending request,
                                // so the user can retry.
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
                                // onProcess is cleared before parsing, so a response that fails to
                                // parse still allows another save.
                                onProcess = false;
                                loading.hide();
                                String response = new String(responseBody);

                                try {
                                    JSONObject objResponse = new JSONObject(response);

                                    // The response must hold a "transaction" value and a
                                    // "cart_list" JSON array; a missing key or bad JSON throws,
                                    // skipping the callback.
                                    String transactionStr = objResponse.getString("transaction");
                                    mTransaction = new Transaction(transactionStr);

                                    String cartListStr = objResponse.getString("cart_list");
                                    JSONArray cartListArray = new JSONArray(cartListStr);
                                    // The list is cleared first so it holds only the carts of this
                                    // response; an empty array leaves it empty.
                                    mCartList.clear();
                                    if(cartListArray.length() > 0) {
                                        for (int i = 0; i < cartListArray.length(); i++) {
                                            String cartStr = cartListArray.getString(i);
                                            Cart cartItem = new Cart(cartStr);
                                            mCartList.add(cartItem);
                                        }
                                    }

                                    // The callback gets the instance fields themselves, not
                                    // copies.
                                    onEdit.onResponse(mTransaction, mCartList);

                                }catch (JSONException e){}

                                // The dialog closes after any successful HTTP response, even when
                                // parsing failed and the callback was not called.
                                dialog.dismiss();

                            }

                            // On failure only the loading view and guard are reset; the dialog
                            // stays open with the user's input so the save can be retried.
                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                onProcess = false;
                                loading.hide();
                            }

                        });

                    }
                });

                // The neutral action closes the dialog without posting, but mCart keeps no edits
                // unless a save was attempted earlier.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Opens the dialog with the quantity selected so typing replaces it at once.
                amountKeyTarget.setSelectAllOnFocus(true);
                amountKeyTarget.requestFocus();

            }

        };

        // The builder only describes the dialog; onBuildDone above runs when build() inflates the
        // layout.
        builder.title("Edit Retur")
                .positiveAction("SIMPAN")
                .neutralAction("TUTUP")
                .contentView(R.layout.sika_frm_rsell_cart_edit_form);

        builder.build(mContext).show();
    }

    /**
     * Implemented by the caller to receive the server's updated transaction and full cart list
     * after a successful edit.
     */
    public interface OnEdit {
        void onResponse(Transaction transaction, LinkedList<Cart> listCart);
    }

}
