/*
 * Lists price levels in a ListView. Each row shows a 1-based number, the level name and its price
 * formatted by StringFunc.toRupiah. The adapter works on the caller's LinkedList, exposed as
 * levelList, and matches levels by getUxid for delete, update, exists and info. addList merges in
 * only levels whose uxid is not yet present. addFirst changes the list without notifying, so
 * callers must refresh afterwards.
 */
package com.peldetor.id.staf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Level;
import com.norritec.myutils.StringFunc;

import java.util.LinkedList;

public class PriceLevelAdapter extends ArrayAdapter<Level> {

    private Context mContext;
    int layoutListViewItem;
    public LinkedList<Level> levelList;

    public PriceLevelAdapter(Context context, int resource, LinkedList<Level> list) {
        super(context, resource, list);
        mContext = context;
        layoutListViewItem = resource;
        levelList = list;
    }

    /**
     * Removes matching levels by object and always refreshes, even when nothing matched.
     */
    public void delete(String uxid){
        for(int c=0; c < levelList.size(); c++){
            Level item = levelList.get(c);
            if(item.getUxid().equals(uxid)){
                levelList.remove(item);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the first level with the same uxid in place. With no match the list is unchanged,
     * but the view still refreshes.
     */
    public void update(Level level){
        for(int c=0; c < levelList.size(); c++){
            Level item = levelList.get(c);
            if(item.getUxid().equals(level.getUxid())){
                levelList.set(c, level);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public boolean exists(String uxid){
        boolean result = false;
        for(int c=0; c < levelList.size(); c++){
            Level item = levelList.get(c);
            if(item.getUxid().equals(uxid)){
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Falls back to a new Level when no uxid matches, so the result is never null.
     */
    public Level info(String uxid){
        Level info = new Level();
        for(int x=0; x < levelList.size(); x++){
            Level temp = levelList.get(x);
            if(temp.getUxid().equals(uxid)){
                info = temp;
                break;
            }
        }
        return info;
    }

    /**
     * Skips uxids already in levelList, including ones added earlier in this same call. Notifies
     * whenever the incoming list is non-empty.
     */
    public void addList(LinkedList<Level> list){
        for(int x=0; x < list.size(); x++){
            Level item = list.get(x);
            if(!exists(item.getUxid())){
                levelList.add(item);
            }
        }
        if(list.size() > 0){
            notifyDataSetChanged();
        }
    }

    /**
     * On an empty list this returns a new Level instead of null, so a null check cannot detect
     * emptiness.
     */
    public Level getFirstItem(){
        Level item = new Level();
        if(getCount() > 0){
            item = levelList.get(0);
        }
        return item;
    }

    /**
     * The last element is at getCount() - 1, e.g. 3 levels return index 2. An empty list returns a
     * new Level.
     */
    public Level getLastItem(){
        Level item = new Level();
        if(getCount() > 0){
            item = levelList.get(getCount() - 1);
        }
        return item;
    }

    /**
     * Sends no notification. Call notifyDataSetChanged after adding.
     */
    public void addFirst(Level level){
        levelList.addFirst(level);
    }

    @Override
    public int getCount() { return levelList.size(); }

    public Level getItem(int position) { return levelList.get(position); }

    public long getItemId(int position) { return position; }

    /**
     * Inflates a new row on each call and fills in the number, name and price of the level at
     * position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        final Level item = levelList.get(position);


        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(layoutListViewItem,
                parent, false);

        TextView txtNumber = (TextView) rowView.findViewById(R.id.txtNumber);
        TextView txtDetail = (TextView) rowView.findViewById(R.id.txtDetail);
        TextView txtPrice = (TextView) rowView.findViewById(R.id.txtPrice);

        // The displayed number is 1-based, so position 0 shows as 1.
        txtNumber.setText(String.valueOf(position + 1));
        txtDetail.setText(item.getName());
        txtPrice.setText(StringFunc.toRupiah(item.getPrice()));

        return rowView;
    }

}
