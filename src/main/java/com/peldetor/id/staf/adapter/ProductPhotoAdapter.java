/*
 * Backs a list view of Photo records kept in a LinkedList that is shared with the caller, since
 * the same list goes to ArrayAdapter and is stored as photoList. Records are matched by getUxid,
 * so delete, update, exists, info and addList each scan the list in order and compare uxids. Most
 * mutators end with notifyDataSetChanged so the list redraws. getView builds each row, loads its
 * image with loading and fallback drawables, and passes delete taps to the OnAction listener set
 * through setAction.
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
import com.peldetor.id.staf.model.Photo;
import com.peldetor.id.staf.utils.PicassoTrustAll;
import com.norritec.mymaterial.widget.ImageButton;
import com.norritec.mymaterial.widget.ProgressView;
import com.squareup.picasso.Callback;

import java.util.LinkedList;

/**
 * Menampilkan data Photo.
 */
public class ProductPhotoAdapter extends ArrayAdapter<Photo> {

    private Context mContext;
    int layoutListViewItem;
    /**
     * This is the same instance the constructor received. Changes made here or by the caller are
     * visible to both, but the view only redraws after a call that ends in notifyDataSetChanged.
     */
    public LinkedList<Photo> photoList;
    /**
     * Stays null until setAction is called, and while it is null, taps on a row's delete button do
     * nothing.
     */
    OnAction mOnAction;

    public ProductPhotoAdapter(Context context, int LayoutListViewItemId, LinkedList<Photo> mList) {
        super(context, LayoutListViewItemId, mList);
        this.mContext = context;
        this.layoutListViewItem = LayoutListViewItemId;
        this.photoList = mList;
    }

    /**
     * Removes records whose uxid equals id. notifyDataSetChanged runs whether or not anything
     * matched.
     */
    public void delete(String id) {
        for (int i = 0; i < photoList.size(); i++) {
            Photo item = photoList.get(i);
            if (item.getUxid().equals(id)) photoList.remove(item);
        }

        notifyDataSetChanged();
    }

    /**
     * Replaces the first record with the same uxid at its existing index, so the order is kept. A
     * record whose uxid is not present is not added, yet the view is still notified.
     */
    public void update(Photo record) {
        for (int i = 0; i < photoList.size(); i++) {
            Photo item = photoList.get(i);
            if (item.getUxid().equals(record.getUxid())) {
                photoList.set(i, record);
                break;
            }
        }

        notifyDataSetChanged();
    }

    public boolean exists(String id) {
        boolean exs = false;
        for (int i = 0; i < photoList.size(); i++) {
            Photo item = photoList.get(i);
            if (item.getUxid().equals(id)) {
                exs = true;
                break;
            }
        }
        return exs;
    }

    /**
     * Never returns null. When no uxid matches, a new empty Photo comes back, so call exists first
     * to tell a miss apart from a hit.
     */
    public Photo info(String id) {
        Photo record = new Photo();

        for (int i = 0; i < photoList.size(); i++) {
            Photo item = photoList.get(i);
            if (item.getUxid().equals(id)) {
                record = item;
                break;
            }
        }

        return record;
    }

    /**
     * Appends only records whose uxid is not yet in photoList. Because exists sees records already
     * appended in this loop, duplicates inside records are dropped too: a list holding A plus
     * records [A, B, B] gains one B. The view is notified whenever records is non-empty, even if
     * nothing was added.
     */
    public void addList(LinkedList<Photo> records) {
        for (int i = 0; i < records.size(); i++) {
            Photo record = records.get(i);
            if(!exists(record.getUxid())) photoList.add(record);
        }

        if (records.size() > 0) notifyDataSetChanged();
    }

    /**
     * Returns null on an empty list instead of throwing.
     */
    public Photo getFirstItem() {
        return getCount() > 0 ? photoList.get(0) : null;
    }

    public Photo getLastItem() {
        return getCount() > 0 ? photoList.get(getCount() - 1) : null;
    }

    /**
     * Inserts at index 0 without a uxid check, so a record already present can appear twice.
     */
    public void addFirst(Photo record) {
        photoList.addFirst(record);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return photoList.size();
    }

    @Override
    public Photo getItem(int position) {
        return photoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift for every row when addFirst or delete changes
        // earlier positions.
        return position;
    }

    /**
     * convertView is ignored and a new row is inflated on every call. No view is reused between
     * rows.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Photo photo = photoList.get(position);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v;
        v = inflater.inflate(layoutListViewItem, parent, false);

        final ImageView imgPhoto = (ImageView) v.findViewById(R.id.imgPhoto);
        final ProgressView progressView = (ProgressView) v.findViewById(R.id.progressView);

        ImageButton btnDelete = (ImageButton) v.findViewById(R.id.buttonDelete);
        // The listener captures this row's photo. The adapter never removes it itself, so the host
        // must call delete to drop the row.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnAction!=null){
                    mOnAction.onDelete(photo);
                }
            }
        });

        final String url = photo.getImageUrlFilename();

        // An empty URL starts no load, so the image view and progressView keep their states from
        // the layout.
        if(!TextUtils.isEmpty(url)){
            PicassoTrustAll.with(mContext).load(url)
                    .error(R.drawable.product_default)
                    .placeholder(R.drawable.product_loading)
                    .into(imgPhoto, new Callback() {
                        // Both outcomes hide the progress view, so it disappears whether the real
                        // image or product_default ends up shown.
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

        return v;
    }

    public interface OnAction {
        void onDelete(Photo record);
    }

    public void setAction(OnAction action) {
        this.mOnAction = action;
    }
}
