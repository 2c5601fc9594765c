/*
 * Shows a dialog that turns a sale into an unpaid pending sale: the user sets a transaction date,
 * a due-day count, an optional down payment and a cashbox, then saves. On save, the Transaction
 * passed in is changed in place. When the down payment is above zero, a Payment and an IN Cashflow
 * are written first, and then the transaction is saved through AppDataSource. The TransactionCarts
 * it returns goes to the OnPay callback. All listeners are wired inside onBuildDone and share the
 * instance fields, so the date, denomination and cashbox pickers each update values that the save
 * handler later reads.
 */
package com.peldetor.id.staf.offline;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.database.AppDataSource;
import com.peldetor.id.staf.model.Cashbox;
import com.peldetor.id.staf.model.Cashflow;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Payment;
import com.peldetor.id.staf.model.Transaction;
import com.peldetor.id.staf.model.TransactionCarts;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.ListViewAdapter;
import com.norritec.mymaterial.app.ListViewItem;
import com.norritec.mymaterial.app.MyDatePicker;
import com.norritec.mymaterial.app.Select;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.util.NumberUSDTextWatcher;
import com.norritec.mymaterial.widget.Button;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ImageButton;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;
import com.norritec.myutils.TimeFunc;

/**
 * One instance can be reused. Each open call replaces the transaction and resets the cashbox name
 * from the login detail, but mCashPay is not reset, so the denomination picker can start from a
 * value chosen in an earlier dialog.
 */
public class OfflineSellPaymentByPendingForm {
    Context mContext;
    /**
     * Start as today's date. The calendar button overwrites them from the transaction timestamp
     * before opening the picker, so these are only defaults.
     */
    int mDay = TimeFunc.getDayInt();
    int mMonth = TimeFunc.getMonthIdx();
    int mYear = TimeFunc.getYearInt();
    /**
     * Receives the TransactionCarts returned by transactionSave after a successful save; it is
     * called before the dialog is dismissed.
     */
    public interface OnPay {
        void onResponse(TransactionCarts response);
    }

    AppPreferences appPreferences;
    /**
     * Holds the last denomination picked as plain digits such as "50000", or empty after Clear. It
     * is passed to the picker on its next open, while the save handler reads the edit text
     * instead, so typing an amount does not change this field.
     */
    String mCashPay = "";
    /**
     * Supplies the permission flags, the default cashbox and the worker identity stamped onto
     * every record this form saves.
     */
    LoginDetail loginDetail;
    Transaction mTransaction = new Transaction();
    String mCashboxUxid = "";
    String mCashboxName = "";

    public OfflineSellPaymentByPendingForm (Context context) {
        mContext = context;
        appPreferences = new AppPreferences(mContext);
        // The whole login detail is kept as one string preference, falling back to an empty string
        // when the key is absent.
        String strLoginDetail = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(strLoginDetail);
    }

    public void open (Transaction transaction, final OnPay onPay) {
        // Reset on each open so that a cashbox picked in an earlier dialog does not carry over. If
        // the default is empty, saving is blocked until one is picked.
        mCashboxName = loginDetail.getCashboxDefault();
        mTransaction = transaction;
        // Unless an earlier save fixed the date (which sets DateFixed to "1"), the timestamp is
        // moved to now on every open, so a date picked in a cancelled dialog is dropped when the
        // dialog is reopened.
        if (!mTransaction.getDateFixed().equals("1"))
            mTransaction.setTimestamp(TimeFunc.getTimestamp());

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                //layout params
                dialog.layoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );


                //WIDGETS (LIBRARY)
                final TextView txtTransactionDate = (TextView) dialog.findViewById(R.id.txtTransactionDate);
                // Shows the date of the timestamp set in open; the picker callback refreshes this
                // text after a new date is chosen.
                txtTransactionDate.setText(TimeFunc.getDate(mTransaction.getTimestamp()));

