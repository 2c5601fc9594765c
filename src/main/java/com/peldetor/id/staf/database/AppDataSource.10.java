package com.peldetor.id.staf.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.peldetor.id.staf.model.Cart;
import com.peldetor.id.staf.model.Discount;
import com.peldetor.id.staf.model.Item;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Product;
import com.peldetor.id.staf.model.Transaction;
import com.peldetor.id.staf.model.TransactionCarts;
import com.norritec.myutils.StringFunc;

public class AppDataSource {
  Context mContext;
  LoginDetail loginDetail;

  private SQLiteDatabase mSQLiteDatabase;

  /////////////////////////////////////////////////////////////////// CART ///////////////////////////////////////////////////////////////////

  private Cart cursorToCart(Cursor cursor) {
    Cart cart = new Cart();
    cart.setId(cursor.getString(0));
    cart.setTransactionUxid(cursor.getString(1));
    cart.setParentUxid(cursor.getString(2));
    cart.setGroup(cursor.getString(3));
    cart.setTree(cursor.getString(4));
    cart.setType(cursor.getString(5));
    cart.setFlow(cursor.getString(6));
    cart.setUxid(cursor.getString(7));
    cart.setToken(cursor.getString(8));
    cart.setWorkerType(cursor.getString(9));
    cart.setWorkerUxid(cursor.getString(10));
    cart.setWorkerRealname(cursor.getString(11));
    cart.setCustomerUxid(cursor.getString(12));
    cart.setCustomerRealname(cursor.getString(13));
    cart.setSupplierUxid(cursor.getString(14));
    cart.setSupplierRealname(cursor.getString(15));
    cart.setProductType(cursor.getString(16));
    cart.setProductUxid(cursor.getString(17));
    cart.setProductCode(cursor.getString(18));
    cart.setProductName(cursor.getString(19));
    cart.setProductUnit(cursor.getString(20));
    cart.setProductWeight(cursor.getDouble(21));
    cart.setProductBasePrice(cursor.getDouble(22));
    cart.setProductSalePrice(cursor.getDouble(23));
    cart.setProductDiscountType(cursor.getString(24));
    cart.setProductDiscountValue(cursor.getDouble(25));
    cart.setAmount(cursor.getDouble(26));
    cart.setWeight(cursor.getDouble(27));
    cart.setBaseValue(cursor.getDouble(28));
    cart.setSaleValue(cursor.getDouble(29));
    cart.setDiscountType(cursor.getString(30));
    cart.setDiscountValue(cursor.getDouble(31));
    cart.setDiscountPriceUnit(cursor.getDouble(32));
    cart.setDiscountPriceTotal(cursor.getDouble(33));
    cart.setBaseTotal(cursor.getDouble(34));
    cart.setSaleTotal(cursor.getDouble(35));
    cart.setProfit(cursor.getDouble(36));
    cart.setHour(cursor.getString(37));
    cart.setDay(cursor.getString(38));
    cart.setMonth(cursor.getString(39));
    cart.setYear(cursor.getString(40));
    // The timestamp is read as an int, so values beyond the 32-bit range will be truncated on
    // read.
    cart.setTimestamp(cursor.getInt(41));
    cart.setLatitude(cursor.getString(42));
    cart.setLongitude(cursor.getString(43));
    cart.setNote(cursor.getString(44));
    cart.setDetail(cursor.getString(45));
    cart.setStatus(cursor.getString(46));
    cart.setManualEdit(cursor.getString(47));
    // Admin carts show the outlet owner as worker name
    if ("ADMIN".equals(cart.getWorkerType())) {
      // This needs loginDetail to be set before any admin cart is read, or it fails with a null
      // reference.
      cart.setWorkerRealname(loginDetail.getOtlOwner());
    }
    return cart;
  }

