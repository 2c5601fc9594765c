/*
 * Feeds a ListView of product sales rows, one Cart per row with a 1-based number, the product
 * name, amount, profit and sale total. The caller's LinkedList is kept as cartList and given to
 * ArrayAdapter, so one list backs both. getCartList exposes that same list to other code. Carts
 * are identified by uxid, and the mutating helpers other than addFirst call notifyDataSetChanged
 * after changing the list.
 */
package com.peldetor.id.staf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Cart;
import com.norritec.myutils.StringFunc;

import java.util.LinkedList;

public class ReportProductSellAdapter extends ArrayAdapter<Cart>
{
    private Context mContext;
    /**
     * Held by reference, not copied; the superclass, getCartList and the caller all see the same
     * list.
     */
    public LinkedList<Cart> cartList;
    int layoutListViewItem;

    public ReportProductSellAdapter(Context mContext, int layoutForListView, LinkedList<Cart> cartList)
    {
        super(mContext, layoutForListView, cartList);
        this.mContext = mContext;
        this.layoutListViewItem = layoutForListView;
        this.cartList = cartList;
    }

    /**
     * Removes carts with the given uxid and then notifies unconditionally; it throws if any stored
     * Cart has a null uxid.
     */
    public void delete(String uxid)
    {
        for (int i = 0; i < cartList.size(); i++)
        {
            Cart cart = cartList.get(i);

            if (cart.getUxid().equals(uxid))
            {
                cartList.remove(cart);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Only the first match is replaced, at its existing index; the notify runs whether or not a
     * match was found.
     */
    public void update(Cart c)
    {
        for (int i = 0; i < cartList.size(); i++)
        {
            Cart cart = cartList.get(i);

            if (cart.getUxid().equals(c.getUxid()))
            {
                cartList.set(i, c);
                break;
            }
        }

        notifyDataSetChanged();
    }

    public boolean exists(String uxid)
    {
        boolean exists = false;
        for (int i = 0; i < cartList.size(); i++)
        {
            Cart cart = cartList.get(i);
            if (cart.getUxid().equals(uxid))
            {
                exists = true;
                break;
            }
        }

        return exists;
    }

    /**
     * Falls back to a freshly constructed Cart when the uxid is absent, so the result is never
     * null.
     */
    public Cart info(String uxid)
    {
        Cart result = new Cart();
        for (int i = 0; i < cartList.size(); i++)
        {
            Cart cart = cartList.get(i);

            if (cart.getUxid().equals(uxid))
            {
                result = cart;
                break;
            }
        }

        return result;
    }

    /**
     * Skips carts already present by uxid, including repeats within the same batch, since exists
     * sees each cart as soon as it is appended. For example, [A] plus [A, C] gives [A, C]. Any
     * non-empty batch triggers a notify.
     */
    public void addList(LinkedList<Cart> carts)
    {
        for (int i = 0; i < carts.size(); i++)
        {
            Cart cart = carts.get(i);
            if (!exists(cart.getUxid()))
            {
                cartList.add(cart);
            }
        }

        if (carts.size() > 0)
        {
            notifyDataSetChanged();
        }
    }

    /**
     * Null on an empty list; otherwise the head element.
     */
    public Cart getFirstItem()
    {
        Cart cart = null;
        if (getCount() > 0)
        {
            cart = cartList.get(0);
        }

        return cart;
    }

    public Cart getLastItem()
    {
        Cart cart = null;
        int size = getCount();
        if (size > 0)
        {
            cart = cartList.get(size - 1);
        }

        return cart;
    }

    /**
     * Leaves notification to the caller, unlike the other mutators.
     */
    public void addFirst(Cart cart)
    {
        cartList.addFirst(cart);
    }

    @Override
    public int getCount()
    {
        return cartList.size();
    }

    /**
     * Returns the live backing list, so changes made through it need a notifyDataSetChanged to
     * show.
     */
    public LinkedList<Cart> getCartList()
    {
        return cartList;
    }

    @Override
    public Cart getItem(int position)
    {
        return cartList.get(position);
    }

    /**
     * Ids are positions and change when rows move.
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Cart cart = cartList.get(position);
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates a new row view on each call instead of recycling convertView.
        View rowView = inflater.inflate(layoutListViewItem, parent, false);

        TextView txtNumber = rowView.findViewById(R.id.txtNumber);
        TextView txtName = rowView.findViewById(R.id.txtName);
        TextView txtAmount = rowView.findViewById(R.id.txtAmount);
        TextView txtProfit = rowView.findViewById(R.id.txtProfit);
        TextView txtTotal = rowView.findViewById(R.id.txtTotal);

        // Numbering starts at 1: position 0 prints "1".
        txtNumber.setText(String.valueOf(position + 1));
        txtName.setText(cart.getProductName());
        // Selection lets a marquee-ellipsized TextView scroll a long product name.
        txtName.setSelected(true);
        txtAmount.setText(StringFunc.toRupiah(cart.getAmount()));
        txtProfit.setText(StringFunc.toRupiah(cart.getProfit()));
        txtTotal.setText(StringFunc.toRupiah(cart.getSaleTotal()));

        return rowView;
    }
}
