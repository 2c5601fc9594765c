/*
 * Backs an AdapterView with a LinkedList of Gimage entries, each row an image loaded by Picasso
 * from the entry's URL beside a progress view that is hidden once loading ends. The LinkedList
 * given to the constructor goes to ArrayAdapter and is also kept in gimageList, and the overrides
 * read gimageList, so every edit reaches one list. Entries are keyed by uxid: addList skips uxids
 * already present, and info falls back to a new Gimage. getFirstItem and getLastItem return null
 * on an empty list. An OnAction callback can be stored through setAction.
 */
package com.peldetor.id.staf.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Gimage;
import com.squareup.picasso.Picasso;
import com.norritec.mymaterial.widget.ProgressView;
import com.squareup.picasso.Callback;

import java.util.LinkedList;

public class GoogleImageAdapter extends ArrayAdapter<Gimage> {
    public LinkedList<Gimage> gimageList;
    OnAction mOnAction;
    int layoutListViewItem;
    private Context mContext;

    public GoogleImageAdapter(Context context, int layoutList, LinkedList<Gimage> list) {
        super(context, layoutList, list);

        mContext = context;
        layoutListViewItem = layoutList;
        gimageList = list;
    }

    /**
     * The loop has no break, so it keeps scanning after a match; each removal uses
     * LinkedList.remove(Object), which drops the first equal element.
     */
    public void delete(String uxid) {
        for (int i = 0; i < gimageList.size(); i++) {
            Gimage gimage = gimageList.get(i);
            if (gimage.getUxid().equals(uxid)) {
                gimageList.remove(gimage);
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Replaces the first entry with the same uxid; without a match the list is unchanged but the
     * notify still runs.
     */
    public void update(Gimage gimage) {
        for (int i = 0; i < gimageList.size(); i++) {
            Gimage gimagex = gimageList.get(i);
            if (gimagex.getUxid().equals(gimage.getUxid())) {
                gimageList.set(i, gimage);
                break;
            }
        }
        this.notifyDataSetChanged();
    }

    public boolean exists(String uxid) {
        boolean flag = false;
        for (int i = 0; i < gimageList.size(); i++) {
            Gimage gimage = gimageList.get(i);
            if (gimage.getUxid().equals(uxid)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Never returns null: with no match the caller gets a fresh Gimage from its no-argument
     * constructor.
     */
    public Gimage info(String uxid) {
        Gimage mGimage = new Gimage();
        for (int i = 0; i < gimageList.size(); i++) {
            Gimage mGimageX = gimageList.get(i);
            if (mGimageX.getUxid().equals(uxid)) {
                mGimage = mGimageX;
                break;
            }
        }
        return mGimage;
    }

    /**
     * exists checks gimageList as it grows, so a uxid repeated in the input is added once, e.g.
     * input X, Y, X onto an empty list gives X, Y; the notify runs for any non-empty input.
     */
    public void addList(LinkedList<Gimage> list) {
        for (int i = 0; i < list.size(); i++) {
            Gimage gimage = list.get(i);
            if (!exists(gimage.getUxid())) {
                gimageList.add(gimage);
            }
        }
        if (list.size() > 0) {
            this.notifyDataSetChanged();
        }
    }

    /**
     * Returns null when the list is empty, so callers must check before use; getLastItem does the
     * same at index count minus 1.
     */
    public Gimage getFirstItem() {
        Gimage mGimage = null;
        if (getCount() > 0) {
            mGimage = gimageList.get(0);
        }
        return mGimage;
    }

    public Gimage getLastItem() {
        Gimage mGimage = null;
        if (getCount() > 0) {
            mGimage = gimageList.get(getCount() - 1);
        }
        return mGimage;
    }

    /**
     * Inserts at the head and notifies at once, so the new entry shows as the first row.
     */
    public void addFirst(Gimage gimage) {
        gimageList.addFirst(gimage);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return gimageList.size();
    }

    @Override
    public Gimage getItem(int position) {
        return gimageList.get(position);
    }

    /**
     * Ids are positions, so an entry's id shifts when earlier entries are added or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a row from the layout id given to the constructor and starts the image load for the
     * entry at this position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Gimage gimage = gimageList.get(position);
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View row = inflater.inflate(layoutListViewItem, parent, false);

        ImageView imgGimage = (ImageView) row.findViewById(R.id.imgGimage);
        final ProgressView progressView = (ProgressView) row.findViewById(R.id.progressView);

        String url = gimage.getUrl();

        // TextUtils.isEmpty treats null and empty alike; either way no request is made, and the
        // image and progress views stay as the layout inflated them.
        if (!TextUtils.isEmpty(url)) {
            // product_loading shows while loading and product_default if it fails; the callback
            // hides the progress view on both success and error, so it disappears whichever image
            // ends up shown.
            Picasso
                    .with(mContext)
                    .load(url)
                    .error(R.drawable.product_default)
                    .placeholder(R.drawable.product_loading)
                    .into(imgGimage, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            progressView.setVisibility(View.GONE);
                        }
                    });
        }

        return row;
    }

    /**
     * Callback that setAction stores in mOnAction.
     */
    public interface OnAction {
        void onDelete(Gimage gimage);
    }

    public void setAction(OnAction mOnAction) {
        this.mOnAction = mOnAction;
    }
}
