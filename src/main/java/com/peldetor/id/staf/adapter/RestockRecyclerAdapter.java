/*
 * Drives a RecyclerView of restock cards, each showing a product's image, name, code, unit, stock
 * amount, rating and a computed need value. The adapter works on the caller's ArrayList directly,
 * so clear, add, remove, update and delete also change that list. Position-based edits use
 * fine-grained notifications; the uxid-based update and delete use a full notifyDataSetChanged. A
 * card click passes the current Product to an optional listener. That listener must be set before
 * rows are bound, because binding is the only place a click handler is attached.
 */
package com.peldetor.id.staf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Product;
import com.peldetor.id.staf.utils.PicassoTrustAll;
import com.norritec.myutils.StringFunc;

import java.util.ArrayList;

public class RestockRecyclerAdapter extends RecyclerView.Adapter<RestockRecyclerAdapter.DataObjectHolder>
{
    private Context mContext;
    /**
     * The caller's list, stored by reference; getList returns this same object.
     */
    private ArrayList<Product> products;

    public RestockRecyclerAdapter(Context context, ArrayList<Product> products)
    {
        this.mContext = context;
        this.products = products;
    }

    /**
     * Marks every current row as changed one index at a time, so each visible row rebinds; an
     * empty list does nothing.
     */
    public void refresh()
    {
        int length = products.size();
        if (length > 0)
        {
            for (int i = 0; i < length; i++)
            {
                notifyItemChanged(i);
            }
        }
    }

    @NonNull
    @Override
    public DataObjectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sika_a_restock_recycler_adapter, parent, false);

        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final DataObjectHolder holder, final int position)
    {
        final Product product = products.get(position);

        // The image loads asynchronously through PicassoTrustAll, with product_default shown both
        // while loading and on failure.
        PicassoTrustAll.with(mContext)
                .load(product.getImage())
                .error(R.drawable.product_default)
                .placeholder(R.drawable.product_default)
                .into(holder.img);

        holder.txtName.setText(product.getName());
        holder.txtCode.setText(product.getCode());
        holder.txtUnit.setText(product.getUnit());
        holder.txtAmount.setText(StringFunc.toRupiah(product.getStockAmount()));
        // The rating is also formatted with toRupiah, the same as the stock amount.
        holder.txtRating.setText(StringFunc.toRupiah(product.getRating()));

        // The need figure is whatever StringFunc.diKurangi returns for the stock amount and the
        // rating; it is computed on every bind, not stored on the Product.
        double jumlahUntukPermintaan = StringFunc.diKurangi(product.getStockAmount(), product.getRating());

        holder.txtNeed.setText(StringFunc.toRupiah(jumlahUntukPermintaan));
        holder.txtName.setSelected(true);

        // The click handler is attached only when a listener exists at bind time, so rows bound
        // before setOnItemClickListener stay unclickable until they are bound again.
        if (onMyItemClickListener != null)
        {
            holder.card.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The position is read at click time rather than taken from the bind
                    // parameter, because rows can move after binding; NO_POSITION means the row is
                    // being removed, so the click is ignored.
                    int currentPosition = holder.getAdapterPosition();
                    if (currentPosition != RecyclerView.NO_POSITION)
                    {
                        onMyItemClickListener.onItemClick(products.get(currentPosition));
                    }
                }
            });
        }
    }

    /**
     * Empties the caller's list as well, since it is the same object.
     */
    public void clear()
    {
        products.clear();
        notifyDataSetChanged();
    }

    public int getCount()
    {
        return products.size();
    }

    public boolean exists(String uxid)
    {
        boolean exists = false;
        for (int i = 0; i < products.size(); i++)
        {
            Product product = products.get(i);
            if (product.getUxid().equals(uxid))
            {
                exists = true;
                break;
            }
        }

        return exists;
    }

    public void update(Product paramProduct)
    {
        for (int i = 0; i < products.size(); i++)
        {
            Product product = products.get(i);

            if (product.getUxid().equals(paramProduct.getUxid()))
            {
                products.set(i, paramProduct);
                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Unlike the list adapters, this stops after removing the first uxid match.
     */
    public void delete(String uxid)
    {
        for (int i = 0; i < products.size(); i++)
        {
            Product product = products.get(i);

            if (product.getUxid().equals(uxid))
            {
                products.remove(i);
                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for a bad position; notifyItemRemoved lets the RecyclerView
     * animate just that row.
     */
    public void remove(int position)
    {
        products.remove(position);
        notifyItemRemoved(position);
    }

    public void add(int index, Product product)
    {
        products.add(index, product);
        notifyItemInserted(index);
    }

    /**
     * The insert index is the size before adding, so the product is appended as the last row.
     */
    public void add(Product product)
    {
        int position = products.size();
        products.add(position, product);
        notifyItemInserted(position);
    }

    @Override
    public int getItemCount()
    {
        return products.size();
    }

    public ArrayList<Product> getList()
    {
        return products;
    }

    /**
     * Caches the card's child views once per holder so binding skips repeated findViewById calls.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        CardView card;
        ImageView img;
        TextView txtName;
        TextView txtCode;
        TextView txtUnit;
        TextView txtAmount;
        TextView txtRating;
        TextView txtNeed;

        public DataObjectHolder(View itemView)
        {
            super(itemView);
            card = itemView.findViewById(R.id.card);
            img = itemView.findViewById(R.id.img);
            txtName = itemView.findViewById(R.id.txtName);
            txtCode = itemView.findViewById(R.id.txtCode);
            txtUnit = itemView.findViewById(R.id.txtUnit);
            txtAmount = itemView.findViewById(R.id.txtAmount);
            txtRating = itemView.findViewById(R.id.txtRating);
            txtNeed = itemView.findViewById(R.id.txtNeed);
            // The holder registers itself as the item view's click listener, but its onClick body
            // is empty; clicks reach onMyItemClickListener through the card's listener set in
            // onBindViewHolder.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {

        }
    }

    /**
     * Null until setOnItemClickListener is called, and onBindViewHolder checks it before wiring
     * clicks.
     */
    private OnMyItemClickListener onMyItemClickListener;

    public void setOnItemClickListener(OnMyItemClickListener listener)
    {
        onMyItemClickListener = listener;
    }

    public interface OnMyItemClickListener
    {
        void onItemClick(Product product);
    }
}
