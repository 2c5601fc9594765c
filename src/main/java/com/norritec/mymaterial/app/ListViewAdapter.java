/*
 * Backs list rows with ListViewItem objects, letting ArrayAdapter inflate listview_item and then
 * binding each row's icon, title, detail and spinner in getView. Callers can append a placeholder
 * row with addLoading, and addItem first strips every row whose progress flag is set before
 * appending, so spinner rows disappear once real data arrives. getPositionFromValue maps a value
 * string back to a row index, which Select uses to pre-check the current choice.
 */
package com.norritec.mymaterial.app;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norritec.mymaterial.R;

public class ListViewAdapter extends ArrayAdapter<ListViewItem> {

    Context mContext;

    public ListViewAdapter(Context context) {
        // The base adapter writes each item's toString into txtTitle; getView then overwrites that
        // text with getTitle.
        super(context, R.layout.listview_item, R.id.txtTitle);
        mContext = context;
    }

    /**
     * The placeholder stays in the list until the next addItem call removes it.
     */
    public void addLoading(String message) {
        add(new ListViewItem.Builder(mContext)
                .title(message)
                .progress(true)
                .build());
    }

    /**
     * Removes every row with the progress flag set, not just the first one found.
     */
    private void removeLoading() {
        for (int i = 0; i < getCount(); i++) {
            ListViewItem item = getItem(i);
            if (item.getProgress() == true) {
                remove(item);
                // the next item has shifted into this position
                i--;
            }
        }
    }

    /**
     * Linear scan that returns the first row whose getValue text equals value, or -1 if none does;
     * for example, rows with values "a" and "b" and value "b" give 1, and a null value never
     * matches.
     */
    public int getPositionFromValue(String value) {
        int position = -1;
        for (int i = 0; i < getCount(); i++) {
            ListViewItem item = getItem(i);
            if(item.getValue().toString().equals(value)) {
                position = i;
                break;
            }
        }
        return position;
    }

    public void addItem(ListViewItem item) {
        removeLoading();
        add(item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps the visibility of the row it showed before, so each optional child
        // below is set explicitly to visible or gone.
        View v = super.getView(position, convertView, parent);
        ListViewItem mItem = getItem(position);

        ImageView icon = (ImageView) v.findViewById(android.R.id.icon);
        if(mItem.getIcon() != null) {
            icon.setImageDrawable(mItem.getIcon());
            icon.setVisibility(View.VISIBLE);
        } else {
            // Recycled views are hidden here and set visible again above when a row has an icon.
            icon.setVisibility(View.GONE);
        }

        TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);
        txtTitle.setText(mItem.getTitle());

        TextView txtDetail = (TextView) v.findViewById(R.id.txtDetail);
        if(TextUtils.isEmpty(mItem.getDetail())) {
            // Same as the icon: a reused view is shown again below when a later item has detail
            // text.
            txtDetail.setVisibility(View.GONE);
        } else {
            txtDetail.setText(mItem.getDetail());
            txtDetail.setVisibility(View.VISIBLE);
        }

        // The spinner is also switched in both branches, so a reused loading row does not leave
        // its spinner showing on a normal item.
        ProgressBar progress = (ProgressBar) v.findViewById(R.id.progress);
        if(mItem.getProgress()) {
            progress.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * Ids are just positions, so with stable ids claimed an id names whichever item now sits at
     * that index and shifts when rows are removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
