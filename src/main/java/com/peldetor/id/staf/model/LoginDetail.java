/*
 * Holds the details returned for a staff login as one flat record: outlet profile text, receipt
 * and document header and footer lines, up to four bank accounts, tax and feature switches, the
 * logged-in worker's identity and a set of permission switches. The JSON-string constructor fills
 * each field from its own key and keeps the field's declared default when that key is absent or
 * unreadable. toJSON writes the same keys back, so for ordinary values getString output can be fed
 * to that constructor to rebuild the same record. Switches are kept as strings with "0" and "1" as
 * defaults; only getEditAfterScan turns one into a boolean, and the other getters and setters pass
 * values through untouched.
 */
package com.peldetor.id.staf.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field starts with a non-null default, so a freshly built or partly parsed object can be
 * read and serialised without null checks; a setter given null is the only way a field becomes
 * null.
 */
public class LoginDetail {
  /**
   * Outlet and owner text fields default to the empty string and are read from keys named exactly
   * like the fields.
   */
  private String owner_realname = "";
  private String otl_uxid = "";
  private String otl_urlid = "";
  private String otl_logo = "";
  /**
   * otl_logo and otl_logo_receipt hold only the file part; getLogoUrl and getLogoReceiptUrl prefix
   * them with image_host_url and a fixed folder.
   */
  private String otl_logo_receipt = "";
  private String otl_name = "";
  private String otl_about = "";
  private String otl_owner = "";
  private String otl_phone = "";
  private String otl_whatsapp = "";
  private String otl_email = "";
  private String otl_email_notify = "";
  /**
   * otl_address sits alongside five numbered address fields; each has its own key and nothing in
   * this class combines them.
   */
  private String otl_address = "";
  private String otl_address1 = "";
  private String otl_address2 = "";
  private String otl_address3 = "";
  private String otl_address4 = "";
  private String otl_address5 = "";
  /**
   * Four document header lines, four receipt header lines and four receipt footer lines, each
   * independent; only receipt_footer1 has a fallback, and it is applied in getReceiptFooter1
   * rather than here.
   */
  private String document_header1 = "";
  private String document_header2 = "";
  private String document_header3 = "";
  private String document_header4 = "";
  private String receipt_header1 = "";
  private String receipt_header2 = "";
  private String receipt_header3 = "";
  private String receipt_header4 = "";
  private String receipt_footer1 = "";
  private String receipt_footer2 = "";
  private String receipt_footer3 = "";
  private String receipt_footer4 = "";
  /**
   * Up to four bank accounts as parallel name, number and owner triples numbered 1 to 4; an unused
   * slot stays as three empty strings.
   */
  private String bank_name1 = "";
  private String bank_number1 = "";
  private String bank_owner1 = "";
  private String bank_name2 = "";
  private String bank_number2 = "";
  private String bank_owner2 = "";
  private String bank_name3 = "";
  private String bank_number3 = "";
  private String bank_owner3 = "";
  private String bank_name4 = "";
  private String bank_number4 = "";
  private String bank_owner4 = "";
  /**
   * These three are read from and written to keys prefixed login_, so the JSON key differs from
   * the field name.
   */
  private String worker_type = "";
  private String worker_uxid = "";
  private String worker_realname = "";
  /**
   * Kept as is when cashbox_default is missing from the JSON.
   */
  private String cashbox_default = "KAS";
  /**
   * Read with getInt, so a value that cannot be read as a number leaves the default of 30; no
   * range is enforced, and zero or negative values are stored as given.
   */
  private int transaction_limit_day = 30;
  /**
   * Read with getDouble and defaults to 10; it is stored independently of tax_enable, which keeps
   * its own "0"/"1" string.
   */
  private double tax_percent = 10;
  /**
   * Feature switches held as "0" or "1" strings, all defaulting to "0"; getEditAfterScan treats
   * only the exact string "1" as on, and the rest are returned raw.
   */
  private String tax_enable = "0";
  private String discount_history_customer_enable = "0";
  private String price_history_customer_enable = "0";
  private String price_history_supplier_enable = "0";
  private String jual_rugi_enable = "0";
  private String empty_stock_enable = "0";
  private String base_price_everage_enable = "0";
  private String draft_share_enable = "0";
  private String qr_receipt_enable = "0";
  private String edit_after_scan_enable = "0";
  /**
   * site_url and image_host_url default to empty, in which case the logo URLs are just the folder
   * and file part, for example "/logo/".
   */
  private String site_url = "";
  private String image_host_url = "";
  /**
   * Permission switches, read from and written to keys prefixed staf_, so role_edit uses
   * staf_role_edit. Defaults are "1" for role_trs_sell, role_form_fin_expense,
   * role_form_fin_income, the three role_pick_ fields and both role_login_ fields; every other
   * role field defaults to "0".
   */
  private String role_trs_sell = "1";
  private String role_trs_buy = "0";
  private String role_trs_rsell = "0";
  private String role_trs_rbuy = "0";
  private String role_form_fin_expense = "1";
  private String role_form_fin_income = "1";
  private String role_form_fin_add = "0";
  private String role_form_fin_reduce = "0";
  private String role_form_fin_transfer = "0";
  private String role_page_fin_debt = "0";
  private String role_page_fin_receivable = "0";
  private String role_page_trs_debt = "0";
  private String role_page_trs_receivable = "0";
  private String role_data_contact_customer = "0";
  private String role_data_contact_supplier = "0";
  private String role_data_contact_usr = "0";
  private String role_data_product = "0";
  private String role_data_stock = "0";
  private String role_stock_opname = "0";
  private String role_stock_monitor = "0";
  private String role_report_general = "0";
  private String role_report_finance = "0";
  private String role_report_transaction = "0";
  private String role_report_rating = "0";
  private String role_report_staf = "0";
  private String role_config_price = "0";
  private String role_edit = "0";
  private String role_delete = "0";
  private String role_change_date = "0";
  private String role_change_price = "0";
  private String role_change_discount = "0";
  private String role_pick_cashbox = "1";
  private String role_pick_level = "1";
  private String role_pick_history = "1";
  private String role_pay_credit = "0";
  private String role_print_before_save = "0";
  private String role_data_order = "0";
  private String role_data_mutasi = "0";
  private String role_login_web = "1";
  private String role_login_app = "1";
  /**
   * These three status strings default to "1" and use keys identical to their field names;
   * staf_app_data_status is read differently from the other two in the JSON constructor.
   */
  private String staf_app_pay_status = "1";
  private String staf_app_trx_status = "1";
  private String staf_app_data_status = "1";


