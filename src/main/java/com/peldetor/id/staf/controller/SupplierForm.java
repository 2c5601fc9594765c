/*
 * Shows a modal form for creating or editing a supplier, posts the entered fields to a backend,
 * and passes the supplier returned by the server to a callback. Both add and edit build the same
 * layout, fill its fields from mSupplier, and let a barcode scan fill the code field. On the
 * positive action they copy the trimmed text back into mSupplier, require a name and a code, and
 * then post. The shared onProcess flag rejects a second submit while a request is running. It is
 * cleared on success, on failure, on the neutral action and when the loading indicator is
 * dismissed, and the dialog closes only when the response status is "OK".
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Supplier;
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

public class SupplierForm {
    /**
     * Used to build the loading indicator, barcode scanner, cookie store, preferences reader and
     * toasts for every request this form makes.
     */
    Context mContext;

    /**
     * One indicator serves both add and edit requests: it is shown when a request starts, hidden
     * on success or failure, and dismissing it cancels the request.
     */
    Loading loading;

    /**
     * Working copy behind the form fields. add reads and writes the instance created here, so a
     * later add on the same SupplierForm is prefilled with what the previous one entered. edit
     * replaces it with the caller's object, so the setters change that object directly.
     */
    Supplier mSupplier = new Supplier();

    /**
     * Called with a Supplier built from the response's "supplier" entry, and only when that entry
     * can be read.
     */
    public interface OnSupplier {
        void onFinish(Supplier supplier);
    }

    public SupplierForm(Context context) {
        this.mContext = context;

        loading = new Loading(mContext);
    }

    /**
     * Set just before a request is posted; the positive action returns early while it is true, so
     * a double tap sends only one request.
     */
    boolean onProcess = false;

    /**
     * Opens the empty create form; a successful submit posts to the save endpoint without an id.
     */
    public void add(final OnSupplier onSupplier) {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                // Widens the dialog to the full screen width while letting its height follow the
                // form content.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final EditText edtSupplierRealname = (EditText) dialog.findViewById(R.id.edtSupplierRealname);
                edtSupplierRealname.setText(mSupplier.getRealname());

                final EditText edtSupplierCode = (EditText) dialog.findViewById(R.id.edtSupplierCode);
                // Uppercases the supplier code as it is typed, so codes are entered in one case.
                edtSupplierCode.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
                edtSupplierCode.setText(mSupplier.getCode());

                ImageButton buttonBarcode = (ImageButton)dialog.findViewById(R.id.buttonBarcode);
                buttonBarcode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final BarcodeScanner barcodeScanner = new BarcodeScanner(mContext);
                        // The scan result overwrites the whole code field rather than appending to
                        // it.
                        barcodeScanner.open("CloudSupplierAddBarcode", new BarcodeScanner.OnScan() {
                            @Override
                            public void onComplete(String result) {
                                edtSupplierCode.setText(result);
                            }
                        });
                    }
                });

                final EditText edtSupplierPhone = (EditText)dialog.findViewById(R.id.edtSupplierPhone);
                edtSupplierPhone.setText(mSupplier.getPhone());

                final EditText edtSupplierEmail = (EditText)dialog.findViewById(R.id.edtSupplierEmail);
                edtSupplierEmail.setText(mSupplier.getEmail());

                final EditText edtSupplierAddress1 = (EditText)dialog.findViewById(R.id.edtSupplierAddress1);
                edtSupplierAddress1.setText(mSupplier.getAddress1());

                final EditText edtSupplierAddress2 = (EditText)dialog.findViewById(R.id.edtSupplierAddress2);
                edtSupplierAddress2.setText(mSupplier.getAddress2());

                final EditText edtSupplierAddress3 = (EditText)dialog.findViewById(R.id.edtSupplierAddress3);
                edtSupplierAddress3.setText(mSupplier.getAddress3());

                final EditText edtSupplierAddress4 = (EditText)dialog.findViewById(R.id.edtSupplierAddress4);
                edtSupplierAddress4.setText(mSupplier.getAddress4());

                final EditText edtSupplierAddress5 = (EditText)dialog.findViewById(R.id.edtSupplierAddress5);
                edtSupplierAddress5.setText(mSupplier.getAddress5());

                // Closes without sending anything and clears the in-flight flag, so a form opened
                // later can submit again.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onProcess = false;
                        dialog.dismiss();
                    }
                });
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Values are copied and trimmed before validation, so a name of only
                        // spaces becomes "" and fails the check below.
                        mSupplier.setRealname(edtSupplierRealname.getText().toString().trim());
                        mSupplier.setCode(edtSupplierCode.getText().toString().trim());
                        mSupplier.setPhone(edtSupplierPhone.getText().toString().trim());
                        mSupplier.setEmail(edtSupplierEmail.getText().toString().trim());
                        mSupplier.setAddress1(edtSupplierAddress1.getText().toString().trim());
                        mSupplier.setAddress2(edtSupplierAddress2.getText().toString().trim());
                        mSupplier.setAddress3(edtSupplierAddress3.getText().toString().trim());
                        mSupplier.setAddress4(edtSupplierAddress4.getText().toString().trim());
                        mSupplier.setAddress5(edtSupplierAddress5.getText().toString().trim());

                        // Both name and code must be non-empty; otherwise the tap does nothing,
                        // shows no message, and leaves the dialog open.
                        if (!TextUtils.isEmpty(mSupplier.getRealname()) && !TextUtils.isEmpty(mSupplier.getCode())) {
                            // Rejects the tap while an earlier request from this form object is
                            // still pending.
                            if (onProcess) {
                                return;
                            }

                            onProcess = true;

                            // Each submit gets a fresh client; it is final so the loading
                            // indicator's dismiss handler can cancel this client's requests.
                            final AsyncHttpClient myClient = new AsyncHttpClient();

                            // Attaches the app's persisted cookies, so the request carries the
                            // same session cookies as the app's other requests.
                            PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                            myClient.setCookieStore(myCookieStore);

                            RequestParams params = new RequestParams();
                            params.put("supplier_realname", mSupplier.getRealname());
                            params.put("supplier_code", mSupplier.getCode());
                            params.put("supplier_email", mSupplier.getEmail());
                            // The form has no company field, so this sends whatever company
                            // mSupplier already holds.
                            params.put("supplier_company", mSupplier.getCompany());
                            params.put("supplier_phone", mSupplier.getPhone());
                            params.put("supplier_address1", mSupplier.getAddress1());
                            params.put("supplier_address2", mSupplier.getAddress2());
                            params.put("supplier_address3", mSupplier.getAddress3());
                            params.put("supplier_address4", mSupplier.getAddress4());
                            params.put("supplier_address5", mSupplier.getAddress5());

                            AppPreferences appPreferences = new AppPreferences(mContext);
                            String url = appPreferences.getString("protocolHost", "https://")+"backend.example/staf_api/"+"supplier/supplier_save/";
                            myClient.post(url, params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    // If the user dismisses the loading indicator, the flag is
                                    // cleared and every request on this client is cancelled, so
                                    // the form can be submitted again.
                                    loading.show(new Loading.OnLoading() {
                                        @Override
                                        public void onDismiss() {
                                            onProcess = false;
                                            myClient.cancelAllRequests(true);
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] response) {
                                    // Unlocks the form and hides the indicator before parsing, so
                                    // a malformed body cannot leave the form blocked.
                                    onProcess = false;
                                    loading.hide();

                                    JSONObject responseObject = null;
                                    try {
                                        // Decodes the body with the platform default charset
                                        // before parsing it as JSON.
                                        String res = new String(response);
                                        responseObject = new JSONObject(res);

                                        // Each key is read in its own try block, so a missing key
                                        // skips only its own step. For example, a response with
                                        // "message" and "status" but no "supplier" still shows the
                                        // toast and can close the dialog.
                                        try {
                                            String jSupplier = responseObject.getString("supplier");
                                            Supplier supplier = new Supplier(jSupplier);
                                            onSupplier.onFinish(supplier);
                                        } catch (JSONException je) {
                                        }

                                        try {
                                            String message = responseObject.getString("message");
                                            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                        } catch (JSONException je) {
                                        }
                                        try {
                                            String status = responseObject.getString("status");
                                            // The match is exact and case-sensitive. Any other
                                            // status keeps the dialog open with the user's input,
                                            // while the toast shows the server's message.
                                            if (status.equals("OK")) {
                                                dialog.dismiss();
                                            }
                                        } catch (JSONException je) {
                                        }
                                    } catch (JSONException je) {
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] response, Throwable e) {
                                    // A failed request shows nothing to the user; it only unlocks
                                    // the form and hides the indicator, so the dialog stays open
                                    // and can be submitted again.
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
                // The builder sets no negative action, so this empty listener has no visible
                // button to serve.
                dialog.negativeActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        };
        // The neutral action cancels and the positive action saves; the layout supplies every view
        // looked up in onBuildDone.
        builder.title("Tambah Supplier")
                .neutralAction("BATAL")
                .positiveAction("SIMPAN")
                .contentView(R.layout.sika_frm_supplier_form);

        // The builder's onBuildDone runs during build, so the fields are filled and the listeners
        // attached before the dialog is shown.
        final Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    /**
     * Opens the form filled from the given supplier and posts to the update endpoint with that
     * supplier's id.
     */
    public void edit(Supplier supplier, final OnSupplier onSupplier) {
        // Must happen before the builder runs, because onBuildDone fills the fields from
        // mSupplier. Later add calls on this object will be filled from this supplier too.
        mSupplier = supplier;

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final EditText edtSupplierRealname = (EditText) dialog.findViewById(R.id.edtSupplierRealname);
                edtSupplierRealname.setText(mSupplier.getRealname());

                final EditText edtSupplierCode = (EditText) dialog.findViewById(R.id.edtSupplierCode);
                edtSupplierCode.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
                edtSupplierCode.setText(mSupplier.getCode());

                ImageButton buttonBarcode = (ImageButton)dialog.findViewById(R.id.buttonBarcode);
                buttonBarcode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final BarcodeScanner barcodeScanner = new BarcodeScanner(mContext);
                        // Uses a separate scanner key from the add form's; the result still
                        // replaces the code field.
                        barcodeScanner.open("CloudSupplierEditBarcode", new BarcodeScanner.OnScan() {
                            @Override
                            public void onComplete(String result) {
                                edtSupplierCode.setText(result);
                            }
                        });
                    }
                });

                final EditText edtSupplierPhone = (EditText)dialog.findViewById(R.id.edtSupplierPhone);
                edtSupplierPhone.setText(mSupplier.getPhone());

                final EditText edtSupplierEmail = (EditText)dialog.findViewById(R.id.edtSupplierEmail);
                edtSupplierEmail.setText(mSupplier.getEmail());

                final EditText edtSupplierAddress1 = (EditText)dialog.findViewById(R.id.edtSupplierAddress1);
                edtSupplierAddress1.setText(mSupplier.getAddress1());

                final EditText edtSupplierAddress2 = (EditText)dialog.findViewById(R.id.edtSupplierAddress2);
                edtSupplierAddress2.setText(mSupplier.getAddress2());

                final EditText edtSupplierAddress3 = (EditText)dialog.findViewById(R.id.edtSupplierAddress3);
                edtSupplierAddress3.setText(mSupplier.getAddress3());

                final EditText edtSupplierAddress4 = (EditText)dialog.findViewById(R.id.edtSupplierAddress4);
                edtSupplierAddress4.setText(mSupplier.getAddress4());

                final EditText edtSupplierAddress5 = (EditText)dialog.findViewById(R.id.edtSupplierAddress5);
                edtSupplierAddress5.setText(mSupplier.getAddress5());

                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // As in add, cancelling clears the in-flight flag before closing.
                        onProcess = false;
                        dialog.dismiss();
                    }
                });
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSupplier.setRealname(edtSupplierRealname.getText().toString().trim());
                        mSupplier.setCode(edtSupplierCode.getText().toString().trim());
                        mSupplier.setPhone(edtSupplierPhone.getText().toString().trim());
                        mSupplier.setEmail(edtSupplierEmail.getText().toString().trim());
                        mSupplier.setAddress1(edtSupplierAddress1.getText().toString().trim());
                        mSupplier.setAddress2(edtSupplierAddress2.getText().toString().trim());
                        mSupplier.setAddress3(edtSupplierAddress3.getText().toString().trim());
                        mSupplier.setAddress4(edtSupplierAddress4.getText().toString().trim());
                        mSupplier.setAddress5(edtSupplierAddress5.getText().toString().trim());

                        // Same rule as add: without both a name and a code, the tap is silently
                        // ignored.
                        if (!TextUtils.isEmpty(mSupplier.getRealname()) && !TextUtils.isEmpty(mSupplier.getCode())) {
                            if (onProcess) {
                                return;
                            }

                            onProcess = true;

                            final AsyncHttpClient myClient = new AsyncHttpClient();

                            PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                            myClient.setCookieStore(myCookieStore);

                            RequestParams params = new RequestParams();
                            // The id taken from the supplier passed to edit, so the server knows
                            // which record to update; add never sends it.
                            params.put("supplier_uxid", mSupplier.getUxid());
                            params.put("supplier_realname", mSupplier.getRealname());
                            params.put("supplier_code", mSupplier.getCode());
                            params.put("supplier_email", mSupplier.getEmail());
                            params.put("supplier_company", mSupplier.getCompany());
                            params.put("supplier_phone", mSupplier.getPhone());
                            params.put("supplier_address1", mSupplier.getAddress1());
                            params.put("supplier_address2", mSupplier.getAddress2());
                            params.put("supplier_address3", mSupplier.getAddress3());
                            params.put("supplier_address4", mSupplier.getAddress4());
                            params.put("supplier_address5", mSupplier.getAddress5());

                            AppPreferences appPreferences = new AppPreferences(mContext);
                            // Same address as add except that it ends in the update endpoint.
                            String url = appPreferences.getString("protocolHost", "https://")+"backend.example/staf_api/"+"supplier/supplier_update/";
                            myClient.post(url, params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    loading.show(new Loading.OnLoading() {
                                        @Override
                                        public void onDismiss() {
                                            onProcess = false;
                                            myClient.cancelAllRequests(true);
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] response) {
                                    onProcess = false;
                                    loading.hide();

                                    // Unlike add, a body that is not JSON is logged and the
                                    // handler returns, so no callback, toast or dismissal happens.
                                    JSONObject responseObject = null;
                                    try {
                                        String res = new String(response);
                                        responseObject = new JSONObject(res);
                                    } catch (JSONException je) {
                                        je.printStackTrace();
                                        return;
                                    }

                                    // The callback gets a new Supplier built from the response,
                                    // not the mSupplier object the form just changed.
                                    try {
                                        String jSupplier = responseObject.getString("supplier");
                                        Supplier supplier = new Supplier(jSupplier);
                                        onSupplier.onFinish(supplier);
                                    } catch (JSONException je) {
                                    }

                                    try {
                                        String message = responseObject.getString("message");
                                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                    } catch (JSONException je) {
                                    }

                                    try {
                                        String status = responseObject.getString("status");
                                        // As in add, only an exact "OK" closes the dialog;
                                        // otherwise it stays open with the edited values.
                                        if (status.equals("OK")) {
                                            dialog.dismiss();
                                        }
                                    } catch (JSONException je) {
                                    }


                                }

                                @Override
                                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] response, Throwable e) {
                                    // As in add, a failure is silent apart from unlocking the form
                                    // and hiding the indicator.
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
                dialog.negativeActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        };
        // Same buttons and layout as add; only the title and the listeners' endpoint and id
        // differ.
        builder.title("Edit Supplier")
                .neutralAction("BATAL")
                .positiveAction("SIMPAN")
                .contentView(R.layout.sika_frm_supplier_form);

        final Dialog dialog = builder.build(mContext);
        dialog.show();
    }
}
