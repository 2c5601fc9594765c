/*
 * Shows a modal dialog that lets the user name a transaction and queue it as a draft. open() keeps
 * the given Transaction, prefills the name field and wires the buttons and Enter keys. Confirming
 * with a non-empty name marks the transaction as a draft, saves it through AppDataSource, calls
 * OnDraft.onFinish and only then closes the dialog. Cancelling, or leaving the name blank, saves
 * nothing and never calls the callback.
 */
package com.peldetor.id.staf.offline;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.database.AppDataSource;
import com.peldetor.id.staf.model.Cart;
import com.peldetor.id.staf.model.Transaction;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.widget.EditText;

import java.util.LinkedList;

public class OfflineTransactionDraftForm {

    Context mContext;
    Loading loading;

    // Parameter
    Transaction mTransaction = new Transaction();
    LinkedList<Cart> mCartList = new LinkedList<>();

    // Flow Control
    boolean onProcess = false;

    public OfflineTransactionDraftForm(final Context context){
        this.mContext = context;
        loading = new Loading(this.mContext);
    }

    /**
     * The caller's object is stored, not a copy, so every setter in the save listener changes the
     * caller's Transaction in place; each call builds and shows a new dialog.
     */
    public void open(final Transaction transaction, final OnDraft onDraft){
        onProcess = false;
        this.mTransaction = transaction;
        // Views of the content layout are looked up inside this hook, so all field setup and
        // button wiring lives here rather than in open() itself.
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){

            @Override
            protected void onBuildDone(final Dialog dialog)
            {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final EditText edtTransactionDraftName = (EditText) dialog.findViewById(R.id.edtTransactionDraftName);
                final String draftName = mTransaction.getDraftName();
                // Falls back to the transaction's uxid when no draft name exists yet, so the field
                // is only blank on first open if both values are empty.
                edtTransactionDraftName.setText(TextUtils.isEmpty(draftName) ?
                        mTransaction.getUxid() :
                        draftName
                );
                edtTransactionDraftName.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int i, KeyEvent keyEvent) {
                        // Both Enter keys act like pressing the save button, but only on key-down;
                        // returning true consumes that event, while every other key returns false
                        // and gets normal handling.
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                                i == KeyEvent.KEYCODE_ENTER) {
                            dialog.positiveActionPerformClick();
                            return true;
                        }
                        else if (keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                                i == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                            dialog.positiveActionPerformClick();
                            return true;
                        }
                        return false;
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Step 1
                        mTransaction.setDraftName(edtTransactionDraftName.getText().toString().trim());
                        // Name and status are written before the check below, so a rejected blank
                        // name still leaves the trimmed name and the draft status on the caller's
                        // transaction. A name of only spaces trims to empty and is rejected, and
                        // the dialog stays open with no message.
                        mTransaction.setStatus("DRAFT");
                        // Validate
                        if(! TextUtils.isEmpty(mTransaction.getDraftName())){
                            // Step 2
                            AppDataSource appDataSource = new AppDataSource(mContext);
                            // A fresh data source is opened and closed around this single save on
                            // each accepted click.
                            appDataSource.open();
                            appDataSource.transactionSave(mTransaction);
                            appDataSource.close();
                            // Call Back
                            onDraft.onFinish();
                            // The callback runs first, so the caller reacts while the dialog is
                            // still showing.
                            dialog.dismiss();
                        }
                    }
                });
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        onProcess = false;
                        dialog.dismiss();
                    }
                });

                // Selecting all on focus before requesting focus highlights the prefilled name, so
                // typing replaces it at once.
                edtTransactionDraftName.setSelectAllOnFocus(true);
                edtTransactionDraftName.requestFocus();

            }
        };

        // The layout passed to contentView must contain edtTransactionDraftName, or the lookup in
        // onBuildDone finds no view.
        builder.title("Simpan Ke Antrian")
                .positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_transaction_draft_form);
        builder.build(mContext).show();
    }

    /**
     * Implemented by the caller to react after a draft is saved; it takes no argument because the
     * caller already holds the same Transaction object.
     */
    public interface OnDraft {
        public void onFinish();
    }
}