  /**
   * The id column is not written, so the database assigns it on insert. Every call adds a new row
   * with no duplicate check.
   */
  public void cartAddCart(Cart cart) {
    ContentValues contentValues = new ContentValues();
    contentValues.put("cart_transaction_uxid", cart.getTransactionUxid());
    contentValues.put("cart_parent_uxid", cart.getParentUxid());
    contentValues.put("cart_group", cart.getGroup());
    contentValues.put("cart_tree", cart.getTree());
    contentValues.put("cart_type", cart.getType());
    contentValues.put("cart_flow", cart.getFlow());
    contentValues.put("cart_uxid", cart.getUxid());
    contentValues.put("cart_token", cart.getToken());
    contentValues.put("cart_worker_type", cart.getWorkerType());
    contentValues.put("cart_worker_uxid", cart.getWorkerUxid());
    contentValues.put("cart_worker_realname", cart.getWorkerRealname());
    contentValues.put("cart_customer_uxid", cart.getCustomerUxid());
    contentValues.put("cart_customer_realname", cart.getCustomerRealname());
    contentValues.put("cart_supplier_uxid", cart.getSupplierUxid());
    contentValues.put("cart_supplier_realname", cart.getSupplierRealname());
    contentValues.put("cart_product_type", cart.getProductType());
    contentValues.put("cart_product_uxid", cart.getProductUxid());
    contentValues.put("cart_product_code", cart.getProductCode());
    contentValues.put("cart_product_name", cart.getProductName());
    contentValues.put("cart_product_unit", cart.getProductUnit());
    contentValues.put("cart_product_weight", cart.getProductWeight());
    contentValues.put("cart_product_base_price", cart.getProductBasePrice());
    contentValues.put("cart_product_sale_price", cart.getProductSalePrice());
    contentValues.put("cart_product_discount_type", cart.getProductDiscountType());
    contentValues.put("cart_product_discount_value", cart.getProductDiscountValue());
    contentValues.put("cart_amount", cart.getAmount());
    contentValues.put("cart_weight", cart.getWeight());
    contentValues.put("cart_base_value", cart.getBaseValue());
    contentValues.put("cart_sale_value", cart.getSaleValue());
    contentValues.put("cart_discount_type", cart.getDiscountType());
    contentValues.put("cart_discount_value", cart.getDiscountValue());
    contentValues.put("cart_discount_price_unit", cart.getDiscountPriceUnit());
    contentValues.put("cart_discount_price_total", cart.getDiscountPriceTotal());
    contentValues.put("cart_base_total", cart.getBaseTotal());
    contentValues.put("cart_sale_total", cart.getSaleTotal());
    contentValues.put("cart_profit", cart.getProfit());
    contentValues.put("cart_hour", cart.getHour());
    contentValues.put("cart_day", cart.getDay());
    contentValues.put("cart_month", cart.getMonth());
    contentValues.put("cart_year", cart.getYear());
    contentValues.put("cart_timestamp", cart.getTimestamp());
    contentValues.put("cart_latitude", cart.getLatitude());
    contentValues.put("cart_longitude", cart.getLongitude());
    contentValues.put("cart_note", cart.getNote());
    contentValues.put("cart_detail", cart.getDetail());
    contentValues.put("cart_status", cart.getStatus());
    contentValues.put("cart_manual_edit", cart.getManualEdit());
    mSQLiteDatabase.insert("table_cart", null, contentValues);
  }

  public TransactionCarts cartAddPayment(Transaction transaction, double paymentValue) {
    // Only one pending payment line is allowed per transaction. A second call does not add or
    // update the amount and only refreshes the totals.
    if (!cartExists(transaction.getUxid(), "PENDING_PAYMENT")) {
      Cart cart = new Cart();
      cart.setTransactionUxid(transaction.getUxid());
      cart.setGroup("TRS");
      cart.setType(transaction.getType());
      cart.setProductType("PENDING_PAYMENT");
      cart.setProductUxid("PENDING_PAYMENT");
      cart.setProductCode("PENDING_PAYMENT");
      cart.setProductName("Pembayaran Piutang");
      cart.setProductUnit("");
      cart.setProductWeight(0.0);
      cart.setProductBasePrice(paymentValue);
      cart.setProductSalePrice(paymentValue);
      cart.setProductDiscountType("PERCENTAGE");
      cart.setProductDiscountValue(0.0);
      // The payment is stored as a single unit priced at the payment value. This way the base and
      // sale totals both equal the payment value, and it carries no weight or discount.
      cart.setAmount(1.0);
      double sale_weight = StringFunc.diKali(cart.getProductWeight(), cart.getAmount());
      double sale_base_value = StringFunc.diKali(cart.getProductBasePrice(), cart.getAmount());
      double sale_sale_value = StringFunc.diKali(cart.getProductSalePrice(), cart.getAmount());
      cart.setWeight(sale_weight);
      cart.setBaseValue(sale_base_value);
      cart.setSaleValue(sale_sale_value);
      cart.setBaseTotal(sale_base_value);
      cart.setSaleTotal(sale_sale_value);

      cartAddCart(cart);
      // Both branches return the refreshed transaction, so callers always see totals recalculated
      // from the stored carts.
      return transactionRefresh(transaction);
    } else {
      return transactionRefresh(transaction);
    }
  }

