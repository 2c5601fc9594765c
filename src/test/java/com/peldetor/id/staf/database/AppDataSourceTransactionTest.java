/*
 * Exercises AppDataSource's sale bookkeeping. Totals, discount, tax, shipping, change and profit
 * are recomputed on every save, and carts are kept one per product. Stock is taken in
 * MasterDataSource when a sale is paid, and paid sales queue for offline upload. Each helper opens
 * and closes its own data source, so values read back come from the database rather than from
 * objects held in memory. paidSale() is shared by two tests and follows the forms' order: carts
 * first, then discount and shipping, then the cash payment.
 */
package com.peldetor.id.staf.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.peldetor.id.staf.model.Cart;
import com.peldetor.id.staf.model.Discount;
import com.peldetor.id.staf.model.Product;
import com.peldetor.id.staf.model.Transaction;
import com.peldetor.id.staf.model.TransactionCarts;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedList;

/**
 * An offline sale as SellOfflineActivity and the offline forms drive AppDataSource: open(),
 * transactionSave, cartAddProduct / cartUpdate / cartDeleteByUxid, close(); products come from
 * MasterDataSource as downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDataSourceTransactionTest {

    private Context context;
    private Product coffee;
    private Product sugar;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        MasterDataSource master = new MasterDataSource(context);
        master.open();
        coffee = download(master, "1001", "Kopi", 15000, 20000, 10);
        sugar = download(master, "1002", "Gula", 8000, 10000, 5);
        master.close();
    }

    /**
     * The stock levels are set so that paying for 2 coffee and 1 sugar shows up as 8 and 4.
     */
    private static Product download(MasterDataSource master, String code, String name, double base, double sale, double stock) {
        Product product = new Product();
        product.setType("GOODS");
        product.setCode(code);
        product.setName(name);
        product.setUnit("PCS");
        product.setBasePrice(base);
        product.setSalePrice(sale);
        product.setStockIn(stock);
        product.setStockAmount(stock);
        master.productDownloadSave(product);
        return master.productInfoByCode(code);
    }

    private static Transaction newSell(AppDataSource dataSource) {
        Transaction transaction = new Transaction();
        transaction.setNumber(dataSource.numberSell());
        transaction.setType("SELL");
        transaction.setWorkerType("STAF");
        transaction.setWorkerUxid("WRK1");
        transaction.setWorkerRealname("Budi");
        return transaction;
    }

    /**
     * Reads stock through a fresh MasterDataSource, the same way the product list sees it.
     */
    private double stockOf(Product product) {
        MasterDataSource master = new MasterDataSource(context);
        master.open();
        double stock = master.productInfoByUxid(product.getUxid()).getStockAmount();
        master.close();
        return stock;
    }

    /** A sale of 2 coffee and 1 sugar with 10 % tax, 10 % discount and 2000 shipping, paid 60000 in cash. */
    private Transaction paidSale() {
        AppDataSource dataSource = new AppDataSource(context);
        dataSource.open();
        Transaction transaction = newSell(dataSource);
        transaction.setTaxPercent(10);
        // The tax percent is set before the first save, so every recompute applies it.
        TransactionCarts carts = dataSource.transactionSave(transaction);
        carts = dataSource.cartAddProduct(carts.getTransaction(), coffee);
        // Adding the same product again raises its cart's amount instead of adding a second line,
        // so the stored sale has 2 carts.
        carts = dataSource.cartAddProduct(carts.getTransaction(), coffee);
        carts = dataSource.cartAddProduct(carts.getTransaction(), sugar);

        // discount and shipping forms
        transaction = carts.getTransaction();
        transaction.setDiscountType("PERCENTAGE");
        transaction.setDiscountValue(10);
        transaction.setShippingCost(2000);
        // Saving recomputes the discount and total from the current carts.
        carts = dataSource.transactionSave(transaction);

        // cash payment form
        transaction = carts.getTransaction();
        transaction.setCashPay(60000);
        transaction.setPaymentType("CASH");
        transaction.setPaymentStatus("PAID");
        transaction.setStep("FINISH");
        transaction.setStatus("OK");
        transaction.setDateFixed("1");
        // This save marks the sale FINISH, PAID and OK together. The stock checks show the units
        // taken after it.
        transaction = dataSource.transactionSave(transaction).getTransaction();
        dataSource.close();
        return transaction;
    }

    @Test
    public void paidSaleIsStoredWithItsCartsAndTotalsAndTakesStock() {
        Transaction transaction = paidSale();

        AppDataSource reader = new AppDataSource(context);
        reader.open();
        Transaction stored = reader.transactionInfoByUxid(transaction.getUxid());
        LinkedList<Cart> storedCarts = reader.cartListAllByTransactionUxid(transaction.getUxid());
        reader.close();

        assertEquals("OK", stored.getStatus());
        assertEquals(transaction.getNumber(), stored.getNumber());
        assertEquals("Budi", stored.getWorkerRealname());
        assertEquals(50000, stored.getValue(), 0.001);          // 2 x 20000 + 10000
        assertEquals(5000, stored.getDiscountPriceValue(), 0.001); // 10 % of the value
        assertEquals(5000, stored.getTaxValue(), 0.001);        // 10 % of the value
        assertEquals(52000, stored.getTotal(), 0.001);          // 50000 - 5000 + 5000 + 2000
        assertEquals(7000, stored.getProfit(), 0.001);          // 10000 + 2000 - 5000
        // Change is the cash paid minus the total: 60000 - 52000 = 8000.
        assertEquals(8000, stored.getCashChange(), 0.001);

        assertEquals(2, storedCarts.size());
        Cart first = storedCarts.get(0);
        // Coffee's cart comes first and holds both units added.
        assertEquals(coffee.getUxid(), first.getProductUxid());
        assertEquals(2, first.getAmount(), 0.001);
        assertEquals(40000, first.getSaleTotal(), 0.001);
        assertEquals("OK", first.getStatus());
        assertEquals("OUT", first.getFlow());
        assertEquals(1, storedCarts.get(1).getAmount(), 0.001);

        // One unit of stock is taken per unit sold: 10 - 2 = 8 and 5 - 1 = 4.
        assertEquals(8, stockOf(coffee), 0.001);
        assertEquals(4, stockOf(sugar), 0.001);
    }

    @Test
    public void cartAddedUpdatedAndDeletedRecomputesTheTransaction() {
        MasterDataSource master = new MasterDataSource(context);
        master.open();
        // An amount discount for coffee of 10 % per unit, which applies once the cart holds 3
        // units.
        Discount fromThree = new Discount();
        fromThree.setProductUxid(coffee.getUxid());
        fromThree.setAmount(3);
        fromThree.setType("PERCENTAGE");
        fromThree.setValue(10);
        master.discountDownloadSave(fromThree);
        master.close();

        AppDataSource dataSource = new AppDataSource(context);
        dataSource.open();
        TransactionCarts carts = dataSource.transactionSave(newSell(dataSource));
        String uxid = carts.getTransaction().getUxid();
        carts = dataSource.cartAddProduct(carts.getTransaction(), coffee);
        carts = dataSource.cartAddProduct(carts.getTransaction(), sugar);
        // 20000 + 10000 = 30000 with one unit each, which is below the discount threshold.
        assertEquals(30000, carts.getTransaction().getTotal(), 0.001);

        // cart edit form: amount raised to 3, which reaches the amount discount of 10 %
        Cart coffeeCart = carts.getCartList().get(0);
        coffeeCart.setAmount(3);
        carts = dataSource.cartUpdate(coffeeCart);
        Cart updated = carts.getCartList().get(0);
        assertEquals(3, updated.getAmount(), 0.001);
        // 3 x 20000 = 60000, and 10 % of that is 6000, which leaves 54000. Sugar's 10000 brings
        // the total to 64000.
        assertEquals(6000, updated.getDiscountPriceTotal(), 0.001);
        assertEquals(54000, updated.getSaleTotal(), 0.001);
        assertEquals(64000, carts.getTransaction().getTotal(), 0.001);
        // cartUpdate also stores the recomputed transaction, as this fresh read shows.
        assertEquals(64000, dataSource.transactionInfoByUxid(uxid).getTotal(), 0.001);

        // cart edit form: delete, then the transaction is refreshed
        dataSource.cartDeleteByUxid(carts.getCartList().get(1).getUxid());
        // transactionRefresh rebuilds the totals and cart list from the carts left after the
        // delete, which is the coffee line alone at 54000.
        carts = dataSource.transactionRefresh(dataSource.transactionInfoByUxid(uxid));
        dataSource.close();

        assertEquals(1, carts.getCartList().size());
        assertFalse(carts.getCartList().get(0).getProductUxid().equals(sugar.getUxid()));
        assertEquals(54000, carts.getTransaction().getTotal(), 0.001);
        assertEquals(54000, carts.getTransaction().getValue(), 0.001);
        // a TEMP sale never moves stock
        assertEquals(10, stockOf(coffee), 0.001);
    }

    @Test
    public void paidSaleIsOfferedForUploadUntilMarkedAndResavingMovesNoStock() throws Exception {
        Transaction transaction = paidSale();
        AppDataSource dataSource = new AppDataSource(context);
        dataSource.open();
        // The offline payload for worker WRK1 is JSON text. Its "transaction" and "cart_list"
        // entries are themselves JSON strings.
        JSONObject post = new JSONObject(dataSource.getTransactionOffline("WRK1"));
        Transaction posted = new Transaction(post.getString("transaction"));
        assertEquals(transaction.getUxid(), posted.getUxid());
        assertEquals(52000, posted.getTotal(), 0.001);
        assertEquals(2, new JSONArray(post.getString("cart_list")).length());

        // FragmentHome after a successful upload
        Transaction uploaded = dataSource.transactionInfoByUxid(transaction.getUxid());
        // Step "1" marks the sale as uploaded, and after that the offline query returns "" for the
        // worker.
        uploaded.setStep("1");
        dataSource.transactionSave(uploaded);
        assertEquals("", dataSource.getTransactionOffline("WRK1"));
        // Resaving keeps the total and takes no stock a second time, so coffee stays at 8.
        assertEquals(52000, dataSource.transactionInfoByUxid(transaction.getUxid()).getTotal(), 0.001);
        dataSource.close();
        assertEquals(8, stockOf(coffee), 0.001);
    }
}
