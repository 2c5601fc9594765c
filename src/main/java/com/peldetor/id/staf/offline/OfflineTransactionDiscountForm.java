/*
 * Edits a transaction's discount in a dialog with an amount field and a switch between the
 * PERCENTAGE and MONEY types. On save, both values are written into the Transaction passed in. For
 * a SELL transaction, a discount that reaches the profit is reset to zero unless the swJualRugi
 * preference is on. The transaction is then saved through AppDataSource, and the result goes to
 * OnDiscount; cancel leaves the transaction untouched.
 */
package com.peldetor.id.staf.offline;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.database.AppDataSource;
import com.peldetor.id.staf.model.Transaction;
import com.peldetor.id.staf.model.TransactionCarts;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.Switch;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;

public class OfflineTransactionDiscountForm {
    Context mContext;

    public interface OnDiscount {
        void onResponse(TransactionCarts response);
    }

    AppPreferences appPreferences;
    /**
     * Replaced by the caller's object in open, so changes made on save are visible to the caller
     * through that shared reference.
     */
    Transaction mTransaction = new Transaction();

    public OfflineTransactionDiscountForm (Context context) {
        mContext = context;
        appPreferences = new AppPreferences(mContext);
    }

    public void open (Transaction transaction, final OnDiscount onDiscount) {

        mTransaction = transaction;

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                //layout params
                dialog.layoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );

                //WIDGETS (LIBRARY)
                final EditText edtTransactionDiscountValue = (EditText) dialog.findViewById(R.id.edtTransactionDiscountValue);
                // A zero or negative stored discount is shown as "0" rather than as a formatted
                // amount.
                if (mTransaction.getDiscountValue() > 0) {
                    edtTransactionDiscountValue.setText(StringFunc.toDollar(mTransaction.getDiscountValue()));
                } else {
                    edtTransactionDiscountValue.setText("0");
                }

                // Any type other than PERCENTAGE, including MONEY, leaves the switch off.
                boolean isPercentage = mTransaction.getDiscountType().equals("PERCENTAGE");
                // A one-element array lets the anonymous listener change the value, since captured
                // locals must be effectively final. It starts from the stored type, so saving
                // without toggling keeps that type.
                final String[] selectedType = {mTransaction.getDiscountType()};
                Switch swDiscountType = (Switch) dialog.findViewById(R.id.swTransactionDiscountType);
                swDiscountType.setChecked(isPercentage);
                swDiscountType.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch sw, boolean isChecked) {
                        // The type is kept here and written to the transaction only when saving,
                        // because the same object is shared with the caller.
                        String store = isChecked ? "PERCENTAGE" : "MONEY";
                        selectedType[0] = store;
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The formatted text is parsed back to a number. The type is applied
                        // before the loss check because that check reads getDiscountType.
                        double doubleValTemp = StringFunc.dollarToDouble(edtTransactionDiscountValue.getText().toString().trim());
                        mTransaction.setDiscountType(selectedType[0]);

                        //validasi apakah jual rugi tanpa ijin
                        double proof = doubleValTemp;
                        // The loss check is skipped when the swJualRugi preference allows selling
                        // below profit, for non-SELL transactions, and for discounts of zero or
                        // less.
                        if (!appPreferences.getBoolean("swJualRugi", false)) {
                            if (mTransaction.getType().equals("SELL")) {
                                if (doubleValTemp > 0) {
                                    // For a percentage, proof is recomputed from the percent and
                                    // getValue() with the StringFunc helpers, so the comparison
                                    // uses a figure derived from the transaction value rather than
                                    // the raw percent.
                                    if (mTransaction.getDiscountType().equals("PERCENTAGE")) {
                                        proof = StringFunc.diKali(StringFunc.diBagi(doubleValTemp, 100), mTransaction.getValue());
                                    }

                                    // A discount that reaches the profit is replaced by zero
                                    // rather than rejected. With a profit of 30,000, a MONEY
                                    // discount of 30,000 or 40,000 saves as 0, while 20,000 is
                                    // kept.
                                    if (proof >= mTransaction.getProfit()) {
                                        doubleValTemp = 0;
                                    }
                                }
                            }
                        }

                        // The value saved may be the zeroed one; no message is shown, and the
                        // dialog still closes normally.
                        mTransaction.setDiscountValue(doubleValTemp);

                        // The data source is opened just for this save and closed before the
                        // callback runs.
                        AppDataSource appDataSource = new AppDataSource(mContext);
                        appDataSource.open();
                        TransactionCarts transactionCarts = appDataSource.transactionSave(mTransaction);
                        appDataSource.close();

                        // The caller receives the TransactionCarts from transactionSave, and then
                        // the dialog closes.
                        onDiscount.onResponse(transactionCarts);

                        dialog.dismiss();
                    }
                });

                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel only dismisses; nothing is saved or reported to onDiscount.
                        dialog.dismiss();
                    }
                });

                // The amount field gets focus with its text selected, so typing replaces the old
                // value.
                edtTransactionDiscountValue.setSelectAllOnFocus(true);
                edtTransactionDiscountValue.requestFocus();
            }
        };


        builder.title("Diskon Transaksi")
                .positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_transaction_discount_form);

        Dialog dialog = builder.build(mContext);
        dialog.show();
    }
}
