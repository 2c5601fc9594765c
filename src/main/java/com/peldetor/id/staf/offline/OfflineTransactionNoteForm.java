/*
 * Shows a single-field dialog for editing a transaction's note. The field starts with the current
 * note. Saving trims the text, stores it on the given Transaction, saves it through AppDataSource
 * and passes the returned TransactionCarts to OnNote before closing. Cancel closes without
 * touching the transaction.
 */
package com.peldetor.id.staf.offline;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.database.AppDataSource;
import com.peldetor.id.staf.model.Cart;
import com.peldetor.id.staf.model.Transaction;
import com.peldetor.id.staf.model.TransactionCarts;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.widget.EditText;

import java.util.LinkedList;

public class OfflineTransactionNoteForm {

    /**
     * Called only from the save button, with the result of AppDataSource.transactionSave.
     */
    public interface OnNote{
        public void onResponse(TransactionCarts transactionCarts);
    }
    Context mContext;

    // Parameter
    Transaction mTransaction = new Transaction();
    LinkedList<Cart> mCartList = new LinkedList<>();

    public OfflineTransactionNoteForm(final Context context){
        this.mContext = context;
    }

    public void edit(final Transaction transaction, final OnNote onNote){
        // The caller's object is stored, and setNote below changes it in place.
        this.mTransaction = transaction;
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){

            @Override
            protected void onBuildDone(final Dialog dialog)
            {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final EditText edtTransactionNote = (EditText) dialog.findViewById(R.id.edtTransactionNote);
                edtTransactionNote.setText(mTransaction.getNote());

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Step 1
                        mTransaction.setNote(edtTransactionNote.getText().toString().trim());
                        // Step 2
                        AppDataSource appDataSource = new AppDataSource(mContext);
                        // Any text is accepted, and an empty or all-space entry clears the note
                        // after trimming; a data source is opened and closed around this one save
                        // on each click.
                        appDataSource.open();
                        TransactionCarts transactionCarts = appDataSource.transactionSave(mTransaction);
                        appDataSource.close();
                        // Call Back
                        onNote.onResponse(transactionCarts);
                        // Dismissed after the callback, so the caller sees the saved result while
                        // the dialog is still showing.
                        dialog.dismiss();
                    }
                });
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        dialog.dismiss();
                    }
                });

                // Selecting all on focus lets typing replace the existing note at once.
                edtTransactionNote.setSelectAllOnFocus(true);
                edtTransactionNote.requestFocus();

            }
        };

        builder.title("Edit Catatan Transaksi")
                .positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_transaction_note_form);
        builder.build(mContext).show();
    }

}
