/*
 * Feeds a list or spinner of Province entries from a LinkedList that the caller passes in and this
 * class keeps by reference, so the caller's list and the adapter's data are the same object.
 * Lookups, updates and deletes match entries by info id with a linear scan, and each row shows
 * only the entry's name. getCount and getItem read that same list, so the view shows it as it
 * stands once a change is announced through notifyDataSetChanged.
 */
package com.peldetor.id.staf.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Province;

import java.util.LinkedList;

public class ProvinceSelectAdapter extends ArrayAdapter<Province> {

    private Context mContext;
    /**
     * Public and shared with the caller; edits made on it directly are not announced to the view
     * until something calls notifyDataSetChanged.
     */
    public LinkedList<Province> provinceList;
    int layoutListViewItem;

    public ProvinceSelectAdapter(Context context, int layoutListViewItem, LinkedList<Province> provinceList) {
        super(context, layoutListViewItem, provinceList);
        this.mContext = context;
        this.layoutListViewItem = layoutListViewItem;
        this.provinceList = provinceList;
    }

    public void delete(String infoId) {
        for (int i = 0; i < provinceList.size(); i++) {
            Province e = provinceList.get(i);
            if (e.getInfoId().equals(infoId)) {
                provinceList.remove(e);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces only the first entry whose info id matches p; when none matches, the list is left
     * as is but the view is still notified.
     */
    public void update(Province p) {
        for (int i = 0; i < provinceList.size(); i++) {
            if (provinceList.get(i).getInfoId().equals(p.getInfoId())) {
                provinceList.set(i, p);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public boolean exists(String infoId) {
        boolean b = false;
        for (int i = 0; i < provinceList.size(); i++) {
            if (provinceList.get(i).getInfoId().equals(infoId)) {
                b = true;
                break;
            }
        }
        return b;
    }

    /**
     * Returns the matching entry, or a new empty Province when none matches, so the result is
     * never null; use exists to tell a real hit from that placeholder.
     */
    public Province info(String infoId) {
        Province p = new Province();
        for (int i = 0; i < provinceList.size(); i++) {
            Province e = provinceList.get(i);
            if (e.getInfoId().equals(infoId)) {
                p = e;
                break;
            }
        }
        return p;
    }

    /**
     * Skips entries whose id is already present, including repeats inside l itself, since each
     * kept entry is added before the next check: for l = [A, A] only the first A is added. The
     * view is notified whenever l is non-empty, even if nothing was added.
     */
    public void addList(LinkedList<Province> l) {
        for (int i = 0; i < l.size(); i++) {
            Province p = l.get(i);
            if (!exists(p.getInfoId())) {
                provinceList.add(p);
            }
        }
        if (l.size() > 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * Inserts at the head without notifying, so the new entry shows only after a later
     * notifyDataSetChanged.
     */
    public void addFirst(Province p) {
        provinceList.addFirst(p);
    }

    @Override
    public int getCount() {
        return provinceList.size();
    }

    @Override
    public Province getItem(int i) {
        return provinceList.get(i);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an entry's id changes when entries are inserted or
        // removed ahead of it.
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Province entry = provinceList.get(position);

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("ViewHolder") View rowView = inflater.inflate(layoutListViewItem, parent, false);

        TextView txtName = (TextView) rowView.findViewById(R.id.txtName);
        txtName.setText(entry.getInfoName());

        return rowView;
    }
}
