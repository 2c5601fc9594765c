/*
 * Stores and queries the app's local master data in SQLite (categories, cashboxes, config values
 * and document counters, products, packs, discounts, price levels, operators, customers and
 * suppliers) and turns rows into model objects. A caller constructs it with a Context, calls
 * open() to get the writable database and load the login detail, uses any methods, then calls
 * close(). Every method works through the one shared database handle. Saves are upserts chosen by
 * an exists query, and several of them cascade: category and cashbox renames carry into rows that
 * store the name, product changes recompute the packs that contain them, and discount or level
 * changes rewrite a count on the product.
 */
package com.peldetor.id.staf.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.peldetor.id.staf.model.Cashbox;
import com.peldetor.id.staf.model.Category;
import com.peldetor.id.staf.model.ConfigData;
import com.peldetor.id.staf.model.Customer;
import com.peldetor.id.staf.model.Discount;
import com.peldetor.id.staf.model.Level;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Operator;
import com.peldetor.id.staf.model.Pack;
import com.peldetor.id.staf.model.PackResult;
import com.peldetor.id.staf.model.Product;
import com.peldetor.id.staf.model.Rights;
import com.peldetor.id.staf.model.Supplier;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;
import com.norritec.myutils.TimeFunc;

import java.util.LinkedList;

/**
 * Holds one MasterDataBase helper and one database handle that every query, insert, update and
 * delete shares. No method here synchronizes access, and each public method assumes open() has
 * already run.
 */
public class MasterDataSource
{
    //region --PROPERTIES
    Context mContext;
    /**
     * Read in the constructor for the GPS and stock settings, and read again in open() for the
     * stored login detail string. It is created from the same Context that is kept in mContext.
     */
    AppPreferences appPreferences;

    /**
     * Coordinates are kept as strings from the GPS_LATITUDE and GPS_LONGITUDE preferences. The
     * constructor overwrites this initializer and falls back to "0" when a key is absent.
     */
    String latitude = "0";
    /**
     * Filled from GPS_LONGITUDE in the constructor, with "0" when the preference has never been
     * written.
     */
    String longitude = "0";

    /**
     * The true initializer doubles as the default passed to getBoolean in the constructor, so a
     * missing swEmptyStock preference leaves the flag true.
     */
    boolean swEmptyStockStatus = true;

    /**
     * Owns the database file and hands out the handle in open(). close() goes through this helper
     * rather than through the handle.
     */
    private MasterDataBase masterDataBase;
    /**
     * Null until open() runs. Every data method dereferences it, so calling any of them before
     * open() ends in a NullPointerException.
     */
    private SQLiteDatabase mSQLiteDatabase;
    //endregion

    //region --CONSTRUCTOR
    public MasterDataSource(Context context)
    {
        //create database
        this.masterDataBase = new MasterDataBase(context);

        //get context
        this.mContext = context;

        //init data
        this.appPreferences = new AppPreferences(this.mContext);
        this.latitude = this.appPreferences.getString("GPS_LATITUDE","0");
        this.longitude = this.appPreferences.getString("GPS_LONGITUDE","0");
        this.swEmptyStockStatus = this.appPreferences.getBoolean("swEmptyStock",this.swEmptyStockStatus);
    }
    //endregion

    //region --OPEN AND CLOSE METHOD
    public void open() throws SQLException
    {
        // getWritableDatabase may create or upgrade the database through the helper on first use,
        // and throws if the file cannot be opened for writing. When that happens the login detail
        // below is not loaded.
        this.mSQLiteDatabase = masterDataBase.getWritableDatabase();

        //GET LOGIN DETAIL
        String loginDetailRaw = appPreferences.getString("login_detail","");

        // The login detail is rebuilt from the raw preference string on every open(). When no
        // login has been stored, the empty default string is what LoginDetail receives.
        this.loginDetail = new LoginDetail(loginDetailRaw);
    }
    /**
     * Package-visible and assigned only in open(), so it is null on an instance that has not been
     * opened yet.
     */
    LoginDetail loginDetail;

    /**
     * Closing the helper closes the shared handle as well. Methods called afterwards need another
     * open() to get a working handle again.
     */
    public void close()
    {
        masterDataBase.close();
    }
    //endregion

    //region --CATEGORY

    //column
    private String[] categoryColumns = {
            //.0 id
            "category_id",
            //.1 uxid
            "category_uxid",
            //.2 parent_uxid
            "category_parent_uxid",
            //.3 type
            "category_type",
            //.4 name
            "category_name",
            //.5 visible_in_online
            "category_visible_in_online",
            //.6 visible_in_sales
            "category_visible_in_sales",
            //.7 visible_in_purchase
            "category_visible_in_purchase"
    };

    //cursor to object
    private Category cursorToCategory(Cursor cursor)
    {
        // Reads by position, so indexes 0 to 7 must follow categoryColumns. categoryInfoByUxid
        // passes a SELECT * cursor here, so it also relies on table_category's own column order
        // matching that array. If a column is added before these, every field shifts.
        Category category = new Category();
        category.setId(cursor.getString(0));
        category.setUxid(cursor.getString(1));
        category.setParentUxid(cursor.getString(2));
        category.setType(cursor.getString(3));
        category.setName(cursor.getString(4));
        category.setVisibleInOnline(cursor.getString(5));
        category.setVisibleInSales(cursor.getString(6));
        category.setVisibleInPurchase(cursor.getString(7));

        return category;
    }

    //save download
    public void categoryProductDownloadSave(String categoryName)
    {
        // Builds a product category from a name alone. The uxid, the parent and the visibility
        // flags are whatever a fresh Category holds, and those values are written on both the
        // insert path and the update path.
        Category category = new Category();
        category.setName(categoryName);
        category.setType("CATEGORY_PRODUCT");

        ContentValues contentValues = new ContentValues();
        contentValues.put("category_uxid", category.getUxid());
        contentValues.put("category_parent_uxid", category.getParentUxid());
        contentValues.put("category_type", category.getType());
        contentValues.put("category_name", category.getName());
        contentValues.put("category_visible_in_online", category.getVisibleInOnline());
        contentValues.put("category_visible_in_sales", category.getVisibleInSales());
        contentValues.put("category_visible_in_purchase", category.getVisibleInPurchase());

        // An existing row is matched by name within type CATEGORY_PRODUCT rather than by uxid, so
        // downloading the same name twice updates one row instead of adding a second. A category
        // with that name under another type does not count.
        if(!categoryExistsByNameOnType(category.getName(),category.getType()))
            mSQLiteDatabase.insert("table_category", null, contentValues);
        else
            mSQLiteDatabase.update("table_category", contentValues, "category_name='" + category.getName() + "' AND category_type='" + category.getType() + "'", null);
    }

    //save
    public Category categorySave(Category category)
    {
        // Read before the update so the old name is still known. Products and cashflow rows refer
        // to a category by name, and they are renamed from this old name further down. When the
        // uxid is new this is an empty Category and is not used.
        Category categoryBackup = categoryInfoByUxid(category.getUxid());

        ContentValues values = new ContentValues();
        values.put("category_uxid", category.getUxid());
        values.put("category_parent_uxid", category.getParentUxid());
        values.put("category_type", category.getType());
        values.put("category_name", category.getName());
        values.put("category_visible_in_online", category.getVisibleInOnline());
        values.put("category_visible_in_sales", category.getVisibleInSales());
        values.put("category_visible_in_purchase", category.getVisibleInPurchase());

        // A new uxid is a plain insert. An existing uxid updates the row and then carries the
        // possibly changed name into the tables that copy it.
        if(!categoryExistsByUxid(category.getUxid()))
            mSQLiteDatabase.insert("table_category", null, values);
        else
        {
            // On this update path getType() is dereferenced just below, so a Category with a null
            // type throws after its row has already been rewritten.
            mSQLiteDatabase.update("table_category", values, "category_uxid='" + category.getUxid() + "'", null);

            //edit category on product also if product type
            if(category.getType().equals("CATEGORY_PRODUCT"))
            {
                ContentValues contentValues = new ContentValues();
                contentValues.put("product_category_name",category.getName());
                // Every product whose category name equals the old name receives the new name. The
                // old name is bound as a selection argument. When the name did not change, the
                // same value is simply rewritten.
                mSQLiteDatabase.update("table_product", contentValues, "product_category_name=?", new String[]{categoryBackup.getName()});
            }

            // Financial-in and financial-out categories are referenced from table_cashflow by
            // name, so those rows are renamed the same way. Any other type renames nothing outside
            // table_category.
            if(category.getType().equals("CATEGORY_FINANCIAL_IN") || category.getType().equals("CATEGORY_FINANCIAL_OUT"))
            {
                ContentValues contentValues = new ContentValues();
                contentValues.put("cashflow_category_name",category.getName());
                mSQLiteDatabase.update("table_cashflow", contentValues, "cashflow_category_name=?", new String[]{categoryBackup.getName()});
            }
        }

        // Re-reads the row so the caller gets the stored state, including the database id assigned
        // on insert. If the insert wrote nothing, this returns an empty Category.
        return categoryInfoByUxid(category.getUxid());
    }

    //get exist by
    public boolean categoryExistsByUxid(String uxid)
    {
        // Apostrophes are removed before the uxid goes inside the quoted literal, which keeps the
        // query text well formed. A null uxid throws on replace. LIMIT 1 means the count can only
        // be 0 or 1.
        boolean status = false;

        String selectQuery = "SELECT * FROM table_category WHERE category_uxid='" + uxid.replace("'","") + "' LIMIT 1";

        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);

        if (cursor.getCount() > 0) status = true;

        cursor.close();

