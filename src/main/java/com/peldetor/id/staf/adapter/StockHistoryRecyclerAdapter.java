/*
 * Shows stock history entries (Cart) in a RecyclerView, keeping the caller's ArrayList by
 * reference so that every add, remove, update and delete edits that same list. Rows come from one
 * fixed layout and are filled in onBindViewHolder with the product name, time, a combined
 * worker/detail/partner line and a signed amount. Single-item add and remove send per-item insert
 * or remove notifications, while update, delete and clear redraw the whole list. Item clicks reach
 * OnMyItemClickListener only through the card listener set during binding.
 */
package com.peldetor.id.staf.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Cart;
import com.norritec.myutils.StringFunc;
import com.norritec.myutils.TimeFunc;

import java.util.ArrayList;

public class StockHistoryRecyclerAdapter extends RecyclerView.Adapter<StockHistoryRecyclerAdapter.DataObjectHolder>{

    private Context mContext;
    private ArrayList<Cart> carts;
    private OnMyItemClickListener onMyItemClickListener;

    public StockHistoryRecyclerAdapter(Context context, ArrayList<Cart> myDataset){
        mContext = context;
        carts = myDataset;
    }

    public interface OnMyItemClickListener{
        public void onItemClick(Cart cart);
    }

    /**
     * Marks every current position as changed so that all rows rebind; an empty list sends
     * nothing. Calling this after setOnItemClickListener attaches the listener to rows that were
     * bound before it was set.
     */
    public void refresh(){
        int size = carts.size();
        if (size > 0){
            for (int i = 0; i < size; i++){
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Holds a row's views, looked up once per inflated layout, so that binding a reused row does
     * not search the view tree again.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        CardView card;
        TextView txtTitle;
        TextView txtInfo;
        TextView txtDetail;
        TextView txtAmount;
        ImageView img;

        public DataObjectHolder(View itemView){
            super(itemView);
            card = (CardView) itemView.findViewById(R.id.card);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtInfo = (TextView) itemView.findViewById(R.id.txtInfo);
            txtDetail = (TextView) itemView.findViewById(R.id.txtDetail);
            txtAmount = (TextView) itemView.findViewById(R.id.txtAmount);

            // The holder's own onClick is empty, so a tap on the row itself does nothing. The item
            // callback comes only from the card listener added in onBindViewHolder.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }

    public void clear(){
        this.carts.clear();
        notifyDataSetChanged();
    }

    public int getCount(){
        return this.carts.size();
    }

    /**
     * Linear scan by uxid that stops at the first match.
     */
    public boolean exists(String uxid){
        boolean ret = false;
        for (int i = 0; i < carts.size(); i++){
            Cart c = carts.get(i);
            if (c.getUxid().equals(uxid)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Puts the entry with the same uxid back at the same index. An unmatched entry is ignored, yet
     * the whole list is still redrawn.
     */
    public void update(Cart cart) {

        for (int i = 0; i < carts.size(); i++) {
            Cart c = carts.get(i);
            if (c.getUxid().equals(cart.getUxid())) {
                carts.set(i, cart);
                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Removes only the first entry with this uxid and then redraws the whole list. If none
     * matches, nothing is removed.
     */
    public void delete(String uxid){
        for (int i = 0; i < carts.size(); i++){
            Cart c = carts.get(i);
            if (c.getUxid().equals(uxid)) {
                carts.remove(i);
                break;
            }
        }

        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnMyItemClickListener onMyItemClickListener){
        this.onMyItemClickListener = onMyItemClickListener;
    }

    /**
     * position must lie in 0..size-1 or ArrayList throws. The per-item notification lets the
     * RecyclerView animate just that row.
     */
    public void remove(int position){
        carts.remove(position);
        notifyItemRemoved(position);
    }

    public void add(int position, Cart cart) {
        carts.add(position, cart);
        notifyItemInserted(position);
    }

    /**
     * The position is read before the add, so it equals the new item's index; a list of 3 puts the
     * item at index 3.
     */
    public void add(Cart cart) {
        int position = carts.size();
        carts.add(position, cart);
        notifyItemInserted(position);
    }

    @Override
    public StockHistoryRecyclerAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sika_a_stock_history_recycler_adapter, parent, false);
        return new StockHistoryRecyclerAdapter.DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(StockHistoryRecyclerAdapter.DataObjectHolder holder, int position) {
        final Cart cart = carts.get(position);
        holder.txtTitle.setText(cart.getProductName());
        holder.txtTitle.setSelected(true);
        holder.txtInfo.setText(TimeFunc.getDateTime(cart.getTimestamp()));

        // A non-empty worker name gets ' : ' after it, and the customer name (or, when that is
        // empty, the supplier name) gets '> ' before it. Worker 'Eko', detail 'restock' and
        // customer 'Ani' show 'Eko : restock > Ani'.
        String workerRealname = cart.getWorkerRealname();

        if (!TextUtils.isEmpty(workerRealname)){
            workerRealname = workerRealname + " : ";
        }

        String customerRealname = cart.getCustomerRealname();
        String supplierRealname = cart.getSupplierRealname();

        if (TextUtils.isEmpty(customerRealname)){
            if (!TextUtils.isEmpty(supplierRealname)){
                supplierRealname = "> " + supplierRealname;
            }
        } else{
            supplierRealname = "> " + customerRealname;
        }
        holder.txtDetail.setText(workerRealname + cart.getDetail() + " " + supplierRealname);
        holder.txtDetail.setSelected(true);

        // CART TYPE
        if (cart.getType().equals("STOCK") || cart.getType().equals("STOCK_OPNAME")){
            // In this list the type colour goes on the detail line, not on the title.
            holder.txtDetail.setTextColor(Color.parseColor("#9f510f"));
        }
        else{
            holder.txtDetail.setTextColor(Color.parseColor("#80000000"));
        }

        // CART FLOW
        if (cart.getFlow().equals("OUT")){
            // Only flow 'OUT' is shown with a minus and in red; any other value gets a plus.
            holder.txtAmount.setText("-" + StringFunc.toRupiah(cart.getAmount()));
            holder.txtAmount.setTextColor(Color.RED);
        }
        else {
            holder.txtAmount.setText("+" + StringFunc.toRupiah(cart.getAmount()));
            holder.txtAmount.setTextColor(Color.parseColor("#80000000"));
        }


        // The listener is attached only if one was set before this row was bound. It reports the
        // Cart object captured here, not a lookup by position at click time.
        if(onMyItemClickListener != null){
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMyItemClickListener.onItemClick(cart);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return carts.size();
    }
}
