/*
 * Shows a cash-payment dialog for an offline sale. When a cashier confirms an amount at least
 * equal to the total, it records the sale as paid. `open` takes the transaction and fills the
 * dialog with its date, total and a suggested cash amount. Button and key listeners then edit the
 * date, the amount and the cashbox through fields that all the callbacks share. The positive
 * action validates the amount and the cashbox. It then writes a payment, then a cashflow entry,
 * then the updated transaction through `AppDataSource`, and hands the saved result to `OnPay`.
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
 * One instance keeps its fields across calls to `open`. A picked cash amount or cashbox from an
 * earlier dialog is still held when the next dialog opens, although `open` resets the cashbox name
 * from the login default.
 */
public class OfflineSellPaymentByCashForm {
    /**
     * Day, month index and year start at today. The calendar button overwrites them from the
     * transaction timestamp before each picker opens, so these initial values are never shown in
     * the picker.
     */
    int
        mDay = TimeFunc.getDayInt(),
        mMonth = TimeFunc.getMonthIdx(),
        mYear = TimeFunc.getYearInt()
    ;
    Context mContext;
    /**
     * Holds the last amount picked from the preset list, as a plain digit string. It is passed
     * back to the picker on the next open and emptied by the clear button.
     */
    String mCashPay = "";
    /**
     * The transaction being paid. `open` replaces this placeholder with the caller's object, and
     * the positive action mutates that same object before saving it.
     */
    Transaction mTransaction = new Transaction();
    AppPreferences appPreferences;
    /**
     * Set only when a cashbox is picked from the modal; the save path records the cashbox by name.
     */
    String mCashboxUxid = "";
    /**
     * Starts as the login's default cashbox on each `open`. An empty name blocks saving until a
     * cashbox is picked.
     */
    String mCashboxName = "";

    /**
     * Built from the JSON-like string stored under `login_detail` in preferences. An empty string
     * is passed through if nothing was stored. Its role flags gate date changes and cashbox
     * picking.
     */
    LoginDetail loginDetail;

    public OfflineSellPaymentByCashForm(Context context){
        mContext = context;
        appPreferences = new AppPreferences(mContext);
        String _loginDetail = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(_loginDetail);
    }