  /**
   * Leaves every field at its declared default.
   */
  public LoginDetail(){

  }
  /**
   * Builds the record from a JSON object string; parse failures are caught here and never reach
   * the caller.
   */
  public LoginDetail(String json){
    try{
      // If the string is not a JSON object this throws into the outer catch before any field is
      // set, so the object keeps every default, exactly as the empty constructor would.
      JSONObject obj = new JSONObject(json);
      // Each key gets its own try, so a missing or mistyped key only leaves that one field at its
      // default; for example {"otl_name":"A"} sets otl_name to "A" and everything else stays at
      // its default. getString also accepts numbers and booleans and stores their text, so
      // {"tax_enable":1} stores "1".
      try{owner_realname = obj.getString("owner_realname");}catch(JSONException ex){}
      try{otl_uxid = obj.getString("otl_uxid");}catch(JSONException ex){}
      try{otl_urlid = obj.getString("otl_urlid");}catch(JSONException ex){}
      try{otl_logo = obj.getString("otl_logo");}catch(JSONException ex){}
      try{otl_logo_receipt = obj.getString("otl_logo_receipt");}catch(JSONException ex){}
      try{otl_name = obj.getString("otl_name");}catch(JSONException ex){}
      try{otl_about = obj.getString("otl_about");}catch(JSONException ex){}
      try{otl_owner = obj.getString("otl_owner");}catch(JSONException ex){}
      try{otl_phone = obj.getString("otl_phone");}catch(JSONException ex){}
      try{otl_whatsapp = obj.getString("otl_whatsapp");}catch(JSONException ex){}
      try{otl_email = obj.getString("otl_email");}catch(JSONException ex){}
      try{otl_email_notify = obj.getString("otl_email_notify");}catch(JSONException ex){}
      try{otl_address = obj.getString("otl_address");}catch(JSONException ex){}
      try{otl_address1 = obj.getString("otl_address1");}catch(JSONException ex){}
      try{otl_address2 = obj.getString("otl_address2");}catch(JSONException ex){}
      try{otl_address3 = obj.getString("otl_address3");}catch(JSONException ex){}
      try{otl_address4 = obj.getString("otl_address4");}catch(JSONException ex){}
      try{otl_address5 = obj.getString("otl_address5");}catch(JSONException ex){}
      try{document_header1 = obj.getString("document_header1");}catch(JSONException ex){}
      try{document_header2 = obj.getString("document_header2");}catch(JSONException ex){}
      try{document_header3 = obj.getString("document_header3");}catch(JSONException ex){}
      try{document_header4 = obj.getString("document_header4");}catch(JSONException ex){}
      try{receipt_header1 = obj.getString("receipt_header1");}catch(JSONException ex){}
      try{receipt_header2 = obj.getString("receipt_header2");}catch(JSONException ex){}
      try{receipt_header3 = obj.getString("receipt_header3");}catch(JSONException ex){}
      try{receipt_header4 = obj.getString("receipt_header4");}catch(JSONException ex){}
      try{receipt_footer1 = obj.getString("receipt_footer1");}catch(JSONException ex){}
      try{receipt_footer2 = obj.getString("receipt_footer2");}catch(JSONException ex){}
      try{receipt_footer3 = obj.getString("receipt_footer3");}catch(JSONException ex){}
      try{receipt_footer4 = obj.getString("receipt_footer4");}catch(JSONException ex){}
      try{bank_name1 = obj.getString("bank_name1");}catch(JSONException ex){}
      try{bank_number1 = obj.getString("bank_number1");}catch(JSONException ex){}
      try{bank_owner1 = obj.getString("bank_owner1");}catch(JSONException ex){}
      try{bank_name2 = obj.getString("bank_name2");}catch(JSONException ex){}
      try{bank_number2 = obj.getString("bank_number2");}catch(JSONException ex){}
      try{bank_owner2 = obj.getString("bank_owner2");}catch(JSONException ex){}
      try{bank_name3 = obj.getString("bank_name3");}catch(JSONException ex){}
      try{bank_number3 = obj.getString("bank_number3");}catch(JSONException ex){}
      try{bank_owner3 = obj.getString("bank_owner3");}catch(JSONException ex){}
      try{bank_name4 = obj.getString("bank_name4");}catch(JSONException ex){}
      try{bank_number4 = obj.getString("bank_number4");}catch(JSONException ex){}
      try{bank_owner4 = obj.getString("bank_owner4");}catch(JSONException ex){}
      // The worker fields come from the login_worker_ keys; toJSON writes the same prefixed keys,
      // so the round trip matches.
      try{worker_type = obj.getString("login_worker_type");}catch(JSONException ex){}
      try{worker_uxid = obj.getString("login_worker_uxid");}catch(JSONException ex){}
      try{worker_realname = obj.getString("login_worker_realname");}catch(JSONException ex){}
      // A missing cashbox_default key keeps the declared default.
      try{cashbox_default = obj.getString("cashbox_default");}catch(JSONException ex){}
      // Unlike the string reads, this and the next line read numbers; a missing or non-numeric
      // value keeps the default.
      try{transaction_limit_day = obj.getInt("transaction_limit_day");}catch(JSONException ex){}
      // A missing or unreadable tax_percent keeps 10.
      try{tax_percent = obj.getDouble("tax_percent");}catch(JSONException ex){}
      try{tax_enable = obj.getString("tax_enable");}catch(JSONException ex){}
      try{discount_history_customer_enable = obj.getString("discount_history_customer_enable");}catch(JSONException ex){}
      try{price_history_customer_enable = obj.getString("price_history_customer_enable");}catch(JSONException ex){}
      try{price_history_supplier_enable = obj.getString("price_history_supplier_enable");}catch(JSONException ex){}
      try{jual_rugi_enable = obj.getString("jual_rugi_enable");}catch(JSONException ex){}
      try{empty_stock_enable = obj.getString("empty_stock_enable");}catch(JSONException ex){}
      try{base_price_everage_enable = obj.getString("base_price_everage_enable");}catch(JSONException ex){}
      try{draft_share_enable = obj.getString("draft_share_enable");}catch(JSONException ex){}
      try{qr_receipt_enable = obj.getString("qr_receipt_enable");}catch(JSONException ex){}
      try{edit_after_scan_enable = obj.getString("edit_after_scan_enable");}catch(JSONException ex){}
      try{site_url = obj.getString("site_url");}catch(JSONException ex){}
      try{image_host_url = obj.getString("image_host_url");}catch(JSONException ex){}
      // Every permission key carries the staf_ prefix that the field names drop; renaming either
      // side alone would make that switch silently fall back to its default.
      try{role_trs_sell = obj.getString("staf_role_trs_sell");}catch(JSONException ex){}
      try{role_trs_buy = obj.getString("staf_role_trs_buy");}catch(JSONException ex){}
      try{role_trs_rsell = obj.getString("staf_role_trs_rsell");}catch(JSONException ex){}
      try{role_trs_rbuy = obj.getString("staf_role_trs_rbuy");}catch(JSONException ex){}
      try{role_form_fin_expense = obj.getString("staf_role_form_fin_expense");}catch(JSONException ex){}
      try{role_form_fin_income = obj.getString("staf_role_form_fin_income");}catch(JSONException ex){}
      try{role_form_fin_add = obj.getString("staf_role_form_fin_add");}catch(JSONException ex){}
      try{role_form_fin_reduce = obj.getString("staf_role_form_fin_reduce");}catch(JSONException ex){}
      try{role_form_fin_transfer = obj.getString("staf_role_form_fin_transfer");}catch(JSONException ex){}
      try{role_page_fin_debt = obj.getString("staf_role_page_fin_debt");}catch(JSONException ex){}
      try{role_page_fin_receivable = obj.getString("staf_role_page_fin_receivable");}catch(JSONException ex){}
      try{role_page_trs_debt = obj.getString("staf_role_page_trs_debt");}catch(JSONException ex){}
      try{role_page_trs_receivable = obj.getString("staf_role_page_trs_receivable");}catch(JSONException ex){}
      try{role_data_contact_customer = obj.getString("staf_role_data_contact_customer");}catch(JSONException ex){}
      try{role_data_contact_supplier = obj.getString("staf_role_data_contact_supplier");}catch(JSONException ex){}
      try{role_data_contact_usr = obj.getString("staf_role_data_contact_usr");}catch(JSONException ex){}
      try{role_data_product = obj.getString("staf_role_data_product");}catch(JSONException ex){}
      try{role_data_stock = obj.getString("staf_role_data_stock");}catch(JSONException ex){}
      try{role_stock_opname = obj.getString("staf_role_stock_opname");}catch(JSONException ex){}
      try{role_stock_monitor = obj.getString("staf_role_stock_monitor");}catch(JSONException ex){}
      try{role_report_general = obj.getString("staf_role_report_general");}catch(JSONException ex){}
      try{role_report_finance = obj.getString("staf_role_report_finance");}catch(JSONException ex){}
      try{role_report_transaction = obj.getString("staf_role_report_transaction");}catch(JSONException ex){}
      try{role_report_rating = obj.getString("staf_role_report_rating");}catch(JSONException ex){}
      try{role_report_staf = obj.getString("staf_role_report_staf");}catch(JSONException ex){}
      try{role_config_price = obj.getString("staf_role_config_price");}catch(JSONException ex){}
      try{role_edit = obj.getString("staf_role_edit");}catch(JSONException ex){}
      try{role_delete = obj.getString("staf_role_delete");}catch(JSONException ex){}
      try{role_change_date = obj.getString("staf_role_change_date");}catch(JSONException ex){}
      try{role_change_price = obj.getString("staf_role_change_price");}catch(JSONException ex){}
      try{role_change_discount = obj.getString("staf_role_change_discount");}catch(JSONException ex){}
      try{role_pick_cashbox = obj.getString("staf_role_pick_cashbox");}catch(JSONException ex){}
      try{role_pick_level = obj.getString("staf_role_pick_level");}catch(JSONException ex){}
      try{role_pick_history = obj.getString("staf_role_pick_history");}catch(JSONException ex){}
      try{role_pay_credit = obj.getString("staf_role_pay_credit");}catch(JSONException ex){}
      try{role_print_before_save = obj.getString("staf_role_print_before_save");}catch(JSONException ex){}
      try{role_data_order = obj.getString("staf_role_data_order");}catch(JSONException ex){}
      try{role_data_mutasi = obj.getString("staf_role_data_mutasi");}catch(JSONException ex){}
      try{role_login_web = obj.getString("staf_role_login_web");}catch(JSONException ex){}
      try{role_login_app = obj.getString("staf_role_login_app");}catch(JSONException ex){}
      // staf_app_pay_status and staf_app_trx_status keep "1" when their keys are absent.
      try{staf_app_pay_status = obj.getString("staf_app_pay_status");}catch(JSONException ex){}
      try{staf_app_trx_status = obj.getString("staf_app_trx_status");}catch(JSONException ex){}
      // Unlike every read above, this one has no catch of its own, so a missing key throws to the
      // outer catch. Because it is the last statement, all earlier fields are already set and this
      // field simply keeps "1"; any read added after it would be skipped whenever this key is
      // missing.
      staf_app_data_status = obj.getString("staf_app_data_status");
    }catch(JSONException ex){

    }

  }

