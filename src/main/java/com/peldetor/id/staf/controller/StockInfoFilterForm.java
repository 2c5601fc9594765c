/*
 * Shows a filter dialog prefilled with a minimum stock, a maximum stock and a switch state, and
 * hands the edited values back through the OnFilter callback when the filter action is pressed.
 * The cancel action closes the dialog without calling the callback.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.peldetor.id.staf.R;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.Switch;
import com.norritec.myutils.StringFunc;

public class StockInfoFilterForm {

    Context mContext;

    /**
     * Receives the parsed minimum and maximum and the switch state; it is called only from the
     * positive action, just before the dialog is dismissed.
     */
    public interface OnFilter {
        void onSetFilter(int minStock, int maxStock, boolean filterChanged);
    }


    public StockInfoFilterForm(Context context) {
        mContext = context;
    }

    public void open(final int minStock, final int maxStock, final boolean filterChanged,
                     final OnFilter onFilter) {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                final EditText edtMin = (EditText) dialog.findViewById(R.id.edtMin);
                edtMin.setText(StringFunc.toDollar(minStock));

                final EditText edtMax = (EditText) dialog.findViewById(R.id.edtMax);
                edtMax.setText(StringFunc.toDollar(maxStock));

                final Switch swFilter = (Switch) dialog.findViewById(R.id.swFilter);
                swFilter.setChecked(filterChanged);

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String edtMintxt = edtMin.getText().toString().trim();
                        String edtMaxtxt = edtMax.getText().toString().trim();

                        // Both texts are trimmed before conversion, and whatever toInt returns for
                        // empty or non-numeric text is what the caller gets.
                        onFilter.onSetFilter(StringFunc.toInt(edtMintxt),
                                StringFunc.toInt(edtMaxtxt), swFilter.isChecked());

                        dialog.dismiss();
                    }
                });

                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Focus goes to the maximum field with select-all on, so typing replaces the whole
                // prefilled value instead of adding to it.
                edtMax.setSelectAllOnFocus(true);
                edtMax.requestFocus();
            }
        };

        builder.positiveAction("FILTER")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_stock_info_filter_form);

        Dialog dialog = builder.build(mContext);
        dialog.show();
    }
}
