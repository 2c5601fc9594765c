/*
 * Shows a dialog for editing the two letter paragraphs of a transaction. Empty paragraphs are
 * prefilled from values kept in AppPreferences. Saving writes the edited text both to the
 * transaction and back to those preferences, so the last saved paragraphs become the defaults for
 * the next transaction. The transaction is then saved through AppDataSource, and the resulting
 * TransactionCarts is handed to OnLetter before the dialog closes.
 */
package com.peldetor.id.staf.offline;

import android.content.Context;
import android.text.TextUtils;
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
import com.norritec.myutils.AppPreferences;

import java.util.LinkedList;

public class OfflineTransactionLetterForm {

    public interface OnLetter{
        public void onResponse(TransactionCarts transactionCarts);
    }

    /**
     * Holds the shared paragraph defaults, read when the form is filled and overwritten on every
     * save.
     */
    AppPreferences appPreferences;
    Context mContext;

    // Parameter
    Transaction mTransaction = new Transaction();
    LinkedList<Cart> mCartList = new LinkedList<>();

    public OfflineTransactionLetterForm(final Context context){
        this.mContext = context;
        appPreferences = new AppPreferences(this.mContext);
    }

    public void edit(final Transaction transaction, final OnLetter onLetter){
        // The caller's object is stored, so the setters below change it in place.
        this.mTransaction = transaction;
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){

            @Override
            protected void onBuildDone(final Dialog dialog)
            {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final EditText edtTransactionLetter1 = (EditText) dialog.findViewById(R.id.edtTransactionLetter1);
                final String letter1 = mTransaction.getLetter1();
                // Example: a new transaction with empty letters opens showing whatever was last
                // saved for any transaction, or an empty field if nothing has been saved yet.
                edtTransactionLetter1.setText(TextUtils.isEmpty(letter1) ?
                        appPreferences.getString("document_paragraph1", "") :
                        letter1
                );

                final EditText edtTransactionLetter2 = (EditText) dialog.findViewById(R.id.edtTransactionLetter2);
                final String letter2 = mTransaction.getLetter2();
                edtTransactionLetter2.setText(TextUtils.isEmpty(letter2) ?
                        appPreferences.getString("document_paragraph2", "") :
                        letter2
                );

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Step 1
                        mTransaction.setLetter1(edtTransactionLetter1.getText().toString().trim());
                        // There is no validation: any text, empty included, is accepted and saved.
                        mTransaction.setLetter2(edtTransactionLetter2.getText().toString().trim());
                        // Defaults are saved even when empty, so clearing a paragraph here also
                        // clears the default offered to later transactions.
                        appPreferences.saveString("document_paragraph1", mTransaction.getLetter1());
                        appPreferences.saveString("document_paragraph2", mTransaction.getLetter2());
                        // Step 2
                        AppDataSource appDataSource = new AppDataSource(mContext);
                        appDataSource.open();
                        // The TransactionCarts returned by the save is passed on to the caller
                        // unchanged.
                        TransactionCarts transactionCarts = appDataSource.transactionSave(mTransaction);
                        appDataSource.close();
                        // Call Back
                        onLetter.onResponse(transactionCarts);
                        // Dismissed only after the callback returns, so the caller can refresh
                        // while the dialog is still up.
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

                // Focus goes to the first paragraph with its text selected, so typing replaces the
                // prefilled text.
                edtTransactionLetter1.setSelectAllOnFocus(true);
                edtTransactionLetter1.requestFocus();

            }
        };

        builder.title("Edit Surat")
                .positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_transaction_letter_form);
        builder.build(mContext).show();
    }

}