  /**
   * Returns receipt_footer1, or the fixed text "TERIMA KASIH" when the field is null or empty,
   * since TextUtils.isEmpty checks both; a single space is not empty and is returned as is.
   */
  public String getReceiptFooter1(){
    if(TextUtils.isEmpty(this.receipt_footer1)){
      return "TERIMA KASIH";
    }else{
      return this.receipt_footer1;
    }
  }
  /**
   * True only when the stored string equals "1" exactly; "0", "", "true" or " 1" all give false.
   * The field must not be null, because equals is called on it.
   */
  public boolean getEditAfterScan(){
    return this.edit_after_scan_enable.equals("1");
  }
  /**
   * Plain concatenation with no separator handling: host "H" and logo "a.png" give "H/logo/a.png".
   * With both empty the result is "/logo/", and a host ending in a slash gives two slashes in a
   * row.
   */
  public String getLogoUrl(){
    return this.image_host_url + "/logo/" + this.otl_logo;
  }
  /**
   * Same shape as getLogoUrl but with the receipt folder and otl_logo_receipt; host "H" and file
   * "r.png" give "H/receipt/r.png".
   */
  public String getLogoReceiptUrl(){
    return this.image_host_url + "/receipt/" + this.otl_logo_receipt;
  }
  /**
   * Writes every field under the key the JSON constructor reads, including the login_ and staf_
   * prefixed keys, so new LoginDetail(toJSON().toString()) restores the same values for ordinary
   * data.
   */
  public JSONObject toJSON(){
    JSONObject obj = new JSONObject();
    // All puts share one try. If any put throws, the catch swallows it and the object is returned
    // holding only the keys written before that point. The put for tax_percent throws when the
    // value is NaN or infinite, which would drop every key after it.
    try{
      obj.put("owner_realname",this.owner_realname);
      obj.put("otl_uxid",this.otl_uxid);
      obj.put("otl_urlid",this.otl_urlid);
      obj.put("otl_logo",this.otl_logo);
      obj.put("otl_logo_receipt",this.otl_logo_receipt);
      obj.put("otl_name",this.otl_name);
      obj.put("otl_about",this.otl_about);
      obj.put("otl_owner",this.otl_owner);
      obj.put("otl_phone",this.otl_phone);
      obj.put("otl_whatsapp",this.otl_whatsapp);
      obj.put("otl_email",this.otl_email);
      obj.put("otl_email_notify",this.otl_email_notify);
      obj.put("otl_address",this.otl_address);
      obj.put("otl_address1",this.otl_address1);
      obj.put("otl_address2",this.otl_address2);
      obj.put("otl_address3",this.otl_address3);
      obj.put("otl_address4",this.otl_address4);
      obj.put("otl_address5",this.otl_address5);
      obj.put("document_header1",this.document_header1);
      obj.put("document_header2",this.document_header2);
      obj.put("document_header3",this.document_header3);
      obj.put("document_header4",this.document_header4);
      obj.put("receipt_header1",this.receipt_header1);
      obj.put("receipt_header2",this.receipt_header2);
      obj.put("receipt_header3",this.receipt_header3);
      obj.put("receipt_header4",this.receipt_header4);
      obj.put("receipt_footer1",this.receipt_footer1);
      obj.put("receipt_footer2",this.receipt_footer2);
      obj.put("receipt_footer3",this.receipt_footer3);
      obj.put("receipt_footer4",this.receipt_footer4);
      obj.put("bank_name1",this.bank_name1);
      obj.put("bank_number1",this.bank_number1);
      obj.put("bank_owner1",this.bank_owner1);
      obj.put("bank_name2",this.bank_name2);
      obj.put("bank_number2",this.bank_number2);
      obj.put("bank_owner2",this.bank_owner2);
      obj.put("bank_name3",this.bank_name3);
      obj.put("bank_number3",this.bank_number3);
      obj.put("bank_owner3",this.bank_owner3);
      obj.put("bank_name4",this.bank_name4);
      obj.put("bank_number4",this.bank_number4);
      obj.put("bank_owner4",this.bank_owner4);
      // The field names lack the login_ prefix here but the keys keep it, matching the
      // constructor.
      obj.put("login_worker_type",this.worker_type);
      obj.put("login_worker_uxid",this.worker_uxid);
      obj.put("login_worker_realname",this.worker_realname);
      obj.put("cashbox_default",this.cashbox_default);
      // int and double are stored as JSON numbers, so they read back through getInt and getDouble
      // without conversion.
      obj.put("transaction_limit_day",this.transaction_limit_day);
      obj.put("tax_percent",this.tax_percent);
      obj.put("tax_enable",this.tax_enable);
      obj.put("discount_history_customer_enable",this.discount_history_customer_enable);
      obj.put("price_history_customer_enable",this.price_history_customer_enable);
      obj.put("price_history_supplier_enable",this.price_history_supplier_enable);
      obj.put("jual_rugi_enable",this.jual_rugi_enable);
      obj.put("empty_stock_enable",this.empty_stock_enable);
      obj.put("base_price_everage_enable",this.base_price_everage_enable);
      obj.put("draft_share_enable",this.draft_share_enable);
      obj.put("qr_receipt_enable",this.qr_receipt_enable);
      obj.put("edit_after_scan_enable",this.edit_after_scan_enable);
      obj.put("site_url",this.site_url);
      obj.put("image_host_url",this.image_host_url);
      // The staf_ prefix is added back to each permission key here; this key list has to stay in
      // step with the constructor's reads.
      obj.put("staf_role_trs_sell",this.role_trs_sell);
      obj.put("staf_role_trs_buy",this.role_trs_buy);
      obj.put("staf_role_trs_rsell",this.role_trs_rsell);
      obj.put("staf_role_trs_rbuy",this.role_trs_rbuy);
      obj.put("staf_role_form_fin_expense",this.role_form_fin_expense);
      obj.put("staf_role_form_fin_income",this.role_form_fin_income);
      obj.put("staf_role_form_fin_add",this.role_form_fin_add);
      obj.put("staf_role_form_fin_reduce",this.role_form_fin_reduce);
      obj.put("staf_role_form_fin_transfer",this.role_form_fin_transfer);
      obj.put("staf_role_page_fin_debt",this.role_page_fin_debt);
      obj.put("staf_role_page_fin_receivable",this.role_page_fin_receivable);
      obj.put("staf_role_page_trs_debt",this.role_page_trs_debt);
      obj.put("staf_role_page_trs_receivable",this.role_page_trs_receivable);
      obj.put("staf_role_data_contact_customer",this.role_data_contact_customer);
      obj.put("staf_role_data_contact_supplier",this.role_data_contact_supplier);
      obj.put("staf_role_data_contact_usr",this.role_data_contact_usr);
      obj.put("staf_role_data_product",this.role_data_product);
      obj.put("staf_role_data_stock",this.role_data_stock);
      obj.put("staf_role_stock_opname",this.role_stock_opname);
      obj.put("staf_role_stock_monitor",this.role_stock_monitor);
      obj.put("staf_role_report_general",this.role_report_general);
      obj.put("staf_role_report_finance",this.role_report_finance);
      obj.put("staf_role_report_transaction",this.role_report_transaction);
      obj.put("staf_role_report_rating",this.role_report_rating);
      obj.put("staf_role_report_staf",this.role_report_staf);
      obj.put("staf_role_config_price",this.role_config_price);
      obj.put("staf_role_edit",this.role_edit);
      obj.put("staf_role_delete",this.role_delete);
      obj.put("staf_role_change_date",this.role_change_date);
      obj.put("staf_role_change_price",this.role_change_price);
      obj.put("staf_role_change_discount",this.role_change_discount);
      obj.put("staf_role_pick_cashbox",this.role_pick_cashbox);
      obj.put("staf_role_pick_level",this.role_pick_level);
      obj.put("staf_role_pick_history",this.role_pick_history);
      obj.put("staf_role_pay_credit",this.role_pay_credit);
      obj.put("staf_role_print_before_save",this.role_print_before_save);
      obj.put("staf_role_data_order",this.role_data_order);
      obj.put("staf_role_data_mutasi",this.role_data_mutasi);
      obj.put("staf_role_login_web",this.role_login_web);
      obj.put("staf_role_login_app",this.role_login_app);
      obj.put("staf_app_pay_status",this.staf_app_pay_status);
      obj.put("staf_app_trx_status",this.staf_app_trx_status);
      // Written last, mirroring its place as the last read in the constructor.
      obj.put("staf_app_data_status",this.staf_app_data_status);
    }catch(JSONException ex){

    }

    // Never null; at worst an object with fewer keys.
    return obj;
  }
  /**
   * Serialises through toJSON on each call, so the string reflects the current field values; it is
   * the form the JSON-string constructor reads back.
   */
  public String getString(){
    return this.toJSON().toString();
  }
  /**
   * The bank getters return the raw slot values, which are empty strings for unused slots unless a
   * setter stored something else.
   */
  public String getBankName1() {
    return bank_name1;
  }

