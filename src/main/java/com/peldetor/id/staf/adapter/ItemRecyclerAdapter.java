/*
 * Binds Item objects held in an ArrayList to cards in a RecyclerView, inflating
 * sika_a_item_recycler_adapter for each holder. Binding builds the name line as HTML, appending
 * the note in blue bold and a red discount label. It then sets the detail as amount x sale price,
 * plus the sale total, with all money values formatted by StringFunc.toRupiah. Edits by uxid
 * redraw the whole list with notifyDataSetChanged, while positional add and remove send item-level
 * insert and remove notifications. Card taps are forwarded to an optional OnItemClickListener.
 */
package com.peldetor.id.staf.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Item;
import com.norritec.myutils.StringFunc;
import com.pixplicity.fontview.FontAppCompatTextView;

import java.util.ArrayList;

public class ItemRecyclerAdapter extends RecyclerView.Adapter<ItemRecyclerAdapter.DataObjectHolder> {

    /**
     * The list passed to the constructor is the one this adapter reads and mutates, so changes
     * made to it elsewhere need a notify call to appear.
     */
    private ArrayList<Item> items;
    private Context mContext;

    public ItemRecyclerAdapter(Context mContext, ArrayList<Item> items) {
        this.mContext = mContext;
        this.items = items;
    }

    /**
     * Notifies each position one at a time; an empty list sends nothing.
     */
    public void refresh() {
        int max = items.size();
        if (max > 0) {
            for (int i = 0; i < max; i++) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public ItemRecyclerAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sika_a_item_recycler_adapter, parent, false);
        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        final Item item = items.get(position);

        String note = "";
        String discount = "";

        if (!TextUtils.isEmpty(item.getNote())) {
            note = " <font color='blue' ><b>" + item.getNote()+"</b></font>";
        }

        // A discount label appears only when the value is above zero. For type PERCENTAGE the
        // label shows the value itself followed by %, so a value of 10 reads as the formatted 10
        // then %. For any other type it shows getDiscountPriceTotal instead.
        if (item.getDiscountValue() > 0) {
            if (item.getDiscountType().equals("PERCENTAGE")) {
                discount = " <font color='red' >Diskon <b>" + StringFunc.toRupiah(item.getDiscountValue()) + "%</b></font>";
            } else {
                discount = " <font color='red' >Diskon <b>" + StringFunc.toRupiah(item.getDiscountPriceTotal()) + "</b></font>";
            }
        }

        Typeface myFont = Typeface.createFromAsset(mContext.getAssets(), "RobotoCondensed-Bold.ttf");
        // Order is product name, then note, then discount. With neither note nor discount, the
        // plain name still passes through Html.fromHtml.
        String itemName = item.getProductName() + note + discount;
        Spanned span = Html.fromHtml(itemName);
        holder.txtName.setText(span);
        holder.txtName.setTypeface(myFont);
        holder.txtDetail.setText(StringFunc.toRupiah(item.getAmount()) + " x " + StringFunc.toRupiah(item.getProductSalePrice()));
        holder.txtTotal.setText(StringFunc.toRupiah(item.getSaleTotal()));

        // The click goes to this adapter's listener and passes the Item captured at bind time.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(item);
                }
            }
        });
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public int getCount() {
        return items.size();
    }

    public boolean exists(String UXID) {
        boolean result = false;
        for (int i = 0; i < items.size(); i++) {
            Item data = items.get(i);
            if (data.getUxid().equals(UXID)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Replaces only the first entry with a matching uxid. If none matches, the list is unchanged
     * but the view is still fully redrawn.
     */
    public void update(Item item) {
        for (int i = 0; i < items.size(); i++) {
            Item data = items.get(i);
            if (data.getUxid().equals(item.getUxid())) {
                items.set(i, item);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Stops after removing the first entry with a matching uxid, then redraws everything.
     */
    public void delete(String UXID) {
        for (int i = 0; i < items.size(); i++) {
            Item data = items.get(i);
            if (data.getUxid().equals(UXID)) {
                items.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }


    /**
     * The position must be in range for the ArrayList, or remove throws IndexOutOfBoundsException
     * before any notification is sent.
     */
    public void remove(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void add(int position, Item value) {
        items.add(position, value);
        notifyItemInserted(position);
    }

    public void add(Item value) {
        // Appends at the end: with 3 items the new one goes to index 3, and that index is what
        // gets notified.
        int position = items.size();
        items.add(position, value);
        notifyItemInserted(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The holder registers itself as the click listener of the whole row, but its onClick is
     * empty. Item taps are handled by the card listener set in onBindViewHolder.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        FontAppCompatTextView txtName;
        FontAppCompatTextView txtDetail;
        FontAppCompatTextView txtTotal;
        CardView card;

        public DataObjectHolder(View itemView) {
            super(itemView);
            card = (CardView) itemView.findViewById(R.id.card);
            txtName = (FontAppCompatTextView) itemView.findViewById(R.id.txtName);
            txtDetail = (FontAppCompatTextView) itemView.findViewById(R.id.txtDetail);
            txtTotal = (FontAppCompatTextView) itemView.findViewById(R.id.txtTotal);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Replaces the listener of this ItemRecyclerAdapter instance only.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(Item item);
    }

    /**
     * The field is read when a tap happens, not when a row is bound, so a listener set after
     * binding still reaches rows already on screen. While it is null, taps do nothing.
     */
    private OnItemClickListener onItemClickListener;
}
