package com.peldetor.id.staf.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.peldetor.id.staf.model.Cart;
import com.peldetor.id.staf.model.Transaction;
import com.peldetor.id.staf.model.TransactionCarts;
import com.norritec.myutils.StringFunc;
import com.norritec.myutils.TimeFunc;

import java.util.LinkedList;

public class AppDataSource {
    // Database fields
    private SQLiteDatabase mSQLiteDatabase;



    /**************************************** TABEL TRANSACTION ****************************************/
    public TransactionCarts transactionSaveRefresh(Transaction transaction) {
        // A status of "OK" pins the date by setting the fixed flag first, so the check below
        // leaves the stored timestamp alone for finished transactions.
        if (transaction.getStatus().equals("OK")) {
            transaction.setDateFixed("1");
        }

        // Unless the date is fixed, every save moves the timestamp to now. The carts copy this
        // timestamp in the loop, so it must be settled before the loop runs.
        if (!transaction.getDateFixed().equals("1")) {
            transaction.setTimestamp(TimeFunc.getTimestamp());
        }

        // A transaction whose uxid is not stored yet is neither recomputed nor written. The method
        // then only reads the carts for that uxid and returns them with the transaction as passed
        // in.
        if (transactionExistsByUxid(transaction.getUxid())) {
            ContentValues contentValues;
            contentValues = new ContentValues();

            // The totals are rebuilt from the carts stored under this uxid, not from any totals
            // the caller set. Every accumulator starts at 0.0, so an empty cart list gives a
            // weight and value of 0.0.
            LinkedList<Cart> cartList = cartListAllByTransactionUxid(transaction.getUxid());
            double total;
            double value = 0.0;
            double profit = 0.0;
            double weight = 0.0;
            double discountPriceValue = 0.0;
            Cart cart;
            for (int i = 0; i < cartList.size(); i++) {
                cart = cartList.get(i);
                weight = StringFunc.diTambah(weight, cart.getWeight());
                // Only SELL and RSELL sum the sale totals and collect profit. Every other type
                // sums base totals and adds no cart profit, so its profit ends up as minus the
                // discount.
                if (transaction.getType().equals("SELL")
                        || transaction.getType().equals("RSELL")) {
                    value = StringFunc.diTambah(value, cart.getSaleTotal());
                    profit = StringFunc.diTambah(profit, cart.getProfit());
                } else {
                    value = StringFunc.diTambah(value, cart.getBaseTotal());
                }
                // Each cart is rewritten with the transaction's uxid, type, parties, date,
                // position, timestamp and status. This keeps cart rows in step with their
                // transaction after any edit to the header.
                cart.setTransactionUxid(transaction.getUxid());
                cart.setType(transaction.getType());
                // The flow follows the cart's newly set type. SELL and RBUY move stock OUT, while
                // RSELL and BUY move it IN. A type outside these four keeps the cart's previous
                // flow and detail.
                if (cart.getType().equals("SELL")) {
                    cart.setFlow("OUT");
                    cart.setDetail("Penjualan");
                } else if (cart.getType().equals("RSELL")) {
                    cart.setFlow("IN");
                    cart.setDetail("Retur Penjualan");
                } else if (cart.getType().equals("BUY")) {
                    cart.setFlow("IN");
                    cart.setDetail("Pembelian");
                } else if (cart.getType().equals("RBUY")) {
                    cart.setFlow("OUT");
                    cart.setDetail("Retur Pembelian");
                }
                cart.setWorkerType(transaction.getWorkerType());
                cart.setWorkerUxid(transaction.getWorkerUxid());
                cart.setWorkerRealname(transaction.getWorkerRealname());
                cart.setCustomerUxid(transaction.getCustomerUxid());
                cart.setCustomerRealname(transaction.getCustomerRealname());
                cart.setSupplierUxid(transaction.getSupplierUxid());
                cart.setSupplierRealname(transaction.getSupplierRealname());
                cart.setDay(transaction.getDay());
                cart.setMonth(transaction.getMonth());
                cart.setYear(transaction.getYear());
                cart.setLatitude(transaction.getLatitude());
                cart.setLongitude(transaction.getLongitude());
                cart.setTimestamp(transaction.getTimestamp());
                cart.setStatus(transaction.getStatus());

                // The second argument is true here and false in transactionRefresh. That flag is
                // the only difference between the two methods.
                cartUpdateFromTransactionRefresh(cart,true);
            }
            // A percentage discount is turned into an amount of the cart value
            if (transaction.getDiscountType().equals("PERCENTAGE")) {
                // A percentage of zero or less gives no discount and leaves discountPriceValue at
                // 0.0. Any other discount type uses the stored discount value directly as an
                // amount.
                if (transaction.getDiscountValue() > 0) {
                    // With a discount value of 10 and a cart value of 200, diBagi gets 10 and
                    // 100.0, and its result goes to diKali together with 200.
                    discountPriceValue = StringFunc.diBagi(transaction.getDiscountValue(), 100.0);
                    discountPriceValue = StringFunc.diKali(discountPriceValue, value);
                }
            } else {
                discountPriceValue = transaction.getDiscountValue();
            }
            // The discount amount is taken off both the profit and the total, so both use the same
            // figure.
            profit = StringFunc.diKurangi(profit, discountPriceValue);
            total = StringFunc.diKurangi(value, discountPriceValue);

            double taxValue = 0.0;
            // The tax is worked out from value, the cart sum, and not from the total after the
            // discount. A tax percent of zero or less adds nothing.
            if (transaction.getTaxPercent() > 0.0) {
                taxValue = StringFunc.diBagi(transaction.getTaxPercent(), 100.0);
                taxValue = StringFunc.diKali(taxValue, value);
            }
            total = StringFunc.diTambah(total, taxValue);
            // Shipping is added only when it is above zero.
            if (transaction.getShippingCost() > 0.0) {
                total = StringFunc.diTambah(total, transaction.getShippingCost());
            }
            // The change is the cash paid minus the final total. It is stored even when the result
            // is negative.
            double cashChange = StringFunc.diKurangi(transaction.getCashPay(), total);

            // These setters have to run before the ContentValues are filled, because the puts
            // below read the computed figures back through the getters.
            transaction.setWeight(weight);
            transaction.setValue(value);
            transaction.setTaxValue(taxValue);
            transaction.setDiscountPrice(discountPriceValue);
            transaction.setTotal(total);
            transaction.setCashChange(cashChange);

            contentValues.put("transaction_type", transaction.getType());
            contentValues.put("transaction_parent_uxid", transaction.getParentUxid());
            contentValues.put("transaction_parent_code", transaction.getParentCode());
            contentValues.put("transaction_code", transaction.getCode());
            contentValues.put("transaction_number", transaction.getNumber());
            contentValues.put("transaction_draft_name", transaction.getDraftName());
            contentValues.put("transaction_worker_type", transaction.getWorkerType());
            contentValues.put("transaction_worker_uxid", transaction.getWorkerUxid());
            contentValues.put("transaction_worker_realname", transaction.getWorkerRealname());
            contentValues.put("transaction_customer_uxid", transaction.getCustomerUxid());
            contentValues.put("transaction_customer_code", transaction.getCustomerCode());
            contentValues.put("transaction_customer_realname", transaction.getCustomerRealname());
            contentValues.put("transaction_customer_phone", transaction.getCustomerPhone());
            contentValues.put("transaction_customer_company", transaction.getCustomerCompany());
            contentValues.put("transaction_customer_email", transaction.getCustomerEmail());
            contentValues.put("transaction_customer_address1", transaction.getCustomerAddress1());
            contentValues.put("transaction_customer_address2", transaction.getCustomerAddress2());
            contentValues.put("transaction_customer_address3", transaction.getCustomerAddress3());
            contentValues.put("transaction_customer_address4", transaction.getCustomerAddress4());
            contentValues.put("transaction_customer_address5", transaction.getCustomerAddress5());
            contentValues.put("transaction_supplier_uxid", transaction.getSupplierUxid());
            contentValues.put("transaction_supplier_code", transaction.getSupplierCode());
            contentValues.put("transaction_supplier_realname", transaction.getSupplierRealname());
            contentValues.put("transaction_supplier_phone", transaction.getSupplierPhone());
            contentValues.put("transaction_supplier_company", transaction.getSupplierCompany());
            contentValues.put("transaction_supplier_email", transaction.getSupplierEmail());
            contentValues.put("transaction_supplier_address1", transaction.getSupplierAddress1());
            contentValues.put("transaction_supplier_address2", transaction.getSupplierAddress2());
            contentValues.put("transaction_supplier_address3", transaction.getSupplierAddress3());
            contentValues.put("transaction_supplier_address4", transaction.getSupplierAddress4());
            contentValues.put("transaction_supplier_address5", transaction.getSupplierAddress5());
            contentValues.put("transaction_shipping_code", transaction.getShippingCode());
            contentValues.put("transaction_shipping_realname", transaction.getShippingRealname());
            contentValues.put("transaction_shipping_phone", transaction.getShippingPhone());
            contentValues.put("transaction_shipping_company", transaction.getShippingCompany());
            contentValues.put("transaction_shipping_email", transaction.getShippingEmail());
            contentValues.put("transaction_shipping_address1", transaction.getShippingAddress1());
            contentValues.put("transaction_shipping_address2", transaction.getShippingAddress2());
            contentValues.put("transaction_shipping_address3", transaction.getShippingAddress3());
            contentValues.put("transaction_shipping_address4", transaction.getShippingAddress4());
            contentValues.put("transaction_shipping_address5", transaction.getShippingAddress5());
            contentValues.put("transaction_shipping_map_latitude", transaction.getShippingMapLatitude());
            contentValues.put("transaction_shipping_map_longitude", transaction.getShippingMapLongitude());
            contentValues.put("transaction_shipping_map_address", transaction.getShippingMapAddress());
            contentValues.put("transaction_shipping_note", transaction.getShippingNote());
            contentValues.put("transaction_shipping_detail", transaction.getShippingDetail());
            contentValues.put("transaction_shipping_cost", transaction.getShippingCost());
            contentValues.put("transaction_shipping_dropship", transaction.getShippingDropship());
            contentValues.put("transaction_weight", transaction.getWeight());
            contentValues.put("transaction_value", transaction.getValue());
            contentValues.put("transaction_tax_percent", transaction.getTaxPercent());
            contentValues.put("transaction_tax_value", transaction.getTaxValue());
            contentValues.put("transaction_discount_type", transaction.getDiscountType());
            contentValues.put("transaction_discount_value", transaction.getDiscountValue());
            contentValues.put("transaction_discount_price", transaction.getDiscountPriceValue());
            contentValues.put("transaction_total", transaction.getTotal());
            // Profit is written from the local variable, because the transaction object holds no
            // computed profit.
            contentValues.put("transaction_profit", profit);
            contentValues.put("transaction_cash_pay", transaction.getCashPay());
            contentValues.put("transaction_cash_change", transaction.getCashChange());
            contentValues.put("transaction_hour", transaction.getHour());
            contentValues.put("transaction_day", transaction.getDay());
            contentValues.put("transaction_month", transaction.getMonth());
            contentValues.put("transaction_year", transaction.getYear());
            contentValues.put("transaction_timestamp", transaction.getTimestamp());
            contentValues.put("transaction_latitude", transaction.getLatitude());
            contentValues.put("transaction_longitude", transaction.getLongitude());
            contentValues.put("transaction_payment_type", transaction.getPaymentType());
            contentValues.put("transaction_payment_limit_day", transaction.getPaymentLimitDay());
            contentValues.put("transaction_payment_expired_timestamp", transaction.getPaymentExpiredTimestamp());
            contentValues.put("transaction_payment_pending", transaction.getPaymentPending());
            contentValues.put("transaction_payment_return", transaction.getPaymentReturn());
            contentValues.put("transaction_payment_status", transaction.getPaymentStatus());
            contentValues.put("transaction_payment_cashbox_name", transaction.getPaymentCashboxName());
            contentValues.put("transaction_terms", transaction.getTerms());
            contentValues.put("transaction_note", transaction.getNote());
            contentValues.put("transaction_letter1", transaction.getLetter1());
            contentValues.put("transaction_letter2", transaction.getLetter2());
            contentValues.put("transaction_order_uxid", transaction.getOrderUxid());
            contentValues.put("transaction_step", transaction.getStep());
            contentValues.put("transaction_status", transaction.getStatus());
            contentValues.put("transaction_date_fixed", transaction.getDateFixed());

            // The row is matched by uxid and overwritten in full with every column listed above.
            mSQLiteDatabase.update("table_transaction", contentValues, "transaction_uxid=?", new String[]{String.valueOf(transaction.getUxid())});
            // The transaction is read back from the database, so the caller gets the stored row
            // rather than the object it passed in.
            transaction = transactionInfoByUxid(transaction.getUxid());
        }

        // The carts are read again after cartUpdateFromTransactionRefresh has run, so the result
        // shows the rewritten cart rows.
        LinkedList<Cart> cartList = cartListAllByTransactionUxid(transaction.getUxid());

        return new TransactionCarts(transaction, cartList);
    }

