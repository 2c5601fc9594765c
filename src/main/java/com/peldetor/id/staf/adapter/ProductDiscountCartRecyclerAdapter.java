/*
 * Shows a list of products as cards with image, name, code, unit, sale price and a cart-item
 * discount amount, and lets callers edit that list in place. The adapter keeps the very list
 * passed to its constructor, so every add, remove, update, delete or clear here also changes the
 * caller's list, and each one sends the matching RecyclerView notification so rows rebind from it.
 * onCreateViewHolder inflates a card and DataObjectHolder looks up its views once.
 * onBindViewHolder then fills those views for the product at that position and, when a listener is
 * set, forwards card taps to it.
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

public class ProductDiscountCartRecyclerAdapter extends RecyclerView.Adapter<ProductDiscountCartRecyclerAdapter.DataObjectHolder> {

    private Context mContext;

    private ArrayList<Product> products;
    /**
     * Read only at bind time, so a listener set after rows are already bound reaches them only
     * once they are rebound, for example through refresh().
     */
    private OnMyItemClickListener onMyItemClickListener;

    public interface OnMyItemClickListener {
        void onItemClick(Product obj);
    }

    public void setOnItemClickListener(OnMyItemClickListener onMyItemClickListener) {
        this.onMyItemClickListener = onMyItemClickListener;
    }

    /**
     * The list is kept by reference, not copied. It must not be null, because every method calls
     * size() or get() on it.
     */
    public ProductDiscountCartRecyclerAdapter(Context context, ArrayList<Product> Products) {
        mContext = context;
        products = Products;
    }

    /**
     * Marks each index from 0 to size-1 as changed, so every bound row is redrawn from current
     * product data without any structural change; an empty list sends nothing.
     */
    public void refresh() {
        int size = products.size();
        if(size > 0){
            for(int i=0;i<size;i++){
                notifyItemChanged(i);
            }
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so layout params resolve.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sika_a_product_discount_cart_recycler_adapter, parent, false);
        DataObjectHolder dataObjectHolder = new DataObjectHolder(v);
        return dataObjectHolder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final DataObjectHolder holder, int position) {
        final Product product = products.get(position);

        // Picasso shows product_default while the image loads and again if loading fails.
        PicassoTrustAll.with(mContext).load(product.getImage())
                .error(R.drawable.product_default)
                .placeholder(R.drawable.product_default)
                .into(holder.img);

        holder.txtName.setText(product.getName());
        holder.txtCode.setText(product.getCode());
        holder.txtUnit.setText(product.getUnit());
        holder.txtSalePrice.setText(StringFunc.toRupiah(product.getSalePrice()));
        holder.txtDiscountCartItem.setText(StringFunc.toRupiah(product.getDiscountCartItem())+" Diskon");

        // Selecting the name view is what lets a marquee ellipsize scroll, if the layout sets one.
        holder.txtName.setSelected(true);

        // The onClick Method on my item short Click
        if (onMyItemClickListener != null) {
            // The anonymous listener captures this position's product and is set again on every
            // bind, so a recycled card reports its new product.
            holder.card.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onMyItemClickListener.onItemClick(product);
                }
            });
        }
    }

    public void clear() {
        products.clear();
        notifyDataSetChanged();
    }

    public int getCount(){
        return products.size();
    }

    /**
     * Linear scan that stops at the first product whose getUxid() equals the given id. An empty
     * list gives false, and a stored product with a null id throws NullPointerException.
     */
    public boolean exists(String uxid){
        boolean exst = false;
        for(int b=0; b<products.size(); b++){
            if(products.get(b).getUxid().equals(uxid)){
                exst = true;
                break;
            }
        }
        return exst;
    }

    /**
     * Replaces only the first product with the same id. If none matches, the list is unchanged but
     * the whole list is still redrawn.
     */
    public void update(Product product){
        for(int b=0; b<products.size(); b++){
            if(products.get(b).getUxid().equals(product.getUxid())){
                products.set(b, product);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Removes only the first match by id, then redraws everything instead of animating a single
     * removal.
     */
    public void delete(String uxid){
        for(int b=0; b<products.size(); b++){
            if(products.get(b).getUxid().equals(uxid)){
                products.remove(b);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * position must lie in 0..size-1 or ArrayList throws; notifyItemRemoved animates the later
     * rows shifting up one index.
     */
    public void remove(int position) {
        products.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * position may range over 0..size inclusive; items from that index onward move down by one.
     */
    public void add(int position, Product product){
        products.add(position, product);
        notifyItemInserted(position);
    }

    public void add(Product product){
        int pos = products.size();
        // Appending at index size makes the inserted notification name the new last row.
        products.add(pos, product);
        notifyItemInserted(pos);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Caches the row's views, so findViewById runs once per inflated row rather than on every
     * bind.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        CardView card;
        ImageView img;
        TextView txtName;
        TextView txtCode;
        TextView txtUnit;
        TextView txtSalePrice;
        TextView txtDiscountCartItem;

        public DataObjectHolder(View itemView){
            super(itemView);
            card = (CardView)itemView.findViewById(R.id.card);
            img = (ImageView)itemView.findViewById(R.id.img);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            txtCode = (TextView) itemView.findViewById(R.id.txtCode);
            txtUnit = (TextView) itemView.findViewById(R.id.txtUnit);
            txtSalePrice = (TextView) itemView.findViewById(R.id.txtSalePrice);
            txtDiscountCartItem = (TextView) itemView.findViewById(R.id.txtDiscountCartItem);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
