/*
 * Access layer over "myadkregistry" that saves and finds AdProduct records by product id, tests
 * whether one exists, counts rows and fetches the record at a position. Saving and loading
 * delegate to AdProduct.save, loadByProductId and fromCursor. Existence and counting query the
 * table directly through the DatabaseHelper singleton. Each method closes its cursor and turns
 * exceptions into false, 0 or null.
 */
package com.lanrivex.adscast.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrivex.adscast.provider.DatabaseHelper;
import com.lanrivex.adscast.utils.AppContextHolder;

public final class ProductDao {

    //保存对象
    public final void saveProduct(long productId, String sizeList) {
        (new AdProduct(this, productId, sizeList)).save();
    }

    //根据Id查询
    public final AdProduct findProduct(long productId) {
        AdProduct product = new AdProduct(this);
        // loadByProductId fills the new object; null means no row was read.
        return !product.loadByProductId(productId) ? null : product;
    }

    /**
     * With a non-positive productId the filter is empty, so this reports whether the table has any
     * row at all. AdProduct.save relies on the result to choose between update and insert.
     */
    public static boolean hasProduct(long productId) {
        String conditions = null;
        if (productId > 0L) {
            conditions = "productid=" + productId;
        } else {
            conditions = "";
        }

        DatabaseHelper dbHelper = DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = null;

        try {
            cursor = db.query("myadkregistry", null, conditions, null, null, null, null);
            return cursor != null && cursor.moveToFirst();
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static int getProductCount() {
        int count = 0;
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("myadkregistry", null, null, null, null, null, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Walks an unordered full-table cursor. For example, index 2 on a two-row table moves past
     * both rows, moveToNext then fails, and null is returned.
     */
    public final AdProduct getProductAt(int index) {

        DatabaseHelper dbHelper = DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        AdProduct adProduct = null;
        Cursor cursor = null;
        try {
            cursor = db.query("myadkregistry", null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int i = index;
                // 前进到第 index 行，行数不足时返回 null
                while (true) {
                    // A negative index never reaches zero here, so the loop runs to the last row
                    // and returns null.
                    if (i-- == 0) {
                        adProduct = new AdProduct(this);
                        adProduct.fromCursor(cursor);
                        break;
                    }
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return adProduct;
    }

}