  public String getBankName2() {
    return bank_name2;
  }

  public String getBankName3() {
    return bank_name3;
  }

  public String getBankName4() {
    return bank_name4;
  }

  public String getBankNumber1() {
    return bank_number1;
  }

  public String getBankNumber2() {
    return bank_number2;
  }

  public String getBankNumber3() {
    return bank_number3;
  }

  public String getBankNumber4() {
    return bank_number4;
  }

  public String getBankOwner1() {
    return bank_owner1;
  }

  public String getBankOwner2() {
    return bank_owner2;
  }

  public String getBankOwner3() {
    return bank_owner3;
  }

  public String getBankOwner4() {
    return bank_owner4;
  }

  /**
   * The switch getters from here return the raw "0"/"1" string, and callers compare the text
   * themselves.
   */
  public String getBasePriceEverageEnable() {
    return base_price_everage_enable;
  }

  public String getCashboxDefault() {
    return cashbox_default;
  }

  public String getDiscountHistoryCustomerEnable() {
    return discount_history_customer_enable;
  }

  public String getDocumentHeader1() {
    return document_header1;
  }

  public String getDocumentHeader2() {
    return document_header2;
  }

  public String getDocumentHeader3() {
    return document_header3;
  }

  public String getDocumentHeader4() {
    return document_header4;
  }

