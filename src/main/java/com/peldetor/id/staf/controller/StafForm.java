/*
 * Builds three modal forms over one shared layout: one creates a staf account, one edits a staf's
 * name and role flags, and one changes a staf's password. Each form sends its data to a server
 * endpoint with an asynchronous HTTP POST. Every form reads its starting values from the Staf held
 * in mStaf. Each role switch writes "1" or "0" straight into that object as soon as it is toggled,
 * while the text fields are copied in only when SIMPAN is pressed. A single onProcess flag, shared
 * by all three forms, blocks a second submit until the request succeeds, fails, the loading
 * indicator is dismissed or the form is cancelled. On a JSON reply whose status is "OK" the
 * caller's onFinish runs and the dialog closes; any message field in the reply is shown as a toast
 * either way.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Staf;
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

/**
 * One instance holds the context, a loading indicator and the Staf under edit. editStaf and
 * editPassword replace that Staf with their argument, so a later add() on the same instance starts
 * from the last edited staf's values rather than from a fresh object.
 */
public class StafForm {

    /**
     * Used for dialogs, toasts, preferences, the cookie store and the loading indicator. It is
     * passed to builder.build, so it has to be a context that can show a dialog.
     */
    Context mContext;
    /**
     * The Staf the forms read from and write to. It starts as a new Staf, which add() prefills
     * from. editStaf and editPassword overwrite it with their argument. Switch toggles mutate it
     * immediately, before any save.
     */
    Staf mStaf = new Staf();
    /**
     * Submit guard shared by all three dialogs. It is set true just before a POST is built and
     * cleared by onSuccess, onFailure, the loading indicator's dismiss callback and the BATAL
     * button. While it is true, save clicks return without sending, so a double tap on SIMPAN
     * sends one request.
     */
    boolean onProcess = false;
    /**
     * Callback the caller passes to each form. Its onFinish runs only after the server replies
     * with status "OK", and it runs before the dialog is dismissed.
     */
    public interface OnStaf {
        void onFinish();
    }
    /**
     * One indicator shared by every request from this instance. onStart shows it, and both
     * onSuccess and onFailure hide it.
     */
    Loading loading;
    /**
     * Creates the loading indicator up front from the same context, so it exists before any dialog
     * sends a request.
     */
    public StafForm(Context context) {
        mContext = context;
        loading = new Loading(mContext);
    }

    /**
     * Builds a filter that keeps letters and drops digits, spaces and punctuation, for example "ab
     * 12!" becomes "ab".
     */
    private static InputFilter getOnlyCharactersFilter() {
        return getCustomInputFilter(true, false, false);
    }

    /**
     * Builds a filter that keeps letters and digits and drops spaces and punctuation, for example
     * "ab 12!" becomes "ab12". The username field in each dialog uses it.
     */
    private static InputFilter getCharactersAndDigitsFilter() {
        return getCustomInputFilter(true, true, false);
    }

    // FILTER
    private static InputFilter getCustomInputFilter(final boolean allowCharacters,
                                                    final boolean allowDigits,
                                                    final boolean allowSpaceChar) {
        // Each call returns an independent InputFilter whose three flags are captured from the
        // arguments. Android calls filter on each edit with the inserted text as source from start
        // to end, and with the destination range it would replace.
        return new InputFilter() {
            @Override
            public CharSequence filter(final CharSequence source,
                                       final int start,
                                       final int end,
                                       final Spanned dest,
                                       final int dstart,
                                       final int dend) {
                // The capacity is the inserted length, which is the most characters that can
                // survive filtering.
                final StringBuilder stringBuilder = new StringBuilder(end - start);
                // This stays true only if every inserted character passes. A single rejected
                // character switches the method to returning a rebuilt replacement.
                boolean keepOriginal = true;
                // Walks only the inserted slice. On a deletion, start equals end, so the loop
                // never runs, keepOriginal stays true and the deletion goes through.
                for (int i = start; i < end; i++) {
                    final char character = source.charAt(i);
                    // Allowed characters are copied in their original order and rejected ones are
                    // skipped, so with letters only "a-b" becomes "ab".
                    if (isCharAllowed(character)) {
                        stringBuilder.append(character);
                    } else {
                        keepOriginal = false;
                    }
                }

                // Returning null tells Android to accept the inserted text unchanged, which also
                // leaves its spans untouched.
                if (keepOriginal) {
                    return null;
                } else {
                    // Styled input arrives as Spanned. Rebuilding it as a SpannableString lets its
                    // spans be carried over onto the filtered copy.
                    if (source instanceof Spanned) {
                        final SpannableString spannableString = new SpannableString(stringBuilder);
                        // Copies the source's spans lying between start and the filtered length
                        // onto the new string at offset 0. A null kind means spans of every type
                        // are copied.
                        TextUtils.copySpansFrom((Spanned) source,
                                start,
                                stringBuilder.length(),
                                null,
                                spannableString,
                                0);
                        return spannableString;
                    } else {
                        // Plain, unstyled input gets the filtered builder back as the replacement
                        // text.
                        return stringBuilder;
                    }
                }
            }

            // Each character class is tested separately, so a character passes when any enabled
            // class matches it. isLetter and isDigit accept any Unicode letter or digit, not only
            // ASCII, so "é" passes when letters are allowed.
            private boolean isCharAllowed(final char character) {
                if (Character.isLetter(character) && allowCharacters) {
                    return true;
                }
                if (Character.isDigit(character) && allowDigits) {
                    return true;
                }
                // isSpaceChar covers Unicode space separators such as the ordinary space. Tab and
                // newline are not space separators, so they are dropped even when spaces are
                // allowed.
                if (Character.isSpaceChar(character) && allowSpaceChar) {
                    return true;
                }
                // Anything outside the enabled classes is rejected, such as punctuation, "_" or
                // "@".
                return false;
            }
        };
    }

