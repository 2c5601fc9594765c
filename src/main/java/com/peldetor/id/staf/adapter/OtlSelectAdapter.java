/*
 * Fills a ListView or spinner-style widget with Otl entries, each showing a logo, name, address
 * and email. The adapter keeps the caller's LinkedList and overrides getCount and getItem to read
 * that list directly. Entries are looked up by uxid with a linear scan. addList uses exists to
 * skip entries whose uxid is already present.
 */
package com.peldetor.id.staf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Otl;
import com.peldetor.id.staf.utils.PicassoTrustAll;
import com.norritec.myutils.AppPreferences;

import java.util.LinkedList;

public class OtlSelectAdapter extends ArrayAdapter<Otl> {
    /**
     * Public and shared with the caller. Changes made here or outside both alter what is
     * displayed, but only the adapter's own methods send notifications.
     */
    public LinkedList<Otl> otlList;
    private Context mContext;
    int layoutListViewItem;
    AppPreferences appPreferences;

    public OtlSelectAdapter(Context context, int resLayoutListViewItem, LinkedList<Otl> otlList) {
        super(context, resLayoutListViewItem, otlList);
        this.mContext = context;
        this.layoutListViewItem = resLayoutListViewItem;
        this.otlList = otlList;
        this.appPreferences = new AppPreferences(mContext);
    }

    public void delete(String uxid)
    {
        for (int i = 0; i < otlList.size(); i++) {
            Otl row = otlList.get(i);
            if (row.getUxid().equals(uxid)) {
                otlList.remove(row);
            }
        }
        notifyDataSetChanged();
    }

    public void update(Otl p)
    {
        for (int i = 0; i < otlList.size(); i++) {
            Otl row = otlList.get(i);
            if (row.getUxid().equals(p.getUxid())) {
                otlList.set(i, p);

                break;
            }
        }
        notifyDataSetChanged();
    }

    public boolean exists(String uxid)
    {
        boolean result = false;

        for (int i = 0; i < otlList.size(); i++) {
            Otl row = otlList.get(i);
            if (row.getUxid().equals(uxid)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Returns a new empty Otl, never null, when no uxid matches, so callers must check its fields
     * to tell a miss from a hit.
     */
    public Otl info(String uxid)
    {
        Otl p = new Otl();
        for (int i = 0; i < otlList.size(); i++) {
            Otl row = otlList.get(i);
            if (row.getUxid().equals(uxid)) {
                p = row;
                break;
            }
        }

        return p;
    }

    /**
     * Because exists also sees rows added earlier in this same call, a uxid repeated within the
     * input is added only once. The redraw happens whenever the input is non-empty, even if every
     * row was skipped.
     */
    public void addList(LinkedList<Otl> otlProviders)
    {
        for (int i = 0; i < otlProviders.size(); i++) {
            Otl row = otlProviders.get(i);
            if (!exists(row.getUxid())) {
                otlList.add(row);
            }
        }

        if (otlProviders.size() > 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null when the list is empty.
     */
    public Otl getFirstItem()
    {
        Otl p = null;
        int count = getCount();

        if (count > 0) {
            p = otlList.get(0);
        }

        return p;
    }

    public Otl getLastItem()
    {
        Otl p = null;
        int count = getCount();

        if (count > 0) {
            p = otlList.get(count - 1);
        }

        return p;
    }

    /**
     * Does not notify, so the caller must call notifyDataSetChanged for the new first entry to
     * appear.
     */
    public void addFirst(Otl otlProvider)
    {
        otlList.addFirst(otlProvider);
    }

    public int getCount() {
        return otlList.size();
    }

    public Otl getItem(int position) {
        return otlList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a new view on every call and ignores the recycled view passed in. The logo image
     * shows R.drawable.logo while it loads and also if loading fails.
     */
    public View getView(int position, View view, ViewGroup parent)
    {
        final Otl p = otlList.get(position);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(layoutListViewItem, parent, false);
        TextView txtName = (TextView)v.findViewById(R.id.txtName);
        TextView txtAddress = (TextView)v.findViewById(R.id.txtAddress);
        TextView txtEmail = (TextView)v.findViewById(R.id.txtEmail);
        TextView txtPrice = (TextView)v.findViewById(R.id.txtPrice);
        ImageView imageView = (ImageView)v.findViewById(R.id.img);

        PicassoTrustAll.with(mContext).load(p.getLogoUrl())
                .error(R.drawable.logo)
                .placeholder(R.drawable.logo)
                .into(imageView);

        txtName.setText(p.getName());
        txtName.setSelected(true);
        txtAddress.setText(p.getAddress());
        txtEmail.setText(p.getEmail());

        return v;
    }
}
