/*
 * Lists products in a RecyclerView backed by the caller's ArrayList, which getList returns as the
 * same object. Each row shows the image, name, code, unit and stock in, out and amount. Products
 * are matched by getUxid in exists, update and delete. add and remove work by index and send
 * per-item notifications, while update, delete and clear redraw everything. Card clicks go to
 * OnMyItemClickListener, which looks up the product by the row's adapter position at the moment of
 * the click.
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

import java.util.ArrayList;

public class StockRecyclerAdapter extends RecyclerView.Adapter<StockRecyclerAdapter.DataObjectHolder>{

    private Context mContext;
    private ArrayList<Product> products;
    private OnMyItemClickListener onMyItemClickListener;

    public StockRecyclerAdapter(Context context, ArrayList<Product> myDataset){
        mContext = context;
        products = myDataset;
    }

    public interface OnMyItemClickListener{
        public void onItemClick(Product product);
    }

    /**
     * Rebinds every row by notifying each index as changed; an empty list sends nothing. Use it
     * after setOnItemClickListener so that rows bound earlier get the card listener.
     */
    public void refresh(){
        int size = products.size();
        if (size > 0){
            for (int i = 0; i < size; i++){
                notifyItemChanged(i);
            }
        }
    }

    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        CardView card;
        ImageView img;
        TextView txtName;
        TextView txtCode;
        TextView txtUnit;
        TextView txtIn;
        TextView txtOut;
        TextView txtAmount;

        /**
         * Looks up every row view once. The row's own onClick below is empty, so only the card
         * listener set in binding reports clicks.
         */
        public DataObjectHolder(View itemView){
            super(itemView);
            card = (CardView) itemView.findViewById(R.id.card);
            img = (ImageView) itemView.findViewById(R.id.img);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            txtCode = (TextView) itemView.findViewById(R.id.txtCode);
            txtUnit = (TextView) itemView.findViewById(R.id.txtUnit);
            txtIn = (TextView) itemView.findViewById(R.id.txtIn);
            txtOut = (TextView) itemView.findViewById(R.id.txtOut);
            txtAmount = (TextView) itemView.findViewById(R.id.txtAmount);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }

    public void clear(){
        this.products.clear();
        notifyDataSetChanged();
    }

    public int getCount(){
        return this.products.size();
    }

    public boolean exists(String uxid){
        boolean ret = false;
        for (int i = 0; i < products.size(); i++){
            Product c = products.get(i);
            if (c.getUxid().equals(uxid)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Replaces the first product with the same uxid at its index. The whole list is redrawn even
     * when nothing matched.
     */
    public void update(Product cart) {

        for (int i = 0; i < products.size(); i++) {
            Product c = products.get(i);
            if (c.getUxid().equals(cart.getUxid())) {
                products.set(i, cart);
                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Removes only the first product with this uxid; the full redraw runs whether or not one was
     * found.
     */
    public void delete(String uxid){
        for (int i = 0; i < products.size(); i++){
            Product c = products.get(i);
            if (c.getUxid().equals(uxid)) {
                products.remove(i);
                break;
            }
        }

        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnMyItemClickListener onMyItemClickListener){
        this.onMyItemClickListener = onMyItemClickListener;
    }

    /**
     * position must be in 0..size-1, otherwise ArrayList throws before any notification is sent.
     */
    public void remove(int position){
        products.remove(position);
        notifyItemRemoved(position);
    }

    public void add(int position, Product cart) {
        products.add(position, cart);
        notifyItemInserted(position);
    }

    /**
     * The index is taken before appending, so it is the new product's position, e.g. 5 for a list
     * of 5.
     */
    public void add(Product cart) {
        int position = products.size();
        products.add(position, cart);
        notifyItemInserted(position);
    }

    @Override
    public StockRecyclerAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sika_a_stock_recycler_adapter, parent, false);
        return new StockRecyclerAdapter.DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final StockRecyclerAdapter.DataObjectHolder holder, final int position) {
        final Product p = this.products.get(position);

        // The placeholder shows product_default while the image loads, so a reused row does not
        // keep the previous product's picture. The same drawable stays if getImage cannot be
        // loaded.
        PicassoTrustAll.with(mContext)
                .load(p.getImage())
                .error(R.drawable.product_default)
                .placeholder(R.drawable.product_default)
                .into(holder.img);

        holder.txtName.setText(p.getName());
        holder.txtCode.setText(p.getCode());
        holder.txtUnit.setText(p.getUnit());
        // The in, out and amount counts are all formatted through StringFunc.toRupiah.
        holder.txtIn.setText(StringFunc.toRupiah(p.getStockIn()));
        holder.txtOut.setText(StringFunc.toRupiah(p.getStockOut()));
        holder.txtAmount.setText(StringFunc.toRupiah(p.getStockAmount()));
        // Selecting the name lets it scroll as a marquee when the layout enables that, which
        // TextView allows only while the view is selected.
        holder.txtName.setSelected(true);


        if(onMyItemClickListener != null){
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so a row moved by later inserts or
                    // removals still reports the right product. NO_POSITION means the row is
                    // leaving the adapter, and that click is dropped.
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        onMyItemClickListener.onItemClick(products.get(pos));
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * This is the live backing list. Changes made through it reach the RecyclerView only after a
     * notify call, refresh or clear.
     */
    public ArrayList<Product> getList(){
        return products;
    }
}
