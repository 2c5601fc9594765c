/*
 * Shows a dialog with one field for the tax percent. On save, it stores the trimmed text as the
 * default, sets the percent on the transaction and writes it through AppDataSource. The saved
 * carts then go to the caller's OnTax callback and the dialog closes. Cancel closes the dialog
 * without touching the transaction, the database or the stored default. One form object can be
 * opened more than once, because open replaces the transaction it works on.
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
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;

/**
 * Dialog that sets a sale's tax percent, remembers it as the default for later sales, and saves
 * the transaction offline; the tax value is worked out from the percent when it is saved.
 */
public class OfflineTransactionTaxForm {
    Context mContext;

    public interface OnTax {
        void onResponse(TransactionCarts transactionCarts);
    }

    AppPreferences appPreferences;
    /**
     * This empty transaction is replaced on every call to open; the save listener always uses the
     * one given last.
     */
    Transaction mTransaction = new Transaction();

    public OfflineTransactionTaxForm(Context context) {
        mContext = context;
        appPreferences = new AppPreferences(mContext);
    }

    public void open(Transaction transaction, final OnTax onTax) {

        mTransaction = transaction;

        // The field is looked up and the listeners are attached in onBuildDone, because the
        // content view set on the builder below is only present in the built dialog.
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final EditText edtTransactionTaxPercent = (EditText) dialog.findViewById(R.id.edtTransactionTaxPercent);
                // As in the online form: a positive existing percent is shown formatted, otherwise
                // the stored default, "10" when none is stored.
                String taxPercentage = appPreferences.getString("transaction_tax_default", "10");
                edtTransactionTaxPercent.setText(mTransaction.getTaxPercent() > 0 ? StringFunc.toDollar(mTransaction.getTaxPercent()) : taxPercentage);

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only surrounding spaces are removed; the text is not otherwise checked
                        // before it is stored and parsed.
                        String currentTaxPercent = edtTransactionTaxPercent.getText().toString().trim();
                        // The trimmed text becomes the default for the next sale.
                        appPreferences.saveString("transaction_tax_default", currentTaxPercent);
                        mTransaction.setTaxPercent(StringFunc.dollarToDouble(currentTaxPercent));

                        // The data source is opened just for this save and closed right after it,
                        // so no connection is held while the dialog is idle.
                        AppDataSource appDataSource = new AppDataSource(mContext);
                        appDataSource.open();
                        // transactionSave returns the TransactionCarts that are handed to the
                        // caller.
                        TransactionCarts transactionCarts = appDataSource.transactionSave(mTransaction);
                        appDataSource.close();

                        // The callback runs before the dialog is dismissed, with the carts from
                        // the save above.
                        onTax.onResponse(transactionCarts);

                        dialog.dismiss();
                    }
                });

                // Cancel only dismisses, so neither the transaction nor the stored default
                // changes.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Selecting all on focus means typing replaces the shown percent instead of adding
                // to it.
                edtTransactionTaxPercent.setSelectAllOnFocus(true);
                edtTransactionTaxPercent.requestFocus();
            }
        };

        builder.title("Pajak Transaksi")
                .positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_transaction_tax_form);

        // The dialog exists only after build, and nothing is visible until show.
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }
}
