package com.peldetor.id.staf.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.peldetor.id.staf.model.Cart;
import com.peldetor.id.staf.model.Discount;
import com.peldetor.id.staf.model.Product;
import com.peldetor.id.staf.model.TransactionCarts;
import com.norritec.myutils.StringFunc;

public class AppDataSource {

    boolean swEmptyStockStatus=true;
    Context mContext;

    private SQLiteDatabase mSQLiteDatabase;

    public TransactionCarts cartSimpleUpdate(Cart mCart){
        TransactionCarts mCarts = null;

        //Check Stock Status
        if(mCart.getType().equals("SELL") && !swEmptyStockStatus){
            MasterDataSource mMasterDataSource = new MasterDataSource(mContext);
            mMasterDataSource.open();

            // PACK stock comes from packStockInfo and GOODS stock from productInfoByUxid. Any
            // other product type skips the cap.
            if(mCart.getProductType().equals("PACK")){
                Product mPack = mMasterDataSource.packStockInfo(mCart.getProductUxid());
                if(mCart.getAmount()>(mPack.getStockAmount())){
                    if(mPack.getStockAmount()>0){
                        mCart.setAmount(mPack.getStockAmount());
                    }else{
                        mCart.setAmount(0);
                    }
                }
            }

            if(mCart.getProductType().equals("GOODS")){
                Product mProduct = mMasterDataSource.productInfoByUxid(mCart.getProductUxid());
                if(mCart.getAmount()>(mProduct.getStockAmount())){
                    if(mProduct.getStockAmount()>0){
                        mCart.setAmount(mProduct.getStockAmount());
                    }else{
                        mCart.setAmount(0);
                    }
                }
            }

            mMasterDataSource.close();
        }

        // If no cart row with this uxid exists, nothing is written and only the transaction is
        // refreshed and returned.
        if(cartExistsByUxid(mCart.getUxid())){
            // The stored row is read before the update so its amount can be compared with the new
            // one when deciding on an auto discount.
            Cart mCartGet = cartInfoByUxid(mCart.getUxid());

            double productWeightTotalValue = StringFunc.diKali(mCart.getProductWeight(),mCart.getAmount());
            double productPriceBaseTotalValue = StringFunc.diKali(mCart.getProductBasePrice(),mCart.getAmount());
            double productPriceSaleTotalValue = StringFunc.diKali(mCart.getProductSalePrice(),mCart.getAmount());

            double saleTotalValue = 0;

            // Only SELL and RSELL lines carry discount and profit. Other types keep their previous
            // profit and discount fields, and the sale total equals the undiscounted sale value.
            if(mCart.getType().equals("SELL") || mCart.getType().equals("RSELL")){
                //Discount Initialization
                double discountValue = 0;
                double discountUnitValue = 0;
                double discountTotalValue = 0;

                if(mCart.getDiscountType().equals("PERCENTAGE")){
                    discountValue = mCart.getDiscountValue();
                    if(discountValue>0){
                        // A percentage discount is applied to one unit's sale price first and then
                        // multiplied by the amount. For example, 10% of 20000 is 2000 per unit,
                        // and with amount 3 the total is 6000.
                        discountUnitValue = StringFunc.diKali(StringFunc.diBagi(discountValue,100),mCart.getProductSalePrice());
                        discountTotalValue = StringFunc.diKali(discountUnitValue,mCart.getAmount());
                    }else{
                        discountUnitValue = 0;
                        discountTotalValue = 0;
                    }
                }else{
                    //Normal Price or Constant price
                    if(mCart.getDiscountValue()==mCart.getDiscountPriceTotal()){

                        if(mCart.getAmount()!=1){
                            discountUnitValue = mCart.getDiscountPriceUnit();
                            discountTotalValue = StringFunc.diKali(discountUnitValue,mCart.getAmount());
                            mCart.setDiscountValue(StringFunc.diKali(discountUnitValue,mCart.getAmount()));
                        }else{
                            // With amount 1 the total and the unit discount are the same number,
                            // so the stored value is used as the total directly.
                            discountTotalValue = mCart.getDiscountValue();
                            if(discountTotalValue>0 && mCart.getAmount()>0){
                                discountUnitValue = StringFunc.diBagi(discountTotalValue,mCart.getAmount());
                            }else{
                                discountUnitValue = 0;
                            }
                        }

                    }else{
                        // A value that no longer matches the stored total is taken as a new fixed
                        // total for the whole line. It is spread over the amount: total 1500 with
                        // amount 3 gives 500 per unit.
                        discountTotalValue = mCart.getDiscountValue();
                        // The amount check keeps diBagi from dividing by zero when the stock check
                        // has set the amount to 0.
                        if(discountTotalValue>0 && mCart.getAmount()>0){
                            discountUnitValue = StringFunc.diBagi(discountTotalValue,mCart.getAmount());
                        }else{
                            discountUnitValue = 0;
                        }
                    }
                }



                //Checking discount if auto discount
                if(!mCart.getManualEditStatus()){
                    // Discounts are looked up again only when the amount differs from the stored
                    // row. If the amount is unchanged, the discount computed above is kept, so
                    // other field edits never replace it.
                    if(!StringFunc.diCompare(mCart.getAmount(),mCartGet.getAmount())){
                        //Auto discount by amount
                        MasterDataSource mMasterDataSource = new MasterDataSource(mContext);
                        mMasterDataSource.open();
                        Discount mDiscount = mMasterDataSource.discountGetByProductUxidAndAmount(mCart.getProductUxid(),mCart.getAmount());
                        mMasterDataSource.close();

                        if(mDiscount!=null){
                            mCart.setDiscountType(mDiscount.getType());
                            if(mCart.getDiscountType().equals("PERCENTAGE")){
                                discountValue = mDiscount.getValue();
                                if(discountValue>0){
                                    mCart.setDiscountValue(mDiscount.getValue());
                                    discountUnitValue = StringFunc.diKali(StringFunc.diBagi(discountValue,100),mCart.getProductSalePrice());
                                    discountTotalValue = StringFunc.diKali(discountUnitValue,mCart.getAmount());
                                }else{
                                    discountUnitValue = 0;
                                    discountTotalValue = 0;
                                }
                            }else{
                                //Normal Price or Constant price
                                discountUnitValue = mDiscount.getValue();
                                // A fixed amount-based discount is stored in discount value as the
                                // line total (unit times amount). The next call then sees value
                                // equal to the total and rebuilds it from the unit discount.
                                if(discountUnitValue>0 && mCart.getAmount()>0){
                                    discountTotalValue = StringFunc.diKali(discountUnitValue,mCart.getAmount());
                                    mCart.setDiscountValue(discountTotalValue);
                                }
                            }
                        }else{

                            //No discount found: reset to default
                            mCart.setDiscountType("PERCENTAGE");
                            discountUnitValue = 0;
                            mCart.setDiscountValue(0);
                            discountTotalValue = 0;
                        }


                    }
                }

                // Sale total is the sale value minus the line discount, and profit is that total
                // minus the base total. For example, 60000 minus 6000 is 54000, and minus a base
                // of 45000 leaves 9000.
                saleTotalValue = StringFunc.diKurangi(productPriceSaleTotalValue,discountTotalValue);

                mCart.setDiscountPriceUnit(discountUnitValue);
                mCart.setDiscountPriceTotal(discountTotalValue);
                // Profit is set only for SELL and RSELL, so for other types the column keeps
                // whatever the cart object already held.
                mCart.setProfit(StringFunc.diKurangi(saleTotalValue,productPriceBaseTotalValue));

            }else{
                //Other Type transaction (no discount)
                saleTotalValue = productPriceSaleTotalValue;
            }



            // These totals are written for every cart type, so weight and base and sale values
            // always match the current amount.
            mCart.setWeight(productWeightTotalValue);
            mCart.setBaseValue(productPriceBaseTotalValue);
            mCart.setSaleValue(productPriceSaleTotalValue);
            mCart.setBaseTotal(productPriceBaseTotalValue);
            mCart.setSaleTotal(saleTotalValue);


            ContentValues values = new ContentValues();
            values.put("cart_transaction_uxid", mCart.getTransactionUxid());
            values.put("cart_parent_uxid",mCart.getParentUxid());
            values.put("cart_group", mCart.getGroup());
            values.put("cart_tree", mCart.getTree());
            values.put("cart_type", mCart.getType());
            values.put("cart_flow", mCart.getFlow());
            values.put("cart_uxid", mCart.getUxid());
            values.put("cart_token", mCart.getToken());
            values.put("cart_worker_type", mCart.getWorkerType());
            values.put("cart_worker_uxid", mCart.getWorkerUxid());
            values.put("cart_worker_realname", mCart.getWorkerRealname());
            values.put("cart_customer_uxid", mCart.getCustomerUxid());
            values.put("cart_customer_realname", mCart.getCustomerRealname());
            values.put("cart_supplier_uxid", mCart.getSupplierUxid());
            values.put("cart_supplier_realname", mCart.getSupplierRealname());
            values.put("cart_product_type", mCart.getProductType());
            values.put("cart_product_uxid", mCart.getProductUxid());
            values.put("cart_product_code", mCart.getProductCode());
            values.put("cart_product_name", mCart.getProductName());
            values.put("cart_product_unit", mCart.getProductUnit());
            values.put("cart_product_weight", mCart.getProductWeight());
            values.put("cart_product_base_price", mCart.getProductBasePrice());
            values.put("cart_product_sale_price", mCart.getProductSalePrice());
            values.put("cart_product_discount_type", mCart.getProductDiscountType());
            values.put("cart_product_discount_value", mCart.getProductDiscountValue());
            values.put("cart_amount", mCart.getAmount());
            values.put("cart_weight", mCart.getWeight());
            values.put("cart_base_value", mCart.getBaseValue());
            values.put("cart_sale_value", mCart.getSaleValue());
            values.put("cart_discount_type", mCart.getDiscountType());
            values.put("cart_discount_value",  mCart.getDiscountValue());
            values.put("cart_discount_price_unit",  mCart.getDiscountPriceUnit());
            values.put("cart_discount_price_total", mCart.getDiscountPriceTotal());
            values.put("cart_base_total", mCart.getBaseTotal());
            values.put("cart_sale_total", mCart.getSaleTotal());
            values.put("cart_profit", mCart.getProfit());
            values.put("cart_hour", mCart.getHour());
            values.put("cart_day", mCart.getDay());
            values.put("cart_month", mCart.getMonth());
            values.put("cart_year", mCart.getYear());
            values.put("cart_timestamp", mCart.getTimestamp());
            values.put("cart_latitude", mCart.getLatitude());
            values.put("cart_longitude", mCart.getLongitude());
            values.put("cart_note", mCart.getNote());
            values.put("cart_detail", mCart.getDetail());
            values.put("cart_status", mCart.getStatus());
            values.put("cart_manual_edit",mCart.getManualEdit());

            // The whole row is rewritten from the cart object, so every field must already be
            // filled, not only the changed ones.
            mSQLiteDatabase.update("table_cart", values, "cart_uxid=?", new String[]{mCart.getUxid()});



            // The transaction is refreshed after the write so its totals include the updated line.
            // The caller gets the refreshed carts, not the cart passed in.
            mCarts = transactionRefresh(transactionInfoByUxid(mCart.getTransactionUxid()));

            return mCarts;
        }else{
            mCarts = transactionRefresh(transactionInfoByUxid(mCart.getTransactionUxid()));
            return mCarts;
        }

    }

