/*
 * Shows a dialog for editing one offline sales cart line and writes the edited Cart back through
 * AppDataSource. open builds the dialog and fills its fields from the given Cart. It wires text
 * watchers that keep quantity, unit price and line total in step, and keep the per-item and total
 * money discounts in step. Focus listeners set shared boolean fields that decide which of those
 * watchers may recompute. Role values from the stored login detail disable or hide the price,
 * discount, level and history controls. Saving clamps price and discount, changes the passed Cart
 * in place, stores it and hands the result to the OnEdit callback before dismissing.
 */
package com.peldetor.id.staf.offline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.database.AppDataSource;
import com.peldetor.id.staf.model.Cart;
import com.peldetor.id.staf.model.Level;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Transaction;
import com.peldetor.id.staf.model.TransactionCarts;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.util.NumberUSDTextWatcher;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ImageButton;
import com.norritec.mymaterial.widget.Switch;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;

import java.util.LinkedList;

/**
 * Holds the edit state for the dialog built by open; the flag fields are shared by every listener
 * created there and keep their values between calls on the same instance.
 */
public class OfflineSellCartEditForm {
    Context mContext;
    Loading loading;
    AppPreferences appPreferences;
    LoginDetail loginDetail;
    Cart mCart = new Cart();
    Transaction mTransaction = new Transaction();
    LinkedList<Cart> mCartList = new LinkedList<Cart>();
    /**
     * Direction flags for the quantity, price and total fields, set by the focus listeners. The
     * price watcher runs only while isTotalEdit is false and the total watcher only while
     * isSatuanEdit is false, so a field written by one watcher does not recompute the field that
     * triggered it.
     */
    boolean isAmountEdit = true;
    boolean isSatuanEdit = true;
    boolean isTotalEdit = true;
    /**
     * Set when the price or total text differs from the text captured when that field gained
     * focus.
     */
    boolean isOnChange = false;
    /**
     * Texts captured when the price or total field gains focus, compared in the watchers to tell a
     * real edit from an unchanged one.
     */
    String oldPriceValue = "";
    String oldTotalValue = "";
    /**
     * Same scheme for the money discount pair: the item watcher runs only while
     * isDiscountMoneyTotalEdit is false, and the total watcher only while isDiscountMoneyItemEdit
     * is false. Setting both true silences both watchers.
     */
    boolean isDiscountMoneyItemEdit = true;
    boolean isDiscountMoneyTotalEdit = true;
    /**
     * Receives the TransactionCarts returned by AppDataSource.cartUpdate after a successful save.
     */
    public interface OnEdit {
        void onResponse(TransactionCarts modelAPI);
    }

    /**
     * Reads the login detail string from AppPreferences once, so a later role change is seen only
     * by a new instance.
     */
    public OfflineSellCartEditForm(Context mContext) {
        this.mContext = mContext;
        loading = new Loading(mContext);
        appPreferences = new AppPreferences(mContext);
        loginDetail = new LoginDetail(appPreferences.getString("login_detail", ""));
    }

