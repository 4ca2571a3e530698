/*
 * Creates and opens adscast.db at schema version 1 through one shared helper. getInstance turns
 * any Context into its application Context and replaces the helper only when that Context is a
 * different object, closing the old helper first. onCreate builds all eight tables when the file
 * is first opened. Forms link to traces and registry rows through productid, groupid and formid,
 * while boards, time patterns, trigger moments and resources carry a masterid. Because the version
 * is fixed at 1 and onUpgrade is empty, onCreate is the only place the tables are ever made.
 */
package com.lanrivex.adscast.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The library's database: one helper for the application Context it was made with.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "adscast.db";

    /**
     * Shared by every caller; it is read and replaced only inside the synchronized getInstance.
     */
    private static DatabaseHelper instance;

    /**
     * The application Context this helper was built with, compared by identity in getInstance.
     */
    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A new helper is made on the first call, and again whenever the application Context is a
        // different object from the stored one.
        if(instance == null || instance.context != app) {
            if(instance != null) {
                // Closing the old helper also closes the database it had opened, before the
                // replacement is created.
                instance.close();
            }
            instance = new DatabaseHelper(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // trigger is quoted because TRIGGER is an SQL keyword; FormInfo writes and reads it under
        // the same name.
        db.execSQL("CREATE TABLE myforms (_id INTEGER PRIMARY KEY AUTOINCREMENT, productid INTEGER, groupid INTEGER,"
                + " formid INTEGER, priority INTEGER, \"trigger\" INTEGER, datedownload INTEGER, datestart INTEGER,"
                + " dateend INTEGER, today INTEGER, timeslimit INTEGER, dailylimit INTEGER, monthdaypattern INTEGER,"
                + " weekdaypattern INTEGER, totaltimesexperienced INTEGER, todaytimesexperienced INTEGER,"
                + " todayinlinesequence INTEGER, resourceid TEXT, boardoption INTEGER)");
        db.execSQL("CREATE TABLE myboards (_id INTEGER PRIMARY KEY AUTOINCREMENT, masterid INTEGER, buzitype INTEGER,"
                + " buzitoken TEXT, description TEXT, phone TEXT, sms TEXT, fax TEXT, emailaddress TEXT, webportal TEXT,"
                + " download TEXT, background INTEGER, latitude REAL, longitude REAL, feedback TEXT, purchase TEXT)");
        db.execSQL("CREATE TABLE mytimepatterns (_id INTEGER PRIMARY KEY AUTOINCREMENT, masterid INTEGER,"
                + " timestart INTEGER, timeend INTEGER)");
        db.execSQL("CREATE TABLE mytriggeronmoments (_id INTEGER PRIMARY KEY AUTOINCREMENT, masterid INTEGER,"
                + " triggeronmoment INTEGER)");
        db.execSQL("CREATE TABLE myresources (_id INTEGER PRIMARY KEY AUTOINCREMENT, masterid INTEGER, resourceid TEXT,"
                + " name TEXT, mimetype TEXT, weburi TEXT, imagewidth INTEGER, imageheight INTEGER, locatoruri INTEGER,"
                + " description TEXT, completeness INTEGER)");
        // The three counters default to 0, so a newly inserted registry row can be bumped by
        // ProductDbOps straight away.
        db.execSQL("CREATE TABLE myadkregistry (_id INTEGER PRIMARY KEY AUTOINCREMENT, productid INTEGER, sizelist TEXT,"
                + " profileurl TEXT, dailylimit INTEGER, activedflag INTEGER, formsinserted INTEGER DEFAULT 0,"
                + " experiences INTEGER DEFAULT 0, tracechanges INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE mytraces (_id INTEGER PRIMARY KEY AUTOINCREMENT, productid INTEGER, groupid INTEGER,"
                + " formid INTEGER, expired INTEGER, triggerviewopen INTEGER, triggerviewclose INTEGER,"
                + " bannerviewopen INTEGER, bannerviewclose INTEGER, bannerclickviewopen INTEGER,"
                + " bannerclickviewclose INTEGER, dialopen INTEGER, dialclose INTEGER, saved INTEGER, webaccessed INTEGER,"
                + " sms INTEGER, email INTEGER, download INTEGER, background INTEGER, location INTEGER, feedback INTEGER,"
                + " purchase INTEGER)");
        db.execSQL("CREATE TABLE myupgrade (_id INTEGER PRIMARY KEY AUTOINCREMENT, datedownload INTEGER, version TEXT,"
                + " downloadurl TEXT, description TEXT, strategy TEXT, dirtytimes INTEGER)");
    }

    /**
     * With the version fixed at 1, SQLiteOpenHelper has no older version to upgrade from, so this
     * is never called.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