    /**
     * This follows the same steps as transactionSaveRefresh. The only difference is the false flag
     * given to cartUpdateFromTransactionRefresh. Any change to the totals or cart copying must be
     * made in both methods.
     */
    public TransactionCarts transactionRefresh(Transaction transaction) {
        // As in transactionSaveRefresh, an "OK" status fixes the date before the timestamp check.
        if (transaction.getStatus().equals("OK")) {
            transaction.setDateFixed("1");
        }

        if (!transaction.getDateFixed().equals("1")) {
            transaction.setTimestamp(TimeFunc.getTimestamp());
        }

        if (transactionExistsByUxid(transaction.getUxid())) {
            ContentValues contentValues;
            contentValues = new ContentValues();

            LinkedList<Cart> cartList = cartListAllByTransactionUxid(transaction.getUxid());
            double total;
            double value = 0.0;
            double profit = 0.0;
            double weight = 0.0;
            double discountPriceValue = 0.0;
            Cart cart;
            for (int i = 0; i < cartList.size(); i++) {
                cart = cartList.get(i);
                weight = StringFunc.diTambah(weight, cart.getWeight());
                if (transaction.getType().equals("SELL")
                        || transaction.getType().equals("RSELL")) {
                    value = StringFunc.diTambah(value, cart.getSaleTotal());
                    profit = StringFunc.diTambah(profit, cart.getProfit());
                } else {
                    value = StringFunc.diTambah(value, cart.getBaseTotal());
                }
                cart.setTransactionUxid(transaction.getUxid());
                cart.setType(transaction.getType());
                if (cart.getType().equals("SELL")) {
                    cart.setFlow("OUT");
                    cart.setDetail("Penjualan");
                } else if (cart.getType().equals("RSELL")) {
                    cart.setFlow("IN");
                    cart.setDetail("Retur Penjualan");
                } else if (cart.getType().equals("BUY")) {
                    cart.setFlow("IN");
                    cart.setDetail("Pembelian");
                } else if (cart.getType().equals("RBUY")) {
                    cart.setFlow("OUT");
                    cart.setDetail("Retur Pembelian");
                }
                cart.setWorkerType(transaction.getWorkerType());
                cart.setWorkerUxid(transaction.getWorkerUxid());
                cart.setWorkerRealname(transaction.getWorkerRealname());
                cart.setCustomerUxid(transaction.getCustomerUxid());
                cart.setCustomerRealname(transaction.getCustomerRealname());
                cart.setSupplierUxid(transaction.getSupplierUxid());
                cart.setSupplierRealname(transaction.getSupplierRealname());
                cart.setDay(transaction.getDay());
                cart.setMonth(transaction.getMonth());
                cart.setYear(transaction.getYear());
                cart.setLatitude(transaction.getLatitude());
                cart.setLongitude(transaction.getLongitude());
                cart.setTimestamp(transaction.getTimestamp());
                cart.setStatus(transaction.getStatus());

                // This passes false where transactionSaveRefresh passes true.
                cartUpdateFromTransactionRefresh(cart,false);
            }
            // A percentage discount is turned into an amount of the cart value
            if (transaction.getDiscountType().equals("PERCENTAGE")) {
                // A percentage of zero or less leaves the discount at 0.0.
                if (transaction.getDiscountValue() > 0) {
                    discountPriceValue = StringFunc.diBagi(transaction.getDiscountValue(), 100.0);
                    discountPriceValue = StringFunc.diKali(discountPriceValue, value);
                }
            } else {
                discountPriceValue = transaction.getDiscountValue();
            }
            profit = StringFunc.diKurangi(profit, discountPriceValue);
            total = StringFunc.diKurangi(value, discountPriceValue);

            double taxValue = 0.0;
            // The tax is based on the undiscounted cart value, the same as in
            // transactionSaveRefresh.
            if (transaction.getTaxPercent() > 0.0) {
                taxValue = StringFunc.diBagi(transaction.getTaxPercent(), 100.0);
                taxValue = StringFunc.diKali(taxValue, value);
            }
            total = StringFunc.diTambah(total, taxValue);
            if (transaction.getShippingCost() > 0.0) {
                total = StringFunc.diTambah(total, transaction.getShippingCost());
            }
            double cashChange = StringFunc.diKurangi(transaction.getCashPay(), total);

            transaction.setWeight(weight);
            transaction.setValue(value);
            transaction.setTaxValue(taxValue);
            transaction.setDiscountPrice(discountPriceValue);
            transaction.setTotal(total);
            transaction.setCashChange(cashChange);

            contentValues.put("transaction_type", transaction.getType());
            contentValues.put("transaction_parent_uxid", transaction.getParentUxid());
            contentValues.put("transaction_parent_code", transaction.getParentCode());
            contentValues.put("transaction_code", transaction.getCode());
            contentValues.put("transaction_number", transaction.getNumber());
            contentValues.put("transaction_draft_name", transaction.getDraftName());
            contentValues.put("transaction_worker_type", transaction.getWorkerType());
            contentValues.put("transaction_worker_uxid", transaction.getWorkerUxid());
            contentValues.put("transaction_worker_realname", transaction.getWorkerRealname());
            contentValues.put("transaction_customer_uxid", transaction.getCustomerUxid());
            contentValues.put("transaction_customer_code", transaction.getCustomerCode());
            contentValues.put("transaction_customer_realname", transaction.getCustomerRealname());
            contentValues.put("transaction_customer_phone", transaction.getCustomerPhone());
            contentValues.put("transaction_customer_company", transaction.getCustomerCompany());
            contentValues.put("transaction_customer_email", transaction.getCustomerEmail());
            contentValues.put("transaction_customer_address1", transaction.getCustomerAddress1());
            contentValues.put("transaction_customer_address2", transaction.getCustomerAddress2());
            contentValues.put("transaction_customer_address3", transaction.getCustomerAddress3());
            contentValues.put("transaction_customer_address4", transaction.getCustomerAddress4());
            contentValues.put("transaction_customer_address5", transaction.getCustomerAddress5());
            contentValues.put("transaction_supplier_uxid", transaction.getSupplierUxid());
            contentValues.put("transaction_supplier_code", transaction.getSupplierCode());
            contentValues.put("transaction_supplier_realname", transaction.getSupplierRealname());
            contentValues.put("transaction_supplier_phone", transaction.getSupplierPhone());
            contentValues.put("transaction_supplier_company", transaction.getSupplierCompany());
            contentValues.put("transaction_supplier_email", transaction.getSupplierEmail());
            contentValues.put("transaction_supplier_address1", transaction.getSupplierAddress1());
            contentValues.put("transaction_supplier_address2", transaction.getSupplierAddress2());
            contentValues.put("transaction_supplier_address3", transaction.getSupplierAddress3());
            contentValues.put("transaction_supplier_address4", transaction.getSupplierAddress4());
            contentValues.put("transaction_supplier_address5", transaction.getSupplierAddress5());
            contentValues.put("transaction_shipping_code", transaction.getShippingCode());
            contentValues.put("transaction_shipping_realname", transaction.getShippingRealname());
            contentValues.put("transaction_shipping_phone", transaction.getShippingPhone());
            contentValues.put("transaction_shipping_company", transaction.getShippingCompany());
            contentValues.put("transaction_shipping_email", transaction.getShippingEmail());
            contentValues.put("transaction_shipping_address1", transaction.getShippingAddress1());
            contentValues.put("transaction_shipping_address2", transaction.getShippingAddress2());
            contentValues.put("transaction_shipping_address3", transaction.getShippingAddress3());
            contentValues.put("transaction_shipping_address4", transaction.getShippingAddress4());
            contentValues.put("transaction_shipping_address5", transaction.getShippingAddress5());
            contentValues.put("transaction_shipping_map_latitude", transaction.getShippingMapLatitude());
            contentValues.put("transaction_shipping_map_longitude", transaction.getShippingMapLongitude());
            contentValues.put("transaction_shipping_map_address", transaction.getShippingMapAddress());
            contentValues.put("transaction_shipping_note", transaction.getShippingNote());
            contentValues.put("transaction_shipping_detail", transaction.getShippingDetail());
            contentValues.put("transaction_shipping_cost", transaction.getShippingCost());
            contentValues.put("transaction_shipping_dropship", transaction.getShippingDropship());
            contentValues.put("transaction_weight", transaction.getWeight());
            contentValues.put("transaction_value", transaction.getValue());
            contentValues.put("transaction_tax_percent", transaction.getTaxPercent());
            contentValues.put("transaction_tax_value", transaction.getTaxValue());
            contentValues.put("transaction_discount_type", transaction.getDiscountType());
            contentValues.put("transaction_discount_value", transaction.getDiscountValue());
            contentValues.put("transaction_discount_price", transaction.getDiscountPriceValue());
            contentValues.put("transaction_total", transaction.getTotal());
            contentValues.put("transaction_profit", profit);
            contentValues.put("transaction_cash_pay", transaction.getCashPay());
            contentValues.put("transaction_cash_change", transaction.getCashChange());
            contentValues.put("transaction_hour", transaction.getHour());
            contentValues.put("transaction_day", transaction.getDay());
            contentValues.put("transaction_month", transaction.getMonth());
            contentValues.put("transaction_year", transaction.getYear());
            contentValues.put("transaction_timestamp", transaction.getTimestamp());
            contentValues.put("transaction_latitude", transaction.getLatitude());
            contentValues.put("transaction_longitude", transaction.getLongitude());
            contentValues.put("transaction_payment_type", transaction.getPaymentType());
            contentValues.put("transaction_payment_limit_day", transaction.getPaymentLimitDay());
            contentValues.put("transaction_payment_expired_timestamp", transaction.getPaymentExpiredTimestamp());
            contentValues.put("transaction_payment_pending", transaction.getPaymentPending());
            contentValues.put("transaction_payment_return", transaction.getPaymentReturn());
            contentValues.put("transaction_payment_status", transaction.getPaymentStatus());
            contentValues.put("transaction_payment_cashbox_name", transaction.getPaymentCashboxName());
            contentValues.put("transaction_terms", transaction.getTerms());
            contentValues.put("transaction_note", transaction.getNote());
            contentValues.put("transaction_letter1", transaction.getLetter1());
            contentValues.put("transaction_letter2", transaction.getLetter2());
            contentValues.put("transaction_order_uxid", transaction.getOrderUxid());
            contentValues.put("transaction_step", transaction.getStep());
            contentValues.put("transaction_status", transaction.getStatus());
            contentValues.put("transaction_date_fixed", transaction.getDateFixed());

            // The row is matched by uxid. If no row exists this code is never reached, because of
            // the existence check above.
            mSQLiteDatabase.update("table_transaction", contentValues, "transaction_uxid=?", new String[]{String.valueOf(transaction.getUxid())});
            transaction = transactionInfoByUxid(transaction.getUxid());
        }

        LinkedList<Cart> cartList = cartListAllByTransactionUxid(transaction.getUxid());

        return new TransactionCarts(transaction, cartList);
    }

    /**
     * This renames the worker on every transaction row carrying that worker uxid. Cart rows are
     * not touched here, so their copied names stay as they were until the next refresh of their
     * transaction.
     */
    public void transactionUpdateWorkerRealname(String worker_uxid, String worker_realname) {
        ContentValues values = new ContentValues();
        values.put("transaction_worker_realname", worker_realname);

        mSQLiteDatabase.update("table_transaction", values, "transaction_worker_uxid=?", new String[]{String.valueOf(worker_uxid)});
    }

}
