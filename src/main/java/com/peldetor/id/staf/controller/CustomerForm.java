/*
 * Shows a material dialog for creating or editing a customer, then sends the form to a backend
 * over HTTP POST and reports the server's reply. Both add and edit fill the form from the shared
 * mCustomer field, copy the trimmed inputs back into it on save, and post them with the same
 * parameter names; only edit also sends customer_uxid, and the two use different endpoint paths.
 * The onProcess flag blocks a second post while one is in flight, and it is cleared on cancel,
 * success, failure or when the loading view is dismissed. A reply is JSON whose optional
 * "customer", "message" and "status" keys drive the callback, a toast and closing the dialog.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Customer;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ImageButton;
import com.norritec.myutils.AppPreferences;
import com.norritec.myzxingscan.BarcodeScanner;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds one Loading view, one onProcess flag and one mCustomer, so every dialog it
 * opens shares that state.
 */
public class CustomerForm {

    /**
     * Set just before a post starts and cleared in each exit path; while it is true, a further
     * SIMPAN click returns without sending. It is shared by add and edit on the same instance.
     */
    boolean onProcess = false;

    Context mContext;

    /**
     * Working copy behind the form. add never resets it, so a later add on the same instance opens
     * with the last values typed or saved. After edit it refers to the caller's Customer.
     */
    Customer mCustomer = new Customer();

    /**
     * Created once in the constructor and reused for each request. Its dismiss callback is the
     * user's way to abort a post.
     */
    Loading loading;

    /**
     * Receives a Customer built from the reply's "customer" string, a new object rather than
     * mCustomer.
     */
    public interface OnCustomer {
        void onFinish(Customer customer);
    }

    public CustomerForm(Context context) {
        this.mContext = context;
        loading = new Loading(mContext);
    }

