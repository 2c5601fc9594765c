/*
 * These tests each run on a bare AppCompatActivity and open a form or dialog directly, with no
 * main activity behind it. The first writes two sales to the local database and checks that the
 * offline cart line form offers the customer's earlier price and applies it. The second checks how
 * the online cart line form keeps a money discount in step with the line's amount. The third
 * points the download at a path the stub server does not serve and waits for the download dialog
 * to close.
 */
package com.peldetor.id.staf.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.widget.Switch;
import com.norritec.myutils.AppPreferences;
import com.peldetor.id.staf.R;
import com.peldetor.id.staf.ServerTestBase;
import com.peldetor.id.staf.controller.DownloadData;
import com.peldetor.id.staf.controller.SellCartEditForm;
import com.peldetor.id.staf.database.AppDataSource;
import com.peldetor.id.staf.model.Cart;
import com.peldetor.id.staf.model.Product;
import com.peldetor.id.staf.model.Transaction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ShopServer;

/** The offline cart line form's price history: the customer's earlier prices from the local database. */
@RunWith(RobolectricTestRunner.class)
public class OfflineSellCartEditFormTest {

    /**
     * The helper builds a SELL transaction for customer CUS1, numbered by the data source, and
     * saves it before adding the product. It returns the transaction taken from the cart result,
     * which callers may change and save again.
     */
    private static Transaction sale(AppDataSource ds, Product product) {
        Transaction t = new Transaction();
        t.setNumber(ds.numberSell());
        t.setType("SELL");
        t.setCustomerUxid("CUS1");
        ds.transactionSave(t);
        return ds.cartAddProduct(t, product).getTransaction();
    }

    @Test
    public void historyButtonListsTheCustomersEarlierPriceAndAppliesIt() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AppDataSource ds = new AppDataSource(activity);
        ds.open();
        Product product = new Product();
        product.setType("GOODS");
        product.setName("Kopi");
        product.setSalePrice(7000);
        Transaction earlier = sale(ds, product);
        // The first sale is marked OK and saved again, which is the one earlier price the history
        // must list.
        earlier.setStatus("OK");
        ds.transactionSave(earlier);
        // The price is raised before the second sale, so the open line's 8000 differs from the
        // 7000 in the history.
        product.setSalePrice(8000);
        Cart line = ds.cartListAllByTransactionUxid(sale(ds, product).getUxid()).getFirst();
        // The database is closed before the form opens, and the form reads the history on its own.
        ds.close();

        new OfflineSellCartEditForm(activity).open(line, transactionCarts -> { });
        Dialog form = (Dialog) ShadowDialog.getLatestDialog();
        EditText price = form.findViewById(R.id.edtCartProductSalePrice);
        // This form groups thousands with a comma, unlike the dot the online screens use.
        assertEquals("8,000", price.getText().toString());

        form.findViewById(R.id.buttonCartHistory).performClick();
        ListView history = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        assertEquals(1, history.getAdapter().getCount());
        history.performItemClick(null, 0, 0);
        // Picking the single history row puts its 7000 into the price field of the form that is
        // still open.
        assertEquals("7,000", price.getText().toString());
    }

    /** The online cart line form: a money discount typed after switching from percentage follows the amount. */
    @Test
    public void moneyDiscountChosenOnThePercentageLineFollowsTheAmount() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new AppPreferences(activity).saveString("login_detail", "{\"staf_role_change_discount\":\"1\"}");
        Cart line = new Cart();
        line.setDiscountType("PERCENTAGE");
        line.setAmount(2);
        line.setProductSalePrice(10000);

        new SellCartEditForm(activity).open(line, (transaction, carts) -> { });
        Dialog form = (Dialog) ShadowDialog.getLatestDialog();
        ((Switch) form.findViewById(R.id.swCartDiscountType)).setChecked(false);
        EditText perItem = form.findViewById(R.id.edtCartDiscountItemValue);
        // Each field is focused before it is typed into, the same way a user would change it.
        perItem.requestFocus();
        perItem.setText("500");
        // 500 off per item on an amount of 2 gives a line discount of 1,000.
        assertEquals("1,000", ((EditText) form.findViewById(R.id.edtCartDiscountValue)).getText().toString());
        EditText amount = form.findViewById(R.id.edtCartAmount);
        amount.requestFocus();
        amount.setText("4");

        // Raising the amount to 4 recomputes the line discount from the per-item value: 500 × 4 =
        // 2,000.
        assertEquals("2,000", ((EditText) form.findViewById(R.id.edtCartDiscountValue)).getText().toString());
    }

    /** A download step that the server answers with an error ends the download and closes its dialog. */
    @Test
    public void downloadStepAnsweredWithAnErrorClosesTheDownloadDialog() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ShopServer server = new ShopServer();
        server.start(0);
        try {
            // A base path the server does not serve, so the first step is answered 404.
            new AppPreferences(activity).saveString("protocolHost", "http://127.0.0.1:" + server.getPort() + "/staf_api/");
            // The callback does nothing, so the test can only observe the dialog, which must be
            // showing at first.
            new DownloadData(activity).openSlow(() -> { });
            android.app.Dialog download = ShadowDialog.getLatestDialog();
            assertTrue(download.isShowing());
            // The test passes once the error answer has closed the dialog, and waitUntil polls for
            // that.
            ServerTestBase.waitUntil(() -> !download.isShowing());
        } finally {
            // Stopped in finally so the port is freed even if the dialog never closes.
            server.stop();
        }
    }
}
