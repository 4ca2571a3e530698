/*
 * Keeps per-product counters in myadkregistry and the product's rows in mytraces, using a writable
 * database fetched on every call from the shared helper and the held application Context. The
 * three on… methods each add to one counter with a single UPDATE, so the increment happens inside
 * SQLite rather than as a read and write in Java. onProductDeleted first deletes the traces, then
 * sets all three counters back to zero. AppContextHolder.setContext must run before any method
 * here.
 */
package com.lanrivex.adscast.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.lanrivex.adscast.provider.DatabaseHelper;
import com.lanrivex.adscast.utils.AppContextHolder;

/**
 * Per-product bookkeeping, kept with the product's row in "myadkregistry": how many forms were
 * inserted, experienced and traced. A product without a row counts nothing.
 */
public final class ProductDbOps {

    /**
     * Fetched again on each call; SQLiteOpenHelper hands back the database it already opened while
     * the helper is unchanged.
     */
    private static SQLiteDatabase db() {
        return DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext()).getWritableDatabase();
    }

    private static void bump(String column, long productId, int n) {
        // The column name is pasted into the SQL text because a bound parameter can only stand for
        // a value, so only the fixed names passed in this class reach it. With formsinserted at 3
        // and n = 2 the row becomes 5. When no row has that productid, nothing changes and no
        // error is raised.
        db().execSQL("UPDATE myadkregistry SET " + column + "=" + column + "+? WHERE productid=?",
                new Object[] { n, productId });
    }

    public static void onFormInserted(long productId, int n) {
        bump("formsinserted", productId, n);
    }

    public static void onExperienced(long productId) {
        bump("experiences", productId, 1);
    }

    public static void onTraceChanged(long productId) {
        bump("tracechanges", productId, 1);
    }

    /**
     * Deletes the product's traces: 0, or -19 when the database fails.
     */
    public static int clearProductRecords(long productId) {
        try {
            // Removes every mytraces row of the product; a product with no traces still returns 0.
            db().delete("mytraces", "productid=?", new String[] { String.valueOf(productId) });
        }
        catch(Exception x) {
            // Any failure, including one while opening the database, is printed and turned into
            // -19 instead of being thrown.
            x.printStackTrace();
            return -19;
        }
        return 0;
    }

    /**
     * Clears the product's traces and counters; its row stays.
     */
    public static void onProductDeleted(long productId) {
        // The counters below are reset whatever this returns.
        clearProductRecords(productId);
        ContentValues value = new ContentValues();
        value.put("formsinserted", 0);
        value.put("experiences", 0);
        value.put("tracechanges", 0);
        // Updating instead of deleting keeps the registry row with its sizelist, profileurl and
        // limits, so later bump calls still find it.
        db().update("myadkregistry", value, "productid=?", new String[] { String.valueOf(productId) });
    }
}
