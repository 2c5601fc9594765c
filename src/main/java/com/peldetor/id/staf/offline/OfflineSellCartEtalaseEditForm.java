/*
 * Shows a dialog for editing one cart line: a quantity field formatted by NumberUSDTextWatcher,
 * minus and plus buttons, and a note field. The positive action writes amount and note through
 * AppDataSource.cartSimpleUpdate and passes the result to onSave. The negative action hands the
 * cart to onDetail. The neutral action deletes the cart row, refreshes its transaction and passes
 * that to onDelete. Pressing Enter in the amount field triggers the positive action, unless the
 * text is ten or more characters, in which case the opening amount is restored.
 */
package com.peldetor.id.staf.offline;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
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

import java.util.LinkedList;

public class OfflineSellCartEtalaseEditForm {

    Context mContext;
    AppPreferences appPreferences;
    LoginDetail loginDetail;

    /**
     * Replaced by the Cart passed to open. The save action writes into that same object.
     */
    Cart mCart = new Cart();
    Transaction mTransaction = new Transaction();

    LinkedList<Cart> mCartList = new LinkedList<>();

    /**
     * Becomes true when the amount field gains focus and false when minus or plus is pressed,
     * which tells typed edits apart from button steps.
     */
    boolean isAmountEdit;

    /**
     * Each callback fires just before the dialog is dismissed.
     */
    public interface OnEdit {
        void onSave(TransactionCarts mTransactionCarts);

        void onDelete(TransactionCarts mTransactionCarts);

        void onDetail(Cart mCart);
    }

    public OfflineSellCartEtalaseEditForm(Context context) {
        isAmountEdit = true;
        mContext = context;
        appPreferences = new AppPreferences(mContext);
        String json = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(json);
    }

    public void open(Cart mCart, final OnEdit onEdit) {
        this.mCart = mCart;

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);

                // The font is loaded from assets on every open. Typeface.createFromAsset throws a
                // RuntimeException if the asset cannot be read.
                Typeface bebas = Typeface.createFromAsset(mContext.getAssets(), "BEBAS.ttf");

                TextView txtProductName = (TextView) dialog.findViewById(R.id.txtProductName);
                txtProductName.setTypeface(bebas);
                txtProductName.setText(mCart.getProductName());

                final EditText edtCartAmount = (EditText) dialog.findViewById(R.id.edtCartAmount);
                // The formatting watcher is attached before setText, so the initial amount also
                // passes through it.
                edtCartAmount.addTextChangedListener(new NumberUSDTextWatcher(edtCartAmount));
                edtCartAmount.setText(StringFunc.toDollar(mCart.getAmount()));

                edtCartAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (b) {
                            isAmountEdit = true;
                        }
                    }
                });

                edtCartAmount.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (isAmountEdit) {

                        } else {

                        }
                    }
                });

                final EditText edtCartNote = (EditText) dialog.findViewById(R.id.edtCartNote);
                edtCartNote.setText(mCart.getNote());

                ImageButton buttonMinus = (ImageButton) dialog.findViewById(R.id.buttonMinus);
                buttonMinus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isAmountEdit = false;
                        double amount = StringFunc.dollarToDouble(edtCartAmount.getText().toString().trim());
                        // Steps down only while the amount is above 1. For example, 3 becomes 2,
                        // and 1 stays 1.
                        if (amount > 1) {
                            edtCartAmount.setText(StringFunc.toDollar(amount - 1));
                        }
                    }
                });

                ImageButton buttonPlus = (ImageButton) dialog.findViewById(R.id.buttonPlus);
                buttonPlus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isAmountEdit = false;
                        double amount = StringFunc.dollarToDouble(edtCartAmount.getText().toString().trim());
                        // No upper bound here. Very long values are caught by the Enter-key length
                        // check, not by this button.
                        amount = amount + 1;
                        edtCartAmount.setText(StringFunc.toDollar(amount));
                    }
                });

                // Captured once, when the dialog opens, so a reset returns to the cart's original
                // amount and not to the last valid edit.
                final String amountStrTemp = StringFunc.toDollar(mCart.getAmount());
                edtCartAmount.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int i, KeyEvent keyEvent) {
                        String inputAmount = edtCartAmount.getText().toString().trim();
                        // Checking ACTION_DOWN makes one key press act once, not on both the down
                        // and the up event. The length check counts characters of the trimmed
                        // text: a 9-character entry saves, a 10-character one is replaced.
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                                i == KeyEvent.KEYCODE_ENTER) {
                            if (inputAmount.length() < 10) {
                                dialog.positiveActionPerformClick();
                            } else {
                                edtCartAmount.setText(amountStrTemp);
                                // After half a second, re-enables select-all and refocuses the
                                // field so the restored amount is ready to be overwritten.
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
                        // Numpad Enter gets exactly the same handling as the main Enter key.
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                                i == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                            if (inputAmount.length() < 10) {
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
                        // Other keys return false so the field still handles normal typing.
                        return false;
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The amount and note are written into the caller's Cart before
                        // validation, so a rejected save still leaves that object changed.
                        mCart.setAmount(StringFunc.dollarToDouble(edtCartAmount.getText().toString().trim()));
                        mCart.setNote(edtCartNote.getText().toString().trim());

                        // Saves only when both quantity and sale price are positive. Otherwise the
                        // dialog stays open and onSave is not called.
                        if (mCart.getAmount() > 0 && mCart.getProductSalePrice() > 0) {
                            AppDataSource dataSource = new AppDataSource(mContext);
                            dataSource.open();

                            // The data source stays open only for this update. The returned
                            // TransactionCarts goes straight to the caller.
                            TransactionCarts mTransactionCarts = dataSource.cartSimpleUpdate(mCart);

                            dataSource.close();

                            onEdit.onSave(mTransactionCarts);

                            dialog.dismiss();
                        }
                    }
                });

                dialog.negativeActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Hands over the cart including any edits not saved to the database, then
                        // closes without writing.
                        onEdit.onDetail(mCart);

                        dialog.dismiss();
                    }
                });

                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The delete runs before the transaction lookup and refresh, so the
                        // refresh works on data that no longer holds this cart.
                        AppDataSource dataSource = new AppDataSource(mContext);
                        dataSource.open();

                        dataSource.cartDeleteByUxid(mCart.getUxid());

                        Transaction mTransaction = dataSource.transactionInfoByUxid(mCart.getTransactionUxid());

                        TransactionCarts transactionCarts = dataSource.transactionRefresh(mTransaction);

                        dataSource.close();

                        onEdit.onDelete(transactionCarts);

                        dialog.dismiss();
                    }
                });

                // Cancelling with back or an outside tap closes the dialog without calling any
                // OnEdit callback.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                    }
                });

                // Selecting all on focus lets the first keystroke replace the current amount.
                edtCartAmount.setSelectAllOnFocus(true);
                edtCartAmount.requestFocus();
            }
        };
        // The positive action is wired to save, the negative to detail and the neutral to delete
        // in onBuildDone above.
        builder.positiveAction("SIMPAN")
                .negativeAction("DETAIL")
                .neutralAction("HAPUS")
                .contentView(R.layout.sika_frm_sell_cart_etalase_edit_form);
        builder.build(mContext).show();
    }
}
