package com.peldetor.id.staf.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.peldetor.id.staf.model.Transaction;
import com.peldetor.id.staf.model.TransactionCarts;

/**
 * Writes Transaction rows to table_transaction through mSQLiteDatabase. Rows are matched by
 * transaction_uxid. mSQLiteDatabase must be open before any save is called.
 */
public class AppDataSource {
    private SQLiteDatabase mSQLiteDatabase;
    /**
     * The default coordinates given to every transaction that is not "OK" when it is saved. They
     * are kept as strings because the transaction's latitude and longitude are set from strings.
     */
    String latitude = "0";
    String longitude = "0";

    /**
     * Upserts one transaction by uxid and returns the refreshed carts. The incoming object is
     * changed in place: its date_fixed or its coordinates are set before it is written. Saving the
     * same uxid twice updates the one row instead of adding a second.
     */
    public TransactionCarts transactionSave(Transaction transaction){
        // The status is compared with equals on the object, so getStatus must never return null
        // here. Only the exact, case-sensitive "OK" counts as saved; any other status falls into
        // the else branch.
        if(transaction.getStatus().equals("OK")) {
            // A saved ("OK") transaction is marked with date_fixed "1". Its own latitude and
            // longitude are left as they came in.
            transaction.setDateFixed("1");
        }else{
            // Any status other than "OK" has its coordinates overwritten with this source's
            // latitude and longitude fields. These start at "0", so a draft is stored with "0","0"
            // unless the fields are changed elsewhere.
            transaction.setLatitude(latitude);
            transaction.setLongitude(longitude);
        }

        // The stored copy is read before anything is written. The status and uxid checks below
        // need the state as it was before this save.
        Transaction transactionInfo = transactionInfoByUxid(
                transaction.getUxid());

        // True when the stored transaction is just now turning to status "OK"
        boolean isJustSave = false;
        // This is computed before the row is written on purpose. After the update the stored
        // status would equal the new one, and a first save would no longer be detected.
        if (!transactionInfo.getStatus().equals(transaction.getStatus())) {
            if (transaction.getStatus().equals("OK")) {
                isJustSave = true;
            }
        }

        // This uxid comparison alone decides between update and insert. When no stored row
        // matches, the object returned by transactionInfoByUxid must carry a different uxid, such
        // as an empty one. It must also be non-null with a non-null status, since line 27 reads
        // its status first.
        if (transactionInfo.getUxid().equals(transaction.getUxid())) {
            // This column list must stay in step with the insert list below, apart from
            // transaction_uxid. A column added to only one branch is lost on the other path.
            ContentValues values = new ContentValues();
            values.put("transaction_type", transaction.getType());
            values.put("transaction_parent_uxid", transaction.getParentUxid());
            values.put("transaction_parent_code", transaction.getParentCode());
            values.put("transaction_code", transaction.getCode());
            values.put("transaction_number", transaction.getNumber());
            values.put("transaction_draft_name", transaction.getDraftName());
            values.put("transaction_worker_type", transaction.getWorkerType());
            values.put("transaction_worker_uxid", transaction.getWorkerUxid());
            values.put("transaction_worker_realname", transaction.getWorkerRealname());
            values.put("transaction_customer_uxid", transaction.getCustomerUxid());
            values.put("transaction_customer_code", transaction.getCustomerCode());
            values.put("transaction_customer_realname", transaction.getCustomerRealname());
            values.put("transaction_customer_phone", transaction.getCustomerPhone());
            values.put("transaction_customer_company", transaction.getCustomerCompany());
            values.put("transaction_customer_email", transaction.getCustomerEmail());
            values.put("transaction_customer_address1", transaction.getCustomerAddress1());
            values.put("transaction_customer_address2", transaction.getCustomerAddress2());
            values.put("transaction_customer_address3", transaction.getCustomerAddress3());
            values.put("transaction_customer_address4", transaction.getCustomerAddress4());
            values.put("transaction_customer_address5", transaction.getCustomerAddress5());
            values.put("transaction_supplier_uxid", transaction.getSupplierUxid());
            values.put("transaction_supplier_code", transaction.getSupplierCode());
            values.put("transaction_supplier_realname", transaction.getSupplierRealname());
            values.put("transaction_supplier_phone", transaction.getSupplierPhone());
            values.put("transaction_supplier_company", transaction.getSupplierCompany());
            values.put("transaction_supplier_email", transaction.getSupplierEmail());
            values.put("transaction_supplier_address1", transaction.getSupplierAddress1());
            values.put("transaction_supplier_address2", transaction.getSupplierAddress2());
            values.put("transaction_supplier_address3", transaction.getSupplierAddress3());
            values.put("transaction_supplier_address4", transaction.getSupplierAddress4());
            values.put("transaction_supplier_address5", transaction.getSupplierAddress5());
            values.put("transaction_shipping_code", transaction.getShippingCode());
            values.put("transaction_shipping_realname", transaction.getShippingRealname());
            values.put("transaction_shipping_phone", transaction.getShippingPhone());
            values.put("transaction_shipping_company", transaction.getShippingCompany());
            values.put("transaction_shipping_email", transaction.getShippingEmail());
            values.put("transaction_shipping_address1", transaction.getShippingAddress1());
            values.put("transaction_shipping_address2", transaction.getShippingAddress2());
            values.put("transaction_shipping_address3", transaction.getShippingAddress3());
            values.put("transaction_shipping_address4", transaction.getShippingAddress4());
            values.put("transaction_shipping_address5", transaction.getShippingAddress5());
            values.put("transaction_shipping_map_latitude", transaction.getShippingMapLatitude());
            values.put("transaction_shipping_map_longitude", transaction.getShippingMapLongitude());
            values.put("transaction_shipping_map_address", transaction.getShippingMapAddress());
            values.put("transaction_shipping_note", transaction.getShippingNote());
            values.put("transaction_shipping_detail", transaction.getShippingDetail());
            values.put("transaction_shipping_cost", transaction.getShippingCost());
            values.put("transaction_shipping_dropship", transaction.getShippingDropship());
            values.put("transaction_weight", transaction.getWeight());
            values.put("transaction_value", transaction.getValue());
            values.put("transaction_tax_percent", transaction.getTaxPercent());
            values.put("transaction_tax_value", transaction.getTaxValue());
            values.put("transaction_discount_type", transaction.getDiscountType());
            values.put("transaction_discount_value", transaction.getDiscountValue());
            // The column is named discount_price but is filled from getDiscountPriceValue. Keep
            // these paired by the getter, not by the column name.
            values.put("transaction_discount_price", transaction.getDiscountPriceValue());
            values.put("transaction_total", transaction.getTotal());
            values.put("transaction_profit", transaction.getProfit());
            values.put("transaction_cash_pay", transaction.getCashPay());
            values.put("transaction_cash_change", transaction.getCashChange());
            values.put("transaction_hour", transaction.getHour());
            values.put("transaction_day", transaction.getDay());
            values.put("transaction_month", transaction.getMonth());
            values.put("transaction_year", transaction.getYear());
            values.put("transaction_timestamp", transaction.getTimestamp());
            values.put("transaction_latitude", transaction.getLatitude());
            values.put("transaction_longitude", transaction.getLongitude());
            values.put("transaction_payment_type", transaction.getPaymentType());
            values.put("transaction_payment_limit_day", transaction.getPaymentLimitDay());
            values.put("transaction_payment_expired_timestamp", transaction.getPaymentExpiredTimestamp());
            values.put("transaction_payment_pending", transaction.getPaymentPending());
            values.put("transaction_payment_return", transaction.getPaymentReturn());
            values.put("transaction_payment_status", transaction.getPaymentStatus());
            values.put("transaction_payment_cashbox_name", transaction.getPaymentCashboxName());
            values.put("transaction_terms", transaction.getTerms());
            values.put("transaction_note", transaction.getNote());
            values.put("transaction_letter1", transaction.getLetter1());
            values.put("transaction_letter2", transaction.getLetter2());
            values.put("transaction_order_uxid", transaction.getOrderUxid());
            values.put("transaction_step", transaction.getStep());
            values.put("transaction_date_fixed", transaction.getDateFixed());
            values.put("transaction_status", transaction.getStatus());
            // The update matches on transaction_uxid, which is not in the value set, so the key
            // column itself is never rewritten. Every other column is overwritten with the
            // incoming values, including nulls, so a partly filled Transaction clears stored
            // fields.
            mSQLiteDatabase.update("table_transaction", values, "transaction_uxid=?", new String[]{transaction.getUxid()});
        } else {
            ContentValues values = new ContentValues();
            // This is the same column list as the update, plus transaction_uxid at line 122. A new
            // row must carry its key, or later saves could not find it by uxid.
            values.put("transaction_type", transaction.getType());
            values.put("transaction_parent_uxid", transaction.getParentUxid());
            values.put("transaction_parent_code", transaction.getParentCode());
            // Without this the inserted row would have no uxid. The next save of the same
            // transaction would then miss it and insert a duplicate.
            values.put("transaction_uxid", transaction.getUxid());
            values.put("transaction_code", transaction.getCode());
            values.put("transaction_number", transaction.getNumber());
            values.put("transaction_draft_name", transaction.getDraftName());
            values.put("transaction_worker_type", transaction.getWorkerType());
            values.put("transaction_worker_uxid", transaction.getWorkerUxid());
            values.put("transaction_worker_realname", transaction.getWorkerRealname());
            values.put("transaction_customer_uxid", transaction.getCustomerUxid());
            values.put("transaction_customer_code", transaction.getCustomerCode());
            values.put("transaction_customer_realname", transaction.getCustomerRealname());
            values.put("transaction_customer_phone", transaction.getCustomerPhone());
            values.put("transaction_customer_company", transaction.getCustomerCompany());
            values.put("transaction_customer_email", transaction.getCustomerEmail());
            values.put("transaction_customer_address1", transaction.getCustomerAddress1());
            values.put("transaction_customer_address2", transaction.getCustomerAddress2());
            values.put("transaction_customer_address3", transaction.getCustomerAddress3());
            values.put("transaction_customer_address4", transaction.getCustomerAddress4());
            values.put("transaction_customer_address5", transaction.getCustomerAddress5());
            values.put("transaction_supplier_uxid", transaction.getSupplierUxid());
            values.put("transaction_supplier_code", transaction.getSupplierCode());
            values.put("transaction_supplier_realname", transaction.getSupplierRealname());
            values.put("transaction_supplier_phone", transaction.getSupplierPhone());
            values.put("transaction_supplier_company", transaction.getSupplierCompany());
            values.put("transaction_supplier_email", transaction.getSupplierEmail());
            values.put("transaction_supplier_address1", transaction.getSupplierAddress1());
            values.put("transaction_supplier_address2", transaction.getSupplierAddress2());
            values.put("transaction_supplier_address3", transaction.getSupplierAddress3());
            values.put("transaction_supplier_address4", transaction.getSupplierAddress4());
            values.put("transaction_supplier_address5", transaction.getSupplierAddress5());
            values.put("transaction_shipping_code", transaction.getShippingCode());
            values.put("transaction_shipping_realname", transaction.getShippingRealname());
            values.put("transaction_shipping_phone", transaction.getShippingPhone());
            values.put("transaction_shipping_company", transaction.getShippingCompany());
            values.put("transaction_shipping_email", transaction.getShippingEmail());
            values.put("transaction_shipping_address1", transaction.getShippingAddress1());
            values.put("transaction_shipping_address2", transaction.getShippingAddress2());
            values.put("transaction_shipping_address3", transaction.getShippingAddress3());
            values.put("transaction_shipping_address4", transaction.getShippingAddress4());
            values.put("transaction_shipping_address5", transaction.getShippingAddress5());
            values.put("transaction_shipping_map_latitude", transaction.getShippingMapLatitude());
            values.put("transaction_shipping_map_longitude", transaction.getShippingMapLongitude());
            values.put("transaction_shipping_map_address", transaction.getShippingMapAddress());
            values.put("transaction_shipping_note", transaction.getShippingNote());
            values.put("transaction_shipping_detail", transaction.getShippingDetail());
            values.put("transaction_shipping_cost", transaction.getShippingCost());
            values.put("transaction_shipping_dropship", transaction.getShippingDropship());
            values.put("transaction_weight", transaction.getWeight());
            values.put("transaction_value", transaction.getValue());
            values.put("transaction_tax_percent", transaction.getTaxPercent());
            values.put("transaction_tax_value", transaction.getTaxValue());
            values.put("transaction_discount_type", transaction.getDiscountType());
            values.put("transaction_discount_value", transaction.getDiscountValue());
            values.put("transaction_discount_price", transaction.getDiscountPriceValue());
            values.put("transaction_total", transaction.getTotal());
            values.put("transaction_profit", transaction.getProfit());
            values.put("transaction_cash_pay", transaction.getCashPay());
            values.put("transaction_cash_change", transaction.getCashChange());
            values.put("transaction_hour", transaction.getHour());
            values.put("transaction_day", transaction.getDay());
            values.put("transaction_month", transaction.getMonth());
            values.put("transaction_year", transaction.getYear());
            values.put("transaction_timestamp", transaction.getTimestamp());
            values.put("transaction_latitude", transaction.getLatitude());
            values.put("transaction_longitude", transaction.getLongitude());
            values.put("transaction_payment_type", transaction.getPaymentType());
            values.put("transaction_payment_limit_day", transaction.getPaymentLimitDay());
            values.put("transaction_payment_expired_timestamp", transaction.getPaymentExpiredTimestamp());
            values.put("transaction_payment_pending", transaction.getPaymentPending());
            values.put("transaction_payment_return", transaction.getPaymentReturn());
            values.put("transaction_payment_status", transaction.getPaymentStatus());
            values.put("transaction_payment_cashbox_name", transaction.getPaymentCashboxName());
            values.put("transaction_terms", transaction.getTerms());
            values.put("transaction_note", transaction.getNote());
            values.put("transaction_letter1", transaction.getLetter1());
            values.put("transaction_letter2", transaction.getLetter2());
            values.put("transaction_order_uxid", transaction.getOrderUxid());
            values.put("transaction_step", transaction.getStep());
            values.put("transaction_date_fixed", transaction.getDateFixed());
            values.put("transaction_status", transaction.getStatus());
            // The nullColumnHack is null. This is harmless here because values always has content,
            // and an empty ContentValues would make SQLite reject the insert.
            mSQLiteDatabase.insert("table_transaction", null, values);
        }

        // The first move to "OK" takes a separate refresh path from ordinary saves. Re-saving an
        // already "OK" transaction uses transactionRefresh, because its stored status already
        // matches.
        if (isJustSave) {
            return transactionSaveRefresh(transaction);
        }

        // This path is taken by drafts, by status changes away from "OK", and by repeated saves of
        // an "OK" transaction.
        return transactionRefresh(transaction);
    }
}
