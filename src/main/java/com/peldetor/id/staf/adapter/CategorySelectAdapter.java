/*
 * getCount, getItem and getView all read categoryList directly, so the rows shown always match
 * that list's current order and size. update and exists find a row by walking the list from index
 * 0 and comparing uxid with equals. Only update calls notifyDataSetChanged, so a change made
 * straight on categoryList is not redrawn until something notifies the adapter.
 */
package com.peldetor.id.staf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Category;

import java.util.LinkedList;

/**
 * Adapter over a LinkedList of Category rows, keyed by uxid, where each row shows the name.
 */
public class CategorySelectAdapter extends ArrayAdapter<Category> {

    /**
     * Used only to obtain the LayoutInflater in getView.
     */
    private Context mContext;
    /**
     * Row layout resource from the constructor. Every row is inflated from it, so it must contain
     * a TextView with id txtName.
     */
    int layoutListViewItem;
    public LinkedList<Category> categoryList;

    public CategorySelectAdapter(Context context, int resource, LinkedList<Category> objects) {
        super(context, resource, objects);

        this.mContext = context;
        this.layoutListViewItem = resource;
        // The list is kept by reference, so add and clear through this adapter also change it.
        this.categoryList = objects;
    }

    /**
     * Replaces only the first row with the same uxid and keeps its position.
     */
    public void update(Category category)
    {
        for(int i = 0; i < categoryList.size(); i++)
        {
            Category existingCategory = categoryList.get(i);
            // equals is called on the stored row's uxid, so every stored Category needs a non-null
            // uxid. A category whose uxid matches no row leaves the list unchanged.
            if(existingCategory.getUxid().equals(category.getUxid()))
            {
                categoryList.set(i, category);
                break;
            }
        }
        // Runs even when no row matched, so the list view redraws either way.
        notifyDataSetChanged();
    }

    public boolean exists(String uxid)
    {
        // An empty list, or a uxid that matches no row, returns false. A null argument also gives
        // false, because equals(null) is false.
        boolean exists = false;
        for(int i = 0; i < categoryList.size(); i++)
        {
            Category category = categoryList.get(i);
            if(category.getUxid().equals(uxid))
            {
                exists = true;
                break;
            }
        }
        return exists;
    }

    @Override
    public int getCount() {
        return categoryList.size();
    }

    @Override
    public Category getItem(int position) {
        return categoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so after update the same index still has the same id, even
        // though it now holds the replacement row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Category category = categoryList.get(position);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row. Passing parent with attachToRoot false applies the
        // parent's layout params but leaves attaching to the list view.
        View listViewItem = inflater.inflate(this.layoutListViewItem, parent, false);

        TextView txtName = (TextView) listViewItem.findViewById(R.id.txtName);

        txtName.setText(category.getName());

        return listViewItem;
    }

}
