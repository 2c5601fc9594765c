/*
 * Shows Product rows in a RecyclerView from an ArrayList shared with the caller, inflating
 * sika_a_product_price_level_recycler_adapter. Each row gets image, name, code, unit, sale price
 * and a price-level line. update and delete find records by uxid and redraw the whole set, while
 * add and remove work by position and announce a single item. Card taps reach the
 * OnMyItemClickListener when it was set before the row was bound.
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

public class ProductPriceLevelRecyclerAdapter extends RecyclerView.Adapter<ProductPriceLevelRecyclerAdapter.DataObjectHolder> {

    private OnMyItemClickListener onMyItemClickListener;
    private ArrayList<Product> products;
    private Context mContext;

    /**
     * Caches the row's views, including separate fields for the sale price and the price-level
     * text, so binding reuses them.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView card;
        ImageView img;
        TextView txtName;
        TextView txtCode;
        TextView txtUnit;
        TextView txtSalePrice;
        TextView txtPriceLevelItem;

        public DataObjectHolder(View itemView) {
            super(itemView);

            card = (CardView) itemView.findViewById(R.id.card);
            img = (ImageView) itemView.findViewById(R.id.img);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            txtCode = (TextView) itemView.findViewById(R.id.txtCode);
            txtUnit = (TextView) itemView.findViewById(R.id.txtUnit);
            txtSalePrice = (TextView) itemView.findViewById(R.id.txtSalePrice);
            txtPriceLevelItem = (TextView) itemView.findViewById(R.id.txtPriceLevelItem);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {}
    }

    public ProductPriceLevelRecyclerAdapter(Context context, ArrayList<Product> myDataset) {
        this.mContext = context;
        this.products = myDataset;
    }

    /**
     * Sends notifyItemChanged for each index from 0 to size-1 to rebind every row. An empty list
     * sends nothing.
     */
    public void refresh() {
        final int dataSetSize = products.size();
        if (dataSetSize > 0) {
            for (int i = 0; i < dataSetSize; i++) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sika_a_product_price_level_recycler_adapter, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        final Product product = products.get(position);

        // product_default is used both while loading and on failure.
        PicassoTrustAll.with(mContext).load(product.getImage())
                .error(R.drawable.product_default)
                .placeholder(R.drawable.product_default)
                .into(holder.img);
        holder.txtName.setText(product.getName());
        holder.txtCode.setText(product.getCode());
        // Here the unit is always shown alone, with no stock amount.
        holder.txtUnit.setText(product.getUnit());
        holder.txtSalePrice.setText(StringFunc.toRupiah(product.getSalePrice()));
        // The price level is formatted with toRupiah and suffixed with " Level": a value of 3
        // gives toRupiah(3) + " Level".
        holder.txtPriceLevelItem.setText(StringFunc.toRupiah(product.getPriceLevelItem()) + " Level");

        holder.txtName.setSelected(true);
        // Read at bind time, so rows bound before setOnItemClickListener get no card handler until
        // they are rebound.
        if (onMyItemClickListener != null) {
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMyItemClickListener.onItemClick(product);
                }
            });
        }
    }

    /**
     * Clears the caller's ArrayList as well, because it is the same instance.
     */
    public void clear() {
        products.clear();
        notifyDataSetChanged();
    }

    public int getCount() {
        return products.size();
    }

    public boolean exists(String id) {
        boolean exs = false;
        for (int i = 0; i < products.size(); i++) {
            Product item = products.get(i);
            if (item.getUxid().equals(id)) {
                exs = true;
                break;
            }
        }
        return exs;
    }

    /**
     * Replaces the first record with the same uxid in place. A record with an unknown uxid is not
     * inserted, but the whole set still redraws.
     */
    public void update(Product record) {
        for (int i = 0; i < products.size(); i++) {
            Product item = products.get(i);
            if (item.getUxid().equals(record.getUxid())) {
                products.set(i, record);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Removes at most one record, the first with a matching uxid.
     */
    public void delete(String id) {
        for (int i = 0; i < products.size(); i++) {
            Product record = products.get(i);
            if (record.getUxid().equals(id)) {
                products.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * position must be in 0..size-1 or ArrayList throws before the notify.
     */
    public void remove(int position) {
        products.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * position may range from 0 to size inclusive, and only that slot is announced, so the rows
     * after it animate down by one.
     */
    public void add(int position, Product p) {
        products.add(position, p);
        notifyItemInserted(position);
    }

    /**
     * Appends at index size: with 2 items the new product becomes index 2.
     */
    public void add(Product p) {
        int position = products.size();
        products.add(position, p);
        notifyItemInserted(position);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Implemented by the host. It receives the Product captured when the row was bound.
     */
    public interface OnMyItemClickListener {
        void onItemClick(Product record);
    }

    public void setOnItemClickListener(OnMyItemClickListener myClickListener) {
        onMyItemClickListener = myClickListener;
    }
}