        return status;
    }
    /**
     * Matches the name across every category type, unlike categoryExistsByNameOnType. A name used
     * for both a product category and a financial category returns true.
     */
    public boolean categoryExistsByName(String name)
    {
        boolean status = false;
        String selectQuery = "SELECT * FROM table_category WHERE category_name='" + name.replace("'","") + "' LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0) status = true;
        cursor.close();
        return status;
    }
    /**
     * Both values have apostrophes stripped before they are spliced in.
     * categoryProductDownloadSave relies on this check to choose between insert and update.
     */
    public boolean categoryExistsByNameOnType(String name, String type)
    {
        boolean status = false;
        String selectQuery = "SELECT * FROM table_category WHERE category_name='" + name.replace("'","") + "' AND category_type='" + type.replace("'","") + "' LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0) status = true;
        cursor.close();
        return status;
    }

    //get info by
    public Category categoryInfoByUxid(String uxid)
    {
        // Never returns null. A missing uxid yields a fresh empty Category, so callers can read
        // fields off the result directly.
        uxid = uxid.replace("'","");
        Category category = new Category();

        String selectQuery = "SELECT * FROM table_category WHERE category_uxid='" + uxid + "' LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0)
        {
            // A new cursor sits before the first row. moveToFirst is needed before
            // cursorToCategory can read any column.
            cursor.moveToFirst();
            category = cursorToCategory(cursor);
        }
        cursor.close();
        return category;
    }

    //delete by uxid
    public void categoryDeleteByUxid(String uxid)
    {
        // Deletes only the category row. Products and cashflow rows that carry its name keep that
        // name unchanged.
        mSQLiteDatabase.delete("table_category", "category_uxid='" + uxid + "'", null);
    }
    /**
     * Removes every category of one type in a single statement, for example all CATEGORY_PRODUCT
     * rows. The type is placed inside the quotes unaltered.
     */
    public void categoryDeleteByType(String type)
    {
        mSQLiteDatabase.delete("table_category", "category_type='" + type + "'", null);
    }

    //get list by type
    public LinkedList<Category> categoryListAllByType(String type)
    {
        // Returns all categories of the type, sorted by name, with no row limit. A SQLiteException
        // is printed and swallowed, so the caller receives whatever was collected. That is an
        // empty list when the query itself fails, which looks the same as a type with no rows.
        type = type.replace("'","");
        LinkedList<Category> categories = new LinkedList<Category>();
        try
        {
            Cursor cursor = mSQLiteDatabase.query("table_category", categoryColumns, "category_type='" + type + "'", null, null, null, "category_name ASC", null);
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        // cursorToCategory reads the row the cursor is currently on, so it has to
                        // run before moveToNext advances. The loop ends when moveToNext reports no
                        // further row.
                        categories.add(cursorToCategory(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return categories;
    }
    /**
     * Substring search: the keyword becomes %keyword% inside LIKE. SQLite's LIKE ignores ASCII
     * case by default, and an empty keyword matches every name of the type. The last argument caps
     * the result at 50 rows.
     */
    public LinkedList<Category> categorySearchAllByType(String type, String keyword)
    {
        type = type.replace("'","");
        keyword = keyword.replace("'","");
        LinkedList<Category> categories = new LinkedList<Category>();
        try
        {
            Cursor cursor = mSQLiteDatabase.query("table_category", categoryColumns, "category_type='" + type + "' AND category_name LIKE '%" + keyword + "%'", null, null, null, "category_name ASC", "50");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        categories.add(cursorToCategory(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return categories;
    }

    //SELL
    public LinkedList<Category> categorySellListAllByType(String type)
    {
        // Same listing as categoryListAllByType, restricted to rows whose
        // category_visible_in_sales column holds the string '1'. Any other value, including null,
        // is left out.
        type = type.replace("'","");
        LinkedList<Category> categories = new LinkedList<Category>();
        try
        {
            Cursor cursor = mSQLiteDatabase.query("table_category", categoryColumns, "category_visible_in_sales='1' AND category_type='" + type + "'", null, null, null, "category_name ASC", null);
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        categories.add(cursorToCategory(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return categories;
    }
    /**
     * Combines the sales-visibility filter, the exact type and the name substring match, sorted by
     * name and capped at 50 rows.
     */
    public LinkedList<Category> categorySellSearchAllByType(String type, String keyword)
    {
        type = type.replace("'","");
        keyword = keyword.replace("'","");
        LinkedList<Category> categories = new LinkedList<Category>();
        try
        {
            Cursor cursor = mSQLiteDatabase.query("table_category", categoryColumns, "category_visible_in_sales='1' AND category_type='" + type + "' AND category_name LIKE '%" + keyword + "%'", null, null, null, "category_name ASC", "50");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        categories.add(cursorToCategory(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return categories;
    }
    //endregion

    //region --CASHBOX

    //column
    private String[] cashboxColumns = {
            //.0 id
            "cashbox_id",
            //.1 uxid
            "cashbox_uxid",
            //2. name
            "cashbox_name"
    };

    //cursor to object
    private Cashbox cursorToCashbox(Cursor cursor)
    {
        // Positions follow cashboxColumns: 0 is the id, 1 the uxid and 2 the name.
        // cashboxInfoByUxid passes a SELECT * cursor, so table_cashbox must keep that column
        // order.
        Cashbox cashbox = new Cashbox();
        cashbox.setId(cursor.getString(0));
        cashbox.setUxid(cursor.getString(1));
        cashbox.setName(cursor.getString(2));

        return cashbox;
    }

    //save download
    public void cashboxDownloadSave(Cashbox cashbox)
    {
        // Writes only the uxid and the name, matched by uxid. Unlike cashboxSave, a downloaded
        // cashbox with a new name updates its row without renaming the cashflow entries that store
        // the old name.
        ContentValues contentValues = new ContentValues();
        contentValues.put("cashbox_uxid", cashbox.getUxid());
        contentValues.put("cashbox_name", cashbox.getName());

        if(!cashboxExistsByUxid(cashbox.getUxid()))
            mSQLiteDatabase.insert("table_cashbox", null, contentValues);
        else
            mSQLiteDatabase.update("table_cashbox", contentValues, "cashbox_uxid='" + cashbox.getUxid() + "'", null);
    }

    //save
    public Cashbox cashboxSave(Cashbox cashbox)
    {
        // The old name has to be read before the update. table_cashflow references cashboxes by
        // name and is renamed from this value below. For a new uxid this is an empty Cashbox and
        // is not used.
        Cashbox cashboxBackup = cashboxInfoByUxid(cashbox.getUxid());

        ContentValues values = new ContentValues();
        values.put("cashbox_uxid", cashbox.getUxid());
        values.put("cashbox_name", cashbox.getName());

        if(!cashboxExistsByUxid(cashbox.getUxid()))
            mSQLiteDatabase.insert("table_cashbox", null, values);
        else
        {
            // The update keeps cashbox_id, because the uxid is the match key and is written back
            // with the same value.
            mSQLiteDatabase.update("table_cashbox", values, "cashbox_uxid='" + cashbox.getUxid() + "'", null);

            //edit cashbox name on cashflow also
            ContentValues contentValues = new ContentValues();
            contentValues.put("cashflow_cashbox_name",cashbox.getName());
            // Renames every cashflow row that used the old name, which is bound as an argument.
            // This runs on each update, even when the name is unchanged.
            mSQLiteDatabase.update("table_cashflow", contentValues, "cashflow_cashbox_name=?", new String[]{cashboxBackup.getName()});
        }

        // Returns the stored row, so the caller sees the database id assigned on insert.
        return cashboxInfoByUxid(cashbox.getUxid());
    }

    //get exist by
    public boolean cashboxExistsByUxid(String uxid)
    {
        // Existence test by uxid after stripping apostrophes. It returns true only when a row
        // holds exactly that cleaned value.
        boolean status = false;

        String selectQuery = "SELECT * FROM table_cashbox WHERE cashbox_uxid='" + uxid.replace("'","") + "' LIMIT 1";

        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);

        if (cursor.getCount() > 0) status = true;

        cursor.close();

        return status;
    }
    /**
     * Name-based existence check that compares against the name with apostrophes removed. The
     * result is at most one row because of LIMIT 1.
     */
    public boolean cashboxExistsByName(String name)
    {
        boolean status = false;
        String selectQuery = "SELECT * FROM table_cashbox WHERE cashbox_name='" + name.replace("'","") + "' LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0) status = true;
        cursor.close();
        return status;
    }

    //get info by
    public Cashbox cashboxInfoByUxid(String uxid)
    {
        // An unmatched uxid yields an empty Cashbox rather than null, so callers should check a
        // field such as the name before trusting the result.
        uxid = uxid.replace("'","");
        Cashbox cashbox = new Cashbox();

        String selectQuery = "SELECT * FROM table_cashbox WHERE cashbox_uxid='" + uxid + "' LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            cashbox = cursorToCashbox(cursor);
        }
        cursor.close();
        return cashbox;
    }

    //delete by uxid
    public void cashboxDeleteByUxid(String uxid)
    {
        // Removes the cashbox row only. Cashflow rows that named it keep that name.
        mSQLiteDatabase.delete("table_cashbox", "cashbox_uxid='" + uxid + "'", null);
    }

    //get list all
    public LinkedList<Cashbox> cashboxListAll()
    {
        // Every cashbox ordered by its id column, with no limit. Errors are printed and give back
        // the list as built so far.
        LinkedList<Cashbox> cashboxes = new LinkedList<Cashbox>();
        try
        {
            Cursor cursor = mSQLiteDatabase.query("table_cashbox", cashboxColumns, null, null, null, null, "cashbox_id ASC", null);
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        cashboxes.add(cursorToCashbox(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return cashboxes;
    }
    /**
     * Name substring search ordered by id and capped at 50 rows. An empty keyword returns the
     * first 50 cashboxes.
     */
    public LinkedList<Cashbox> cashboxSearchAll(String keyword)
    {
        keyword = keyword.replace("'","");
        LinkedList<Cashbox> cashboxes = new LinkedList<Cashbox>();
        try
        {
            Cursor cursor = mSQLiteDatabase.query("table_cashbox", cashboxColumns, "cashbox_name LIKE '%" + keyword + "%'", null, null, null, "cashbox_id ASC", "50");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        cashboxes.add(cursorToCashbox(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return cashboxes;
    }
    /**
     * Counts rows by running a full query and reading the cursor size, without building objects.
     * The result is 0 if the query throws.
     */
    public int cashboxCount()
    {
        int cashboxCount = 0;
        try
        {
            Cursor cursor = mSQLiteDatabase.query("table_cashbox", cashboxColumns, null, null, null, null, null, null);
            cashboxCount = cursor.getCount();
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return cashboxCount;
    }
    //endregion

    //region --CONFIG

    //save
    public void configSave(String name, String val)
    {
        //if config is already exists then save as update
        if (!configExists(name))
        {
            // A config name not yet stored gets a new row holding both the name and the value.
            ContentValues contentValues = new ContentValues();
            contentValues.put("config_name", name);
            contentValues.put("config_value", val);
            mSQLiteDatabase.insert("table_config", null, contentValues);
        }
        else
        {
            // An existing name only has its value replaced. The name is spliced into the WHERE
            // clause as given.
            ContentValues contentValues = new ContentValues();
            contentValues.put("config_value", val);
            mSQLiteDatabase.update("table_config", contentValues, "config_name='" + name + "'", null);
        }
    }

    //exists
    public boolean configExists(String name)
    {
        // The name goes into the query unaltered, so it must not contain an apostrophe.
        // configExistsByName further down strips apostrophes instead.
        boolean status = false;
        String selectQuery = "SELECT * FROM table_config WHERE config_name='" + name + "' limit 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0) status = true;
        cursor.close();
        return status;
    }

    //read
    public String configRead(String name, String defaultVal)
    {
        // Returns defaultVal when no row matches. The value is read from position 2 of a SELECT *
        // row, so this depends on config_value being the third column of table_config.
        String val = defaultVal;
        String selectQuery = "SELECT * FROM table_config WHERE config_name='" + name + "' limit 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            // getString on a stored null returns null, and that null is returned instead of
            // defaultVal.
            val = cursor.getString(2);
        }
        cursor.close();

        return val;
    }

    //delete
    public void configDelete(String name)
    {
        // Deleting a name that is not stored affects no rows and raises no error.
        mSQLiteDatabase.delete("table_config", "config_name='" + name + "'", null);
    }
    //endregion

    //region --CONFIG+NUMBER

    //sell
    public String numberSell()
    {
        //add number counter
        String numberVal = configRead("sell_number", "0");
        // The counter is stored as text. It is read with default "0", converted through
        // StringFunc.toInt, incremented, and saved back before the number string is built. On a
        // fresh database the first call stores "1".
        numberVal = StringFunc.toStr(StringFunc.toInt(numberVal) + 1);
        configSave("sell_number", numberVal);

        //CUSTOM with INV/YYYYMMDD/SECOND_RANDOM
        //Prefix
        String prefix = configRead("sell_prefix", "INV");

        // One timestamp feeds every date part, so the year, month, day, hour and TimeFunc.getMS
        // part all describe the same instant.
        int timestamp = TimeFunc.getTimestamp();

        //MISC
        String second = TimeFunc.getMS(timestamp);
        String hour = TimeFunc.getHour(timestamp);
        String day = TimeFunc.getDay(timestamp);
        String month = TimeFunc.getMonth(timestamp);
        String year = TimeFunc.getYear(timestamp);

        // Random part from TimeFunc.getRandomNumberStr with argument 4. It is appended last, after
        // the hour and the getMS part.
        String random = TimeFunc.getRandomNumberStr(4);

        // Layout: the prefix and a slash, then year, month and day joined together, another slash,
        // then hour, the getMS part and the random string. With the default prefix the result
        // begins with INV/.
        return prefix+"/"+year+month+day+"/"+hour+second+random;
    }

    //rsell
    public String numberRsell()
    {
        //add number counter
        String numberVal = configRead("rsell_number", "0");
        // Same read-increment-save sequence as numberSell, under the key rsell_number. The new
        // counter is persisted before the number is returned.
        numberVal = StringFunc.toStr(StringFunc.toInt(numberVal) + 1);
        configSave("rsell_number", numberVal);

        //Prefix
        String prefix = configRead("rsell_prefix", "RS");

        // Prefix followed by the counter with no separator. With the default prefix and a stored
        // counter of 4, this call saves 5 and returns RS5.
        return prefix+numberVal;
    }

    //buy
    public String numberBuy()
    {
        //add number counter
        String numberVal = configRead("buy_number", "0");
        // Purchase numbers use the buy_number counter and the default prefix PO. A stored counter
        // of 9 makes the next call save 10 and return PO10.
        numberVal = StringFunc.toStr(StringFunc.toInt(numberVal) + 1);
        configSave("buy_number", numberVal);

        //Prefix
        String prefix = configRead("buy_prefix", "PO");

        return prefix+numberVal;
    }

    //rbuy
    public String numberRbuy()
    {
        //add number counter
        String numberVal = configRead("rbuy_number", "0");
        // Counter rbuy_number with default prefix RB, in the same increment-then-save order, so
        // the returned number has already been persisted.
        numberVal = StringFunc.toStr(StringFunc.toInt(numberVal) + 1);
        configSave("rbuy_number", numberVal);

        //Prefix
        String prefix = configRead("rbuy_prefix", "RB");

        return prefix+numberVal;
    }

    //prefix
    public void numberSellPrefix(String prefix)
    {
        // Stores a new prefix under sell_prefix. numberSell picks it up on its next call, and the
        // counters are unaffected.
        configSave("sell_prefix", prefix);
    }
    /**
     * Stores the prefix that numberRsell puts in front of its counter.
     */
    public void numberRsellPrefix(String prefix)
    {
        configSave("rsell_prefix", prefix);
    }
    /**
     * Stores the prefix that numberBuy puts in front of its counter.
     */
    public void numberBuyPrefix(String prefix)
    {
        configSave("buy_prefix", prefix);
    }
    /**
     * Stores the prefix that numberRbuy puts in front of its counter.
     */
    public void numberRbuyPrefix(String prefix)
    {
        configSave("rbuy_prefix", prefix);
    }
    //prefix
    public String numberSellPrefix()
    {
        //Prefix
        return configRead("sell_prefix", "INV");
    }
    /**
     * Read-only: returns the stored return-sale prefix, or RS, without touching rsell_number.
     */
    public String numberRsellPrefix()
    {
        //Prefix
        return configRead("rsell_prefix", "RS");
    }
    /**
     * Read-only: returns the stored purchase prefix, or PO, without incrementing buy_number.
     */
    public String numberBuyPrefix()
    {
        //Prefix
        return configRead("buy_prefix", "PO");
    }
    /**
     * Read-only: returns the stored return-purchase prefix, or RB, without incrementing
     * rbuy_number.
     */
    public String numberRbuyPrefix()
    {
        //Prefix
        return configRead("rbuy_prefix", "RB");
    }

    //reset number
    public void numberReset()
    {
        //reset all number config
        configSave("sell_number", "0");
        // Only the four counters go back to "0", and the prefixes are kept. After a reset the next
        // numberRsell call returns the prefix followed by 1.
        configSave("rsell_number", "0");
        configSave("buy_number", "0");
        configSave("rbuy_number", "0");
    }
    //endregion

    //region --PRODUCT

    //column
    private String[] productColumns = {
            //0 id
            "product_id",
            //1. type
            "product_type",
            //2. category_name
            "product_category_name",
            //3. tags
            "product_tags",
            //4. uxid
            "product_uxid",
            //5. code
            "product_code",
            //6. name
            "product_name",
            //7. detail
            "product_detail",
            //8. unit
            "product_unit",
            //9. weight
            "product_weight",
            //10. base price
            "product_base_price",
            //11. sale price
            "product_sale_price",
            //12. online_price
            "product_online_price",
            //13. stock in
            "product_stock_in",
            //14. stock_out
            "product_stock_out",
            //15. stock
            "product_stock_amount",
            //16. stock check
            "product_stock_check",
            //17. value
            "product_value",
            //18. rating
            "product_rating",
            //19. view
            "product_view",
            //20. selled
            "product_sold",
            //21. discount type
            "product_discount_type",
            //22. discount value
            "product_discount_value",
            //23. discount cart item
            "product_discount_cart_item",
            //24. price level item
            "product_price_level_item",
            //25. latitude
            "product_latitude",
            //26. longitude
            "product_longitude",
            //27. visible in online
            "product_visible_in_online",
            //28. visible in sales
            "product_visible_in_sales",
            //29. visible in purchase
            "product_visible_in_purchase",
            //30. sync_status
            "product_sync_status",
            //31. sync timestamp
            "product_sync_timestamp",
            //32. update timestamp
            "product_update_timestamp",
            //33. timestamp
            "product_timestamp"
    };

    //cursor to object
    private Product cursorToProduct(Cursor cursor)
    {
        // Positions 0 to 33 follow productColumns. productInfoByUxid and productInfoByCode pass
        // SELECT * cursors here, so table_product's own column order must match the array as well.
        // Numeric columns are read as double or int and text columns as strings.
        Product product = new Product();
        product.setId(cursor.getString(0));
        product.setType(cursor.getString(1));
        product.setCategoryName(cursor.getString(2));
        product.setTags(cursor.getString(3));
        product.setUxid(cursor.getString(4));
        product.setCode(cursor.getString(5));
        product.setName(cursor.getString(6));
        product.setDetail(cursor.getString(7));
        product.setUnit(cursor.getString(8));
        product.setWeight(cursor.getDouble(9));
        product.setBasePrice(cursor.getDouble(10));
        product.setSalePrice(cursor.getDouble(11));
        product.setOnlinePrice(cursor.getDouble(12));
        product.setStockIn(cursor.getDouble(13));
        product.setStockOut(cursor.getDouble(14));
        product.setStockAmount(cursor.getDouble(15));
        product.setStockCheck(cursor.getString(16));
        product.setValue(cursor.getDouble(17));
        product.setRating(cursor.getDouble(18));
        product.setView(cursor.getInt(19));
        product.setSold(cursor.getDouble(20));
        product.setDiscountType(cursor.getString(21));
        product.setDiscountValue(cursor.getDouble(22));
        product.setDiscountCartItem(cursor.getInt(23));
        product.setPriceLevelItem(cursor.getInt(24));
        product.setLatitude(cursor.getString(25));
        product.setLongitude(cursor.getString(26));
        product.setVisibleInOnline(cursor.getString(27));
        product.setVisibleInSales(cursor.getString(28));
        product.setVisibleInPurchase(cursor.getString(29));
        product.setSyncStatus(cursor.getString(30));
        // The three timestamps are read as int, matching the int returned by
        // TimeFunc.getTimestamp.
        product.setSyncTimestamp(cursor.getInt(31));
        product.setUpdateTimestamp(cursor.getInt(32));
        product.setTimestamp(cursor.getInt(33));

        return product;
    }

    //save download
    public void productDownloadSave(Product product)
    {
        // Stamps the caller's own Product object with the current time, so the argument changes as
        // a side effect.
        product.setTimestamp(TimeFunc.getTimestamp());

        ContentValues contentValues = new ContentValues();
        contentValues.put("product_type", product.getType());
        contentValues.put("product_category_name", product.getCategoryName());
        contentValues.put("product_tags", product.getTags());
        contentValues.put("product_uxid", product.getUxid());
        contentValues.put("product_code", product.getCode());
        contentValues.put("product_name", product.getName());
        contentValues.put("product_detail", product.getDetail());
        contentValues.put("product_unit", product.getUnit());
        contentValues.put("product_weight", product.getWeight());
        contentValues.put("product_base_price", product.getBasePrice());
        contentValues.put("product_sale_price", product.getSalePrice());
        contentValues.put("product_online_price", product.getOnlinePrice());
        contentValues.put("product_stock_in", product.getStockIn());
        contentValues.put("product_stock_out", product.getStockOut());
        contentValues.put("product_stock_amount", product.getStockAmount());
        contentValues.put("product_stock_check", product.getStockCheck());
        contentValues.put("product_value", product.getValue());
        contentValues.put("product_rating", product.getRating());
        contentValues.put("product_view", product.getView());
        contentValues.put("product_sold", product.getSold());
        contentValues.put("product_discount_type", product.getDiscountType());
        contentValues.put("product_discount_value", product.getDiscountValue());
        contentValues.put("product_discount_cart_item", product.getDiscountCartItem());
        contentValues.put("product_price_level_item", product.getPriceLevelItem());
        contentValues.put("product_latitude", product.getLatitude());
        contentValues.put("product_longitude", product.getLongitude());
        contentValues.put("product_visible_in_online", product.getVisibleInOnline());
        contentValues.put("product_visible_in_sales", product.getVisibleInSales());
        contentValues.put("product_visible_in_purchase", product.getVisibleInPurchase());
        contentValues.put("product_sync_status", product.getSyncStatus());
        contentValues.put("product_sync_timestamp", product.getSyncTimestamp());
        contentValues.put("product_update_timestamp", product.getUpdateTimestamp());
        contentValues.put("product_timestamp", product.getTimestamp());

        // There are three outcomes. A known uxid updates in place. An unknown uxid with an unused
        // code inserts. An unknown uxid whose code already belongs to another product deletes that
        // product, with its packs, discounts, levels and image, and then inserts this one.
        // Example: local product A has code 123 and the download brings B with code 123, so A is
        // removed and B inserted. An empty code never counts as existing and always takes the
        // plain insert.
        if(!productExistsByUxid(product.getUxid()))
        {
            //delete existing product if same product coded is already exists
            if(!productExistsByCode(product.getCode()))
                mSQLiteDatabase.insert("table_product", null, contentValues);
            else
            {
                //get product info by code
                Product productByCode = productInfoByCode(product.getCode());
                //delete product by uxid
                productDeleteByUxid(productByCode.getUxid());
                //save as new product
                mSQLiteDatabase.insert("table_product", null, contentValues);
            }
        }
        else
        {
            // The update path rewrites every column from the download but does not refresh the
            // packs that contain this product, unlike productSave.
            mSQLiteDatabase.update("table_product", contentValues, "product_uxid='" + product.getUxid() + "'", null);
        }
    }

    //save from form
    public Product productSave(Product product)
    {
        // As in productDownloadSave, the caller's object receives the current timestamp before the
        // values are built.
        product.setTimestamp(TimeFunc.getTimestamp());

        ContentValues contentValues = new ContentValues();
        contentValues.put("product_type", product.getType());
        contentValues.put("product_category_name", product.getCategoryName());
        contentValues.put("product_tags", product.getTags());
        contentValues.put("product_uxid", product.getUxid());
        contentValues.put("product_code", product.getCode());
        contentValues.put("product_name", product.getName());
        contentValues.put("product_detail", product.getDetail());
        contentValues.put("product_unit", product.getUnit());
        contentValues.put("product_weight", product.getWeight());
        contentValues.put("product_base_price", product.getBasePrice());
        contentValues.put("product_sale_price", product.getSalePrice());
        contentValues.put("product_online_price", product.getOnlinePrice());
        contentValues.put("product_stock_in", product.getStockIn());
        contentValues.put("product_stock_out", product.getStockOut());
        contentValues.put("product_stock_amount", product.getStockAmount());
        contentValues.put("product_stock_check", product.getStockCheck());
        contentValues.put("product_value", product.getValue());
        contentValues.put("product_rating", product.getRating());
        contentValues.put("product_view", product.getView());
        contentValues.put("product_sold", product.getSold());
        contentValues.put("product_discount_type", product.getDiscountType());
        contentValues.put("product_discount_value", product.getDiscountValue());
        contentValues.put("product_discount_cart_item", product.getDiscountCartItem());
        contentValues.put("product_price_level_item", product.getPriceLevelItem());
        contentValues.put("product_latitude", product.getLatitude());
        contentValues.put("product_longitude", product.getLongitude());
        contentValues.put("product_visible_in_online", product.getVisibleInOnline());
        contentValues.put("product_visible_in_sales", product.getVisibleInSales());
        contentValues.put("product_visible_in_purchase", product.getVisibleInPurchase());
        contentValues.put("product_sync_status", product.getSyncStatus());
        contentValues.put("product_sync_timestamp", product.getSyncTimestamp());
        contentValues.put("product_update_timestamp", product.getUpdateTimestamp());
        contentValues.put("product_timestamp", product.getTimestamp());

        // Only the update path below refreshes packs. An insert writes the row and goes straight
        // to the re-read.
        if(!productExistsByUxid(product.getUxid()))
            mSQLiteDatabase.insert("table_product", null, contentValues);
        else
        {
            mSQLiteDatabase.update("table_product", contentValues, "product_uxid='" + product.getUxid() + "'", null);

            //refresh all pack
            if (packExistsByItemProductUxid(product.getUxid()))
            {
                // Each pack row that lists this product as an item names its parent pack product,
                // and packProductRefresh recomputes that parent's base price. A parent is
                // refreshed once per matching row. Because packProductRefresh calls productSave on
                // the parent, a parent that is itself an item in another pack refreshes that one
                // in turn.
                LinkedList<Pack> packs = packListAllByItemProductUxid(product.getUxid());
                for (int i = 0; i < packs.size(); i++)
                {
                    Pack packI = packs.get(i);
                    packProductRefresh(packI.getProductUxid());
                }
            }
        }

        // Returns the stored row rather than the argument, so the caller sees the database id and
        // the values exactly as written.
        return productInfoByUxid(product.getUxid());
    }

    //save base price
    public void productSetBasePriceX(String uxid, double basePrice)
    {
        // Writes only the uxid and the base price, matched by uxid. Stock value, timestamps and
        // sale price stay as they were. Afterwards every pack that uses this product as an item is
        // recomputed.
        ContentValues contentValues = new ContentValues();
        contentValues.put("product_uxid", uxid);
        contentValues.put("product_base_price", basePrice);
        mSQLiteDatabase.update("table_product", contentValues, "product_uxid='" + uxid + "'", null);

        //refresh all pack
        if(packExistsByItemProductUxid(uxid))
        {
            LinkedList<Pack> packs = packListAllByItemProductUxid(uxid);
            for (int i = 0;i < packs.size(); i++)
            {
                Pack packI = packs.get(i);
                packProductRefresh(packI.getProductUxid());
            }
        }
    }

    //save base & sale price
    public void productSetBaseSalePrice(String uxid, double basePrice, double salePrice)
    {
        // Sets both prices in one update, then refreshes the packs that contain the product so
        // their base price follows the new item price. The stored stock value is not recomputed
        // from the new base price.
        ContentValues contentValues = new ContentValues();
        contentValues.put("product_uxid", uxid);
        contentValues.put("product_base_price", basePrice);
        contentValues.put("product_sale_price", salePrice);
        mSQLiteDatabase.update("table_product", contentValues, "product_uxid='" + uxid + "'", null);

        //refresh all pack
        if(packExistsByItemProductUxid(uxid))
        {
            LinkedList<Pack> packs = packListAllByItemProductUxid(uxid);
            for (int i = 0;i < packs.size(); i++)
            {
                Pack packI = packs.get(i);
                packProductRefresh(packI.getProductUxid());
            }
        }
    }
    //save base price
    public void productSetBasePrice(String uxid, double basePrice)
    {
        // Base price only, followed by the same pack refresh as productSetBasePriceX. Nothing is
        // returned, so callers re-read the product if they need the result.
        ContentValues contentValues = new ContentValues();
        contentValues.put("product_uxid", uxid);
        contentValues.put("product_base_price", basePrice);
        mSQLiteDatabase.update("table_product", contentValues, "product_uxid='" + uxid + "'", null);

        //refresh all pack
        if(packExistsByItemProductUxid(uxid))
        {
            LinkedList<Pack> packs = packListAllByItemProductUxid(uxid);
            for (int i = 0;i < packs.size(); i++)
            {
                Pack packI = packs.get(i);
                packProductRefresh(packI.getProductUxid());
            }
        }
    }

    //save from import (only when no duplicate!)
    public void productImportSave(Product product)
    {
        // Skips the product entirely when the uxid already exists, so re-importing a file never
        // overwrites local rows. Unlike the other saves it keeps the timestamp the object carries
        // instead of stamping the current time. It does not look for a clashing code and does not
        // refresh packs.
        if(!productExistsByUxid(product.getUxid()))
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put("product_type", product.getType());
            contentValues.put("product_category_name", product.getCategoryName());
            contentValues.put("product_tags", product.getTags());
            contentValues.put("product_uxid", product.getUxid());
            contentValues.put("product_code", product.getCode());
            contentValues.put("product_name", product.getName());
            contentValues.put("product_detail", product.getDetail());
            contentValues.put("product_unit", product.getUnit());
            contentValues.put("product_weight", product.getWeight());
            contentValues.put("product_base_price", product.getBasePrice());
            contentValues.put("product_sale_price", product.getSalePrice());
            contentValues.put("product_online_price", product.getOnlinePrice());
            contentValues.put("product_stock_in", product.getStockIn());
            contentValues.put("product_stock_out", product.getStockOut());
            contentValues.put("product_stock_amount", product.getStockAmount());
            contentValues.put("product_stock_check", product.getStockCheck());
            contentValues.put("product_value", product.getValue());
            contentValues.put("product_rating", product.getRating());
            contentValues.put("product_view", product.getView());
            contentValues.put("product_sold", product.getSold());
            contentValues.put("product_discount_type", product.getDiscountType());
            contentValues.put("product_discount_value", product.getDiscountValue());
            contentValues.put("product_discount_cart_item", product.getDiscountCartItem());
            contentValues.put("product_price_level_item", product.getPriceLevelItem());
            contentValues.put("product_latitude", product.getLatitude());
            contentValues.put("product_longitude", product.getLongitude());
            contentValues.put("product_visible_in_online", product.getVisibleInOnline());
            contentValues.put("product_visible_in_sales", product.getVisibleInSales());
            contentValues.put("product_visible_in_purchase", product.getVisibleInPurchase());
            contentValues.put("product_sync_status", product.getSyncStatus());
            contentValues.put("product_sync_timestamp", product.getSyncTimestamp());
            contentValues.put("product_update_timestamp", product.getUpdateTimestamp());
            contentValues.put("product_timestamp", product.getTimestamp());

            mSQLiteDatabase.insert("table_product", null, contentValues);
        }
    }

    //get exist by
    public boolean productExistsByUxid(String uxid)
    {
        boolean status = false;

        // The uxid passes through StringFunc.removeNonAlphanumeric before the query. When nothing
        // is left, the method returns false without querying at all.
        uxid = StringFunc.removeNonAlphanumeric(uxid);
        if(!TextUtils.isEmpty(uxid))
        {
            String selectQuery = "SELECT * FROM table_product WHERE product_uxid='" + uxid + "' LIMIT 1";

            Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);

            if (cursor.getCount() > 0) status = true;

            cursor.close();
        }

        return status;
    }
    public boolean productExistsByCode(String code)
    {
        boolean status = false;

        // Codes get the same StringFunc.removeNonAlphanumeric cleaning. An empty result returns
        // false, which is why productDownloadSave always inserts products without a code.
        code = StringFunc.removeNonAlphanumeric(code);
        if(!TextUtils.isEmpty(code))
        {
            String selectQuery = "SELECT * FROM table_product WHERE product_code='" + code + "' LIMIT 1";

            Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);

            if (cursor.getCount() > 0) status = true;

            cursor.close();
        }

        return status;
    }

    //get info by
    public Product productInfoByUxid(String uxid)
    {
        // Returns an empty Product when the cleaned uxid is empty or no row matches. Because the
        // lookup uses the cleaned value, callers elsewhere compare getUxid() with the uxid they
        // asked for before trusting the result.
        Product product = new Product();

        uxid = StringFunc.removeNonAlphanumeric(uxid);
        if(!TextUtils.isEmpty(uxid))
        {
            String selectQuery = "SELECT * FROM table_product WHERE product_uxid='" + uxid + "' LIMIT 1";
            Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                product = cursorToProduct(cursor);
            }
            cursor.close();
        }

        return product;
    }
    /**
     * Lookup by code with the same cleaning and empty-result rules. When several rows share a
     * code, LIMIT 1 without an ORDER BY returns whichever one SQLite reaches first.
     */
    public Product productInfoByCode(String code)
    {
        Product product = new Product();

        code = StringFunc.removeNonAlphanumeric(code);
        if(!TextUtils.isEmpty(code))
        {
            String selectQuery = "SELECT * FROM table_product WHERE product_code='" + code + "' LIMIT 1";
            Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                product = cursorToProduct(cursor);
            }
            cursor.close();
        }

        return product;
    }

    //delete by uxid
    public void productDeleteByUxid(String uxid)
    {
        //delete product
        mSQLiteDatabase.delete("table_product", "product_uxid='" + uxid + "'", null);
        //delete everything related to product, as pack
        mSQLiteDatabase.delete("table_pack", "pack_product_uxid='" + uxid + "'", null);
        //delete discount related to product
        mSQLiteDatabase.delete("table_discount", "discount_product_uxid='" + uxid + "'", null);
        //delete level related to product
        mSQLiteDatabase.delete("table_level", "level_product_uxid='" + uxid + "'", null);
        //delete product image
        AppImageSource appImageSource = new AppImageSource(mContext);
        // The product row and the pack rows it owns as a parent have already been deleted, along
        // with its discounts and levels. Its image lives in a separate AppImageSource store, which
        // is opened and closed just for this delete.
        appImageSource.open();
        appImageSource.imageDelete(uxid);
        appImageSource.close();

        //refresh all pack
        if (packExistsByItemProductUxid(uxid))
        {
            // The pack rows are listed before the next line deletes them, because afterwards the
            // parent pack uxids would be lost. Each parent is then refreshed from the items that
            // remain. Example: pack P held items X and Y; deleting X removes the P–X row, and P's
            // base price is recomputed from Y alone. If X was P's only item, packProductRefresh
            // finds no rows and leaves P's base price as it was.
            LinkedList<Pack> packs = packListAllByItemProductUxid(uxid);
            mSQLiteDatabase.delete("table_pack", "pack_item_product_uxid='" + uxid + "'", null);
            for (int i = 0; i < packs.size(); i++)
            {
                Pack packI = packs.get(i);
                packProductRefresh(packI.getProductUxid());
            }
        }
    }

    //get list by all
    public LinkedList<Product> productListAll()
    {
        // All products sorted by name with no row limit. Each row becomes a Product through
        // cursorToProduct.
        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, null, null, null, null, "product_name ASC", null);
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }
    public LinkedList<Product> productSearchAll(String keyword)
    {
        //keyword must be string without ['] character
        keyword = keyword.replace("'","");

        // Matches the keyword as a substring of either name or code, case-insensitively for ASCII,
        // sorted by name and capped at 50 rows. An empty keyword returns the first 50 products.
        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "";
            lClause = "product_name LIKE '%" + keyword + "%'";
            lClause = lClause + " OR ";
            lClause = lClause + "product_code LIKE '%" + keyword + "%'";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", "50");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }

    //get list by limit per 30 data
    public LinkedList<Product> productListPart(int pageFrom)
    {
        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            // pageFrom is a row offset, not a page number. The limit string becomes "pageFrom,30",
            // which SQLite reads as offset and then count. pageFrom 0 returns rows 1 to 30 and
            // pageFrom 30 returns rows 31 to 60, so a caller must add 30 to move one page.
            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, null, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }
    /**
     * Paged version of productSearchAll with the same name-or-code match. The OR is the whole
     * selection here, so it needs no parentheses.
     */
    public LinkedList<Product> productSearchPart(String keyword, int pageFrom)
    {
        //keyword must be string without ['] character
        keyword = keyword.replace("'","");

        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "";
            lClause = "product_name LIKE '%" + keyword + "%'";
            lClause = lClause + " OR ";
            lClause = lClause + "product_code LIKE '%" + keyword + "%'";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }

    public LinkedList<Product> productListPartByCategory(String category, int pageFrom)
    {
        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            // Exact category match with the name bound as an argument, so a category name
            // containing an apostrophe still matches here. Paging works as in productListPart.
            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, "product_category_name=?", new String[]{category}, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }
    public LinkedList<Product> productSearchPartByCategory(String category, String keyword, int pageFrom)
    {
        //keyword must be string without ['] character
        keyword = keyword.replace("'","");

        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            // The category is spliced inside quotes while the keyword has apostrophes stripped.
            // The parentheses keep the OR inside the AND, so only rows of this category whose name
            // or code matches are returned.
            String lClause = "product_category_name='" + category + "'";
            lClause = lClause + " AND ";
            lClause = lClause + "(";
            lClause = lClause + "product_name LIKE '%" + keyword + "%'";
            lClause = lClause + " OR ";
            lClause = lClause + "product_code LIKE '%" + keyword + "%'";
            lClause = lClause + ")";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }

    //get for buy list by limit per 30 data
    public LinkedList<Product> productForBuyListPart(int pageFrom)
    {
        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            // Purchase screens see only products whose product_visible_in_purchase column holds
            // the string '1'. The result is paged 30 rows from the given offset and sorted by
            // name.
            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, "product_visible_in_purchase='1'", null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }
    /**
     * The purchase-visibility filter is ANDed with the parenthesised name-or-code group. Without
     * the parentheses, a code match would pass even for products hidden from purchase.
     */
    public LinkedList<Product> productForBuySearchPart(String keyword, int pageFrom)
    {
        //keyword must be string without ['] character
        keyword = keyword.replace("'","");

        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "product_visible_in_purchase='1'";
            lClause = lClause + " AND ";
            lClause = lClause + "(";
            lClause = lClause + "product_name LIKE '%" + keyword + "%'";
            lClause = lClause + " OR ";
            lClause = lClause + "product_code LIKE '%" + keyword + "%'";
            lClause = lClause + ")";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }

    // --> BUY by category
    public LinkedList<Product> productForBuyListPartByCategory(String category, int pageFrom)
    {
        // Purchase-visible products of one category, paged. The category name goes inside the
        // quotes unaltered.
        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "product_visible_in_purchase='1' AND product_category_name='" + category + "'";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }
    /**
     * Three conditions are ANDed together: purchase visibility, exact category, and the keyword
     * group in parentheses.
     */
    public LinkedList<Product> productForBuySearchPartByCategory(String category, String keyword, int pageFrom)
    {

        //keyword must be string without ['] character
        keyword = keyword.replace("'","");

        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "product_visible_in_purchase='1'";
            lClause = lClause + " AND ";
            lClause = lClause + "product_category_name='" + category + "'";
            lClause = lClause + " AND ";
            lClause = lClause + "(";
            lClause = lClause + "product_name LIKE '%" + keyword + "%'";
            lClause = lClause + " OR ";
            lClause = lClause + "product_code LIKE '%" + keyword + "%'";
            lClause = lClause + ")";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }

    //get for return buy list by limit per 30 data
    public LinkedList<Product> productForRbuyListPart(int pageFrom)
    {
        // Return-purchase lists use the same purchase-visibility filter, name order and offset
        // paging as productForBuyListPart.
        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, "product_visible_in_purchase='1'", null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }
    /**
     * Keyword search for return purchases with the same filter, grouping and paging as
     * productForBuySearchPart.
     */
    public LinkedList<Product> productForRbuySearchPart(String keyword, int pageFrom)
    {
        //keyword must be string without ['] character
        keyword = keyword.replace("'","");

        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "product_visible_in_purchase='1'";
            lClause = lClause + " AND ";
            lClause = lClause + "(";
            lClause = lClause + "product_name LIKE '%" + keyword + "%'";
            lClause = lClause + " OR ";
            lClause = lClause + "product_code LIKE '%" + keyword + "%'";
            lClause = lClause + ")";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }

    // --> RBUY by category
    public LinkedList<Product> productForRbuyListPartByCategory(String category, int pageFrom)
    {
        // Category page for return purchases. The category is spliced as given, and the rows are
        // purchase-visible products sorted by name.
        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "product_visible_in_purchase='1' AND product_category_name='" + category + "'";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }
    /**
     * Category plus keyword search for return purchases. The visibility, category and keyword
     * conditions must all hold.
     */
    public LinkedList<Product> productForRbuySearchPartByCategory(String category, String keyword, int pageFrom)
    {

        //keyword must be string without ['] character
        keyword = keyword.replace("'","");

        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "product_visible_in_purchase='1'";
            lClause = lClause + " AND ";
            lClause = lClause + "product_category_name='" + category + "'";
            lClause = lClause + " AND ";
            lClause = lClause + "(";
            lClause = lClause + "product_name LIKE '%" + keyword + "%'";
            lClause = lClause + " OR ";
            lClause = lClause + "product_code LIKE '%" + keyword + "%'";
            lClause = lClause + ")";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }

    // --> SELL list by limit per 30 data
    public LinkedList<Product> productForSellListPart(int pageFrom)
    {
        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            // Sales lists show only products flagged visible in sales. Products with the largest
            // product_discount_value come first, and the name orders the rest. Example: values 0,
            // 5000 and 0 put the 5000 product first, followed by the two others alphabetically.
            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, "product_visible_in_sales='1'", null, null, null, "product_discount_value DESC, product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }
    /**
     * The sales keyword search sorts by name only. Discounted products are not lifted to the top
     * here, unlike the plain and category sales listings.
     */
    public LinkedList<Product> productForSellSearchPart(String keyword, int pageFrom)
    {
        //keyword must be string without ['] character
        keyword = keyword.replace("'","");

        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "product_visible_in_sales='1'";
            lClause = lClause + " AND ";
            lClause = lClause + "(";
            lClause = lClause + "product_name LIKE '%" + keyword + "%'";
            lClause = lClause + " OR ";
            lClause = lClause + "product_code LIKE '%" + keyword + "%'";
            lClause = lClause + ")";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }

    // --> SELL by category
    public LinkedList<Product> productForSellListPartByCategory(String category, int pageFrom)
    {
        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            // The category fills the single ? placeholder from the selection arguments. The
            // ordering puts higher discount values first, as in productForSellListPart.
            String lClause = "product_visible_in_sales='1' AND product_category_name=?";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, new String[]{category}, null, null, "product_discount_value DESC, product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }
    /**
     * Visibility, category and keyword group are ANDed, and the results are sorted by name only.
     */
    public LinkedList<Product> productForSellSearchPartByCategory(String category, String keyword, int pageFrom)
    {

        //keyword must be string without ['] character
        keyword = keyword.replace("'","");

        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "product_visible_in_sales='1'";
            lClause = lClause + " AND ";
            // Mixes a bound category with a spliced keyword. The single ? is filled from the
            // argument array, while the keyword text goes straight into the clause after its
            // apostrophes are removed.
            lClause = lClause + "product_category_name=?";
            lClause = lClause + " AND ";
            lClause = lClause + "(";
            lClause = lClause + "product_name LIKE '%" + keyword + "%'";
            lClause = lClause + " OR ";
            lClause = lClause + "product_code LIKE '%" + keyword + "%'";
            lClause = lClause + ")";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, new String[]{category}, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }

    //get for return sell list by limit per 30 data
    public LinkedList<Product> productForRsellListPart(int pageFrom)
    {
        // Return-sale list: sales-visible products sorted by name only, without the discount-first
        // ordering used for sales.
        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, "product_visible_in_sales='1'", null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }
    /**
     * Keyword search among sales-visible products for returns, paged from the row offset.
     */
    public LinkedList<Product> productForRsellSearchPart(String keyword, int pageFrom)
    {
        //keyword must be string without ['] character
        keyword = keyword.replace("'","");

        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "product_visible_in_sales='1'";
            lClause = lClause + " AND ";
            lClause = lClause + "(";
            lClause = lClause + "product_name LIKE '%" + keyword + "%'";
            lClause = lClause + " OR ";
            lClause = lClause + "product_code LIKE '%" + keyword + "%'";
            lClause = lClause + ")";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }

    // --> RSELL by category
    public LinkedList<Product> productForRsellListPartByCategory(String category, int pageFrom)
    {
        // Category page for return sales. The category text is spliced between the quotes.
        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "product_visible_in_sales='1' AND product_category_name='" + category + "'";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }
    /**
     * Category and keyword search for return sales, limited to sales-visible products.
     */
    public LinkedList<Product> productForRsellSearchPartByCategory(String category, String keyword, int pageFrom)
    {

        //keyword must be string without ['] character
        keyword = keyword.replace("'","");

        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "product_visible_in_sales='1'";
            lClause = lClause + " AND ";
            lClause = lClause + "product_category_name='" + category + "'";
            lClause = lClause + " AND ";
            lClause = lClause + "(";
            lClause = lClause + "product_name LIKE '%" + keyword + "%'";
            lClause = lClause + " OR ";
            lClause = lClause + "product_code LIKE '%" + keyword + "%'";
            lClause = lClause + ")";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }

    //get for price level list by limit per 30 data
    public LinkedList<Product> productForPriceLevelListPart(int pageFrom)
    {
        // Products offered when setting up price levels: only sales-visible ones, sorted by name,
        // 30 per page.
        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, "product_visible_in_sales='1'", null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }
    /**
     * Keyword search for the price-level picker, with the same visibility rule and name order.
     */
    public LinkedList<Product> productForPriceLevelSearchPart(String keyword, int pageFrom)
    {
        //keyword must be string without ['] character
        keyword = keyword.replace("'","");

        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "product_visible_in_sales='1'";
            lClause = lClause + " AND ";
            lClause = lClause + "(";
            lClause = lClause + "product_name LIKE '%" + keyword + "%'";
            lClause = lClause + " OR ";
            lClause = lClause + "product_code LIKE '%" + keyword + "%'";
            lClause = lClause + ")";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }

    // --> PRICE LEVEL by category
    public LinkedList<Product> productForPriceLevelListPartByCategory(String category, int pageFrom)
    {
        // Category page for the price-level picker, restricted to sales-visible products.
        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "product_visible_in_sales='1' AND product_category_name='" + category + "'";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }
    /**
     * Category and keyword search for the price-level picker. All three conditions must hold.
     */
    public LinkedList<Product> productForPriceLevelSearchPartByCategory(String category, String keyword, int pageFrom)
    {

        //keyword must be string without ['] character
        keyword = keyword.replace("'","");

        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "product_visible_in_sales='1'";
            lClause = lClause + " AND ";
            lClause = lClause + "product_category_name='" + category + "'";
            lClause = lClause + " AND ";
            lClause = lClause + "(";
            lClause = lClause + "product_name LIKE '%" + keyword + "%'";
            lClause = lClause + " OR ";
            lClause = lClause + "product_code LIKE '%" + keyword + "%'";
            lClause = lClause + ")";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }

    //get for pack list by limit per 30 data
    public LinkedList<Product> productForPackListPart(int pageFrom)
    {
        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            // Pack items are picked from products of type GOODS only, so a PACK product never
            // appears in this list as a candidate item.
            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, "product_type='GOODS'", null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }
    /**
     * Keyword search restricted to GOODS for the pack item picker, paged by name.
     */
    public LinkedList<Product> productForPackSearchPart(String keyword, int pageFrom)
    {
        //keyword must be string without ['] character
        keyword = keyword.replace("'","");

        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "product_type='GOODS'";
            lClause = lClause + " AND ";
            lClause = lClause + "(";
            lClause = lClause + "product_name LIKE '%" + keyword + "%'";
            lClause = lClause + " OR ";
            lClause = lClause + "product_code LIKE '%" + keyword + "%'";
            lClause = lClause + ")";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }

    // --> PACK by category
    public LinkedList<Product> productForPackListPartByCategory(String category, int pageFrom)
    {
        // GOODS in one category for the pack item picker. The category name is spliced into the
        // clause.
        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "product_type='GOODS' AND product_category_name='" + category + "'";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }
    /**
     * GOODS in one category whose name or code contains the keyword, paged.
     */
    public LinkedList<Product> productForPackSearchPartByCategory(String category, String keyword, int pageFrom)
    {

        //keyword must be string without ['] character
        keyword = keyword.replace("'","");

        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "product_type='GOODS'";
            lClause = lClause + " AND ";
            lClause = lClause + "product_category_name='" + category + "'";
            lClause = lClause + " AND ";
            lClause = lClause + "(";
            lClause = lClause + "product_name LIKE '%" + keyword + "%'";
            lClause = lClause + " OR ";
            lClause = lClause + "product_code LIKE '%" + keyword + "%'";
            lClause = lClause + ")";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }

    //get for stok history list by limit per 30 data
    public LinkedList<Product> productForStockHistoryListPart(int pageFrom)
    {
        // Stock history picker: GOODS only, sorted by name and paged from the row offset.
        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, "product_type='GOODS'", null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }
    /**
     * Keyword search over GOODS for stock history, with the same paging.
     */
    public LinkedList<Product> productForStockHistorySearchPart(String keyword, int pageFrom)
    {
        //keyword must be string without ['] character
        keyword = keyword.replace("'","");

        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "product_type='GOODS'";
            lClause = lClause + " AND ";
            lClause = lClause + "(";
            lClause = lClause + "product_name LIKE '%" + keyword + "%'";
            lClause = lClause + " OR ";
            lClause = lClause + "product_code LIKE '%" + keyword + "%'";
            lClause = lClause + ")";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }

    // --> STOCK HISTORY by category
    public LinkedList<Product> productForStockHistoryListPartByCategory(String category, int pageFrom)
    {
        // GOODS in one category for stock history. The type and category conditions are written
        // directly into the selection.
        LinkedList<Product> products = new LinkedList<Product>();
        try
        {

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, "product_type='GOODS' AND product_category_name='" + category + "'", null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }
    /**
     * GOODS in one category matching the keyword, for stock history.
     */
    public LinkedList<Product> productForStockHistorySearchPartByCategory(String category, String keyword, int pageFrom)
    {

        //keyword must be string without ['] character
        keyword = keyword.replace("'","");

        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "product_type='GOODS'";
            lClause = lClause + " AND ";
            lClause = lClause + "product_category_name='" + category + "'";
            lClause = lClause + " AND ";
            lClause = lClause + "(";
            lClause = lClause + "product_name LIKE '%" + keyword + "%'";
            lClause = lClause + " OR ";
            lClause = lClause + "product_code LIKE '%" + keyword + "%'";
            lClause = lClause + ")";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }

    //get for discount cart list by limit per 30 data
    public LinkedList<Product> productForDiscountCartListPart(int pageFrom)
    {
        // Discount-tier setup picker: sales-visible products by name, paged.
        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, "product_visible_in_sales='1'", null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }
    /**
     * Keyword search among sales-visible products for the discount-tier picker.
     */
    public LinkedList<Product> productForDiscountCartSearchPart(String keyword, int pageFrom)
    {
        //keyword must be string without ['] character
        keyword = keyword.replace("'","");

        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "product_visible_in_sales='1'";
            lClause = lClause + " AND ";
            lClause = lClause + "(";
            lClause = lClause + "product_name LIKE '%" + keyword + "%'";
            lClause = lClause + " OR ";
            lClause = lClause + "product_code LIKE '%" + keyword + "%'";
            lClause = lClause + ")";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }

    // --> DISCOUNT CART by category
    public LinkedList<Product> productForDiscountCartListPartByCategory(String category, int pageFrom)
    {
        // Category page for the discount-tier picker, limited to sales-visible products.
        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "product_visible_in_sales='1' AND product_category_name='" + category + "'";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }
    /**
     * Category and keyword search for the discount-tier picker.
     */
    public LinkedList<Product> productForDiscountCartSearchPartByCategory(String category, String keyword, int pageFrom)
    {

        //keyword must be string without ['] character
        keyword = keyword.replace("'","");

        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "product_visible_in_sales='1'";
            lClause = lClause + " AND ";
            lClause = lClause + "product_category_name='" + category + "'";
            lClause = lClause + " AND ";
            lClause = lClause + "(";
            lClause = lClause + "product_name LIKE '%" + keyword + "%'";
            lClause = lClause + " OR ";
            lClause = lClause + "product_code LIKE '%" + keyword + "%'";
            lClause = lClause + ")";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }

    //get for discount promo list by limit per 30 data
    public LinkedList<Product> productForDiscountPromoListPart(int pageFrom)
    {
        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            // No filter at all, so every product type and visibility setting appears in the plain
            // promo picker list.
            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, null, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }
    /**
     * Keyword search across all products with no visibility filter, matching the plain promo list.
     */
    public LinkedList<Product> productForDiscountPromoSearchPart(String keyword, int pageFrom)
    {
        //keyword must be string without ['] character
        keyword = keyword.replace("'","");

        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "";
            lClause = "product_name LIKE '%" + keyword + "%'";
            lClause = lClause + " OR ";
            lClause = lClause + "product_code LIKE '%" + keyword + "%'";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }

    // --> PROMO by category
    public LinkedList<Product> productForDiscountPromoListPartByCategory(String category, int pageFrom)
    {
        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            // This category variant adds the sales-visibility condition on top of the category
            // match, so hidden products in the category are left out.
            String lClause = "product_visible_in_sales='1' AND product_category_name='" + category + "'";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }
    /**
     * Category and keyword search for the promo picker, also restricted to sales-visible products.
     */
    public LinkedList<Product> productForDiscountPromoSearchPartByCategory(String category, String keyword, int pageFrom)
    {

        //keyword must be string without ['] character
        keyword = keyword.replace("'","");

        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "product_visible_in_sales='1'";
            lClause = lClause + " AND ";
            lClause = lClause + "product_category_name='" + category + "'";
            lClause = lClause + " AND ";
            lClause = lClause + "(";
            lClause = lClause + "product_name LIKE '%" + keyword + "%'";
            lClause = lClause + " OR ";
            lClause = lClause + "product_code LIKE '%" + keyword + "%'";
            lClause = lClause + ")";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }

    //get discount promo list by limit per 30 data
    public LinkedList<Product> productDiscountPromoListPart(int pageFrom)
    {
        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            // Products that currently carry a promo, meaning product_discount_value greater than
            // zero. A value of 0 or below is excluded.
            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, "product_discount_value>0", null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }
    /**
     * Promo products whose name or code contains the keyword. The value condition sits outside the
     * parentheses, so it applies to both matches.
     */
    public LinkedList<Product> productDiscountPromoSearchPart(String keyword, int pageFrom)
    {
        //keyword must be string without ['] character
        keyword = keyword.replace("'","");

        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "product_discount_value>0";
            lClause = lClause + " AND ";
            lClause = lClause + "(";
            lClause = lClause + "product_name LIKE '%" + keyword + "%'";
            lClause = lClause + " OR ";
            lClause = lClause + "product_code LIKE '%" + keyword + "%'";
            lClause = lClause + ")";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }

    // --> DISCOUNT PROMO by category
    public LinkedList<Product> productDiscountPromoListPartByCategory(String category, int pageFrom)
    {
        // Promo products in one category, paged by name.
        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "product_discount_value>0 AND product_category_name='" + category + "'";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }
    /**
     * Promo products in one category that also match the keyword.
     */
    public LinkedList<Product> productDiscountPromoSearchPartByCategory(String category, String keyword, int pageFrom)
    {
        //----- keyword must be string without ['] character
        keyword = keyword.replace("'","");

        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "product_discount_value>0";
            lClause = lClause + " AND ";
            lClause = lClause + "product_category_name='" + category + "'";
            lClause = lClause + " AND ";
            lClause = lClause + "(";
            lClause = lClause + "product_name LIKE '%" + keyword + "%'";
            lClause = lClause + " OR ";
            lClause = lClause + "product_code LIKE '%" + keyword + "%'";
            lClause = lClause + ")";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }

    //get discount cart list by limit per 30 data
    public LinkedList<Product> productDiscountCartListPart(int pageFrom)
    {
        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            // product_discount_cart_item holds the number of discount tiers that discountSave and
            // the discount delete methods write back. A value above zero therefore lists the
            // products with at least one tier, as long as that count is kept in step with
            // table_discount.
            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, "product_discount_cart_item>0", null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }
    /**
     * Products with discount tiers whose name or code contains the keyword.
     */
    public LinkedList<Product> productDiscountCartSearchPart(String keyword, int pageFrom)
    {
        //keyword must be string without ['] character
        keyword = keyword.replace("'","");

        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "product_discount_cart_item>0";
            lClause = lClause + " AND ";
            lClause = lClause + "(";
            lClause = lClause + "product_name LIKE '%" + keyword + "%'";
            lClause = lClause + " OR ";
            lClause = lClause + "product_code LIKE '%" + keyword + "%'";
            lClause = lClause + ")";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }

    // --> DISCOUNT CART by category
    public LinkedList<Product> productDiscountCartListPartByCategory(String category, int pageFrom)
    {
        // Products with discount tiers in one category.
        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "product_discount_cart_item>0 AND product_category_name='" + category + "'";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }
    /**
     * Products with discount tiers in one category that match the keyword.
     */
    public LinkedList<Product> productDiscountCartSearchPartByCategory(String category, String keyword, int pageFrom)
    {
        //----- keyword must be string without ['] character
        keyword = keyword.replace("'","");

        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "product_discount_cart_item>0";
            lClause = lClause + " AND ";
            lClause = lClause + "product_category_name='" + category + "'";
            lClause = lClause + " AND ";
            lClause = lClause + "(";
            lClause = lClause + "product_name LIKE '%" + keyword + "%'";
            lClause = lClause + " OR ";
            lClause = lClause + "product_code LIKE '%" + keyword + "%'";
            lClause = lClause + ")";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }

    //get price level list by limit per 30 data
    public LinkedList<Product> productPriceLevelListPart(int pageFrom)
    {
        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            // product_price_level_item is the level count kept by levelSave and the level delete
            // methods. A value above zero means the product has at least one price level.
            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, "product_price_level_item>0", null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }
    /**
     * Products with price levels whose name or code contains the keyword.
     */
    public LinkedList<Product> productPriceLevelSearchPart(String keyword, int pageFrom)
    {
        //keyword must be string without ['] character
        keyword = keyword.replace("'","");

        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "product_price_level_item>0";
            lClause = lClause + " AND ";
            lClause = lClause + "(";
            lClause = lClause + "product_name LIKE '%" + keyword + "%'";
            lClause = lClause + " OR ";
            lClause = lClause + "product_code LIKE '%" + keyword + "%'";
            lClause = lClause + ")";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }

    // --> PRICE LEVEL by category
    public LinkedList<Product> productPriceLevelListPartByCategory(String category, int pageFrom)
    {
        // Products with price levels in one category.
        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "product_price_level_item>0 AND product_category_name='" + category + "'";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }
    /**
     * Products with price levels in one category that match the keyword.
     */
    public LinkedList<Product> productPriceLevelSearchPartByCategory(String category, String keyword, int pageFrom)
    {
        //----- keyword must be string without ['] character
        keyword = keyword.replace("'","");

        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "product_price_level_item>0";
            lClause = lClause + " AND ";
            lClause = lClause + "product_category_name='" + category + "'";
            lClause = lClause + " AND ";
            lClause = lClause + "(";
            lClause = lClause + "product_name LIKE '%" + keyword + "%'";
            lClause = lClause + " OR ";
            lClause = lClause + "product_code LIKE '%" + keyword + "%'";
            lClause = lClause + ")";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }

    //get list by type all
    public LinkedList<Product> productListAllByType(String type)
    {
        // All products of one type, such as GOODS or PACK, sorted by name with no paging.
        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, "product_type='" + type + "'", null, null, null, "product_name ASC", null);
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }

    //get list by category and type all
    public LinkedList<Product> productListAllByCategoryAndType(String category_name, String type)
    {
        // All products of a type within one category. Both values are spliced into quoted
        // literals.
        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, "product_category_name='" + category_name + "' AND product_type='" + type + "'", null, null, null, "product_name ASC", null);
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }

    /**
     * Paged list of a single type, 30 rows from the offset.
     */
    public LinkedList<Product> productListPartByType(String type, int pageFrom)
    {
        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, "product_type='" + type + "'", null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }
    /**
     * Type plus the keyword group, paged.
     */
    public LinkedList<Product> productSearchPartByType(String type, String keyword, int pageFrom)
    {
        //keyword must be string without ['] character
        keyword = keyword.replace("'","");

        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "product_type='" + type + "'";
            lClause = lClause + " AND ";
            lClause = lClause + "(";
            lClause = lClause + "product_name LIKE '%" + keyword + "%'";
            lClause = lClause + " OR ";
            lClause = lClause + "product_code LIKE '%" + keyword + "%'";
            lClause = lClause + ")";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }

    /**
     * Category and type together, paged by name.
     */
    public LinkedList<Product> productListPartByCategoryAndType(String category, String type, int pageFrom)
    {
        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "product_category_name='" + category + "' AND product_type='" + type + "'";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }
    /**
     * Category, type and keyword all ANDed, paged.
     */
    public LinkedList<Product> productSearchPartByCategoryAndType(String category, String type, String keyword, int pageFrom)
    {
        //keyword must be string without ['] character
        keyword = keyword.replace("'","");

        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "product_category_name='" + category + "'";
            lClause = lClause + " AND ";
            lClause = lClause + "product_type='" + type + "'";
            lClause = lClause + " AND ";
            lClause = lClause + "(";
            lClause = lClause + "product_name LIKE '%" + keyword + "%'";
            lClause = lClause + " OR ";
            lClause = lClause + "product_code LIKE '%" + keyword + "%'";
            lClause = lClause + ")";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }

    //get all min max stock
    public LinkedList<Product> productListAllByTypeMinMaxStock(String type, double minStock, double maxStock)
    {
        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "product_type='" + type + "'";
            lClause = lClause + " AND ";
            // The stock bounds are concatenated as Java doubles, so minStock 0 and maxStock 5
            // produce product_stock_amount>=0.0 AND product_stock_amount<=5.0. Both ends are
            // inclusive, and a minimum above the maximum matches nothing.
            lClause = lClause + "product_stock_amount>=" + minStock;
            lClause = lClause + " AND ";
            lClause = lClause + "product_stock_amount<=" + maxStock;

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", null);
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }
    //get all min max stock and category
    public LinkedList<Product> productListAllByCategoryAndTypeMinMaxStock(String category, String type, double minStock, double maxStock)
    {
        // Same inclusive stock range, further limited to one category, with no paging.
        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "product_category_name='" + category + "'";
            lClause = lClause + " AND ";
            lClause = lClause + "product_type='" + type + "'";
            lClause = lClause + " AND ";
            lClause = lClause + "product_stock_amount>=" + minStock;
            lClause = lClause + " AND ";
            lClause = lClause + "product_stock_amount<=" + maxStock;

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", null);
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }

    //get part per 30 data
    public LinkedList<Product> productListPartByTypeMinMaxStock(String type, double minStock, double maxStock, int pageFrom)
    {
        // Paged stock-range list. pageFrom is the row offset, as everywhere else in this class.
        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "product_type='" + type + "'";
            lClause = lClause + " AND ";
            lClause = lClause + "product_stock_amount>=" + minStock;
            lClause = lClause + " AND ";
            lClause = lClause + "product_stock_amount<=" + maxStock;

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }
    //get part per 30 data by search
    public LinkedList<Product> productSearchPartByTypeMinMaxStock(String type, String keyword, double minStock, double maxStock, int pageFrom)
    {
        //----- keyword must be string without ['] character
        keyword = keyword.replace("'","");

        // Stock range plus the keyword group, paged.
        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "product_type='" + type + "'";
            lClause = lClause + " AND ";
            lClause = lClause + "product_stock_amount>=" + minStock;
            lClause = lClause + " AND ";
            lClause = lClause + "product_stock_amount<=" + maxStock;
            lClause = lClause + " AND ";
            lClause = lClause + "(";
            lClause = lClause + "product_name LIKE '%" + keyword + "%'";
            lClause = lClause + " OR ";
            lClause = lClause + "product_code LIKE '%" + keyword + "%'";
            lClause = lClause + ")";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }

    //get part per 30 data
    public LinkedList<Product> productListPartByCategoryAndTypeMinMaxStock(String category, String type, double minStock, double maxStock, int pageFrom)
    {
        // Category, type and stock range, paged.
        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "product_category_name='" + category + "'";
            lClause = lClause + " AND ";
            lClause = lClause + "product_type='" + type + "'";
            lClause = lClause + " AND ";
            lClause = lClause + "product_stock_amount>=" + minStock;
            lClause = lClause + " AND ";
            lClause = lClause + "product_stock_amount<=" + maxStock;

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }
    //get part per 30 data by search
    public LinkedList<Product> productSearchPartByCategoryAndTypeMinMaxStock(String category, String type, String keyword, double minStock, double maxStock, int pageFrom)
    {
        //keyword must be string without ['] character
        keyword = keyword.replace("'","");

        // Every filter at once: category, type, inclusive stock range and the keyword group.
        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "product_category_name='" + category + "'";
            lClause = lClause + " AND ";
            lClause = lClause + "product_type='" + type + "'";
            lClause = lClause + " AND ";
            lClause = lClause + "product_stock_amount>=" + minStock;
            lClause = lClause + " AND ";
            lClause = lClause + "product_stock_amount<=" + maxStock;
            lClause = lClause + " AND ";
            lClause = lClause + "(";
            lClause = lClause + "product_name LIKE '%" + keyword + "%'";
            lClause = lClause + " OR ";
            lClause = lClause + "product_code LIKE '%" + keyword + "%'";
            lClause = lClause + ")";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }

    //update stock add and edit pack
    public Product productUpdateStockEdit(String uxid, double stockIn, double stockOut, double stockAmount)
    {
        // Overwrites the counters with absolute values rather than adding to them. The product is
        // read first so the base price is available for the value.
        Product product = productInfoByUxid(uxid);

        // An empty name is how this class detects a missing product, because productInfoByUxid
        // then returns an empty Product and nothing is written. The re-read at the end still runs.
        if(!TextUtils.isEmpty(product.getName()))
        {
            // The stock value comes from StringFunc.diKali of the new stock amount and the current
            // base price. stockIn and stockOut are stored as given and not checked against
            // stockAmount.
            double value = StringFunc.diKali(stockAmount, product.getBasePrice());

            // product_update_timestamp records when stock last changed. productSave sets
            // product_timestamp instead.
            int timestamp = TimeFunc.getTimestamp();

            ContentValues contentValues = new ContentValues();
            contentValues.put("product_stock_in", stockIn);
            contentValues.put("product_stock_out", stockOut);
            contentValues.put("product_stock_amount", stockAmount);
            contentValues.put("product_value", value);
            contentValues.put("product_update_timestamp", timestamp);

            mSQLiteDatabase.update("table_product", contentValues, "product_uxid='" + product.getUxid() + "'", null);
        }

        return productInfoByUxid(uxid);
    }
    //update stock add
    public Product productUpdateStock(String uxid, double amount, String type)
    {
        Product product = productInfoByUxid(uxid);

        if(!TextUtils.isEmpty(product.getName()))
        {
            double newStocktIn = product.getStockIn();
            double newStocktOut = product.getStockOut();
            double newStock;

            // IN adds the amount to the running stockIn total and OUT adds it to stockOut. Any
            // other type string leaves both totals as they were but still rewrites stock amount,
            // value and update time.
            if (type.equals("IN"))
            {
                newStocktIn = StringFunc.diTambah(newStocktIn, amount);
            }
            if (type.equals("OUT"))
            {
                newStocktOut = StringFunc.diTambah(newStocktOut, amount);
            }

            // The amount on hand is always recomputed from the two totals through
            // StringFunc.diKurangi, never adjusted on its own, so it stays tied to stockIn and
            // stockOut.
            newStock = StringFunc.diKurangi(newStocktIn, newStocktOut);

            double newValue = StringFunc.diKali(newStock, product.getBasePrice());

            int timestamp = TimeFunc.getTimestamp();

            ContentValues contentValues = new ContentValues();
            contentValues.put("product_stock_in", newStocktIn);
            contentValues.put("product_stock_out", newStocktOut);
            contentValues.put("product_stock_amount", newStock);
            contentValues.put("product_value", newValue);
            contentValues.put("product_update_timestamp", timestamp);

            // Matched by the uxid of the product that was read, so the row written is the one the
            // totals came from.
            mSQLiteDatabase.update("table_product", contentValues, "product_uxid='" + product.getUxid() + "'", null);
        }

        return productInfoByUxid(uxid);
    }

    //delete sell purchase,stock or delete pack
    public Product productUpdateStockDelete(String uxid, double amount, String type)
    {
        Product product = productInfoByUxid(uxid);

        if(!TextUtils.isEmpty(product.getName()))
        {
            double newStocktIn = product.getStockIn();
            double newStocktOut = product.getStockOut();

            double newAmount;

            // Type IN takes the amount off stockOut and type OUT takes it off stockIn, the
            // opposite totals from the ones productUpdateStock adds to. Any other type string
            // changes neither total.
            if (type.equals("IN"))
            {
                newStocktOut = StringFunc.diKurangi(newStocktOut, amount);
            }
            if (type.equals("OUT"))
            {
                newStocktIn = StringFunc.diKurangi(newStocktIn, amount);
            }

            // As in productUpdateStock, the amount and value are recomputed from the adjusted
            // totals rather than changed directly.
            newAmount = StringFunc.diKurangi(newStocktIn, newStocktOut);

            double newValue = StringFunc.diKali(newAmount, product.getBasePrice());

            int timestamp = TimeFunc.getTimestamp();

            ContentValues contentValues = new ContentValues();
            contentValues.put("product_stock_in", newStocktIn);
            contentValues.put("product_stock_out", newStocktOut);
            contentValues.put("product_stock_amount", newAmount);
            contentValues.put("product_value", newValue);
            contentValues.put("product_update_timestamp", timestamp);

            mSQLiteDatabase.update("table_product", contentValues, "product_uxid='" + product.getUxid() + "'", null);
        }

        return productInfoByUxid(uxid);
    }

    //stock information
    public double productValueAll()
    {
        // Totals the stored product_value of GOODS rows only. PACK and every other type is left
        // out of the sum.
        String querySQL = "SELECT SUM(product_value) FROM table_product WHERE product_type='GOODS'";

        // Stays 0 when the cursor has no first row or when the query throws.
        double productValueAll = 0;
        try
        {
            Cursor cursor = mSQLiteDatabase.rawQuery(querySQL, null);
            if (cursor.moveToFirst())
            {
                productValueAll = cursor.getDouble(0);
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return productValueAll;
    }

    //set stock opaname
    public Product productStockCheckSet(String uxid, boolean isChecked)
    {
        // The stock-check flag is stored as the string "1" or "0". The checker lists show only
        // rows that are still "0".
        ContentValues contentValues = new ContentValues();
        if(isChecked)
            contentValues.put("product_stock_check", "1");
        else
            contentValues.put("product_stock_check", "0");

        mSQLiteDatabase.update("table_product", contentValues, "product_uxid='" + uxid + "'", null);

        return productInfoByUxid(uxid);
    }
    //uncheck all stock opaname
    public void productStockUncheckAll()
    {
        // Resets the flag for GOODS only. Other product types keep whatever flag they had.
        ContentValues contentValues = new ContentValues();
        contentValues.put("product_stock_check","0");
        mSQLiteDatabase.update("table_product", contentValues, "product_type='GOODS'", null);
    }

    //stock opaname
    public LinkedList<Product> productStockCheckerListPart(int pageFrom)
    {
        // Stock-taking list: GOODS not yet checked, paged by name. A product drops out of it once
        // productStockCheckSet marks it "1", so later pages shift.
        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "";
            lClause = lClause + "product_type='GOODS'";
            lClause = lClause + " AND ";
            lClause = lClause + "product_stock_check='0'";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }
    /**
     * Unchecked GOODS whose name or code contains the keyword.
     */
    public LinkedList<Product> productStockCheckerSearchPart(String keyword, int pageFrom)
    {
        //----- keyword must be string without ['] character
        keyword = keyword.replace("'","");

        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "";
            lClause = lClause + "product_type='GOODS'";
            lClause = lClause + " AND ";
            lClause = lClause + "product_stock_check='0'";
            lClause = lClause + " AND ";
            lClause = lClause + "(";
            lClause = lClause + "product_name LIKE '%" + keyword + "%'";
            lClause = lClause + " OR ";
            lClause = lClause + "product_code LIKE '%" + keyword + "%'";
            lClause = lClause + ")";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }

    // --> STOCK OPNAME by category
    public LinkedList<Product> productStockCheckerListPartByCategory(String category, int pageFrom)
    {
        // Unchecked GOODS in one category.
        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "product_type='GOODS'";
            lClause = lClause + " AND ";
            lClause = lClause + "product_stock_check='0'";
            lClause = lClause + " AND ";
            lClause = lClause + "product_category_name='" + category + "'";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }
    /**
     * Unchecked GOODS in one category that match the keyword.
     */
    public LinkedList<Product> productStockCheckerSearchPartByCategory(String category, String keyword, int pageFrom)
    {

        //keyword must be string without ['] character
        keyword = keyword.replace("'","");

        LinkedList<Product> products = new LinkedList<Product>();
        try
        {
            String lClause = "product_type='GOODS'";
            lClause = lClause + " AND ";
            lClause = lClause + "product_stock_check='0'";
            lClause = lClause + " AND ";
            lClause = lClause + "product_category_name='" + category + "'";
            lClause = lClause + " AND ";
            lClause = lClause + "(";
            lClause = lClause + "product_name LIKE '%" + keyword + "%'";
            lClause = lClause + " OR ";
            lClause = lClause + "product_code LIKE '%" + keyword + "%'";
            lClause = lClause + ")";

            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, lClause, null, null, null, "product_name ASC", String.valueOf(pageFrom) + ",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        products.add(cursorToProduct(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return products;
    }

    //reset all stock to zero
    public void productStockReset()
    {
        // Zeroes the stock totals, amount and value for GOODS only, without touching
        // product_update_timestamp or the stock-check flag.
        ContentValues contentValues = new ContentValues();
        contentValues.put("product_stock_in", 0);
        contentValues.put("product_stock_out", 0);
        contentValues.put("product_stock_amount", 0);
        contentValues.put("product_value", 0);
        mSQLiteDatabase.update("table_product", contentValues, "product_type='GOODS'", null);
    }

    //get list count
    public int productCount()
    {
        // Counts all products by loading a full cursor, and returns 0 if the query throws.
        int productCount = 0;
        try
        {
            Cursor cursor = mSQLiteDatabase.query("table_product", productColumns, null, null, null, null, null, null);

            productCount = cursor.getCount();

            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return productCount;
    }
    //endregion

    //region --PACK

    //column
    private String[] packColumns = {
            //0. id
            "pack_id",
            //1. uxid
            "pack_uxid",
            //2. product_uxid
            "pack_product_uxid",
            //3. item product type
            "pack_item_product_type",
            //4. item product uxid
            "pack_item_product_uxid",
            //5. item product name
            "pack_item_product_name",
            //6. item product unit
            "pack_item_product_unit",
            //7. item product amount
            "pack_item_product_amount",
            //8. item product price
            "pack_item_product_price",
            //9. item product value
            "pack_item_product_value",
    };

    //cursor to object
    private Pack cursorToPack(Cursor cursor)
    {
        // Positions follow packColumns 0 to 9. packInfoByUxid passes a SELECT * cursor here, so
        // table_pack's column order must match the array.
        Pack pack = new Pack();
        pack.setId(cursor.getString(0));
        pack.setUxid(cursor.getString(1));
        pack.setProductUxid(cursor.getString(2));
        pack.setItemProductType(cursor.getString(3));
        pack.setItemProductUxid(cursor.getString(4));
        pack.setItemProductName(cursor.getString(5));
        pack.setItemProductUnit(cursor.getString(6));
        pack.setItemProductAmount(cursor.getDouble(7));
        pack.setItemProductPrice(cursor.getDouble(8));
        pack.setItemProductValue(cursor.getDouble(9));

        //REFRESH PRICE ETC
        Product product = productInfoByUxid(pack.getItemProductUxid());
        // When the item product still exists, the stored type, name, unit and price are replaced
        // by the product's current values. If it was deleted, the pack row's own copies are
        // returned. The uxid equality guards against productInfoByUxid's cleaned lookup matching a
        // different uxid.
        if(product.isExists() && product.getUxid().equals(pack.getItemProductUxid()))
        {
            pack.setItemProductType(product.getType());
            pack.setItemProductName(product.getName());
            pack.setItemProductUnit(product.getUnit());
            pack.setItemProductPrice(product.getBasePrice());
            // The value is recomputed from the refreshed price and the stored amount via
            // StringFunc.diKali. Every list built here therefore reflects current base prices even
            // when table_pack holds older figures. Each row costs one extra product query.
            pack.setItemProductValue(StringFunc.diKali(pack.getItemProductPrice(), pack.getItemProductAmount()));
        }
        return pack;
    }

    //save download
    public void packDownloadSave(Pack pack)
    {
        // Download rows are written exactly as received, including their stored value. No parent
        // base price is recomputed on this path.
        ContentValues contentValues = new ContentValues();
        contentValues.put("pack_uxid", pack.getUxid());
        contentValues.put("pack_product_uxid", pack.getProductUxid());
        contentValues.put("pack_item_product_uxid", pack.getItemProductUxid());
        contentValues.put("pack_item_product_type", pack.getItemProductType());
        contentValues.put("pack_item_product_name", pack.getItemProductName());
        contentValues.put("pack_item_product_unit", pack.getItemProductUnit());
        contentValues.put("pack_item_product_amount", pack.getItemProductAmount());
        contentValues.put("pack_item_product_price", pack.getItemProductPrice());
        contentValues.put("pack_item_product_value", pack.getItemProductValue());

        if(!packExistsByUxid(pack.getUxid()))
            mSQLiteDatabase.insert("table_pack", null, contentValues);
        else
            mSQLiteDatabase.update("table_pack", contentValues, "pack_uxid='" + pack.getUxid() + "'", null);
    }

    //save from form
    public PackResult packSave(Pack pack)
    {
        // The item value is recalculated from amount and price before saving, overriding whatever
        // value the Pack object carried.
        pack.setItemProductValue(StringFunc.diKali(pack.getItemProductAmount(), pack.getItemProductPrice()));

        ContentValues contentValues = new ContentValues();
        contentValues.put("pack_uxid", pack.getUxid());
        contentValues.put("pack_product_uxid", pack.getProductUxid());
        contentValues.put("pack_item_product_uxid", pack.getItemProductUxid());
        contentValues.put("pack_item_product_type", pack.getItemProductType());
        contentValues.put("pack_item_product_name", pack.getItemProductName());
        contentValues.put("pack_item_product_unit", pack.getItemProductUnit());
        contentValues.put("pack_item_product_amount", pack.getItemProductAmount());
        contentValues.put("pack_item_product_price", pack.getItemProductPrice());
        contentValues.put("pack_item_product_value", pack.getItemProductValue());

        if(!packExistsByUxid(pack.getUxid()))
            mSQLiteDatabase.insert("table_pack", null, contentValues);
        else
            mSQLiteDatabase.update("table_pack", contentValues, "pack_uxid='" + pack.getUxid() + "'", null);

        // The parent is loaded after the write. If it does not exist, this is an empty Product,
        // and that is what productSave receives below.
        Product product = productInfoByUxid(pack.getProductUxid());
        // All items of the parent are reloaded after the write, and cursorToPack refreshes their
        // prices, so the total below uses current item values.
        LinkedList<Pack> packs = packListAllByProductUxid(pack.getProductUxid());

        // With at least one item, the parent's base price becomes the total of the item values
        // built with StringFunc.diTambah. It is saved through productSave, which also refreshes
        // any pack that lists this parent as an item. With no items the base price is left alone.
        if(packs.size()>0)
        {
            //set to zero first
            double newTotal = 0;

            //loop for total value
            for (int i = 0; i < packs.size(); i++)
            {
                Pack packI = packs.get(i);
                newTotal = StringFunc.diTambah(newTotal, packI.getItemProductValue());
            }

            product.setBasePrice(newTotal);
            productSave(product);

            // Reloaded so the returned product shows the saved base price and the timestamp
            // productSave stamped.
            product = productInfoByUxid(pack.getProductUxid());
        }

        // The packs returned are the list read before the parent was saved. The product is the
        // reloaded parent when items exist.
        return new PackResult(product, packs);
    }

    //refresh all pack product result
    public void packProductRefresh(String packProductUxid)
    {
        //refresh pack price
        Product packProduct = productInfoByUxid(packProductUxid);
        // Nothing happens unless the parent exists under exactly this uxid.
        if(packProduct.isExists() && packProduct.getUxid().equals(packProductUxid))
        {
            LinkedList<Pack> packs = packListAllByProductUxid(packProductUxid);
            if(packs.size()>0)
            {
                //set to zero first
                double newTotal = 0;

                //loop for total value
                for (int i = 0; i < packs.size(); i++)
                {
                    //get pack product item
                    Pack packI = packs.get(i);

                    //get value
                    double amount = packI.getItemProductAmount();

                    // oldPrice and oldValue come from cursorToPack. When the item product exists,
                    // they already hold its current base price and the matching value.
                    double oldPrice = packI.getItemProductPrice();
                    double oldValue = packI.getItemProductValue();

                    //get product
                    Product itemProduct = productInfoByUxid(packI.getItemProductUxid());

                    //PRICE CONTROL
                    if (itemProduct.getBasePrice()>0)
                    {
                        // The stored row is rewritten only when the item's base price is positive
                        // and differs from oldPrice. With a base price of zero or less, the item
                        // keeps its old price and value in the total.
                        if (oldPrice>itemProduct.getBasePrice() || oldPrice<itemProduct.getBasePrice())
                        {
                            //save pack product item price
                            double newPrice = itemProduct.getBasePrice();

                            //get value
                            double newValue = StringFunc.diKali(amount, newPrice);
                            // The new value replaces oldValue so the running total below uses the
                            // updated figure.
                            oldValue = newValue;

                            //save new price value
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("pack_uxid", packI.getUxid());
                            contentValues.put("pack_item_product_price", newPrice);
                            contentValues.put("pack_item_product_value", newValue);
                            mSQLiteDatabase.update("table_pack", contentValues, "pack_uxid='" + packI.getUxid() + "'", null);
                        }
                    }

                    //count total
                    newTotal = StringFunc.diTambah(newTotal, oldValue);
                }

                //update base price
                packProduct.setBasePrice(newTotal);
                // Saves the recomputed base price through productSave. That call stamps the
                // parent's timestamp and, if the parent is itself an item in other packs,
                // refreshes them too.
                productSave(packProduct);
            }
        }
    }

    //get & add pack result
    public PackResult packOpen(String productUxid)
    {
        //get pack's title product
        Product product = productInfoByUxid(productUxid);
        //get pack's items
        LinkedList<Pack> packs = packListAllByProductUxid(productUxid);

        // Reads without writing: the parent product plus its items with prices refreshed by
        // cursorToPack.
        return new PackResult(product, packs);
    }
    /**
     * Uses the Product the caller already holds instead of reloading it. Only the item list comes
     * from the database.
     */
    public PackResult packOpen(Product product)
    {
        //get pack's items
        LinkedList<Pack> packs = packListAllByProductUxid(product.getUxid());

        return new PackResult(product, packs);
    }
    /**
     * The default result is the current pack, returned unchanged when the item is already part of
     * it.
     */
    public PackResult packAddItem(String productUxid, String itemProductUxid)
    {
        //get pack's title product
        Product product = productInfoByUxid(productUxid);
        //get pack's items
        LinkedList<Pack> packs = packListAllByProductUxid(productUxid);

        //default result
        PackResult packResult = new PackResult(product, packs);

        //add only if the item is not yet in this pack
        if(!packExistsItemOnProduct(itemProductUxid,productUxid))
        {
            // The item is added only when it is not yet in this parent, so this path never adds
            // the same item twice.
            Product titleProduct = productInfoByUxid(productUxid);
            Product itemProduct = productInfoByUxid(itemProductUxid);

            Pack pack = new Pack();
            pack.setProductUxid(titleProduct.getUxid());
            pack.setItemProductUxid(itemProduct.getUxid());
            pack.setItemProductType(itemProduct.getType());
            pack.setItemProductName(itemProduct.getName());
            pack.setItemProductUnit(itemProduct.getUnit());
            // New items start with amount 1.0, and their price and value both equal the item's
            // base price. packSave then recomputes the value and the parent's base price.
            pack.setItemProductAmount(1.0);
            pack.setItemProductPrice(itemProduct.getBasePrice());
            pack.setItemProductValue(itemProduct.getBasePrice());

            // The result of packSave replaces the default, so the caller receives the updated
            // parent and its full item list.
            packResult = packSave(pack);
        }

        return packResult;
    }

    //get exist by
    public boolean packExistsByUxid(String uxid)
    {
        // Existence of a pack row by its own uxid, with apostrophes stripped.
        boolean status = false;
        String selectQuery = "SELECT * FROM table_pack WHERE pack_uxid='" + uxid.replace("'","") + "' LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0) status = true;
        cursor.close();
        return status;
    }
    public boolean packExistsItemOnProduct(String itemProductUxid, String productUxid)
    {
        boolean status = false;
        // Checks whether an item is already part of a given parent. Only the item uxid has
        // apostrophes removed; the parent uxid is spliced as given.
        String selectQuery = "SELECT * FROM table_pack WHERE pack_item_product_uxid='" + itemProductUxid.replace("'","") + "' AND pack_product_uxid='" + productUxid + "' LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0) status = true;
        cursor.close();
        return status;
    }
    /**
     * True when the product is an item in any pack. productSave and the price setters use it to
     * decide whether a refresh pass is needed.
     */
    public boolean packExistsByItemProductUxid(String itemProductUxid)
    {
        boolean status = false;
        String selectQuery = "SELECT * FROM table_pack WHERE pack_item_product_uxid='" + itemProductUxid.replace("'","") + "' LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0) status = true;
        cursor.close();
        return status;
    }

    //get info by
    public Pack packInfoByUxid(String uxid)
    {
        // An unmatched uxid yields an empty Pack. A found row goes through cursorToPack and gets
        // its item refresh.
        uxid = uxid.replace("'","");

        Pack pack = new Pack();
        String selectQuery = "SELECT * FROM table_pack WHERE pack_uxid='" + uxid + "' LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            pack = cursorToPack(cursor);
        }
        cursor.close();
        return pack;
    }

    //delete & calculate pack result by
    public PackResult packDeleteByUxid(String uxid)
    {
        //uxid must be string without ['] character

        Pack pack = packInfoByUxid(uxid);

        // The row was read first so the parent uxid is still known after this delete removes it.
        mSQLiteDatabase.delete("table_pack", "pack_uxid='" + uxid + "'", null);
        Product product = productInfoByUxid(pack.getProductUxid());
        LinkedList<Pack> packs = packListAllByProductUxid(pack.getProductUxid());

        // The base price is recomputed only while items remain, so deleting the last item leaves
        // the parent's previous base price in place. Example: after deleting X from a pack of X
        // and Y, the price is recomputed from Y; deleting Y afterwards keeps the price computed
        // from Y.
        if(packs.size()>0)
        {
            //set to zero first
            double newTotal = 0;

            //loop for total value
            for (int i = 0; i < packs.size(); i++)
            {
                //get pack product item
                Pack packI = packs.get(i);

                newTotal = StringFunc.diTambah(newTotal, packI.getItemProductValue());
            }

            product.setBasePrice(newTotal);
            productSave(product);

            product = productInfoByUxid(pack.getProductUxid());
        }

        // The returned list holds the remaining items, and it is empty after the last one is
        // deleted.
        return new PackResult(product, packs);
    }

    //get pack stock
    public Product packStockInfo(String productUxid)
    {
        //Stock pack
        Product product = productInfoByUxid(productUxid);

        // Only PACK products get a derived stock figure. Any other type is returned exactly as
        // stored.
        if (product.getType().equals("PACK"))
        {
            LinkedList<Pack> packs = packListAllByProductUxid(productUxid);

            double stockCount = 0;

            if(packs.size()>0)
            {
                for (int i = 0; i < packs.size(); i++)
                {
                    //get pack product item
                    Pack packI = packs.get(i);

                    //get product
                    Product itemProduct = productInfoByUxid(packI.getItemProductUxid());

                    //pack value
                    double newAmount = StringFunc.diBagi(itemProduct.getStockAmount(), packI.getItemProductAmount());

                    // The first item seeds the minimum and each later item can only lower it, so
                    // the pack stock is the smallest per-item figure: per-item results of 5, 3 and
                    // 8 give 3. Each figure is StringFunc.diBagi of the item product's stock and
                    // the amount the pack uses.
                    if (i == 0) stockCount = newAmount;

                    if (newAmount<stockCount) stockCount = newAmount;
                }

                // Set on the returned object only, and never written to table_pack or
                // table_product. A PACK with no items keeps its stored stock amount.
                product.setStockAmount(stockCount);
            }
        }

        return product;
    }

    //get list by product_uxid all
    public LinkedList<Pack> packListAllByProductUxid(String productUxid)
    {
        // Items of one parent pack in database order, since no ORDER BY is given. Each item costs
        // an extra product query in cursorToPack.
        LinkedList<Pack> packs = new LinkedList<Pack>();
        try
        {
            Cursor cursor = mSQLiteDatabase.query("table_pack", packColumns, "pack_product_uxid='" + productUxid + "'", null, null, null, null, null);
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        packs.add(cursorToPack(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return packs;
    }
    /**
     * Counts the items of one parent without building Pack objects, so no per-item product lookups
     * run.
     */
    public int packListCountByProductUxid(String productUxid)
    {
        int packCount = 0;
        try
        {
            Cursor cursor = mSQLiteDatabase.query("table_pack", packColumns, "pack_product_uxid='" + productUxid + "'", null, null, null, null, null);
            packCount = cursor.getCount();
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return packCount;
    }

    //get list by item_product_uxid
    public LinkedList<Pack> packListAllByItemProductUxid(String itemProductUxid)
    {
        // Pack rows that use a product as an item, one per row, each refreshed by cursorToPack.
        // The product refresh logic walks this list to find parent uxids.
        LinkedList<Pack> packs = new LinkedList<Pack>();
        try
        {
            Cursor cursor = mSQLiteDatabase.query("table_pack", packColumns, "pack_item_product_uxid='" + itemProductUxid + "'", null, null, null, null, null);
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        packs.add(cursorToPack(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return packs;
    }
    //endregion

    //region --DISCOUNT

    //column
    private String[] discountColumns = {
            //0. id
            "discount_id",
            //1. uxid
            "discount_uxid",
            //2. token
            "discount_token",
            //3. product_uxid
            "discount_product_uxid",
            //4. amount
            "discount_amount",
            //5. type
            "discount_type",
            //6. value
            "discount_value"
    };

    //cursor to object
    private Discount cursorToDiscount(Cursor cursor)
    {
        // Positions 0 to 6 follow discountColumns. discountInfoByUxid passes a SELECT * cursor, so
        // table_discount's column order must match.
        Discount discount = new Discount();
        discount.setId(cursor.getString(0));
        discount.setUxid(cursor.getString(1));
        discount.setToken(cursor.getString(2));
        discount.setProductUxid(cursor.getString(3));
        discount.setAmount(cursor.getDouble(4));
        discount.setType(cursor.getString(5));
        discount.setValue(cursor.getDouble(6));

        //get product info
        Product product = productInfoByUxid(discount.getProductUxid());
        // Product code, name, unit and prices are copied from the live product only when it exists
        // under exactly this uxid. Otherwise those Discount fields keep their defaults.
        if(product.isExists() && product.getUxid().equals(discount.getProductUxid()))
        {
            discount.setProductCode(product.getCode());
            discount.setProductName(product.getName());
            discount.setProductUnit(product.getUnit());
            discount.setProductBasePrice(product.getBasePrice());
            discount.setProductSalePrice(product.getSalePrice());
        }

        return discount;
    }

    //save download
    public void discountDownloadSave(Discount discount)
    {
        // Upsert by uxid. The update branch leaves discount_uxid out because it is the match key.
        // Unlike discountSave, the product's tier count is not recomputed here.
        if(discountExistsByUxid(discount.getUxid()))
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put("discount_token", discount.getToken());
            contentValues.put("discount_product_uxid", discount.getProductUxid());
            contentValues.put("discount_amount", discount.getAmount());
            contentValues.put("discount_type", discount.getType());
            contentValues.put("discount_value", discount.getValue());

            mSQLiteDatabase.update("table_discount", contentValues, "discount_uxid='" + discount.getUxid() + "'", null);
        }
        else
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put("discount_uxid", discount.getUxid());
            contentValues.put("discount_token", discount.getToken());
            contentValues.put("discount_product_uxid", discount.getProductUxid());
            contentValues.put("discount_amount", discount.getAmount());
            contentValues.put("discount_type", discount.getType());
            contentValues.put("discount_value", discount.getValue());

            mSQLiteDatabase.insert("table_discount", null, contentValues);
        }
    }

    //save from form
    public Discount discountSave(Discount discount)
    {
        // Same upsert as discountDownloadSave, followed by recounting the product's tiers.
        if(discountExistsByUxid(discount.getUxid()))
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put("discount_token",discount.getToken());
            contentValues.put("discount_product_uxid", discount.getProductUxid());
            contentValues.put("discount_amount", discount.getAmount());
            contentValues.put("discount_type", discount.getType());
            contentValues.put("discount_value", discount.getValue());

            mSQLiteDatabase.update("table_discount", contentValues, "discount_uxid='" + discount.getUxid() + "'", null);
        }
        else
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put("discount_uxid", discount.getUxid());
            contentValues.put("discount_token",discount.getToken());
            contentValues.put("discount_product_uxid", discount.getProductUxid());
            contentValues.put("discount_amount", discount.getAmount());
            contentValues.put("discount_type", discount.getType());
            contentValues.put("discount_value", discount.getValue());

            mSQLiteDatabase.insert("table_discount", null, contentValues);
        }

        // Counted after the write, so a newly inserted tier is included.
        LinkedList<Discount> discounts = discountListAllByProductUxid(discount.getProductUxid());

        //CHANGE DISCOUNT COUNT
        Product product = productInfoByUxid(discount.getProductUxid());
        // product_discount_cart_item is set to the number of tiers and saved through productSave,
        // which also stamps the product and refreshes the packs that contain it.
        if(product.isExists() && product.getUxid().equals(discount.getProductUxid()))
        {
            //add item count
            product.setDiscountCartItem(discounts.size());
            productSave(product);
        }

        // Returns the stored discount with product details filled in by cursorToDiscount.
        return discountInfoByUxid(discount.getUxid());
    }

    //get exist by
    public boolean discountExistsByUxid(String uxid)
    {
        //uxid must be string without ['] character
        boolean status = false;
        // The uxid is spliced into the query unaltered, so it must not contain an apostrophe.
        String selectQuery = "SELECT * FROM table_discount WHERE discount_uxid='" + uxid + "' LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0) status = true;
        cursor.close();
        return status;
    }

    //get info by
    public Discount discountInfoByUxid(String uxid)
    {
        //uxid must be string without ['] character

        Discount discount = new Discount();
        // Returns an empty Discount when no row matches. The same apostrophe precondition applies
        // as in discountExistsByUxid.
        String selectQuery = "SELECT * FROM table_discount WHERE discount_uxid='" + uxid + "' LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            discount = cursorToDiscount(cursor);
        }
        cursor.close();
        return discount;
    }

    //get list by product_uxid all
    public LinkedList<Discount> discountListAllByProductUxid(String productUxid)
    {
        LinkedList<Discount> discounts = new LinkedList<Discount>();
        try
        {
            // Tiers for one product, from the smallest discount_amount upward.
            Cursor cursor = mSQLiteDatabase.query("table_discount", discountColumns, "discount_product_uxid='" + productUxid + "'", null, null, null, "discount_amount ASC", null);
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        discounts.add(cursorToDiscount(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return discounts;
    }

    //delete by uxid
    public void discountDeleteByUxid(String uxid)
    {
        //uxid must be string without ['] character

        Discount discount = discountInfoByUxid(uxid);
        // The discount was read before this delete so its product uxid is still available for the
        // recount.
        mSQLiteDatabase.delete("table_discount", "discount_uxid='" + uxid + "'", null);

        LinkedList<Discount> discounts = discountListAllByProductUxid(discount.getProductUxid());

        //CHANGE DISCOUNT COUNT
        Product product = productInfoByUxid(discount.getProductUxid());
        // After the delete the count reflects only the remaining tiers. Removing the last one sets
        // the product's count to 0.
        if(product.isExists() && product.getUxid().equals(discount.getProductUxid()))
        {
            //reduce items count
            product.setDiscountCartItem(discounts.size());
            productSave(product);
        }
    }

    //delete by product uxid
    public void discountDeleteByProductUxid(String productUxid)
    {
        //productUxid must be string without ['] character

        mSQLiteDatabase.delete("table_discount", "discount_product_uxid='" + productUxid + "'", null);

        //CHANGE DISCOUNT COUNT
        Product product = productInfoByUxid(productUxid);
        // All of the product's tiers are gone, so the count is set straight to 0 instead of being
        // recounted.
        if(product.isExists() && product.getUxid().equals(productUxid))
        {
            //reduce items count
            product.setDiscountCartItem(0);
            productSave(product);
        }
    }

    //get by product_uxid & amount
    public Discount discountGetByProductUxidAndAmount(String productUxid, double amount)
    {
        //----- productUxid must be string without ['] character

        Discount discount = null;

        try
        {
            // Picks the tier with the largest discount_amount that is not above the amount. Tiers
            // at 3, 6 and 12 with amount 7 give the clause discount_amount<=7.0, so 3 and 6
            // qualify; descending order puts 6 first and LIMIT 1 returns it. With amount 2 nothing
            // qualifies and the result is null, not an empty Discount.
            Cursor cursor = mSQLiteDatabase.query("table_discount", discountColumns, "discount_product_uxid='" + productUxid + "' AND discount_amount<=" + amount, null, null, null, "discount_amount DESC", "1");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        discount = cursorToDiscount(cursor);
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }

        return discount;
    }
    //endregion

    //region --LEVEL

    //column
    private String[] levelColumns = {
            //0. id
            "level_id",
            //1. uxid
            "level_uxid",
            //2. token
            "level_token",
            //3. name
            "level_name",
            //4. product_uxid
            "level_product_uxid",
            //5. price
            "level_price"
    };

    //cursor to object
    private Level cursorToPrice(Cursor cursor)
    {
        // Positions 0 to 5 follow levelColumns. levelInfoByUxid passes a SELECT * cursor, so
        // table_level's column order must match.
        Level level = new Level();

        level.setId(cursor.getString(0));
        level.setUxid(cursor.getString(1));
        level.setToken(cursor.getString(2));
        level.setName(cursor.getString(3));
        level.setProductUxid(cursor.getString(4));
        level.setPrice(cursor.getDouble(5));

        //get product info
        Product product = productInfoByUxid(level.getProductUxid());
        // Fills the product code, name, unit and both prices from the live product when it exists
        // under exactly this uxid.
        if(product.isExists() && product.getUxid().equals(level.getProductUxid()))
        {
            level.setProductCode(product.getCode());
            level.setProductName(product.getName());
            level.setProductUnit(product.getUnit());
            level.setProductBasePrice(product.getBasePrice());
            level.setProductSalePrice(product.getSalePrice());
        }

        return level;
    }

    //save download
    public void levelDownloadSave(Level level)
    {
        // Upsert by uxid that leaves the product's level count untouched.
        if(levelExistsByUxid(level.getUxid()))
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put("level_token", level.getToken());
            contentValues.put("level_name", level.getName());
            contentValues.put("level_product_uxid", level.getProductUxid());
            contentValues.put("level_price", level.getPrice());

            mSQLiteDatabase.update("table_level", contentValues, "level_uxid='" + level.getUxid() + "'", null);
        }
        else
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put("level_uxid", level.getUxid());
            contentValues.put("level_token", level.getToken());
            contentValues.put("level_name", level.getName());
            contentValues.put("level_product_uxid", level.getProductUxid());
            contentValues.put("level_price", level.getPrice());

            mSQLiteDatabase.insert("table_level", null, contentValues);
        }
    }

    //save from form
    public Level levelSave(Level level)
    {
        // Upsert by uxid, after which the product's price-level count is rewritten.
        if(levelExistsByUxid(level.getUxid()))
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put("level_token",level.getToken());
            contentValues.put("level_name",level.getName());
            contentValues.put("level_product_uxid", level.getProductUxid());
            contentValues.put("level_price", level.getPrice());

            mSQLiteDatabase.update("table_level", contentValues, "level_uxid='" + level.getUxid() + "'", null);
        }
        else
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put("level_uxid", level.getUxid());
            contentValues.put("level_token",level.getToken());
            contentValues.put("level_name",level.getName());
            contentValues.put("level_product_uxid", level.getProductUxid());
            contentValues.put("level_price", level.getPrice());

            mSQLiteDatabase.insert("table_level", null, contentValues);
        }

        // Listed after the write so a new level is counted.
        LinkedList<Level> levels = levelListAllByProductUxid(level.getProductUxid());

        //CHANGE PRICE LEVEL COUNT
        Product product = productInfoByUxid(level.getProductUxid());
        // Saving through productSave also stamps the product and refreshes the packs that contain
        // it.
        if(product.isExists() && product.getUxid().equals(level.getProductUxid()))
        {
            //add item count
            product.setPriceLevelItem(levels.size());
            productSave(product);
        }

        return levelInfoByUxid(level.getUxid());
    }

    //get exist by
    public boolean levelExistsByUxid(String uxid)
    {
        //uxid must be string without ['] character
        boolean status = false;
        // The uxid is spliced unaltered, so it must not contain an apostrophe.
        String selectQuery = "SELECT * FROM table_level WHERE level_uxid='" + uxid + "' LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0) status = true;
        cursor.close();
        return status;
    }

    //get info by
    public Level levelInfoByUxid(String uxid)
    {
        //uxid must be string without ['] character

        Level level = new Level();
        // Returns an empty Level when nothing matches.
        String selectQuery = "SELECT * FROM table_level WHERE level_uxid='" + uxid + "' LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            level = cursorToPrice(cursor);
        }
        cursor.close();
        return level;
    }

    //get list by product_uxid all
    public LinkedList<Level> levelListAllByProductUxid(String productUxid)
    {
        LinkedList<Level> levels = new LinkedList<Level>();
        try
        {
            // Levels of one product from the lowest level_price upward.
            Cursor cursor = mSQLiteDatabase.query("table_level", levelColumns, "level_product_uxid='" + productUxid + "'", null, null, null, "level_price ASC", null);
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        levels.add(cursorToPrice(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return levels;
    }

    //delete by uxid
    public void levelDeleteByUxid(String uxid)
    {
        //uxid must be string without ['] character

        Level level = levelInfoByUxid(uxid);

        // The level was read before this delete so its product uxid survives for the recount.
        mSQLiteDatabase.delete("table_level", "level_uxid='" + uxid + "'", null);

        LinkedList<Level> levels = levelListAllByProductUxid(level.getProductUxid());

        //CHANGE PRICE LEVEL COUNT
        Product product = productInfoByUxid(level.getProductUxid());
        if(product.isExists() && product.getUxid().equals(level.getProductUxid()))
        {
            //reduce items count
            product.setPriceLevelItem(levels.size());
            productSave(product);
        }
    }

    //delete by product uxid
    public void levelDeleteByProductUxid(String productUxid)
    {
        //productUxid must be string without ['] character

        mSQLiteDatabase.delete("table_level", "level_product_uxid='" + productUxid + "'", null);

        //CHANGE PRICE LEVEL COUNT
        Product product = productInfoByUxid(productUxid);
        // Every level of the product is gone, so the count is set to 0 directly.
        if(product.isExists() && product.getUxid().equals(productUxid))
        {
            //reduce items count
            product.setPriceLevelItem(0);
            productSave(product);
        }
    }
    //endregion

    //region --OPERATOR

    //column
    private String[] operatorColumns = {
            //0. id
            "operator_id",
            //1. uxid
            "operator_uxid",
            //2. username
            "operator_username",
            //3. password
            "operator_password",
            //4. realname
            "operator_realname",
            //5. phone
            "operator_phone",
            //6. rights
            "operator_rights",
            //7. timestamp
            "operator_timestamp"
    };

    //cursor to object
    private Operator cursorToOperator(Cursor cursor)
    {
        Operator operator = new Operator();
        operator.setId(cursor.getString(0));
        operator.setUxid(cursor.getString(1));
        operator.setUsername(cursor.getString(2));
        operator.setPassword(cursor.getString(3));
        operator.setRealname(cursor.getString(4));
        operator.setPhone(cursor.getString(5));
        // The rights column is a string turned into a Rights object here. operatorSave writes it
        // back through getRights().getString().
        operator.setRights(new Rights(cursor.getString(6)));
        operator.setTimestamp(cursor.getInt(7));
        return operator;
    }

    //get exist by
    public boolean operatorExistsByUxid(String uxid)
    {
        // Existence by uxid with apostrophes removed.
        boolean status = false;
        String selectQuery = "SELECT * FROM table_operator WHERE operator_uxid='" + uxid.replace("'","") + "' LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0) status = true;
        cursor.close();
        return status;
    }

    //get info by
    public Operator operatorInfoByUxid(String uxid)
    {
        // Returns an empty Operator when no row matches.
        uxid = uxid.replace("'","");

        Operator operator = new Operator();
        String selectQuery = "SELECT * FROM table_operator WHERE operator_uxid='" + uxid + "' LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            operator = cursorToOperator(cursor);
        }
        cursor.close();
        return operator;
    }

    //get exist by username
    public boolean operatorExistsByUsername(String username)
    {
        // Username existence check with apostrophes removed.
        boolean status = false;
        String selectQuery = "SELECT * FROM table_operator WHERE operator_username='" + username.replace("'","") + "' LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0) status = true;
        cursor.close();
        return status;
    }

    //get exist by username & password
    public boolean operatorExistsByUsernameAndPassword(String username, String password)
    {
        boolean status = false;
        String selectQuery = "SELECT * FROM table_operator WHERE operator_username='" + username.replace("'","") + "' AND operator_password=? LIMIT 1";
        // The username is stripped and spliced, while the password travels as a bound argument, so
        // every character of the password is compared exactly against the stored column.
        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, new String[]{String.valueOf(password)});
        if (cursor.getCount() > 0) status = true;
        cursor.close();
        return status;
    }

    //get info by username
    public Operator operatorInfoByUsername(String username)
    {
        // Returns an empty Operator when the username is unknown.
        username = username.replace("'","");

        Operator operator = new Operator();
        String selectQuery = "SELECT * FROM table_operator WHERE operator_username='" + username + "' LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            operator = cursorToOperator(cursor);
        }
        cursor.close();
        return operator;
    }

    //get info by username & password
    public Operator operatorInfoByUsernameAndPassword(String username, String password)
    {
        username = username.replace("'","");

        Operator operator = new Operator();
        String selectQuery = "SELECT * FROM table_operator WHERE operator_username='" + username + "' AND operator_password=? LIMIT 1";

        // Returns the operator only when both username and password match, and an empty Operator
        // otherwise. The password is bound, not spliced.
        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, new String[]{String.valueOf(password)});
        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            operator = cursorToOperator(cursor);
        }
        cursor.close();
        return operator;
    }

    //save
    public Operator operatorSave(Operator operator)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("operator_uxid", operator.getUxid());
        contentValues.put("operator_username", operator.getUsername());
        contentValues.put("operator_password", operator.getPassword());
        contentValues.put("operator_realname", operator.getRealname());
        contentValues.put("operator_phone", operator.getPhone());
        // getRights() must return an object, because its string form is written to
        // operator_rights.
        contentValues.put("operator_rights", operator.getRights().getString());
        contentValues.put("operator_timestamp", operator.getTimestamp());

        if(!operatorExistsByUxid(operator.getUxid()))
        {
            mSQLiteDatabase.insert("table_operator", null, contentValues);

            // A new operator is re-read after the insert so the returned object carries the
            // database id.
            operator = operatorInfoByUxid(operator.getUxid());
        }
        else
        {
            // On update the argument itself is returned, without a re-read.
            mSQLiteDatabase.update("table_operator", contentValues, "operator_uxid='" + operator.getUxid() + "'", null);
        }

        return operator;
    }

    //delete by uxid
    public void operatorDeleteByUxid(String uxid)
    {
        // Deletes the operator row by uxid.
        mSQLiteDatabase.delete("table_operator", "operator_uxid='" + uxid + "'", null);
    }

    //get list all
    public LinkedList<Operator> operatorListAll()
    {
        // All operators sorted by real name, with no limit.
        LinkedList<Operator> operators = new LinkedList<Operator>();
        try
        {
            Cursor cursor = mSQLiteDatabase.query("table_operator", operatorColumns, null, null, null, null, "operator_realname ASC", null);
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        operators.add(cursorToOperator(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return operators;
    }

    //get list by limit per 30 data
    public LinkedList<Operator> operatorListPart(int pageFrom)
    {
        LinkedList<Operator> operators = new LinkedList<Operator>();
        try
        {
            // Paged from a row offset, 30 at a time, sorted by real name.
            Cursor cursor = mSQLiteDatabase.query("table_operator", operatorColumns, null, null, null, null, "operator_realname ASC", String.valueOf(pageFrom) +",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        operators.add(cursorToOperator(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return operators;
    }
    public LinkedList<Operator> operatorSearchPart(String keyword, int pageFrom)
    {
        //keyword must be string without ['] character
        keyword = keyword.replace("'","");

        LinkedList<Operator> operators = new LinkedList<Operator>();
        try
        {
            // Matches the keyword in real name or username. This clause is the whole selection, so
            // the OR needs no parentheses.
            Cursor cursor = mSQLiteDatabase.query("table_operator", operatorColumns, "operator_realname LIKE '%" + keyword + "%' OR operator_username LIKE '%" + keyword + "%'", null, null, null, "operator_realname ASC", String.valueOf(pageFrom) +",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        operators.add(cursorToOperator(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return operators;
    }
    //endregion

    //region --CUSTOMER

    //column
    private String[] customerColumns = {
            //0. id
            "customer_id",
            //1. uxid
            "customer_uxid",
            //2. code
            "customer_code",
            //3. realname
            "customer_realname",
            //4. phone
            "customer_phone",
            //5. company
            "customer_company",
            //6. email
            "customer_email",
            //7. address1
            "customer_address1",
            //8. address2
            "customer_address2",
            //9. address3
            "customer_address3",
            //10. address4
            "customer_address4",
            //11. address5
            "customer_address5",
            //12. map_latitude
            "customer_map_latitude",
            //13. map_longitude
            "customer_map_longitude",
            //14. map_address
            "customer_map_address",
            //15. timestamp
            "customer_timestamp"
    };

    //cursor to object
    private Customer cursorToCustomer(Cursor cursor)
    {
        // Positions 0 to 15 follow customerColumns. The info lookups pass SELECT * cursors, so
        // table_customer's column order must match.
        Customer customer = new Customer();
        customer.setId(cursor.getString(0));
        customer.setUxid(cursor.getString(1));
        customer.setCode(cursor.getString(2));
        customer.setRealname(cursor.getString(3));
        customer.setPhone(cursor.getString(4));
        customer.setCompany(cursor.getString(5));
        customer.setEmail(cursor.getString(6));
        customer.setAddress1(cursor.getString(7));
        customer.setAddress2(cursor.getString(8));
        customer.setAddress3(cursor.getString(9));
        customer.setAddress4(cursor.getString(10));
        customer.setAddress5(cursor.getString(11));
        customer.setMapLatitude(cursor.getString(12));
        customer.setMapLongitude(cursor.getString(13));
        customer.setMapAddress(cursor.getString(14));
        customer.setTimestamp(cursor.getInt(15));
        return customer;
    }

    //get exist by
    public boolean customerExistsByUxid(String uxid)
    {
        // Existence by uxid with apostrophes stripped.
        boolean status = false;
        String selectQuery = "SELECT * FROM table_customer WHERE customer_uxid='" + uxid.replace("'","") + "' LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0) status = true;
        cursor.close();
        return status;
    }

    //get info by
    public Customer customerInfoByUxid(String uxid)
    {
        // Returns an empty Customer when nothing matches.
        uxid = uxid.replace("'","");

        Customer customer = new Customer();
        String selectQuery = "SELECT * FROM table_customer WHERE customer_uxid='" + uxid + "' LIMIT 1";

        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            customer = cursorToCustomer(cursor);
        }
        cursor.close();
        return customer;
    }
    //get exist by code
    public boolean customerExistsByCode(String code)
    {
        // Existence by customer code with apostrophes stripped.
        boolean status = false;
        String selectQuery = "SELECT * FROM table_customer WHERE customer_code='" + code.replace("'","") + "' LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0) status = true;
        cursor.close();
        return status;
    }

    //get exist by phone
    public boolean customerExistsByPhone(String phone)
    {
        // Existence by phone. customerAddUniquePhone relies on it to avoid a second row for the
        // same phone number.
        boolean status = false;
        String selectQuery = "SELECT * FROM table_customer WHERE customer_phone='" + phone.replace("'","") + "' LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0) status = true;
        cursor.close();
        return status;
    }

    //get info by phone
    public Customer customerInfoByPhone(String phone)
    {
        // First customer with this phone. LIMIT 1 picks one row if several share it.
        phone = phone.replace("'","");

        Customer customer = new Customer();
        String selectQuery = "SELECT * FROM table_customer WHERE customer_phone='" + phone + "' LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            customer = cursorToCustomer(cursor);
        }
        cursor.close();
        return customer;
    }

    //get exist by email
    public boolean customerExistsByEmail(String email)
    {
        // Existence by email with apostrophes stripped.
        boolean status = false;
        String selectQuery = "SELECT * FROM table_customer WHERE customer_email='" + email.replace("'","") + "' LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0) status = true;
        cursor.close();
        return status;
    }

    //get info by email
    public Customer customerInfoByEmail(String email)
    {
        // First customer with this email.
        email = email.replace("'","");

        Customer customer = new Customer();
        String selectQuery = "SELECT * FROM table_customer WHERE customer_email='" + email + "' LIMIT 1";

        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            customer = cursorToCustomer(cursor);
        }
        cursor.close();
        return customer;
    }

    //save new unique by phone
    public Customer customerAddUniquePhone(Customer customer)
    {
        Customer customerExist;
        // Phone is the uniqueness key. An unknown phone inserts the whole record. A known phone
        // returns the stored customer and ignores every field of the argument, including a
        // different name or uxid.
        if(!customerExistsByPhone(customer.getPhone()))
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put("customer_uxid", customer.getUxid());
            contentValues.put("customer_code", customer.getCode());
            contentValues.put("customer_realname", customer.getRealname());
            contentValues.put("customer_phone", customer.getPhone());
            contentValues.put("customer_company", customer.getCompany());
            contentValues.put("customer_email", customer.getEmail());
            contentValues.put("customer_address1", customer.getAddress1());
            contentValues.put("customer_address2", customer.getAddress2());
            contentValues.put("customer_address3", customer.getAddress3());
            contentValues.put("customer_address4", customer.getAddress4());
            contentValues.put("customer_address5", customer.getAddress5());
            contentValues.put("customer_map_latitude", customer.getMapLatitude());
            contentValues.put("customer_map_longitude", customer.getMapLongitude());
            contentValues.put("customer_map_address", customer.getMapAddress());
            contentValues.put("customer_timestamp", customer.getTimestamp());
            mSQLiteDatabase.insert("table_customer", null, contentValues);

            // Reading back by phone returns the stored row together with its new id.
            customerExist = customerInfoByPhone(customer.getPhone());
        }
        else
        {
            customerExist = customerInfoByPhone(customer.getPhone());
        }

        return customerExist;
    }

    //save new unique by email
    public Customer customerAddUniqueEmail(Customer customer)
    {
        // Same pattern keyed on email: a known email returns the stored customer unchanged, and an
        // unknown one is inserted and read back.
        Customer customerExist;
        if(!customerExistsByEmail(customer.getEmail()))
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put("customer_uxid", customer.getUxid());
            contentValues.put("customer_code", customer.getCode());
            contentValues.put("customer_realname", customer.getRealname());
            contentValues.put("customer_phone", customer.getPhone());
            contentValues.put("customer_company", customer.getCompany());
            contentValues.put("customer_email", customer.getEmail());
            contentValues.put("customer_address1", customer.getAddress1());
            contentValues.put("customer_address2", customer.getAddress2());
            contentValues.put("customer_address3", customer.getAddress3());
            contentValues.put("customer_address4", customer.getAddress4());
            contentValues.put("customer_address5", customer.getAddress5());
            contentValues.put("customer_map_latitude", customer.getMapLatitude());
            contentValues.put("customer_map_longitude", customer.getMapLongitude());
            contentValues.put("customer_map_address", customer.getMapAddress());
            contentValues.put("customer_timestamp", customer.getTimestamp());
            mSQLiteDatabase.insert("table_customer", null, contentValues);

            customerExist = customerInfoByEmail(customer.getEmail());
        }
        else
        {
            customerExist = customerInfoByEmail(customer.getEmail());
        }

        return customerExist;
    }

    //save download
    public void customerDownloadSave(Customer customer)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("customer_uxid", customer.getUxid());
        contentValues.put("customer_code", customer.getCode());
        contentValues.put("customer_realname", customer.getRealname());
        contentValues.put("customer_phone", customer.getPhone());
        contentValues.put("customer_company", customer.getCompany());
        contentValues.put("customer_email", customer.getEmail());
        contentValues.put("customer_address1", customer.getAddress1());
        contentValues.put("customer_address2", customer.getAddress2());
        contentValues.put("customer_address3", customer.getAddress3());
        contentValues.put("customer_address4", customer.getAddress4());
        contentValues.put("customer_address5", customer.getAddress5());
        contentValues.put("customer_map_latitude", customer.getMapLatitude());
        contentValues.put("customer_map_longitude", customer.getMapLongitude());
        contentValues.put("customer_map_address", customer.getMapAddress());
        contentValues.put("customer_timestamp", customer.getTimestamp());

        // Download upsert by uxid. Phone and email uniqueness are not checked on this path.
        if(!customerExistsByUxid(customer.getUxid()))
            mSQLiteDatabase.insert("table_customer", null, contentValues);
        else
            mSQLiteDatabase.update("table_customer", contentValues, "customer_uxid='" + customer.getUxid() + "'", null);
    }

    //save
    public Customer customerSave(Customer customer)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("customer_uxid", customer.getUxid());
        contentValues.put("customer_code", customer.getCode());
        contentValues.put("customer_realname", customer.getRealname());
        contentValues.put("customer_phone", customer.getPhone());
        contentValues.put("customer_company", customer.getCompany());
        contentValues.put("customer_email", customer.getEmail());
        contentValues.put("customer_address1", customer.getAddress1());
        contentValues.put("customer_address2", customer.getAddress2());
        contentValues.put("customer_address3", customer.getAddress3());
        contentValues.put("customer_address4", customer.getAddress4());
        contentValues.put("customer_address5", customer.getAddress5());
        contentValues.put("customer_map_latitude", customer.getMapLatitude());
        contentValues.put("customer_map_longitude", customer.getMapLongitude());
        contentValues.put("customer_map_address", customer.getMapAddress());
        contentValues.put("customer_timestamp", customer.getTimestamp());

        // Form save keyed by uxid. A new customer is re-read to pick up its id, and an updated one
        // is returned as passed.
        if(!customerExistsByUxid(customer.getUxid()))
        {
            mSQLiteDatabase.insert("table_customer", null, contentValues);

            customer = customerInfoByUxid(customer.getUxid());
        }
        else
        {
            mSQLiteDatabase.update("table_customer", contentValues, "customer_uxid='" + customer.getUxid() + "'", null);
        }

        return customer;
    }

    //delete by uxid
    public void customerDeleteByUxid(String uxid)
    {
        // Deletes the customer row by uxid.
        mSQLiteDatabase.delete("table_customer", "customer_uxid='" + uxid + "'", null);
    }

    //get list all
    public LinkedList<Customer> customerListAll()
    {
        // All customers by real name.
        LinkedList<Customer> customers = new LinkedList<Customer>();
        try
        {
            Cursor cursor = mSQLiteDatabase.query("table_customer", customerColumns, null, null, null, null, "customer_realname ASC", null);
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        customers.add(cursorToCustomer(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return customers;
    }

    //get list by limit per 30 data
    public LinkedList<Customer> customerListPart(int pageFrom)
    {
        // Paged customer list from a row offset.
        LinkedList<Customer> customers = new LinkedList<Customer>();
        try
        {
            Cursor cursor = mSQLiteDatabase.query("table_customer", customerColumns, null, null, null, null, "customer_realname ASC", String.valueOf(pageFrom) +",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        customers.add(cursorToCustomer(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return customers;
    }
    public LinkedList<Customer> customerSearchPart(String keyword, int pageFrom)
    {
        //keyword must be string without ['] character
        keyword = keyword.replace("'","");

        LinkedList<Customer> customers = new LinkedList<Customer>();
        try
        {
            // Matches real name or customer code, paged by real name.
            Cursor cursor = mSQLiteDatabase.query("table_customer", customerColumns, "customer_realname LIKE '%" + keyword + "%' OR customer_code LIKE '%" + keyword + "%'", null, null, null, "customer_realname ASC", String.valueOf(pageFrom) +",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        customers.add(cursorToCustomer(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return customers;
    }
    //endregion

    //region --SUPPLIER

    //column
    private String[] supplierColumns = {
            //0. id
            "supplier_id",
            //1. uxid
            "supplier_uxid",
            //2. code
            "supplier_code",
            //3. realname
            "supplier_realname",
            //4. phone
            "supplier_phone",
            //5. company
            "supplier_company",
            //6. email
            "supplier_email",
            //7. address1
            "supplier_address1",
            //8. address2
            "supplier_address2",
            //9. address3
            "supplier_address3",
            //10. address4
            "supplier_address4",
            //11. address5
            "supplier_address5",
            //12. map_latitude
            "supplier_map_latitude",
            //13. map_longitude
            "supplier_map_longitude",
            //14. map_address
            "supplier_map_address",
            //15. timestamp
            "supplier_timestamp"
    };

    //cursor to object
    private Supplier cursorToSupplier(Cursor cursor)
    {
        // Positions 0 to 15 follow supplierColumns and must match table_supplier's order, because
        // the info lookups use SELECT *.
        Supplier supplier = new Supplier();
        supplier.setId(cursor.getString(0));
        supplier.setUxid(cursor.getString(1));
        supplier.setCode(cursor.getString(2));
        supplier.setRealname(cursor.getString(3));
        supplier.setPhone(cursor.getString(4));
        supplier.setCompany(cursor.getString(5));
        supplier.setEmail(cursor.getString(6));
        supplier.setAddress1(cursor.getString(7));
        supplier.setAddress2(cursor.getString(8));
        supplier.setAddress3(cursor.getString(9));
        supplier.setAddress4(cursor.getString(10));
        supplier.setAddress5(cursor.getString(11));
        supplier.setMapLatitude(cursor.getString(12));
        supplier.setMapLongitude(cursor.getString(13));
        supplier.setMapAddress(cursor.getString(14));
        supplier.setTimestamp(cursor.getInt(15));
        return supplier;
    }

    //get exist by
    public boolean supplierExistsByUxid(String uxid)
    {
        // Existence by uxid.
        boolean status = false;
        String selectQuery = "SELECT * FROM table_supplier WHERE supplier_uxid='" + uxid.replace("'","") + "' LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0) status = true;
        cursor.close();
        return status;
    }

    //get info by
    public Supplier supplierInfoByUxid(String uxid)
    {
        // Returns an empty Supplier when nothing matches.
        uxid = uxid.replace("'","");

        Supplier supplier = new Supplier();
        String selectQuery = "SELECT * FROM table_supplier WHERE supplier_uxid='" + uxid + "' LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            supplier = cursorToSupplier(cursor);
        }
        cursor.close();
        return supplier;
    }
    //get exist by code
    public boolean supplierExistsByCode(String code)
    {
        // Existence by supplier code.
        boolean status = false;
        String selectQuery = "SELECT * FROM table_supplier WHERE supplier_code='" + code.replace("'","") + "' LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0) status = true;
        cursor.close();
        return status;
    }

    //get exist by phone
    public boolean supplierExistsByPhone(String phone)
    {
        // Existence by phone, the key used by supplierAddUniquePhone.
        boolean status = false;
        String selectQuery = "SELECT * FROM table_supplier WHERE supplier_phone='" + phone.replace("'","") + "' LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0) status = true;
        cursor.close();
        return status;
    }

    //get info by phone
    public Supplier supplierInfoByPhone(String phone)
    {
        // First supplier with this phone.
        phone = phone.replace("'","");

        Supplier supplier = new Supplier();
        String selectQuery = "SELECT * FROM table_supplier WHERE supplier_phone='" + phone + "' LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            supplier = cursorToSupplier(cursor);
        }
        cursor.close();
        return supplier;
    }

    //get exist by email
    public boolean supplierExistsByEmail(String email)
    {
        // Existence by email.
        boolean status = false;
        String selectQuery = "SELECT * FROM table_supplier WHERE supplier_email='" + email.replace("'","") + "' LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0) status = true;
        cursor.close();
        return status;
    }

    //get info by email
    public Supplier supplierInfoByEmail(String email)
    {
        // First supplier with this email.
        email = email.replace("'","");

        Supplier supplier = new Supplier();
        String selectQuery = "SELECT * FROM table_supplier WHERE supplier_email='" + email + "' LIMIT 1";

        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            supplier = cursorToSupplier(cursor);
        }
        cursor.close();
        return supplier;
    }

    //save new unique by phone
    public Supplier supplierAddUniquePhone(Supplier supplier)
    {
        Supplier supplierExist;
        // Inserts only when the phone is unknown. A known phone returns the stored supplier and
        // discards the argument's fields.
        if(!supplierExistsByPhone(supplier.getPhone()))
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put("supplier_uxid", supplier.getUxid());
            contentValues.put("supplier_code", supplier.getCode());
            contentValues.put("supplier_realname", supplier.getRealname());
            contentValues.put("supplier_phone", supplier.getPhone());
            contentValues.put("supplier_company", supplier.getCompany());
            contentValues.put("supplier_email", supplier.getEmail());
            contentValues.put("supplier_address1", supplier.getAddress1());
            contentValues.put("supplier_address2", supplier.getAddress2());
            contentValues.put("supplier_address3", supplier.getAddress3());
            contentValues.put("supplier_address4", supplier.getAddress4());
            contentValues.put("supplier_address5", supplier.getAddress5());
            contentValues.put("supplier_map_latitude", supplier.getMapLatitude());
            contentValues.put("supplier_map_longitude", supplier.getMapLongitude());
            contentValues.put("supplier_map_address", supplier.getMapAddress());
            contentValues.put("supplier_timestamp", supplier.getTimestamp());
            mSQLiteDatabase.insert("table_supplier", null, contentValues);

            supplierExist = supplierInfoByPhone(supplier.getPhone());
        }
        else
        {
            supplierExist = supplierInfoByPhone(supplier.getPhone());
        }

        return supplierExist;
    }

    //save new unique by email
    public Supplier supplierAddUniqueEmail(Supplier supplier)
    {
        // Email-keyed variant: a known email returns the stored row untouched, and an unknown
        // email is inserted and read back.
        Supplier supplierExist;
        if(!supplierExistsByEmail(supplier.getEmail()))
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put("supplier_uxid", supplier.getUxid());
            contentValues.put("supplier_code", supplier.getCode());
            contentValues.put("supplier_realname", supplier.getRealname());
            contentValues.put("supplier_phone", supplier.getPhone());
            contentValues.put("supplier_company", supplier.getCompany());
            contentValues.put("supplier_email", supplier.getEmail());
            contentValues.put("supplier_address1", supplier.getAddress1());
            contentValues.put("supplier_address2", supplier.getAddress2());
            contentValues.put("supplier_address3", supplier.getAddress3());
            contentValues.put("supplier_address4", supplier.getAddress4());
            contentValues.put("supplier_address5", supplier.getAddress5());
            contentValues.put("supplier_map_latitude", supplier.getMapLatitude());
            contentValues.put("supplier_map_longitude", supplier.getMapLongitude());
            contentValues.put("supplier_map_address", supplier.getMapAddress());
            contentValues.put("supplier_timestamp", supplier.getTimestamp());
            mSQLiteDatabase.insert("table_supplier", null, contentValues);

            supplierExist = supplierInfoByEmail(supplier.getEmail());
        }
        else
        {
            supplierExist = supplierInfoByEmail(supplier.getEmail());
        }

        return supplierExist;
    }

    //save download
    public void supplierDownloadSave(Supplier supplier)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("supplier_uxid", supplier.getUxid());
        contentValues.put("supplier_code", supplier.getCode());
        contentValues.put("supplier_realname", supplier.getRealname());
        contentValues.put("supplier_phone", supplier.getPhone());
        contentValues.put("supplier_company", supplier.getCompany());
        contentValues.put("supplier_email", supplier.getEmail());
        contentValues.put("supplier_address1", supplier.getAddress1());
        contentValues.put("supplier_address2", supplier.getAddress2());
        contentValues.put("supplier_address3", supplier.getAddress3());
        contentValues.put("supplier_address4", supplier.getAddress4());
        contentValues.put("supplier_address5", supplier.getAddress5());
        contentValues.put("supplier_map_latitude", supplier.getMapLatitude());
        contentValues.put("supplier_map_longitude", supplier.getMapLongitude());
        contentValues.put("supplier_map_address", supplier.getMapAddress());
        contentValues.put("supplier_timestamp", supplier.getTimestamp());

        // Download upsert by uxid, without phone or email checks.
        if(!supplierExistsByUxid(supplier.getUxid()))
            mSQLiteDatabase.insert("table_supplier", null, contentValues);
        else
            mSQLiteDatabase.update("table_supplier", contentValues, "supplier_uxid='" + supplier.getUxid() + "'", null);
    }

    //save
    public Supplier supplierSave(Supplier supplier)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("supplier_uxid", supplier.getUxid());
        contentValues.put("supplier_code", supplier.getCode());
        contentValues.put("supplier_realname", supplier.getRealname());
        contentValues.put("supplier_phone", supplier.getPhone());
        contentValues.put("supplier_company", supplier.getCompany());
        contentValues.put("supplier_email", supplier.getEmail());
        contentValues.put("supplier_address1", supplier.getAddress1());
        contentValues.put("supplier_address2", supplier.getAddress2());
        contentValues.put("supplier_address3", supplier.getAddress3());
        contentValues.put("supplier_address4", supplier.getAddress4());
        contentValues.put("supplier_address5", supplier.getAddress5());
        contentValues.put("supplier_map_latitude", supplier.getMapLatitude());
        contentValues.put("supplier_map_longitude", supplier.getMapLongitude());
        contentValues.put("supplier_map_address", supplier.getMapAddress());
        contentValues.put("supplier_timestamp", supplier.getTimestamp());

        // Form save keyed by uxid. Only the insert path reloads the row to pick up its id.
        if(!supplierExistsByUxid(supplier.getUxid()))
        {
            mSQLiteDatabase.insert("table_supplier", null, contentValues);

            supplier = supplierInfoByUxid(supplier.getUxid());
        }
        else
        {
            mSQLiteDatabase.update("table_supplier", contentValues, "supplier_uxid='" + supplier.getUxid() + "'", null);
        }

        return supplier;
    }

    //delete by uxid
    public void supplierDeleteByUxid(String uxid)
    {
        // Deletes the supplier row by uxid.
        mSQLiteDatabase.delete("table_supplier", "supplier_uxid='" + uxid + "'", null);
    }

    //get list all
    public LinkedList<Supplier> supplierListAll()
    {
        // All suppliers by real name.
        LinkedList<Supplier> suppliers = new LinkedList<Supplier>();
        try
        {
            Cursor cursor = mSQLiteDatabase.query("table_supplier", supplierColumns, null, null, null, null, "supplier_realname ASC", null);
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        suppliers.add(cursorToSupplier(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return suppliers;
    }

    //get list by limit per 30 data
    public LinkedList<Supplier> supplierListPart(int pageFrom)
    {
        // Paged supplier list.
        LinkedList<Supplier> suppliers = new LinkedList<Supplier>();
        try
        {
            Cursor cursor = mSQLiteDatabase.query("table_supplier", supplierColumns, null, null, null, null, "supplier_realname ASC", String.valueOf(pageFrom) +",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        suppliers.add(cursorToSupplier(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return suppliers;
    }
    public LinkedList<Supplier> supplierSearchPart(String keyword, int pageFrom)
    {
        //----- keyword must be string without ['] character
        keyword = keyword.replace("'","");

        LinkedList<Supplier> suppliers = new LinkedList<Supplier>();
        try
        {
            // Matches real name or supplier code, paged.
            Cursor cursor = mSQLiteDatabase.query("table_supplier", supplierColumns, "supplier_realname LIKE '%" + keyword + "%' OR supplier_code LIKE '%" + keyword + "%'", null, null, null, "supplier_realname ASC", String.valueOf(pageFrom) +",30");
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        suppliers.add(cursorToSupplier(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return suppliers;
    }
    //endregion

    //region --DATA

    //config exists by name
    public boolean configExistsByName(String name)
    {
        // Unlike configExists, this strips apostrophes before splicing the name in.
        boolean status = false;
        String selectQuery = "SELECT * FROM table_config WHERE config_name='" + name.replace("'","") + "' LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0) status = true;
        cursor.close();
        return status;
    }

    public void configDownloadSave(ConfigData configData)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("config_value", configData.getValue());
        contentValues.put("config_name", configData.getName());

        // Writes both name and value on insert and on update, and matches the row by name.
        if(!configExistsByName(configData.getName()))
            mSQLiteDatabase.insert("table_config", null, contentValues);
        else
            mSQLiteDatabase.update("table_config", contentValues, "config_name='" + configData.getName() + "'", null);
    }

    //automatic data clear with category
    public void dataClear()
    {
        // Empties the eight master tables in turn. table_config, table_operator and table_cashflow
        // are not touched, so counters, prefixes and logins survive. No transaction is opened
        // here, so a failure partway leaves the earlier tables already emptied.
        mSQLiteDatabase.delete("table_cashbox", null, null);
        mSQLiteDatabase.delete("table_product", null, null);
        mSQLiteDatabase.delete("table_pack", null, null);
        mSQLiteDatabase.delete("table_category", null, null);
        mSQLiteDatabase.delete("table_discount", null, null);
        mSQLiteDatabase.delete("table_level", null, null);
        mSQLiteDatabase.delete("table_customer", null, null);
        mSQLiteDatabase.delete("table_supplier", null, null);
    }
    /**
     * Removes every pack row and leaves the parent products and their base prices as they were.
     */
    public void packClear()
    {
        mSQLiteDatabase.delete("table_pack", null, null);
    }
    /**
     * Removes every discount tier. The products' product_discount_cart_item counts are not reset
     * here.
     */
    public void discountClear()
    {
        mSQLiteDatabase.delete("table_discount", null, null);
    }
    /**
     * Removes every price level. The products' product_price_level_item counts keep their old
     * values.
     */
    public void levelClear()
    {
        mSQLiteDatabase.delete("table_level", null, null);
    }

    //delete pack by product_uxid
    public void packDeleteByProductUxid(String uxid)
    {
        //uxid must be string without ['] character
        mSQLiteDatabase.delete("table_pack", "pack_product_uxid='" + uxid + "'", null);
    }
    //endregion

}
