/*
 * Checks MasterDataSource's local product store. Products saved through productDownloadSave are
 * read back by code, by uxid and as a full list, and pack stock is derived from the saved pack
 * items. Each test opens its own MasterDataSource on the Robolectric application, saves through
 * the download methods, asserts on the reads and closes it. The second test closes and reopens the
 * store to check that the rows outlive a wipe of the cache directory.
 */
package com.peldetor.id.staf.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.peldetor.id.staf.model.Pack;
import com.peldetor.id.staf.model.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Downloaded products stored by productDownloadSave and found again by their scanned code.
 */
@RunWith(RobolectricTestRunner.class)
public class MasterDataSourceProductTest {

    /**
     * Builds a product that differs only in code, name and sale price; type, category, unit, base
     * price 3000 and stock 24 are fixed so the reads below can be checked against known values.
     */
    private static Product product(String code, String name, double salePrice) {
        Product product = new Product();
        product.setType("GOODS");
        product.setCategoryName("MINUMAN");
        product.setCode(code);
        product.setName(name);
        product.setUnit("BTL");
        product.setBasePrice(3000);
        product.setSalePrice(salePrice);
        product.setStockIn(24);
        product.setStockAmount(24);
        return product;
    }

    @Test
    public void downloadedProductIsFoundByCodeAndARedownloadReplacesIt() {
        MasterDataSource master = new MasterDataSource(RuntimeEnvironment.getApplication());
        master.open();
        Product tea = product("8991001", "Teh Botol", 5000);
        master.productDownloadSave(tea);
        master.productDownloadSave(product("8991002", "Air Mineral", 4000));

        Product found = master.productInfoByCode("8991001");
        assertEquals(tea.getUxid(), found.getUxid());
        assertEquals("Teh Botol", found.getName());
        assertEquals("MINUMAN", found.getCategoryName());
        assertEquals("BTL", found.getUnit());
        assertEquals(3000, found.getBasePrice(), 0.001);
        assertEquals(5000, found.getSalePrice(), 0.001);
        assertEquals(24, found.getStockAmount(), 0.001);
        // A code that was never saved gives back a product with an empty name rather than null, so
        // the read can be followed by field access without a null check.
        assertEquals("", master.productInfoByCode("8990000").getName());

        // same uxid: the row is updated in place
        tea.setSalePrice(5500);
        master.productDownloadSave(tea);
        assertEquals(5500, master.productInfoByCode("8991001").getSalePrice(), 0.001);

        // the server re-created the product under a new uxid with the same code: the old row goes
        Product teaAgain = product("8991001", "Teh Botol 350ml", 6000);
        master.productDownloadSave(teaAgain);
        Product replaced = master.productInfoByCode("8991001");
        assertEquals(teaAgain.getUxid(), replaced.getUxid());
        assertEquals("Teh Botol 350ml", replaced.getName());
        // The old uxid now reads back empty, and the list holds two rows, the new tea row and the
        // water row, so the replacement removed the old row instead of adding a third.
        assertEquals("", master.productInfoByUxid(tea.getUxid()).getName());
        assertEquals(2, master.productListAll().size());
        master.close();
    }

    @Test
    public void storedProductsStayWhenTheSystemClearsTheAppCache() {
        Application app = RuntimeEnvironment.getApplication();
        MasterDataSource master = new MasterDataSource(app);
        master.open();
        master.productDownloadSave(product("8991001", "Teh Botol", 5000));
        master.close();

        // Android may delete the files in the cache directory when storage runs low
        for (File file : app.getCacheDir().listFiles()) file.delete();

        master = new MasterDataSource(app);
        master.open();
        // The row is still read after every cache file is gone, so the store must keep its data
        // outside the cache directory.
        assertEquals("Teh Botol", master.productInfoByCode("8991001").getName());
        master.close();
    }

    @Test
    public void aPackWhoseFirstItemIsOutOfStockHasNoStock() {
        MasterDataSource master = new MasterDataSource(RuntimeEnvironment.getApplication());
        master.open();
        Product bundle = product("8990100", "Paket Sarapan", 8000);
        bundle.setType("PACK");
        master.productDownloadSave(bundle);
        Product tea = product("8991001", "Teh Botol", 5000);
        tea.setStockAmount(0);
        master.productDownloadSave(tea);
        Product water = product("8991002", "Air Mineral", 4000);
        master.productDownloadSave(water);
        for (Product item : new Product[] {tea, water}) {
            Pack pack = new Pack();
            pack.setProductUxid(bundle.getUxid());
            pack.setItemProductUxid(item.getUxid());
            pack.setItemProductAmount(1);
            master.packDownloadSave(pack);
        }

        // Water alone has 24 in stock, so a pack stock taken from any in-stock item would be 24
        // for a pack of one of each; the expected 0 means the item with no stock holds the whole
        // pack at zero.
        assertEquals(0, master.packStockInfo(bundle.getUxid()).getStockAmount(), 0.001);
        master.close();
    }
}
