/*
 * Shows a dialog for editing one cart line's quantity and note, then acts on it through the
 * database and reports back via OnEdit. open() stores the cart in mCart, and every listener built
 * in onBuildDone reads and writes that shared field. The positive action saves through
 * cartSimpleUpdate and passes the result to onSave. The negative action hands the cart to
 * onDetail. The neutral action deletes the row, reloads its parent transaction and passes that to
 * onDelete. Each database action opens and closes its own AppDataSource, then dismisses the dialog
 * after its callback.
 */
package com.peldetor.id.staf.offline;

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
import com.peldetor.id.staf.database.AppDataSource;
import com.peldetor.id.staf.model.Cart;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Transaction;
import com.peldetor.id.staf.model.TransactionCarts;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.util.NumberUSDTextWatcher;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ImageButton;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;

public class OfflineSellCartSimpleEditForm {
    AppPreferences appPreferences;
    LoginDetail loginDetail;
    /**
     * Replaced by the cart passed to open(); listeners read this field rather than a captured
     * copy, so a later open() on the same instance changes which cart an already-open dialog works
     * on.
     */
    Cart mCart = new Cart();
    /**
     * Set true when the amount field gains focus and false on each plus or minus click; the shown
     * code reads it only inside the amount field's afterTextChanged check.
     */
    boolean isAmountEdit = true;
    Context mContext;

    /**
     * Each callback fires just before its dialog is dismissed: onSave gets the result of
     * cartSimpleUpdate, onDelete gets the refreshed parent transaction, and onDetail gets mCart
     * without the field edits applied.
     */
    public interface OnEdit {
        public void onDelete(TransactionCarts transactionCarts);
        public void onDetail(Cart cart);
        public void onSave(TransactionCarts transactionCarts);
    }

    /**
     * The stored login detail is read once here; an absent preference reaches LoginDetail as an
     * empty string.
     */
    public OfflineSellCartSimpleEditForm(Context context) {
        this.mContext = context;
        appPreferences = new AppPreferences(mContext);
        String loginDetailStr = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(loginDetailStr);
    }