  public String getDraftShareEnable() {
    return draft_share_enable;
  }

  /**
   * Raw string form of the same switch that getEditAfterScan reads as a boolean.
   */
  public String getEditAfterScanEnable() {
    return edit_after_scan_enable;
  }

  public String getEmptyStockEnable() {
    return empty_stock_enable;
  }

  public String getJualRugiEnable() {
    return jual_rugi_enable;
  }

  /**
   * Outlet getters return what was parsed or set, or "" when the key was missing.
   */
  public String getOtlAbout() {
    return otl_about;
  }

  public String getOtlAddress() {
    return otl_address;
  }

  public String getOtlAddress1() {
    return otl_address1;
  }

  public String getOtlAddress2() {
    return otl_address2;
  }

  public String getOtlAddress3() {
    return otl_address3;
  }

  public String getOtlAddress4() {
    return otl_address4;
  }

  public String getOtlAddress5() {
    return otl_address5;
  }

  public String getOtlEmail() {
    return otl_email;
  }

  public String getOtlEmailNotify() {
    return otl_email_notify;
  }

  public String getOtlLogo() {
    return otl_logo;
  }

  public String getOtlLogoReceipt() {
    return otl_logo_receipt;
  }

  public String getOtlName() {
    return otl_name;
  }

  public String getOtlOwner() {
    return otl_owner;
  }

  public String getOtlPhone() {
    return otl_phone;
  }

  public String getOtlUrlid() {
    return otl_urlid;
  }