    /**
     * Shows the create form prefilled from mStaf and lets the user set every role switch. On
     * SIMPAN it posts the name, username, password and all role flags to the staf_save endpoint.
     * onStaf.onFinish fires only when the reply has status "OK".
     */
    public void add(final OnStaf onStaf) {
        // Subclasses the dialog builder so onBuildDone can wire up the views. The title, buttons
        // and layout are set on this builder further below, and the view lookups here rely on that
        // layout being attached.
        Dialog.Builder builder =  new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                // Makes the dialog as wide as the window and lets its height follow the content.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                final EditText edtStafRealname = (EditText) dialog.findViewById(R.id.edtStafRealname);
                // The prefill comes from mStaf. On a new instance that is a fresh Staf, but after
                // an edit call it is the last edited staf.
                edtStafRealname.setText(mStaf.getRealname());
                final EditText edtStafUsername = (EditText) dialog.findViewById(R.id.edtStafUsername);
                // Replaces the field's filters with the letters-and-digits filter. It is set
                // before setText, so the prefilled username is filtered too, and the field can
                // never hold spaces or symbols.
                edtStafUsername.setFilters(new InputFilter[]{ getCharactersAndDigitsFilter() });
                edtStafUsername.setText(mStaf.getUsername());
                final EditText edtStafPassword = (EditText) dialog.findViewById(R.id.edtStafPassword);
                // The password is also prefilled from mStaf and is read back only when SIMPAN is
                // pressed.
                edtStafPassword.setText(mStaf.getPassword());
                Switch swRoleTrsSell = (Switch) dialog.findViewById(R.id.swRoleTrsSell);
                // A switch shows as on only when its flag is exactly the string "1". Any other
                // value, such as "0" or "true", shows as off.
                swRoleTrsSell.setChecked(mStaf.getRoleTrsSell().equals("1"));
                // The listener is attached after setChecked, so the initial state does not write
                // back. mStaf keeps its stored value for this flag until the user toggles it, and
                // that stored value is what gets posted.
                swRoleTrsSell.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        // Writes into mStaf on every toggle rather than on save, so toggles
                        // survive BATAL. This value is posted as staf_role_trs_sell.
                        mStaf.setRoleTrsSell(value);
                    }
                });
                // Same binding for the buy flag, which reaches the request as staf_role_trs_buy.
                Switch swRoleTrsBuy = (Switch) dialog.findViewById(R.id.swRoleTrsBuy);
                swRoleTrsBuy.setChecked(mStaf.getRoleTrsBuy().equals("1"));
                swRoleTrsBuy.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleTrsBuy(value);
                    }
                });
                // Binding for the Rsell flag, which is posted as staf_role_trs_rsell.
                Switch swRoleTrsRsell = (Switch) dialog.findViewById(R.id.swRoleTrsRsell);
                swRoleTrsRsell.setChecked(mStaf.getRoleTrsRsell().equals("1"));
                swRoleTrsRsell.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleTrsRsell(value);
                    }
                });
                // Binding for the Rbuy flag, which is posted as staf_role_trs_rbuy.
                Switch swRoleTrsRbuy = (Switch) dialog.findViewById(R.id.swRoleTrsRbuy);
                swRoleTrsRbuy.setChecked(mStaf.getRoleTrsRbuy().equals("1"));
                swRoleTrsRbuy.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleTrsRbuy(value);
                    }
                });
                // The next five switches cover the form_fin group. This one is posted as
                // staf_role_form_fin_expense.
                Switch swRoleFormFinExpense = (Switch) dialog.findViewById(R.id.swRoleFormFinExpense);
                swRoleFormFinExpense.setChecked(mStaf.getRoleFormFinExpense().equals("1"));
                swRoleFormFinExpense.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleFormFinExpense(value);
                    }
                });
                // Posted as staf_role_form_fin_income.
                Switch swRoleFormFinIncome = (Switch) dialog.findViewById(R.id.swRoleFormFinIncome);
                swRoleFormFinIncome.setChecked(mStaf.getRoleFormFinIncome().equals("1"));
                swRoleFormFinIncome.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleFormFinIncome(value);
                    }
                });
                // Posted as staf_role_form_fin_add.
                Switch swRoleFormFinAdd = (Switch) dialog.findViewById(R.id.swRoleFormFinAdd);
                swRoleFormFinAdd.setChecked(mStaf.getRoleFormFinAdd().equals("1"));
                swRoleFormFinAdd.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleFormFinAdd(value);
                    }
                });
                // Posted as staf_role_form_fin_reduce.
                Switch swRoleFormFinReduce = (Switch) dialog.findViewById(R.id.swRoleFormFinReduce);
                swRoleFormFinReduce.setChecked(mStaf.getRoleFormFinReduce().equals("1"));
                swRoleFormFinReduce.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleFormFinReduce(value);
                    }
                });
                // Posted as staf_role_form_fin_transfer.
                Switch swRoleFormFinTransfer = (Switch) dialog.findViewById(R.id.swRoleFormFinTransfer);
                swRoleFormFinTransfer.setChecked(mStaf.getRoleFormFinTransfer().equals("1"));
                swRoleFormFinTransfer.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleFormFinTransfer(value);
                    }
                });
                // The next four switches cover the page flags. This one is posted as
                // staf_role_page_fin_debt.
                Switch swRolePageFinDebt = (Switch) dialog.findViewById(R.id.swRolePageFinDebt);
                swRolePageFinDebt.setChecked(mStaf.getRolePageFinDebt().equals("1"));
                swRolePageFinDebt.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRolePageFinDebt(value);
                    }
                });
                // Posted as staf_role_page_fin_receivable.
                Switch swRolePageFinReceivable = (Switch) dialog.findViewById(R.id.swRolePageFinReceivable);
                swRolePageFinReceivable.setChecked(mStaf.getRolePageFinReceivable().equals("1"));
                swRolePageFinReceivable.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRolePageFinReceivable(value);
                    }
                });
                // Posted as staf_role_page_trs_debt.
                Switch swRolePageTrsDebt = (Switch) dialog.findViewById(R.id.swRolePageTrsDebt);
                swRolePageTrsDebt.setChecked(mStaf.getRolePageTrsDebt().equals("1"));
                swRolePageTrsDebt.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRolePageTrsDebt(value);
                    }
                });
                // Posted as staf_role_page_trs_receivable, the last of the page flags.
                Switch swRolePageTrsReceivable = (Switch) dialog.findViewById(R.id.swRolePageTrsReceivable);
                swRolePageTrsReceivable.setChecked(mStaf.getRolePageTrsReceivable().equals("1"));
                swRolePageTrsReceivable.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRolePageTrsReceivable(value);
                    }
                });

                // The data_contact group starts here. This switch is posted as
                // staf_role_data_contact_customer.
                Switch swRoleDataContactCustomer = (Switch) dialog.findViewById(R.id.swRoleDataContactCustomer);
                swRoleDataContactCustomer.setChecked(mStaf.getRoleDataContactCustomer().equals("1"));
                swRoleDataContactCustomer.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleDataContactCustomer(value);
                    }
                });
                // Posted as staf_role_data_contact_supplier.
                Switch swRoleDataContactSupplier = (Switch) dialog.findViewById(R.id.swRoleDataContactSupplier);
                swRoleDataContactSupplier.setChecked(mStaf.getRoleDataContactSupplier().equals("1"));
                swRoleDataContactSupplier.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleDataContactSupplier(value);
                    }
                });
                // Posted as staf_role_data_contact_usr.
                Switch swRoleDataContactUsr = (Switch) dialog.findViewById(R.id.swRoleDataContactUsr);
                swRoleDataContactUsr.setChecked(mStaf.getRoleDataContactUsr().equals("1"));
                swRoleDataContactUsr.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleDataContactUsr(value);
                    }
                });
                // Posted as staf_role_data_product.
                Switch swRoleDataProduct = (Switch) dialog.findViewById(R.id.swRoleDataProduct);
                swRoleDataProduct.setChecked(mStaf.getRoleDataProduct().equals("1"));
                swRoleDataProduct.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleDataProduct(value);
                    }
                });
                // Posted as staf_role_data_stock.
                Switch swRoleDataStock = (Switch) dialog.findViewById(R.id.swRoleDataStock);
                swRoleDataStock.setChecked(mStaf.getRoleDataStock().equals("1"));
                swRoleDataStock.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleDataStock(value);
                    }
                });
                // Posted as staf_role_stock_opname.
                Switch swRoleStockOpname = (Switch) dialog.findViewById(R.id.swRoleStockOpname);
                swRoleStockOpname.setChecked(mStaf.getRoleStockOpname().equals("1"));
                swRoleStockOpname.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleStockOpname(value);
                    }
                });
                // Posted as staf_role_stock_monitor.
                Switch swRoleStockMonitor = (Switch) dialog.findViewById(R.id.swRoleStockMonitor);
                swRoleStockMonitor.setChecked(mStaf.getRoleStockMonitor().equals("1"));
                swRoleStockMonitor.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleStockMonitor(value);
                    }
                });
                // The report group starts here. This switch is posted as staf_role_report_general.
                Switch swRoleReportGeneral = (Switch) dialog.findViewById(R.id.swRoleReportGeneral);
                swRoleReportGeneral.setChecked(mStaf.getRoleReportGeneral().equals("1"));
                swRoleReportGeneral.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleReportGeneral(value);
                    }
                });
                // Posted as staf_role_report_finance.
                Switch swRoleReportFinance = (Switch) dialog.findViewById(R.id.swRoleReportFinance);
                swRoleReportFinance.setChecked(mStaf.getRoleReportFinance().equals("1"));
                swRoleReportFinance.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleReportFinance(value);
                    }
                });
                // Posted as staf_role_report_transaction.
                Switch swRoleReportTransaction = (Switch) dialog.findViewById(R.id.swRoleReportTransaction);
                swRoleReportTransaction.setChecked(mStaf.getRoleReportTransaction().equals("1"));
                swRoleReportTransaction.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleReportTransaction(value);
                    }
                });
                // Posted as staf_role_report_rating.
                Switch swRoleReportRating = (Switch) dialog.findViewById(R.id.swRoleReportRating);
                swRoleReportRating.setChecked(mStaf.getRoleReportRating().equals("1"));
                swRoleReportRating.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleReportRating(value);
                    }
                });
                // Posted as staf_role_report_staf.
                Switch swRoleReportStaf = (Switch) dialog.findViewById(R.id.swRoleReportStaf);
                swRoleReportStaf.setChecked(mStaf.getRoleReportStaf().equals("1"));
                swRoleReportStaf.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleReportStaf(value);
                    }
                });
                // Posted as staf_role_config_price.
                Switch swRoleConfigPrice = (Switch) dialog.findViewById(R.id.swRoleConfigPrice);
                swRoleConfigPrice.setChecked(mStaf.getRoleConfigPrice().equals("1"));
                swRoleConfigPrice.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleConfigPrice(value);
                    }
                });

                // Edit and delete flags follow. This one is posted as staf_role_edit.
                Switch swRoleEdit = (Switch) dialog.findViewById(R.id.swRoleEdit);
                swRoleEdit.setChecked(mStaf.getRoleEdit().equals("1"));
                swRoleEdit.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleEdit(value);
                    }
                });
                // Posted as staf_role_delete.
                Switch swRoleDelete = (Switch) dialog.findViewById(R.id.swRoleDelete);
                swRoleDelete.setChecked(mStaf.getRoleDelete().equals("1"));
                swRoleDelete.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleDelete(value);
                    }
                });

                // The change group starts here. This switch is posted as staf_role_change_date.
                Switch swRoleChangeDate = (Switch) dialog.findViewById(R.id.swRoleChangeDate);
                swRoleChangeDate.setChecked(mStaf.getRoleChangeDate().equals("1"));
                swRoleChangeDate.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleChangeDate(value);
                    }
                });
                // Posted as staf_role_change_price.
                Switch swRoleChangePrice = (Switch) dialog.findViewById(R.id.swRoleChangePrice);
                swRoleChangePrice.setChecked(mStaf.getRoleChangePrice().equals("1"));
                swRoleChangePrice.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleChangePrice(value);
                    }
                });
                // Posted as staf_role_change_discount.
                Switch swRoleChangeDiscount = (Switch) dialog.findViewById(R.id.swRoleChangeDiscount);
                swRoleChangeDiscount.setChecked(mStaf.getRoleChangeDiscount().equals("1"));
                swRoleChangeDiscount.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleChangeDiscount(value);
                    }
                });

                // The pick group starts here. This switch is posted as staf_role_pick_cashbox.
                Switch swRolePickCashbox = (Switch) dialog.findViewById(R.id.swRolePickCashbox);
                swRolePickCashbox.setChecked(mStaf.getRolePickCashbox().equals("1"));
                swRolePickCashbox.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRolePickCashbox(value);
                    }
                });
                // Posted as staf_role_pick_level.
                Switch swRolePickLevel = (Switch) dialog.findViewById(R.id.swRolePickLevel);
                swRolePickLevel.setChecked(mStaf.getRolePickLevel().equals("1"));
                swRolePickLevel.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRolePickLevel(value);
                    }
                });
                // Posted as staf_role_pick_history.
                Switch swRolePickHistory = (Switch) dialog.findViewById(R.id.swRolePickHistory);
                swRolePickHistory.setChecked(mStaf.getRolePickHistory().equals("1"));
                swRolePickHistory.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRolePickHistory(value);
                    }
                });
                // Posted as staf_role_pay_credit.
                Switch swRolePayCredit = (Switch) dialog.findViewById(R.id.swRolePayCredit);
                swRolePayCredit.setChecked(mStaf.getRolePayCredit().equals("1"));
                swRolePayCredit.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRolePayCredit(value);
                    }
                });

                // Posted as staf_role_print_before_save.
                Switch swRolePrintBeforeSave = (Switch) dialog.findViewById(R.id.swRolePrintBeforeSave);
                swRolePrintBeforeSave.setChecked(mStaf.getRolePrintBeforeSave().equals("1"));
                swRolePrintBeforeSave.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRolePrintBeforeSave(value);
                    }
                });

                // Posted as staf_role_data_order.
                Switch swRoleDataOrder = (Switch) dialog.findViewById(R.id.swRoleDataOrder);
                swRoleDataOrder.setChecked(mStaf.getRoleDataOrder().equals("1"));
                swRoleDataOrder.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleDataOrder(value);
                    }
                });
                // Posted as staf_role_data_mutasi.
                Switch swRoleDataMutasi = (Switch) dialog.findViewById(R.id.swRoleDataMutasi);
                swRoleDataMutasi.setChecked(mStaf.getRoleDataMutasi().equals("1"));
                swRoleDataMutasi.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleDataMutasi(value);
                    }
                });

                // The two login flags close the list. This one is posted as staf_role_login_web.
                Switch swRoleLoginWeb = (Switch) dialog.findViewById(R.id.swRoleLoginWeb);
                swRoleLoginWeb.setChecked(mStaf.getRoleLoginWeb().equals("1"));
                swRoleLoginWeb.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleLoginWeb(value);
                    }
                });
                // Posted as staf_role_login_app. Adding a switch here also needs a matching
                // params.put below, or its value never leaves the device.
                Switch swRoleLoginApp = (Switch) dialog.findViewById(R.id.swRoleLoginApp);
                swRoleLoginApp.setChecked(mStaf.getRoleLoginApp().equals("1"));
                swRoleLoginApp.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleLoginApp(value);
                    }
                });

                // BATAL resets the submit guard and closes the form. Role toggles already written
                // to mStaf remain, while typed text, which is copied only on save, is dropped.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onProcess = false;
                        dialog.dismiss();
                    }
                });
                // SIMPAN reads the text fields, checks them, and sends one POST built from the
                // current state of mStaf.
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Text fields are copied into mStaf only here, after trimming. A name made
                        // only of spaces becomes empty and fails the check below, and leading or
                        // trailing spaces in the password are removed.
                        mStaf.setRealname(edtStafRealname.getText().toString().trim());
                        mStaf.setUsername(edtStafUsername.getText().toString().trim());
                        mStaf.setPassword(edtStafPassword.getText().toString().trim());

                        // All three text values must be non-empty. If any is empty, the click does
                        // nothing visible and the form stays open for correction.
                        if (!TextUtils.isEmpty(mStaf.getRealname()) && !TextUtils.isEmpty(mStaf.getUsername()) && !TextUtils.isEmpty(mStaf.getPassword())) {
                            // The guard is checked after validation. A second tap while a request
                            // is in flight returns here, so only one POST goes out.
                            if (onProcess) return;
                            onProcess = true;

                            // A new client is created for each save. Its reference is final so the
                            // loading indicator's dismiss callback can cancel it.
                            final AsyncHttpClient myClient = new AsyncHttpClient();
                            // Uses a cookie store backed by the context, so cookies the app saved
                            // earlier are sent with this request.
                            myClient.setCookieStore(new PersistentCookieStore(mContext));
                            RequestParams params = new RequestParams();
                            // The keys are the form field names of the POST. staf_save receives
                            // the three credentials plus every role flag, each as the string
                            // currently held in mStaf.
                            params.put("staf_realname", mStaf.getRealname());
                            params.put("staf_username", mStaf.getUsername());
                            params.put("staf_password", mStaf.getPassword());
                            // Transaction flags, in the same order as their switches above.
                            params.put("staf_role_trs_sell", mStaf.getRoleTrsSell());
                            params.put("staf_role_trs_buy", mStaf.getRoleTrsBuy());
                            params.put("staf_role_trs_rsell", mStaf.getRoleTrsRsell());
                            params.put("staf_role_trs_rbuy", mStaf.getRoleTrsRbuy());
                            // The form_fin flags.
                            params.put("staf_role_form_fin_expense", mStaf.getRoleFormFinExpense());
                            params.put("staf_role_form_fin_income", mStaf.getRoleFormFinIncome());
                            params.put("staf_role_form_fin_add", mStaf.getRoleFormFinAdd());
                            params.put("staf_role_form_fin_reduce", mStaf.getRoleFormFinReduce());
                            params.put("staf_role_form_fin_transfer", mStaf.getRoleFormFinTransfer());
                            // The page flags for fin and trs.
                            params.put("staf_role_page_fin_debt", mStaf.getRolePageFinDebt());
                            params.put("staf_role_page_fin_receivable", mStaf.getRolePageFinReceivable());
                            params.put("staf_role_page_trs_debt", mStaf.getRolePageTrsDebt());
                            params.put("staf_role_page_trs_receivable", mStaf.getRolePageTrsReceivable());

                            // Data, stock, report and config flags.
                            params.put("staf_role_data_contact_customer", mStaf.getRoleDataContactCustomer());
                            params.put("staf_role_data_contact_supplier", mStaf.getRoleDataContactSupplier());
                            params.put("staf_role_data_contact_usr", mStaf.getRoleDataContactUsr());
                            params.put("staf_role_data_product", mStaf.getRoleDataProduct());
                            params.put("staf_role_data_stock", mStaf.getRoleDataStock());
                            params.put("staf_role_stock_opname", mStaf.getRoleStockOpname());
                            params.put("staf_role_stock_monitor", mStaf.getRoleStockMonitor());
                            params.put("staf_role_report_general", mStaf.getRoleReportGeneral());
                            params.put("staf_role_report_finance", mStaf.getRoleReportFinance());
                            params.put("staf_role_report_transaction", mStaf.getRoleReportTransaction());
                            params.put("staf_role_report_rating", mStaf.getRoleReportRating());
                            params.put("staf_role_report_staf", mStaf.getRoleReportStaf());
                            params.put("staf_role_config_price", mStaf.getRoleConfigPrice());

                            // Edit and delete, then the change, pick, pay and print flags.
                            params.put("staf_role_edit", mStaf.getRoleEdit());
                            params.put("staf_role_delete", mStaf.getRoleDelete());
                            params.put("staf_role_change_date", mStaf.getRoleChangeDate());
                            params.put("staf_role_change_price", mStaf.getRoleChangePrice());
                            params.put("staf_role_change_discount", mStaf.getRoleChangeDiscount());
                            params.put("staf_role_pick_cashbox", mStaf.getRolePickCashbox());
                            params.put("staf_role_pick_level", mStaf.getRolePickLevel());
                            params.put("staf_role_pick_history", mStaf.getRolePickHistory());
                            params.put("staf_role_pay_credit", mStaf.getRolePayCredit());
                            params.put("staf_role_print_before_save", mStaf.getRolePrintBeforeSave());

                            // Order, mutasi and the two login flags.
                            params.put("staf_role_data_order", mStaf.getRoleDataOrder());
                            params.put("staf_role_data_mutasi", mStaf.getRoleDataMutasi());
                            params.put("staf_role_login_web", mStaf.getRoleLoginWeb());
                            params.put("staf_role_login_app", mStaf.getRoleLoginApp());
                            myClient.post(new AppPreferences(mContext).getString("protocolHost", "https://")+"backend.example/staf_api/staf/staf_save/", params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    // Shows the loading indicator when the request starts. If that
                                    // indicator is dismissed, the callback frees the guard and
                                    // cancels this client's requests, and true allows a running
                                    // request to be interrupted.
                                    loading.show(new Loading.OnLoading() {
                                        @Override
                                        public void onDismiss() {
                                            onProcess = false;
                                            myClient.cancelAllRequests(true);
                                        }
                                    });
                                }

                                // Retries change neither the indicator nor the guard.
                                @Override
                                public void onRetry(int retryNo) {

                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                                    // The guard is cleared before parsing, so every outcome below,
                                    // including a parse failure, allows another save.
                                    onProcess = false;
                                    loading.hide();
                                    // Decodes the body with the platform default charset, which on
                                    // Android is UTF-8.
                                    String responseStr = new String(bytes);

                                    JSONObject responseJson;
                                    // A body that is not a JSON object ends handling at the
                                    // return. No toast is shown and no callback runs, and the form
                                    // stays open with the indicator already hidden.
                                    try {
                                        responseJson = new JSONObject(responseStr);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        return;
                                    }

                                    try {
                                        // The message is shown whatever the status, so server
                                        // error text reaches the user. A missing message key
                                        // throws and is skipped.
                                        String msg = responseJson.getString("message");
                                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                                    } catch (JSONException e) {}

                                    try {
                                        // Only a status equal to "OK", matched case-sensitively,
                                        // closes the form, so "ok" or "ERROR" leaves it open with
                                        // just the toast. onFinish runs before dismiss, while the
                                        // dialog is still showing.
                                        if (responseJson.getString("status").equals("OK")) {
                                            onStaf.onFinish();
                                            dialog.dismiss();
                                        }
                                    } catch (JSONException e) {}
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                                    // Non-2xx replies and network errors land here. The guard and
                                    // indicator are reset, nothing is shown to the user, and the
                                    // form stays open with the entered values.
                                    onProcess = false;
                                    loading.hide();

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
        // Sets the title, the BATAL and SIMPAN labels and the shared form layout. No negative
        // label is given.
        builder.title("Tambah Staf")
                .neutralAction("BATAL")
                .positiveAction("SIMPAN")
                .contentView(R.layout.sika_frm_staf_form);
        // This local dialog is only shown; every listener above uses the dialog passed to
        // onBuildDone.
        final Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    /**
     * Reuses the create layout to change an existing staf's name and role flags. The username is
     * read-only and the password row is hidden. SIMPAN posts the staf's uxid, name and flags to
     * staf_update. The switches edit the argument in place, so the caller's object reflects
     * toggles even when the form is cancelled.
     */
    public void editStaf(final Staf mStaf, final OnStaf onStaf) {
        // Stores the argument in the field. The parameter shadows the field, and the listeners
        // below reach the same object through the parameter.
        this.mStaf = mStaf;
        Dialog.Builder builder =  new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                final EditText edtStafRealname = (EditText) dialog.findViewById(R.id.edtStafRealname);
                // The name starts from the passed staf and is the only text this form sends.
                edtStafRealname.setText(mStaf.getRealname());
                final EditText edtStafUsername = (EditText) dialog.findViewById(R.id.edtStafUsername);
                // setText passes through this filter, so a stored username containing other
                // characters is shown, and later read back, with them removed.
                edtStafUsername.setFilters(new InputFilter[]{ getCharactersAndDigitsFilter() });
                edtStafUsername.setText(mStaf.getUsername());
                // The username cannot be changed here; the request identifies the staf by uxid
                // instead.
                edtStafUsername.setEnabled(false);
                LinearLayout layStafPassword = (LinearLayout) dialog.findViewById(R.id.layStafPassword);
                // Hides the password row. This form never reads edtStafPassword, so passwords
                // change only through editPassword.
                layStafPassword.setVisibility(View.GONE);

                Switch swRoleTrsSell = (Switch) dialog.findViewById(R.id.swRoleTrsSell);
                // Initial states come from the passed staf, using the same exactly-"1" test as the
                // create form.
                swRoleTrsSell.setChecked(mStaf.getRoleTrsSell().equals("1"));
                swRoleTrsSell.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        // A toggle writes into the caller's Staf at once, and closing with BATAL
                        // does not revert it.
                        mStaf.setRoleTrsSell(value);
                    }
                });
                // The buy flag is bound the same way, and the listener is again attached after
                // setChecked so opening the form changes nothing.
                Switch swRoleTrsBuy = (Switch) dialog.findViewById(R.id.swRoleTrsBuy);
                swRoleTrsBuy.setChecked(mStaf.getRoleTrsBuy().equals("1"));
                swRoleTrsBuy.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleTrsBuy(value);
                    }
                });
                Switch swRoleTrsRsell = (Switch) dialog.findViewById(R.id.swRoleTrsRsell);
                swRoleTrsRsell.setChecked(mStaf.getRoleTrsRsell().equals("1"));
                swRoleTrsRsell.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleTrsRsell(value);
                    }
                });
                Switch swRoleTrsRbuy = (Switch) dialog.findViewById(R.id.swRoleTrsRbuy);
                swRoleTrsRbuy.setChecked(mStaf.getRoleTrsRbuy().equals("1"));
                swRoleTrsRbuy.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleTrsRbuy(value);
                    }
                });
                // The form_fin switches edit the caller's staf directly, and each stays in step
                // with the same key in the update request.
                Switch swRoleFormFinExpense = (Switch) dialog.findViewById(R.id.swRoleFormFinExpense);
                swRoleFormFinExpense.setChecked(mStaf.getRoleFormFinExpense().equals("1"));
                swRoleFormFinExpense.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleFormFinExpense(value);
                    }
                });
                Switch swRoleFormFinIncome = (Switch) dialog.findViewById(R.id.swRoleFormFinIncome);
                swRoleFormFinIncome.setChecked(mStaf.getRoleFormFinIncome().equals("1"));
                swRoleFormFinIncome.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleFormFinIncome(value);
                    }
                });
                Switch swRoleFormFinAdd = (Switch) dialog.findViewById(R.id.swRoleFormFinAdd);
                swRoleFormFinAdd.setChecked(mStaf.getRoleFormFinAdd().equals("1"));
                swRoleFormFinAdd.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleFormFinAdd(value);
                    }
                });
                Switch swRoleFormFinReduce = (Switch) dialog.findViewById(R.id.swRoleFormFinReduce);
                swRoleFormFinReduce.setChecked(mStaf.getRoleFormFinReduce().equals("1"));
                swRoleFormFinReduce.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleFormFinReduce(value);
                    }
                });
                Switch swRoleFormFinTransfer = (Switch) dialog.findViewById(R.id.swRoleFormFinTransfer);
                swRoleFormFinTransfer.setChecked(mStaf.getRoleFormFinTransfer().equals("1"));
                swRoleFormFinTransfer.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleFormFinTransfer(value);
                    }
                });
                // The page flags, bound exactly as in the create form.
                Switch swRolePageFinDebt = (Switch) dialog.findViewById(R.id.swRolePageFinDebt);
                swRolePageFinDebt.setChecked(mStaf.getRolePageFinDebt().equals("1"));
                swRolePageFinDebt.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRolePageFinDebt(value);
                    }
                });
                Switch swRolePageFinReceivable = (Switch) dialog.findViewById(R.id.swRolePageFinReceivable);
                swRolePageFinReceivable.setChecked(mStaf.getRolePageFinReceivable().equals("1"));
                swRolePageFinReceivable.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRolePageFinReceivable(value);
                    }
                });
                Switch swRolePageTrsDebt = (Switch) dialog.findViewById(R.id.swRolePageTrsDebt);
                swRolePageTrsDebt.setChecked(mStaf.getRolePageTrsDebt().equals("1"));
                swRolePageTrsDebt.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRolePageTrsDebt(value);
                    }
                });
                Switch swRolePageTrsReceivable = (Switch) dialog.findViewById(R.id.swRolePageTrsReceivable);
                swRolePageTrsReceivable.setChecked(mStaf.getRolePageTrsReceivable().equals("1"));
                swRolePageTrsReceivable.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRolePageTrsReceivable(value);
                    }
                });

                // Data contact, product and stock switches, sent under the same keys as on create.
                Switch swRoleDataContactCustomer = (Switch) dialog.findViewById(R.id.swRoleDataContactCustomer);
                swRoleDataContactCustomer.setChecked(mStaf.getRoleDataContactCustomer().equals("1"));
                swRoleDataContactCustomer.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleDataContactCustomer(value);
                    }
                });
                Switch swRoleDataContactSupplier = (Switch) dialog.findViewById(R.id.swRoleDataContactSupplier);
                swRoleDataContactSupplier.setChecked(mStaf.getRoleDataContactSupplier().equals("1"));
                swRoleDataContactSupplier.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleDataContactSupplier(value);
                    }
                });
                Switch swRoleDataContactUsr = (Switch) dialog.findViewById(R.id.swRoleDataContactUsr);
                swRoleDataContactUsr.setChecked(mStaf.getRoleDataContactUsr().equals("1"));
                swRoleDataContactUsr.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleDataContactUsr(value);
                    }
                });
                Switch swRoleDataProduct = (Switch) dialog.findViewById(R.id.swRoleDataProduct);
                swRoleDataProduct.setChecked(mStaf.getRoleDataProduct().equals("1"));
                swRoleDataProduct.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleDataProduct(value);
                    }
                });
                Switch swRoleDataStock = (Switch) dialog.findViewById(R.id.swRoleDataStock);
                swRoleDataStock.setChecked(mStaf.getRoleDataStock().equals("1"));
                swRoleDataStock.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleDataStock(value);
                    }
                });
                Switch swRoleStockOpname = (Switch) dialog.findViewById(R.id.swRoleStockOpname);
                swRoleStockOpname.setChecked(mStaf.getRoleStockOpname().equals("1"));
                swRoleStockOpname.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleStockOpname(value);
                    }
                });
                Switch swRoleStockMonitor = (Switch) dialog.findViewById(R.id.swRoleStockMonitor);
                swRoleStockMonitor.setChecked(mStaf.getRoleStockMonitor().equals("1"));
                swRoleStockMonitor.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleStockMonitor(value);
                    }
                });
                // The report switches; their values are posted with the staf_role_report prefix.
                Switch swRoleReportGeneral = (Switch) dialog.findViewById(R.id.swRoleReportGeneral);
                swRoleReportGeneral.setChecked(mStaf.getRoleReportGeneral().equals("1"));
                swRoleReportGeneral.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleReportGeneral(value);
                    }
                });
                Switch swRoleReportFinance = (Switch) dialog.findViewById(R.id.swRoleReportFinance);
                swRoleReportFinance.setChecked(mStaf.getRoleReportFinance().equals("1"));
                swRoleReportFinance.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleReportFinance(value);
                    }
                });
                Switch swRoleReportTransaction = (Switch) dialog.findViewById(R.id.swRoleReportTransaction);
                swRoleReportTransaction.setChecked(mStaf.getRoleReportTransaction().equals("1"));
                swRoleReportTransaction.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleReportTransaction(value);
                    }
                });
                Switch swRoleReportRating = (Switch) dialog.findViewById(R.id.swRoleReportRating);
                swRoleReportRating.setChecked(mStaf.getRoleReportRating().equals("1"));
                swRoleReportRating.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleReportRating(value);
                    }
                });
                Switch swRoleReportStaf = (Switch) dialog.findViewById(R.id.swRoleReportStaf);
                swRoleReportStaf.setChecked(mStaf.getRoleReportStaf().equals("1"));
                swRoleReportStaf.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleReportStaf(value);
                    }
                });
                Switch swRoleConfigPrice = (Switch) dialog.findViewById(R.id.swRoleConfigPrice);
                swRoleConfigPrice.setChecked(mStaf.getRoleConfigPrice().equals("1"));
                swRoleConfigPrice.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleConfigPrice(value);
                    }
                });

                // Edit and delete flags for the staf being updated.
                Switch swRoleEdit = (Switch) dialog.findViewById(R.id.swRoleEdit);
                swRoleEdit.setChecked(mStaf.getRoleEdit().equals("1"));
                swRoleEdit.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleEdit(value);
                    }
                });
                Switch swRoleDelete = (Switch) dialog.findViewById(R.id.swRoleDelete);
                swRoleDelete.setChecked(mStaf.getRoleDelete().equals("1"));
                swRoleDelete.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleDelete(value);
                    }
                });

                // The change flags.
                Switch swRoleChangeDate = (Switch) dialog.findViewById(R.id.swRoleChangeDate);
                swRoleChangeDate.setChecked(mStaf.getRoleChangeDate().equals("1"));
                swRoleChangeDate.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleChangeDate(value);
                    }
                });
                Switch swRoleChangePrice = (Switch) dialog.findViewById(R.id.swRoleChangePrice);
                swRoleChangePrice.setChecked(mStaf.getRoleChangePrice().equals("1"));
                swRoleChangePrice.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleChangePrice(value);
                    }
                });
                Switch swRoleChangeDiscount = (Switch) dialog.findViewById(R.id.swRoleChangeDiscount);
                swRoleChangeDiscount.setChecked(mStaf.getRoleChangeDiscount().equals("1"));
                swRoleChangeDiscount.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleChangeDiscount(value);
                    }
                });

                // The pick flags and the pay_credit flag.
                Switch swRolePickCashbox = (Switch) dialog.findViewById(R.id.swRolePickCashbox);
                swRolePickCashbox.setChecked(mStaf.getRolePickCashbox().equals("1"));
                swRolePickCashbox.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRolePickCashbox(value);
                    }
                });
                Switch swRolePickLevel = (Switch) dialog.findViewById(R.id.swRolePickLevel);
                swRolePickLevel.setChecked(mStaf.getRolePickLevel().equals("1"));
                swRolePickLevel.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRolePickLevel(value);
                    }
                });
                Switch swRolePickHistory = (Switch) dialog.findViewById(R.id.swRolePickHistory);
                swRolePickHistory.setChecked(mStaf.getRolePickHistory().equals("1"));
                swRolePickHistory.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRolePickHistory(value);
                    }
                });
                Switch swRolePayCredit = (Switch) dialog.findViewById(R.id.swRolePayCredit);
                swRolePayCredit.setChecked(mStaf.getRolePayCredit().equals("1"));
                swRolePayCredit.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRolePayCredit(value);
                    }
                });

                // The print_before_save flag.
                Switch swRolePrintBeforeSave = (Switch) dialog.findViewById(R.id.swRolePrintBeforeSave);
                swRolePrintBeforeSave.setChecked(mStaf.getRolePrintBeforeSave().equals("1"));
                swRolePrintBeforeSave.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRolePrintBeforeSave(value);
                    }
                });

                // Order and mutasi flags.
                Switch swRoleDataOrder = (Switch) dialog.findViewById(R.id.swRoleDataOrder);
                swRoleDataOrder.setChecked(mStaf.getRoleDataOrder().equals("1"));
                swRoleDataOrder.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleDataOrder(value);
                    }
                });
                Switch swRoleDataMutasi = (Switch) dialog.findViewById(R.id.swRoleDataMutasi);
                swRoleDataMutasi.setChecked(mStaf.getRoleDataMutasi().equals("1"));
                swRoleDataMutasi.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleDataMutasi(value);
                    }
                });

                // The login flags, the last switches bound before the buttons.
                Switch swRoleLoginWeb = (Switch) dialog.findViewById(R.id.swRoleLoginWeb);
                swRoleLoginWeb.setChecked(mStaf.getRoleLoginWeb().equals("1"));
                swRoleLoginWeb.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleLoginWeb(value);
                    }
                });
                Switch swRoleLoginApp = (Switch) dialog.findViewById(R.id.swRoleLoginApp);
                swRoleLoginApp.setChecked(mStaf.getRoleLoginApp().equals("1"));
                swRoleLoginApp.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        String value = "0";
                        if (checked) {
                            value = "1";
                        }
                        mStaf.setRoleLoginApp(value);
                    }
                });

                // Cancelling resets the guard. Flags toggled so far already live in the caller's
                // Staf, while the edited name is discarded because it is copied only on save.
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
                        // Copies the trimmed name back. The username is also read back from the
                        // disabled field, but it is not posted.
                        mStaf.setRealname(edtStafRealname.getText().toString().trim());
                        mStaf.setUsername(edtStafUsername.getText().toString().trim());

                        // Only the name is required. An empty or all-space name leaves the form
                        // open and sends nothing.
                        if (!TextUtils.isEmpty(mStaf.getRealname())) {
                            // The same double-submit guard as the create form, shared with it
                            // through the field.
                            if (onProcess) return;
                            onProcess = true;

                            final AsyncHttpClient myClient = new AsyncHttpClient();
                            myClient.setCookieStore(new PersistentCookieStore(mContext));
                            RequestParams params = new RequestParams();
                            // uxid selects which staf the server updates. No username or password
                            // is sent, only the name and the same forty role keys that staf_save
                            // receives.
                            params.put("staf_uxid", mStaf.getUxid());
                            params.put("staf_realname", mStaf.getRealname());
                            params.put("staf_role_trs_sell", mStaf.getRoleTrsSell());
                            params.put("staf_role_trs_buy", mStaf.getRoleTrsBuy());
                            params.put("staf_role_trs_rsell", mStaf.getRoleTrsRsell());
                            params.put("staf_role_trs_rbuy", mStaf.getRoleTrsRbuy());
                            params.put("staf_role_form_fin_expense", mStaf.getRoleFormFinExpense());
                            params.put("staf_role_form_fin_income", mStaf.getRoleFormFinIncome());
                            params.put("staf_role_form_fin_add", mStaf.getRoleFormFinAdd());
                            params.put("staf_role_form_fin_reduce", mStaf.getRoleFormFinReduce());
                            params.put("staf_role_form_fin_transfer", mStaf.getRoleFormFinTransfer());
                            params.put("staf_role_page_fin_debt", mStaf.getRolePageFinDebt());
                            params.put("staf_role_page_fin_receivable", mStaf.getRolePageFinReceivable());
                            params.put("staf_role_page_trs_debt", mStaf.getRolePageTrsDebt());
                            params.put("staf_role_page_trs_receivable", mStaf.getRolePageTrsReceivable());

                            params.put("staf_role_data_contact_customer", mStaf.getRoleDataContactCustomer());
                            params.put("staf_role_data_contact_supplier", mStaf.getRoleDataContactSupplier());
                            params.put("staf_role_data_contact_usr", mStaf.getRoleDataContactUsr());
                            params.put("staf_role_data_product", mStaf.getRoleDataProduct());
                            params.put("staf_role_data_stock", mStaf.getRoleDataStock());
                            params.put("staf_role_stock_opname", mStaf.getRoleStockOpname());
                            params.put("staf_role_stock_monitor", mStaf.getRoleStockMonitor());
                            params.put("staf_role_report_general", mStaf.getRoleReportGeneral());
                            params.put("staf_role_report_finance", mStaf.getRoleReportFinance());
                            params.put("staf_role_report_transaction", mStaf.getRoleReportTransaction());
                            params.put("staf_role_report_rating", mStaf.getRoleReportRating());
                            params.put("staf_role_report_staf", mStaf.getRoleReportStaf());
                            params.put("staf_role_config_price", mStaf.getRoleConfigPrice());

                            params.put("staf_role_edit", mStaf.getRoleEdit());
                            params.put("staf_role_delete", mStaf.getRoleDelete());
                            params.put("staf_role_change_date", mStaf.getRoleChangeDate());
                            params.put("staf_role_change_price", mStaf.getRoleChangePrice());
                            params.put("staf_role_change_discount", mStaf.getRoleChangeDiscount());
                            params.put("staf_role_pick_cashbox", mStaf.getRolePickCashbox());
                            params.put("staf_role_pick_level", mStaf.getRolePickLevel());
                            params.put("staf_role_pick_history", mStaf.getRolePickHistory());
                            params.put("staf_role_pay_credit", mStaf.getRolePayCredit());
                            params.put("staf_role_print_before_save", mStaf.getRolePrintBeforeSave());

                            params.put("staf_role_data_order", mStaf.getRoleDataOrder());
                            params.put("staf_role_data_mutasi", mStaf.getRoleDataMutasi());
                            params.put("staf_role_login_web", mStaf.getRoleLoginWeb());
                            params.put("staf_role_login_app", mStaf.getRoleLoginApp());
                            // Same prefix rule as the create form, with a path ending in
                            // staf_update.
                            myClient.post(new AppPreferences(mContext).getString("protocolHost", "https://")+"backend.example/staf_api/staf/staf_update/", params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    // Dismissing the indicator abandons the update, cancels the
                                    // POST and re-enables SIMPAN.
                                    loading.show(new Loading.OnLoading() {
                                        @Override
                                        public void onDismiss() {
                                            onProcess = false;
                                            myClient.cancelAllRequests(true);
                                        }
                                    });
                                }

                                @Override
                                public void onRetry(int retryNo) {

                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                                    // Clearing the guard first lets the user retry after any
                                    // reply.
                                    onProcess = false;
                                    loading.hide();
                                    // The reply is read as a string before parsing it as JSON.
                                    String responseStr = new String(bytes);

                                    JSONObject responseJson;
                                    try {
                                        // A non-JSON reply ends handling silently, with the form
                                        // left open.
                                        responseJson = new JSONObject(responseStr);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        return;
                                    }

                                    try {
                                        // The server's message, if present, is shown for both
                                        // success and rejection.
                                        String msg = responseJson.getString("message");
                                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                                    } catch (JSONException e) {}

                                    try {
                                        // On "OK" the caller is notified and then the form closes;
                                        // the caller's Staf already holds the new values.
                                        if (responseJson.getString("status").equals("OK")) {
                                            onStaf.onFinish();
                                            dialog.dismiss();
                                        }
                                    } catch (JSONException e) {}
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                                    // On failure the indicator goes away with no message, and the
                                    // form keeps the edits.
                                    onProcess = false;
                                    loading.hide();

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
        // Same layout and buttons as create, titled for editing.
        builder.title("Edit Staf")
                .neutralAction("BATAL")
                .positiveAction("SIMPAN")
                .contentView(R.layout.sika_frm_staf_form);
        final Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    /**
     * Reuses the layout as a password-only form: the realname and rights sections are hidden, the
     * username is read-only, and the password field starts empty. SIMPAN posts just the uxid and
     * the new password to staf_update_password.
     */
    public void editPassword(final Staf mStaf, final OnStaf onStaf) {
        // Replacing mStaf here also changes what a later add() on this instance prefills.
        this.mStaf = mStaf;
        Dialog.Builder builder =  new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                final EditText edtStafUsername = (EditText) dialog.findViewById(R.id.edtStafUsername);
                // The same filter as the other forms, applied before setText so the shown username
                // matches theirs.
                edtStafUsername.setFilters(new InputFilter[]{ getCharactersAndDigitsFilter() });
                edtStafUsername.setText(mStaf.getUsername());
                // The username is shown only to identify the account and cannot be changed.
                edtStafUsername.setEnabled(false);

                // Unlike the create form, this field is not prefilled, so the user types the whole
                // new password.
                final EditText edtStafPassword = (EditText) dialog.findViewById(R.id.edtStafPassword);

                LinearLayout layStafRealname = (LinearLayout) dialog.findViewById(R.id.layStafRealname);
                // Hides the name row, so the name in the caller's Staf is neither shown nor sent.
                layStafRealname.setVisibility(View.GONE);
                LinearLayout layStafRights = (LinearLayout) dialog.findViewById(R.id.layStafRights);
                // Hiding the rights layout removes every role switch. No switches are bound here,
                // so the flags in mStaf stay as they were and are not posted.
                layStafRights.setVisibility(View.GONE);

                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // BATAL resets the guard and closes the form without touching the caller's
                        // Staf.
                        onProcess = false;
                        dialog.dismiss();
                    }
                });
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both values are written into the caller's Staf before validation, so any
                        // save attempt changes its password field even if the request then fails
                        // or is rejected.
                        mStaf.setUsername(edtStafUsername.getText().toString().trim());
                        mStaf.setPassword(edtStafPassword.getText().toString().trim());

                        // Only a non-empty trimmed password is required; three spaces, for
                        // example, trim to empty and nothing is sent.
                        if (!TextUtils.isEmpty(mStaf.getPassword())) {
                            // Shares the guard with the other forms, so a save from another form
                            // of this instance that is still in flight also blocks this one.
                            if (onProcess) return;
                            onProcess = true;

                            final AsyncHttpClient myClient = new AsyncHttpClient();
                            myClient.setCookieStore(new PersistentCookieStore(mContext));
                            RequestParams params = new RequestParams();
                            // Only the uxid and the new password are sent; no other staf fields
                            // reach this endpoint.
                            params.put("staf_uxid", mStaf.getUxid());
                            params.put("staf_password", mStaf.getPassword());

                            // Same prefix rule again, with a path ending in staf_update_password.
                            myClient.post(new AppPreferences(mContext).getString("protocolHost", "https://")+"backend.example/staf_api/staf/staf_update_password/", params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    // Dismissing the indicator cancels the password change and
                                    // frees the guard.
                                    loading.show(new Loading.OnLoading() {
                                        @Override
                                        public void onDismiss() {
                                            onProcess = false;
                                            myClient.cancelAllRequests(true);
                                        }
                                    });
                                }

                                @Override
                                public void onRetry(int retryNo) {

                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                                    // Frees the guard before reading the reply.
                                    onProcess = false;
                                    loading.hide();
                                    String responseStr = new String(bytes);

                                    JSONObject responseJson;
                                    try {
                                        // A non-JSON reply is logged and otherwise ignored.
                                        responseJson = new JSONObject(responseStr);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        return;
                                    }

                                    try {
                                        // Shows the server's message text, when present, whatever
                                        // the status.
                                        String msg = responseJson.getString("message");
                                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                                    } catch (JSONException e) {}

                                    try {
                                        // Only "OK" notifies the caller and closes the form.
                                        if (responseJson.getString("status").equals("OK")) {
                                            onStaf.onFinish();
                                            dialog.dismiss();
                                        }
                                    } catch (JSONException e) {}
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                                    // A failed request only hides the indicator; the typed
                                    // password stays in the field for another try.
                                    onProcess = false;
                                    loading.hide();

                                }
                            });

                        }

                    }
                });
            }
        };
        // The same shared layout, titled for a password change, with only BATAL and SIMPAN
        // labelled.
        builder.title("Edit Password Staf")
                .neutralAction("BATAL")
                .positiveAction("SIMPAN")
                .contentView(R.layout.sika_frm_staf_form);
        final Dialog dialog = builder.build(mContext);
        dialog.show();
    }
}
