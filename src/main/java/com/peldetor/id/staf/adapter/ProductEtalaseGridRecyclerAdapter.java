/*
 * Shows products as grid cells with image, name, price, unit and, when a discount applies, a
 * reduced price beside the struck-through original. onBindViewHolder chooses one of three cases
 * from the discount value and type: percentage, fixed amount, or none. Each case sets both the
 * price text and the visibility of the discount views, so a recycled cell never keeps a previous
 * product's state. The caller's list is shared rather than copied; the edit methods change it and
 * then notify RecyclerView. Taps and long presses on the image go to optional listeners that are
 * captured at bind time.
 */
package com.peldetor.id.staf.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Product;
import com.peldetor.id.staf.utils.PicassoTrustAll;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;

import java.util.ArrayList;

public class ProductEtalaseGridRecyclerAdapter extends RecyclerView.Adapter<ProductEtalaseGridRecyclerAdapter.DataObjectHolder> {

    private Context mContext;
    private AppPreferences appPreferences;

    private ArrayList<Product> products;
    private OnMyItemClickListener onMyItemClickListener;
    /**
     * Like the click listener, this is read only during binding, so it must be set before rows
     * bind or be followed by refresh().
     */
    private OnMyItemLongClickListener onMyItemLongClickListener;

    public interface OnMyItemClickListener {
        void onItemClick(Product obj);
    }



    public void setOnItemClickListener(OnMyItemClickListener onMyItemClickListener) {
        this.onMyItemClickListener = onMyItemClickListener;
    }

    public interface OnMyItemLongClickListener {
        void onItemLongClick(Product obj);
    }

    public void setOnItemLongClickListener(OnMyItemLongClickListener onMyItemLongClickListener) {
        this.onMyItemLongClickListener = onMyItemLongClickListener;
    }