  public void transactionAddItem(Transaction transaction, Item item) {
    // A product already in this transaction's cart is ignored rather than merged, so adding it
    // twice never raises the amount.
    if(!cartExists(transaction.getUxid(), item.getProductUxid())) {
      // The master database is opened and closed around each lookup, so this connection is never
      // held across the insert into table_cart.
      MasterDataSource masterDataSource = new MasterDataSource(mContext);
      masterDataSource.open();
      Product product = masterDataSource.productInfoByUxid(item.getProductUxid());
      masterDataSource.close();
      // An empty product name is treated as "product not found", and nothing is added.
      if (!TextUtils.isEmpty(product.getName())) {
        Cart cart = new Cart();
        cart.setTransactionUxid(transaction.getUxid());
        cart.setGroup("TRS");
        cart.setType(transaction.getType());
        cart.setProductType(product.getType());
        cart.setProductUxid(product.getUxid());
        cart.setProductCode(product.getCode());
        cart.setProductName(product.getName());
        cart.setProductUnit(product.getUnit());
        cart.setProductWeight(product.getWeight());
        cart.setProductBasePrice(product.getBasePrice());
        cart.setProductSalePrice(product.getSalePrice());
        cart.setProductDiscountType(product.getDiscountType());
        cart.setProductDiscountValue(product.getDiscountValue());
        cart.setAmount(item.getAmount());
        cart.setNote(item.getNote());

        if (cart.getType().equals("SELL")) {
          String discountType = product.getDiscountType();
          double discountValue = product.getDiscountValue();
          cart.setDiscountType(discountType);
          cart.setDiscountValue(discountValue);
        }
        double sale_weight = StringFunc.diKali(cart.getProductWeight(), cart.getAmount());
        double sale_base_value = StringFunc.diKali(cart.getProductBasePrice(), cart.getAmount());
        double sale_sale_value = StringFunc.diKali(cart.getProductSalePrice(), cart.getAmount());
        double sale_discount_price = 0;
        double sale_discount_weight = 0;
        double sale_sale_total = 0;
        if (cart.getType().equals("SELL")) {
          // This assumes the discount type is non-null. A product with a null discount type on a
          // SELL transaction would throw here.
          if (cart.getDiscountType().equals("PERCENTAGE")) {
            if ((cart.getDiscountValue() > 0)) {
              // A percentage discount is applied to the sale price per unit. Then it is scaled by
              // the amount, so 10 percent of 20000 is 2000 per unit, and 6000 for 3 units.
              sale_discount_price = StringFunc.diKali(StringFunc.diBagi(cart.getDiscountValue(), 100), cart.getProductSalePrice());
              sale_discount_weight = StringFunc.diKali(sale_discount_price, cart.getAmount());
            }
          } else {
            // For a non-percentage product discount, the value is taken as the discount for the
            // whole line. The unit price is derived by dividing by the amount, so 1500 over 3
            // units gives 500 per unit. With an amount of zero or less the unit price stays 0
            // while the line total keeps the full value.
            sale_discount_weight = cart.getDiscountValue();
            if ((cart.getDiscountValue() > 0) && (cart.getAmount() > 0)) {
              sale_discount_price = StringFunc.diBagi(cart.getDiscountValue(), cart.getAmount());
            }
          }

          // Without a product discount, fall back to the amount-based discount
          if (product.getDiscountValue() <= 0) {
            masterDataSource = new MasterDataSource(mContext);
            masterDataSource.open();
            Discount discount = masterDataSource.discountGetByProductUxidAndAmount(cart.getProductUxid(), cart.getAmount());
            masterDataSource.close();

            if (discount != null) {
              cart.setDiscountType(discount.getType());

              if (cart.getDiscountType().equals("PERCENTAGE")) {
                if ((discount.getValue() > 0)) {
                  cart.setDiscountValue(discount.getValue());
                  sale_discount_price = StringFunc.diKali(StringFunc.diBagi(discount.getValue(), 100), cart.getProductSalePrice());
                  sale_discount_weight = StringFunc.diKali(sale_discount_price, cart.getAmount());
                } else {
                  sale_discount_price = 0;
                  sale_discount_weight = 0;
                }
              } else {
                // For a non-percentage amount-based discount, the looked-up value is a per-unit
                // price. It is multiplied by the amount for the line total. For example, 500 off
                // per unit times 3 units gives a stored discount value and total of 1500.
                sale_discount_price = discount.getValue();
                if ((discount.getValue() > 0) && (cart.getAmount() > 0)) {
                  double discount_value = StringFunc.diKali(discount.getValue(), cart.getAmount());
                  sale_discount_weight = StringFunc.diKali(discount.getValue(), cart.getAmount());
                  cart.setDiscountValue(discount_value);
                }
              }
            }
          }


          // The sale total is the gross sale value minus the line discount. Profit is measured
          // against the undiscounted base value, so a large discount can make profit negative.
          sale_sale_total = StringFunc.diKurangi(sale_sale_value, sale_discount_weight);

          cart.setDiscountPriceUnit(sale_discount_price);
          cart.setDiscountPriceTotal(sale_discount_weight);
          cart.setProfit(StringFunc.diKurangi(sale_sale_total, sale_base_value));
        } else {
          // Non-SELL carts keep no discount or profit fields set. Their sale total equals the
          // gross sale value.
          sale_sale_total = sale_sale_value;
        }
        cart.setWeight(sale_weight);
        cart.setBaseValue(sale_base_value);
        cart.setSaleValue(sale_sale_value);
        cart.setBaseTotal(sale_base_value);
        cart.setSaleTotal(sale_sale_total);

        cartAddCart(cart);
        // The refreshed result is discarded here, and callers must reload the transaction to see
        // new totals.
        transactionRefresh(transaction);
      }
    }
  }

}
