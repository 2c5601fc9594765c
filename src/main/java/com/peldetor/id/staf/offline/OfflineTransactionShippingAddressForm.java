/*
 * Shows a dialog for editing a transaction's shipping recipient: name, phone, email and five
 * address lines. Each field is filled from the given Transaction when the dialog is built. The
 * save button copies all eight trimmed values back, saves the transaction through AppDataSource
 * and hands the returned TransactionCarts to OnShipping before closing. A third button empties
 * every field on screen without saving or closing, and cancel closes without changing the
 * transaction.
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

public class OfflineTransactionShippingAddressForm {

    /**
     * Called only after a save, with the TransactionCarts that AppDataSource returns.
     */
    public interface OnShipping{
        public void onResponse(TransactionCarts transactionCarts);
    }

    Context mContext;

    // Parameter
    Transaction mTransaction = new Transaction();
    LinkedList<Cart> mCartList = new LinkedList<>();

    public OfflineTransactionShippingAddressForm(final Context context){
        this.mContext = context;
    }

    public void edit(final Transaction transaction, final OnShipping onShipping){
        // The caller's object is stored, so the setters in the save listener write straight into
        // it.
        this.mTransaction = transaction;
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){

            @Override
            protected void onBuildDone(final Dialog dialog)
            {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final EditText edtTransactionShippingRealname = (EditText) dialog.findViewById(R.id.edtTransactionShippingRealname);
                // Fields are filled one by one from the matching getters; each id must exist in
                // the layout passed to contentView below, or its lookup finds no view.
                edtTransactionShippingRealname.setText(mTransaction.getShippingRealname());

                final EditText edtTransactionShippingPhone = (EditText) dialog.findViewById(R.id.edtTransactionShippingPhone);
                edtTransactionShippingPhone.setText(mTransaction.getShippingPhone());

                final EditText edtTransactionShippingEmail = (EditText) dialog.findViewById(R.id.edtTransactionShippingEmail);
                edtTransactionShippingEmail.setText(mTransaction.getShippingEmail());

                final EditText edtTransactionShippingAddress1 = (EditText) dialog.findViewById(R.id.edtTransactionShippingAddress1);
                edtTransactionShippingAddress1.setText(mTransaction.getShippingAddress1());

                final EditText edtTransactionShippingAddress2 = (EditText) dialog.findViewById(R.id.edtTransactionShippingAddress2);
                edtTransactionShippingAddress2.setText(mTransaction.getShippingAddress2());

                final EditText edtTransactionShippingAddress3 = (EditText) dialog.findViewById(R.id.edtTransactionShippingAddress3);
                edtTransactionShippingAddress3.setText(mTransaction.getShippingAddress3());

                final EditText edtTransactionShippingAddress4 = (EditText) dialog.findViewById(R.id.edtTransactionShippingAddress4);
                edtTransactionShippingAddress4.setText(mTransaction.getShippingAddress4());

                final EditText edtTransactionShippingAddress5 = (EditText) dialog.findViewById(R.id.edtTransactionShippingAddress5);
                edtTransactionShippingAddress5.setText(mTransaction.getShippingAddress5());

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Step 1
                        mTransaction.setShippingRealname(edtTransactionShippingRealname.getText().toString().trim());
                        // All eight values are copied before saving, with no validation, so a
                        // field left empty is stored as an empty string after trimming.
                        mTransaction.setShippingPhone(edtTransactionShippingPhone.getText().toString().trim());
                        mTransaction.setShippingEmail(edtTransactionShippingEmail.getText().toString().trim());
                        mTransaction.setShippingAddress1(edtTransactionShippingAddress1.getText().toString().trim());
                        mTransaction.setShippingAddress2(edtTransactionShippingAddress2.getText().toString().trim());
                        mTransaction.setShippingAddress3(edtTransactionShippingAddress3.getText().toString().trim());
                        mTransaction.setShippingAddress4(edtTransactionShippingAddress4.getText().toString().trim());
                        mTransaction.setShippingAddress5(edtTransactionShippingAddress5.getText().toString().trim());
                        // Step 2
                        AppDataSource appDataSource = new AppDataSource(mContext);
                        // Each click opens its own data source and closes it after the single
                        // save.
                        appDataSource.open();
                        TransactionCarts transactionCarts = appDataSource.transactionSave(mTransaction);
                        appDataSource.close();
                        // Call Back
                        onShipping.onResponse(transactionCarts);
                        // The callback comes first, so the caller can act while the dialog is
                        // still up.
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
                // Clearing only empties the on-screen fields and leaves the dialog open; the
                // transaction keeps its old values until save is pressed, which then stores all
                // eight as empty. Example: clear followed by cancel leaves the stored address as
                // it was.
                dialog.negativeActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        edtTransactionShippingRealname.setText("");
                        edtTransactionShippingPhone.setText("");
                        edtTransactionShippingEmail.setText("");
                        edtTransactionShippingAddress1.setText("");
                        edtTransactionShippingAddress2.setText("");
                        edtTransactionShippingAddress3.setText("");
                        edtTransactionShippingAddress4.setText("");
                        edtTransactionShippingAddress5.setText("");
                    }
                });

                // Focus starts on the recipient name with its text selected, so typing replaces
                // it.
                edtTransactionShippingRealname.setSelectAllOnFocus(true);
                edtTransactionShippingRealname.requestFocus();

            }
        };

        // This dialog has three buttons, save, clear and cancel, matching the positive, negative
        // and neutral listeners set above.
        builder.title("Edit Alamat Pengiriman")
                .positiveAction("SIMPAN")
                .negativeAction("BERSIHKAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_transaction_shipping_address_form);
        builder.build(mContext).show();
    }

}