  public String getOtlUxid() {
    return otl_uxid;
  }

  public String getOtlWhatsapp() {
    return otl_whatsapp;
  }

  public String getOwnerRealname() {
    return owner_realname;
  }

  public String getPriceHistoryCustomerEnable() {
    return price_history_customer_enable;
  }

  public String getPriceHistorySupplierEnable() {
    return price_history_supplier_enable;
  }

  public String getQrReceiptEnable() {
    return qr_receipt_enable;
  }

  /**
   * Unlike getReceiptFooter1, footers 2 to 4 and all header getters return the stored value with
   * no fallback, so an empty footer stays empty.
   */
  public String getReceiptFooter2() {
    return receipt_footer2;
  }

  public String getReceiptFooter3() {
    return receipt_footer3;
  }

  public String getReceiptFooter4() {
    return receipt_footer4;
  }

  public String getReceiptHeader1() {
    return receipt_header1;
  }

  public String getReceiptHeader2() {
    return receipt_header2;
  }

  public String getReceiptHeader3() {
    return receipt_header3;
  }

  public String getReceiptHeader4() {
    return receipt_header4;
  }

  /**
   * Permission getters return raw strings, with the defaults listed at the field declarations when
   * the keys were absent.
   */
  public String getRoleChangeDate() {
    return role_change_date;
  }

  public String getRoleChangeDiscount() {
    return role_change_discount;
  }

  public String getRoleChangePrice() {
    return role_change_price;
  }

  public String getRoleConfigPrice() {
    return role_config_price;
  }

  public String getRoleDataContactCustomer() {
    return role_data_contact_customer;
  }

  public String getRoleDataContactSupplier() {
    return role_data_contact_supplier;
  }

  public String getRoleDataContactUsr() {
    return role_data_contact_usr;
  }

  public String getRoleDataMutasi() {
    return role_data_mutasi;
  }

  public String getRoleDataOrder() {
    return role_data_order;
  }

  public String getRoleDataProduct() {
    return role_data_product;
  }

  public String getRoleDataStock() {
    return role_data_stock;
  }

  public String getRoleDelete() {
    return role_delete;
  }

  public String getRoleEdit() {
    return role_edit;
  }

  public String getRoleFormFinAdd() {
    return role_form_fin_add;
  }

  public String getRoleFormFinExpense() {
    return role_form_fin_expense;
  }

  public String getRoleFormFinIncome() {
    return role_form_fin_income;
  }

  public String getRoleFormFinReduce() {
    return role_form_fin_reduce;
  }

  public String getRoleFormFinTransfer() {
    return role_form_fin_transfer;
  }

  public String getRoleLoginApp() {
    return role_login_app;
  }

  public String getRoleLoginWeb() {
    return role_login_web;
  }

  public String getRolePageFinDebt() {
    return role_page_fin_debt;
  }

  public String getRolePageFinReceivable() {
    return role_page_fin_receivable;
  }

  public String getRolePageTrsDebt() {
    return role_page_trs_debt;
  }

  public String getRolePageTrsReceivable() {
    return role_page_trs_receivable;
  }

  public String getRolePayCredit() {
    return role_pay_credit;
  }

  public String getRolePickCashbox() {
    return role_pick_cashbox;
  }

  public String getRolePickHistory() {
    return role_pick_history;
  }

  public String getRolePickLevel() {
    return role_pick_level;
  }

  public String getRolePrintBeforeSave() {
    return role_print_before_save;
  }

  public String getRoleReportFinance() {
    return role_report_finance;
  }

  public String getRoleReportGeneral() {
    return role_report_general;
  }

  public String getRoleReportRating() {
    return role_report_rating;
  }

  public String getRoleReportStaf() {
    return role_report_staf;
  }

  public String getRoleReportTransaction() {
    return role_report_transaction;
  }

  public String getRoleStockMonitor() {
    return role_stock_monitor;
  }

  public String getRoleStockOpname() {
    return role_stock_opname;
  }

  public String getRoleTrsBuy() {
    return role_trs_buy;
  }

  public String getRoleTrsRbuy() {
    return role_trs_rbuy;
  }

  public String getRoleTrsRsell() {
    return role_trs_rsell;
  }

  public String getRoleTrsSell() {
    return role_trs_sell;
  }

  public String getSiteUrl() {
    return site_url;
  }

  /**
   * Returns "1" when the key was absent from the JSON, including the case where the constructor's
   * last read failed.
   */
  public String getStafAppDataStatus() {
    return staf_app_data_status;
  }

  public String getStafAppPayStatus() {
    return staf_app_pay_status;
  }

  public String getStafAppTrxStatus() {
    return staf_app_trx_status;
  }

  public String getTaxEnable() {
    return tax_enable;
  }

  /**
   * The percentage number as stored, for example the default 10; no conversion to a fraction is
   * done here.
   */
  public double getTaxPercent() {
    return tax_percent;
  }

  /**
   * The integer read at parse time, or 30 when the key was absent or unreadable.
   */
  public int getTransactionLimitDay() {
    return transaction_limit_day;
  }

  public String getWorkerRealname() {
    return worker_realname;
  }

  /**
   * The worker getters return values parsed from the login_worker_ keys.
   */
  public String getWorkerType() {
    return worker_type;
  }

  public String getWorkerUxid() {
    return worker_uxid;
  }

  /**
   * Setters store the argument as given without checking it; changes show up in the next toJSON or
   * getString call.
   */
  public void setBankName1(String bank_name1) {
    this.bank_name1 = bank_name1;
  }

  public void setBankName2(String bank_name2) {
    this.bank_name2 = bank_name2;
  }

  public void setBankName3(String bank_name3) {
    this.bank_name3 = bank_name3;
  }

  public void setBankName4(String bank_name4) {
    this.bank_name4 = bank_name4;
  }

  public void setBankNumber1(String bank_number1) {
    this.bank_number1 = bank_number1;
  }

  public void setBankNumber2(String bank_number2) {
    this.bank_number2 = bank_number2;
  }

