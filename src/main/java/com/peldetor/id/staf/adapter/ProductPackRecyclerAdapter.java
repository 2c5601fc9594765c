/*
 * Shows pack products as card rows with an image, name, code, stock with unit, base price and sale
 * price. Name and unit colors mark the sales and online visibility flags. The adapter keeps and
 * mutates the caller's ArrayList, and each mutator follows its change with a notify call for one
 * row or for all of them. Clicks on a card are forwarded as the bound Product, but only to a
 * callback that was set before the row was bound.
 */
package com.peldetor.id.staf.adapter;

import android.content.Context;
import android.graphics.Color;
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

public class ProductPackRecyclerAdapter extends RecyclerView.Adapter<ProductPackRecyclerAdapter.DataObjectHolder> {
    private Context mContext;
    /**
     * This is the caller's own list, kept by reference rather than copied.
     */
    private ArrayList<Product> products;

    /**
     * Finds the row's child views once per inflated row, and the holder is then rebound to other
     * products as rows scroll.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView card;
        ImageView img;
        TextView txtName, txtCode, txtUnit,txtBasePrice,txtSalePrice;

        public DataObjectHolder(View itemView)
        {
            super(itemView);
            card=(CardView) itemView.findViewById(R.id.card);
            img=(ImageView) itemView.findViewById(R.id.img);
            txtName=(TextView) itemView.findViewById(R.id.txtName);
            txtCode=(TextView) itemView.findViewById(R.id.txtCode);
            txtUnit=(TextView) itemView.findViewById(R.id.txtUnit);
            txtBasePrice=(TextView) itemView.findViewById(R.id.txtBasePrice);
            txtSalePrice=(TextView) itemView.findViewById(R.id.txtSalePrice);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
        }
    }

    public ProductPackRecyclerAdapter(Context context, ArrayList<Product> products)
    {
        mContext = context;
        this.products = products;
    }

    /**
     * Sends notifyItemChanged for indices 0 up to size minus 1. With two products that is 0 and 1.
     */
    public void refresh()
    {
        int cnt= products.size();
        if(cnt>0 )
        {
            for(int i=0; i<cnt; i++)
            {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public ProductPackRecyclerAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // With attachToRoot false, the RecyclerView attaches the row while the parent still
        // supplies its layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sika_a_product_pack_recycler_adapter,parent,false);
        ProductPackRecyclerAdapter.DataObjectHolder dataObjectHolder= new ProductPackRecyclerAdapter.DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(final ProductPackRecyclerAdapter.DataObjectHolder holder, int position)
    {
        // Because rows are reused, both colors below are set on every bind so no earlier product's
        // state lingers.
        final Product product = products.get(position);

        // The default drawable serves both as the loading placeholder and as the fallback when the
        // image fails.
        PicassoTrustAll.with(mContext)
                .load(product.getImage())
                .error(R.drawable.product_default)
                .placeholder(R.drawable.product_default)
                .into(holder.img);

        holder.txtName.setText(product.getName());
        holder.txtCode.setText(product.getCode());
        // Only a positive stock is shown with the unit. For example, a stock of 0 leaves just the
        // unit text.
        if(product.getStockAmount()>0)
            holder.txtUnit.setText(StringFunc.toRupiah(product.getStockAmount())+" "+product.getUnit());
        else
            holder.txtUnit.setText(product.getUnit());

        holder.txtBasePrice.setText(StringFunc.toRupiah(product.getBasePrice()));
        holder.txtSalePrice.setText(StringFunc.toRupiah(product.getSalePrice()));
        // Selecting the name lets a marquee ellipsis on it run.
        holder.txtName.setSelected(true);

        // Only an exact "0" for visibleInSales makes the name red. Any other value uses #80000000,
        // black at about half opacity.
        if(product.getVisibleInSales().equals("0")){
            holder.txtName.setTextColor(Color.RED);
        }else {
            holder.txtName.setTextColor(Color.parseColor("#80000000"));
        }

        // Only an exact "1" for visibleInOnline makes the unit blue. Otherwise it uses the same
        // half-opaque black.
        if(product.getVisibleInOnline().equals("1")){
            holder.txtUnit.setTextColor(Color.BLUE);
        }else {
            holder.txtUnit.setTextColor(Color.parseColor("#80000000"));
        }

        // The anonymous listener holds this row's product, so the callback gets that Product
        // directly.
        if (onMyItemClickListener != null) {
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
     * Returns true at the first uxid match and false when the list is empty or has no match.
     */
    public boolean exists(String uxid){
        boolean val=false;
        for(int i=0; i<products.size(); i++)
        {
            if(products.get(i).getUxid().equals(uxid))
            {
                val=true;
                break;
            }
        }
        return val;
    }

    /**
     * Puts the given product at the first index whose uxid matches, then redraws every row even if
     * none matched.
     */
    public void update(Product product){
        for(int i=0;i<products.size();i++){
            if(products.get(i).getUxid().equals(product.getUxid())){
                products.set(i,product);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Removes only the first product carrying that uxid, then refreshes the whole list.
     */
    public void delete(String uxid){
    for(int i=0;i<products.size();i++){
            if(products.get(i).getUxid().equals(uxid)){
                products.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Positions outside 0 to size minus 1 make ArrayList throw IndexOutOfBoundsException.
     */
    public void remove(int position)
    {
        products.remove(position);
        notifyItemRemoved(position);
    }

    public void add(int position,Product product)
    {
        products.add(position,product);
        notifyItemInserted(position);
    }

    /**
     * Appends at index size, so with four products the new one is inserted at 4 and
     * notifyItemInserted(4) is sent.
     */
    public void add(Product product)
    {
        int position = products.size();
        products.add(position,product);
        notifyItemInserted(position);
    }

    @Override
    public int getItemCount()
    {
        return products.size();
    }

    /**
     * Null until setOnItemClickListener runs. While it is null, binding attaches no card click
     * handler.
     */
    private OnMyItemClickListener onMyItemClickListener;

    public interface OnMyItemClickListener {
        void onItemClick(Product product);
    }

    public void setOnItemClickListener(final OnMyItemClickListener myItemClickListener) {
        this.onMyItemClickListener = myItemClickListener;
    }
}
