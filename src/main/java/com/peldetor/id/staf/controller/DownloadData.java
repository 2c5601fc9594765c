package com.peldetor.id.staf.controller;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.database.MasterDataSource;
import com.peldetor.id.staf.model.Cashbox;
import com.peldetor.id.staf.model.ConfigData;
import com.peldetor.id.staf.model.Discount;
import com.peldetor.id.staf.model.Level;
import com.peldetor.id.staf.model.Pack;
import com.peldetor.id.staf.model.Product;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.TimeFunc;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadData {
    Context mContext;
    Dialog dialog;
    AppPreferences appPreferences;
    OnDownload mOnDownload=null;

    public DownloadData(Context context) {
        this.mContext = context;
        appPreferences = new AppPreferences(mContext);

        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.download_data);
        dialog.setCancelable(false);
    }

    public void localEmpty(){
        appPreferences.saveBoolean("database_complete_download", false);
        appPreferences.saveInteger("config_id_download", 0);
        appPreferences.saveInteger("cashbox_id_download", 0);
        appPreferences.saveInteger("pack_id_download", 0);
        appPreferences.saveInteger("product_id_download", 0);
        appPreferences.saveInteger("discount_id_download", 0);
        appPreferences.saveInteger("level_id_download", 0);
        appPreferences.saveInteger("customer_id_download", 0);
        appPreferences.saveInteger("supplier_id_download", 0);
        MasterDataSource masterDataSource=new MasterDataSource(mContext);
        masterDataSource.open();
        masterDataSource.dataClear();
        masterDataSource.close();
    }

    public void open(OnDownload onDownload){
        dialog.show();

        Toast.makeText(mContext, "Mohon tunggu sampai proses download database selesai...", Toast.LENGTH_SHORT).show();

        dbDownload(new OnDBDownload() {
            @Override
            public void onComplete() {
                getServerTimestamp(new OnTimestamp() {
                    @Override
                    public void onComplete(int timestamp) {
                        appPreferences.saveBoolean("database_complete_download", true);

                        Toast.makeText(mContext, "Download database telah selesai...", Toast.LENGTH_SHORT).show();

                        appPreferences.saveInteger("offline_product_timestamp", timestamp);

                        onDownload.onComplete();
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailed() {
                        appPreferences.saveBoolean("database_complete_download", true);

                        Toast.makeText(mContext, "Download database telah selesai...", Toast.LENGTH_SHORT).show();

                        appPreferences.saveInteger("offline_product_timestamp", TimeFunc.getTimestamp());

                        onDownload.onComplete();
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onFailed() {
                // Fall back to downloading the data table by table
                mOnDownload=onDownload;
                downloadData();
            }
        });

    }

    public void openSlow(OnDownload onDownload){
        dialog.show();

        Toast.makeText(mContext, "Mohon tunggu sampai proses download database selesai...", Toast.LENGTH_SHORT).show();

        mOnDownload=onDownload;
        downloadData();
    }

    private void configDownload(){
        final int lastId = appPreferences.getInteger("config_id_download", 0);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("config_id",lastId);

        client.post(new AppPreferences(mContext).getString("protocolHost","https://")+"shop.example/staf_api/offline/config_download/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] b) {
                String response = new String(b);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String config_list=jsonObject.getString("config_list");

                    JSONArray jsonArray = new JSONArray(config_list);

                    if(jsonArray.length()>0){
                        MasterDataSource mDataSource = new MasterDataSource(mContext);
                        mDataSource.open();
                        for (int i=0; i<jsonArray.length();i++){
                            String conData=jsonArray.getString(i);
                            ConfigData data =new ConfigData(conData);

                            mDataSource.configDownloadSave(data);

                            int ci = appPreferences.getInteger("config_id_download",0);

                            if(data.getConfigId()>ci){
                                appPreferences.saveInteger("config_id_download",data.getConfigId());
                            }
                        }
                        mDataSource.close();

                        // Request the next page until the server returns an empty list
                        if( !appPreferences.getBoolean("config_complete_download",false)){
                            configDownload();
                        }
                    }else{
                        appPreferences.saveInteger("config_id_download",0);
                        appPreferences.saveBoolean("config_complete_download",true);
                        if(isDownloadComplete()){
                            dialog.dismiss();
                        }

                        if(!appPreferences.getBoolean("cashbox_complete_download",false)){
                            Toast.makeText(mContext, "Download cashbox...", Toast.LENGTH_SHORT).show();
                            cashboxDownload();
                        }
                    }
                } catch (JSONException e) {
                    downloadFailed();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] b, Throwable error) {
                if( !appPreferences.getBoolean("config_complete_download",false)){
                    downloadFailed();
                }
            }
        });
    }

    private void cashboxDownload(){
        final int lastId = appPreferences.getInteger("cashbox_id_download", 0);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("cashbox_id",lastId);

        client.post(new AppPreferences(mContext).getString("protocolHost","https://")+"shop.example/staf_api/offline/cashbox_download/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] b) {
                String response = new String(b);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String cashbox_list=jsonObject.getString("cashbox_list");

                    JSONArray jsonArray = new JSONArray(cashbox_list);

                    if(jsonArray.length()>0){
                        MasterDataSource mDataSource = new MasterDataSource(mContext);
                        mDataSource.open();
                        for (int i=0; i<jsonArray.length();i++){
                            String cashData=jsonArray.getString(i);
                            Cashbox data =new Cashbox(cashData);

                            mDataSource.cashboxDownloadSave(data);

                            int ci = appPreferences.getInteger("cashbox_id_download",0);

                            if(data.getCashboxId()>ci){
                                appPreferences.saveInteger("cashbox_id_download",data.getCashboxId());
                            }
                        }
                        mDataSource.close();

                        if( !appPreferences.getBoolean("cashbox_complete_download",false)){
                            cashboxDownload();
                        }
                    }else{
                        appPreferences.saveInteger("cashbox_id_download",0);
                        appPreferences.saveBoolean("cashbox_complete_download",true);
                        if(isDownloadComplete()){
                            dialog.dismiss();
                        }

                        if(!appPreferences.getBoolean("pack_complete_download",false)){
                            Toast.makeText(mContext, "Download data paket...", Toast.LENGTH_SHORT).show();
                            packDownload();
                        }
                    }
                } catch (JSONException e) {
                    downloadFailed();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] b, Throwable error) {
                if( !appPreferences.getBoolean("cashbox_complete_download",false)){
                    downloadFailed();
                }
            }
        });
    }

    private void packDownload(){
        final int lastId = appPreferences.getInteger("pack_id_download", 0);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("pack_id",lastId);

        client.post(new AppPreferences(mContext).getString("protocolHost","https://")+"shop.example/staf_api/offline/pack_download/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] b) {
                String response = new String(b);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String pack_list=jsonObject.getString("pack_list");

                    JSONArray jsonArray = new JSONArray(pack_list);

                    if(jsonArray.length()>0){
                        MasterDataSource mDataSource = new MasterDataSource(mContext);
                        mDataSource.open();
                        for (int i=0; i<jsonArray.length();i++){
                            String conData=jsonArray.getString(i);
                            Pack data =new Pack(conData);

                            mDataSource.packDownloadSave(data);

                            int ci = appPreferences.getInteger("pack_id_download",0);

                            if(data.getPackId()>ci){
                                appPreferences.saveInteger("pack_id_download",data.getPackId());
                            }
                        }
                        mDataSource.close();

                        if( !appPreferences.getBoolean("pack_complete_download",false)){
                            packDownload();
                        }
                    }else{
                        appPreferences.saveInteger("pack_id_download",0);
                        appPreferences.saveBoolean("pack_complete_download",true);
                        if(isDownloadComplete()){
                            dialog.dismiss();
                        }

                        if(!appPreferences.getBoolean("product_complete_download",false)){
                            Toast.makeText(mContext, "Download data produk...", Toast.LENGTH_SHORT).show();
                            productDownload();
                        }
                    }
                } catch (JSONException e) {
                    downloadFailed();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] b, Throwable error) {
                if( !appPreferences.getBoolean("pack_complete_download",false)){
                    downloadFailed();
                }
            }
        });
    }

    private void productDownload(){
        final int lastId = appPreferences.getInteger("product_id_download", 0);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("product_id",lastId);

        client.post(new AppPreferences(mContext).getString("protocolHost","https://")+"shop.example/staf_api/offline/product_download/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] b) {
                String response = new String(b);

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    downloadFailed();
                    return;
                }

                try {
                    String product_list=jsonObject.getString("product_list");

                    JSONArray jsonArray = new JSONArray(product_list);

                    if(jsonArray.length()>0){
                        MasterDataSource mDataSource = new MasterDataSource(mContext);
                        mDataSource.open();
                        for (int i=0; i<jsonArray.length();i++){
                            String conData=jsonArray.getString(i);
                            Product data =new Product(conData);

                            mDataSource.productDownloadSave(data);
                            if(!TextUtils.isEmpty(data.getCategoryName())){
                                mDataSource.categoryProductDownloadSave(data.getCategoryName());
                            }
                            appPreferences.saveString(data.getUxid()+"image",data.getImage());

                            int ci = appPreferences.getInteger("product_id_download",0);

                            if(data.getProductId()>ci){
                                appPreferences.saveInteger("product_id_download",data.getProductId());
                            }
                        }
                        mDataSource.close();

                        if( !appPreferences.getBoolean("product_complete_download",false)){
                            productDownload();
                        }
                    }else{
                        appPreferences.saveInteger("product_id_download",0);
                        appPreferences.saveBoolean("product_complete_download",true);
                        if(isDownloadComplete()){
                            dialog.dismiss();
                        }

                        if(!appPreferences.getBoolean("discount_complete_download",false)){
                            Toast.makeText(mContext, "Download data diskon...", Toast.LENGTH_SHORT).show();
                            discountDownload();
                        }
                    }
                } catch (JSONException e) {
                    downloadFailed();
                }

                // The timestamp is stored even when the product list could not be read
                try {
                    int timestamp=jsonObject.getInt("product_timestamp");
                    appPreferences.saveInteger("offline_product_timestamp", timestamp);
                } catch (JSONException e) {
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] b, Throwable error) {
                if( !appPreferences.getBoolean("product_complete_download",false)){
                    downloadFailed();
                }
            }
        });
    }

    private void discountDownload(){
        final int lastId = appPreferences.getInteger("discount_id_download", 0);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("discount_id",lastId);

        client.post(new AppPreferences(mContext).getString("protocolHost","https://")+"shop.example/staf_api/offline/discount_download/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] b) {
                String response = new String(b);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String discount_list=jsonObject.getString("discount_list");

                    JSONArray jsonArray = new JSONArray(discount_list);

                    if(jsonArray.length()>0){
                        MasterDataSource mDataSource = new MasterDataSource(mContext);
                        mDataSource.open();
                        for (int i=0; i<jsonArray.length();i++){
                            String conData=jsonArray.getString(i);
                            Discount data =new Discount(conData);

                            mDataSource.discountDownloadSave(data);

                            int ci = appPreferences.getInteger("discount_id_download",0);

                            if(data.getDiscountId()>ci){
                                appPreferences.saveInteger("discount_id_download",data.getDiscountId());
                            }
                        }
                        mDataSource.close();

                        if( !appPreferences.getBoolean("discount_complete_download",false)){
                            discountDownload();
                        }
                    }else{
                        appPreferences.saveInteger("discount_id_download",0);
                        appPreferences.saveBoolean("discount_complete_download",true);
                        if(isDownloadComplete()){
                            dialog.dismiss();
                        }

                        if(!appPreferences.getBoolean("level_complete_download",false)){
                            Toast.makeText(mContext, "Download level harga...", Toast.LENGTH_SHORT).show();
                            levelDownload();
                        }
                    }
                } catch (JSONException e) {
                    downloadFailed();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] b, Throwable error) {
                if( !appPreferences.getBoolean("discount_complete_download",false)){
                    downloadFailed();
                }
            }
        });
    }

    private void levelDownload(){
        final int lastId = appPreferences.getInteger("level_id_download", 0);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("level_id",lastId);

        client.post(new AppPreferences(mContext).getString("protocolHost","https://")+"shop.example/staf_api/offline/level_download/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] b) {
                String response = new String(b);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String level_list=jsonObject.getString("level_list");

                    JSONArray jsonArray = new JSONArray(level_list);

                    if(jsonArray.length()>0){
                        MasterDataSource mDataSource = new MasterDataSource(mContext);
                        mDataSource.open();
                        for (int i=0; i<jsonArray.length();i++){
                            String conData=jsonArray.getString(i);
                            Level data =new Level(conData);

                            mDataSource.levelDownloadSave(data);

                            int ci = appPreferences.getInteger("level_id_download",0);

                            if(data.getLevelId()>ci){
                                appPreferences.saveInteger("level_id_download",data.getLevelId());
                            }
                        }
                        mDataSource.close();

                        if( !appPreferences.getBoolean("level_complete_download",false)){
                            levelDownload();
                        }
                    }else{
                        appPreferences.saveInteger("level_id_download",0);
                        appPreferences.saveBoolean("level_complete_download",true);
                        if(isDownloadComplete()){
                            dialog.dismiss();
                        }
                    }
                } catch (JSONException e) {
                    downloadFailed();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] b, Throwable error) {
                if( !appPreferences.getBoolean("level_complete_download",false)){
                    downloadFailed();
                }
            }
        });
    }

    private void downloadData(){
        appPreferences.saveInteger("config_id_download",0);
        appPreferences.saveBoolean("config_complete_download",false);
        appPreferences.saveInteger("cashbox_id_download",0);
        appPreferences.saveBoolean("cashbox_complete_download",false);
        appPreferences.saveInteger("pack_id_download",0);
        appPreferences.saveBoolean("pack_complete_download",false);
        appPreferences.saveInteger("product_id_download",0);
        appPreferences.saveBoolean("product_complete_download",false);
        appPreferences.saveInteger("discount_id_download",0);
        appPreferences.saveBoolean("discount_complete_download",false);
        appPreferences.saveInteger("level_id_download",0);
        appPreferences.saveBoolean("level_complete_download",false);
        appPreferences.saveInteger("customer_id_download",0);
        appPreferences.saveBoolean("customer_complete_download",false);
        appPreferences.saveInteger("supplier_id_download",0);
        appPreferences.saveBoolean("supplier_complete_download",false);
        configDownload();
    }

    // A failed step ends the download: the dialog closes and the user can start it again.
    private void downloadFailed(){
        dialog.dismiss();
        Toast.makeText(mContext, "Download database gagal...", Toast.LENGTH_SHORT).show();
    }

    private boolean isDownloadComplete(){
        boolean isCompleteDownload=false;
        boolean config=appPreferences.getBoolean("config_complete_download",false);
        boolean cashbox=appPreferences.getBoolean("cashbox_complete_download",false);
        boolean pack=appPreferences.getBoolean("pack_complete_download",false);
        boolean product=appPreferences.getBoolean("product_complete_download",false);
        boolean discount=appPreferences.getBoolean("discount_complete_download",false);
        boolean level=appPreferences.getBoolean("level_complete_download",false);

        if(config && cashbox && pack && product && discount && level){
            dialog.dismiss();
            isCompleteDownload=true;
            if(mOnDownload!=null){
                appPreferences.saveBoolean("database_complete_download", true);
                mOnDownload.onComplete();
            }
        }

        return isCompleteDownload;
    }

    public void productCheckUpdate(OnDownloadUpdate onDownloadUpdate){
        final int timestamp = appPreferences.getInteger("offline_product_timestamp", 0);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("product_timestamp",timestamp);

        client.post(new AppPreferences(mContext).getString("protocolHost","https://")+"shop.example/staf_api/offline/product_check_update/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] b) {
                String response = new String(b);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean isNeedPack=false;
                    boolean isNeedDiscount=false;
                    boolean isNeedLevel=false;
                    try {
                        String product_list=jsonObject.getString("product_list");

                        JSONArray jsonArray = new JSONArray(product_list);

                        if(jsonArray.length()>0){
                            MasterDataSource mDataSource = new MasterDataSource(mContext);
                            mDataSource.open();
                            for (int i=0; i<jsonArray.length();i++){

                                String conData=jsonArray.getString(i);
                                Product data =new Product(conData);

                                mDataSource.productDownloadSave(data);

                                if(!TextUtils.isEmpty(data.getCategoryName())){
                                    mDataSource.categoryProductDownloadSave(data.getCategoryName());
                                }

                                if(data.getType().equals("PACK")){
                                    isNeedPack=true;
                                }

                                if(data.getDiscountCartItem()>0){
                                    isNeedDiscount=true;
                                }

                                if(data.getPriceLevelItem()>0){
                                    isNeedLevel=true;
                                }

                                appPreferences.saveString(data.getUxid()+"image",data.getImage());
                            }
                            mDataSource.close();

                        }
                    } catch (JSONException e) {
                    }

                    if(isNeedPack){
                        appPreferences.saveInteger("pack_id_download",0);
                        onDownloadUpdate.onNeedDownloadPack();
                    }

                    if(isNeedDiscount){
                        appPreferences.saveInteger("discount_id_download",0);
                        onDownloadUpdate.onNeedDownloadDiscount();
                    }

                    if(isNeedLevel){
                        appPreferences.saveInteger("level_id_download",0);
                        onDownloadUpdate.onNeedDownloadLevel();
                    }

                    try {
                        int timestamp=jsonObject.getInt("product_timestamp");
                        appPreferences.saveInteger("offline_product_timestamp", timestamp);
                    } catch (JSONException e) {
                    }

                    if(jsonObject.getString("info").equals("NEED_DOWNLOAD")){
                        onDownloadUpdate.onNeedDownload();
                    }

                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] b, Throwable error) {
            }
        });
    }

    public void dbDownload(OnDBDownload onDBDownload){
        AsyncHttpClient client = new AsyncHttpClient();

        client.setCookieStore(new PersistentCookieStore(mContext));
        String url=new AppPreferences(mContext).getString("protocolHost","https://")+"shop.example/staf_api/offline/download/data.db";

        client.get(url, new FileAsyncHttpResponseHandler(mContext) {
            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
                onDBDownload.onFailed();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
                if(isValidSQLite(response)){
                    try {
                        File db = mContext.getDatabasePath("master_data.db");
                        db.getParentFile().mkdirs();
                        copy(response, db);
                        onDBDownload.onComplete();
                    } catch (IOException e) {
                        onDBDownload.onFailed();
                    }
                } else {
                    onDBDownload.onFailed();
                }
            }
        });
    }

    private static void copy(File src, File dst) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        try {
        FileOutputStream outStream = new FileOutputStream(dst);
        try {
        byte[] buffer = new byte[1024];
        int length;
        while ((length = inStream.read(buffer)) > 0) {
        outStream.write(buffer, 0, length);
                }
                } finally {
                outStream.close();
                }
                } finally {
                inStream.close();
                }
    }

    // Checks the 16-byte SQLite file header
    private boolean isValidSQLite(File file){
        if(file.exists() && file.canRead()) {
            try {
                FileReader fr = new FileReader(file);
                char[] chars = new char[16];
                fr.read(chars, 0, 16);
                String str = String.valueOf(chars);
                fr.close();
                return str.equals("SQLite format 3\u0000");
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    public void getServerTimestamp(OnTimestamp onTimestamp){
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();

        client.post(new AppPreferences(mContext).getString("protocolHost","https://")+"shop.example/staf_api/offline/timestamp/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] b) {
                String response = new String(b);

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    try {
                        int timestamp = jsonObject.getInt("timestamp");
                        onTimestamp.onComplete(timestamp);
                    } catch (JSONException e){
                        onTimestamp.onFailed();
                    }
                } catch (JSONException e) {
                    onTimestamp.onFailed();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] b, Throwable error) {
                onTimestamp.onFailed();
            }
        });
    }

    public interface OnDownload{
        void onComplete();
    }

    public interface OnDownloadUpdate{
        void onNeedDownloadPack();
        void onNeedDownloadDiscount();
        void onNeedDownloadLevel();
        void onNeedDownload();
    }

    public interface OnDBDownload{
        void onComplete();
        void onFailed();
    }

    public interface OnTimestamp{
        void onComplete(int timeStamp);
        void onFailed();
    }
}
