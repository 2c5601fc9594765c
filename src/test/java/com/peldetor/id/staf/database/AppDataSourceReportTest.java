/*
 * Saves sales directly through AppDataSource and checks the day reports and cashbox balances
 * computed from them. setUp stores two products in MasterDataSource, then opens one AppDataSource
 * that each test uses and closes. sale() creates a transaction and adds carts. For a paid sale it
 * also writes a payment and an IN cashflow that reference the transaction, then saves the
 * transaction again. expense() writes an OUT cashflow with no sale behind it.
 */
package com.peldetor.id.staf.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.peldetor.id.staf.model.Cart;
import com.peldetor.id.staf.model.Cashflow;
import com.peldetor.id.staf.model.Payment;
import com.peldetor.id.staf.model.Product;
import com.peldetor.id.staf.model.Transaction;
import com.peldetor.id.staf.model.TransactionCarts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedList;

/**
 * The day's sales report and the cashbox balance over sales saved the way the offline sale and
 * its cash payment form save them (payment, cashflow, then transactionSave).
 */
@RunWith(RobolectricTestRunner.class)
public class AppDataSourceReportTest {

    private Context context;
    private AppDataSource dataSource;
    /**
     * Products as read back from MasterDataSource, so they carry the uxid it assigned, which carts
     * and reports refer to.
     */
    private Product coffee;
    private Product sugar;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        MasterDataSource master = new MasterDataSource(context);
        master.open();
        coffee = download(master, "1001", "Kopi", 15000, 20000);
        sugar = download(master, "1002", "Gula", 8000, 10000);
        master.close();
        dataSource = new AppDataSource(context);
        dataSource.open();
    }

    /**
     * Stock of 50 is plenty for every sale here. The product returned is the one read back by
     * code, not the object passed to the save.
     */
    private static Product download(MasterDataSource master, String code, String name, double base, double sale) {
        Product product = new Product();
        product.setType("GOODS");
        product.setCode(code);
        product.setName(name);
        product.setBasePrice(base);
        product.setSalePrice(sale);
        product.setStockIn(50);
        product.setStockAmount(50);
        master.productDownloadSave(product);
        return master.productInfoByCode(code);
    }

    /** Builds a sale of the given products; paid in cash into cashbox when it is not null. */
    private Transaction sale(String cashbox, Product... products) {
        Transaction transaction = new Transaction();
        // Each sale takes a fresh number from numberSell.
        transaction.setNumber(dataSource.numberSell());
        transaction.setType("SELL");
        transaction.setWorkerType("STAF");
        transaction.setWorkerUxid("WRK1");
        // The first save creates the transaction and its uxid, which cartAddProduct needs.
        TransactionCarts carts = dataSource.transactionSave(transaction);
        for (Product product : products) {
            // Each call adds one unit of the product and returns the recomputed transaction, which
            // the next call must use. Coffee added twice therefore counts as 2 units.
            carts = dataSource.cartAddProduct(carts.getTransaction(), product);
        }
        transaction = carts.getTransaction();
        // A sale without a cashbox gets no payment or cashflow and is never marked paid, so the
        // paid-sale reports leave it out.
        if (cashbox == null) {
            return transaction;
        }
        transaction.setPaymentCashboxName(cashbox);
        // Cash paid equals the total, so there is no change.
        transaction.setCashPay(transaction.getTotal());
        transaction.setPaymentStatus("PAID");
        transaction.setStatus("OK");
        transaction.setDateFixed("1");

        Payment payment = new Payment();
        payment.setType("SELL");
        // The payment points at the sale by uxid, and the cashflow points at both. This is what
        // lets deleting the sale take its cashflow out of the balance.
        payment.setParentUxid(transaction.getUxid());
        payment.setValue(transaction.getTotal());
        dataSource.paymentSave(payment);

        Cashflow cashflow = new Cashflow();
        cashflow.setCategoryName("PENJUALAN");
        cashflow.setCashboxName(cashbox);
        cashflow.setType("SELL");
        cashflow.setFlow("IN");
        cashflow.setWorkerType("STAF");
        cashflow.setReferenceUxid(transaction.getUxid());
        // payment.getUxid() is read after paymentSave, so the cashflow links to the saved payment.
        cashflow.setPaymentUxid(payment.getUxid());
        cashflow.setIn(transaction.getTotal());
        cashflow.setValue(transaction.getTotal());
        dataSource.cashflowSave(cashflow);

        // The final save stores the sale as PAID and OK, the state the report queries count.
        return dataSource.transactionSave(transaction).getTransaction();
    }

    private void expense(String cashbox, double value) {
        Cashflow cashflow = new Cashflow();
        cashflow.setCategoryName("BIAYA");
        cashflow.setCashboxName(cashbox);
        cashflow.setType("FINANCE_EXPENSE");
        cashflow.setFlow("OUT");
        cashflow.setWorkerType("STAF");
        cashflow.setOut(value);
        cashflow.setValue(value);
        dataSource.cashflowSave(cashflow);
    }

    @Test
    public void daySalesReportSumsOnlyThatDaysPaidSales() {
        Transaction first = sale("KAS", coffee, coffee, sugar);   // 50000, profit 12000
        sale("KAS", coffee);                                       // 20000, profit 5000
        sale(null, sugar, sugar, sugar);                           // still open: left out
        // The report is queried with the sale's own day, month and year strings, so it matches the
        // date the data source stored.
        String day = first.getDay(), month = first.getMonth(), year = first.getYear();

        LinkedList<Transaction> report = dataSource.transactionReportSellDayMonthYear(day, month, year);
        LinkedList<Cart> products = dataSource.cartReportSellProductDayMonthYearAll(day, month, year);
        int count = dataSource.transactionSellOkCountDay(day, month, year);
        // The same day and month a year earlier must match nothing.
        String otherYear = String.valueOf(Integer.parseInt(year) - 1);
        LinkedList<Transaction> otherDay = dataSource.transactionReportSellDayMonthYear(day, month, otherYear);
        dataSource.close();

        assertEquals(1, report.size());
        // 50000 + 20000 = 70000, and profit 12000 + 5000 = 17000. The open sale's 30000 is not
        // counted.
        assertEquals(70000, report.get(0).getTotal(), 0.001);
        assertEquals(70000, report.get(0).getValue(), 0.001);
        assertEquals(17000, report.get(0).getProfit(), 0.001);
        assertEquals(2, count);
        assertTrue(otherDay.isEmpty());

        assertEquals(2, products.size());
        // Coffee comes first: 3 units over both sales, 60000 in sales, profit 3 x (20000 - 15000)
        // = 15000. Sugar appears once.
        assertEquals(coffee.getUxid(), products.get(0).getProductUxid());
        assertEquals(3, products.get(0).getAmount(), 0.001);
        assertEquals(60000, products.get(0).getSaleTotal(), 0.001);
        assertEquals(15000, products.get(0).getProfit(), 0.001);
        assertEquals(1, products.get(1).getAmount(), 0.001);
    }

    @Test
    public void cashboxBalanceIsItsInMinusOutAndDropsWhenASaleIsDeleted() {
        Transaction kasSale = sale("KAS", coffee, sugar);   // 30000 in
        sale("KAS", coffee);                                 // 20000 in
        sale("BANK", sugar);                                 // 10000 in
        expense("KAS", 12000);

        // KAS is 30000 + 20000 in minus 12000 out = 38000, and BANK is 10000. A cashbox with no
        // flows gives 0 rather than failing.
        assertEquals(38000, dataSource.cashflowBalanceCashboxName("KAS"), 0.001);
        assertEquals(10000, dataSource.cashflowBalanceCashboxName("BANK"), 0.001);
        assertEquals(0, dataSource.cashflowBalanceCashboxName("LAIN"), 0.001);
        Cashflow kas = dataSource.cashflowTotalByCashbox("KAS");
        assertEquals(50000, kas.getIn(), 0.001);
        assertEquals(12000, kas.getOut(), 0.001);
        assertEquals(38000, kas.getValue(), 0.001);
        // Grouped per cashbox for that day, with BANK before KAS. Each value is that cashbox's in
        // minus its out.
        LinkedList<Cashflow> byCashbox = dataSource.cashflowGroupByCashboxDayMonthYear(
                kasSale.getDay(), kasSale.getMonth(), kasSale.getYear());
        assertEquals(2, byCashbox.size());
        assertEquals("BANK", byCashbox.get(0).getCashboxName());
        assertEquals(10000, byCashbox.get(0).getValue(), 0.001);
        assertEquals("KAS", byCashbox.get(1).getCashboxName());
        assertEquals(38000, byCashbox.get(1).getValue(), 0.001);

        // Deleting the 30000 sale removes its inflow: 38000 - 30000 = 8000.
        dataSource.transactionDeleteByUxid(kasSale.getUxid());
        double afterDelete = dataSource.cashflowBalanceCashboxName("KAS");
        dataSource.close();
        assertEquals(8000, afterDelete, 0.001);
    }
}