  public void setBankNumber3(String bank_number3) {
    this.bank_number3 = bank_number3;
  }

  public void setBankNumber4(String bank_number4) {
    this.bank_number4 = bank_number4;
  }

  public void setBankOwner1(String bank_owner1) {
    this.bank_owner1 = bank_owner1;
  }

  public void setBankOwner2(String bank_owner2) {
    this.bank_owner2 = bank_owner2;
  }

  public void setBankOwner3(String bank_owner3) {
    this.bank_owner3 = bank_owner3;
  }

  public void setBankOwner4(String bank_owner4) {
    this.bank_owner4 = bank_owner4;
  }

  /**
   * Any string is accepted here; only "0" and "1" match the defaults used elsewhere.
   */
  public void setBasePriceEverageEnable(String base_price_everage_enable) {
    this.base_price_everage_enable = base_price_everage_enable;
  }

  public void setCashboxDefault(String cashbox_default) {
    this.cashbox_default = cashbox_default;
  }

  public void setDiscountHistoryCustomerEnable(String discount_history_customer_enable) {
    this.discount_history_customer_enable = discount_history_customer_enable;
  }

  public void setDocumentHeader1(String document_header1) {
    this.document_header1 = document_header1;
  }

  public void setDocumentHeader2(String document_header2) {
    this.document_header2 = document_header2;
  }

  public void setDocumentHeader3(String document_header3) {
    this.document_header3 = document_header3;
  }

  public void setDocumentHeader4(String document_header4) {
    this.document_header4 = document_header4;
  }

  public void setDraftShareEnable(String draft_share_enable) {
    this.draft_share_enable = draft_share_enable;
  }

  /**
   * Only the exact string "1" makes getEditAfterScan return true afterwards; passing null makes
   * that method throw.
   */
  public void setEditAfterScanEnable(String edit_after_scan_enable) {
    this.edit_after_scan_enable = edit_after_scan_enable;
  }

  public void setEmptyStockEnable(String empty_stock_enable) {
    this.empty_stock_enable = empty_stock_enable;
  }

  public void setJualRugiEnable(String jual_rugi_enable) {
    this.jual_rugi_enable = jual_rugi_enable;
  }

  /**
   * Outlet setters take any text; the value is written under the key named like the field.
   */
  public void setOtlAbout(String otl_about) {
    this.otl_about = otl_about;
  }

  public void setOtlAddress(String otl_address) {
    this.otl_address = otl_address;
  }

  public void setOtlAddress1(String otl_address1) {
    this.otl_address1 = otl_address1;
  }

  public void setOtlAddress2(String otl_address2) {
    this.otl_address2 = otl_address2;
  }

  public void setOtlAddress3(String otl_address3) {
    this.otl_address3 = otl_address3;
  }

  public void setOtlAddress4(String otl_address4) {
    this.otl_address4 = otl_address4;
  }

  public void setOtlAddress5(String otl_address5) {
    this.otl_address5 = otl_address5;
  }

  public void setOtlEmail(String otl_email) {
    this.otl_email = otl_email;
  }

  public void setOtlEmailNotify(String otl_email_notify) {
    this.otl_email_notify = otl_email_notify;
  }

  public void setOtlLogo(String otl_logo) {
    this.otl_logo = otl_logo;
  }

  public void setOtlLogoReceipt(String otl_logo_receipt) {
    this.otl_logo_receipt = otl_logo_receipt;
  }

  public void setOtlName(String otl_name) {
    this.otl_name = otl_name;
  }

  public void setOtlOwner(String otl_owner) {
    this.otl_owner = otl_owner;
  }

  public void setOtlPhone(String otl_phone) {
    this.otl_phone = otl_phone;
  }

  public void setOtlUrlid(String otl_urlid) {
    this.otl_urlid = otl_urlid;
  }

  public void setOtlUxid(String otl_uxid) {
    this.otl_uxid = otl_uxid;
  }

  public void setOtlWhatsapp(String otl_whatsapp) {
    this.otl_whatsapp = otl_whatsapp;
  }

  public void setOwnerRealname(String owner_realname) {
    this.owner_realname = owner_realname;
  }

  public void setPriceHistoryCustomerEnable(String price_history_customer_enable) {
    this.price_history_customer_enable = price_history_customer_enable;
  }

  public void setPriceHistorySupplierEnable(String price_history_supplier_enable) {
    this.price_history_supplier_enable = price_history_supplier_enable;
  }

  public void setQrReceiptEnable(String qr_receipt_enable) {
    this.qr_receipt_enable = qr_receipt_enable;
  }

  /**
   * Setting "" here makes getReceiptFooter1 return its fixed text, while toJSON still writes the
   * empty string.
   */
  public void setReceiptFooter1(String receipt_footer1) {
    this.receipt_footer1 = receipt_footer1;
  }

  public void setReceiptFooter2(String receipt_footer2) {
    this.receipt_footer2 = receipt_footer2;
  }

  public void setReceiptFooter3(String receipt_footer3) {
    this.receipt_footer3 = receipt_footer3;
  }

  public void setReceiptFooter4(String receipt_footer4) {
    this.receipt_footer4 = receipt_footer4;
  }

  public void setReceiptHeader1(String receipt_header1) {
    this.receipt_header1 = receipt_header1;
  }

  public void setReceiptHeader2(String receipt_header2) {
    this.receipt_header2 = receipt_header2;
  }

  public void setReceiptHeader3(String receipt_header3) {
    this.receipt_header3 = receipt_header3;
  }

  public void setReceiptHeader4(String receipt_header4) {
    this.receipt_header4 = receipt_header4;
  }

  public void setRoleChangeDate(String role_change_date) {
    this.role_change_date = role_change_date;
  }

  public void setRoleChangeDiscount(String role_change_discount) {
    this.role_change_discount = role_change_discount;
  }

  public void setRoleChangePrice(String role_change_price) {
    this.role_change_price = role_change_price;
  }