                ImageButton buttonCalendar = (ImageButton) dialog.findViewById(R.id.buttonCalendar);
                // Opens the date picker only when the role allows changing dates. For other users
                // the click is ignored and the timestamp stays as set in open.
                buttonCalendar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //check permission
                        if (loginDetail.getRoleChangeDate().equals("1")) {
                            // Seeds the picker from the transaction's current timestamp rather
                            // than today, so reopening it shows the last chosen date.
                            mDay = TimeFunc.getDayInt(mTransaction.getTimestamp());
                            mMonth = TimeFunc.getMonthIdx(mTransaction.getTimestamp());
                            mYear = TimeFunc.getYearInt(mTransaction.getTimestamp());

                            MyDatePicker myDatePicker = new MyDatePicker(mContext);
                            myDatePicker.open(mDay, mMonth, mYear, new MyDatePicker.OnDateListener() {
                                @Override
                                public void onDate(int day, int month, int year) {

                                }

                                @Override
                                public void onTimestamp (int timestamp) {
                                    // Only the timestamp callback is acted on. Writing it into the
                                    // shared transaction makes the new date feed the due-date
                                    // calculation and the payment and cashflow timestamps at save
                                    // time.
                                    mTransaction.setTimestamp(timestamp);
                                    txtTransactionDate.setText(TimeFunc.getDate(mTransaction.getTimestamp()));
                                }
                            });
                        }
                    }
                });

                //txt belanja total
                TextView txtTransactionTotal = (TextView) dialog.findViewById(R.id.txtTransactionTotal);
                // The total is read once, when the dialog builds; it is also the upper bound the
                // save handler enforces on the down payment.
                txtTransactionTotal.setText(StringFunc.toDollar(mTransaction.getTotal()));

                //edt tanggal jatuh tempo
                int defaultLimitDay = appPreferences.getInteger("transactionLimitDay", 30);
                EditText edtTransactionLimitDay = (EditText) dialog.findViewById(R.id.edtTransactionLimitDay);
                // The due-day count defaults to the transactionLimitDay preference, or 30 when
                // that is unset, and can be edited before saving.
                edtTransactionLimitDay.setText(StringFunc.toStr(defaultLimitDay));

                //edt uang muka
                final EditText edtTransactionCashPay = (EditText) dialog.findViewById(R.id.edtTransactionCashPay);
                // The watcher formats input as a currency amount, which the save handler parses
                // back with dollarToDouble.
                edtTransactionCashPay.addTextChangedListener(new NumberUSDTextWatcher(edtTransactionCashPay));
                edtTransactionCashPay.setText(StringFunc.toDollar(mTransaction.getCashPay()));

                final ListViewAdapter listViewAdapter = new ListViewAdapter(mContext);
                // Quick-pick denominations. Each item's value holds plain digits, which onSelect
                // copies into mCashPay and formats for the edit text.
                listViewAdapter.add(new ListViewItem.Builder(mContext).value("20000").title("20,000").build());
                listViewAdapter.add(new ListViewItem.Builder(mContext).value("50000").title("50,000").build());
                listViewAdapter.add(new ListViewItem.Builder(mContext).value("100000").title("100,000").build());
                listViewAdapter.add(new ListViewItem.Builder(mContext).value("150000").title("150,000").build());
                listViewAdapter.add(new ListViewItem.Builder(mContext).value("200000").title("200,000").build());
                listViewAdapter.add(new ListViewItem.Builder(mContext).value("250000").title("250,000").build());
                listViewAdapter.add(new ListViewItem.Builder(mContext).value("300000").title("300,000").build());

                ImageButton buttonPecahan = (ImageButton) dialog.findViewById(R.id.buttonPecahan);
                buttonPecahan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Select select = new Select(mContext);
                        // Picking an item replaces the edit text and selects all of it, so any
                        // following keystrokes overwrite the amount instead of appending to it.
                        select.open(mCashPay, listViewAdapter, new Select.OnDialogSelect() {
                            @Override
                            public void onSelect(ListViewItem item) {
                                mCashPay = item.getValue().toString();
                                edtTransactionCashPay.setText(StringFunc.toDollar(mCashPay));
                                edtTransactionCashPay.setSelection(0, edtTransactionCashPay.getText().toString().length());
                            }
                        });
                    }
                });

                ImageButton buttonClear = (ImageButton) dialog.findViewById(R.id.buttonClear);
                buttonClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clears both the stored pick and the field, then returns focus so that a
                        // new amount can be typed.
                        mCashPay = "";
                        edtTransactionCashPay.setText("");
                        edtTransactionCashPay.requestFocus();
                    }
                });

                final Button buttonCashbox = (Button) dialog.findViewById(R.id.buttonCashbox);
                // Without a default cashbox, the button keeps its layout text and mCashboxName
                // stays empty, which the save handler rejects.
                if (!TextUtils.isEmpty(mCashboxName))
                    buttonCashbox.setText(mCashboxName);
                // The cashbox picker opens only when the role allows choosing a cashbox; otherwise
                // the default from the login detail is the only possible choice.
                buttonCashbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //check permission
                        if (loginDetail.getRolePickCashbox().equals("1")) {
                            OfflineCashboxPickModal offlineCashboxPickModal = new OfflineCashboxPickModal(mContext);
                            offlineCashboxPickModal.open(new OfflineCashboxPickModal.OnPick() {
                                @Override
                                public void onClick(Cashbox cashbox) {
                                    buttonCashbox.setText(cashbox.getName());
                                    mCashboxUxid = cashbox.getUxid();
                                    // The chosen name is what the save handler checks for
                                    // emptiness and writes onto the transaction and the cashflow.
                                    mCashboxName = cashbox.getName();
                                }

                                // Cancelling the picker leaves the previous cashbox choice in
                                // place.
                                @Override
                                public void onCancel() {
                                    //nothing
                                }
                            });
                        }
                    }
                });

                edtTransactionCashPay.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int code, KeyEvent event) {
                        // ENTER and NUMPAD_ENTER on key down both submit the form. Key-up events
                        // and all other keys return false, so normal typing still reaches the
                        // field.
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (code == KeyEvent.KEYCODE_ENTER) {
                                dialog.positiveActionPerformClick();
                                return true;
                            } else {
                                if (code == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                                    dialog.positiveActionPerformClick();
                                    return true;
                                }
                            }
                        }
                        return false;
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //check validate
                        if (TextUtils.isEmpty(mCashboxName)) {
                            // A cashbox is required because its name is stored on both the
                            // transaction and the cashflow.
                            Toast.makeText(mContext, "Silahkan pilih Cashbox", Toast.LENGTH_LONG).show();
                            return;
                        }

                        // Both the amount and the due-day count are parsed from their fields at
                        // save time, so edits made after using a picker are honoured.
                        double numberCashPayTemp = StringFunc.dollarToDouble(edtTransactionCashPay.getText().toString().trim());
                        int numberLimitDay = StringFunc.toInt(edtTransactionLimitDay.getText().toString().trim());

                        // The down payment must be strictly below the total. For example, with a
                        // total of 150,000, entering 150,000 shows the error toast and nothing is
                        // saved.
                        if (numberCashPayTemp < mTransaction.getTotal()) {

                            // A transaction whose status is already OK is not saved again; the
                            // click then does nothing and the dialog stays open.
                            if (!mTransaction.getStatus().equals("OK")) {
                                //gps
                                String transactionLatitude = appPreferences.getString("GPS_LATITUDE", "0");
                                // Location comes from the last GPS values kept in preferences,
                                // with "0" when none were stored.
                                String transactionLongitude = appPreferences.getString("GPS_LONGITUDE", "0");

                                AppDataSource appDataSource;
                                double valCore = mTransaction.getTotal();
                                String valType = "PENDING";
                                String valStatus = "UNPAID";
                                String valStep = "FINISH";
                                String valRequestStatus = "OK";
                                String valDateFixed = "1";
                                // The due date in seconds is the transaction timestamp plus 86,400
                                // per day times the day count; with 30 days this adds 2,592,000.
                                int valExpiredTimestamp = mTransaction.getTimestamp()+((60 * 60 * 24) * numberLimitDay);
                                double valPending = 0;

                                // Pending is what remains owed. A total of 150,000 with 50,000
                                // down gives 100,000, and with no down payment the full total
                                // stays pending.
                                if (numberCashPayTemp > 0) {
                                    valPending = mTransaction.getTotal()-numberCashPayTemp;
                                } else {
                                    valPending = valCore;
                                }

                                // All the saves below run between this open and the close that
                                // follows transactionSave.
                                appDataSource = new AppDataSource(mContext);
                                appDataSource.open();

                                // The transaction fields are set before the payment and cashflow
                                // are built, because those read the cash pay, latitude and
                                // longitude back from the transaction.
                                mTransaction.setPaymentCashboxName(mCashboxName);
                                mTransaction.setWorkerType(loginDetail.getWorkerType());
                                mTransaction.setWorkerUxid(loginDetail.getWorkerUxid());
                                mTransaction.setWorkerRealname(loginDetail.getWorkerRealname());

                                mTransaction.setCashPay(numberCashPayTemp);

                                mTransaction.setPaymentType(valType);
                                mTransaction.setPaymentLimitDay(numberLimitDay);
                                mTransaction.setPaymentExpiredTimestamp(valExpiredTimestamp);
                                mTransaction.setPaymentPending(valPending);
                                mTransaction.setPaymentStatus(valStatus);

                                mTransaction.setStep(valStep);
                                mTransaction.setStatus(valRequestStatus);
                                mTransaction.setLatitude(transactionLatitude);
                                mTransaction.setLongitude(transactionLongitude);
                                // Marking the date as fixed stops later open calls from resetting
                                // the timestamp to now.
                                mTransaction.setDateFixed(valDateFixed);

                                // Payment and cashflow records are written only when a down
                                // payment above zero was entered; otherwise the pending
                                // transaction is saved alone.
                                if (numberCashPayTemp > 0) {
                                    //proses payment
                                    Payment payment = new Payment();
                                    payment.setType(mTransaction.getType());
                                    // Links the payment to its transaction through the
                                    // transaction's uxid.
                                    payment.setParentUxid(mTransaction.getUxid());
                                    payment.setWorkerType(loginDetail.getWorkerType());
                                    payment.setWorkerUxid(loginDetail.getWorkerUxid());
                                    payment.setWorkerRealname(loginDetail.getWorkerRealname());
                                    payment.setDetail("Uang muka untuk penjualan "+mTransaction.getCustomerRealname());
                                    payment.setValue(mTransaction.getCashPay());
                                    payment.setTimestamp(mTransaction.getTimestamp());

                                    // The payment is saved before the cashflow is built, and the
                                    // cashflow then takes payment.getUxid() as its payment link.
                                    appDataSource.paymentSave(payment);

                                    Cashflow cashflow = new Cashflow();
                                    // Records the down payment as money coming into the picked
                                    // cashbox: flow IN, with in equal to value and out set to
                                    // zero.
                                    cashflow.setCategoryName("PENJUALAN");
                                    cashflow.setCashboxName(mCashboxName);
                                    cashflow.setType(mTransaction.getType());
                                    cashflow.setFlow("IN");
                                    cashflow.setWorkerType(loginDetail.getWorkerType());
                                    cashflow.setWorkerUxid(loginDetail.getWorkerUxid());
                                    cashflow.setWorkerRealname(loginDetail.getWorkerRealname());
                                    cashflow.setReferenceUxid(mTransaction.getUxid());
                                    cashflow.setPaymentUxid(payment.getUxid());
                                    cashflow.setDetail("Uang muka untuk penjualan "+mTransaction.getCustomerRealname());
                                    cashflow.setIn(mTransaction.getCashPay());
                                    cashflow.setOut(0);
                                    cashflow.setValue(mTransaction.getCashPay());
                                    cashflow.setHour(mTransaction.getHour());
                                    cashflow.setDay(mTransaction.getDay());
                                    cashflow.setMonth(mTransaction.getMonth());
                                    cashflow.setYear(mTransaction.getYear());
                                    cashflow.setLatitude(mTransaction.getLatitude());
                                    cashflow.setLongitude(mTransaction.getLongitude());
                                    cashflow.setTimestamp(mTransaction.getTimestamp());

                                    appDataSource.cashflowSave(cashflow);
                                }

                                // The transaction is saved last, after its related records, and
                                // the carts object it returns is what the caller receives.
                                TransactionCarts transactionCarts = appDataSource.transactionSave(mTransaction);

                                appDataSource.close();

                                // The callback runs after the data source has been closed and
                                // before the dialog is dismissed.
                                onPay.onResponse(transactionCarts);
                                dialog.dismiss();
                            }
                        } else {
                            Toast.makeText(mContext, "Uang muka harus kurang dari total transaksi", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                // Cancel only dismisses, but a date already picked has been written into the
                // shared transaction object.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                //finish
                edtTransactionCashPay.setSelectAllOnFocus(true);
                // Focus starts in the down-payment field with its text fully selected, so the user
                // can type an amount and press Enter straight away.
                edtTransactionCashPay.requestFocus();
            }
        };


        // The content layout supplies every view id looked up in onBuildDone.
        builder.positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_sell_payment_by_pending_form);

        Dialog dialog = builder.build(mContext);
        dialog.show();
    }
}
