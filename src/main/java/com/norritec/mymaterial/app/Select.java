/*
 * Shows a dialog listing a ListViewAdapter's rows and pre-checks the row whose value matches
 * selectedValue. A tap marks the tapped row view as selected, reports that row's ListViewItem to
 * the callback and dismisses the dialog. The list is found and wired inside onBuildDone, using the
 * layout_dialog_select content view.
 */
package com.norritec.mymaterial.app;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.norritec.mymaterial.R;
import com.norritec.mymaterial.widget.ListView;

public class Select {

    Context mContext;

    public Select(Context context) {
        this.mContext = context;
    }

    public void open(final ListViewAdapter adapter, final OnDialogSelect onDialogSelect) {
        // A single space is passed as the selected value, so getPositionFromValue returns -1, and
        // no row is pre-checked, unless some row's value is exactly " ".
        open(" ", adapter, onDialogSelect);
    }

    public void open(final String selectedValue, final ListViewAdapter adapter, final OnDialogSelect onDialogSelect) {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                final ListView mList = (ListView) dialog.findViewById(R.id.listView);
                mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The item is looked up by position; the id would be the same number,
                        // since getItemId returns the position.
                        ListViewItem item = adapter.getItem(position);
                        view.setSelected(true);
                        onDialogSelect.onSelect(item);
                        dialog.dismiss();
                    }
                });
                mList.setAdapter(adapter);
                // Runs after setAdapter so the checked position refers to rows the list now holds;
                // -1 (no match) leaves nothing checked.
                int position = adapter.getPositionFromValue(selectedValue);
                if(position>=0) mList.setItemChecked(position, true);
            }
        };

        builder.contentView(R.layout.layout_dialog_select);
        builder.build(mContext)
                .show();

    }

    public interface OnDialogSelect {
        void onSelect(ListViewItem listViewItem);
    }
}