  public void setRoleConfigPrice(String role_config_price) {
    this.role_config_price = role_config_price;
  }

  public void setRoleDataContactCustomer(String role_data_contact_customer) {
    this.role_data_contact_customer = role_data_contact_customer;
  }

  public void setRoleDataContactSupplier(String role_data_contact_supplier) {
    this.role_data_contact_supplier = role_data_contact_supplier;
  }

  public void setRoleDataContactUsr(String role_data_contact_usr) {
    this.role_data_contact_usr = role_data_contact_usr;
  }

  public void setRoleDataMutasi(String role_data_mutasi) {
    this.role_data_mutasi = role_data_mutasi;
  }

  public void setRoleDataOrder(String role_data_order) {
    this.role_data_order = role_data_order;
  }

  public void setRoleDataProduct(String role_data_product) {
    this.role_data_product = role_data_product;
  }

  public void setRoleDataStock(String role_data_stock) {
    this.role_data_stock = role_data_stock;
  }

  public void setRoleDelete(String role_delete) {
    this.role_delete = role_delete;
  }

  public void setRoleEdit(String role_edit) {
    this.role_edit = role_edit;
  }

  public void setRoleFormFinAdd(String role_form_fin_add) {
    this.role_form_fin_add = role_form_fin_add;
  }

  /**
   * Role setters accept any string; toJSON writes it under the matching staf_ key.
   */
  public void setRoleFormFinExpense(String role_form_fin_expense) {
    this.role_form_fin_expense = role_form_fin_expense;
  }

  public void setRoleFormFinIncome(String role_form_fin_income) {
    this.role_form_fin_income = role_form_fin_income;
  }

  public void setRoleFormFinReduce(String role_form_fin_reduce) {
    this.role_form_fin_reduce = role_form_fin_reduce;
  }

  public void setRoleFormFinTransfer(String role_form_fin_transfer) {
    this.role_form_fin_transfer = role_form_fin_transfer;
  }

  public void setRoleLoginApp(String role_login_app) {
    this.role_login_app = role_login_app;
  }

  public void setRoleLoginWeb(String role_login_web) {
    this.role_login_web = role_login_web;
  }

  public void setRolePageFinDebt(String role_page_fin_debt) {
    this.role_page_fin_debt = role_page_fin_debt;
  }

  public void setRolePageFinReceivable(String role_page_fin_receivable) {
    this.role_page_fin_receivable = role_page_fin_receivable;
  }

  public void setRolePageTrsDebt(String role_page_trs_debt) {
    this.role_page_trs_debt = role_page_trs_debt;
  }

  public void setRolePageTrsReceivable(String role_page_trs_receivable) {
    this.role_page_trs_receivable = role_page_trs_receivable;
  }

  public void setRolePayCredit(String role_pay_credit) {
    this.role_pay_credit = role_pay_credit;
  }

  public void setRolePickCashbox(String role_pick_cashbox) {
    this.role_pick_cashbox = role_pick_cashbox;
  }

  public void setRolePickHistory(String role_pick_history) {
    this.role_pick_history = role_pick_history;
  }

  public void setRolePickLevel(String role_pick_level) {
    this.role_pick_level = role_pick_level;
  }

  public void setRolePrintBeforeSave(String role_print_before_save) {
    this.role_print_before_save = role_print_before_save;
  }

  public void setRoleReportFinance(String role_report_finance) {
    this.role_report_finance = role_report_finance;
  }

  public void setRoleReportGeneral(String role_report_general) {
    this.role_report_general = role_report_general;
  }

  public void setRoleReportRating(String role_report_rating) {
    this.role_report_rating = role_report_rating;
  }

  public void setRoleReportStaf(String role_report_staf) {
    this.role_report_staf = role_report_staf;
  }

  public void setRoleReportTransaction(String role_report_transaction) {
    this.role_report_transaction = role_report_transaction;
  }

  public void setRoleStockMonitor(String role_stock_monitor) {
    this.role_stock_monitor = role_stock_monitor;
  }

  public void setRoleStockOpname(String role_stock_opname) {
    this.role_stock_opname = role_stock_opname;
  }

  public void setRoleTrsBuy(String role_trs_buy) {
    this.role_trs_buy = role_trs_buy;
  }

  public void setRoleTrsRbuy(String role_trs_rbuy) {
    this.role_trs_rbuy = role_trs_rbuy;
  }

  public void setRoleTrsRsell(String role_trs_rsell) {
    this.role_trs_rsell = role_trs_rsell;
  }

  public void setRoleTrsSell(String role_trs_sell) {
    this.role_trs_sell = role_trs_sell;
  }

  /**
   * This field is written last by toJSON and read last by the constructor.
   */
  public void setStafAppDataStatus(String staf_app_data_status) {
    this.staf_app_data_status = staf_app_data_status;
  }

  public void setStafAppPayStatus(String staf_app_pay_status) {
    this.staf_app_pay_status = staf_app_pay_status;
  }

  public void setStafAppTrxStatus(String staf_app_trx_status) {
    this.staf_app_trx_status = staf_app_trx_status;
  }

  public void setTaxEnable(String tax_enable) {
    this.tax_enable = tax_enable;
  }

  /**
   * No range check; a NaN or infinite value makes toJSON stop at the tax_percent key and drop all
   * later keys.
   */
  public void setTaxPercent(double tax_percent) {
    this.tax_percent = tax_percent;
  }

  /**
   * No range check; zero or negative values are stored and serialised as given.
   */
  public void setTransactionLimitDay(int transaction_limit_day) {
    this.transaction_limit_day = transaction_limit_day;
  }

  public void setWorkerRealname(String worker_realname) {
    this.worker_realname = worker_realname;
  }

  /**
   * Stored as is and written under the login_worker_type key.
   */
  public void setWorkerType(String worker_type) {
    this.worker_type = worker_type;
  }

  public void setWorkerUxid(String worker_uxid) {
    this.worker_uxid = worker_uxid;
  }
}
