package com.peldetor.id.staf.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.peldetor.id.staf.model.Cart;
import com.peldetor.id.staf.model.Product;
import com.peldetor.id.staf.model.Transaction;
import com.peldetor.id.staf.model.TransactionCarts;
import com.norritec.myutils.StringFunc;

/**
 * Cart rows for a transaction live in "table_cart" and are keyed by transaction uxid plus product
 * uxid. The swEmptyStockStatus switch starts true, which skips every stock limit and empty-stock
 * substitution below until it is set false.
 */
public class AppDataSource {
    Context mContext;
    private SQLiteDatabase mSQLiteDatabase;
    boolean swEmptyStockStatus = true;

    /**
     * Adds one unit of a product to the transaction's cart. A new row is inserted if none exists;
     * otherwise the existing row's amount is raised by one and handed to cartUpdate.
     */
    public TransactionCarts cartAddProduct(Transaction transaction, Product product) {
        Product mProduct = product;

        // A PACK product is replaced by the result of packStockInfo before the cart lookup. From
        // here on, the cart key and the stock amount both come from that result rather than from
        // the argument.
        if (product.getType().equals("PACK")) {
            MasterDataSource mDataSource = new MasterDataSource(mContext);
            mDataSource.open();
            mProduct = mDataSource.packStockInfo(product.getUxid());
            mDataSource.close();
        }

        // The existence check must run after the PACK lookup. Otherwise the key could differ from
        // the uxid that is stored in the row.
        if (!cartExists(transaction.getUxid(), mProduct.getUxid())) {
            Cart mCart = new Cart();
            mCart.setTransactionUxid(transaction.getUxid());
            mCart.setGroup("TRS");
            mCart.setType(transaction.getType());
            mCart.setProductType(mProduct.getType());
            mCart.setProductUxid(mProduct.getUxid());
            mCart.setProductCode(mProduct.getCode());
            mCart.setProductName(mProduct.getName());
            mCart.setProductUnit(mProduct.getUnit());
            mCart.setProductWeight(mProduct.getWeight());
            mCart.setProductBasePrice(mProduct.getBasePrice());
            mCart.setProductSalePrice(mProduct.getSalePrice());
            mCart.setProductDiscountType(mProduct.getDiscountType());
            mCart.setProductDiscountValue(mProduct.getDiscountValue());
            mCart.setAmount(1);

            // Only SELL and RSELL carts copy the product discount onto the line. Other types keep
            // the Cart defaults, and the discount step below is skipped for them.
            if (mCart.getType().equals("SELL") || mCart.getType().equals("RSELL")) {
                // DISKON PENJUALAN REKAP (TOTAL)
                String recapDiscountType = mProduct.getDiscountType();
                double recapDiscountValue = mProduct.getDiscountValue();
                mCart.setDiscountType(recapDiscountType);
                mCart.setDiscountValue(recapDiscountValue);
            }

            // IF PRODUK BERSTATUS PACK MAKA BATASI JUMLAH SESUAI STOK --------> START
            if (!swEmptyStockStatus) {
                if (mCart.getType().equals("SELL")) {
                    // This only clamps when the stock is a fraction strictly between 0 and 1. For
                    // example, stock 0.5 gives amount 0.5, while stock 3 leaves the amount at 1.
                    if (mProduct.getType().equals("PACK") && mProduct.getStockAmount() > 0 && mProduct.getStockAmount() < 1) {
                        mCart.setAmount(mProduct.getStockAmount());
                    }
                }
            }
            // IF PRODUK BERSTATUS PACK MAKA BATASI JUMLAH SESUAI STOK --------> FINISH

            double recapWeight = StringFunc.diKali(mCart.getProductWeight(), mCart.getAmount());
            double recapBaseTotal = StringFunc.diKali(mCart.getProductBasePrice(), mCart.getAmount());
            double recapSaleValue = StringFunc.diKali(mCart.getProductSalePrice(), mCart.getAmount());
            double recapSaleTotal = recapSaleValue;
            // Discount totals and profit are set only for SELL and RSELL. For other types, the
            // sale total equals the sale value.
            if (mCart.getType().equals("SELL") || mCart.getType().equals("RSELL")) {
                double recapDiscountPriceUnit = 0;
                double recapDiscountPriceTotal = 0;
                // Percentage example: value 10, sale price 20000, amount 1. The unit discount is
                // 0.10 × 20000 = 2000, and the total is 2000 × 1 = 2000.
                if (mCart.getDiscountType().equals("PERCENTAGE")) {
                    if (mCart.getDiscountValue() > 0) {
                        recapDiscountPriceUnit = StringFunc.diKali(StringFunc.diBagi(mCart.getDiscountValue(), 100), mCart.getProductSalePrice());
                        recapDiscountPriceTotal = StringFunc.diKali(recapDiscountPriceUnit, mCart.getAmount());
                    }
                } else {
                    // A non-percentage value is treated as the discount for the whole line. The
                    // unit share is value / amount, so 3000 over amount 2 gives 1500. The amount >
                    // 0 guard avoids dividing by zero.
                    recapDiscountPriceTotal = mCart.getDiscountValue();
                    if (mCart.getDiscountValue() > 0 && mCart.getAmount() > 0) {
                        recapDiscountPriceUnit = StringFunc.diBagi(mCart.getDiscountValue(), mCart.getAmount());
                    }
                }
                // Profit is the discounted sale total minus the base total. Example: 20000 − 2000
                // − 15000 = 3000.
                recapSaleTotal = StringFunc.diKurangi(recapSaleValue, recapDiscountPriceTotal);
                mCart.setDiscountPriceUnit(recapDiscountPriceUnit);
                mCart.setDiscountPriceTotal(recapDiscountPriceTotal);
                mCart.setProfit(StringFunc.diKurangi(recapSaleTotal, recapBaseTotal));
            }

            mCart.setWeight(recapWeight);
            // Base value and base total hold the same figure, because no discount applies to the
            // base price.
            mCart.setBaseValue(recapBaseTotal);
            mCart.setSaleValue(recapSaleValue);
            mCart.setBaseTotal(recapBaseTotal);
            mCart.setSaleTotal(recapSaleTotal);

            // IF STOK PRODUK KOSONG MAKA GANTI DENGAN ITEM KOSONG --------> START
            if (mCart.getType().equals("SELL") && !swEmptyStockStatus) {
                if (mProduct.getType().equals("GOODS") && mProduct.getStockAmount() <= 0) {
                    // The empty-stock line gets a freshly generated id in place of the product
                    // uxid. Because of that, it never matches the real product in cartExists, so
                    // each further add inserts another row.
                    String emptyID = StringFunc.generateId("PRD");
                    mCart.setProductUxid(emptyID);
                    mCart.setProductCode(emptyID);
                    mCart.setProductName(mProduct.getName() + " -> STOK KOSONG");
                    mCart.setProductWeight(0);
                    mCart.setProductBasePrice(0);
                    mCart.setProductSalePrice(0);
                    mCart.setProductDiscountValue(0);
                    mCart.setAmount(0);
                    mCart.setBaseValue(0);
                    mCart.setSaleValue(0);
                    mCart.setBaseTotal(0);
                    mCart.setSaleTotal(0);
                }
                // PACK stock here comes from packStockInfo, not from the product that was passed
                // in.
                if (mProduct.getType().equals("PACK") && mProduct.getStockAmount() <= 0) {
                    String emptyID = StringFunc.generateId("PRD");
                    mCart.setProductUxid(emptyID);
                    mCart.setProductCode(emptyID);
                    mCart.setProductName(mProduct.getName() + " -> STOK KOSONG");
                    mCart.setProductWeight(0);
                    mCart.setProductBasePrice(0);
                    mCart.setProductSalePrice(0);
                    mCart.setProductDiscountValue(0);
                    mCart.setAmount(0);
                    mCart.setBaseValue(0);
                    mCart.setSaleValue(0);
                    mCart.setBaseTotal(0);
                    mCart.setSaleTotal(0);
                }
            }
            // IF STOK PRODUK KOSONG MAKA GANTI DENGAN ITEM KOSONG --------> FINISH

            ContentValues mValue = new ContentValues();
            mValue.put("cart_transaction_uxid", mCart.getTransactionUxid());
            mValue.put("cart_parent_uxid", mCart.getParentUxid());
            mValue.put("cart_group", mCart.getGroup());
            mValue.put("cart_tree", mCart.getTree());
            mValue.put("cart_type", mCart.getType());
            mValue.put("cart_flow", mCart.getFlow());
            mValue.put("cart_uxid", mCart.getUxid());
            mValue.put("cart_token", mCart.getToken());
            mValue.put("cart_worker_type", mCart.getWorkerType());
            mValue.put("cart_worker_uxid", mCart.getWorkerUxid());
            mValue.put("cart_worker_realname", mCart.getWorkerRealname());
            mValue.put("cart_customer_uxid", mCart.getCustomerUxid());
            mValue.put("cart_customer_realname", mCart.getCustomerRealname());
            mValue.put("cart_supplier_uxid", mCart.getSupplierUxid());
            mValue.put("cart_supplier_realname", mCart.getSupplierRealname());
            mValue.put("cart_product_type", mCart.getProductType());
            mValue.put("cart_product_uxid", mCart.getProductUxid());
            mValue.put("cart_product_code", mCart.getProductCode());
            mValue.put("cart_product_name", mCart.getProductName());
            mValue.put("cart_product_unit", mCart.getProductUnit());
            mValue.put("cart_product_weight", mCart.getProductWeight());
            mValue.put("cart_product_base_price", mCart.getProductBasePrice());
            mValue.put("cart_product_sale_price", mCart.getProductSalePrice());
            mValue.put("cart_product_discount_type", mCart.getProductDiscountType());
            mValue.put("cart_product_discount_value", mCart.getProductDiscountValue());
            mValue.put("cart_amount", mCart.getAmount());
            mValue.put("cart_weight", mCart.getWeight());
            mValue.put("cart_base_value", mCart.getBaseValue());
            mValue.put("cart_sale_value", mCart.getSaleValue());
            mValue.put("cart_discount_type", mCart.getDiscountType());
            mValue.put("cart_discount_value", mCart.getDiscountValue());
            mValue.put("cart_discount_price_unit", mCart.getDiscountPriceUnit());
            mValue.put("cart_discount_price_total", mCart.getDiscountPriceTotal());
            mValue.put("cart_base_total", mCart.getBaseTotal());
            mValue.put("cart_sale_total", mCart.getSaleTotal());
            mValue.put("cart_profit", mCart.getProfit());
            mValue.put("cart_hour", mCart.getHour());
            mValue.put("cart_day", mCart.getDay());
            mValue.put("cart_month", mCart.getMonth());
            mValue.put("cart_year", mCart.getYear());
            mValue.put("cart_timestamp", mCart.getTimestamp());
            mValue.put("cart_latitude", mCart.getLatitude());
            mValue.put("cart_longitude", mCart.getLongitude());
            mValue.put("cart_note", mCart.getNote());
            mValue.put("cart_detail", mCart.getDetail());
            mValue.put("cart_status", mCart.getStatus());
            mValue.put("cart_manual_edit", mCart.getManualEdit());
            // The insert result is not checked. The caller always receives the refreshed
            // transaction, whether or not a row was written.
            mSQLiteDatabase.insert("table_cart", null, mValue);

            return transactionRefresh(transaction);
        } else {
            // The row found by transaction and product uxid is incremented by exactly one unit per
            // call.
            Cart mCart = cartExistsInfo(transaction.getUxid(), mProduct.getUxid());
            mCart.setAmount(StringFunc.diTambah(mCart.getAmount(), 1));

            // IF PRODUK BERSTATUS PACK MAKA BATASI JUMLAH SESUAI STOK --------> START
            if (!swEmptyStockStatus) {
                if (mCart.getType().equals("SELL")) {
                    // When stock limits apply, a PACK amount is capped at the available stock.
                    // Example: amount 4 with stock 3 becomes 3. Stock at or below 0 sets the
                    // amount to 0, so the row stays but counts nothing.
                    if (mProduct.getType().equals("PACK") && mCart.getAmount() > mProduct.getStockAmount()) {
                        if (mProduct.getStockAmount() > 0) {
                            mCart.setAmount(mProduct.getStockAmount());
                        } else {
                            mCart.setAmount(0);
                        }
                    }
                }
            }
            // IF PRODUK BERSTATUS PACK MAKA BATASI JUMLAH SESUAI STOK --------> FINISH

            return cartUpdate(mCart);
        }
    }

