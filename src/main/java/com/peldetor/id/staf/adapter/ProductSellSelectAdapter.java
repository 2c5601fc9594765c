/*
 * Shows products in a ListView through an ArrayAdapter, backed by the LinkedList passed in and
 * also handed to ArrayAdapter. The helpers look up, replace, remove and merge products by uxid.
 * getCount and getItem bypass ArrayAdapter's storage and read productList directly. Each row shows
 * an image, name, code and sale price. The unit line includes current stock only for products of
 * type GOODS.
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

public class ProductSellSelectAdapter extends ArrayAdapter<Product>
{
    private Context mContext;
    int layoutListViewItem;
    /**
     * This list is public and shared with the caller, so changes made to it from outside appear
     * only after a notify.
     */
    public LinkedList<Product> productList;
    AppPreferences appPreferences;

    public ProductSellSelectAdapter(Context context, int layoutListViewItem, LinkedList<Product> productLinkedList)
    {
        super(context, layoutListViewItem, productLinkedList);
        this.mContext = context;
        this.layoutListViewItem = layoutListViewItem;
        this.productList = productLinkedList;
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * Removes the products whose uxid matches and always redraws afterwards.
     */
    public void delete(String uxid) {
        for (int i = 0; i < productList.size(); i++) {
            Product product1 = productList.get(i);
            if (product1.getUxid().equals(uxid)) {
                productList.remove(product1);
            }
        }
        this.notifyDataSetChanged();
    }
    /**
     * Replaces the first match in place so the row keeps its position. With no match, nothing
     * changes except the redraw.
     */
    public void update(Product product) {
        for (int i = 0; i < productList.size(); i++) {
            Product prod = productList.get(i);
            if (prod.getUxid().equals(product.getUxid())) {
                productList.set(i, product);
                break;
            }
        }
        this.notifyDataSetChanged();
    }
    public boolean exists(String uxid) {
        boolean found = false;
        for (int i = 0; i < productList.size(); i++) {
            Product product = productList.get(i);
            if (product.getUxid().equals(uxid)) {
                found = true;
                break;
            }
        }
        return found;
    }
    /**
     * Never returns null. When no uxid matches, the result is a new, unfilled Product, and callers
     * must recognise that case from its fields.
     */
    public Product info(String uxid) {
        Product product1 = new Product();
        for (int i = 0; i < productList.size(); i++) {
            Product product = productList.get(i);
            if (product.getUxid().equals(uxid)) {
                product1 = product;
                break;
            }
        }
        return product1;
    }
    /**
     * Merges new results by appending only the products whose uxid is absent. Because exists also
     * checks products added earlier in this same loop, repeated uxids inside productsFound are
     * kept only once. The redraw depends on the input being non-empty, not on anything having been
     * added.
     */
    public void addList(LinkedList<Product> productsFound) {
        for (int i = 0; i < productsFound.size(); i++) {
            Product product = productsFound.get(i);
            if (!exists(product.getUxid())) {
                productList.add(product);
            }
        }
        if (productsFound.size() > 0) {
            this.notifyDataSetChanged();
        }
    }
    /**
     * Gives null when empty rather than letting productList.get(0) throw.
     */
    public Product getFirstItem() {
        return getCount() > 0 ? productList.get(0) : null;
    }
    public Product getLastItem() {
        return getCount() > 0 ? productList.get(productList.size() - 1) : null;
    }
    /**
     * Adds to the head without notifying, so the caller must call notifyDataSetChanged for it to
     * appear.
     */
    public void addFirst(Product product) {
        productList.addFirst(product);
    }
    public int getCount() {
        return this.productList.size();
    }
    public Product getItem(int index) {
        return this.productList.get(index);
    }
    /**
     * The position serves as the id, so an item's id changes when items before it are added or
     * removed.
     */
    public long getItemId(int position)
    {
        return position;
    }
    //how the listview appear
    public View getView(int position, View convertView, ViewGroup parent)
    {
        //get the current item
        final Product product = productList.get(position);

        // A new row is inflated on each call and convertView is ignored, so no row view is
        // recycled.
        LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(layoutListViewItem, parent, false);

        //get the textviews
        TextView txtName = (TextView) rowView.findViewById(R.id.txtName);
        TextView txtCode = (TextView) rowView.findViewById(R.id.txtCode);
        TextView txtUnit = (TextView) rowView.findViewById(R.id.txtUnit);
        TextView txtPrice = (TextView) rowView.findViewById(R.id.txtPrice);

        ImageView img = (ImageView) rowView.findViewById(R.id.img);

        PicassoTrustAll.with(mContext)
                .load(product.getImage())
                .error(R.drawable.product_default)
                .placeholder(R.drawable.product_default)
                .into(img);

        txtName.setText(product.getName());
        txtName.setSelected(true);
        txtCode.setText(product.getCode());

        // A GOODS product shows its formatted stock, a space and its unit, so stock 5 with unit
        // "box" shows as 5 box. Other types show only the unit. getType must not be null here.
        if (product.getType().equals("GOODS")) {
            txtUnit.setText(StringFunc.toRupiah(product.getStockAmount()) + " " + product.getUnit());
        } else {
            txtUnit.setText(product.getUnit());
        }

        // Shows the sale price, formatted by StringFunc.toRupiah.
        txtPrice.setText(StringFunc.toRupiah(product.getSalePrice()));

        //return the view
        return rowView;
    }
}
