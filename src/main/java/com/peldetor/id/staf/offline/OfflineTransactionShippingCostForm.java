/*
 * Shows a dialog for setting the shipping description and cost of a transaction, with its weight
 * shown read-only. The description defaults to a fixed label when empty, and the cost field is
 * formatted as money while typing. Saving parses the typed amount back to a number, saves the
 * transaction through AppDataSource and passes the returned TransactionCarts to OnShipping before
 * closing. Cancel closes without saving, but a defaulted description has already been set on the
 * transaction.
 */
package com.peldetor.id.staf.offline;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.database.AppDataSource;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Transaction;
import com.peldetor.id.staf.model.TransactionCarts;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.util.NumberUSDTextWatcher;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;

public class OfflineTransactionShippingCostForm {

    public interface OnShipping{
        public void onResponse(TransactionCarts transactionCarts);
    }

    AppPreferences appPreferences;
    Context mContext;

    // Parameter
    Transaction mTransaction = new Transaction();
    LoginDetail loginDetail;

    /**
     * Builds loginDetail once, from the string stored under login_detail, or from an empty string
     * when nothing is stored.
     */
    public OfflineTransactionShippingCostForm(final Context context){
        this.mContext = context;
        appPreferences = new AppPreferences(this.mContext);
        String curLoginDetailEncoded = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(curLoginDetailEncoded);
    }

    public void edit(final Transaction transaction, final OnShipping onShipping){
        // The caller's object is stored and changed in place by the setters below.
        this.mTransaction = transaction;
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){

            @Override
            protected void onBuildDone(final Dialog dialog)
            {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final EditText edtTransactionShippingDetail = (EditText) dialog.findViewById(R.id.edtTransactionShippingDetail);
                // The default label is written into the transaction itself while the dialog is
                // being built, so it stays there even if the user cancels.
                if(TextUtils.isEmpty(mTransaction.getShippingDetail())){
                    mTransaction.setShippingDetail("Biaya Pengiriman");
                }
                edtTransactionShippingDetail.setText(mTransaction.getShippingDetail());

                final EditText edtTransactionWeight = (EditText) dialog.findViewById(R.id.edtTransactionWeight);
                edtTransactionWeight.setText(StringFunc.toDollar(mTransaction.getWeight()));
                // Weight is shown for reference only: the field is disabled, and its value is
                // never read back.
                edtTransactionWeight.setEnabled(false);

                final EditText edtTransactionShippingCost = (EditText) dialog.findViewById(R.id.edtTransactionShippingCost);
                String txtShippingCost = mTransaction.getShippingCost() > 0 ? StringFunc.toDollar(mTransaction.getShippingCost()) : "0";
                // The watcher is added before setText, so the initial value is formatted by it as
                // well as anything the user types.
                edtTransactionShippingCost.addTextChangedListener(new NumberUSDTextWatcher(edtTransactionShippingCost));
                edtTransactionShippingCost.setText(StringFunc.toDollar(txtShippingCost));

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Step 1
                        mTransaction.setShippingDetail(edtTransactionShippingDetail.getText().toString().trim());
                        // The formatted text is turned back into a double with
                        // StringFunc.dollarToDouble; the description may be saved empty, since
                        // nothing checks it.
                        mTransaction.setShippingCost(StringFunc.dollarToDouble(edtTransactionShippingCost.getText().toString().trim()));
                        // Step 2
                        AppDataSource appDataSource = new AppDataSource(mContext);
                        appDataSource.open();
                        TransactionCarts transactionCarts = appDataSource.transactionSave(mTransaction);
                        appDataSource.close();
                        // Callback
                        onShipping.onResponse(transactionCarts);
                        // Dismissed after the callback has received the result of the save.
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

                // Focus starts on the cost field with its text selected, so typing replaces the
                // shown amount.
                edtTransactionShippingCost.setSelectAllOnFocus(true);
                edtTransactionShippingCost.requestFocus();

            }
        };

        builder.title("Biaya Pengiriman")
                .positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_transaction_shipping_cost_form);
        builder.build(mContext).show();
    }

}
