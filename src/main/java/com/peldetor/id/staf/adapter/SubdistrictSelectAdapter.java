/*
 * Supplies rows for a list of subdistricts, each row showing getInfoName in the txtName view of
 * the layout passed in. The adapter keeps and edits the caller's LinkedList, matching entries by
 * getInfoId for delete, update, exists, info and addList. Changes notify the view themselves,
 * except addFirst, after which the caller must notify.
 */
package com.peldetor.id.staf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Subdistrict;

import java.util.LinkedList;

public class SubdistrictSelectAdapter extends ArrayAdapter<Subdistrict> {
    private Context mContext;
    public LinkedList<Subdistrict> subdistrictList;
    int layoutListViewItem;

    public SubdistrictSelectAdapter(Context mContext, int layoutListViewItem, LinkedList<Subdistrict> subdistrictList) {
        super(mContext, layoutListViewItem, subdistrictList);
        this.mContext = mContext;
        this.layoutListViewItem = layoutListViewItem;
        this.subdistrictList = subdistrictList;
    }

    public void delete(String info_id){
        for (int i = 0; i < subdistrictList.size(); i++){
            Subdistrict subdistrict = subdistrictList.get(i);
            if (subdistrict.getInfoId().equals(info_id)){
                subdistrictList.remove(subdistrict);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Replaces the first entry with the same info id at its index. If none matches, nothing
     * changes but the view is still notified.
     */
    public void update(Subdistrict subdistrict) {

        for (int i = 0; i < subdistrictList.size(); i++) {
            Subdistrict sin = subdistrictList.get(i);
            if (sin.getInfoId().equals(subdistrict.getInfoId())) {
                subdistrictList.set(i, subdistrict);
                break;
            }
        }

        notifyDataSetChanged();
    }

    public boolean exists(String info_id) {

        boolean ret = false;

        for (int i = 0; i < subdistrictList.size(); i++) {
            Subdistrict s = subdistrictList.get(i);
            if (s.getInfoId().equals(info_id)) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * Returns the first match, or a new empty Subdistrict when no entry has this id, so the result
     * is never null.
     */
    public Subdistrict info(String info_id) {

        Subdistrict ret_subdistrict = new Subdistrict();

        for (int i = 0; i < subdistrictList.size(); i++) {
            Subdistrict s = subdistrictList.get(i);
            if (s.getInfoId().equals(info_id)) {
                ret_subdistrict = s;
                break;
            }
        }

        return ret_subdistrict;
    }

    /**
     * Appends only entries whose info id is not yet present, keeping their order. The parameter
     * shadows the field, so the target is written this.subdistrictList. The notify runs whenever
     * the incoming list is non-empty, even if every entry was already present.
     */
    public void addList(LinkedList<Subdistrict> subdistrictList){
        for (int i = 0; i < subdistrictList.size(); i++){
            Subdistrict subdistrict = subdistrictList.get(i);
            if(!this.exists(subdistrict.getInfoId())){
                this.subdistrictList.add(subdistrict);
            }
        }
        if (subdistrictList.size() > 0) {
            notifyDataSetChanged();
        }
    }

    public void addFirst(Subdistrict subdistrict) {
        this.subdistrictList.addFirst(subdistrict);
    }

    @Override
    public int getCount() {
        return subdistrictList.size();
    }

    @Override
    public Subdistrict getItem(int position) {
        return subdistrictList.get(position);
    }

    /**
     * The id is the row position, so it changes when entries are inserted before it or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call, convertView is ignored, and only the name is filled
        // in.
        Subdistrict subdistrict = this.subdistrictList.get(position);
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customListView = layoutInflater.inflate(layoutListViewItem, parent, false);

        TextView txtRealname = (TextView) customListView.findViewById(R.id.txtName);

        txtRealname.setText(subdistrict.getInfoName());

        return customListView;
    }
}
