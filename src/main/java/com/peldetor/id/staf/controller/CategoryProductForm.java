/*
 * Shows a dialog for creating or editing a product category and posts the entered name and sales
 * visibility to the server. add and edit build the same form layout and differ in the prefilled
 * values, the endpoint path and the extra category_uxid that edit sends. A press on SIMPAN checks
 * the name, sets the onProcess flag and shows the loading overlay while the POST runs. On an OK
 * reply it hands the parsed Category to the caller's OnCategory and then closes the dialog. The
 * onProcess flag and the Loading overlay belong to the instance, so both dialogs opened from one
 * instance share them.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Category;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.Switch;
import com.norritec.myutils.AppPreferences;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryProductForm {

    Context mContext;
    /**
     * Loading overlay created once in the constructor and reused by every request from either
     * dialog; its dismiss callback is registered anew in each request's onStart.
     */
    Loading loading;
    /**
     * Set before a request is posted and cleared in onSuccess, onFailure and when the loading
     * overlay is dismissed. While it is true,
     * pressing SIMPAN again returns without sending a second request.
     */
    boolean onProcess = false;

    public CategoryProductForm(Context context) {
        mContext = context;
        loading = new Loading(mContext);
    }

    /**
     * Opens an empty form with the switch checked, so a new category is visible in sales unless
     * the user turns it off. The listener is called only after the server answers with status OK.
     */
    public void add(final OnCategory listener) {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {

            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final EditText edtCategoryName = (EditText) dialog.findViewById(R.id.edtCategoryName);
                // The AllCaps filter upper-cases characters as they are typed, so the field shows
                // the same form of the name that is later sent.
                edtCategoryName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                edtCategoryName.setText("");

                final Switch swCategoryVisibleInSales = (Switch) dialog.findViewById(R.id.swCategoryVisibleInSales);
                swCategoryVisibleInSales.setChecked(true);

                dialog.positiveActionClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The name is trimmed and upper-cased before the check, so input of only
                        // spaces counts as empty; for example "  snack " is sent as "SNACK". An
                        // empty name makes the press do nothing, with no message and the dialog
                        // left open.
                        String category_name = edtCategoryName.getText().toString().trim().toUpperCase();
                        // The server receives visibility as the string "1" when the switch is on
                        // and "0" when it is off.
                        String category_visible_in_sales = swCategoryVisibleInSales.isChecked() ? "1" : "0";

                        if (!TextUtils.isEmpty(category_name)) {

                            // Abort when onProcess
                            if (onProcess) {
                                return;
                            }

                            // Set before the client is created, so a second press arriving before
                            // the reply is ignored by the check above.
                            onProcess = true;

                            // A new client is made for each press and given a
                            // PersistentCookieStore built from the context, so cookies persisted
                            // by earlier requests go out with this one.
                            final AsyncHttpClient myClient = new AsyncHttpClient();

                            PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                            myClient.setCookieStore(myCookieStore);
                            RequestParams params = new RequestParams();

                            params.put("category_visible_in_sales", category_visible_in_sales);
                            params.put("category_name", category_name);

                            String category_save_url = new AppPreferences(mContext).getString("protocolHost", "https://") + "api.example/staf_api/product/category_save/";

                            myClient.post(category_save_url, params, new AsyncHttpResponseHandler() {

                                @Override
                                public void onStart() {
                                    loading.show(new Loading.OnLoading() {
                                        @Override
                                        public void onDismiss() {
                                            // Dismissing the loading overlay cancels the request
                                            // and clears onProcess.
                                            myClient.cancelAllRequests(true);
                                            onProcess = false;
                                        }
                                    });
                                }

                                @Override
                                public void onRetry(int retryNo) {

                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers,
                                                      byte[] response) {

                                    // The flag and overlay are reset before parsing, so they are
                                    // cleared even when the body is not valid JSON.
                                    onProcess = false;
                                    loading.hide();

                                    String stringData = new String(response);

                                    try {
                                        JSONObject jsonResults = new JSONObject(stringData);

                                        // The message is optional: a reply without it shows no
                                        // toast but is still checked for its status.
                                        try {
                                            String message = jsonResults.getString("message");
                                            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                        } catch (JSONException e) {

                                        }

                                        // Any status other than OK leaves the dialog open with the
                                        // typed values so the user can press SIMPAN again. A
                                        // missing status or an unparsable body ends in the outer
                                        // catch with the same result.
                                        String status = jsonResults.getString("status");
                                        if (status.equals("OK")) {
                                            String category = jsonResults.getString("category");
                                            // The category field is passed to Category as its raw
                                            // string. onFinish runs before dismiss, so the caller
                                            // receives the saved category while the dialog is
                                            // still showing.
                                            Category categoryObject = new Category(category);
                                            listener.onFinish(categoryObject);
                                            dialog.dismiss();
                                        }

                                    } catch (JSONException e) {

                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers,
                                                      byte[] errorResponse, Throwable e) {

                                    // On a network or HTTP error nothing is shown to the user; the
                                    // dialog stays open and SIMPAN can be pressed again.
                                    onProcess = false;
                                    loading.hide();
                                }
                            });
                        }

                    }
                });

                // BATAL closes the dialog without calling the listener.
                dialog.neutralActionClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        };

        // Title and button labels are fixed strings; the layout set here must contain
        // edtCategoryName and swCategoryVisibleInSales, which onBuildDone looks up.
        builder.title("Tambah Kategori");
        builder.positiveAction("SIMPAN");
        builder.neutralAction("BATAL");
        builder.contentView(R.layout.sika_frm_category_product_form);

        builder.build(mContext).show();
    }

    /**
     * Opens the same form prefilled from category. Its uxid is sent as category_uxid alongside the
     * edited values, so the name can change while the uxid stays the same.
     */
    public void edit(final Category category, final OnCategory listener) {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {

            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final EditText edtCategoryName = (EditText) dialog.findViewById(R.id.edtCategoryName);
                edtCategoryName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                edtCategoryName.setText(category.getName());

                final Switch swCategoryVisibleInSales = (Switch) dialog.findViewById(R.id.swCategoryVisibleInSales);
                // The switch is on only when the stored value is exactly "1"; any other value
                // shows it off, and saving then sends "0".
                swCategoryVisibleInSales.setChecked(category.getVisibleInSales().equals("1"));

                dialog.positiveActionClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        String category_name = edtCategoryName.getText().toString().trim().toUpperCase();
                        String category_visible_in_sales = swCategoryVisibleInSales.isChecked() ? "1" : "0";

                        if (!TextUtils.isEmpty(category_name)) {

                            // Abort when onProcess
                            if (onProcess) {
                                return;
                            }

                            onProcess = true;

                            final AsyncHttpClient myClient = new AsyncHttpClient();

                            PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                            myClient.setCookieStore(myCookieStore);
                            RequestParams params = new RequestParams();

                            // category_uxid is the only field that edit adds to what add sends;
                            // the reply is handled the same way as in add.
                            params.put("category_uxid", category.getUxid());
                            params.put("category_visible_in_sales", category_visible_in_sales);
                            params.put("category_name", category_name);

                            String category_update_url = new AppPreferences(mContext).getString("protocolHost", "https://") + "api.example/staf_api/product/category_update/";

                            myClient.post(category_update_url, params, new AsyncHttpResponseHandler() {

                                @Override
                                public void onStart() {
                                    loading.show(new Loading.OnLoading() {
                                        @Override
                                        public void onDismiss() {
                                            myClient.cancelAllRequests(true);
                                            onProcess = false;
                                        }
                                    });
                                }

                                @Override
                                public void onRetry(int retryNo) {

                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers,
                                                      byte[] response) {

                                    onProcess = false;
                                    loading.hide();

                                    String stringData = new String(response);

                                    try {
                                        JSONObject jsonResults = new JSONObject(stringData);

                                        try {
                                            String message = jsonResults.getString("message");
                                            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                        } catch (JSONException e) {

                                        }

                                        String status = jsonResults.getString("status");
                                        if (status.equals("OK")) {
                                            // The listener receives the Category built from the
                                            // reply, not the category passed in, so it sees the
                                            // values the server returned.
                                            String category_result = jsonResults.getString("category");
                                            Category categoryObject = new Category(category_result);
                                            listener.onFinish(categoryObject);
                                            dialog.dismiss();
                                        }

                                    } catch (JSONException e) {

                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers,
                                                      byte[] errorResponse, Throwable e) {

                                    onProcess = false;
                                    loading.hide();
                                }
                            });
                        }

                    }
                });

                dialog.neutralActionClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // With select-all on focus and the focus request that follows, the field opens
                // with the whole name selected, so the first keystroke replaces it instead of
                // appending to it.
                edtCategoryName.setSelectAllOnFocus(true);
                edtCategoryName.requestFocus();
            }
        };

        builder.title("Edit Kategori");
        builder.positiveAction("SIMPAN");
        builder.neutralAction("BATAL");
        builder.contentView(R.layout.sika_frm_category_product_form);

        builder.build(mContext).show();
    }

    /**
     * Callback for a successful save from either dialog; it is not called on failure, on a non-OK
     * status or when the dialog is closed with BATAL.
     */
    public interface OnCategory {
        void onFinish(Category category);
    }

}
