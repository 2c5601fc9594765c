/*
 * Shows products as selectable rows, each with an image, name, code, unit line and base price. It
 * edits the caller's LinkedList directly through productList and keeps it in step with uxid-based
 * delete, update, exists, info and addList calls. getView loads the product image through
 * PicassoTrustAll. For GOODS products it puts the stock amount in front of the unit.
 */
package com.peldetor.id.staf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Product;
import com.peldetor.id.staf.utils.PicassoTrustAll;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;

import java.util.LinkedList;

public class ProductBuySelectAdapter extends ArrayAdapter<Product> {

    private Context mContext;
    int layoutListViewItem;
    public LinkedList<Product> productList;
    AppPreferences appPreferences;

    public ProductBuySelectAdapter(Context context, int resource, LinkedList<Product> list) {
        super(context, resource, list);
        mContext = context;
        layoutListViewItem = resource;
        productList = list;
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * Drops matching products by object and refreshes the list either way.
     */
    public void delete(String uxid){
        for(int c = 0; c < productList.size(); c++){
            Product item = productList.get(c);
            if(item.getUxid().equals(uxid)){
                productList.remove(item);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the first product with the same uxid, keeping its row position. With no match the
     * list is unchanged.
     */
    public void update(Product product){
        for(int c=0; c < productList.size(); c++){
            Product item = productList.get(c);
            if(item.getUxid().equals(product.getUxid())){
                productList.set(c, product);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public boolean exists(String uxid){
        boolean result = false;
        for(int c=0; c < productList.size(); c++){
            Product item = productList.get(c);
            if(item.getUxid().equals(uxid)){
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Returns a new empty Product when the uxid is not found, so the result is never null.
     */
    public Product info(String uxid){
        Product info = new Product();
        for(int x=0; x < productList.size(); x++){
            Product temp = productList.get(x);
            if(temp.getUxid().equals(uxid)){
                info = temp;
                break;
            }
        }
        return info;
    }

    /**
     * Adds only products whose uxid is absent from productList. Each check sees the items added so
     * far, so repeats within the incoming list are added once. Notifies whenever the incoming list
     * had any items.
     */
    public void addList(LinkedList<Product> product){
        for(int x = 0; x < product.size(); x++){
            Product item = product.get(x);
            if(!exists(item.getUxid())){
                productList.add(item);
            }
        }
        if(product.size() > 0){
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null for an empty list.
     */
    public Product getFirstItem(){
        Product item = null;
        if(getCount() > 0){
            item = productList.get(0);
        }
        return item;
    }

    /**
     * Uses index getCount() - 1, e.g. 5 products give index 4. Returns null when the list is
     * empty.
     */
    public Product getLastItem(){
        Product item = null;
        if(getCount() > 0){
            item = productList.get(getCount() - 1);
        }
        return item;
    }

    /**
     * Sends no notification here, so the caller must refresh the view.
     */
    public void addFirst(Product product){
        productList.addFirst(product);
    }

    @Override
    public int getCount() { return productList.size(); }

    public Product getItem(int position) { return productList.get(position); }

    public long getItemId(int position) { return position; }

    /**
     * Inflates a new row on each call and fills every view from the product at position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        final Product item = productList.get(position);
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(layoutListViewItem,
                parent, false);

        TextView txtName = (TextView) rowView.findViewById(R.id.txtName);
        TextView txtCode = (TextView) rowView.findViewById(R.id.txtCode);
        TextView txtUnit = (TextView) rowView.findViewById(R.id.txtUnit);
        TextView txtPrice = (TextView) rowView.findViewById(R.id.txtPrice);
        LinearLayout layoutImage = (LinearLayout) rowView.findViewById(R.id.layoutImage);
        ImageView productImage = (ImageView) rowView.findViewById(R.id.img);

        // Requests the image with product_default as both the placeholder shown while loading and
        // the image used if loading fails.
        PicassoTrustAll
                .with(mContext)
                .load(item.getImage())
                .error(R.drawable.product_default)
                .placeholder(R.drawable.product_default)
                .into(productImage);

        txtName.setText(item.getName());
        // Putting the name view in the selected state is what lets a marquee-configured TextView
        // scroll a long name.
        txtName.setSelected(true);
        txtCode.setText(item.getCode());
        // GOODS rows show the stock and then the unit, e.g. a stock of 12 and a unit of pcs give
        // the formatted 12 followed by pcs. Other types show the unit alone.
        if(item.getType().equals("GOODS")){
            txtUnit.setText(StringFunc.toRupiah(item.getStockAmount()) + " " +item.getUnit());
        }else{
            txtUnit.setText(item.getUnit());
        }
        // The price column always shows getBasePrice.
        double price = item.getBasePrice();
        txtPrice.setText(StringFunc.toRupiah(price));

        return rowView;
    }

}
