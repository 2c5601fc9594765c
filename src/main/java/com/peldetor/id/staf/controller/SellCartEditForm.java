/*
 * Shows a dialog for editing one cart line of a sale (quantity, unit price, line total, discount
 * and note), filled from a Cart the caller passes in. Text watchers keep the fields in step.
 * Amount and price drive the total, the total drives a floored price, and the per-item and total
 * money discounts drive each other. Boolean fields set by focus listeners decide which watcher may
 * write, so cross-updates do not bounce back and forth. Role values from the stored login detail
 * disable or hide the price, discount, level and history controls. Saving copies the fields into
 * the Cart and posts them; the returned transaction and cart list are parsed, handed to OnEdit,
 * and the dialog closes.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Cart;
import com.peldetor.id.staf.model.Level;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Transaction;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.util.NumberUSDTextWatcher;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ImageButton;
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

import static com.norritec.myutils.StringFunc.diBagi;
import static com.norritec.myutils.StringFunc.diKali;
import static com.norritec.myutils.StringFunc.dollarToDouble;
import static com.norritec.myutils.StringFunc.toDollar;

/**
 * Keeps per-dialog editing state in plain fields shared by every listener created in open. Because
 * these fields live on the instance, a second open on the same object starts with whatever flag
 * values the previous dialog left behind.
 */
public class SellCartEditForm {
    Context mContext;
    /**
     * Replaced by the caller's Cart in open, so the save handler's setters change the caller's own
     * object rather than a separate one.
     */
    Cart mCart = new Cart();
    AppPreferences appPreferences;
    /**
     * Built from the "login_detail" preference string, with an empty string when it is absent. Its
     * role getters decide which controls open disables or hides.
     */
    LoginDetail loginDetail;

    /**
     * Focus listeners set this triple to mark whether the amount, the unit price or the total is
     * being edited. The price watcher writes only while isTotalEdit is false, and the total
     * watcher only while isSatuanEdit is false, so at most one of them recomputes the other.
     */
    boolean isAmountEdit = true;
    boolean isSatuanEdit = true;
    boolean isTotalEdit = true;
    /**
     * Set to true once the price or total text differs from the value captured when that field
     * gained focus; nothing in this class sets it back to false.
     */
    boolean isOnChange = false;
    String oldPriceValue = "";
    String oldTotalValue = "";
    /**
     * Same guard scheme for the money discount pair. The per-item watcher writes only when
     * isDiscountMoneyTotalEdit is false, and the total watcher only when isDiscountMoneyItemEdit
     * is false. Both start true, so the first values written in open trigger neither.
     */
    boolean isDiscountMoneyItemEdit = true;
    boolean isDiscountMoneyTotalEdit = true;

    /**
     * Reads the saved login detail once, at construction, so role values stored later are seen
     * only by a new instance.
     */
    public SellCartEditForm(Context context) {
        mContext = context;
        appPreferences = new AppPreferences(mContext);
        String loginString = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(loginString);
    }