    /**
     * This does the same as cartSimpleUpdate except for the auto discount rules. A non-zero
     * product discount blocks the lookup, and a missing amount-based discount leaves the current
     * discount in place.
     */
    public TransactionCarts cartUpdate(Cart mCart){
        TransactionCarts mCarts = null;

        //Check Stock Status

        if(mCart.getType().equals("SELL") && !swEmptyStockStatus){
            MasterDataSource mMasterDataSource = new MasterDataSource(mContext);
            mMasterDataSource.open();

            if(mCart.getProductType().equals("PACK")){
                Product mPack = mMasterDataSource.packStockInfo(mCart.getProductUxid());
                if(mCart.getAmount()>(mPack.getStockAmount())){
                    if(mPack.getStockAmount()>0){
                        mCart.setAmount(mPack.getStockAmount());
                    }else{
                        mCart.setAmount(0);
                    }
                }
            }

            if(mCart.getProductType().equals("GOODS")){
                Product mProduct = mMasterDataSource.productInfoByUxid(mCart.getProductUxid());
                if(mCart.getAmount()>(mProduct.getStockAmount())){
                    if(mProduct.getStockAmount()>0){
                        mCart.setAmount(mProduct.getStockAmount());
                    }else{
                        mCart.setAmount(0);
                    }
                }
            }

            mMasterDataSource.close();
        }

        if(cartExistsByUxid(mCart.getUxid())){
            Cart mCartGet = cartInfoByUxid(mCart.getUxid());

            double productWeightTotalValue = StringFunc.diKali(mCart.getProductWeight(),mCart.getAmount());
            double productPriceBaseTotalValue = StringFunc.diKali(mCart.getProductBasePrice(),mCart.getAmount());
            double productPriceSaleTotalValue = StringFunc.diKali(mCart.getProductSalePrice(),mCart.getAmount());

            double saleTotalValue = 0;

            if(mCart.getType().equals("SELL") || mCart.getType().equals("RSELL")){
                //Discount Initialization
                double discountValue = 0;
                double discountUnitValue = 0;
                double discountTotalValue = 0;

                if(mCart.getDiscountType().equals("PERCENTAGE")){
                    discountValue = mCart.getDiscountValue();
                    if(discountValue>0){
                        discountUnitValue = StringFunc.diKali(StringFunc.diBagi(discountValue,100),mCart.getProductSalePrice());
                        discountTotalValue = StringFunc.diKali(discountUnitValue,mCart.getAmount());
                    }else{
                        discountUnitValue = 0;
                        discountTotalValue = 0;
                    }
                }else{
                    //Normal Price or Constant price
                    if(mCart.getDiscountValue()==mCart.getDiscountPriceTotal()){

                        if(mCart.getAmount()!=1){
                            discountUnitValue = mCart.getDiscountPriceUnit();
                            discountTotalValue = StringFunc.diKali(discountUnitValue,mCart.getAmount());
                            mCart.setDiscountValue(StringFunc.diKali(discountUnitValue,mCart.getAmount()));
                        }else{
                            discountTotalValue = mCart.getDiscountValue();
                            if(discountTotalValue>0 && mCart.getAmount()>0){
                                discountUnitValue = StringFunc.diBagi(discountTotalValue,mCart.getAmount());
                            }else{
                                discountUnitValue = 0;
                            }
                        }

                    }else{
                        discountTotalValue = mCart.getDiscountValue();
                        if(discountTotalValue>0 && mCart.getAmount()>0){
                            discountUnitValue = StringFunc.diBagi(discountTotalValue,mCart.getAmount());
                        }else{
                            discountUnitValue = 0;
                        }
                    }
                }



                //Checking discount if auto discount
                if(!mCart.getManualEditStatus()){
                    // Only a cart whose product discount value is zero gets an amount-based
                    // discount lookup. Any non-zero product discount keeps the discount computed
                    // above, which differs from cartSimpleUpdate.
                    if(!StringFunc.diCompare(mCart.getProductDiscountValue(),0)){
                        //Do nothing
                    }else{
                        if(!StringFunc.diCompare(mCart.getAmount(),mCartGet.getAmount())){
                            //Auto discount by amount
                            MasterDataSource mMasterDataSource = new MasterDataSource(mContext);
                            mMasterDataSource.open();
                            Discount mDiscount = mMasterDataSource.discountGetByProductUxidAndAmount(mCart.getProductUxid(),mCart.getAmount());
                            mMasterDataSource.close();

                            if(mDiscount!=null){
                                mCart.setDiscountType(mDiscount.getType());
                                if(mCart.getDiscountType().equals("PERCENTAGE")){
                                    discountValue = mDiscount.getValue();
                                    if(discountValue>0){
                                        mCart.setDiscountValue(mDiscount.getValue());
                                        discountUnitValue = StringFunc.diKali(StringFunc.diBagi(discountValue,100),mCart.getProductSalePrice());
                                        discountTotalValue = StringFunc.diKali(discountUnitValue,mCart.getAmount());
                                    }else{
                                        discountUnitValue = 0;
                                        discountTotalValue = 0;
                                    }
                                }else{
                                    //Normal Price or Constant price
                                    discountUnitValue = mDiscount.getValue();
                                    if(discountUnitValue>0 && mCart.getAmount()>0){
                                        discountTotalValue = StringFunc.diKali(discountUnitValue,mCart.getAmount());
                                        mCart.setDiscountValue(discountTotalValue);
                                    }
                                }
                            }
                        }
                    }
                }

                saleTotalValue = StringFunc.diKurangi(productPriceSaleTotalValue,discountTotalValue);

                mCart.setDiscountPriceUnit(discountUnitValue);
                mCart.setDiscountPriceTotal(discountTotalValue);
                mCart.setProfit(StringFunc.diKurangi(saleTotalValue,productPriceBaseTotalValue));

            }else{
                //Other Type transaction (no discount)
                saleTotalValue = productPriceSaleTotalValue;
            }



            mCart.setWeight(productWeightTotalValue);
            mCart.setBaseValue(productPriceBaseTotalValue);
            mCart.setSaleValue(productPriceSaleTotalValue);
            mCart.setBaseTotal(productPriceBaseTotalValue);
            mCart.setSaleTotal(saleTotalValue);


            ContentValues values = new ContentValues();
            values.put("cart_transaction_uxid", mCart.getTransactionUxid());
            values.put("cart_parent_uxid",mCart.getParentUxid());
            values.put("cart_group", mCart.getGroup());
            values.put("cart_tree", mCart.getTree());
            values.put("cart_type", mCart.getType());
            values.put("cart_flow", mCart.getFlow());
            values.put("cart_uxid", mCart.getUxid());
            values.put("cart_token", mCart.getToken());
            values.put("cart_worker_type", mCart.getWorkerType());
            values.put("cart_worker_uxid", mCart.getWorkerUxid());
            values.put("cart_worker_realname", mCart.getWorkerRealname());
            values.put("cart_customer_uxid", mCart.getCustomerUxid());
            values.put("cart_customer_realname", mCart.getCustomerRealname());
            values.put("cart_supplier_uxid", mCart.getSupplierUxid());
            values.put("cart_supplier_realname", mCart.getSupplierRealname());
            values.put("cart_product_type", mCart.getProductType());
            values.put("cart_product_uxid", mCart.getProductUxid());
            values.put("cart_product_code", mCart.getProductCode());
            values.put("cart_product_name", mCart.getProductName());
            values.put("cart_product_unit", mCart.getProductUnit());
            values.put("cart_product_weight", mCart.getProductWeight());
            values.put("cart_product_base_price", mCart.getProductBasePrice());
            values.put("cart_product_sale_price", mCart.getProductSalePrice());
            values.put("cart_product_discount_type", mCart.getProductDiscountType());
            values.put("cart_product_discount_value", mCart.getProductDiscountValue());
            values.put("cart_amount", mCart.getAmount());
            values.put("cart_weight", mCart.getWeight());
            values.put("cart_base_value", mCart.getBaseValue());
            values.put("cart_sale_value", mCart.getSaleValue());
            values.put("cart_discount_type", mCart.getDiscountType());
            values.put("cart_discount_value", mCart.getDiscountValue());
            values.put("cart_discount_price_unit", mCart.getDiscountPriceUnit());
            values.put("cart_discount_price_total", mCart.getDiscountPriceTotal());
            values.put("cart_base_total", mCart.getBaseTotal());
            values.put("cart_sale_total", mCart.getSaleTotal());
            values.put("cart_profit", mCart.getProfit());
            values.put("cart_hour", mCart.getHour());
            values.put("cart_day", mCart.getDay());
            values.put("cart_month", mCart.getMonth());
            values.put("cart_year", mCart.getYear());
            values.put("cart_timestamp", mCart.getTimestamp());
            values.put("cart_latitude", mCart.getLatitude());
            values.put("cart_longitude", mCart.getLongitude());
            values.put("cart_note", mCart.getNote());
            values.put("cart_detail", mCart.getDetail());
            values.put("cart_status", mCart.getStatus());
            values.put("cart_manual_edit",mCart.getManualEdit());

            mSQLiteDatabase.update("table_cart", values, "cart_uxid=?", new String[]{mCart.getUxid()});



            mCarts = transactionRefresh(transactionInfoByUxid(mCart.getTransactionUxid()));

            return mCarts;
        }else{
            mCarts = transactionRefresh(transactionInfoByUxid(mCart.getTransactionUxid()));
            return mCarts;
        }

    }