    public void open(Cart cart, final OnEdit onEdit) {
        mCart = cart;

        final Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {

            @Override
            protected void onBuildDone(final Dialog dialog) {
                // Full width, height fitted to the content layout.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // The font asset is loaded each time a dialog is built and shared by the product
                // name and price views.
                Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), "BEBAS.ttf");

                // Items
                TextView txtProductName = (TextView) dialog.findViewById(R.id.txtProductName);
                txtProductName.setTypeface(typeFace);
                txtProductName.setText(mCart.getProductName());

                TextView txtCurrency = (TextView) dialog.findViewById(R.id.txtCurrency);
                txtCurrency.setText("Rp");

                TextView txtProductPrice = (TextView) dialog.findViewById(R.id.txtProductPrice);
                txtProductPrice.setTypeface(typeFace);
                txtProductPrice.setText(StringFunc.toRupiah(mCart.getProductSalePrice()));

                TextView txtProductUnit = (TextView) dialog.findViewById(R.id.txtProductUnit);
                txtProductUnit.setText("/" + mCart.getProductUnit());

                final EditText edtCartAmount = (EditText) dialog.findViewById(R.id.edtCartAmount);
                // The formatting watcher is attached before the initial setText, so that first
                // write also passes through it.
                edtCartAmount.addTextChangedListener(new NumberUSDTextWatcher(edtCartAmount));
                edtCartAmount.setText(StringFunc.toDollar(mCart.getAmount()));
                edtCartAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (b) {
                            isAmountEdit=true;
                        }
                    }
                });

                edtCartAmount.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (isAmountEdit) {
                        }
                    }
                });

                final EditText edtCartNote = (EditText) dialog.findViewById(R.id.edtCartNote);
                edtCartNote.setText(mCart.getNote());

                final ImageButton buttonMinus = (ImageButton) dialog.findViewById(R.id.buttonMinus);
                buttonMinus.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        isAmountEdit=false;
                        // The displayed, formatted text is parsed back to a number, so the step
                        // works on whatever the user last typed.
                        String amountStr = edtCartAmount.getText().toString().trim();
                        double amount = StringFunc.dollarToDouble(amountStr);
                        // Only values above 1 are lowered: 3 becomes 2, 1 stays 1, but 1.5 becomes
                        // 0.5.
                        if (amount > 1) {
                            amount -= 1;
                            edtCartAmount.setText(StringFunc.toDollar(amount));
                        }
                    }
                });
                ImageButton buttonPlus = (ImageButton) dialog.findViewById(R.id.buttonPlus);
                buttonPlus.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        isAmountEdit=false;
                        String amountStr = edtCartAmount.getText().toString().trim();
                        double amount = StringFunc.dollarToDouble(amountStr);
                        // No upper bound here; an overlong result is caught by the Enter-key
                        // length check.
                        amount += 1;
                        edtCartAmount.setText(StringFunc.toDollar(amount));
                    }
                });

                // Captured once at build time, so an overlong entry is reset to the amount the
                // cart had when the dialog opened, not to the last valid edit.
                final String amountStrTemp = StringFunc.toDollar(mCart.getAmount());
                edtCartAmount.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View view, int keyCode, KeyEvent event) {
                        String amountStr = edtCartAmount.getText().toString().trim();
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            // The limit counts characters of the formatted text, including any
                            // separators the formatter inserts; for example "123456789" (9
                            // characters) submits, while a 10-character string is reset.
                            if (amountStr.length() < 10) {
                                dialog.positiveActionPerformClick();
                            } else {
                                edtCartAmount.setText(amountStrTemp);
                                // After a 500 ms delay the field is refocused with select-all on,
                                // so the restored amount is selected and the next keystroke
                                // replaces it.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    public void run() {
                                        edtCartAmount.setSelectAllOnFocus(true);
                                        edtCartAmount.requestFocus();
                                    }
                                }, 500);
                            }
                            // Returning true consumes the Enter press so the field does not also
                            // handle it.
                            return true;
                        }
                        // The keypad Enter key takes the same submit-or-reset path as the main
                        // Enter key.
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                            if (amountStr.length() < 10) {
                                dialog.positiveActionPerformClick();
                            } else {
                                edtCartAmount.setText(amountStrTemp);
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    public void run() {
                                        edtCartAmount.setSelectAllOnFocus(true);
                                        edtCartAmount.requestFocus();
                                    }
                                }, 500);
                            }
                            return true;
                        }
                        // All other keys and key-up events pass through to normal editing.
                        return false;
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String amountStr = edtCartAmount.getText().toString().trim();
                        double amount = StringFunc.dollarToDouble(amountStr);

                        // Amount and note are written into mCart before validation, so the
                        // caller's cart holds the edits even when the check below rejects the
                        // save.
                        mCart.setAmount(amount);
                        mCart.setNote(edtCartNote.getText().toString().trim());

                        // With a zero or negative amount, or a product price of zero, nothing is
                        // written and the dialog stays open.
                        if ((mCart.getAmount() > 0) && (mCart.getProductSalePrice() > 0)) {
                            // SAVE
                            AppDataSource appDataSource = new AppDataSource(mContext);
                            appDataSource.open();
                            TransactionCarts transactionCarts = appDataSource.cartSimpleUpdate(mCart);
                            appDataSource.close();
                            onEdit.onSave(transactionCarts);
                            dialog.dismiss();
                        }
                    }
                });
                dialog.negativeActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The cart is passed as it stands; field edits are not applied here,
                        // except those a rejected save already wrote into mCart.
                        onEdit.onDetail(mCart);
                        dialog.dismiss();
                    }
                });
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // DELETE
                        AppDataSource appDataSource = new AppDataSource(mContext);
                        appDataSource.open();
                        // Order matters: the row is deleted first, then the parent transaction is
                        // looked up by the cart's transaction uxid and refreshed, so the
                        // TransactionCarts passed on reflects the deletion.
                        appDataSource.cartDeleteByUxid(mCart.getUxid());
                        Transaction transaction = appDataSource.transactionInfoByUxid(mCart.getTransactionUxid());
                        TransactionCarts transactionCarts = appDataSource.transactionRefresh(transaction);
                        appDataSource.close();
                        onEdit.onDelete(transactionCarts);
                        dialog.dismiss();
                    }
                });


                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                    }
                });

                // Select-all on focus lets the first typed digit replace the current amount.
                edtCartAmount.setSelectAllOnFocus(true);
                edtCartAmount.requestFocus();


            }
        };

        // The three action labels and the content layout are set on the builder before
        // build(mContext) creates the dialog.
        builder.positiveAction("SIMPAN")
                .negativeAction("DETAIL")
                .neutralAction("HAPUS")
                .contentView(R.layout.sika_frm_sell_cart_edit_simple_form);

        final Dialog dialog = builder.build(mContext);
        dialog.show();
    }


}