    /**
     * Builds and shows the dialog. All view lookups and listeners are wired inside onBuildDone,
     * where the inflated content is available. onEdit is called only after a save whose response
     * parses.
     */
    public void open(Cart dataCart, final OnEdit onEdit) {
        mCart = dataCart;

        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                final EditText edtCartProductName = (EditText) dialog.findViewById(R.id.edtCartProductName);
                edtCartProductName.setText(mCart.getProductName());
                // The product name is shown read-only, yet it is still read back and sent on save.
                edtCartProductName.setEnabled(false);

                final EditText edtCartAmount = (EditText) dialog.findViewById(R.id.edtCartAmount);
                edtCartAmount.setText(toDollar(mCart.getAmount()));

                TextView txtCartProductUnit = (TextView) dialog.findViewById(R.id.txtCartProductUnit);
                txtCartProductUnit.setText(mCart.getProductUnit());

                final EditText edtCartProductSalePrice = (EditText) dialog.findViewById(R.id.edtCartProductSalePrice);
                // Price, total and both money discount fields get a formatting watcher before any
                // initial setText, so the starting values pass through it.
                edtCartProductSalePrice.addTextChangedListener(new NumberUSDTextWatcher(edtCartProductSalePrice));
                // The recalculating watchers on price and total are attached further down, after
                // these values are set, so filling the fields here recomputes nothing.
                edtCartProductSalePrice.setText(toDollar(mCart.getProductSalePrice()));

                final EditText edtCartProductTotalPrice = (EditText) dialog.findViewById(R.id.edtCartProductTotalPrice);
                edtCartProductTotalPrice.addTextChangedListener(new NumberUSDTextWatcher(edtCartProductTotalPrice));
                edtCartProductTotalPrice.setText(toDollar(mCart.getSaleValue()));

                final EditText edtCartDiscountItemValue = (EditText) dialog.findViewById(R.id.edtCartDiscountItemValue);
                edtCartDiscountItemValue.addTextChangedListener(new NumberUSDTextWatcher(edtCartDiscountItemValue));

                final EditText edtCartDiscountTotalValue = (EditText) dialog.findViewById(R.id.edtCartDiscountTotalValue);
                edtCartDiscountTotalValue.addTextChangedListener(new NumberUSDTextWatcher(edtCartDiscountTotalValue));

                // The combined discount field has no watcher. It is the single value saved as the
                // discount, filled directly in percentage mode or by the money watchers below.
                final EditText edtCartDiscountValue = (EditText) dialog.findViewById(R.id.edtCartDiscountValue);

                // Focusing the amount allows price-to-total recalculation and blocks
                // total-to-price, so a quantity change keeps the unit price and moves the total.
                edtCartAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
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
                        // Recomputes the total as diKali(price, amount) on every amount change; a
                        // zero, negative or unparsable amount forces the total to "0". Writing the
                        // total fires its watcher, which stays idle because isSatuanEdit is true
                        // while the amount has focus.
                        String amountStr = edtCartAmount.getText().toString().trim();
                        double amount = dollarToDouble(amountStr);
                        if (amount > 0) {
                            String priceStr = edtCartProductSalePrice.getText().toString().trim();
                            double price = dollarToDouble(priceStr);

                            double total = diKali(price, amount);
                            edtCartProductTotalPrice.setText(toDollar(total));
                        }
                        else {
                            edtCartProductTotalPrice.setText("0");
                        }

                        // This follows the discount type currently selected on the switch.
                        if (!((Switch) dialog.findViewById(R.id.swCartDiscountType)).isChecked()) {
                            String valueDiscStr = edtCartDiscountItemValue.getText().toString().trim();
                            double valueDisc = dollarToDouble(valueDiscStr);

                            if (valueDisc > 0 && amount > 0) {
                                double totalDisc = diKali(valueDisc, amount);
                                isDiscountMoneyItemEdit = true;
                                isDiscountMoneyTotalEdit = true;

                                edtCartDiscountTotalValue.setText(toDollar(totalDisc));
                                edtCartDiscountValue.setText(toDollar(totalDisc));
                            }
                        }


                    }
                });

                // Captures the price at focus time so the watcher can tell a real edit from a
                // refocus.
                edtCartProductSalePrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            isAmountEdit = false;
                            isSatuanEdit = true;
                            isTotalEdit = false;
                            oldPriceValue = edtCartProductSalePrice.getText().toString().trim();
                        }
                    }
                });
                edtCartProductSalePrice.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Skipped while the total is being edited, because then the total watcher
                        // is writing the price, and recomputing the total here would overwrite
                        // what the user types.
                        if (!isTotalEdit) {
                            String priceStr = edtCartProductSalePrice.getText().toString().trim();
                            if (!oldPriceValue.equals(priceStr)) {
                                isOnChange = true;
                            }
                            double price = dollarToDouble(priceStr);

                            String amountStr = edtCartAmount.getText().toString().trim();
                            double amount = dollarToDouble(amountStr);

                            if (price > 0 && amount > 0) {
                                double total = diKali(price, amount);
                                edtCartProductTotalPrice.setText(toDollar(total));
                            }
                            else {
                                edtCartProductTotalPrice.setText("0");
                            }


                        }

                    }
                });

                // Focusing the total reverses the direction so that only total-to-price runs, and
                // captures the total's text for change detection.
                edtCartProductTotalPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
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
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Active only while the total has focus, which is the only state where
                        // isSatuanEdit is false; the unit price is derived back from the total and
                        // the amount.
                        if (!isSatuanEdit) {
                            String totalStr = edtCartProductTotalPrice.getText().toString().trim();
                            if (!oldTotalValue.equals(totalStr)) {
                                isOnChange = true;
                            }
                            double total = dollarToDouble(totalStr);

                            String amountStr = edtCartAmount.getText().toString().trim();
                            double amount = dollarToDouble(amountStr);

                            if (total > 0 && amount > 0) {

                                double priceNew = diBagi(total, amount);
                                // The derived price is floored to a whole number, so price times
                                // amount can differ from the shown total. If diBagi(10000, 3)
                                // yields 3333.33…, the price becomes 3333 while the total still
                                // reads 10000.
                                priceNew = Math.floor(priceNew);

                                edtCartProductSalePrice.setText(toDollar(priceNew));
                            }
                            else {
                                // A zero or unparsable total or amount sets the price to "0", and
                                // a zero price prevents the save handler from sending.
                                edtCartProductSalePrice.setText("0");
                            }


                        }

                    }
                });

                final EditText edtCartNote = (EditText) dialog.findViewById(R.id.edtCartNote);
                edtCartNote.setText(mCart.getNote());

                // The stored discount is shown in the combined field whatever the mode; a value
                // that is not positive shows as "0".
                String discValueStr = "";
                if (mCart.getDiscountValue() > 0) {
                    discValueStr = toDollar(mCart.getDiscountValue());
                }
                else {
                    discValueStr = "0";
                }
                edtCartDiscountValue.setText(discValueStr);
                // Editing the per-item money discount makes it the source and stops the total
                // watcher from writing back.
                edtCartDiscountItemValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            isDiscountMoneyItemEdit = true;
                            isDiscountMoneyTotalEdit = false;
                        }
                    }
                });
                edtCartDiscountItemValue.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        // Runs while the per-item field is the source. discTotal stays 0 unless
                        // both the per-item discount and the amount are positive, so clearing
                        // either one zeroes both total fields. Writing the total field fires its
                        // watcher, which stays idle because isDiscountMoneyItemEdit is true.
                        if (!isDiscountMoneyTotalEdit) {
                            String discItemStr = edtCartDiscountItemValue.getText().toString().trim();
                            double discItem = StringFunc.dollarToDouble(discItemStr);

                            String amountStr = edtCartAmount.getText().toString().trim();
                            double amount = StringFunc.dollarToDouble(amountStr);

                            double discTotal = 0;
                            if (discItem > 0 && amount > 0) {
                                discTotal = diKali(discItem, amount);
                            }

                            // The combined field mirrors the total discount, and the save handler
                            // reads the combined field.
                            edtCartDiscountTotalValue.setText(StringFunc.toDollar(discTotal));
                            edtCartDiscountValue.setText(StringFunc.toDollar(discTotal));
                        }
                    }
                });

                // Reverse direction: focusing the discount total makes it the source for the
                // per-item value.
                edtCartDiscountTotalValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            isDiscountMoneyItemEdit = false;
                            isDiscountMoneyTotalEdit = true;
                        }
                    }
                });
                edtCartDiscountTotalValue.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        if (!isDiscountMoneyItemEdit) {
                            String discTotalStr = edtCartDiscountTotalValue.getText().toString().trim();
                            double discTotal = StringFunc.dollarToDouble(discTotalStr);

                            String amountStr = edtCartAmount.getText().toString().trim();
                            double amount = StringFunc.dollarToDouble(amountStr);

                            // The per-item value is diBagi(discTotal, amount) when both are
                            // positive, and 0 otherwise. The combined field always takes the typed
                            // total, even when the amount is zero.
                            double discItem = 0;
                            if (discTotal > 0 && amount > 0) {
                                discItem = diBagi(discTotal, amount);
                            }

                            edtCartDiscountItemValue.setText(StringFunc.toDollar(discItem));
                            edtCartDiscountValue.setText(StringFunc.toDollar(discTotal));
                        }
                    }
                });

                final LinearLayout layCartDiscountType = (LinearLayout) dialog.findViewById(R.id.layCartDiscountType);
                final LinearLayout layCartDiscountItemValue = (LinearLayout) dialog.findViewById(R.id.layCartDiscountItemValue);
                final LinearLayout layCartDiscountTotalValue = (LinearLayout) dialog.findViewById(R.id.layCartDiscountTotalValue);
                final LinearLayout layCartDiscountValue = (LinearLayout) dialog.findViewById(R.id.layCartDiscountValue);

                final Switch swCartDiscountType = (Switch) dialog.findViewById(R.id.swCartDiscountType);
                // The stored type is compared exactly with "PERCENTAGE"; any other string opens
                // the dialog in money mode.
                boolean isPercentage = (mCart.getDiscountType().equals("PERCENTAGE"));

                // Percentage mode shows only the combined value row. Money mode shows the per-item
                // and total rows and hides the combined one.
                if (isPercentage) {
                    layCartDiscountItemValue.setVisibility(View.GONE);
                    layCartDiscountTotalValue.setVisibility(View.GONE);
                    layCartDiscountValue.setVisibility(View.VISIBLE);
                }
                else {
                    layCartDiscountItemValue.setVisibility(View.VISIBLE);
                    layCartDiscountTotalValue.setVisibility(View.VISIBLE);
                    layCartDiscountValue.setVisibility(View.GONE);

                    // In money mode the stored discount value is treated as the whole line's
                    // discount. On a fresh instance both guard flags are still true here, so
                    // neither money watcher reacts.
                    edtCartDiscountTotalValue.setText(StringFunc.toDollar(mCart.getDiscountValue()));

                    // The per-item figure is derived only when the stored value and amount are
                    // both positive; otherwise the per-item field keeps no initial value.
                    if (mCart.getDiscountValue() > 0 && mCart.getAmount() > 0) {
                        double discItem = StringFunc.diBagi(mCart.getDiscountValue(), mCart.getAmount());
                        edtCartDiscountItemValue.setText(StringFunc.toDollar(discItem));
                    }

                }

                // The switch state is set before its listener is attached, so opening the dialog
                // does not clear the discount fields.
                swCartDiscountType.setChecked(isPercentage);
                swCartDiscountType.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean isChecked) {
                        // Switching mode in either direction zeroes all three discount fields, so
                        // a value from one mode never carries into the other. It then focuses the
                        // input for the new mode with its text selected.
                        if (isChecked) {
                            layCartDiscountItemValue.setVisibility(View.GONE);
                            layCartDiscountTotalValue.setVisibility(View.GONE);
                            layCartDiscountValue.setVisibility(View.VISIBLE);

                            edtCartDiscountValue.setText("0");
                            edtCartDiscountItemValue.setText("0");
                            edtCartDiscountTotalValue.setText("0");


                            edtCartDiscountValue.setSelectAllOnFocus(true);
                            edtCartDiscountValue.requestFocus();
                        } else {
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

                ImageButton buttonPriceLevel = (ImageButton) dialog.findViewById(R.id.buttonPriceLevel);
                buttonPriceLevel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A chosen price level is written into the price field. Whether the total
                        // follows depends on the current flags, since the price watcher writes
                        // only when isTotalEdit is false.
                        new PriceLevelSelectModal(mContext).open(mCart.getProductUxid(), new PriceLevelSelectModal.OnSelect() {
                            @Override
                            public void onClick(Level level) {
                                edtCartProductSalePrice.setText(toDollar(level.getPrice()));
                            }
                        });
                    }
                });

                ImageButton buttonCartHistory = (ImageButton) dialog.findViewById(R.id.buttonCartHistory);
                buttonCartHistory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Lists earlier cart lines for this product and customer. Picking one
                        // copies its unit price and discount into this dialog and keeps the
                        // current quantity.
                        new CartHistoryCustomerSelectModal(mContext).open(mCart.getProductUxid(), mCart.getCustomerUxid(), new CartHistoryCustomerSelectModal.OnSelect() {
                            @Override
                            public void onClick(Cart dataCart) {

                            boolean isPercentage = (dataCart.getDiscountType().equals("PERCENTAGE"));
                            if (isPercentage) {

                                // The price flags are set as if the price field had focus, so
                                // writing the earlier price below recomputes the total from it.
                                isAmountEdit = false;
                                isSatuanEdit = true;
                                isTotalEdit = false;
                                oldPriceValue = edtCartProductSalePrice.getText().toString().trim();


                                // Called before the discount value is written: if this flips the
                                // switch, its listener zeroes the discount fields, and the value
                                // written afterwards survives.
                                swCartDiscountType.setChecked(isPercentage);

                                edtCartDiscountValue.setText(StringFunc.toDollar(dataCart.getDiscountValue()));
                                edtCartProductSalePrice.setText(StringFunc.toDollar(dataCart.getProductSalePrice()));
                                layCartDiscountItemValue.setVisibility(View.GONE);
                                layCartDiscountTotalValue.setVisibility(View.GONE);
                                layCartDiscountValue.setVisibility(View.VISIBLE);
                            }
                            else {

                                // The switch is set first here for the same reason; the price is
                                // then written under whatever price flags are current.
                                swCartDiscountType.setChecked(isPercentage);

                                edtCartProductSalePrice.setText(StringFunc.toDollar(dataCart.getProductSalePrice()));

                                layCartDiscountItemValue.setVisibility(View.VISIBLE);
                                layCartDiscountTotalValue.setVisibility(View.VISIBLE);
                                layCartDiscountValue.setVisibility(View.GONE);

                                // Makes the per-item field the source, so writing it below fires
                                // its watcher, which recomputes the total and combined fields from
                                // the amount typed in the dialog.
                                isDiscountMoneyItemEdit = true;
                                isDiscountMoneyTotalEdit = false;

                                // The earlier per-unit discount is scaled by the cart's stored
                                // amount. The per-item watcher then overwrites the combined field
                                // using the dialog's amount, so the dialog's amount wins when the
                                // two differ.
                                double discTotal = StringFunc.diKali(dataCart.getDiscountPriceUnit(), mCart.getAmount());

                                edtCartDiscountValue.setText(StringFunc.toDollar(discTotal));
                                edtCartDiscountItemValue.setText(StringFunc.toDollar(dataCart.getDiscountPriceUnit()));


                            }

                            }
                        });
                    }
                });

                // History lookup needs a customer, so the button is hidden when the cart has none;
                // the role check below can also hide it.
                if (TextUtils.isEmpty(mCart.getCustomerUxid())) {
                    buttonCartHistory.setVisibility(View.GONE);
                }

                // Role values are compared with "0" only, and "0" means denied; any other string,
                // including an empty one, leaves the control enabled.
                if (loginDetail.getRoleChangePrice().equals("0")) {
                    edtCartProductSalePrice.setEnabled(false);
                    edtCartProductTotalPrice.setEnabled(false);
                }

                // A "0" discount role disables every discount control and hides its rows,
                // overriding the visibility set from the discount type. The existing discount
                // value is still read and sent on save.
                boolean isRoleChangeManyDiscount = (loginDetail.getRoleChangeDiscount().equals("0"));
                if (isRoleChangeManyDiscount) {
                    edtCartDiscountValue.setEnabled(false);
                    swCartDiscountType.setEnabled(false);
                    edtCartDiscountItemValue.setEnabled(false);
                    edtCartDiscountTotalValue.setEnabled(false);

                    layCartDiscountValue.setVisibility(View.GONE);
                    layCartDiscountItemValue.setVisibility(View.GONE);
                    layCartDiscountTotalValue.setVisibility(View.GONE);
                    layCartDiscountType.setVisibility(View.GONE);
                }

                if (loginDetail.getRolePickLevel().equals("0")) {
                    buttonPriceLevel.setVisibility(View.GONE);
                }

                if (loginDetail.getRolePickHistory().equals("0")) {
                    buttonCartHistory.setVisibility(View.GONE);
                }

                // Captured once at build time, so an over-long amount is reset to the quantity the
                // dialog opened with, not to the last input.
                final String amountStrTemp = toDollar(mCart.getAmount());

                // Enter submits the form; an overly long amount is reset to the original value instead
                edtCartAmount.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Enter and numpad Enter on key down are handled the same way. Text
                        // shorter than 10 characters, such as "123456789", triggers the save
                        // action; ten or more, such as "1234567890", is replaced by the opening
                        // amount. Returning true consumes the key so the field does not also
                        // handle it.
                        String amountString = edtCartAmount.getText().toString().trim();
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                                (keyCode == KeyEvent.KEYCODE_ENTER)) {

                            if (amountString.length() < 10) {
                                dialog.positiveActionPerformClick();
                            }
                            else {
                                edtCartAmount.setText(amountStrTemp);
                                // The refocus with select-all is posted 500 ms later on the main
                                // looper instead of running at once.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    public void run()
                                    {
                                        edtCartAmount.setSelectAllOnFocus(true);
                                        edtCartAmount.requestFocus();
                                    }
                                },500);
                            }

                            return true;
                        }
                        else if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                                (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {

                            if (amountString.length() < 10) {
                                dialog.positiveActionPerformClick();
                            }
                            else {
                                edtCartAmount.setText(amountStrTemp);
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    public void run()
                                    {
                                        edtCartAmount.setSelectAllOnFocus(true);
                                        edtCartAmount.requestFocus();
                                    }
                                },500);
                            }

                            return true;
                        }

                        // Other keys and all key-up events go on to the default handling.
                        return false;
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every field is copied into mCart before the validity check, so the
                        // caller's Cart holds the edited values even when nothing is sent.
                        String salePriceStr = edtCartProductSalePrice.getText().toString().trim();
                        double salePrice = dollarToDouble(salePriceStr);

                        String discValueStr = edtCartDiscountValue.getText().toString().trim();
                        double discValue = dollarToDouble(discValueStr);

                        mCart.setProductName(edtCartProductName.getText().toString().trim());
                        mCart.setAmount(dollarToDouble(edtCartAmount.getText().toString().trim()));
                        mCart.setProductSalePrice(salePrice);
                        mCart.setNote(edtCartNote.getText().toString().trim());
                        mCart.setDiscountValue(discValue);

                        // The switch, not the type the dialog opened with, decides the saved
                        // discount type; unchecked saves as "MONEY".
                        String discountType = (swCartDiscountType.isChecked()) ? "PERCENTAGE" : "MONEY";
                        mCart.setDiscountType(discountType);

                        // Only a positive amount together with a positive price is sent; otherwise
                        // the click does nothing and the dialog stays open.
                        if (mCart.getAmount() > 0 && mCart.getProductSalePrice() > 0) {
                            final LoadingView mLoadingView = new LoadingView(mContext);
                            AsyncHttpClient client = new AsyncHttpClient();
                            // The persistent cookie store lets this request carry cookies saved by
                            // earlier requests that used the same store.
                            PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                            client.setCookieStore(myCookieStore);

                            RequestParams params = new RequestParams();
                            params.put("cart_uxid", mCart.getUxid());
                            params.put("cart_product_name", mCart.getProductName());
                            params.put("cart_product_sale_price", toDollar(mCart.getProductSalePrice()));
                            params.put("cart_discount_type", mCart.getDiscountType());
                            params.put("cart_discount_value", toDollar(mCart.getDiscountValue()));
                            params.put("cart_amount", toDollar(mCart.getAmount()));
                            params.put("cart_note", mCart.getNote());

                            client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "shop-api.example/staf_api/sell/cart_update/", params, new AsyncHttpResponseHandler() {

                                @Override
                                public void onStart() {
                                    mLoadingView.show();
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                    mLoadingView.hide();
                                    // Expects a JSON object whose "transaction" member becomes a
                                    // Transaction and whose "cart_list" is an array; each
                                    // element's string becomes a Cart, kept in array order.
                                    String responseStr = new String(response);
                                    try {
                                        JSONObject jsonObject = new JSONObject(responseStr);

                                        String transactionStr = jsonObject.getString("transaction");
                                        Transaction transaction = new Transaction(transactionStr);

                                        String cartListStr = jsonObject.getString("cart_list");
                                        JSONArray jsonArray = new JSONArray(cartListStr);
                                        LinkedList<Cart> cartList = new LinkedList<>();
                                        if (jsonArray.length() > 0) {
                                            for (int index = 0; index < jsonArray.length(); index++) {
                                                String cartStr = jsonArray.getString(index);
                                                Cart cart = new Cart(cartStr);
                                                cartList.add(cart);
                                            }
                                        }


                                        // The caller gets the transaction and cart list before the
                                        // dialog closes. A response that fails to parse skips both
                                        // and leaves the dialog open.
                                        onEdit.onResponse(transaction, cartList);
                                        dialog.dismiss();

                                    } catch (JSONException e) {
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                    // On failure only the loading view is hidden; the dialog stays
                                    // open with the edited values.
                                    mLoadingView.hide();

                                }
                            });
                        }
                    }
                });

                // Closing this way leaves mCart untouched, because values are copied only in the
                // save handler.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                // Starts with the quantity focused and selected, so the amount focus listener sets
                // the first flag state.
                edtCartAmount.setSelectAllOnFocus(true);
                edtCartAmount.requestFocus();


            }
        };
        // The title and button labels are fixed strings, and this layout must provide every view
        // id looked up in onBuildDone.
        builder.title("Edit Belanja")
                .positiveAction("SIMPAN")
                .neutralAction("TUTUP")
                .contentView(R.layout.sika_frm_sell_cart_edit_form);

        builder.build(mContext).show();
    }

    /**
     * Called once per successful save with the server's transaction and full updated cart list.
     */
    public interface OnEdit {
        void onResponse(Transaction transaction, LinkedList<Cart> cartList);
    }
}
