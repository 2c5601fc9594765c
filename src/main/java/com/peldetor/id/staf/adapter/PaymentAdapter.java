/*
 * Shows Payment entries in a ListView. Each row gives the timestamp formatted by
 * TimeFunc.getDateTime, the worker's real name, a detail text and a value formatted by
 * StringFunc.toRupiah. The adapter reads the caller's LinkedList directly and looks entries up by
 * uxid with a linear scan. addList skips uxids already present.
 */
package com.peldetor.id.staf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Payment;
import com.norritec.myutils.StringFunc;
import com.norritec.myutils.TimeFunc;

import java.util.LinkedList;

public class PaymentAdapter extends ArrayAdapter<Payment> {
    /**
     * Public and shared with the caller. Outside changes are displayed only after a notify call.
     */
    public LinkedList<Payment> paymentList;
    private Context mContext;
    int layoutListViewItem;

    public PaymentAdapter(Context context, int resLayoutListViewItem, LinkedList<Payment> paymentList) {
        super(context, resLayoutListViewItem, paymentList);
        this.mContext = context;
        this.layoutListViewItem = resLayoutListViewItem;
        this.paymentList = paymentList;
    }

    public void delete(String uxid)
    {
        for (int i = 0; i < paymentList.size(); i++) {
            Payment row = paymentList.get(i);
            if (row.getUxid().equals(uxid)) {
                paymentList.remove(row);
            }
        }
        notifyDataSetChanged();
    }

    public void update(Payment p)
    {
        for (int i = 0; i < paymentList.size(); i++) {
            Payment row = paymentList.get(i);
            if (row.getUxid().equals(p.getUxid())) {
                paymentList.set(i, p);

                break;
            }
        }
        notifyDataSetChanged();
    }

    public boolean exists(String uxid)
    {
        boolean result = false;

        for (int i = 0; i < paymentList.size(); i++) {
            Payment row = paymentList.get(i);
            if (row.getUxid().equals(uxid)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Never returns null; a miss gives a new empty Payment.
     */
    public Payment info(String uxid)
    {
        Payment p = new Payment();
        for (int i = 0; i < paymentList.size(); i++) {
            Payment row = paymentList.get(i);
            if (row.getUxid().equals(uxid)) {
                p = row;
                break;
            }
        }

        return p;
    }

    /**
     * Drops uxids already present, including repeats within the input, which exists sees once the
     * first copy is added. It redraws whenever the input is non-empty.
     */
    public void addList(LinkedList<Payment> paymentProviders)
    {
        for (int i = 0; i < paymentProviders.size(); i++) {
            Payment row = paymentProviders.get(i);
            if (!exists(row.getUxid())) {
                paymentList.add(row);
            }
        }

        if (paymentProviders.size() > 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * Adds at the front without notifying, so the caller must call notifyDataSetChanged.
     */
    public void addFirst(Payment paymentProvider)
    {
        paymentList.addFirst(paymentProvider);
    }

    public int getCount() {
        return paymentList.size();
    }

    public Payment getItem(int position) {
        return paymentList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds a new row on every call rather than reusing the recycled view passed in.
     */
    public View getView(int position, View view, ViewGroup parent)
    {
        final Payment p = paymentList.get(position);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(layoutListViewItem, parent, false);

        CardView card = v.findViewById(R.id.card);
        TextView txtDate = v.findViewById(R.id.txtDate);
        TextView txtDetail = v.findViewById(R.id.txtDetail);
        TextView txtInfo = v.findViewById(R.id.txtInfo);
        TextView txtValue = v.findViewById(R.id.txtValue);

        txtDate.setText(TimeFunc.getDateTime(p.getTimestamp()));
        txtDetail.setText(p.getWorkerRealname());
        txtInfo.setText(p.getDetail());
        txtValue.setText(StringFunc.toRupiah(p.getValue()));

        return v;
    }
}
