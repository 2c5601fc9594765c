/*
 * Shows a dialog listing past cart entries for one product and customer pair, and hands the tapped
 * entry back to the caller. open builds the dialog. Its onBuildDone hook lays out the views,
 * attaches a fresh adapter and fills it synchronously from AppDataSource. The chosen Cart reaches
 * the caller only through OnSelect, and then the dialog closes itself.
 */
package com.peldetor.id.staf.offline;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.SellCartHistorySelectAdapter;
import com.peldetor.id.staf.database.AppDataSource;
import com.peldetor.id.staf.model.Cart;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.widget.ListView;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.mymaterial.widget.TextView;

import java.util.LinkedList;

public class OfflineCartHistoryCustomerSelectModal {

    Context mContext;

    SellCartHistorySelectAdapter sellCartHistorySelectAdapter;

    ProgressView progressView;

    /**
     * Callback for the caller; onClick receives the Cart from the tapped row.
     */
    public interface  OnSelect {
        public void onClick(Cart cart);
    }

    public OfflineCartHistoryCustomerSelectModal(Context context) {
        this.mContext = context;
    }

    public void open(final String product_uxid, final String customer_uxid, final OnSelect onSelect){
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                txtTitle.setText("RIWAYAT HARGA");

                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                ListView listView = (ListView) dialog.findViewById(R.id.listView);

                // A new adapter is created for each dialog and stored in the field, which the
                // click listener below reads when a row is tapped.
                sellCartHistorySelectAdapter = new SellCartHistorySelectAdapter(mContext, R.layout.sika_a_cart_select_adapter, new LinkedList<Cart>());
                listView.setAdapter(sellCartHistorySelectAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The list position is used directly as the adapter index, so rows and
                        // adapter items must stay in the same order. The callback runs before the
                        // dialog is dismissed.
                        Cart _cart = sellCartHistorySelectAdapter.getItem(i);
                        onSelect.onClick(_cart);
                        dialog.dismiss();
                    }
                });

                sellCartHistorySelectAdapter.clear();

                // The data source is opened, queried and closed inside this hook, on the thread
                // that builds the dialog. An empty result leaves the list with no rows.
                AppDataSource sourceCartList = new AppDataSource(mContext) ;
                sourceCartList.open();
                LinkedList<Cart> dataCartListHistory = sourceCartList.cartPriceHistoryListByProductUxidAndCustomerUxid(product_uxid,  customer_uxid);
                sourceCartList.close();

                if (dataCartListHistory.size() > 0){
                    for (int i = 0; i < dataCartListHistory.size(); i++){
                        Cart cart = dataCartListHistory.get(i);

                        sellCartHistorySelectAdapter.add(cart);
                    }
                }

            }
        };

        // The layout holding txtTitle, progressView and listView is given to the builder here,
        // before build and show.
        builder.contentView(R.layout.sika_mdl_cart_history_modal);
        builder.build(mContext).show();
    }

}
