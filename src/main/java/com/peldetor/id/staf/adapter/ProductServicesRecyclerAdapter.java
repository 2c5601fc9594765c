/*
 * Shows products as card rows in a RecyclerView, with an image, name, code, plain unit and sale
 * price. Colour cues mark the sales and online visibility flags. The adapter works on the caller's
 * own ArrayList, so each mutator changes that list and then sends the matching RecyclerView
 * notice. There is no stock or discount display and no long-click. The single click listener is
 * attached to each card while it is bound, so set it before binding, or call refresh afterwards.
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

public class ProductServicesRecyclerAdapter extends RecyclerView.Adapter<ProductServicesRecyclerAdapter.DataObjectHolder> {

    private OnMyItemClickListener onMyItemClickListener;
    private ArrayList<Product> products;
    private Context mContext;

    public ProductServicesRecyclerAdapter(Context context, ArrayList<Product> products) {
        this.mContext = context;
        this.products = products;
    }
    /**
     * Sends one change notice for each current position so every row rebinds in place. An empty
     * list sends none.
     */
    public void refresh() {
        int productsSize = products.size();
        if (productsSize > 0) {
            for (int i = 0; i < productsSize; i++) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The inflated layout must contain the card, img, txtName, txtCode, txtUnit and txtPrice
        // ids that DataObjectHolder looks up. attachToRoot is false because RecyclerView adds the
        // row itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sika_a_product_services_recycler_adapter, viewGroup, false);
        DataObjectHolder hodler = new DataObjectHolder(v);
        return hodler;
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, int i) {

        final Product product = products.get(i);

        // Loads the image with product_default as both placeholder and error image. The reused
        // holder's ImageView is pointed at this row's image on each bind.
        PicassoTrustAll.with(mContext)
                .load(product.getImage())
                .error(R.drawable.product_default)
                .placeholder(R.drawable.product_default)
                .into(holder.img);

        holder.txtName.setText(product.getName());
        holder.txtCode.setText(product.getCode());
        holder.txtUnit.setText(product.getUnit());
        holder.txtPrice.setText(StringFunc.toRupiah(product.getSalePrice()));

        // Selecting the name lets it scroll when the layout sets marquee ellipsizing.
        holder.txtName.setSelected(true);

        // Only a visibleInSales value of exactly "0" makes the name red. Otherwise it is
        // #80000000, black at half opacity. Both branches set a colour so recycled rows do not
        // keep the red.
        if (product.getVisibleInSales().equals("0")) {
            holder.txtName.setTextColor(Color.RED);
        } else {
            holder.txtName.setTextColor(Color.parseColor("#80000000"));
        }

        // Only a visibleInOnline value of exactly "1" makes the unit blue. Any other value
        // restores the half-transparent black.
        if (product.getVisibleInOnline().equals("1")) {
            holder.txtUnit.setTextColor(Color.BLUE);
        } else {
            holder.txtUnit.setTextColor(Color.parseColor("#80000000"));
        }

        // The listener closes over this row's product, so the callback gets the Product and not a
        // position.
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
     * Clears the shared list, which the caller also holds, and redraws.
     */
    public void clear() {
        this.products.clear();
        this.notifyDataSetChanged();
    }
    public int getCount() {
        return this.products.size();
    }

    /**
     * Compares stored uxids with equals in a linear scan, so stored products must have a non-null
     * uxid. A null argument just returns false.
     */
    public boolean exists(String uxid) {
        boolean found = false;
        for (int i = 0; i < this.products.size(); i++) {
            Product product = this.products.get(i);
            if (product.getUxid().equals(uxid)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Replaces only the first product with the same uxid. A full redraw happens even when nothing
     * matched.
     */
    public void update(Product product) {
        for (int i = 0; i < this.products.size(); i++) {
            Product prod = this.products.get(i);
            if (prod.getUxid().equals(product.getUxid())) {
                this.products.set(i, product);
                break;
            }
        }
        this.notifyDataSetChanged();
    }
    /**
     * Removes only the first match and breaks at once, so the loop never continues over shifted
     * indexes.
     */
    public void delete(String uxid) {
        for (int i = 0; i < this.products.size(); i++) {
            Product product = this.products.get(i);
            if (product.getUxid().equals(uxid)) {
                this.products.remove(i);
                break;
            }
        }
        this.notifyDataSetChanged();
    }
    /**
     * An index outside 0 to size minus 1 makes ArrayList throw IndexOutOfBoundsException.
     * notifyItemRemoved lets RecyclerView animate only that row.
     */
    public void remove(int location) {
        products.remove(location);
        notifyItemRemoved(location);
    }

    /**
     * Accepts 0 to size inclusive. Inserting at 1 into a list of 3 moves the old rows 1 and 2 to
     * positions 2 and 3.
     */
    public void add(int location, Product product) {
        products.add(location, product);
        notifyItemInserted(location);
    }

    /**
     * Appends at index size, so an empty list gets the product at 0, and announces that one
     * insertion.
     */
    public void add(Product product) {
        int location = products.size();
        products.add(location, product);
        notifyItemInserted(location);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }
    /**
     * Finds the row's views once for each inflated layout so binding can reuse them.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView card;
        ImageView img;
        TextView txtCode;
        TextView txtName;
        TextView txtUnit;
        TextView txtPrice;

        public DataObjectHolder(View itemView) {
            super(itemView);

            card = itemView.findViewById(R.id.card);
            img = itemView.findViewById(R.id.img);

            txtName = itemView.findViewById(R.id.txtName);
            txtCode = itemView.findViewById(R.id.txtCode);
            txtUnit = itemView.findViewById(R.id.txtUnit);
            txtPrice = itemView.findViewById(R.id.txtPrice);

            // The holder's own onClick ignores clicks. Callers receive item clicks only through
            // the card listener set in onBindViewHolder.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v){
            // Do nothing
        }
    }

    public interface OnMyItemClickListener {
        void onItemClick(Product product);
    }

    /**
     * Affects only rows bound after this call. Rows already on screen have no listener, or the
     * earlier one, until they are rebound.
     */
    public void setOnItemClickListener(OnMyItemClickListener listener) {
        onMyItemClickListener = listener;
    }

}
