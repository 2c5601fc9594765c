/*
 * Backs a list view of per-worker cash-flow rows, each a Cashflow showing a running number, the
 * worker's name, money out, money in and a resulting value. One LinkedList is shared with the
 * ArrayAdapter superclass and exposed as a public field, so the helpers, the field and the
 * superclass all act on the same rows. Helpers find entries by uxid with linear scans; delete,
 * update and addList redraw the view afterwards, while addFirst leaves that to the caller.
 */
package com.peldetor.id.staf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Cashflow;
import com.norritec.myutils.StringFunc;

import java.util.LinkedList;

public class TransactionReportWorkerAdapter extends ArrayAdapter<Cashflow>
{
    private Context mContext;
    int layoutListViewItem;
    public LinkedList<Cashflow> cashflowList;

    public TransactionReportWorkerAdapter(Context context, int layoutListViewItem, LinkedList<Cashflow> cashflowList)
    {
        super(context, layoutListViewItem, cashflowList);
        this.mContext = context;
        this.layoutListViewItem = layoutListViewItem;
        this.cashflowList = cashflowList;
    }

    /**
     * Removes entries matching the uxid and redraws even if none matched.
     */
    public void delete(String uxid)
    {
        for (int i = 0; i < this.cashflowList.size(); i++)
        {
            Cashflow cashflow = this.cashflowList.get(i);
            if (cashflow.getUxid().equals(uxid))
            {
                this.cashflowList.remove(cashflow);
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Swaps the new object in at the position of the first entry with the same uxid, then
     * refreshes either way.
     */
    public void update(Cashflow cashflow)
    {
        for (int i = 0; i < this.cashflowList.size(); i++)
        {
            if (this.cashflowList.get(i).getUxid().equals(cashflow.getUxid()))
            {
                this.cashflowList.set(i, cashflow);
                break;
            }
        }
        this.notifyDataSetChanged();
    }

    public boolean exists(String uxid)
    {
        boolean doExist = false;
        for (int i = 0; i < this.cashflowList.size(); i++)
        {
            if (this.cashflowList.get(i).getUxid().equals(uxid))
            {
                doExist = true;
                break;
            }
        }
        return doExist;
    }

    /**
     * On a miss, returns a new empty Cashflow rather than null.
     */
    public Cashflow info(String uxid)
    {
        Cashflow cashflow = new Cashflow();
        for (int i = 0; i < this.cashflowList.size(); i++)
        {
            Cashflow temp = this.cashflowList.get(i);
            if (temp.getUxid().equals(uxid))
            {
                cashflow = temp;
                break;
            }
        }
        return cashflow;
    }

    /**
     * Skips items whose uxid is already held, including ones added earlier in this same call; the
     * view is refreshed whenever the input list is non-empty.
     */
    public void addList(LinkedList<Cashflow> cashflowList)
    {
        for (int i = 0; i < cashflowList.size(); i++)
        {
            Cashflow temp = cashflowList.get(i);
            if (!this.exists(temp.getUxid()))
            {
                this.cashflowList.add(temp);
            }
        }
        if (cashflowList.size() > 0)
        {
            this.notifyDataSetChanged();
        }
    }

    /**
     * getFirstItem and getLastItem return null when the list is empty.
     */
    public Cashflow getFirstItem()
    {
        Cashflow cashflow = null;
        if (this.getCount() > 0)
        {
            cashflow = this.cashflowList.get(0);
        }
        return cashflow;
    }

    public Cashflow getLastItem()
    {
        Cashflow cashflow = null;
        if (this.getCount() > 0)
        {
            cashflow = this.cashflowList.get(this.getCount()-1);
        }
        return cashflow;
    }

    /**
     * Does not notify; call notifyDataSetChanged afterwards for the row to show.
     */
    public void addFirst(Cashflow cashflow)
    {
        this.cashflowList.addFirst(cashflow);
    }

    public int getCount()
    {
        return this.cashflowList.size();
    }

    @Override
    public Cashflow getItem(int i)
    {
        return this.cashflowList.get(i);
    }

    /**
     * The position doubles as the id, so ids shift when rows are inserted or removed ahead of it.
     */
    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        Cashflow cashflow = this.cashflowList.get(i);

        LayoutInflater mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = mInflater.inflate(this.layoutListViewItem, viewGroup, false);
        TextView txtNumber = rowView.findViewById(R.id.txtNumber);
        TextView txtName = rowView.findViewById(R.id.txtName);
        TextView txtKeluar = rowView.findViewById(R.id.txtKeluar);
        TextView txtMasuk = rowView.findViewById(R.id.txtMasuk);
        TextView txtTotal = rowView.findViewById(R.id.txtTotal);

        // Row numbers are one-based: position 0 shows 1 and position 4 shows 5. They follow list
        // order, so inserting at the front renumbers the rows below.
        txtNumber.setText(String.valueOf(i+1));
        txtName.setText(cashflow.getWorkerRealname());
        // The three amounts go through the same rupiah formatter the sell report uses.
        txtKeluar.setText(StringFunc.toRupiah(cashflow.getOut()));
        txtMasuk.setText(StringFunc.toRupiah(cashflow.getIn()));
        txtTotal.setText(StringFunc.toRupiah(cashflow.getValue()));

        return rowView;
    }
}