    /**
     * Opens the create dialog. onCustomer is called only when a reply parses as JSON and has a
     * readable "customer" key.
     */
    public void add(final OnCustomer onCustomer) {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                // Stretches the dialog to the full width of the window while its height follows
                // the content.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final EditText edtCustomerRealname = (EditText) dialog.findViewById(R.id.edtCustomerRealname);
                edtCustomerRealname.setText(mCustomer.getRealname());

                final EditText edtCustomerCode = (EditText) dialog.findViewById(R.id.edtCustomerCode);
                // The AllCaps filter is set before setText, and TextView runs its filters on
                // setText too. A stored code "ab12" therefore shows as "AB12", as do typed and
                // scanned codes.
                edtCustomerCode.setFilters(new android.text.InputFilter[] {new InputFilter.AllCaps()});
                edtCustomerCode.setText(mCustomer.getCode());

                ImageButton buttonBarcode = (ImageButton) dialog.findViewById(R.id.buttonBarcode);
                buttonBarcode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The scanned text replaces the code field and passes through the AllCaps
                        // filter. The string passed to open differs between add and edit.
                        BarcodeScanner scanner = new BarcodeScanner(mContext);
                        scanner.open("CloudCustomerAddBarcode", new BarcodeScanner.OnScan() {
                            @Override
                            public void onComplete(String result) {
                                edtCustomerCode.setText(result);
                            }
                        });
                    }
                });

                final EditText edtCustomerPhone = (EditText) dialog.findViewById(R.id.edtCustomerPhone);
                edtCustomerPhone.setText(mCustomer.getPhone());

                final EditText edtCustomerEmail = (EditText) dialog.findViewById(R.id.edtCustomerEmail);
                edtCustomerEmail.setText(mCustomer.getEmail());

                final EditText edtCustomerAddress1 = (EditText) dialog.findViewById(R.id.edtCustomerAddress1);
                edtCustomerAddress1.setText(mCustomer.getAddress1());

                final EditText edtCustomerAddress2 = (EditText) dialog.findViewById(R.id.edtCustomerAddress2);
                edtCustomerAddress2.setText(mCustomer.getAddress2());

                final EditText edtCustomerAddress3 = (EditText) dialog.findViewById(R.id.edtCustomerAddress3);
                edtCustomerAddress3.setText(mCustomer.getAddress3());

                final EditText edtCustomerAddress4 = (EditText) dialog.findViewById(R.id.edtCustomerAddress4);
                edtCustomerAddress4.setText(mCustomer.getAddress4());

                final EditText edtCustomerAddress5 = (EditText) dialog.findViewById(R.id.edtCustomerAddress5);
                edtCustomerAddress5.setText(mCustomer.getAddress5());

                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clears the guard before closing, so a post still running cannot keep a
                        // later SIMPAN click blocked.
                        onProcess = false;
                        dialog.dismiss();
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Inputs are trimmed and stored before validation, so values kept in
                        // mCustomer persist even when the check below fails. An input of "  abc  "
                        // is stored as "abc".
                        mCustomer.setRealname(edtCustomerRealname.getText().toString().trim());
                        mCustomer.setCode(edtCustomerCode.getText().toString().trim());
                        mCustomer.setPhone(edtCustomerPhone.getText().toString().trim());
                        mCustomer.setEmail(edtCustomerEmail.getText().toString().trim());
                        mCustomer.setAddress1(edtCustomerAddress1.getText().toString().trim());
                        mCustomer.setAddress2(edtCustomerAddress2.getText().toString().trim());
                        mCustomer.setAddress3(edtCustomerAddress3.getText().toString().trim());
                        mCustomer.setAddress4(edtCustomerAddress4.getText().toString().trim());
                        mCustomer.setAddress5(edtCustomerAddress5.getText().toString().trim());

                        // The name is checked first, then the code. Either empty after trimming
                        // leaves the click with no effect and the dialog open. A name of only
                        // spaces trims to "" and fails here.
                        if (TextUtils.isEmpty(mCustomer.getRealname())) {
                        } else if (TextUtils.isEmpty(mCustomer.getCode())) {
                        } else {

                            // The check comes after validation so the guard is only taken for a
                            // request that will actually be sent.
                            if (onProcess) { return; }

                            onProcess = true;

                            // A new client is made per submission, and cancelAllRequests in
                            // onStart targets only it. The persistent cookie store lets cookies
                            // saved for this context go with the request.
                            final AsyncHttpClient myClient = new AsyncHttpClient();
                            myClient.setCookieStore(new PersistentCookieStore(mContext));

                            RequestParams rParams = new RequestParams();

                            rParams.put("customer_realname", mCustomer.getRealname());
                            rParams.put("customer_code", mCustomer.getCode());
                            rParams.put("customer_email", mCustomer.getEmail());
                            // The form has no company field, so whatever company mCustomer already
                            // holds is sent unchanged.
                            rParams.put("customer_company", mCustomer.getCompany());
                            rParams.put("customer_phone", mCustomer.getPhone());
                            rParams.put("customer_address1", mCustomer.getAddress1());
                            rParams.put("customer_address2", mCustomer.getAddress2());
                            rParams.put("customer_address3", mCustomer.getAddress3());
                            rParams.put("customer_address4", mCustomer.getAddress4());
                            rParams.put("customer_address5", mCustomer.getAddress5());

                            AppPreferences appPref = new AppPreferences(mContext);
                            // The host part comes from the protocolHost preference, with a
                            // scheme-only default, and is followed by the fixed save path.
                            String serviceUrl = appPref.getString("protocolHost", "https://") + "backend.example/staf_api/customer/customer_save/";

                            myClient.post(serviceUrl, rParams, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    // Dismissing the loading view clears the guard and cancels
                                    // every request of this client, with true allowing a running
                                    // request to be interrupted.
                                    loading.show(new Loading.OnLoading() {
                                        @Override
                                        public void onDismiss() {
                                            onProcess = false;
                                            myClient.cancelAllRequests(true);
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    // The guard and loader are reset before parsing, so a
                                    // malformed reply cannot leave the form locked.
                                    onProcess = false;
                                    loading.hide();
                                    // new String(byte[]) decodes with the platform default
                                    // charset.
                                    String result = new String(responseBody);
                                    JSONObject responseBodyJSONObject = null;
                                    try {
                                        responseBodyJSONObject = new JSONObject(result);

                                        // Each key is read in its own try, so a missing one skips
                                        // only its step. A reply with "message" and "status" but
                                        // no "customer" still toasts and may close the dialog, but
                                        // calls no callback.
                                        try {
                                            String customer = responseBodyJSONObject.getString("customer");
                                            // This local shadows the field, so mCustomer keeps the
                                            // values read from the form rather than the server's
                                            // copy.
                                            Customer mCustomer = new Customer(customer);
                                            onCustomer.onFinish(mCustomer);
                                        } catch (JSONException e) {
                                        }

                                        try {
                                            String message = responseBodyJSONObject.getString("message");
                                            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                        } catch (JSONException e) {
                                        }

                                        try {
                                            String status = responseBodyJSONObject.getString("status");
                                            // Only the exact string "OK" closes the dialog. Any
                                            // other status, or none, leaves it open with the
                                            // inputs intact for another try.
                                            if (status.equals("OK")) {
                                                dialog.dismiss();
                                            }
                                        } catch (JSONException e) {
                                        }

                                    } catch (JSONException e) {
                                        // A body that is not a JSON object ends here. There is no
                                        // callback or toast, and the dialog stays open.
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    // A failed request only resets the guard and loader. The
                                    // dialog stays open with the inputs intact.
                                    onProcess = false;
                                    loading.hide();
                                }

                                @Override
                                public void onRetry(int retryNo) {
                                }
                            });

                        }
                    }
                });
                // The builder sets no negative action label, and this handler does nothing.
                dialog.negativeActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
        };

        // The layout must contain every view id looked up in onBuildDone, since each findViewById
        // result is cast and used directly.
        builder.title("Tambah Customer")
                .neutralAction("BATAL")
                .positiveAction("SIMPAN")
                .contentView(R.layout.sika_frm_customer_form);
        builder.build(mContext).show();
    }

    /**
     * Opens the update dialog for an existing customer. Because mCustomer is set to the passed
     * object, SIMPAN writes the trimmed inputs into the caller's Customer before any reply
     * arrives. The callback still receives a new Customer parsed from the reply.
     */
    public void edit(final Customer customer, final OnCustomer onCustomer) {
        mCustomer = customer;
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final EditText edtCustomerRealname = (EditText) dialog.findViewById(R.id.edtCustomerRealname);
                edtCustomerRealname.setText(mCustomer.getRealname());

                final EditText edtCustomerCode = (EditText) dialog.findViewById(R.id.edtCustomerCode);
                // As in add, the filter is set first so the stored code is shown in upper case.
                edtCustomerCode.setFilters(new android.text.InputFilter[] {new InputFilter.AllCaps()});
                edtCustomerCode.setText(mCustomer.getCode());

                ImageButton buttonBarcode = (ImageButton) dialog.findViewById(R.id.buttonBarcode);
                buttonBarcode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BarcodeScanner scanner = new BarcodeScanner(mContext);
                        // The scanned text replaces the code field and passes through the AllCaps
                        // filter.
                        scanner.open("CloudCustomerEditBarcode", new BarcodeScanner.OnScan() {
                            @Override
                            public void onComplete(String result) {
                                edtCustomerCode.setText(result);
                            }
                        });
                    }
                });

                final EditText edtCustomerPhone = (EditText) dialog.findViewById(R.id.edtCustomerPhone);
                edtCustomerPhone.setText(mCustomer.getPhone());

                final EditText edtCustomerEmail = (EditText) dialog.findViewById(R.id.edtCustomerEmail);
                edtCustomerEmail.setText(mCustomer.getEmail());

                final EditText edtCustomerAddress1 = (EditText) dialog.findViewById(R.id.edtCustomerAddress1);
                edtCustomerAddress1.setText(mCustomer.getAddress1());

                final EditText edtCustomerAddress2 = (EditText) dialog.findViewById(R.id.edtCustomerAddress2);
                edtCustomerAddress2.setText(mCustomer.getAddress2());

                final EditText edtCustomerAddress3 = (EditText) dialog.findViewById(R.id.edtCustomerAddress3);
                edtCustomerAddress3.setText(mCustomer.getAddress3());

                final EditText edtCustomerAddress4 = (EditText) dialog.findViewById(R.id.edtCustomerAddress4);
                edtCustomerAddress4.setText(mCustomer.getAddress4());

                final EditText edtCustomerAddress5 = (EditText) dialog.findViewById(R.id.edtCustomerAddress5);
                edtCustomerAddress5.setText(mCustomer.getAddress5());

                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onProcess = false;
                        dialog.dismiss();
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The trimmed values are written into the passed Customer even if
                        // validation below fails or the request is cancelled.
                        mCustomer.setRealname(edtCustomerRealname.getText().toString().trim());
                        mCustomer.setCode(edtCustomerCode.getText().toString().trim());
                        mCustomer.setPhone(edtCustomerPhone.getText().toString().trim());
                        mCustomer.setEmail(edtCustomerEmail.getText().toString().trim());
                        mCustomer.setAddress1(edtCustomerAddress1.getText().toString().trim());
                        mCustomer.setAddress2(edtCustomerAddress2.getText().toString().trim());
                        mCustomer.setAddress3(edtCustomerAddress3.getText().toString().trim());
                        mCustomer.setAddress4(edtCustomerAddress4.getText().toString().trim());
                        mCustomer.setAddress5(edtCustomerAddress5.getText().toString().trim());

                        if (TextUtils.isEmpty(mCustomer.getRealname())) {
                        } else if (TextUtils.isEmpty(mCustomer.getCode())) {
                        } else {

                            // Same guard as in add, and it shares the one flag with any add dialog
                            // of this instance.
                            if (onProcess) { return; }

                            onProcess = true;

                            final AsyncHttpClient myClient = new AsyncHttpClient();
                            myClient.setCookieStore(new PersistentCookieStore(mContext));

                            RequestParams rParams = new RequestParams();

                            // The uxid has no form field and is taken unchanged from the passed
                            // customer, so the update applies to that record.
                            rParams.put("customer_uxid", mCustomer.getUxid());
                            rParams.put("customer_realname", mCustomer.getRealname());
                            rParams.put("customer_code", mCustomer.getCode());
                            rParams.put("customer_email", mCustomer.getEmail());
                            rParams.put("customer_company", mCustomer.getCompany());
                            rParams.put("customer_phone", mCustomer.getPhone());
                            rParams.put("customer_address1", mCustomer.getAddress1());
                            rParams.put("customer_address2", mCustomer.getAddress2());
                            rParams.put("customer_address3", mCustomer.getAddress3());
                            rParams.put("customer_address4", mCustomer.getAddress4());
                            rParams.put("customer_address5", mCustomer.getAddress5());

                            AppPreferences appPref = new AppPreferences(mContext);
                            // Same host rule as add, with the update path instead of the save
                            // path.
                            String serviceUrl = appPref.getString("protocolHost", "https://") + "backend.example/staf_api/customer/customer_update/";

                            myClient.post(serviceUrl, rParams, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    // Dismissing the loading view cancels this client's request
                                    // and releases the guard.
                                    loading.show(new Loading.OnLoading() {
                                        @Override
                                        public void onDismiss() {
                                            onProcess = false;
                                            myClient.cancelAllRequests(true);
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    // The guard and loader are reset before parsing, as in add.
                                    onProcess = false;
                                    loading.hide();
                                    String result = new String(responseBody);
                                    JSONObject responseBodyJSONObject = null;
                                    try {
                                        responseBodyJSONObject = new JSONObject(result);

                                        try {
                                            String customer = responseBodyJSONObject.getString("customer");
                                            // Shadows the field, so mCustomer stays the caller's
                                            // object and is not replaced by the server's copy.
                                            Customer mCustomer = new Customer(customer);
                                            onCustomer.onFinish(mCustomer);
                                        } catch (JSONException e) {
                                        }

                                        try {
                                            String message = responseBodyJSONObject.getString("message");
                                            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                        } catch (JSONException e) {
                                        }

                                        try {
                                            String status = responseBodyJSONObject.getString("status");
                                            // The dialog closes only on status "OK". Otherwise it
                                            // stays open.
                                            if (status.equals("OK")) {
                                                dialog.dismiss();
                                            }
                                        } catch (JSONException e) {
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    // A failure only unlocks the form. No message is shown.
                                    onProcess = false;
                                    loading.hide();
                                }

                                @Override
                                public void onRetry(int retryNo) {
                                }
                            });

                        }
                    }
                });
                // No negative label is set, and this handler does nothing.
                dialog.negativeActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
        };

        builder.title("Edit Customer")
                .neutralAction("BATAL")
                .positiveAction("SIMPAN")
                .contentView(R.layout.sika_frm_customer_form);
        // Both dialogs use the same layout, so a view id added for one must also work in the
        // other.
        builder.build(mContext).show();
    }
}
