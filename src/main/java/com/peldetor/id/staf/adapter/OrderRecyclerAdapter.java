/*
 * Shows a list of orders in a RecyclerView as cards with name, number, total, date, step and
 * payment status. The rows read from the caller's ArrayList, which the adapter keeps by reference.
 * The mutators (clear, update, delete, remove, add) each change that list and then send the
 * matching notify call so the view redraws. Colours and visibility depend on each order's step,
 * status and payment status. Card clicks are passed to an optional OnItemClickListener.
 */
package com.peldetor.id.staf.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Order;
import com.norritec.myutils.StringFunc;
import com.norritec.myutils.TimeFunc;
import com.pixplicity.fontview.FontAppCompatTextView;

import java.util.ArrayList;

public class OrderRecyclerAdapter extends RecyclerView.Adapter<OrderRecyclerAdapter.DataObjectHolder> {

    /**
     * Held by reference, so changes made here show up in the caller's list, and changes made by
     * the caller show up here. Anyone changing the list directly must call a notify method
     * themselves.
     */
    private ArrayList<Order> orders;
    private Context mContext;

    /**
     * Looks up the row's views once per inflated item, so binding only sets values. Its own
     * onClick is empty; clicks reach callers through the card listener set in onBindViewHolder.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView card;
        LinearLayout layWrapper;
        FontAppCompatTextView txtName;
        FontAppCompatTextView txtDetail;
        FontAppCompatTextView txtTotal;
        FontAppCompatTextView txtDate;
        FontAppCompatTextView txtStep;
        FontAppCompatTextView txtPaymentStatus;


        public DataObjectHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.card);
            layWrapper = itemView.findViewById(R.id.layWrapper);
            txtName = itemView.findViewById(R.id.txtName);
            txtDetail = itemView.findViewById(R.id.txtDetail);
            txtTotal = itemView.findViewById(R.id.txtTotal);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtStep = itemView.findViewById(R.id.txtStep);
            txtPaymentStatus = itemView.findViewById(R.id.txtPaymentStatus);


            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }


    /**
     * Rebinds rows one position at a time. For example, 3 orders give notifyItemChanged(0), (1)
     * and (2). An empty list sends nothing.
     */
    public void refresh(){
        int count = getCount();

        if(count > 0){
            for(int i=0;i < count;i++){
                notifyItemChanged(i);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Order order);
    }

    /**
     * Checked when a card is clicked, not when it is bound, so a listener set after binding still
     * gets clicks. While it is null, clicks do nothing.
     */
    private OnItemClickListener onItemClickListener;

    public OrderRecyclerAdapter(Context mContext, ArrayList<Order> orders) {
        this.mContext = mContext;
        this.orders = orders;
    }

    public OrderRecyclerAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sika_a_order_recycler_adapter, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);

