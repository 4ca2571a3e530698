/*
 * Maps rows of the "myadkregistry" table to a product record, and offers static helpers for the
 * "myresources" table. Each "myresources" row is keyed by a "masterid", which is the "_id" of a
 * "myforms" row. Resource rows are read into a FormGroup of FormItems, written back from one, and
 * deleted together with their files on disk. Before deleting, the form's product id is resolved so
 * FormGroup.getResourcePath can locate each file. Every method reaches the database through the
 * DatabaseHelper singleton built from the application context, prints any exception and returns a
 * fallback value instead of throwing.
 */
package com.lanrivex.adscast.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lanrivex.adscast.db.utils.FormDbUtils;
import com.lanrivex.adscast.db.utils.FormKey;
import com.lanrivex.adscast.provider.DatabaseHelper;
import com.lanrivex.adscast.utils.AppContextHolder;
import com.lanrivex.adscast.utils.FormGroup;
import com.lanrivex.adscast.utils.FormItem;

import java.io.File;

public class AdProduct {

    private ProductDao registry;

    /**
     * Both ProductDao-taking constructors start this at -1, which getProductIdByRow also uses to
     * mean "no product".
     */
    public long productId;

    public String sizeList;

    public String profileUrl;

    public int dailyLimit;

    //有效标志
    private int activeFlag;

    public AdProduct() {
    }

    public AdProduct(ProductDao productDao) {

        registry = productDao;
        productId = -1L;
        sizeList = null;
        profileUrl = null;
        dailyLimit = 0;
        activeFlag = 0;
    }

    /**
     * ProductDao.saveProduct uses this constructor, so a row saved through it gets dailylimit 0
     * and activedflag 0 and no profile URL.
     */
    public AdProduct(ProductDao productDao, long id, String sizes) {

        registry = productDao;
        productId = -1L;
        sizeList = null;
        profileUrl = null;
        dailyLimit = 0;
        activeFlag = 0;
        productId = id;
        sizeList = sizes;
    }

