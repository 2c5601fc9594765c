/*
 * Shows products in a RecyclerView with their image, name, code, unit, stock amount and the time
 * of their last sync. The adapter works directly on the caller's ArrayList. Each change is
 * followed by the matching notification: per-item for add and remove, and a full refresh for
 * update, delete and clear. Card clicks go to the OnMyItemClickListener, which is read when a row
 * is bound.
 */
package com.peldetor.id.staf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Product;
import com.peldetor.id.staf.utils.PicassoTrustAll;
import com.norritec.myutils.StringFunc;
import com.norritec.myutils.TimeFunc;

import java.util.ArrayList;

public class StockDateRecyclerAdapter extends RecyclerView.Adapter<StockDateRecyclerAdapter.DataObjectHolder>{

    /**
     * The list passed in by the caller. getList hands back this same object.
     */
    private ArrayList<Product> products;
    private Context mContext;
    private OnMyItemClickListener onMyItemClickListener;

    public StockDateRecyclerAdapter(Context mContext0,ArrayList<Product> products0) {

        this.mContext = mContext0;
        this.products = products0;
    }

    /**
     * Marks every current position as changed so all rows are rebound, for example after a click
     * listener is set. An empty list does nothing.
     */
    public void refresh(){
        int size = products.size();
        if(size > 0){
            for(int i = 0; i < size; i++){
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Caches the row's views once when the holder is created, so binding only sets their contents.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        CardView card;
        ImageView img;
        TextView txtName;
        TextView txtCode;
        TextView txtUnit;
        TextView txtDate;
        TextView txtAmount;

        public DataObjectHolder(View itemView){
            super(itemView);

            card = (CardView) itemView.findViewById(R.id.card);
            img = (ImageView) itemView.findViewById(R.id.img);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            txtCode = (TextView) itemView.findViewById(R.id.txtCode);
            txtUnit = (TextView) itemView.findViewById(R.id.txtUnit);
            txtDate = (TextView) itemView.findViewById(R.id.txtDate);
            txtAmount = (TextView) itemView.findViewById(R.id.txtAmount);

            // The holder's own onClick is empty. Real clicks are set on the card in
            // onBindViewHolder.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
        }

    }

    public interface OnMyItemClickListener{
        void onItemClick(Product product);
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sika_a_stock_date_recycler_adapter, parent, false);
        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position){
        final Product product = products.get(position);

        // Loads the product image into img. product_default is shown while loading and again if
        // the load fails.
        PicassoTrustAll.with(mContext).load( product.getImage() ).error(R.drawable.product_default).placeholder(R.drawable.product_default).into(holder.img);
        holder.txtName.setText( product.getName() );
        holder.txtCode.setText( product.getCode() );
        holder.txtUnit.setText( product.getUnit() );

        // A sync timestamp of 0 or less is shown as "-". Otherwise TimeFunc.getDateTimeId formats
        // it.
        if(product.getSyncTimestamp() > 0){
            holder.txtDate.setText( TimeFunc.getDateTimeId(product.getSyncTimestamp()) );
        }
        else{
            holder.txtDate.setText( "-" );
        }

        holder.txtAmount.setText(StringFunc.toRupiah(product.getStockAmount()));

        // The selected state is what a TextView needs to run a marquee, if the layout sets one on
        // the name.
        holder.txtName.setSelected(true);

        // Attached only when a listener exists at bind time. The captured final product is what
        // the listener receives.
        if(onMyItemClickListener != null) {
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onMyItemClickListener.onItemClick(product);
                }
            });
        }
    }

    public void clear(){
        products.clear();
        notifyDataSetChanged();
    }

    public int getCount(){
        return products.size();
    }

    /**
     * Linear search by uxid. Elements must have a non-null uxid.
     */
    public boolean exists(String uxid){
        boolean status = false;
        for(int i = 0; i < products.size(); i++) {
            Product product0 = products.get(i);
            if (product0.getUxid().equals(uxid)) {
                status = true; break;
            }
        }
        return status;
    }

    /**
     * Puts product in place of the first element with the same uxid. The full redraw runs whether
     * or not one was found.
     */
    public void update(Product product) {
        for(int i = 0; i < products.size(); i++) {
            Product product0 = products.get(i);
            if (product0.getUxid().equals(product.getUxid())) {
                products.set(i, product); break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Removes at most one element, the first uxid match, then redraws everything.
     */
    public void delete(String uxid){
        for(int i = 0; i < products.size(); i++) {
            Product product0 = products.get(i);
            if (product0.getUxid().equals(uxid)) {
                products.remove(i); break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The position must be a valid index. notifyItemRemoved shifts the rows after it.
     */
    public void remove(int position){
        products.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Inserts at index, which may equal size to append, and animates the new row.
     */
    public void add(int index, Product product){
        products.add(index,product);
        notifyItemInserted(index);
    }

    /**
     * Appending at size means the inserted row's position equals the old size.
     */
    public void add(Product product){
        int index = products.size();
        products.add(index,product);
        notifyItemInserted(index);
    }

    @Override
    public int getItemCount(){
        return products.size();
    }


    /**
     * Returns the live list, so changes made through it need a notify call on this adapter.
     */
    public ArrayList<Product> getList(){
        return products;
    }

    public void setOnItemClickListener(OnMyItemClickListener onMyItemClickListener0){

        onMyItemClickListener = onMyItemClickListener0;
    }

}