    /**
     * `onPay` is called only after a successful save, with the value returned by
     * `transactionSave`. Cancelling never calls it.
     */
    public void open(final Transaction transaction, final OnPay onPay){
        mCashboxName = loginDetail.getCashboxDefault();
        mTransaction = transaction;
        // A transaction saved earlier has `DateFixed` set to `1` and keeps its stored time. Any
        // other value restamps it with the current time each time the dialog opens.
        if (!mTransaction.getDateFixed().equals("1")){
            mTransaction.setTimestamp(TimeFunc.getTimestamp());
        }
        // All view wiring happens in `onBuildDone`, because the content layout set at the bottom
        // of `open` exists only once the dialog is built.
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){
            @Override
            protected void onBuildDone(final Dialog dialog) {
                // Stretches the dialog to the full screen width while its height follows the
                // content.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                //Date
                final TextView txtTransactionDate = (TextView) dialog.findViewById(R.id.txtTransactionDate);
                txtTransactionDate.setText(TimeFunc.getDate(mTransaction.getTimestamp()));
                ImageButton buttonCalendar = (ImageButton) dialog.findViewById(R.id.buttonCalendar);
                buttonCalendar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a login whose change-date role equals `1` gets the picker; for
                        // anyone else the button press does nothing.
                        if (loginDetail.getRoleChangeDate().equals("1")) {
                            // Seeds the picker from the transaction's current timestamp, so a date
                            // picked earlier in this dialog is what reopens.
                            mDay = TimeFunc.getDayInt(mTransaction.getTimestamp());
                            mMonth = TimeFunc.getMonthIdx(mTransaction.getTimestamp());
                            mYear = TimeFunc.getYearInt(mTransaction.getTimestamp());
                            MyDatePicker myDatePicker = new MyDatePicker(mContext);
                            myDatePicker.open(mDay, mMonth, mYear, new MyDatePicker.OnDateListener() {
                                @Override
                                public void onDate(int day, int month, int year) {

                                }

                                @Override
                                public void onTimestamp(int timestamp) {
                                    // Only the timestamp callback is used. The new timestamp is
                                    // stored on the transaction and the label is redrawn from it,
                                    // so the save path sees the chosen date.
                                    mTransaction.setTimestamp(timestamp);
                                    txtTransactionDate.setText(TimeFunc.getDate(mTransaction.getTimestamp()));
                                }
                            });
                        }
                    }
                });

                //Show transaction total
                TextView txtTransactionTotal = (TextView) dialog.findViewById(R.id.txtTransactionTotal);
                // The total is shown read-only. The positive action compares the entered amount
                // against `getTotal` again rather than this text.
                txtTransactionTotal.setText(StringFunc.toDollar(mTransaction.getTotal()));

                //Get cash pay
                final EditText edtTransactionCashPay = (EditText) dialog.findViewById(R.id.edtTransactionCashPay);
                // prefill with the earlier cash pay, or the total if none
                double _transactionTotal = mTransaction.getTotal();
                double _transactionCashPay = mTransaction.getCashPay() > 0 ? mTransaction.getCashPay() : _transactionTotal;
                // The watcher is attached before `setText`, so the prefilled amount also goes
                // through its formatting.
                edtTransactionCashPay.addTextChangedListener(new NumberUSDTextWatcher(edtTransactionCashPay));
                edtTransactionCashPay.setText(StringFunc.toDollar(_transactionCashPay));

                //Get ListView
                final ListViewAdapter listViewAdapter = new ListViewAdapter(mContext);
                // Fixed preset cash amounts. `value` carries the digits used for the amount field,
                // and `title` is the grouped label shown in the list.
                ListViewItem listViewItemRp20000 = new ListViewItem.Builder(mContext).value("20000").title("20,000").build();
                listViewAdapter.add(listViewItemRp20000);
                ListViewItem listViewItemRp50000 = new ListViewItem.Builder(mContext).value("50000").title("50,000").build();
                listViewAdapter.add(listViewItemRp50000);
                ListViewItem listViewItemRp100000 = new ListViewItem.Builder(mContext).value("100000").title("100,000").build();
                listViewAdapter.add(listViewItemRp100000);
                ListViewItem listViewItemRp150000 = new ListViewItem.Builder(mContext).value("150000").title("150,000").build();
                listViewAdapter.add(listViewItemRp150000);
                ListViewItem listViewItemRp200000 = new ListViewItem.Builder(mContext).value("200000").title("200,000").build();
                listViewAdapter.add(listViewItemRp200000);
                ListViewItem listViewItemRp250000 = new ListViewItem.Builder(mContext).value("250000").title("250,000").build();
                listViewAdapter.add(listViewItemRp250000);
                ListViewItem listViewItemRp300000 = new ListViewItem.Builder(mContext).value("300000").title("300,000").build();
                listViewAdapter.add(listViewItemRp300000);

                //Set action button Pecahan
                ImageButton buttonPecahan = (ImageButton) dialog.findViewById(R.id.buttonPecahan);
                buttonPecahan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Select select = new Select(mContext);
                        // The current `mCashPay` is passed in along with the adapter. On a pick,
                        // the digit value is formatted into the field, replacing whatever was
                        // typed.
                        select.open(mCashPay, listViewAdapter, new Select.OnDialogSelect() {
                            @Override
                            public void onSelect(ListViewItem listViewItem) {
                                mCashPay = listViewItem.getValue().toString();
                                edtTransactionCashPay.setText(StringFunc.toDollar(mCashPay));
                                // Selects the whole formatted text so further typing overwrites
                                // the preset instead of appending to it.
                                edtTransactionCashPay.setSelection(0, edtTransactionCashPay.getText().toString().length());
                            }
                        });
                    }
                });

                //Set action button Hapus
                ImageButton buttonClear = (ImageButton) dialog.findViewById(R.id.buttonClear);
                buttonClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears both the remembered preset and the field, leaving the field empty
                        // and focused for typing.
                        mCashPay = "";
                        edtTransactionCashPay.setText("");
                        edtTransactionCashPay.requestFocus();
                    }
                });

                //set button cashbox
                final Button buttonCashbox = (Button) dialog.findViewById(R.id.buttonCashbox);
                // With no default cashbox, the button keeps its layout text and `mCashboxName`
                // stays empty, which makes the positive action refuse to save.
                if (!TextUtils.isEmpty(mCashboxName)){
                    buttonCashbox.setText(mCashboxName);
                }

                //set on click listener view cashbox
                buttonCashbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Picking another cashbox needs the pick-cashbox role equal to `1`.
                        // Without it the default name from the login is the only one used.
                        if (loginDetail.getRolePickCashbox().equals("1")) {
                            OfflineCashboxPickModal cashboxModal = new OfflineCashboxPickModal(mContext);
                            cashboxModal.open(new OfflineCashboxPickModal.OnPick() {
                                @Override
                                public void onClick(Cashbox cashbox) {
                                    // The button label, the stored name and the uxid are updated
                                    // together, so the save path writes the cashbox just shown.
                                    buttonCashbox.setText(cashbox.getName());
                                    mCashboxUxid = cashbox.getUxid();
                                    mCashboxName = cashbox.getName();
                                }

                                @Override
                                public void onCancel() {}
                            });
                        }
                    }
                });

                //set on key listener
                edtTransactionCashPay.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Enter and numeric keypad Enter both confirm the payment as the positive
                        // button would, and only on key down so one press fires once.
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)){
                            dialog.positiveActionPerformClick();
                            return true;
                        }else if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)){
                            dialog.positiveActionPerformClick();
                            return true;
                        }
                        return false;
                    }
                });

                //set event positive action
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cashbox check comes first. With no name, the amount is not even read
                        // and a toast asks for a cashbox.
                        if (TextUtils.isEmpty(mCashboxName)){
                            Toast toast = Toast.makeText(mContext, "Silahkan pilih Cashbox", Toast.LENGTH_LONG);
                            toast.show();
                        }else{
                            // parse the entered dollar text to double
                            double _cashPay = StringFunc.dollarToDouble(edtTransactionCashPay.getText().toString().trim());
                            // The result of `StringFunc.diKurangi` for the total and the entered
                            // amount decides the next step. Only a value strictly between 0 and
                            // 0.01 triggers the adjustment below.
                            double _selisih = StringFunc.diKurangi(mTransaction.getTotal(), _cashPay);
                            if (_selisih > 0 && _selisih < 0.01){
                                // In that narrow band, `StringFunc.diTambah` with 0.009 replaces
                                // the parsed amount before the total comparison and is what gets
                                // stored as cash pay.
                                _cashPay = StringFunc.diTambah(_cashPay, 0.009);
                            }
                            // An amount at or above the total is accepted. For example, a total of
                            // 75000 with 100000 entered passes, and 100000 is kept as the cash
                            // pay.
                            if (_cashPay >= mTransaction.getTotal()) {
                                // A transaction already marked `OK` is not written again. In that
                                // case the click does nothing and the dialog stays open.
                                if (!mTransaction.getStatus().equals("OK")) {
                                    // Location comes from the last values kept in preferences,
                                    // with `0` as the default when none were stored.
                                    String _latitude = appPreferences.getString("GPS_LATITUDE", "0");
                                    String _longitude = appPreferences.getString("GPS_LONGITUDE", "0");

                                    //update transaction detail
                                    AppDataSource appDataSource = new AppDataSource(mContext);
                                    // One data source is opened for all three writes and closed
                                    // after the transaction save, before the callback runs.
                                    appDataSource.open();

                                    // Every payment field is set on the transaction before the
                                    // cashflow is built, because the cashflow copies latitude and
                                    // longitude from the transaction, not from the local strings.
                                    mTransaction.setPaymentCashboxName(mCashboxName);
                                    mTransaction.setWorkerType(loginDetail.getWorkerType());
                                    mTransaction.setWorkerUxid(loginDetail.getWorkerUxid());
                                    mTransaction.setWorkerRealname(loginDetail.getWorkerRealname());
                                    mTransaction.setCashPay(_cashPay);
                                    mTransaction.setPaymentType("CASH");
                                    mTransaction.setPaymentLimitDay(0);
                                    mTransaction.setPaymentExpiredTimestamp(mTransaction.getTimestamp());
                                    mTransaction.setPaymentPending(0);
                                    mTransaction.setPaymentStatus("PAID");
                                    mTransaction.setStep("FINISH");
                                    mTransaction.setStatus("OK");
                                    mTransaction.setLatitude(_latitude);
                                    mTransaction.setLongitude(_longitude);
                                    // Marking the date as fixed keeps this timestamp when the
                                    // dialog is opened again for the same transaction.
                                    mTransaction.setDateFixed("1");

                                    //save to payment table
                                    Payment payment = new Payment();
                                    payment.setType(mTransaction.getType());
                                    payment.setParentUxid(mTransaction.getUxid());
                                    payment.setWorkerType(loginDetail.getWorkerType());
                                    payment.setWorkerUxid(loginDetail.getWorkerUxid());
                                    payment.setWorkerRealname(loginDetail.getWorkerRealname());
                                    payment.setDetail("Penjualan " + mTransaction.getCustomerRealname());
                                    payment.setValue(mTransaction.getTotal());
                                    payment.setTimestamp(mTransaction.getTimestamp());
                                    appDataSource.paymentSave(payment);

                                    //save to cashflow
                                    Cashflow cashflow = new Cashflow();
                                    cashflow.setCategoryName("PENJUALAN");
                                    cashflow.setCashboxName(mCashboxName);
                                    cashflow.setType(mTransaction.getType());
                                    cashflow.setFlow("IN");
                                    cashflow.setWorkerType(loginDetail.getWorkerType());
                                    cashflow.setWorkerUxid(loginDetail.getWorkerUxid());
                                    cashflow.setWorkerRealname(loginDetail.getWorkerRealname());
                                    cashflow.setReferenceUxid(mTransaction.getUxid());
                                    cashflow.setPaymentUxid(payment.getUxid());
                                    cashflow.setDetail("Penjualan " + mTransaction.getCustomerRealname());
                                    // Cash in and value are both the sale total, with nothing out,
                                    // so any change given back is not part of the cash movement.
                                    cashflow.setIn(mTransaction.getTotal());
                                    cashflow.setOut(0);
                                    cashflow.setValue(mTransaction.getTotal());
                                    // Hour, day, month and year are copied from the transaction's
                                    // own getters rather than derived here from the timestamp.
                                    cashflow.setHour(mTransaction.getHour());
                                    cashflow.setDay(mTransaction.getDay());
                                    cashflow.setMonth(mTransaction.getMonth());
                                    cashflow.setYear(mTransaction.getYear());
                                    cashflow.setLatitude(mTransaction.getLatitude());
                                    cashflow.setLongitude(mTransaction.getLongitude());
                                    cashflow.setTimestamp(mTransaction.getTimestamp());
                                    appDataSource.cashflowSave(cashflow);

                                    // The transaction is saved last, after its payment and
                                    // cashflow. The returned carts object is what the caller
                                    // receives.
                                    TransactionCarts resultTransactionCarts = appDataSource.transactionSave(mTransaction);
                                    appDataSource.close();
                                    // The caller is notified before the dialog is dismissed.
                                    onPay.onResponse(resultTransactionCarts);
                                    dialog.dismiss();
                                }
                            }else{
                                // Reached when the amount, after any adjustment, is below the
                                // total. The dialog stays open with the entered text kept.
                                Toast toast = Toast.makeText(mContext, "Nilai pembayaran harus melebihi atau sama dengan total transaksi", Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }
                    }
                });

                //set action on click listener for neutral action
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling only closes the dialog. Changes already made to the
                        // transaction object, such as a new timestamp from `open` or the picker,
                        // stay on it unsaved.
                        dialog.dismiss();
                    }
                });

                // With select-all on focus, the prefilled amount is highlighted, so the first
                // keystroke replaces it.
                edtTransactionCashPay.setSelectAllOnFocus(true);
                edtTransactionCashPay.requestFocus();
            }
        };
        // The positive and neutral labels map to the save and close listeners set above, and the
        // content layout supplies every view id looked up in `onBuildDone`.
        builder.positiveAction("SIMPAN").neutralAction("BATAL").contentView(R.layout.sika_frm_sell_payment_by_cash_form);
        builder.build(mContext).show();
    }
    /**
     * Callback for a completed cash payment. It receives the value `transactionSave` returned.
     */
    public interface OnPay{
        void onResponse(TransactionCarts transactionCarts);
    }
}
