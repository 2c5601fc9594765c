/*
 * Feeds a list view of Product rows from a LinkedList shared with the caller, using the same
 * uxid-keyed helpers as the photo adapter: delete, update, exists, info and addList. getView
 * inflates a new row on every call and fills it with image, name, code, a stock-or-unit line and
 * the formatted sale price. The stock line depends on the product type rather than the stock
 * value. An AppPreferences is built from the context when the adapter is created.
 */
package com.peldetor.id.staf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Product;
import com.peldetor.id.staf.utils.PicassoTrustAll;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;

import java.util.LinkedList;

/**
 * Menampilkan data Product.
 */
public class ProductPointSelectAdapter extends ArrayAdapter<Product> {

    private Context mContext;
    int layoutListViewItem;
    AppPreferences appPreferences;
    /**
     * The same LinkedList passed to the constructor and to ArrayAdapter, so edits from either side
     * change what is shown.
     */
    public LinkedList<Product> productList;

    public ProductPointSelectAdapter(Context context, int LayoutListViewItemId, LinkedList<Product> mList) {
        super(context, LayoutListViewItemId, mList);
        this.mContext = context;
        this.layoutListViewItem = LayoutListViewItemId;
        this.productList = mList;
        this.appPreferences = new AppPreferences(this.mContext);
    }

    /**
     * Removes records whose uxid equals id and always notifies, even when none matched.
     */
    public void delete(String id) {
        for (int i = 0; i < productList.size(); i++) {
            Product item = productList.get(i);
            if (item.getUxid().equals(id))
                productList.remove(item);
        }

        notifyDataSetChanged();
    }

    /**
     * Swaps in the record at the index of the first matching uxid. An unknown uxid adds nothing.
     */
    public void update(Product record) {
        for (int i = 0; i < productList.size(); i++) {
            Product item = productList.get(i);
            if (item.getUxid().equals(record.getUxid())) {
                productList.set(i, record);
                break;
            }
        }

        notifyDataSetChanged();
    }

    public boolean exists(String id) {
        boolean exs = false;
        for (int i = 0; i < productList.size(); i++) {
            Product item = productList.get(i);
            if (item.getUxid().equals(id)) {
                exs = true;
                break;
            }
        }
        return exs;
    }

    /**
     * Returns a new empty Product when no uxid matches, never null.
     */
    public Product info(String id) {
        Product record = new Product();

        for (int i = 0; i < productList.size(); i++) {
            Product item = productList.get(i);
            if (item.getUxid().equals(id)) {
                record = item;
                break;
            }
        }

        return record;
    }

    /**
     * Skips any record whose uxid is already present, including repeats within records. It
     * notifies whenever records is non-empty.
     */
    public void addList(LinkedList<Product> records) {
        for (int i = 0; i < records.size(); i++) {
            Product record = records.get(i);
            if(!exists(record.getUxid())) productList.add(record);
        }

        if (records.size() > 0) notifyDataSetChanged();
    }

    public Product getFirstItem() {
        return getCount() > 0 ? productList.get(0) : null;
    }

    public Product getLastItem() {
        return getCount() > 0 ? productList.get(getCount() - 1) : null;
    }

    /**
     * Unlike the other mutators this does not call notifyDataSetChanged, so the caller must
     * trigger a redraw for the new head row to appear.
     */
    public void addFirst(Product record) {
        productList.addFirst(record);
    }

    @Override
    public int getCount() {
        return productList.size();
    }

    @Override
    public Product getItem(int position) {
        return productList.get(position);
    }

    /**
     * Position doubles as the id, so ids move when rows are inserted or removed ahead of them.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Ignores convertView, so each call inflates layoutListViewItem afresh.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Product product = productList.get(position);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v;
        v = inflater.inflate(layoutListViewItem, parent, false);

        TextView txtName = (TextView) v.findViewById(R.id.txtName);
        TextView txtCode = (TextView) v.findViewById(R.id.txtCode);
        TextView txtUnit= (TextView) v.findViewById(R.id.txtUnit);
        TextView txtPrice= (TextView) v.findViewById(R.id.txtPrice);
        ImageView img = (ImageView) v.findViewById(R.id.img);

        PicassoTrustAll.with(mContext).load(product.getImage())
                .error(R.drawable.product_default)
                .placeholder(R.drawable.product_default)
                .into(img);

        txtName.setText(product.getName());
        txtName.setSelected(true);

        txtCode.setText(product.getCode());
        // Only products of type "GOODS" show stock: GOODS with stock 5 and unit "box" gives
        // toRupiah(5) + " box". Any other type shows the unit alone, whatever its stock.
        if (product.getType().equals("GOODS")) {
            txtUnit.setText(StringFunc.toRupiah(product.getStockAmount()) + " " + product.getUnit());
        } else{
            txtUnit.setText(product.getUnit());
        }
        txtPrice.setText(StringFunc.toRupiah(product.getSalePrice()));

        return v;
    }
}