        return dataObjectHolder;
    }

    /**
     * Every colour and visibility below is set in every branch, because a recycled holder would
     * otherwise keep the look of the order it showed before. getStep(), getStatus() and
     * getPaymentStatus() must not be null, since equals is called on them.
     */
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        final Order order = orders.get(position);

        holder.txtName.setText(order.getName());
        holder.txtStep.setText(order.getStep());
        // For example, number 12 with username abc shows "12 @abc". An empty or null username
        // shows just 12.
        if(!TextUtils.isEmpty(order.getOtlUsername())){
            holder.txtDetail.setText(order.getNumber() + " @" + order.getOtlUsername());
        }else{
            holder.txtDetail.setText(order.getNumber());
        }
        holder.txtTotal.setText(StringFunc.toRupiah(order.getTotal()));
        holder.txtDate.setText(TimeFunc.getDateTime(order.getTimestamp()));
        holder.txtPaymentStatus.setText(order.getPaymentStatus());

        // This colour is only a default. The step checks further down may hide the view or
        // recolour it.
        if(order.getPaymentStatus().equals("UNPAID")){
            holder.txtPaymentStatus.setTextColor(Color.RED);
        }else{
            holder.txtPaymentStatus.setTextColor(Color.BLUE);
        }

        if(order.getStatus().equals("REJECTED")){
            holder.txtTotal.setTextColor(Color.RED);
        }else{
            holder.txtTotal.setTextColor(Color.BLACK);
        }


        if(order.getStep().equals("CHECKOUT")){
            holder.txtStep.setTextColor(Color.BLUE);
        }else if(order.getStep().equals("INVOICE")){
            holder.txtStep.setTextColor(Color.parseColor("#004D40"));
        }else if(order.getStep().equals("DELIVERY")){
            holder.txtStep.setTextColor(Color.BLACK);
        }else if(order.getStep().equals("FINISH")){
            holder.txtStep.setTextColor(Color.GRAY);
        }else{
            holder.txtStep.setTextColor(Color.RED);
        }

        // Payment status shows only for INVOICE. For DELIVERY the same view shows the shipping
        // code in place of the status: with code X1 the view reads X1 in the #004D40 colour, and
        // with no code it is GONE.
        if(order.getStep().equals("INVOICE")){
            holder.txtPaymentStatus.setVisibility(View.VISIBLE);
        }else if(order.getStep().equals("DELIVERY")){
            if(!TextUtils.isEmpty(order.getShippingCode())){
                holder.txtPaymentStatus.setTextColor(Color.parseColor("#004D40"));
                holder.txtPaymentStatus.setVisibility(View.VISIBLE);
                holder.txtPaymentStatus.setText(order.getShippingCode());
            }else{
                holder.txtPaymentStatus.setVisibility(View.GONE);
            }
        }else{
            holder.txtPaymentStatus.setVisibility(View.GONE);
        }

        if(order.getStatus().equals("WAIT")){
            holder.layWrapper.setBackgroundColor(Color.parseColor("#dfeee8"));
        }else{
            holder.layWrapper.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        // A fresh listener is made on each bind so it captures the order now at this position, not
        // the one the recycled holder showed earlier.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onItemClickListener != null){
                    onItemClickListener.onItemClick(order);
                }
            }
        });
    }

    public void clear(){
        orders.clear();
        notifyDataSetChanged();
    }

    public int getCount(){
        return orders.size();
    }


    public boolean exists(String paramUxid)
    {
        boolean result = false;

        for (int i = 0; i < orders.size(); i++) {
            Order row = orders.get(i);

            if(row.getUxid().equals(paramUxid)){
                result = true;
                break;
            }
        }

        return result;
    }


    /**
     * Keeps the matched order's position and replaces only the first uxid match. With no match the
     * list is unchanged, but a full redraw is still requested.
     */
    public void update(Order paramOrder){
        for (int i = 0; i < orders.size(); i++) {
            Order row = orders.get(i);

            if(row.getUxid().equals(paramOrder.getUxid())){
                orders.set(i, paramOrder);
                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Removes only the first uxid match, by index, then redraws everything instead of animating a
     * single removal.
     */
    public void delete(String paramUxid){
        for (int i = 0; i < orders.size(); i++) {
            Order row = orders.get(i);

            if(row.getUxid().equals(paramUxid)){
                orders.remove(i);
                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * position must be in 0..size-1, or ArrayList.remove throws.
     */
    public void remove(int position){
        orders.remove(position);
        notifyItemRemoved(position);
    }

    public void add(int position, Order order){
        orders.add(position, order);
        notifyItemInserted(position);
    }

    /**
     * Appends at the current size. For example, with 3 orders the new one goes to index 3 and
     * notifyItemInserted(3) animates only that row.
     */
    public void add(Order order){
        int position = getCount();

        orders.add(position, order);
        notifyItemInserted(position);
    }

    /**
     * Returns the same value as getCount; RecyclerView uses this one to size the list.
     */
    public int getItemCount() {
        return orders.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

}
