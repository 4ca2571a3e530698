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
import java.util.Objects;

public class AdProduct {

    private ProductDao registry;

    public long productId;

    public String sizeList;

    public String profileUrl;

    public int dailyLimit;

    //有效标志
    private int activeFlag;

    public AdProduct() {
    }

    public AdProduct(ProductDao productdao) {

        registry = productdao;
        productId = -1L;
        sizeList = null;
        profileUrl = null;
        dailyLimit = 0;
        activeFlag = 0;
    }

    public AdProduct(ProductDao productdao, long l, String s) {

        registry = productdao;
        productId = -1L;
        sizeList = null;
        profileUrl = null;
        dailyLimit = 0;
        activeFlag = 0;
        productId = l;
        sizeList = s;
    }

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
                        if (formGroup == null) {
                            formGroup = new FormGroup();
                            formGroup.formId = cursor.getString(cursor
                                    .getColumnIndex("resourceid"));
                        }
                        formItem = new FormItem(Objects.requireNonNull(formGroup));
                        formItem.name = cursor.getString(cursor.getColumnIndex("name"));
                        formItem.mimeType = cursor.getString(cursor.getColumnIndex("mimetype"));
                        formItem.webUri = cursor.getString(cursor.getColumnIndex("weburi"));
                        formItem.imageWidth = cursor.getInt(cursor
                                .getColumnIndex("imagewidth"));
                        formItem.imageHeight = cursor.getInt(cursor
                                .getColumnIndex("imageheight"));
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
                    FormItem formItem = (FormItem) formGroup.items.get(i);
                    ContentValues cv = new ContentValues();
                    cv.put("masterid", Long.valueOf(masterId));
                    cv.put("resourceid", formItem.group.formId);
                    cv.put("name", formItem.name);
                    cv.put("mimetype", formItem.mimeType);
                    cv.put("imagewidth", Integer.valueOf(formItem.imageWidth));
                    cv.put("imageheight", Integer.valueOf(formItem.imageHeight));
                    cv.put("locatoruri", Integer.valueOf(formItem.locatorUri));
                    cv.put("weburi", formItem.webUri);
                    cv.put("description", formItem.description);
                    cv.put("completeness", Integer.valueOf(formItem.completeness));
                    cvList[i] = cv;
                }

            }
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

    public static int deleteResources(long l) {
        int i = 0;
        if (l > 0L) {
            deleteResourceFiles(l);
            String s = "masterid=" + l;
            try {
                DatabaseHelper databasehelper = DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext());
                SQLiteDatabase sqlitedatabase = databasehelper.getWritableDatabase();
                i = ((SQLiteDatabase) (sqlitedatabase)).delete("myresources", s, null);
            } catch (Exception exception1) {
                exception1.printStackTrace();
            }
        }

        return i;
    }

    public static int updateResourceMimeType(int i, String s) {
        int j = 0;
        DatabaseHelper databasehelper;
        SQLiteDatabase sqlitedatabase;
        Cursor cursor;
        String s1;
        ContentValues contentvalues;
        FormKey formkey;
        databasehelper = DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext());
        sqlitedatabase = databasehelper.getReadableDatabase();
        s1 = "locatoruri=" + i;
        contentvalues = null;
        cursor = null;
        try {
            cursor = sqlitedatabase.query("myresources", null, s1, null,
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                contentvalues = toContentValues(cursor);
                contentvalues.put("mimetype", s);
                formkey = FormDbUtils.getForm(contentvalues.getAsLong("masterid").longValue());
                if (formkey != null) {
                    if (!TextUtils.isEmpty(FormGroup.getResourcePath(formkey.productId,
                            i))) {
                        contentvalues.put("completeness", Integer.valueOf(1));
                    } else {
                        contentvalues.put("completeness", Integer.valueOf(0));
                    }
                } else {
                    contentvalues = null;
                }
            }
        } catch (Exception exception1) {
            exception1.printStackTrace();
            return -19;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (contentvalues != null) {
            sqlitedatabase = databasehelper.getWritableDatabase();
            if (sqlitedatabase.update("myresources", contentvalues, s1, null) <= 0) {
                j = -19;
            } else {
                j = 0;
            }
        }

        return j;
    }

    public static long getProductIdByRow(long l) {
        long l1;
        Cursor cursor;
        l1 = -1L;
        cursor = null;
        String s = "_id=" + l;
        try {
            DatabaseHelper databasehelper = DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext());
            SQLiteDatabase sqlitedatabase = databasehelper.getReadableDatabase();
            cursor = sqlitedatabase.query("myforms", null, s, null,
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                l1 = cursor.getLong(cursor.getColumnIndex("productid"));
            }
        } catch (Exception exception1) {
            exception1.printStackTrace();
            return -1L;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return l1;
    }

    public static boolean deleteResourceFiles(long l) {
        DatabaseHelper databasehelper;
        SQLiteDatabase sqlitedatabase;
        long l1;
        String s;
        Cursor cursor;

        boolean deleteResourceFileOk = false;
        l1 = getProductIdByRow(l);
        if (l1 == -1L) {
            return deleteResourceFileOk;
        }
        s = "masterid=" + l;
        cursor = null;
        try {
            databasehelper = DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext());
            sqlitedatabase = databasehelper.getReadableDatabase();
            cursor = sqlitedatabase.query("myresources", null, s, null,
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int ci = cursor.getInt(cursor.getColumnIndex("completeness"));
                    if (ci != 0) {
                        int i = cursor.getInt(cursor.getColumnIndex("locatoruri"));
                        if (i > 0) {
                            String s1 = FormGroup.getResourcePath(l1, i);
                            if (!TextUtils.isEmpty(s1)) {
                                File file = new File(s1);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                        }
                    }

                } while (cursor.moveToNext());
            }
            deleteResourceFileOk = true;
        } catch (Exception exception1) {
            exception1.printStackTrace();
            deleteResourceFileOk = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return deleteResourceFileOk;
    }

    public final boolean loadByProductId(long l) {
        String s;
        DatabaseHelper databasehelper;
        SQLiteDatabase sqlitedatabase;
        Cursor cursor;

        Boolean loadOk = false;
        s = "";
        if (l > 0L) {
            s = "productid=" + l;
        }
        databasehelper = DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext());
        sqlitedatabase = databasehelper.getReadableDatabase();
        cursor = null;
        try {
            cursor = sqlitedatabase.query("myadkregistry", null, s, null,
                    null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    fromCursor(cursor);
                    loadOk = true;
                }
            }
        } catch (Exception exception1) {
            exception1.printStackTrace();
            loadOk = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return loadOk;
    }

    public static ContentValues toContentValues(Cursor cursor) {
        ContentValues cv = new ContentValues();
        cv.put("masterid", Long.valueOf(cursor.getLong(cursor.getColumnIndex("masterid"))));
        cv.put("resourceid", cursor.getString(cursor.getColumnIndex("resourceid")));
        cv.put("mimetype", cursor.getString(cursor.getColumnIndex("mimetype")));
        cv.put("weburi", cursor.getString(cursor.getColumnIndex("weburi")));
        cv.put("imagewidth", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("imagewidth"))));
        cv.put("imageheight", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("imageheight"))));
        cv.put("locatoruri", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("locatoruri"))));
        cv.put("description", cursor.getString(cursor.getColumnIndex("description")));
        cv.put("completeness", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("completeness"))));
        return cv;
    }

    public final void fromCursor(Cursor cursor) {
        if (cursor != null) {
            productId = cursor.getLong(cursor.getColumnIndex("productid"));
            sizeList = cursor.getString(cursor.getColumnIndex("sizelist"));
            profileUrl = cursor.getString(cursor.getColumnIndex("profileurl"));
            dailyLimit = cursor.getInt(cursor.getColumnIndex("dailylimit"));
            activeFlag = cursor.getInt(cursor.getColumnIndex("activedflag"));
        }
    }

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
            cv.put("productid", Long.valueOf(productId));
            if (sizeList != null) {
                cv.put("sizelist", sizeList);
            }
            if (profileUrl != null) {
                cv.put("profileurl", profileUrl);
            }
            cv.put("dailylimit", Integer.valueOf(dailyLimit));
            cv.put("activedflag", Integer.valueOf(activeFlag));
            if (isExisted) {
                if (db.update("myadkregistry", cv, "productid=" + productId, null) <= 0) {
                }
            } else {
                if (db.insert("myadkregistry", null, cv) < 0L) {
                }
            }
        }
        catch (Exception exception1)
        {
            exception1.printStackTrace();
        }
    }
}
