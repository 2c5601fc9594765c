/*
 * Shows product rows as text only: name in a bold condensed font, code, unit, and the online
 * price. The adapter shares the caller's ArrayList and mutates it in place, then notifies the
 * RecyclerView of the change. Unlike a listener attached only when present, each card always gets
 * a click handler that checks for a callback when tapped, so the callback can be set at any time.
 */
package com.peldetor.id.staf.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Product;
import com.norritec.myutils.StringFunc;
import com.pixplicity.fontview.FontAppCompatTextView;

import java.util.ArrayList;

public class ProductLibRecyclerAdapter extends RecyclerView.Adapter<ProductLibRecyclerAdapter.DataObjectHolder> {
    private Context mContext;
    /**
     * This is the list object the constructor was given, used and changed in place.
     */
    private ArrayList<Product> products;

    /**
     * The row's text views are FontAppCompatTextView instances, looked up once when the row is
     * inflated.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView card;
        FontAppCompatTextView txtName, txtCode, txtUnit, txtSalePrice;

        public DataObjectHolder(View itemView)
        {
            super(itemView);
            card=(CardView) itemView.findViewById(R.id.card);
            txtName=(FontAppCompatTextView) itemView.findViewById(R.id.txtName);
            txtCode=(FontAppCompatTextView) itemView.findViewById(R.id.txtCode);
            txtUnit=(FontAppCompatTextView) itemView.findViewById(R.id.txtUnit);
            txtSalePrice=(FontAppCompatTextView) itemView.findViewById(R.id.txtSalePrice);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
        }
    }

    public ProductLibRecyclerAdapter(Context context, ArrayList<Product> products)
    {
        mContext = context;
        this.products = products;
    }

    /**
     * Walks every index and sends notifyItemChanged for each. An empty list sends nothing.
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
    public ProductLibRecyclerAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Passing attachToRoot false keeps the row detached so the RecyclerView can add it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sika_a_product_lib_recycler_adapter,parent,false);
        ProductLibRecyclerAdapter.DataObjectHolder dataObjectHolder= new ProductLibRecyclerAdapter.DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(final ProductLibRecyclerAdapter.DataObjectHolder holder, int position)
    {
        final Product product = products.get(position);
        // Typeface.createFromAsset loads the font file from the app's assets on every bind, and it
        // throws if that file is absent.
        Typeface face=Typeface.createFromAsset(mContext.getAssets(),"RobotoCondensed-Bold.ttf");

        holder.txtName.setText(product.getName());
        holder.txtName.setTypeface(face);
        holder.txtCode.setText(product.getCode());
        holder.txtUnit.setText(product.getUnit());
        // The price column shows the product's online price, not its sale price.
        holder.txtSalePrice.setText(StringFunc.toRupiah(product.getOnlinePrice()));
        // A TextView only runs a marquee ellipsis while selected.
        holder.txtName.setSelected(true);

        // The handler is attached even with no callback set and checks for null at tap time, so a
        // callback set after binding still receives clicks.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMyItemClickListener != null)
                    onMyItemClickListener.onItemClick(product);
            }
        });
    }

    public void clear() {
        products.clear();
        notifyDataSetChanged();
    }

    public int getCount(){
        return products.size();
    }

    /**
     * Linear search by uxid that stops at the first equal one. It returns false for an empty list.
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
     * Replaces the first product with a matching uxid, then refreshes all rows whether or not a
     * match was found.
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
     * Removes at most one product, the first with that uxid, then refreshes every row.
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
     * The position must be within 0 to size minus 1, or ArrayList throws before the removal is
     * announced.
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
     * Uses the current size as the index: with five products the new one goes to index 5 and
     * notifyItemInserted(5) is sent.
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

    private OnMyItemClickListener onMyItemClickListener;

    public interface OnMyItemClickListener {
        void onItemClick(Product product);
    }

    public void setOnItemClickListener(final OnMyItemClickListener myItemClickListener) {
        this.onMyItemClickListener = myItemClickListener;
    }
}
