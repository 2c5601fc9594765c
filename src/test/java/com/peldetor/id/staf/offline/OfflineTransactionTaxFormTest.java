/*
 * Checks OfflineTransactionTaxForm against a real local database under Robolectric. setUp stores a
 * one-line offline sale of 20000. Each test then opens the form through openTypeAndSave, which
 * checks the prefilled percent, types a new one and presses the positive action. Results are read
 * back twice: from the database through stored(), and from the TransactionCarts handed to the
 * OnTax callback and kept in answer. The first test covers a new percent and the remembered
 * default, and the second covers a percent already on the sale and removing the tax.
 */
package com.peldetor.id.staf.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.norritec.mymaterial.app.Dialog;
import com.norritec.myutils.AppPreferences;
import com.peldetor.id.staf.R;
import com.peldetor.id.staf.database.AppDataSource;
import com.peldetor.id.staf.model.Product;
import com.peldetor.id.staf.model.Transaction;
import com.peldetor.id.staf.model.TransactionCarts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The offline sale's tax dialog, saving the percent onto the transaction in the local database. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTransactionTaxFormTest {

    private AppCompatActivity activity;
    private Transaction transaction;
    /**
     * Set only by the OnTax callback, so it stays null if the form never calls back; the first
     * test's assertNotNull catches that.
     */
    private TransactionCarts answer;

    @Before
    public void setUp() {
        // setup() drives the bare activity through create, start and resume, so it can host the
        // form's dialog and serve as the database context.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        // An offline sale with one line of 20.000, stored the way SellOfflineActivity stores it.
        AppDataSource appDataSource = new AppDataSource(activity);
        appDataSource.open();
        transaction = new Transaction();
        // The sale number is taken from the data source before the first save, so the stored row
        // already carries it.
        transaction.setNumber(appDataSource.numberSell());
        transaction.setType("SELL");
        appDataSource.transactionSave(transaction);
        Product product = new Product();
        product.setType("GOODS");
        product.setName("Kopi Bubuk");
        product.setSalePrice(20000);
        // The transaction is replaced by the one cartAddProduct returns, so later saves and uxid
        // lookups work on the stored copy with its recomputed total; with no tax yet, that total
        // is the single 20000 line.
        transaction = appDataSource.cartAddProduct(transaction, product).getTransaction();
        appDataSource.close();
        assertEquals(20000, transaction.getTotal(), 0.001);
    }

    /** Opens the form as SellOfflineActivity's "cart_add_tax" menu does, types a percent, saves. */
    private Dialog openTypeAndSave(String percentTyped, String expectedPrefill) {
        new OfflineTransactionTaxForm(activity).open(transaction, new OfflineTransactionTaxForm.OnTax() {
            @Override
            public void onResponse(TransactionCarts transactionCarts) {
                answer = transactionCarts;
            }
        });
        // Runs what is queued on the main looper so the dialog exists before getLatestDialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = (Dialog) ShadowDialog.getLatestDialog();
        EditText field = (EditText) dialog.findViewById(R.id.edtTransactionTaxPercent);
        assertEquals(expectedPrefill, field.getText().toString());
        // setText replaces the prefilled value rather than appending to it.
        field.setText(percentTyped);
        dialog.positiveActionPerformClick();
        // Lets work queued by the save run before the caller asserts on the database or the
        // callback.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private Transaction stored() {
        AppDataSource appDataSource = new AppDataSource(activity);
        appDataSource.open();
        // A fresh data source reads the row back by uxid, so the assertions see what was written,
        // not the object held in memory.
        Transaction stored = appDataSource.transactionInfoByUxid(transaction.getUxid());
        appDataSource.close();
        return stored;
    }

    @Test
    public void typedPercentAddsTaxToTotalInDatabaseAndCallback() {
        // No percent on the sale and none stored: the field offers 10.
        Dialog dialog = openTypeAndSave(" 12.5 ", "10");

        Transaction saved = stored();
        // The padded " 12.5 " is read as 12.5: 12.5 % of 20000 is 2500, so the total becomes 20000
        // + 2500 = 22500.
        assertEquals(12.5, saved.getTaxPercent(), 0.001);
        assertEquals(2500, saved.getTaxValue(), 0.001);
        assertEquals(22500, saved.getTotal(), 0.001);

        assertNotNull(answer);
        assertEquals(transaction.getUxid(), answer.getTransaction().getUxid());
        assertEquals(2500, answer.getTransaction().getTaxValue(), 0.001);
        assertEquals(22500, answer.getTransaction().getTotal(), 0.001);
        assertEquals(1, answer.getCartList().size());

        // Saving also closes the dialog.
        assertFalse(dialog.isShowing());
        // The trimmed text is the default offered to the next sale.
        assertEquals("12.5", new AppPreferences(activity).getString("transaction_tax_default", ""));
    }

    @Test
    public void existingPercentIsOfferedAndZeroRemovesTheTax() {
        // A stored default of 11 is set up so the prefill of 5 proves that the sale's own percent
        // takes precedence.
        new AppPreferences(activity).saveString("transaction_tax_default", "11");
        transaction.setTaxPercent(5);
        AppDataSource appDataSource = new AppDataSource(activity);
        appDataSource.open();
        // transactionSave returns the recomputed sale: 5 % of 20000 adds 1000, giving 21000.
        transaction = appDataSource.transactionSave(transaction).getTransaction();
        appDataSource.close();
        assertEquals(21000, transaction.getTotal(), 0.001);

        // The sale's own percent is offered, not the stored default.
        openTypeAndSave("0", "5");

        // A percent of 0 leaves no tax value, and the total drops back to the bare 20000 both in
        // the database and in the callback.
        Transaction saved = stored();
        assertEquals(0, saved.getTaxPercent(), 0.001);
        assertEquals(0, saved.getTaxValue(), 0.001);
        assertEquals(20000, saved.getTotal(), 0.001);
        assertEquals(20000, answer.getTransaction().getTotal(), 0.001);
    }
}