    /**
     * This writes the cart row as given, with no recalculation. When stockStatus is true and the
     * status is OK, it then moves product stock by the cart amount in the cart's flow direction.
     */
    public void cartUpdateFromTransactionRefresh(Cart mCart, boolean stockStatus){
        /* Update from Transaction Refresh */
        ContentValues values = new ContentValues();
        values.put("cart_transaction_uxid", mCart.getTransactionUxid());
        values.put("cart_parent_uxid",mCart.getParentUxid());
        values.put("cart_group", mCart.getGroup());
        values.put("cart_tree", mCart.getTree());
        values.put("cart_type", mCart.getType());
        values.put("cart_flow", mCart.getFlow());
        values.put("cart_uxid", mCart.getUxid());
        values.put("cart_token", mCart.getToken());
        values.put("cart_worker_type", mCart.getWorkerType());
        values.put("cart_worker_uxid", mCart.getWorkerUxid());
        values.put("cart_worker_realname", mCart.getWorkerRealname());
        values.put("cart_customer_uxid", mCart.getCustomerUxid());
        values.put("cart_customer_realname", mCart.getCustomerRealname());
        values.put("cart_supplier_uxid", mCart.getSupplierUxid());
        values.put("cart_supplier_realname", mCart.getSupplierRealname());
        values.put("cart_product_type", mCart.getProductType());
        values.put("cart_product_uxid", mCart.getProductUxid());
        values.put("cart_product_code", mCart.getProductCode());
        values.put("cart_product_name", mCart.getProductName());
        values.put("cart_product_unit", mCart.getProductUnit());
        values.put("cart_product_weight", mCart.getProductWeight());
        values.put("cart_product_base_price", mCart.getProductBasePrice());
        values.put("cart_product_sale_price", mCart.getProductSalePrice());
        values.put("cart_product_discount_type", mCart.getProductDiscountType());
        values.put("cart_product_discount_value", mCart.getProductDiscountValue());
        values.put("cart_amount", mCart.getAmount());
        values.put("cart_weight", mCart.getWeight());
        values.put("cart_base_value", mCart.getBaseValue());
        values.put("cart_sale_value", mCart.getSaleValue());
        values.put("cart_discount_type", mCart.getDiscountType());
        values.put("cart_discount_value", mCart.getDiscountValue());
        values.put("cart_discount_price_unit", mCart.getDiscountPriceUnit());
        values.put("cart_discount_price_total", mCart.getDiscountPriceTotal());
        values.put("cart_base_total", mCart.getBaseTotal());
        values.put("cart_sale_total", mCart.getSaleTotal());
        values.put("cart_profit", mCart.getProfit());
        values.put("cart_hour", mCart.getHour());
        values.put("cart_day", mCart.getDay());
        values.put("cart_month", mCart.getMonth());
        values.put("cart_year", mCart.getYear());
        values.put("cart_timestamp", mCart.getTimestamp());
        values.put("cart_latitude", mCart.getLatitude());
        values.put("cart_longitude", mCart.getLongitude());
        values.put("cart_note", mCart.getNote());
        values.put("cart_detail", mCart.getDetail());
        values.put("cart_status", mCart.getStatus());
        values.put("cart_manual_edit",mCart.getManualEdit());

        //Refresh cart row
        mSQLiteDatabase.update("table_cart", values, "cart_uxid=?", new String[]{mCart.getUxid()});

        // Stock moves only for OK lines when the caller asks for it. Calling this again with
        // stockStatus true on the same line applies the stock change a second time.
        if(mCart.getStatus().equals("OK") && stockStatus){
            //Update Stock IN or Stock OUT
            MasterDataSource mMasterDataSource = new MasterDataSource(mContext);
            mMasterDataSource.open();
            // A flow other than IN or OUT updates the row but leaves stock untouched.
            if(mCart.getFlow().equals("IN")){
                mMasterDataSource.productUpdateStock(mCart.getProductUxid(),mCart.getAmount(),"IN");
            }

            if(mCart.getFlow().equals("OUT")){
                mMasterDataSource.productUpdateStock(mCart.getProductUxid(),mCart.getAmount(),"OUT");
            }
            mMasterDataSource.close();
            /* end of Stock IN or OUT*/
        }

        // PACK lines are always passed on to cartPackRefresh with the same stockStatus, after the
        // row and stock updates. This happens even when the status is not OK.
        if(mCart.getProductType().equals("PACK")){
            //Handling stock for Pack
            cartPackRefresh(mCart,stockStatus);
        }

    }

}
