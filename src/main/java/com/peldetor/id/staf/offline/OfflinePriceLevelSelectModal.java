/*
 * Shows a modal list of price levels for one product, read from the local database while the
 * dialog is being built. The first row is always a level built here that carries the product's
 * sale price. Every level stored for the same product uxid follows it. Tapping any row passes that
 * Level to the caller's OnSelect and then closes the dialog.
 */
package com.peldetor.id.staf.offline;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.PriceLevelSelectAdapter;
import com.peldetor.id.staf.database.MasterDataSource;
import com.peldetor.id.staf.model.Level;
import com.peldetor.id.staf.model.Product;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.widget.ListView;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.mymaterial.widget.TextView;

import java.util.LinkedList;

public class OfflinePriceLevelSelectModal {
    Context mContext;

    public OfflinePriceLevelSelectModal(Context context) {
        this.mContext = context;
    }

    public interface OnSelect {
        void onClick(Level level);
    }

    /**
     * These fields are replaced each time open builds a dialog, so they always refer to the most
     * recently built one.
     */
    PriceLevelSelectAdapter priceLevelSelectAdapter;
    ProgressView progressView;

    public void open(final String productUxid, final double qty, final OnSelect onSelect) {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {

            @Override
            protected void onBuildDone(final Dialog dialog) {

                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                txtTitle.setText("LEVEL HARGA");

                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                ListView listView = (ListView) dialog.findViewById(R.id.listView);
                priceLevelSelectAdapter = new PriceLevelSelectAdapter(mContext, R.layout.sika_a_price_level_select_adapter, new LinkedList<Level>());
                listView.setAdapter(priceLevelSelectAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Adapter positions match list positions. Position 0 is the sale-price
                        // row, and position n is the n-th stored level.
                        Level level = priceLevelSelectAdapter.getItem(position);
                        onSelect.onClick(level);
                        dialog.dismiss();
                    }
                });

                priceLevelSelectAdapter.clear();

                // The database is opened, queried and closed on the UI thread before any row is
                // added. Both reads must happen before close is called.
                MasterDataSource masterDataSource = new MasterDataSource(mContext);
                masterDataSource.open();

                Product product = masterDataSource.productInfoByUxid(productUxid);
                LinkedList<Level> levels = masterDataSource.levelListAllByProductUxid(productUxid);

                masterDataSource.close();

                // Only the name and price are set on this row; its other Level fields keep
                // whatever defaults Level gives them. OnSelect still receives it like any other
                // level.
                Level atas = new Level();
                atas.setName("Harga Asli");
                atas.setPrice(product.getSalePrice());
                priceLevelSelectAdapter.add(atas);

                // With no stored levels, only the sale-price row is shown. With two stored levels,
                // the list holds three rows.
                if (levels.size()>0){
                    for (int i=0; i<levels.size(); i++){
                        Level level = levels.get(i);

                        priceLevelSelectAdapter.add(level);
                    }
                }

            }
        };

        builder.contentView(R.layout.sika_mdl_price_level_modal);

        Dialog dialog = builder.build(mContext);
        dialog.show();
    }
}
