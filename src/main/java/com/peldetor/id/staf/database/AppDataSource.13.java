package com.peldetor.id.staf.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.peldetor.id.staf.model.Cart;
import com.peldetor.id.staf.model.Customer;
import com.peldetor.id.staf.model.Pack;
import com.peldetor.id.staf.model.Supplier;
import com.norritec.myutils.StringFunc;

import java.util.LinkedList;

/**
 * Data source for app database. Use it to access data from databases.
 */
public class AppDataSource {
    // Database fields
    private SQLiteDatabase mSQLiteDatabase;
    Context mContext;

    // Creates or updates the pack item carts of a cart and optionally updates the stock of the items
    public void cartPackRefresh(Cart cartCalc, boolean updateStock) {
        // The pack definitions come from the master database, which is opened and closed here
        // before any cart row is written.
        MasterDataSource masterDataSource = new MasterDataSource(mContext);
        masterDataSource.open();
        // An empty list means the loop body never runs.
        LinkedList<Pack> itemCart = masterDataSource.packListAllByProductUxid(cartCalc.getProductUxid());
        masterDataSource.close();
        for (int i = 0; i < itemCart.size(); i++) {
            Pack packCalc = itemCart.get(i);
            // A pack item row is keyed by the parent cart uxid plus the item product uxid. If it
            // exists it is updated in place; otherwise a new row is inserted, so calling this
            // again does not duplicate items.
            if (cartExistsParentUxidAndProductUxid(cartCalc.getUxid(), packCalc.getItemProductUxid())) {
                // The item amount is the per-pack quantity scaled by the parent amount. For
                // example, 3 units per pack in a cart of 2 packs gives 6.
                Double amount = StringFunc.diKali(packCalc.getItemProductAmount(), cartCalc.getAmount());

                // Defining Updates
                ContentValues detailsUpdate = new ContentValues();
                // Only the amount, time, location and status follow the parent on refresh.
                // Product, flow and type stay as they were when the row was first inserted.
                detailsUpdate.put("cart_amount", amount);
                detailsUpdate.put("cart_hour", cartCalc.getHour());
                detailsUpdate.put("cart_day", cartCalc.getDay());
                detailsUpdate.put("cart_month", cartCalc.getMonth());
                detailsUpdate.put("cart_year", cartCalc.getYear());
                detailsUpdate.put("cart_timestamp", cartCalc.getTimestamp());
                detailsUpdate.put("cart_latitude", cartCalc.getLatitude());
                detailsUpdate.put("cart_longitude", cartCalc.getLongitude());
                detailsUpdate.put("cart_status", cartCalc.getStatus());

                // Updating cart WHERE cart_parent_uxid and cart_product_uxid are matched
                mSQLiteDatabase.update("table_cart", detailsUpdate, "cart_parent_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(cartCalc.getUxid())) + " AND " + "cart_product_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(packCalc.getItemProductUxid())), null);

                // The row is read back after the update, so the stock change uses the stored flow,
                // product and amount of the existing pack row rather than the values just
                // computed.
                Cart cartNew = cartExistsParentUxidAndProductUxidInfo(cartCalc.getUxid(), packCalc.getItemProductUxid());
                // Stock moves only when the parent status is "OK" and the caller asked for it;
                // other statuses still write the rows but leave stock untouched.
                if (cartNew.getStatus().equals("OK") && updateStock) {
                    // A separate master connection is opened for each stock change and closed
                    // right after it.
                    MasterDataSource masterDsStock = new MasterDataSource(mContext);
                    masterDsStock.open();
                    if (cartNew.getFlow().equals("IN")) {
                        masterDsStock.productUpdateStock(cartNew.getProductUxid(), cartNew.getAmount(), "IN");
                    }
                    if (cartNew.getFlow().equals("OUT")) {
                        masterDsStock.productUpdateStock(cartNew.getProductUxid(), cartNew.getAmount(), "OUT");
                    }
                    masterDsStock.close();
                }
            } else {
                Double amount = StringFunc.diKali(packCalc.getItemProductAmount(), cartCalc.getAmount());
                Cart cartNew = new Cart();
                cartNew.setTransactionUxid(cartCalc.getTransactionUxid());
                // The parent link is what cartDeleteByUxid and the update branch above use to find
                // these rows again.
                cartNew.setParentUxid(cartCalc.getUxid());
                // The "PACK" group keeps these rows out of queries that filter on cart_group
                // 'TRS', such as cartListAllByTransactionUxid and cartExists.
                cartNew.setGroup("PACK");
                cartNew.setType(cartCalc.getType());
                // The flow is set from the parent type: SELL and RBUY take stock OUT, while RSELL
                // and BUY bring it IN. Any other type leaves the flow unset, so the stock step
                // below matches neither IN nor OUT and changes nothing.
                if (cartCalc.getType().equals("SELL")) {
                    cartNew.setFlow("OUT");
                    cartNew.setDetail("Penjualan Produk Paket");
                } else if (cartCalc.getType().equals("RSELL")) {
                    cartNew.setFlow("IN");
                    cartNew.setDetail("Retur Penjualan Produk Paket");
                } else if (cartCalc.getType().equals("BUY")) {
                    cartNew.setFlow("IN");
                    cartNew.setDetail("Pembelian Produk Paket");
                } else if (cartCalc.getType().equals("RBUY")) {
                    cartNew.setFlow("OUT");
                    cartNew.setDetail("Retur Pembelian Produk Paket");
                }
                cartNew.setProductType(packCalc.getItemProductType());
                cartNew.setProductUxid(packCalc.getItemProductUxid());
                cartNew.setProductName(packCalc.getItemProductName());
                cartNew.setProductUnit(packCalc.getItemProductUnit());
                cartNew.setAmount(amount);
                cartNew.setHour(cartCalc.getHour());
                cartNew.setDay(cartCalc.getDay());
                cartNew.setMonth(cartCalc.getMonth());
                cartNew.setYear(cartCalc.getYear());
                cartNew.setLatitude(cartCalc.getLatitude());
                cartNew.setLongitude(cartCalc.getLongitude());
                cartNew.setTimestamp(cartCalc.getTimestamp());
                cartNew.setStatus(cartCalc.getStatus());
                // Every column is written, including fields the new Cart never had set, so the row
                // carries the Cart defaults for price, discount, worker and party fields.
                ContentValues dataCart = new ContentValues();
                dataCart.put("cart_transaction_uxid", cartNew.getTransactionUxid());
                dataCart.put("cart_parent_uxid", cartNew.getParentUxid());
                dataCart.put("cart_group", cartNew.getGroup());
                dataCart.put("cart_tree", cartNew.getTree());
                dataCart.put("cart_type", cartNew.getType());
                dataCart.put("cart_flow", cartNew.getFlow());
                dataCart.put("cart_uxid", cartNew.getUxid());
                dataCart.put("cart_token", cartNew.getToken());
                dataCart.put("cart_worker_type", cartNew.getWorkerType());
                dataCart.put("cart_worker_uxid", cartNew.getWorkerUxid());
                dataCart.put("cart_worker_realname", cartNew.getWorkerRealname());
                dataCart.put("cart_customer_uxid", cartNew.getCustomerUxid());
                dataCart.put("cart_customer_realname", cartNew.getCustomerRealname());
                dataCart.put("cart_supplier_uxid", cartNew.getSupplierUxid());
                dataCart.put("cart_supplier_realname", cartNew.getSupplierRealname());
                dataCart.put("cart_product_type", cartNew.getProductType());
                dataCart.put("cart_product_uxid", cartNew.getProductUxid());
                dataCart.put("cart_product_code", cartNew.getProductCode());
                dataCart.put("cart_product_name", cartNew.getProductName());
                dataCart.put("cart_product_unit", cartNew.getProductUnit());
                dataCart.put("cart_product_weight", cartNew.getProductWeight());
                dataCart.put("cart_product_base_price", cartNew.getProductBasePrice());
                dataCart.put("cart_product_sale_price", cartNew.getProductSalePrice());
                dataCart.put("cart_product_discount_type", cartNew.getProductDiscountType());
                dataCart.put("cart_product_discount_value", cartNew.getProductDiscountValue());
                dataCart.put("cart_amount", cartNew.getAmount());
                dataCart.put("cart_weight", cartNew.getWeight());
                dataCart.put("cart_base_value", cartNew.getBaseValue());
                dataCart.put("cart_sale_value", cartNew.getSaleValue());
                dataCart.put("cart_discount_type", cartNew.getDiscountType());
                dataCart.put("cart_discount_value", cartNew.getDiscountValue());
                dataCart.put("cart_discount_price_unit", cartNew.getDiscountPriceUnit());
                dataCart.put("cart_discount_price_total", cartNew.getDiscountPriceTotal());
                dataCart.put("cart_base_total", cartNew.getBaseTotal());
                dataCart.put("cart_sale_total", cartNew.getSaleTotal());
                dataCart.put("cart_profit", cartNew.getProfit());
                dataCart.put("cart_hour", cartNew.getHour());
                dataCart.put("cart_day", cartNew.getDay());
                dataCart.put("cart_month", cartNew.getMonth());
                dataCart.put("cart_year", cartNew.getYear());
                dataCart.put("cart_timestamp", cartNew.getTimestamp());
                dataCart.put("cart_latitude", cartNew.getLatitude());
                dataCart.put("cart_longitude", cartNew.getLongitude());
                dataCart.put("cart_note", cartNew.getNote());
                dataCart.put("cart_detail", cartNew.getDetail());
                dataCart.put("cart_status", cartNew.getStatus());
                dataCart.put("cart_manual_edit", cartNew.getManualEdit());
                mSQLiteDatabase.insert("table_cart", null, dataCart);
                // The check uses the status copied from the parent, so a pack row counts toward
                // stock under the same rule as the update branch.
                if (cartNew.getStatus().equals("OK") && updateStock) {
                    MasterDataSource masterDsStock = new MasterDataSource(mContext);
                    masterDsStock.open();
                    if (cartNew.getFlow().equals("IN")) {
                        masterDsStock.productUpdateStock(cartNew.getProductUxid(), cartNew.getAmount(), "IN");
                    }
                    if (cartNew.getFlow().equals("OUT")) {
                        masterDsStock.productUpdateStock(cartNew.getProductUxid(), cartNew.getAmount(), "OUT");
                    }
                    masterDsStock.close();
                }
            }
            cartCalc.getStatus().equals("OK");
        }
    }

    /**
     * Deletes every row of the transaction, both 'TRS' and pack rows, without adjusting stock.
     */
    public void cartDeleteByTransactionUxid(String transactionUxid){
        mSQLiteDatabase.delete("table_cart", "cart_transaction_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(transactionUxid)), null);
    }

    /**
     * LIMIT 1 keeps the cursor to at most one row, so the count is only 0 or 1.
     */
    public boolean cartExistsByUxid(String cartUxid) {
        boolean exist = false;
        // Read data
        String countQuery = "SELECT * FROM " + "table_cart"
                + " WHERE " + "cart_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(cartUxid))
                + " LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(countQuery, null);
        int count = cursor.getCount();
        if (count > 0) {
            exist = true;
        }
        cursor.close();
        return exist;
    }

    /**
     * Only rows in group 'TRS' match, so the pack item rows of a transaction are never reported
     * here.
     */
    public boolean cartExists(String transMainUxid, String productUxid) {
        boolean exist = false;
        // Read data
        String countQuery = "SELECT * FROM " + "table_cart"
                + " WHERE " + "cart_group" + "=" + "'" + "TRS" + "'"
                + " AND " + "cart_transaction_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(transMainUxid))
                + " AND " + "cart_product_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(productUxid))
                + " LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(countQuery, null);
        int count = cursor.getCount();
        if (count > 0) {
            exist = true;
        }
        cursor.close();
        return exist;
    }

    /**
     * Returns a fresh empty Cart when nothing matches, so callers must tell "not found" apart by
     * its fields rather than by null.
     */
    public Cart cartExistsInfo(String transMainUxid, String productUxid) {
        Cart cartItem = new Cart();
        // Read data
        String countQuery = "SELECT * FROM " + "table_cart"
                + " WHERE " + "cart_group" + "=" + "'" + "TRS" + "'"
                + " AND " + "cart_transaction_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(transMainUxid))
                + " AND " + "cart_product_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(productUxid))
                + " LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(countQuery, null);
        int count = cursor.getCount();
        if (count > 0) {
            cursor.moveToFirst();
            cartItem = cursorToCart(cursor);
        }
        cursor.close();
        return cartItem;
    }

    /**
     * No group filter is applied, so this matches the pack item rows created under a parent cart.
     */
    public boolean cartExistsParentUxidAndProductUxid(String parentUxid, String productUxid) {
        boolean exist = false;
        // Read data
        String countQuery = "SELECT * FROM " + "table_cart"
                + " WHERE " + "cart_parent_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(parentUxid))
                + " AND " + "cart_product_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(productUxid))
                + " LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(countQuery, null);
        int count = cursor.getCount();
        if (count > 0) {
            exist = true;
        }
        cursor.close();
        return exist;
    }

    /**
     * Like cartExistsInfo, this returns an empty Cart when no row matches.
     */
    public Cart cartExistsParentUxidAndProductUxidInfo(String parentUxid, String productUxid) {
        Cart cartItem = new Cart();
        // Read data
        String countQuery = "SELECT * FROM " + "table_cart"
                + " WHERE " + "cart_parent_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(parentUxid))
                + " AND " + "cart_product_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(productUxid))
                + " LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(countQuery, null);
        int count = cursor.getCount();
        if (count > 0) {
            cursor.moveToFirst();
            cartItem = cursorToCart(cursor);
        }
        cursor.close();
        return cartItem;
    }

    /**
     * Returns an empty Cart when the uxid is unknown, never null.
     */
    public Cart cartInfoByUxid(String cartUxid) {
        Cart cartItem = new Cart();
        // Read data
        String countQuery = "SELECT * FROM " + "table_cart"
                + " WHERE " + "cart_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(cartUxid))
                + " LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(countQuery, null);
        int count = cursor.getCount();
        if (count > 0) {
            cursor.moveToFirst();
            cartItem = cursorToCart(cursor);
        }
        cursor.close();
        return cartItem;
    }

    public void cartDeleteByUxid(String cartUxid) {
        // The row is loaded before deletion because afterwards its flow, amount and product can no
        // longer be read.
        Cart cartItem = cartInfoByUxid(cartUxid);

        mSQLiteDatabase.delete("table_cart", "cart_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(cartUxid)), null);
        // Pack rows point at their parent through cart_parent_uxid, so deleting a parent also
        // removes the pack item rows created for it by cartPackRefresh.
        mSQLiteDatabase.delete("table_cart", "cart_parent_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(cartUxid)), null);

        // Stock is reversed using the row read before the delete. A missing row gives an empty
        // Cart, so its status must compare cleanly against "OK" for this check to pass.
        if (cartItem.getStatus().equals("OK")) {
            MasterDataSource masterDsStock = new MasterDataSource(mContext);
            masterDsStock.open();
            // A deleted IN row is undone with an OUT movement, and a deleted OUT row with an IN
            // movement, so the product stock returns to its level before the row was counted.
            if (cartItem.getFlow().equals("IN")) {
                masterDsStock.productUpdateStockDelete(cartItem.getProductUxid(), cartItem.getAmount(), "OUT");
            }
            if (cartItem.getFlow().equals("OUT")) {
                masterDsStock.productUpdateStockDelete(cartItem.getProductUxid(), cartItem.getAmount(), "IN");
            }
            masterDsStock.close();
        }
    }

    /**
     * This renames the worker on every cart row that carries the worker's uxid, across all
     * transactions.
     */
    public void cartUpdateWorkerRealname(String workerUxid, String realname) {
        // Defining Updates
        ContentValues detailsUpdate = new ContentValues();
        detailsUpdate.put("cart_worker_realname", realname);
        // Updating cart WHERE worker_uxid are matched
        mSQLiteDatabase.update("table_cart", detailsUpdate, "cart_worker_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(workerUxid)), null);
    }

    /**
     * Only the stored realname copy changes; the uxid link is left as it is.
     */
    public void cartUpdateByCustomer(Customer customer) {
        // Defining Updates
        ContentValues detailsUpdate = new ContentValues();
        detailsUpdate.put("cart_customer_realname", customer.getRealname());
        // Updating cart WHERE customer_uxid are matched
        mSQLiteDatabase.update("table_cart", detailsUpdate, "cart_customer_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(customer.getUxid())), null);
    }

    /**
     * Same pattern as cartUpdateByCustomer, applied to supplier rows.
     */
    public void cartUpdateBySupplier(Supplier supplier) {
        // Defining Updates
        ContentValues detailsUpdate = new ContentValues();
        detailsUpdate.put("cart_supplier_realname", supplier.getRealname());
        // Updating cart WHERE supplier_uxid are matched
        mSQLiteDatabase.update("table_cart", detailsUpdate, "cart_supplier_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(supplier.getUxid())), null);
    }

    // Show list of transaction carts of a transaction, without pack items
    public LinkedList<Cart> cartListAllByTransactionUxid(String transMainUxid) {
        LinkedList<Cart> listItem = new LinkedList<Cart>();

        try {
            Cursor cCart = mSQLiteDatabase.query("table_cart", cartColumns, "cart_group" + "=" + "'" + "TRS" + "'" + " AND " + "cart_transaction_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(transMainUxid)), null, null, null, "cart_id" + " ASC", null);
            // The count check is redundant with moveToFirst, but either one on its own stops the
            // loop for an empty result.
            if (cCart.getCount() > 0) {
                if (cCart.moveToFirst()) {
                    do {
                        listItem.add(cursorToCart(cCart));
                    } while (cCart.moveToNext());
                }
            }
            // The cursor is not closed if cursorToCart throws, because the close sits inside the
            // try rather than in a finally block.
            cCart.close();
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }

        return listItem;
    }

    // Show list of all carts including pack
    public LinkedList<Cart> cartListAllAndPackByTransactionUxid(String transactionUxid) {
        LinkedList<Cart> listItem = new LinkedList<Cart>();
        try {
            Cursor cCart = mSQLiteDatabase.query("table_cart", cartColumns, "cart_transaction_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(transactionUxid)), null, null, null, "cart_id" + " ASC", null);
            if (cCart.getCount() > 0) {
                if (cCart.moveToFirst()) {
                    do {
                        listItem.add(cursorToCart(cCart));
                    } while (cCart.moveToNext());
                }
            }
            cCart.close();
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
        return listItem;
    }

    // Show list of cart by product uxid
    public LinkedList<Cart> cartListPartByProductUxid(String productUxid, int offset) {
        LinkedList<Cart> listItem = new LinkedList<Cart>();
        // The page size is fixed here and also in the other paged lists, so callers stepping the
        // offset must use the same value.
        int countResult = 30;
        try {
            // The LIMIT string takes the form "offset,count". For example, offset 60 gives
            // "60,30", which is rows 61 to 90.
            Cursor cCart = mSQLiteDatabase.query("table_cart", cartColumns, "cart_product_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(productUxid)), null, null, null, "cart_timestamp" + " DESC", String.valueOf(offset) + "," + countResult);
            if (cCart.getCount() > 0) {
                if (cCart.moveToFirst()) {
                    do {
                        listItem.add(cursorToCart(cCart));
                    } while (cCart.moveToNext());
                }
            }
            cCart.close();
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
        return listItem;
    }

    // Show list of cart by product uxid and start end date
    public LinkedList<Cart> cartListPartByProductUxidStartEnd(String productUxid, int startTimestamp, int endTimestamp, int offset) {
        LinkedList<Cart> listItem = new LinkedList<Cart>();
        int countResult = 30;
        try {
            Cursor cCart = mSQLiteDatabase.query("table_cart", cartColumns,
                    "cart_product_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(productUxid)) +
                            " AND " + "cart_timestamp" + ">=" + startTimestamp +
                            " AND " + "cart_timestamp" + "<=" + endTimestamp
                    , null, null, null, "cart_timestamp" + " DESC", String.valueOf(offset) + "," + countResult);
            if (cCart.getCount() > 0) {
                if (cCart.moveToFirst()) {
                    do {
                        listItem.add(cursorToCart(cCart));
                    } while (cCart.moveToNext());
                }
            }
            cCart.close();
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
        return listItem;
    }

    // Show list of all carts with limit for pagination
    public LinkedList<Cart> cartListPartByAll(int offset) {
        LinkedList<Cart> listItem = new LinkedList<Cart>();
        int countResult = 30;
        try {
            Cursor cCart = mSQLiteDatabase.query("table_cart", cartColumns, null, null, null, null, "cart_timestamp" + " DESC", String.valueOf(offset) + "," + countResult);
            if (cCart.getCount() > 0) {
                if (cCart.moveToFirst()) {
                    do {
                        listItem.add(cursorToCart(cCart));
                    } while (cCart.moveToNext());
                }
            }
            cCart.close();
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
        return listItem;
    }

    // Show list of all carts with between start end timestamp
    public LinkedList<Cart> cartListPartByAllStartEnd(int startTimestamp, int endTimestamp, int offset) {
        LinkedList<Cart> listItem = new LinkedList<Cart>();
        int countResult = 30;
        try {
            Cursor cCart = mSQLiteDatabase.query("table_cart", cartColumns,
                    "cart_timestamp" + ">=" + startTimestamp +
                            " AND " + "cart_timestamp" + "<=" + endTimestamp
                    , null, null, null, "cart_timestamp" + " DESC", String.valueOf(offset) + "," + countResult);
            if (cCart.getCount() > 0) {
                if (cCart.moveToFirst()) {
                    do {
                        listItem.add(cursorToCart(cCart));
                    } while (cCart.moveToNext());
                }
            }
            cCart.close();
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
        return listItem;
    }

    // Show list of stock history for product by product uxid
    public LinkedList<Cart> cartStockHistoryListPartByProductUxid(String productUxid, int offset) {
        LinkedList<Cart> listItem = new LinkedList<Cart>();
        int countResult = 30;
        try {
            Cursor cCart = mSQLiteDatabase.query("table_cart", cartColumns, "cart_status" + "=" + "'OK' AND " + "cart_product_type" + "=" + "'GOODS' AND " + "cart_product_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(productUxid)), null, null, null, "cart_timestamp" + " DESC", String.valueOf(offset) + "," + countResult);
            if (cCart.getCount() > 0) {
                if (cCart.moveToFirst()) {
                    do {
                        listItem.add(cursorToCart(cCart));
                    } while (cCart.moveToNext());
                }
            }
            cCart.close();
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
        return listItem;
    }

    // Show list of stock history for product by product uxid and start and end timestamp
    public LinkedList<Cart> cartStockHistoryListPartByProductUxidStartEnd(String productUxid, int startTimestamp, int endTimestamp, int offset) {
        LinkedList<Cart> listItem = new LinkedList<Cart>();
        int countResult = 30;
        try {
            Cursor cCart = mSQLiteDatabase.query("table_cart", cartColumns,
                    "cart_status" + "=" + "'OK'" +
                            " AND " + "cart_product_type" + "=" + "'GOODS" + "'" +
                            " AND " + "cart_product_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(productUxid)) +
                            " AND " + "cart_timestamp" + ">=" + startTimestamp +
                            " AND " + "cart_timestamp" + "<=" + endTimestamp
                    , null, null, null, "cart_timestamp" + " DESC", String.valueOf(offset) + "," + countResult);
            if (cCart.getCount() > 0) {
                if (cCart.moveToFirst()) {
                    do {
                        listItem.add(cursorToCart(cCart));
                    } while (cCart.moveToNext());
                }
            }
            cCart.close();
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
        return listItem;
    }

    // Show list of stock history for all products
    public LinkedList<Cart> cartStockHistoryListPartByAll(int offset) {
        LinkedList<Cart> listItem = new LinkedList<Cart>();
        int countResult = 30;
        try {
            Cursor cCart = mSQLiteDatabase.query("table_cart", cartColumns, "cart_status" + "=" + "'OK' AND " + "cart_product_type" + "=" + "'GOODS'", null, null, null, "cart_timestamp" + " DESC", String.valueOf(offset) + "," + countResult);
            if (cCart.getCount() > 0) {
                if (cCart.moveToFirst()) {
                    do {
                        listItem.add(cursorToCart(cCart));
                    } while (cCart.moveToNext());
                }
            }
            cCart.close();
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
        return listItem;
    }

    // Show list of stock history for all product with start and end timestamp
    public LinkedList<Cart> cartStockHistoryListPartByAllStartEnd(int startTimestamp, int endTimestamp, int offset) {
        LinkedList<Cart> listItem = new LinkedList<Cart>();
        int countResult = 30;
        try {
            Cursor cCart = mSQLiteDatabase.query("table_cart", cartColumns,
                    "cart_status" + "=" + "'OK' AND " + "cart_product_type" + "=" + "'GOODS" + "'" + " AND "
                            + "cart_timestamp" + ">=" + startTimestamp +
                            " AND " + "cart_timestamp" + "<=" + endTimestamp
                    , null, null, null, "cart_timestamp" + " DESC", String.valueOf(offset) + "," + countResult);
            if (cCart.getCount() > 0) {
                if (cCart.moveToFirst()) {
                    do {
                        listItem.add(cursorToCart(cCart));
                    } while (cCart.moveToNext());
                }
            }
            cCart.close();
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
        return listItem;
    }

    // Show list of stock opname history for product by product uxid
    public LinkedList<Cart> cartStockOpnameListPartByProductUxid(String productUxid, int offset) {
        LinkedList<Cart> listItem = new LinkedList<Cart>();
        int countResult = 30;
        try {
            Cursor cCart = mSQLiteDatabase.query("table_cart", cartColumns, "cart_status" + "=" + "'OK' AND " + "cart_type" + "=" + "'STOCK_OPNAME' AND " + "cart_product_type" + "=" + "'GOODS' AND " + "cart_product_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(productUxid)), null, null, null, "cart_timestamp" + " DESC", String.valueOf(offset) + "," + countResult);
            if (cCart.getCount() > 0) {
                if (cCart.moveToFirst()) {
                    do {
                        listItem.add(cursorToCart(cCart));
                    } while (cCart.moveToNext());
                }
            }
            cCart.close();
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
        return listItem;
    }

    // Show list of stock opname history for product by product uxid and start and end timestamp
    public LinkedList<Cart> cartStockOpnameListPartByProductUxidStartEnd(String productUxid, int startTimestamp, int endTimestamp, int offset) {
        LinkedList<Cart> listItem = new LinkedList<Cart>();
        int countResult = 30;
        try {
            Cursor cCart = mSQLiteDatabase.query("table_cart", cartColumns,
                    "cart_status" + "=" + "'OK'" +
                            " AND " + "cart_type" + "=" + "'STOCK_OPNAME'" +
                            " AND " + "cart_product_type" + "=" + "'GOODS" + "'" +
                            " AND " + "cart_product_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(productUxid)) +
                            " AND " + "cart_timestamp" + ">=" + startTimestamp +
                            " AND " + "cart_timestamp" + "<=" + endTimestamp
                    , null, null, null, "cart_timestamp" + " DESC", String.valueOf(offset) + "," + countResult);
            if (cCart.getCount() > 0) {
                if (cCart.moveToFirst()) {
                    do {
                        listItem.add(cursorToCart(cCart));
                    } while (cCart.moveToNext());
                }
            }
            cCart.close();
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
        return listItem;
    }

    // Show list of stock opname history for all products
    public LinkedList<Cart> cartStockOpnameListPartByAll(int offset) {
        LinkedList<Cart> listItem = new LinkedList<Cart>();
        int countResult = 30;
        try {
            Cursor cCart = mSQLiteDatabase.query("table_cart", cartColumns, "cart_status" + "=" + "'OK' AND " + "cart_type" + "=" + "'STOCK_OPNAME' AND " + "cart_product_type" + "=" + "'GOODS'", null, null, null, "cart_timestamp" + " DESC", String.valueOf(offset) + "," + countResult);
            if (cCart.getCount() > 0) {
                if (cCart.moveToFirst()) {
                    do {
                        listItem.add(cursorToCart(cCart));
                    } while (cCart.moveToNext());
                }
            }
            cCart.close();
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
        return listItem;
    }
}