    /**
     * Returns null when masterId is not positive, when no row matches or on any error. Otherwise
     * it returns one FormGroup holding one FormItem per matching row, in the order SQLite returns
     * them, since no ordering is requested.
     */
    public static FormGroup loadResourceGroup(long masterId) {
        String conditions = null;
        if (masterId > 0L) {
            conditions = "masterid=" + masterId;
        } else {
            return null;
        }

        Cursor cursor;
        FormGroup formGroup;
        FormItem formItem;
        ContentValues cv;

        formGroup = null;
        cursor = null;

        try {
            cursor = DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext()).getReadableDatabase()
                    .query("myresources", null, conditions, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    cv = toContentValues(cursor);
                    if (cv != null) {
                        // The group is created lazily, so an empty result yields null rather than
                        // an empty group; its formId comes from the first row only.
                        if (formGroup == null) {
                            formGroup = new FormGroup();
                            formGroup.formId = cursor.getString(cursor
                                    .getColumnIndex("resourceid"));
                        }
                        formItem = new FormItem(formGroup);
                        formItem.name = cursor.getString(cursor.getColumnIndex("name"));
                        formItem.mimeType = cursor.getString(cursor.getColumnIndex("mimetype"));
                        formItem.webUri = cursor.getString(cursor.getColumnIndex("weburi"));
                        formItem.imageWidth = cursor.getInt(cursor
                                .getColumnIndex("imagewidth"));
                        formItem.imageHeight = cursor.getInt(cursor
                                .getColumnIndex("imageheight"));
                        // "locatoruri" holds an integer resource id, which updateResourceMimeType
                        // and deleteResourceFiles pass to FormGroup.getResourcePath together with
                        // the product id.
                        formItem.locatorUri = cursor.getInt(cursor
                                .getColumnIndex("locatoruri"));
                        formItem.description = cursor.getString(cursor
                                .getColumnIndex("description"));
                        formItem.completeness = cursor.getInt(cursor
                                .getColumnIndex("completeness"));
                        formGroup.addItem(formItem);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return formGroup;
    }

    /**
     * Inserts one row per item, taking "resourceid" from each item's own group rather than from
     * the formGroup argument. An empty group returns true without writing anything. A null group,
     * or any exception, returns false.
     */
    public static boolean saveResourceGroup(long masterId, FormGroup formGroup) {
        boolean saveStatus=false;
        try {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext());
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            int count;
            ContentValues cvList[] = null;
            count = formGroup.items.size();

            if (count != 0) {
                cvList = new ContentValues[count];
                for (int i = 0; i < count; i++) {
                    FormItem formItem = formGroup.items.get(i);
                    ContentValues cv = new ContentValues();
                    cv.put("masterid", masterId);
                    cv.put("resourceid", formItem.group.formId);
                    cv.put("name", formItem.name);
                    cv.put("mimetype", formItem.mimeType);
                    cv.put("imagewidth", formItem.imageWidth);
                    cv.put("imageheight", formItem.imageHeight);
                    cv.put("locatoruri", formItem.locatorUri);
                    cv.put("weburi", formItem.webUri);
                    cv.put("description", formItem.description);
                    cv.put("completeness", formItem.completeness);
                    cvList[i] = cv;
                }

            }
            // All values are built first and inserted afterwards. The first failed insert returns
            // false, and earlier inserts are kept because no transaction wraps the loop.
            if ((cvList != null) && (cvList.length > 0)) {
                for (int i = 0; i < cvList.length; i++) {
                    if (db.insert("myresources", null, cvList[i]) < 0L) {
                        return false;
                    }
                }
            }
            saveStatus=true;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return saveStatus;
    }

    /**
     * Files go first because deleteResourceFiles needs the rows' completeness and locatoruri
     * values to find the paths. The result of that file step is ignored. Returns the number of
     * rows deleted, or 0 for a non-positive masterId or on error.
     */
    public static int deleteResources(long masterId) {
        int delRows = 0;
        if (masterId > 0L) {
            deleteResourceFiles(masterId);
            String conditions = "masterid=" + masterId;
            try {
                DatabaseHelper databasehelper = DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext());
                SQLiteDatabase sqlitedatabase = databasehelper.getWritableDatabase();
                delRows = sqlitedatabase.delete("myresources", conditions, null);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        return delRows;
    }

    /**
     * Copies the first row whose locatoruri equals resourceId, replaces its mimetype and
     * recomputes completeness, then writes the copy to every row with that locatoruri. Example:
     * resourceId 7 is on a row with masterid 3, and form 3 has product 12. If getResourcePath(12,
     * 7) is non-empty, completeness becomes 1. Returns -19 on a query error or when the update
     * changes no rows. Returns 0 on success, and also when no row or no form is found.
     */
    public static int updateResourceMimeType(int resourceId, String mimeType) {
        int result = 0;
        DatabaseHelper databasehelper;
        SQLiteDatabase sqlitedatabase;
        Cursor cursor;
        String conditions;
        ContentValues contentvalues;
        FormKey formkey;
        databasehelper = DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext());
        sqlitedatabase = databasehelper.getReadableDatabase();
        conditions = "locatoruri=" + resourceId;
        contentvalues = null;
        cursor = null;
        try {
            cursor = sqlitedatabase.query("myresources", null, conditions, null,
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                contentvalues = toContentValues(cursor);
                contentvalues.put("mimetype", mimeType);
                // A null form clears the values, so no update happens and the method still returns
                // 0.
                formkey = FormDbUtils.getForm(contentvalues.getAsLong("masterid"));
                if (formkey != null) {
                    if (!TextUtils.isEmpty(FormGroup.getResourcePath(formkey.productId,
                            resourceId))) {
                        contentvalues.put("completeness", 1);
                    } else {
                        contentvalues.put("completeness", 0);
                    }
                } else {
                    contentvalues = null;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            return -19;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The update runs only after the read cursor is closed, and it reuses the same locatoruri
        // condition.
        if (contentvalues != null) {
            sqlitedatabase = databasehelper.getWritableDatabase();
            if (sqlitedatabase.update("myresources", contentvalues, conditions, null) <= 0) {
                result = -19;
            } else {
                result = 0;
            }
        }

        return result;
    }

    /**
     * Reads "productid" from the "myforms" row whose _id is rowId. Returns -1 when no row matches
     * or the query fails.
     */
    public static long getProductIdByRow(long rowId) {
        long productId;
        Cursor cursor;
        productId = -1L;
        cursor = null;
        String conditions = "_id=" + rowId;
        try {
            DatabaseHelper databasehelper = DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext());
            SQLiteDatabase sqlitedatabase = databasehelper.getReadableDatabase();
            cursor = sqlitedatabase.query("myforms", null, conditions, null,
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                productId = cursor.getLong(cursor.getColumnIndex("productid"));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            return -1L;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return productId;
    }

    /**
     * Returns false when the form row is missing or on error. Otherwise it returns true, even when
     * no file existed or a delete did not succeed. Only rows with non-zero completeness and a
     * positive locatoruri are looked up on disk.
     */
    public static boolean deleteResourceFiles(long masterId) {
        DatabaseHelper databasehelper;
        SQLiteDatabase sqlitedatabase;
        long productId;
        String conditions;
        Cursor cursor;

        boolean deleteResourceFileOk = false;
        productId = getProductIdByRow(masterId);
        if (productId == -1L) {
            return deleteResourceFileOk;
        }
        conditions = "masterid=" + masterId;
        cursor = null;
        try {
            databasehelper = DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext());
            sqlitedatabase = databasehelper.getReadableDatabase();
            cursor = sqlitedatabase.query("myresources", null, conditions, null,
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int completeness = cursor.getInt(cursor.getColumnIndex("completeness"));
                    if (completeness != 0) {
                        int resourceId = cursor.getInt(cursor.getColumnIndex("locatoruri"));
                        if (resourceId > 0) {
                            String path = FormGroup.getResourcePath(productId, resourceId);
                            if (!TextUtils.isEmpty(path)) {
                                File file = new File(path);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                        }
                    }

                } while (cursor.moveToNext());
            }
            deleteResourceFileOk = true;
        } catch (Exception exception) {
            exception.printStackTrace();
            deleteResourceFileOk = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return deleteResourceFileOk;
    }

    /**
     * For a non-positive productId the condition stays empty, so the query is unfiltered and the
     * table's first row is loaded. Returns true only when a row was read into this object.
     */
    public final boolean loadByProductId(long productId) {
        String conditions;
        DatabaseHelper databasehelper;
        SQLiteDatabase sqlitedatabase;
        Cursor cursor;

        boolean loadOk = false;
        conditions = "";
        if (productId > 0L) {
            conditions = "productid=" + productId;
        }
        databasehelper = DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext());
        sqlitedatabase = databasehelper.getReadableDatabase();
        cursor = null;
        try {
            cursor = sqlitedatabase.query("myadkregistry", null, conditions, null,
                    null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    fromCursor(cursor);
                    loadOk = true;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            loadOk = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return loadOk;
    }

    /**
     * Copies every resource column except "_id" and "name". As a result, the update in
     * updateResourceMimeType never touches those two columns.
     */
    public static ContentValues toContentValues(Cursor cursor) {
        ContentValues cv = new ContentValues();
        cv.put("masterid", cursor.getLong(cursor.getColumnIndex("masterid")));
        cv.put("resourceid", cursor.getString(cursor.getColumnIndex("resourceid")));
        cv.put("mimetype", cursor.getString(cursor.getColumnIndex("mimetype")));
        cv.put("weburi", cursor.getString(cursor.getColumnIndex("weburi")));
        cv.put("imagewidth", cursor.getInt(cursor.getColumnIndex("imagewidth")));
        cv.put("imageheight", cursor.getInt(cursor.getColumnIndex("imageheight")));
        cv.put("locatoruri", cursor.getInt(cursor.getColumnIndex("locatoruri")));
        cv.put("description", cursor.getString(cursor.getColumnIndex("description")));
        cv.put("completeness", cursor.getInt(cursor.getColumnIndex("completeness")));
        return cv;
    }

    /**
     * Reads the cursor's current row; a null cursor leaves all fields unchanged.
     */
    public final void fromCursor(Cursor cursor) {
        if (cursor != null) {
            productId = cursor.getLong(cursor.getColumnIndex("productid"));
            sizeList = cursor.getString(cursor.getColumnIndex("sizelist"));
            profileUrl = cursor.getString(cursor.getColumnIndex("profileurl"));
            dailyLimit = cursor.getInt(cursor.getColumnIndex("dailylimit"));
            activeFlag = cursor.getInt(cursor.getColumnIndex("activedflag"));
        }
    }

    /**
     * Upsert keyed by productid: hasProduct decides between update and insert. Null sizeList or
     * profileUrl are left out, so an update keeps the stored values. Failures are not reported to
     * the caller.
     */
    public final void save() {
        boolean isExisted;
        DatabaseHelper dbHelper;
        SQLiteDatabase db;
        ContentValues cv;
        isExisted = ProductDao.hasProduct(productId);
        dbHelper = DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext());
        db = dbHelper.getWritableDatabase();
        try
        {
            cv = new ContentValues();
            cv.put("productid", productId);
            if (sizeList != null) {
                cv.put("sizelist", sizeList);
            }
            if (profileUrl != null) {
                cv.put("profileurl", profileUrl);
            }
            cv.put("dailylimit", dailyLimit);
            cv.put("activedflag", activeFlag);
            if (isExisted) {
                if (db.update("myadkregistry", cv, "productid=" + productId, null) <= 0) {
                }
            } else {
                if (db.insert("myadkregistry", null, cv) < 0L) {
                }
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