    /**
     * Keeps a reference to the given Cart and edits that object in place on save, so the caller's
     * Cart already holds the new values when the callback fires. All view work happens in
     * onBuildDone, once the dialog's content view exists.
     */
    public void open(Cart mCart, OnEdit onEdit) {
        this.mCart = mCart;
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                EditText edtCartProductName = (EditText) dialog.findViewById(R.id.edtCartProductName);
                edtCartProductName.setText(mCart.getProductName());
                edtCartProductName.setEnabled(false);
                EditText edtCartAmount = (EditText) dialog.findViewById(R.id.edtCartAmount);
                edtCartAmount.setText(StringFunc.toDollar(mCart.getAmount()));
                TextView txtCartProductUnit = (TextView) dialog.findViewById(R.id.txtCartProductUnit);
                txtCartProductUnit.setText(mCart.getProductUnit());
                EditText edtCartProductSalePrice = (EditText) dialog.findViewById(R.id.edtCartProductSalePrice);
                // NumberUSDTextWatcher is attached before the initial setText so the loaded price
                // is formatted like typed input. The recompute watchers are added further down, so
                // these initial setText calls trigger no recompute.
                edtCartProductSalePrice.addTextChangedListener(new NumberUSDTextWatcher(edtCartProductSalePrice));
                edtCartProductSalePrice.setText(StringFunc.toDollar(mCart.getProductSalePrice()));
                EditText edtCartProductTotalPrice = (EditText) dialog.findViewById(R.id.edtCartProductTotalPrice);
                edtCartProductTotalPrice.addTextChangedListener(new NumberUSDTextWatcher(edtCartProductTotalPrice));
                edtCartProductTotalPrice.setText(StringFunc.toDollar(mCart.getSaleValue()));
                EditText edtCartDiscountItemValue = (EditText) dialog.findViewById(R.id.edtCartDiscountItemValue);
                edtCartDiscountItemValue.addTextChangedListener(new NumberUSDTextWatcher(edtCartDiscountItemValue));
                EditText edtCartDiscountTotalValue = (EditText) dialog.findViewById(R.id.edtCartDiscountTotalValue);
                edtCartDiscountTotalValue.addTextChangedListener(new NumberUSDTextWatcher(edtCartDiscountTotalValue));
                EditText edtCartDiscountValue = (EditText) dialog.findViewById(R.id.edtCartDiscountValue);
                // Focusing quantity sets quantity mode: the price watcher may rewrite the total,
                // and the total watcher stays silent.
                edtCartAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus) {
                            isAmountEdit = true;
                            isSatuanEdit = true;
                            isTotalEdit = false;
                        }
                    }
                });
                // Recomputes the line total from the current price and quantity on every quantity
                // change; an empty, zero or negative quantity writes "0" as the total. Writing the
                // total fires its watcher, which stays silent while isSatuanEdit is true, as
                // quantity focus leaves it.
                edtCartAmount.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}

                    @Override
                    public void afterTextChanged(Editable s) {
                        double amount = StringFunc.dollarToDouble(edtCartAmount.getText().toString().trim());
                        if(amount > 0) {
                            double totalValue = StringFunc.diKali(StringFunc.dollarToDouble(edtCartProductSalePrice.getText().toString().trim()), amount);
                            edtCartProductTotalPrice.setText(StringFunc.toDollar(totalValue));
                        }else{
                            edtCartProductTotalPrice.setText("0");
                        }

                        // A percentage discount does not scale with the amount, so only the money
                        // discount total (the type on the switch) is recomputed when the amount changes.
                        if(!((Switch) dialog.findViewById(R.id.swCartDiscountType)).isChecked()) {
                            double discountItem = StringFunc.dollarToDouble(edtCartDiscountItemValue.getText().toString().trim());
                            if (discountItem > 0 && amount > 0) {
                                // Both flags are set true so that writing the discount total below
                                // fires neither discount watcher. They stay true until a discount
                                // field gains focus. A zero item discount or zero quantity leaves
                                // the discount fields as they are.
                                isDiscountMoneyItemEdit = true;
                                isDiscountMoneyTotalEdit = true;
                                double discountTotal = StringFunc.diKali(discountItem, amount);
                                edtCartDiscountTotalValue.setText(StringFunc.toDollar(discountTotal));
                                edtCartDiscountValue.setText(StringFunc.toDollar(discountTotal));
                            }
                        }
                    }
                });
                // Focusing the unit price switches to price mode and remembers its text, so the
                // watcher can tell whether it really changed.
                edtCartProductSalePrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus) {
                            isAmountEdit = false;
                            isSatuanEdit = true;
                            isTotalEdit = false;
                            oldPriceValue = edtCartProductSalePrice.getText().toString().trim();
                        }
                    }
                });
                // In price mode, rewrites the total from price and quantity; a non-positive price
                // or quantity writes "0". This watcher is also reached when the price-level and
                // history picks set the price text directly.
                edtCartProductSalePrice.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Skipped in total mode, because there the total watcher writes the price,
                        // and this watcher must not write the total back.
                        if(!isTotalEdit) {
                            String price = edtCartProductSalePrice.getText().toString().trim();
                            if(!oldPriceValue.equals(price)) {
                                isOnChange = true;
                            }
                            double priceValue = StringFunc.dollarToDouble(price);
                            double amount = StringFunc.dollarToDouble(edtCartAmount.getText().toString().trim());
                            if(priceValue > 0 && amount > 0) {
                                double totalPrice = StringFunc.diKali(priceValue, amount);
                                edtCartProductTotalPrice.setText(StringFunc.toDollar(totalPrice));
                            }else{
                                edtCartProductTotalPrice.setText("0");
                            }
                        }
                    }
                });
                // Focusing the total switches to total mode: the total watcher derives the unit
                // price and the price watcher stays silent.
                edtCartProductTotalPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus) {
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
                        // Runs only in total mode and derives the unit price from the total and
                        // quantity; a non-positive total or quantity writes "0" as the price.
                        if(!isSatuanEdit) {
                            String total = edtCartProductTotalPrice.getText().toString().trim();
                            if(!oldTotalValue.equals(total)) {
                                isOnChange = true;
                            }
                            double totalValue = StringFunc.dollarToDouble(total);
                            double amount = StringFunc.dollarToDouble(edtCartAmount.getText().toString().trim());
                            if(totalValue > 0 && amount > 0) {
                                double price = StringFunc.diBagi(totalValue, amount);
                                // Floors the derived price to a whole number, so a result of
                                // 3333.33 is shown as 3333.
                                price = Math.floor(price);
                                edtCartProductSalePrice.setText(StringFunc.toDollar(price));
                            }else{
                                edtCartProductSalePrice.setText("0");
                            }
                        }
                    }
                });
                EditText edtCartNote = (EditText) dialog.findViewById(R.id.edtCartNote);
                edtCartNote.setText(mCart.getNote());
                // The single discount field shows "0" unless the stored discount is positive. It
                // is the field read at save time for both discount types.
                String discountEdtText = "0";
                if(mCart.getDiscountValue() > 0){
                    discountEdtText = StringFunc.toDollar(mCart.getDiscountValue());
                }
                edtCartDiscountValue.setText(discountEdtText);
                // Focusing the per-item money discount lets its watcher drive the total and stops
                // the total watcher from writing back.
                edtCartDiscountItemValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus) {
                            isDiscountMoneyItemEdit = true;
                            isDiscountMoneyTotalEdit = false;
                        }
                    }
                });
                // In item mode, writes the discount total derived from the per-item value and
                // quantity into both the total field and the single discount field read at save. A
                // non-positive item value or quantity writes zero to both.
                edtCartDiscountItemValue.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}

                    @Override
                    public void afterTextChanged(Editable s) {
                        if(!isDiscountMoneyTotalEdit) {
                            double discountItems = StringFunc.dollarToDouble(edtCartDiscountItemValue.getText().toString().trim());
                            double amounts = StringFunc.dollarToDouble(edtCartAmount.getText().toString().trim());
                            double discountTotal = 0;
                            if (discountItems > 0 && amounts > 0) {
                                discountTotal = StringFunc.diKali(discountItems, amounts);
                            }
                            edtCartDiscountTotalValue.setText(StringFunc.toDollar(discountTotal));
                            edtCartDiscountValue.setText(StringFunc.toDollar(discountTotal));
                        }
                    }
                });
                // Focusing the money discount total makes the total the driver and keeps the item
                // watcher silent.
                edtCartDiscountTotalValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus) {
                            isDiscountMoneyItemEdit = false;
                            isDiscountMoneyTotalEdit = true;
                        }
                    }
                });
                // In total mode, derives the per-item discount from the total and quantity, and
                // copies the typed total into the discount field read at save. A non-positive
                // total or quantity sets the per-item value to zero while the total is still
                // copied.
                edtCartDiscountTotalValue.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}

                    @Override
                    public void afterTextChanged(Editable s) {
                        if(!isDiscountMoneyItemEdit) {
                            double discountTotal = StringFunc.dollarToDouble(edtCartDiscountTotalValue.getText().toString().trim());
                            double amounts = StringFunc.dollarToDouble(edtCartAmount.getText().toString().trim());
                            double discountItems = 0;
                            if (discountTotal > 0 && amounts > 0) {
                                discountItems = StringFunc.diBagi(discountTotal, amounts);
                            }
                            edtCartDiscountItemValue.setText(StringFunc.toDollar(discountItems));
                            edtCartDiscountValue.setText(StringFunc.toDollar(discountTotal));
                        }
                    }
                });
                LinearLayout layCartDiscountType = (LinearLayout) dialog.findViewById(R.id.layCartDiscountType);
                LinearLayout layCartDiscountItemValue = (LinearLayout) dialog.findViewById(R.id.layCartDiscountItemValue);
                LinearLayout layCartDiscountTotalValue = (LinearLayout) dialog.findViewById(R.id.layCartDiscountTotalValue);
                LinearLayout layCartDiscountValue = (LinearLayout) dialog.findViewById(R.id.layCartDiscountValue);
                // The initial layout follows the stored discount type. Percentage shows only the
                // single discount field. Any other type shows the per-item and total money pair,
                // prefilled with the stored total and, when discount and quantity are positive,
                // the derived per-item value. On a new instance both discount flags start true, so
                // these setText calls fire no recompute.
                boolean isPercentage = mCart.getDiscountType().equals("PERCENTAGE");
                if(isPercentage){
                    layCartDiscountItemValue.setVisibility(View.GONE);
                    layCartDiscountTotalValue.setVisibility(View.GONE);
                    layCartDiscountValue.setVisibility(View.VISIBLE);
                }else{
                    layCartDiscountItemValue.setVisibility(View.VISIBLE);
                    layCartDiscountTotalValue.setVisibility(View.VISIBLE);
                    layCartDiscountValue.setVisibility(View.GONE);
                    edtCartDiscountTotalValue.setText(StringFunc.toDollar(mCart.getDiscountValue()));
                    if(mCart.getDiscountValue() > 0 && mCart.getAmount() > 0){
                        edtCartDiscountItemValue.setText(StringFunc.toDollar(StringFunc.diBagi(mCart.getDiscountValue(), mCart.getAmount())));
                    }
                }
                Switch swCartDiscountType = (Switch) dialog.findViewById(R.id.swCartDiscountType);
                // The initial check state is set before the listener is attached, so opening the
                // dialog does not clear the loaded discount.
                swCartDiscountType.setChecked(isPercentage);
                // Any change of discount type clears all three discount fields, shows the matching
                // layout and focuses the field to type in. For the money type, that focus also
                // runs the item field's focus listener and puts the pair into item mode.
                swCartDiscountType.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean isChecked) {
                        if(isChecked) {
                            layCartDiscountItemValue.setVisibility(View.GONE);
                            layCartDiscountTotalValue.setVisibility(View.GONE);
                            layCartDiscountValue.setVisibility(View.VISIBLE);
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
                // Lets the user pick a price level for the product. The chosen level's price is
                // written to the price field, whose watcher recomputes the total only outside
                // total mode.
                ImageButton buttonPriceLevel = (ImageButton) dialog.findViewById(R.id.buttonPriceLevel);
                buttonPriceLevel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the cart's stored sale price, not the price currently typed in
                        // the form.
                        new OfflinePriceLevelSelectModal(mContext).open(mCart.getProductUxid(), mCart.getProductSalePrice(), new OfflinePriceLevelSelectModal.OnSelect() {
                            @Override
                            public void onClick(Level modelAPI) {
                                edtCartProductSalePrice.setText(StringFunc.toDollar(modelAPI.getPrice()));
                            }
                        });
                    }
                });
                // Loads a past cart line of this product for the same customer and copies its
                // price and discount into the form.
                ImageButton buttonCartHistory = (ImageButton) dialog.findViewById(R.id.buttonCartHistory);
                buttonCartHistory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new OfflineCartHistoryCustomerSelectModal(mContext).open(mCart.getProductUxid(), mCart.getCustomerUxid(), new OfflineCartHistoryCustomerSelectModal.OnSelect() {
                            @Override
                            public void onClick(Cart modelAPI) {
                                // In the percentage branch, price mode is forced and oldPriceValue
                                // is captured first, so setting the price below recomputes the
                                // total. The switch is set before the discount value because its
                                // listener clears the discount fields.
                                boolean isCartPercentage = modelAPI.getDiscountType().equals("PERCENTAGE");
                                if(isCartPercentage){
                                    isAmountEdit = false;
                                    isSatuanEdit = true;
                                    isTotalEdit = false;
                                    oldPriceValue = edtCartProductSalePrice.getText().toString().trim();
                                    swCartDiscountType.setChecked(isCartPercentage);
                                    edtCartDiscountValue.setText(StringFunc.toDollar(modelAPI.getDiscountValue()));
                                    edtCartProductSalePrice.setText(StringFunc.toDollar(modelAPI.getProductSalePrice()));
                                    layCartDiscountItemValue.setVisibility(View.GONE);
                                    layCartDiscountTotalValue.setVisibility(View.GONE);
                                    layCartDiscountValue.setVisibility(View.VISIBLE);
                                }else{
                                    // In the money branch, the switch change clears the discount
                                    // fields first. The item flags are then forced so that writing
                                    // the per-item value fires the item watcher. That watcher
                                    // recomputes the total and the saved discount from the
                                    // quantity in the field, overriding the direct write just
                                    // before it.
                                    swCartDiscountType.setChecked(isCartPercentage);
                                    edtCartProductSalePrice.setText(StringFunc.toDollar(modelAPI.getProductSalePrice()));
                                    layCartDiscountItemValue.setVisibility(View.VISIBLE);
                                    layCartDiscountTotalValue.setVisibility(View.VISIBLE);
                                    layCartDiscountValue.setVisibility(View.GONE);
                                    isDiscountMoneyItemEdit = true;
                                    isDiscountMoneyTotalEdit = false;
                                    // This direct value uses the Cart's stored quantity rather
                                    // than the quantity field.
                                    double discountTotal = StringFunc.diKali(modelAPI.getDiscountPriceUnit(), mCart.getAmount());
                                    edtCartDiscountValue.setText(StringFunc.toDollar(discountTotal));
                                    edtCartDiscountItemValue.setText(StringFunc.toDollar(modelAPI.getDiscountPriceUnit()));
                                }
                            }
                        });
                    }
                });
                // History is hidden when the cart has no customer id; the role check below can
                // also hide it.
                if(TextUtils.isEmpty(mCart.getCustomerUxid())){
                    buttonCartHistory.setVisibility(View.GONE);
                }
                // ---------------------------------------ROLE-----------------------------------------
                if(loginDetail.getRoleChangePrice().equals("0")){
                    // A price role of "0" stops the user typing a price or total. The level and
                    // history pickers, when shown, still set the price.
                    edtCartProductSalePrice.setEnabled(false);
                    edtCartProductTotalPrice.setEnabled(false);
                }
                // A discount role of "0" disables and hides every discount control, including the
                // type switch. The single discount field is still read at save, and the quantity
                // watcher can still rewrite it for a money discount.
                boolean isDiscountRoleDenied = loginDetail.getRoleChangeDiscount().equals("0");
                if(isDiscountRoleDenied){
                    edtCartDiscountValue.setEnabled(false);
                    swCartDiscountType.setEnabled(false);
                    edtCartDiscountItemValue.setEnabled(false);
                    edtCartDiscountTotalValue.setEnabled(false);
                    layCartDiscountValue.setVisibility(View.GONE);
                    layCartDiscountItemValue.setVisibility(View.GONE);
                    layCartDiscountTotalValue.setVisibility(View.GONE);
                    layCartDiscountType.setVisibility(View.GONE);
                }
                if(loginDetail.getRolePickLevel().equals("0")){
                    buttonPriceLevel.setVisibility(View.GONE);
                }
                if(loginDetail.getRolePickHistory().equals("0")){
                    buttonCartHistory.setVisibility(View.GONE);
                }
                // Quantity text as formatted when the dialog opened, used to undo an over-long
                // entry.
                final String amountStrTemp = StringFunc.toDollar(mCart.getAmount());
                edtCartAmount.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        final String amountStr = edtCartAmount.getText().toString().trim();
                        // Enter saves through the positive action when the quantity text is
                        // shorter than 10 characters. Otherwise the text is reset and, after 500
                        // ms, refocused with all of it selected. For example, "123456789" (9
                        // characters) saves, while "1234567890" (10) is reset. Returning true
                        // consumes the key.
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            if(amountStr.length() < 10) {
                                dialog.positiveActionPerformClick();
                            }else{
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
                        // The numeric keypad Enter key follows the same rule as the main Enter
                        // key.
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                            if (amountStr.length() < 10) {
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
                // On save: read and clamp the price, decide whether the line counts as a manual
                // edit, write the fields into the Cart, check the discount against the base price,
                // and store the Cart only when quantity and price are positive.
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        double salePrice = StringFunc.dollarToDouble(edtCartProductSalePrice.getText().toString().trim());
                        // Unless the stored "swJualRugi" preference is true, a price below the
                        // base price is raised. It becomes the cart's stored sale price if that
                        // exceeds the base price, and the base price otherwise. With base 1000 and
                        // a typed 900, a stored price of 1200 gives 1200 and a stored price of 950
                        // gives 1000.
                        boolean isSellBelowCost = appPreferences.getBoolean("swJualRugi", false);
                        if(!isSellBelowCost && salePrice < mCart.getProductBasePrice()) {
                            if(mCart.getProductSalePrice() > mCart.getProductBasePrice()){
                                salePrice = mCart.getProductSalePrice();
                            }else{
                                salePrice = mCart.getProductBasePrice();
                            }
                        }
                        double discountValue = StringFunc.dollarToDouble(edtCartDiscountValue.getText().toString().trim());
                        // Computed before the setters below change mCart, so the comparison uses
                        // the values the line had when the dialog opened. The line counts as a
                        // manual edit unless StringFunc.diCompare reports a match for both price
                        // and discount.
                        boolean isManualEdit = true;
                        if(StringFunc.diCompare(mCart.getProductSalePrice(), salePrice)
                                && StringFunc.diCompare(mCart.getDiscountValue(), discountValue)){
                            isManualEdit = false;
                        }
                        // The Cart is changed here even if the positive-amount check below then
                        // skips saving; in that case the dialog stays open.
                        mCart.setProductName(edtCartProductName.getText().toString().trim());
                        mCart.setAmount(StringFunc.dollarToDouble(edtCartAmount.getText().toString().trim()));
                        mCart.setProductSalePrice(salePrice);
                        mCart.setNote(edtCartNote.getText().toString().trim());
                        String discountType = "MONEY";
                        if(swCartDiscountType.isChecked()){
                            discountType = "PERCENTAGE";
                        }
                        // The discount is checked against the base price only when it is positive
                        // and selling below cost is not allowed. The unit price after discount
                        // comes from the percentage of the clamped price, or from the money total
                        // spread over the quantity. When the quantity is zero, the money total is
                        // not spread.
                        if(discountValue > 0) {
                            if(!isSellBelowCost) {
                                double discountPriceUnit = 0;
                                if (discountType.equals("PERCENTAGE")) {
                                    double diskon = StringFunc.diBagi(discountValue, 100);
                                    diskon = StringFunc.diKali(diskon, salePrice);
                                    discountPriceUnit = StringFunc.diKurangi(salePrice, diskon);
                                } else {
                                    if (mCart.getAmount() > 0) {
                                        double diskon = StringFunc.diBagi(discountValue, mCart.getAmount());
                                        discountPriceUnit = StringFunc.diKurangi(salePrice, diskon);
                                    } else {
                                        discountPriceUnit = StringFunc.diKurangi(salePrice, 0.0);
                                    }
                                }
                                // a discount that would push the unit price below the base price is dropped
                                if (discountPriceUnit < mCart.getProductBasePrice()) {
                                    discountValue = 0;
                                }
                            }
                        }
                        mCart.setDiscountValue(discountValue);
                        mCart.setDiscountType(discountType);
                        // A zero or negative quantity, or a non-positive price, leaves the dialog
                        // open with nothing stored. manualEdit is stored as the string "1" or "0".
                        if(mCart.getAmount() > 0 && mCart.getProductSalePrice() > 0) {
                            String manualEdit = "0";
                            if(isManualEdit){
                                manualEdit = "1";
                            }
                            mCart.setManualEdit(manualEdit);
                            // Opens the data source only for this one update and closes it before
                            // calling back and dismissing.
                            AppDataSource dataSource = new AppDataSource(mContext);
                            dataSource.open();
                            TransactionCarts modelAPI = dataSource.cartUpdate(mCart);
                            dataSource.close();
                            onEdit.onResponse(modelAPI);
                            dialog.dismiss();
                        }
                    }
                });
                // The neutral action closes without saving; only the positive action writes to the
                // Cart.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Focusing quantity last puts the form into quantity mode through its focus
                // listener and selects the text for overwriting.
                edtCartAmount.setSelectAllOnFocus(true);
                edtCartAmount.requestFocus();
            }
        };
        // The title, button labels and content layout set here supply the views looked up in
        // onBuildDone; build then shows the dialog.
        builder.title("Edit Belanja").positiveAction("SIMPAN").neutralAction("TUTUP").contentView(R.layout.sika_frm_sell_cart_edit_form);
        builder.build(mContext).show();
    }
}