    /**
     * Same insert logic as cartAddProduct, except that a product already in the cart is not
     * incremented. Picking it again only refreshes the transaction. Any change to the totals or
     * the empty-stock rules needs to be made in both methods.
     */
    public TransactionCarts cartAddProductFromEtalase(Transaction transaction, Product product) {
        Product mProduct = product;

        if (product.getType().equals("PACK")) {
            MasterDataSource mDataSource = new MasterDataSource(mContext);
            mDataSource.open();
            mProduct = mDataSource.packStockInfo(product.getUxid());
            mDataSource.close();
        }

        // Uses the same key as cartAddProduct, so PACK products are matched by the uxid returned
        // from packStockInfo.
        if (!cartExists(transaction.getUxid(), mProduct.getUxid())) {
            Cart mCart = new Cart();
            mCart.setTransactionUxid(transaction.getUxid());
            mCart.setGroup("TRS");
            mCart.setType(transaction.getType());
            mCart.setProductType(mProduct.getType());
            mCart.setProductUxid(mProduct.getUxid());
            mCart.setProductCode(mProduct.getCode());
            mCart.setProductName(mProduct.getName());
            mCart.setProductUnit(mProduct.getUnit());
            mCart.setProductWeight(mProduct.getWeight());
            mCart.setProductBasePrice(mProduct.getBasePrice());
            mCart.setProductSalePrice(mProduct.getSalePrice());
            mCart.setProductDiscountType(mProduct.getDiscountType());
            mCart.setProductDiscountValue(mProduct.getDiscountValue());
            mCart.setAmount(1);

            if (mCart.getType().equals("SELL") || mCart.getType().equals("RSELL")) {
                // DISKON PENJUALAN REKAP (TOTAL)
                String recapDiscountType = mProduct.getDiscountType();
                double recapDiscountValue = mProduct.getDiscountValue();
                mCart.setDiscountType(recapDiscountType);
                mCart.setDiscountValue(recapDiscountValue);
            }

            // IF PRODUK BERSTATUS PACK MAKA BATASI JUMLAH SESUAI STOK --------> START
            if (!swEmptyStockStatus) {
                if (mCart.getType().equals("SELL")) {
                    // This clamp has the same fractional-stock-only condition as in
                    // cartAddProduct.
                    if (mProduct.getType().equals("PACK") && mProduct.getStockAmount() > 0 && mProduct.getStockAmount() < 1) {
                        mCart.setAmount(mProduct.getStockAmount());
                    }
                }
            }
            // IF PRODUK BERSTATUS PACK MAKA BATASI JUMLAH SESUAI STOK --------> FINISH

            double recapWeight = StringFunc.diKali(mCart.getProductWeight(), mCart.getAmount());
            double recapBaseTotal = StringFunc.diKali(mCart.getProductBasePrice(), mCart.getAmount());
            double recapSaleValue = StringFunc.diKali(mCart.getProductSalePrice(), mCart.getAmount());
            double recapSaleTotal = recapSaleValue;
            if (mCart.getType().equals("SELL") || mCart.getType().equals("RSELL")) {
                double recapDiscountPriceUnit = 0;
                double recapDiscountPriceTotal = 0;
                if (mCart.getDiscountType().equals("PERCENTAGE")) {
                    if (mCart.getDiscountValue() > 0) {
                        recapDiscountPriceUnit = StringFunc.diKali(StringFunc.diBagi(mCart.getDiscountValue(), 100), mCart.getProductSalePrice());
                        recapDiscountPriceTotal = StringFunc.diKali(recapDiscountPriceUnit, mCart.getAmount());
                    }
                } else {
                    recapDiscountPriceTotal = mCart.getDiscountValue();
                    if (mCart.getDiscountValue() > 0 && mCart.getAmount() > 0) {
                        recapDiscountPriceUnit = StringFunc.diBagi(mCart.getDiscountValue(), mCart.getAmount());
                    }
                }
                recapSaleTotal = StringFunc.diKurangi(recapSaleValue, recapDiscountPriceTotal);
                mCart.setDiscountPriceUnit(recapDiscountPriceUnit);
                mCart.setDiscountPriceTotal(recapDiscountPriceTotal);
                mCart.setProfit(StringFunc.diKurangi(recapSaleTotal, recapBaseTotal));
            }

            mCart.setWeight(recapWeight);
            mCart.setBaseValue(recapBaseTotal);
            mCart.setSaleValue(recapSaleValue);
            mCart.setBaseTotal(recapBaseTotal);
            mCart.setSaleTotal(recapSaleTotal);

            // IF STOK PRODUK KOSONG MAKA GANTI DENGAN ITEM KOSONG --------> START
            if (mCart.getType().equals("SELL") && !swEmptyStockStatus) {
                if (mProduct.getType().equals("GOODS") && mProduct.getStockAmount() <= 0) {
                    String emptyID = StringFunc.generateId("PRD");
                    mCart.setProductUxid(emptyID);
                    mCart.setProductCode(emptyID);
                    mCart.setProductName(mProduct.getName() + " -> STOK KOSONG");
                    mCart.setProductWeight(0);
                    mCart.setProductBasePrice(0);
                    mCart.setProductSalePrice(0);
                    mCart.setProductDiscountValue(0);
                    mCart.setAmount(0);
                    mCart.setBaseValue(0);
                    mCart.setSaleValue(0);
                    mCart.setBaseTotal(0);
                    mCart.setSaleTotal(0);
                }
                if (mProduct.getType().equals("PACK") && mProduct.getStockAmount() <= 0) {
                    String emptyID = StringFunc.generateId("PRD");
                    mCart.setProductUxid(emptyID);
                    mCart.setProductCode(emptyID);
                    mCart.setProductName(mProduct.getName() + " -> STOK KOSONG");
                    mCart.setProductWeight(0);
                    mCart.setProductBasePrice(0);
                    mCart.setProductSalePrice(0);
                    mCart.setProductDiscountValue(0);
                    mCart.setAmount(0);
                    mCart.setBaseValue(0);
                    mCart.setSaleValue(0);
                    mCart.setBaseTotal(0);
                    mCart.setSaleTotal(0);
                }
            }
            // IF STOK PRODUK KOSONG MAKA GANTI DENGAN ITEM KOSONG --------> FINISH

            ContentValues mValue = new ContentValues();
            mValue.put("cart_transaction_uxid", mCart.getTransactionUxid());
            mValue.put("cart_parent_uxid", mCart.getParentUxid());
            mValue.put("cart_group", mCart.getGroup());
            mValue.put("cart_tree", mCart.getTree());
            mValue.put("cart_type", mCart.getType());
            mValue.put("cart_flow", mCart.getFlow());
            mValue.put("cart_uxid", mCart.getUxid());
            mValue.put("cart_token", mCart.getToken());
            mValue.put("cart_worker_type", mCart.getWorkerType());
            mValue.put("cart_worker_uxid", mCart.getWorkerUxid());
            mValue.put("cart_worker_realname", mCart.getWorkerRealname());
            mValue.put("cart_customer_uxid", mCart.getCustomerUxid());
            mValue.put("cart_customer_realname", mCart.getCustomerRealname());
            mValue.put("cart_supplier_uxid", mCart.getSupplierUxid());
            mValue.put("cart_supplier_realname", mCart.getSupplierRealname());
            mValue.put("cart_product_type", mCart.getProductType());
            mValue.put("cart_product_uxid", mCart.getProductUxid());
            mValue.put("cart_product_code", mCart.getProductCode());
            mValue.put("cart_product_name", mCart.getProductName());
            mValue.put("cart_product_unit", mCart.getProductUnit());
            mValue.put("cart_product_weight", mCart.getProductWeight());
            mValue.put("cart_product_base_price", mCart.getProductBasePrice());
            mValue.put("cart_product_sale_price", mCart.getProductSalePrice());
            mValue.put("cart_product_discount_type", mCart.getProductDiscountType());
            mValue.put("cart_product_discount_value", mCart.getProductDiscountValue());
            mValue.put("cart_amount", mCart.getAmount());
            mValue.put("cart_weight", mCart.getWeight());
            mValue.put("cart_base_value", mCart.getBaseValue());
            mValue.put("cart_sale_value", mCart.getSaleValue());
            mValue.put("cart_discount_type", mCart.getDiscountType());
            mValue.put("cart_discount_value", mCart.getDiscountValue());
            mValue.put("cart_discount_price_unit", mCart.getDiscountPriceUnit());
            mValue.put("cart_discount_price_total", mCart.getDiscountPriceTotal());
            mValue.put("cart_base_total", mCart.getBaseTotal());
            mValue.put("cart_sale_total", mCart.getSaleTotal());
            mValue.put("cart_profit", mCart.getProfit());
            mValue.put("cart_hour", mCart.getHour());
            mValue.put("cart_day", mCart.getDay());
            mValue.put("cart_month", mCart.getMonth());
            mValue.put("cart_year", mCart.getYear());
            mValue.put("cart_timestamp", mCart.getTimestamp());
            mValue.put("cart_latitude", mCart.getLatitude());
            mValue.put("cart_longitude", mCart.getLongitude());
            mValue.put("cart_note", mCart.getNote());
            mValue.put("cart_detail", mCart.getDetail());
            mValue.put("cart_status", mCart.getStatus());
            mValue.put("cart_manual_edit", mCart.getManualEdit());
            mSQLiteDatabase.insert("table_cart", null, mValue);

            return transactionRefresh(transaction);
        } else {
            // An existing row is left unchanged, and its amount stays as it was.
            return transactionRefresh(transaction);
        }
    }

}