    /**
     * Keeps the passed list itself, so edits here and by the caller affect the same data; it must
     * not be null.
     */
    public ProductEtalaseGridRecyclerAdapter(Context context, ArrayList<Product> Products) {
        mContext = context;
        products = Products;
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * Rebinds every row in place by marking indexes 0..size-1 changed; an empty list sends
     * nothing.
     */
    public void refresh() {
        int size = products.size();
        if(size > 0){
            for(int i=0;i<size;i++){
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        // attachToRoot is false because the RecyclerView attaches the cell.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sika_a_product_etalase_grid_recycler_adapter, parent, false);
        DataObjectHolder dataObjectHolder = new DataObjectHolder(v);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, int position) {

        final Product product = products.get(position);

        // Loads BEBAS.ttf from the app assets on each bind; it is applied to the price and, in the
        // discount cases, to the original price.
        Typeface customFont = Typeface.createFromAsset(mContext.getAssets(), "BEBAS.ttf");

        // product_default shows while the image loads and if it fails.
        PicassoTrustAll.with(mContext).load(product.getImage())
                .error(R.drawable.product_default)
                .placeholder(R.drawable.product_default)
                .into(holder.image);

        holder.name.setText(product.getName());
        holder.name.setSelected(true);

        holder.currency.setText("Rp");
        // The undiscounted price is written first. Both discount branches overwrite it, and the
        // no-discount branch relies on it.
        holder.price.setText(StringFunc.toRupiah(product.getSalePrice()));

        holder.unit.setText("/"+product.getUnit());

        holder.price.setTypeface(customFont);
        // A zero or negative discount value hides both discount views. Example: value 0 shows only
        // the sale price; value 10 with type PERCENTAGE shows toRupiah(10) followed by "%", a
        // reduced price, and the struck-through sale price.
        if(product.getDiscountValue() > 0){
            // Only the exact string "PERCENTAGE" takes this branch; a null type throws here
            // whenever the value is positive.
            if(product.getDiscountType().equals("PERCENTAGE")){
                holder.discount.setText(StringFunc.toRupiah(product.getDiscountValue())+"%");
                // The long literal is simply the double 100.0. Its result persen feeds discVal,
                // which feeds the shown price.
                double persen = StringFunc.diBagi(product.getDiscountValue(),100.000000000000000000000000000000000000000);
                double discVal = StringFunc.diKali(persen,product.getSalePrice());
                double dicountedPriceNum = StringFunc.diKurangi(product.getSalePrice(),discVal);

                holder.price.setText(StringFunc.toRupiah(dicountedPriceNum));
                holder.priceBeforeDiscount.setText(StringFunc.toRupiah(product.getSalePrice()));
                // The strike-through flag is added with OR and never cleared. It only shows while
                // priceBeforeDiscount is visible, which happens only when a discount applies.
                holder.priceBeforeDiscount.setPaintFlags(holder.priceBeforeDiscount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.discount.setVisibility(View.VISIBLE);
                holder.priceBeforeDiscount.setVisibility(View.VISIBLE);
                holder.priceBeforeDiscount.setTypeface(customFont);
            }else{
                holder.discount.setText("-"+StringFunc.toRupiah(product.getDiscountValue()));
                double discVal = product.getDiscountValue();
                double dicountedPriceNum = StringFunc.diKurangi(product.getSalePrice(),discVal);

                holder.price.setText(StringFunc.toRupiah(dicountedPriceNum));
                holder.priceBeforeDiscount.setText(StringFunc.toRupiah(product.getSalePrice()));
                holder.priceBeforeDiscount.setPaintFlags(holder.priceBeforeDiscount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.discount.setVisibility(View.GONE);
                holder.priceBeforeDiscount.setVisibility(View.VISIBLE);
                holder.priceBeforeDiscount.setTypeface(customFont);
            }
        }else{
            // Both discount views are hidden so a recycled cell does not keep the previous
            // product's discount.
            holder.discount.setVisibility(View.GONE);
            holder.priceBeforeDiscount.setVisibility(View.GONE);
        }

        // The onClick Method on my item short Click
        if (onMyItemClickListener != null) {
            // Clicks are bound to the image rather than the whole cell, so taps elsewhere in the
            // cell do not reach the listener.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMyItemClickListener.onItemClick(product);
                }
            });
        }

        // The onClick Method on my item long Click
        if (onMyItemLongClickListener != null) {
            holder.image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onMyItemLongClickListener.onItemLongClick(product);
                    // Returning true consumes the long press, so no ordinary click is also
                    // delivered.
                    return true;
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
     * Linear search that stops at the first equal id. An empty list gives false, and a stored null
     * id would throw NullPointerException.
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
     * Replaces only the first match and redraws the whole list, even when no id matched.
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
     * position must be in 0..size-1; the removal is animated and later cells shift back by one.
     */
    public void remove(int position) {
        products.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Valid positions run from 0 to size inclusive.
     */
    public void add(int position, Product product){
        products.add(position, product);
        notifyItemInserted(position);
    }

    public void add(Product product){
        // Using the current size as the index appends the product and notifies that last position.
        int pos = products.size();
        products.add(pos, product);
        notifyItemInserted(pos);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Caches the cell's views once per inflation for reuse on every bind.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        ImageView image;
        TextView currency;
        TextView name;
        TextView price;
        TextView unit;
        TextView discount;
        TextView priceBeforeDiscount;

        public DataObjectHolder(View itemView){
            super(itemView);
            image = (ImageView)itemView.findViewById(R.id.image);
            currency = (TextView) itemView.findViewById(R.id.currency);
            name = (TextView) itemView.findViewById(R.id.name);
            price = (TextView) itemView.findViewById(R.id.price);
            unit = (TextView) itemView.findViewById(R.id.unit);
            discount = (TextView) itemView.findViewById(R.id.discount);
            priceBeforeDiscount = (TextView) itemView.findViewById(R.id.priceBeforeDiscount);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
