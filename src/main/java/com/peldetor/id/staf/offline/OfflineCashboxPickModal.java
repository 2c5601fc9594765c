/*
 * Shows a full-screen dialog of every cashbox in the local master data, and reports either the
 * picked cashbox or a cancellation through OnPick. open builds the dialog and wires row taps, the
 * positive action and the cancel path. It then calls cashboxLoad, which reads all cashboxes and
 * fills the adapter created in the build hook. cashboxLoad depends on that shared adapter field,
 * so it must run after the hook has assigned it. The constructor also reads the stored login
 * detail from preferences.
 */
package com.peldetor.id.staf.offline;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.CashboxSelectAdapter;
import com.peldetor.id.staf.database.MasterDataSource;
import com.peldetor.id.staf.model.Cashbox;
import com.peldetor.id.staf.model.LoginDetail;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.listener.ListViewListener;
import com.norritec.mymaterial.widget.ListView;
import com.norritec.mymaterial.widget.TextView;
import com.norritec.myutils.AppPreferences;

import java.util.LinkedList;

public class OfflineCashboxPickModal {

    AppPreferences appPreferences;
    Context mContext;

    CashboxSelectAdapter cashboxSelectAdapter;

    LoginDetail loginDetail;

    /**
     * onClick is called for a tapped row, and onCancel for the positive action or a dialog cancel.
     */
    public interface OnPick {
        public void onClick(Cashbox cashbox);
        public void onCancel();
    }

    public OfflineCashboxPickModal(Context context) {
        this.mContext = context;
        appPreferences = new AppPreferences(mContext);
        // An absent preference yields an empty string, and LoginDetail is then built from that.
        String strLoginDetail = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(strLoginDetail);
    }

    public void open(final OnPick onPick){
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                final TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                txtTitle.setText("Pilih Cashbox");

                ListView listView = (ListView) dialog.findViewById(R.id.listView);
                // Both scroll callbacks are empty, so scrolling triggers no action here.
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onUpScrolling() {

                    }

                    @Override
                    public void onDownScrolling() {

                    }
                });

                cashboxSelectAdapter = new CashboxSelectAdapter(mContext, R.layout.sika_a_cashbox_select_adapter, new LinkedList<Cashbox>());
                listView.setAdapter(cashboxSelectAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Cashbox _cashbox = cashboxSelectAdapter.getItem(i);
                        onPick.onClick(_cashbox);
                        dialog.dismiss();
                    }
                });

                // The positive action picks nothing; it reports a cancel to the caller before
                // closing.
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPick.onCancel();
                        dialog.dismiss();
                    }
                });

                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onPick.onCancel();
                        dialog.dismiss();
                    }
                });

                cashboxLoad();

            }
        };

        builder.contentView(R.layout.sika_mdl_cashbox_modal);
        builder.build(mContext).show();
    }

    /**
     * For each cashbox, the adapter's exists check on its uxid decides between update and add. The
     * adapter is new for each dialog, so only a uxid repeated within the returned data takes the
     * update branch. The data source is opened and closed within this call.
     */
    private void cashboxLoad(){
        MasterDataSource sourceCashboxList = new MasterDataSource(mContext) ;
        sourceCashboxList.open();
        LinkedList<Cashbox> data = sourceCashboxList.cashboxListAll();
        sourceCashboxList.close();

        for (int i  = 0; i < data.size(); i++){
            Cashbox cashbox = data.get(i);

            if (cashboxSelectAdapter.exists(cashbox.getUxid())){
                cashboxSelectAdapter.update(cashbox);
            }
            else {
                cashboxSelectAdapter.add(cashbox);
            }
        }
    }

}
