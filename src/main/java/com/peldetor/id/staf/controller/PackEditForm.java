/*
 * Shows a dialog for changing the amount of one pack item, keeps its total label in step while the
 * user types, and posts the new amount to the backend on save. open() takes the Pack to edit, and
 * onBuildDone fills the views from it and wires a text watcher and the two buttons. On a
 * successful save the JSON reply is parsed into the product field and the reused pack list, and
 * both are handed to the OnEdit callback before the dialog closes. The Pack passed in is edited in
 * place, so the caller's object changes as the user types.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Pack;
import com.peldetor.id.staf.model.Product;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.util.NumberUSDTextWatcher;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackEditForm {
    /**
     * Progress view shown while the save request runs and hidden on success or failure.
     */
    Loading loading;

    Context mContext;
    Pack mPack = new Pack();
    /**
     * Replaced with the product parsed from each successful save reply.
     */
    Product mProduct = new Product();
    /**
     * The same list instance is cleared and refilled on every successful save, so a list received
     * from an earlier callback changes on the next save.
     */
    LinkedList<Pack> mPackList = new LinkedList<>();

    public PackEditForm(Context context) {
        this.mContext = context;
        loading = new Loading(mContext);
    }

    public void open(Pack pack, OnEdit onEdit){
        // Only the reference is stored, so the watcher's setItemProductAmount calls change the
        // caller's Pack even if the dialog is closed with TUTUP.
        mPack = pack;

        // The view lookups run inside onBuildDone, which receives the dialog that contentView
        // below fills, so findViewById can resolve the form's views there.
        com.norritec.mymaterial.app.Dialog.Builder builder = new com.norritec.mymaterial.app.SimpleDialog.Builder(R.style.Material_App_Dialog_Light){
            @Override
            protected void onBuildDone(com.norritec.mymaterial.app.Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                TextView txtKomposisiItemProductName = (TextView) dialog.findViewById(R.id.txtKomposisiItemProductName);
                txtKomposisiItemProductName.setText(mPack.getItemProductName());

                final EditText edtKomposisiAmount = (EditText) dialog.findViewById(R.id.edtKomposisiItemProductAmount);
                // Added before the setText below and before the recalculating watcher, so the
                // initial fill does not trigger a recalculation and the first total shown is the
                // stored item value.
                edtKomposisiAmount.addTextChangedListener(new NumberUSDTextWatcher(edtKomposisiAmount));
                edtKomposisiAmount.setText(StringFunc.toDollar(mPack.getItemProductAmount()));

                TextView txtKomposisiItemProductUnit = (TextView) dialog.findViewById(R.id.txtKomposisiItemProductUnit);
                txtKomposisiItemProductUnit.setText(mPack.getItemProductUnit());

                TextView txtKomposisiItemProductPrice = (TextView) dialog.findViewById(R.id.txtKomposisiItemProductPrice);
                txtKomposisiItemProductPrice.setText(StringFunc.toDollar(mPack.getItemProductPrice()));

                final TextView txtKomposisiItemProductTotalPrice = (TextView) dialog.findViewById(R.id.txtKomposisiItemProductTotalPrice);
                txtKomposisiItemProductTotalPrice.setText(StringFunc.toDollar(mPack.getItemProductValue()));

                edtKomposisiAmount.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The text is parsed back from its dollar format; when it parses to zero
                        // or less, for example when the field is cleared, the amount becomes 0 and
                        // the total label shows "0". The stored item value keeps its last total in
                        // that case.
                        double val = StringFunc.dollarToDouble(edtKomposisiAmount.getText().toString().trim());
                        if(val > 0){
                            mPack.setItemProductAmount(val);
                            // The new total comes from StringFunc.diKali applied to the stored
                            // price and the amount just set, so it is recomputed on every edit.
                            double total = StringFunc.diKali(mPack.getItemProductPrice(), mPack.getItemProductAmount());
                            mPack.setItemProductValue(total);
                            txtKomposisiItemProductTotalPrice.setText(StringFunc.toDollar(mPack.getItemProductValue()));
                        } else {
                            mPack.setItemProductAmount(0);
                            txtKomposisiItemProductTotalPrice.setText("0");
                        }
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reread from the field here, so the amount sent is what is on screen even
                        // when the watcher's val > 0 branch did not store it.
                        mPack.setItemProductAmount(StringFunc.dollarToDouble(edtKomposisiAmount.getText().toString().trim()));

                        AsyncHttpClient client = new AsyncHttpClient();

                        client.setCookieStore(new PersistentCookieStore(mContext));
                        RequestParams params = new RequestParams();

                        // Only the pack id and the new amount are sent; the locally computed item
                        // value is not, and the reply's product and pack_list are what reach the
                        // caller.
                        params.put("pack_uxid", mPack.getUxid());
                        params.put("pack_item_product_amount", mPack.getItemProductAmount());

                        String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "backend.example/staf_api/product/pack_update/";
                        client.post(url, params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                loading.show();
                            }

                            @Override
                            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                loading.hide();
                                String response = new String(bytes);

                                try{
                                    JSONObject json = new JSONObject(response);

                                    String mProductString = json.getString("product");
                                    mProduct = new Product(mProductString);

                                    String mPackListString = json.getString("pack_list");
                                    JSONArray arrayPack = new JSONArray(mPackListString);
                                    // The list is cleared before parsing so items from an earlier
                                    // save do not pile up.
                                    mPackList.clear();
                                    if(arrayPack.length()> 0){
                                        for (int j = 0; j < arrayPack.length(); j++){
                                            String mPackString = arrayPack.getString(j);
                                            // Each element becomes a new local Pack added to the
                                            // list; the mPack field under edit is not touched
                                            // here.
                                            Pack mPack = new Pack(mPackString);

                                            mPackList.add(mPack);
                                        }
                                    }

                                    // Runs only after the product and the whole list parsed, and
                                    // the dialog closes right after.
                                    onEdit.onResponse(mProduct, mPackList);
                                    dialog.dismiss();
                                }catch (JSONException je){}
                            }

                            @Override
                            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                // The loading view is hidden and the dialog stays open, so the
                                // user can tap save again.
                                loading.hide();
                            }

                            @Override
                            public void onRetry(int retryNo) {

                            }
                        });
                    }
                });

                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // With select-all on focus, typing replaces the prefilled amount instead of
                // appending to it.
                edtKomposisiAmount.setSelectAllOnFocus(true);
                edtKomposisiAmount.requestFocus();

            }
        };

        // The layout named here is what onBuildDone's lookups expect, and the button labels map to
        // the positive and neutral listeners set above.
        builder.title("Edit Item")
                .positiveAction("SIMPAN")
                .neutralAction("TUTUP")
                .contentView(R.layout.sika_frm_pack_edit_form)
        ;

        com.norritec.mymaterial.app.Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    /**
     * Receives the product and the shared pack list parsed from a successful save reply.
     */
    public interface OnEdit {
        public void onResponse(Product mProduct, LinkedList<Pack> mPackList);
    }
}
