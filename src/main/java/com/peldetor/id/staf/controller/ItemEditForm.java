/*
 * Edits one order item in a dialog: amount, sale price, discount and note. When the user saves, it
 * posts the item to the server and passes the order, item list and bank list from the reply to the
 * caller. For money discounts, the per-item and total discount fields are linked. Two focus flags
 * decide which field drives the other, and both write into a single discount field that the save
 * step reads. Unless the login detail allows selling at a loss, saving raises a sale price below
 * the base price and drops a discount that would take the price under it. The item object is
 * changed in place, and `onProcess` blocks a second request while one is running.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Bank;
import com.peldetor.id.staf.model.Item;
import com.peldetor.id.staf.model.Level;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Order;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.util.NumberUSDTextWatcher;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ImageButton;
import com.norritec.mymaterial.widget.Switch;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemEditForm {
  Context mContext;
  /**
   * The item being edited, assigned by `open`; the save step writes the new values straight into
   * this object.
   */
  Item mItem = new Item();
  LoginDetail loginDetail;
  AppPreferences appPreferences;
  Loading loading;

  public ItemEditForm(Context context) {
    mContext = context;
    loading = new Loading(mContext);
    // load login detail
    appPreferences = new AppPreferences(mContext);
    // The login detail is read once here, so a later change to the stored login detail is not seen
    // by this instance.
    String login_detail = appPreferences.getString("login_detail", "");
    loginDetail = new LoginDetail(login_detail);
  }

  /**
   * Both start true, so neither discount watcher recalculates while `open` fills the fields;
   * focusing one field turns off the flag of the other, so only the focused field drives its
   * partner and no loop forms.
   */
  boolean isDiscountMoneyItemEdit = true, isDiscountMoneyTotalEdit = true;
  /**
   * Set while an update request is in flight; cleared on success, on failure, or when the loading
   * dialog is dismissed.
   */
  boolean onProcess = false;

  public interface OnItemEdit {
    void onSave(Order newOrder, LinkedList<Item> newItemList, LinkedList<Bank> newBankList);
  }

  /**
   * The dialog edits `currentItem` itself, so the caller's object holds the new values after a
   * save attempt.
   */
  public void open(Item currentItem, final OnItemEdit onItemEdit) {
    mItem = currentItem;
    Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
      @Override
      protected void onBuildDone(final Dialog dialog) {
        dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // item_name
        final EditText edtItemProductName = dialog.findViewById(R.id.edtItemProductName);
        edtItemProductName.setText(mItem.getProductName());
        // The name is shown read-only, yet it is still read back on save, so it is written back
        // unchanged.
        edtItemProductName.setEnabled(false);
        final EditText edtItemAmount = dialog.findViewById(R.id.edtItemAmount);
        edtItemAmount.setText(StringFunc.toDollar(mItem.getAmount()));
        TextView txtItemProductUnit = dialog.findViewById(R.id.txtItemProductUnit);
        txtItemProductUnit.setText(mItem.getProductUnit());
        final EditText edtItemProductSalePrice = dialog.findViewById(R.id.edtItemProductSalePrice);
        edtItemProductSalePrice.addTextChangedListener(new NumberUSDTextWatcher(edtItemProductSalePrice));
        // The formatting watcher is added before the text is set, so the initial price also passes
        // through it.
        edtItemProductSalePrice.setText(StringFunc.toDollar(mItem.getProductSalePrice()));
        // calculate discount total
        final EditText edtItemDiscountItemValue = dialog.findViewById(R.id.edtItemDiscountItemValue);
        edtItemDiscountItemValue.addTextChangedListener(new NumberUSDTextWatcher(edtItemDiscountItemValue));
        final EditText edtItemDiscountTotalValue = dialog.findViewById(R.id.edtItemDiscountTotalValue);
        edtItemDiscountTotalValue.addTextChangedListener(new NumberUSDTextWatcher(edtItemDiscountTotalValue));
        final EditText edtItemDiscountValue = dialog.findViewById(R.id.edtItemDiscountValue);
        // For percentage items this field shows the percentage; for money items it holds the total
        // discount that the save step reads.
        edtItemDiscountValue.setText(mItem.getDiscountValue() > 0 ? StringFunc.toDollar(mItem.getDiscountValue()) : "0");
        final EditText edtItemNote = dialog.findViewById(R.id.edtItemNote);
        edtItemNote.setText(mItem.getNote());
        edtItemDiscountItemValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
          @Override
          public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
              isDiscountMoneyItemEdit = true;
              isDiscountMoneyTotalEdit = false;
            }
          }
        });
        edtItemDiscountItemValue.addTextChangedListener(new TextWatcher() {
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          }

          public void onTextChanged(CharSequence s, int start, int before, int count) {
          }

          public void afterTextChanged(Editable s) {
            // Runs only when the per-item field is the one being edited; the total is recomputed
            // with `StringFunc.diKali` and written into both the total field and the field the
            // save step reads.
            if (!isDiscountMoneyTotalEdit) {
              double itemDiscountValue = 0, itemAmount = 0, total = 0;
              String valDiscount = edtItemDiscountItemValue.getText().toString().trim();
              itemDiscountValue = StringFunc.dollarToDouble(valDiscount);
              itemAmount = StringFunc.dollarToDouble(edtItemAmount.getText().toString().trim());
              // If either value is zero, negative or unparsable, the total falls back to 0.
              if (itemDiscountValue > 0 && itemAmount > 0) {
                total = StringFunc.diKali(itemDiscountValue, itemAmount);
              }
              edtItemDiscountTotalValue.setText(StringFunc.toDollar(total));
              edtItemDiscountValue.setText(StringFunc.toDollar(total));
            }
          }
        });
        edtItemDiscountTotalValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
          @Override
          public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
              isDiscountMoneyItemEdit = false;
              isDiscountMoneyTotalEdit = true;
            }
          }
        });
        edtItemDiscountTotalValue.addTextChangedListener(new TextWatcher() {
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          }

          public void onTextChanged(CharSequence s, int start, int before, int count) {
          }

          public void afterTextChanged(Editable s) {
            // Mirror of the per-item watcher: the per-item value comes from `StringFunc.diBagi`
            // when both numbers are positive, and the typed total goes into the field the save
            // step reads.
            if (!isDiscountMoneyItemEdit) {
              double itemDiscountTotal = 0, itemAmount = 0, discount = 0;
              String valDiscountTotal = edtItemDiscountTotalValue.getText().toString().trim();
              itemDiscountTotal = StringFunc.dollarToDouble(valDiscountTotal);
              itemAmount = StringFunc.dollarToDouble(edtItemAmount.getText().toString().trim());
              if (itemDiscountTotal > 0 && itemAmount > 0) {
                discount = StringFunc.diBagi(itemDiscountTotal, itemAmount);
              }
              edtItemDiscountItemValue.setText(StringFunc.toDollar(discount));
              edtItemDiscountValue.setText(StringFunc.toDollar(itemDiscountTotal));
            }
          }
        });
        final LinearLayout layItemDiscountType = dialog.findViewById(R.id.layItemDiscountType);
        final LinearLayout layItemDiscountItemValue = dialog.findViewById(R.id.layItemDiscountItemValue);
        final LinearLayout layItemDiscountTotalValue = dialog.findViewById(R.id.layItemDiscountTotalValue);
        final LinearLayout layItemDiscountValue = dialog.findViewById(R.id.layItemDiscountValue);
        // The discount type is read from the item only once; after this, the switch decides which
        // fields are shown and which type is saved.
        final boolean isPercentage = mItem.getDiscountType().equals("PERCENTAGE");
        if (isPercentage) {
          layItemDiscountItemValue.setVisibility(View.GONE);
          layItemDiscountTotalValue.setVisibility(View.GONE);
          layItemDiscountValue.setVisibility(View.VISIBLE);
        } else {
          layItemDiscountItemValue.setVisibility(View.VISIBLE);
          layItemDiscountTotalValue.setVisibility(View.VISIBLE);
          layItemDiscountValue.setVisibility(View.GONE);
          // Filling the total while both flags are still true updates no other field; the per-item
          // value is set directly on the next lines instead.
          edtItemDiscountTotalValue.setText(StringFunc.toDollar(mItem.getDiscountValue()));
          if (mItem.getDiscountValue() > 0 && mItem.getAmount() > 0) {
            double itemDiscountItem = StringFunc.diBagi(mItem.getDiscountValue(), mItem.getAmount());
            edtItemDiscountItemValue.setText(StringFunc.toDollar(itemDiscountItem));
          }
        }
        final Switch swItemDiscountType = dialog.findViewById(R.id.swItemDiscountType);
        swItemDiscountType.setChecked(isPercentage);
        swItemDiscountType.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(Switch view, boolean isChecked) {
            // Changing type resets all three discount fields to "0", so a value typed for one type
            // is never read as the other. Focus then moves to the field that is now visible.
            if (isChecked) {
              layItemDiscountItemValue.setVisibility(View.GONE);
              layItemDiscountTotalValue.setVisibility(View.GONE);
              layItemDiscountValue.setVisibility(View.VISIBLE);
              edtItemDiscountValue.setText("0");
              edtItemDiscountItemValue.setText("0");
              edtItemDiscountTotalValue.setText("0");
              edtItemDiscountValue.setSelectAllOnFocus(true);
              edtItemDiscountValue.requestFocus();
            } else {
              layItemDiscountItemValue.setVisibility(View.VISIBLE);
              layItemDiscountTotalValue.setVisibility(View.VISIBLE);
              layItemDiscountValue.setVisibility(View.GONE);
              edtItemDiscountValue.setText("0");
              edtItemDiscountItemValue.setText("0");
              edtItemDiscountTotalValue.setText("0");
              edtItemDiscountItemValue.setSelectAllOnFocus(true);
              edtItemDiscountItemValue.requestFocus();
            }
          }
        });
        ImageButton buttonPriceLevel = dialog.findViewById(R.id.buttonPriceLevel);
        buttonPriceLevel.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            PriceLevelSelectModal priceLevelSelectModal = new PriceLevelSelectModal(mContext);
            // The chosen price level only fills the price field; the minimum-price rule still
            // applies when saving.
            priceLevelSelectModal.open(mItem.getProductUxid(), new PriceLevelSelectModal.OnSelect() {
              @Override
              public void onClick(Level obj) {
                edtItemProductSalePrice.setText(StringFunc.toDollar(obj.getPrice()));
              }
            });
          }
        });
        dialog.positiveActionClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // cegah jual terlalu rugi
            double productSalePrice = StringFunc.dollarToDouble(edtItemProductSalePrice.getText().toString().trim());
            // `getJualRugiEnable` must be "1" to skip both price guards below; any other value
            // turns them on.
            boolean isJualRugi = loginDetail.getJualRugiEnable().equals("1");
            if (!isJualRugi) {
              // A price under the base price is replaced by the item's stored sale price if that
              // is above base, otherwise by the base price. Example with base 10000 and typed
              // 9000: a stored price of 12000 gives 12000, while a stored price of 8000 gives
              // 10000.
              if (productSalePrice < mItem.getProductBasePrice()) {
                if (mItem.getProductSalePrice() > mItem.getProductBasePrice()) {
                  productSalePrice = mItem.getProductSalePrice();
                } else {
                  productSalePrice = mItem.getProductBasePrice();
                }
              }
            }
            // The old values are captured before anything is changed so that `onFailure` can put
            // them back.
            final String oldProductName = mItem.getProductName(), oldNote = mItem.getNote(), oldDiscountType = mItem.getDiscountType();
            final double oldAmount = mItem.getAmount(), oldSalePrice = mItem.getProductSalePrice(), oldDiscountValue = mItem.getDiscountValue();
            // item_name
            mItem.setProductName(edtItemProductName.getText().toString().trim());
            mItem.setAmount(StringFunc.dollarToDouble(edtItemAmount.getText().toString().trim()));
            mItem.setProductSalePrice(productSalePrice);
            mItem.setNote(edtItemNote.getText().toString().trim());
            String discountType = swItemDiscountType.isChecked() ? "PERCENTAGE" : "MONEY";
            double discountValue = StringFunc.dollarToDouble(edtItemDiscountValue.getText().toString().trim());
            // The per-unit discount is derived from the percentage of the price or from the total
            // over the amount. The discount is skipped when the amount is not positive, and the
            // whole discount becomes 0 rather than a smaller value if the price after it would
            // drop below base.
            if (discountValue > 0) {
              if (!isJualRugi) {
                double finalPrice = 0;
                double discountItemValue = 0;
                boolean isPercentage = discountType.equals("PERCENTAGE");
                if (isPercentage) {
                  discountItemValue = StringFunc.diKali(
                    StringFunc.diBagi(discountValue, 100),
                    productSalePrice
                  );
                } else {
                  if (mItem.getAmount() > 0) {
                    discountItemValue = StringFunc.diBagi(discountValue, mItem.getAmount());
                  }
                }
                finalPrice = StringFunc.diKurangi(productSalePrice, discountItemValue);
                if (finalPrice < mItem.getProductBasePrice()) {
                  discountValue = 0;
                }
              }
            }
            // The item is changed in place before the request; its earlier values are put back
            // if the request fails.
            mItem.setDiscountType(discountType);
            mItem.setDiscountValue(discountValue);
            // check
            if (mItem.getAmount() > 0 && mItem.getProductSalePrice() > 0) {
              // A second tap while a request is running is ignored.
              if (onProcess) return;
              onProcess = true;
              // start request
              final AsyncHttpClient myClient = new AsyncHttpClient();
              PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
              myClient.setCookieStore(myCookieStore);
              RequestParams params = new RequestParams();
              // The server gets the final values after both price guards, not the raw field text.
              params.put("item_uxid", mItem.getUxid());
              params.put("item_product_sale_price", mItem.getProductSalePrice());
              params.put("item_discount_type", mItem.getDiscountType());
              params.put("item_discount_value", mItem.getDiscountValue());
              params.put("item_amount", mItem.getAmount());
              params.put("item_note", mItem.getNote());
              AppPreferences appPreferences = new AppPreferences(mContext);
              String protocolHost = appPreferences.getString("protocolHost", "https://");
              myClient.post(protocolHost + "shop-server.example/staf_api/order/item_update/", params, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                  // called before request is started
                  loading.show(new Loading.OnLoading() {
                    // Closing the loading dialog cancels the request and frees the guard, so the
                    // user can retry.
                    @Override
                    public void onDismiss() {
                      onProcess = false;
                      myClient.cancelAllRequests(true);
                    }
                  });
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                  // called when response HTTP status is "200 OK"
                  onProcess = false;
                  loading.hide();
                  String replay = new String(responseBody);
                  try {
                    JSONObject json = new JSONObject(replay);
                    // message
                    try {
                      String _message = json.getString("message");
                      Toast.makeText(mContext, _message, Toast.LENGTH_LONG).show();
                    } catch (JSONException ignore) {
                    }

                    // Any status other than "OK" leaves the dialog open after the message is
                    // shown.
                    if (json.getString("status").equals("OK")) {
                      String order_info = json.getString("order_info");
                      Order order = new Order(order_info);
                      // item_list
                      String item_list = json.getString("item_list");
                      LinkedList<Item> itemLinkedList = new LinkedList<>();
                      JSONArray array_item = new JSONArray(item_list);
                      if (array_item.length() > 0) {
                        for (int i = 0; i < array_item.length(); i++) {
                          String item_obj = array_item.getString(i);
                          itemLinkedList.add(new Item(item_obj));
                        }
                      }
                      // bank_list
                      String string_bank_list = json.getString("bank_list");
                      LinkedList<Bank> bankLinkedList = new LinkedList<>();
                      JSONArray array_bank = new JSONArray(string_bank_list);
                      if (array_bank.length() > 0) {
                        for (int i = 0; i < array_bank.length(); i++) {
                          String bank_obj = array_bank.getString(i);
                          bankLinkedList.add(new Bank(bank_obj));
                        }
                      }

                      // The caller gets freshly parsed objects, and the dialog closes only after
                      // the callback returns; a parse error before this point skips both.
                      onItemEdit.onSave(order, itemLinkedList, bankLinkedList);
                      dialog.dismiss();
                    }
                  } catch (JSONException ignore) {
                  }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                  onProcess = false;
                  loading.hide();
                  // All six edited fields get back their values from before the save, so the
                  // caller's item is as it was.
                  mItem.setProductName(oldProductName);
                  mItem.setAmount(oldAmount);
                  mItem.setProductSalePrice(oldSalePrice);
                  mItem.setNote(oldNote);
                  mItem.setDiscountType(oldDiscountType);
                  mItem.setDiscountValue(oldDiscountValue);
                  Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                }
              });
            }
          }
        });
        dialog.neutralActionClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();
          }
        });
        // The amount field is focused and fully selected so the first keystroke replaces the
        // current amount.
        edtItemAmount.setSelectAllOnFocus(true);
        edtItemAmount.requestFocus();
      }
    };

    builder
      .title("Edit Belanja")
      .positiveAction("SIMPAN")
      .neutralAction("TUTUP")
      .contentView(R.layout.sika_frm_item_edit_form);
    // The dialog is built and shown at once; everything inside `onBuildDone` runs while it is
    // built.
    Dialog dialog = builder.build(mContext);
    dialog.show();
  }
}
