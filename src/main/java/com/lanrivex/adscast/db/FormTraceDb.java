/*
 * Stores and queries ad forms, their usage counts and their view traces in the app's SQLite
 * database, through the shared DatabaseHelper instance. Forms live in the "myforms" table and are
 * keyed by product id, group id and form id; group 1 holds the forms being served and activateForm
 * copies a form into group 2. Traces go to "mytraces" and upgrade notices to "myupgrade". Most
 * methods return 0 on success, -1 when nothing matched, -6 for a null argument, -11 when the
 * record already exists and -19 when the database call fails. Two different locks are used: the
 * tlock object and, for the synchronized methods, the FormTraceDb class monitor, and neither
 * excludes the other.
 */
package com.lanrivex.adscast.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrivex.adscast.db.utils.FormDbUtils;
import com.lanrivex.adscast.db.utils.FormKey;
import com.lanrivex.adscast.notify.Notifier;
import com.lanrivex.adscast.provider.DatabaseHelper;
import com.lanrivex.adscast.utils.AppContextHolder;
import com.lanrivex.adscast.utils.ConfigManager;
import com.lanrivex.adscast.utils.FormGroup;
import com.lanrivex.adscast.utils.FormInfo;
import com.lanrivex.adscast.utils.FormItem;
import com.lanrivex.adscast.utils.IdGenerator;
import com.lanrivex.adscast.utils.PolicyMode;
import com.lanrivex.adscast.utils.SequenceCounter;
import com.lanrivex.adscast.utils.SessionManager;
import com.lanrivex.adscast.utils.TraceInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Has only static members, so it is used without creating an instance.
 */
public final class FormTraceDb {

    /**
     * Held around FormDbUtils insert and update calls and around the lookup query in findForm;
     * methods declared synchronized lock the class object instead, so they do not wait on this
     * lock.
     */
    private static Object tlock = new Object();

    /**
     * Inserts under tlock and, only when the returned row id is not negative, tells ProductDbOps
     * that one form was added to the product. The notification runs after the lock is released.
     */
    public static long insertForm(FormInfo form) {
        long rowid;
        synchronized(tlock) {
            rowid = FormDbUtils.insertForm(form);
        }
        // A row id of 0 counts as inserted here, while activateForm, which calls
        // FormDbUtils.insertForm directly, requires a positive id.
        if(rowid >= 0) {
            ProductDbOps.onFormInserted(form.productId, 1);
        }
        return rowid;
    }

    /**
     * A productId of 0 or below drops the product filter, so productId 7 with groupId 1 gives
     * "productid=7 AND groupid=1" while productId 0 gives "groupid=1". Any query failure is only
     * printed and yields 0, the same as an empty result.
     */
    public static int countForms(long productId, int groupId) {
        Context context = AppContextHolder.getInstance().getContext();
        String where = "";
        if(productId > 0) {
            where = where + "productid=" + productId;
            where = where + " AND ";
        }
        where = where + "groupid=" + groupId;
        Cursor c = null;
        int formcount = 0;
        try {
            DatabaseHelper db = DatabaseHelper.getInstance(context);
            // Every column is fetched, but only the row count of the cursor is used.
            c = db.getReadableDatabase().query("myforms", null, where, null, null, null, null);
            if(c != null) {
                formcount = c.getCount();
            }
        }
        catch(Exception x) {
            x.printStackTrace();
        }
        finally {
            if(c != null) {
                c.close();
            }
        }
        return formcount;
    }

    /**
     * Returns the first row matching the full key, or null, after applying the daily rollover:
     * when the stored day differs from today the per-day fields are reset and written back, so the
     * caller always receives the already-reset form.
     */
    public static FormInfo findForm(FormKey key) {
        Context context = AppContextHolder.getInstance().getContext();
        String where = "";
        where = where + "productid=" + key.productId;
        where = where + " AND ";
        where = where + "groupid=" + key.groupId;
        where = where + " AND ";
        where = where + "formid=" + key.formId;
        Cursor c = null;
        FormInfo form = null;
        long rowid = -1;
        synchronized(tlock) {
            try {
                DatabaseHelper db = DatabaseHelper.getInstance(context);
                c = db.getReadableDatabase().query("myforms", null, where, null, null, null, null);
                if(c != null) {
                    if(c.moveToFirst()) {
                        form = FormDbUtils.readForm(c);
                        // The row id is kept so the rollover write can target this exact row; a
                        // form without a positive row id is returned without the check.
                        rowid = c.getLong(c.getColumnIndex("_id"));
                    }
                }
            }
            catch(Exception x) {
                x.printStackTrace();
            }
            finally {
                if(c != null) {
                    c.close();
                }
            }
        }
        long today = System.currentTimeMillis();
        Date dt = new Date(today);
        if(form != null && rowid > 0) {
            // Compares year, month and day of month from the default time zone, so a form last
            // touched late yesterday is reset on the first lookup today, while one touched earlier
            // today is left alone.
            if(form.day.getYear() != dt.getYear() || form.day.getMonth() != dt.getMonth() || form.day.getDate() != dt.getDate()) {
                form.day = dt;  //new day
                form.inlineSequence = -1;
                form.todayTimes = 0;
                synchronized(tlock) {
                    FormDbUtils.updateForm(rowid, form);
                }
            }
        }
        return form;
    }

    /**
     * Adds one use to a form: reads its row as ContentValues, stamps "today" with the current
     * time, increments the total and today counts, takes a new inline sequence number and writes
     * the row back with the same filter. For example, total 4 and today 1 become 5 and 2. It does
     * not compare the stored day with today; the per-day reset happens only in findForm. When no
     * row matches, nothing is written, yet the product is still notified and 0 is returned.
     */
    public static synchronized int recordExperience(FormKey key) {
        String where = "";
        where = where + "productid=" + key.productId;
        where = where + " AND ";
        where = where + "groupid=" + key.groupId;
        where = where + " AND ";
        where = where + "formid=" + key.formId;
        DatabaseHelper db = DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext());
        Cursor c = null;
        ContentValues value = null;
        try {
            c = db.getReadableDatabase().query("myforms", null, where, null, null, null, null);
            if(c != null) {
                if(c.moveToFirst()) {
                    value = FormDbUtils.cursorToValues(c);
                }
            }
        }
        catch(Exception x) {
            x.printStackTrace();
            // A failed query returns -1 before any update or notification.
            return -1;
        }
        finally {
            if(c != null) {
                c.close();
            }
        }
        if(value != null) {
            Date dt = new Date();
            value.put("today", dt.getTime());
            int times = value.getAsInteger("totaltimesexperienced");
            ++times;
            value.put("totaltimesexperienced", times);
            times = value.getAsInteger("todaytimesexperienced");
            ++times;
            value.put("todaytimesexperienced", times);
            value.put("todayinlinesequence", SequenceCounter.next());
            // Drops _id so the update writes only data columns and never the primary key.
            value.remove("_id");
            try {
                db.getWritableDatabase().update("myforms", value, where, null);
            }
            catch(Exception x) {
                // A failed update returns -19, and the product is not notified.
                x.printStackTrace();
                return -19;
            }
        }
        ProductDbOps.onExperienced(key.productId);
        return 0;
    }

    /**
     * Appends every form of the group, limited to the product when productId is above 0, to the
     * caller's list without clearing it first. Rows are read with FormInfo.readFromCursor rather
     * than FormDbUtils.readForm. If the query fails partway, the forms already added stay in the
     * list and -19 is returned.
     */
    public static synchronized int loadForms(long productId, int groupId, ArrayList forms) {
        if(forms == null) {
            return -6;  //invalid parameter
        }
        Context context = AppContextHolder.getInstance().getContext();
        int res = 0;
        String where = "";
        if(productId > 0) {
            where = where + "productid=" + productId;
            where = where + " AND ";
        }
        where = where + "groupid=" + groupId;
        Cursor c = null;
        try {
            DatabaseHelper db = DatabaseHelper.getInstance(context);
            c = db.getReadableDatabase().query("myforms", null, where, null, null, null, null);
            if(c != null) {
                if(c.moveToFirst()) {
                    do {
                        FormInfo form = new FormInfo();
                        form.readFromCursor(c);
                        forms.add(form);
                    }
                    while(c.moveToNext());
                }
            }
        }
        catch(Exception x) {
            res = -19;
            x.printStackTrace();
        }
        finally {
            if(c != null) {
                c.close();
            }
        }
        return res;
    }

    /**
     * Collects the keys of every form in the group across all products, appending to the caller's
     * list. The group id in each key comes from the parameter rather than the row, since the
     * filter guarantees they match.
     */
    public static synchronized int loadFormKeys(int groupId, ArrayList array) {
        if(array == null) {
            return -6;  //invalid parameter
        }
        int res = 0;
        String where = "";
        where = where + "groupid=" + groupId;
        Cursor c = null;
        try {
            DatabaseHelper db = DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext());
            c = db.getReadableDatabase().query("myforms", null, where, null, null, null, null);
            if(c != null) {
                if(c.moveToFirst()) {
                    do {
                        FormKey fk = new FormKey();
                        fk.productId = c.getLong(c.getColumnIndex("productid"));
                        fk.groupId = groupId;
                        fk.formId = c.getLong(c.getColumnIndex("formid"));
                        array.add(fk);
                    }
                    while(c.moveToNext());
                }
            }
        }
        catch(Exception x) {
            res = -19;
            x.printStackTrace();
        }
        finally {
            if(c != null) {
                c.close();
            }
        }
        return res;
    }

    /**
     * Turns the number of deleted rows into a status: 0 when at least one row was removed, -1 when
     * none was.
     */
    public static int deleteForm(FormKey key) {
        int num = FormDbUtils.deleteFormsByProductGroupForm(key.productId, key.groupId, key.formId);
        return num > 0 ? 0 : -1;
    }

    /**
     * Hands the form id and the caller's list to FormDbUtils.deleteFormsByFormId, which fills the
     * list, and returns 0 only when that call reports at least one row.
     */
    public static int loadFormsForProduct(long formId, ArrayList deletedForms) {
        int num = FormDbUtils.deleteFormsByFormId(formId, deletedForms);
        int res = num > 0 ? 0 : -1;
        return res;
    }

    /**
     * Deletes group-1 forms that policy no longer permits. FULLSIZE matches forms that reached
     * their total limit or whose end time has passed; BANNER matches only those past their end
     * time. The deleted forms are collected into the caller's list.
     */
    public static int loadFormsByPolicy(PolicyMode policy, ArrayList deletedForms) {
        String where = null;
        Date dt = new Date();
        if(policy == PolicyMode._POLICYMODE_FULLSIZE) {
            where = "(totaltimesexperienced>=timeslimit";
            where = where + " OR ";
            where = where + "dateend<" + dt.getTime() + ")";
        }
        else if(policy == PolicyMode._POLICYMODE_BANNER) {
            where = "dateend<" + dt.getTime();
        }
        where = where + " AND ";
        where = where + "groupid=1";
        int num = FormDbUtils.deleteFormsWhere(where, deletedForms);
        int res = num > 0 ? 0 : -1;
        return res;
    }

    /**
     * Copies a form into the active group 2. It returns -11 if the copy already exists, and it
     * makes room when the product's group-2 count has reached the configured maximum by removing
     * one group-2 form; for example, with a maximum of 3 and 3 forms present, one is removed and
     * the copy brings the count back to 3. It then loads the source form and its resource group,
     * inserts the form under group 2 and saves the resource group against the new row. The insert
     * uses FormDbUtils directly, so neither tlock nor the product insert notification is involved.
     */
    public static int activateForm(FormKey key) {
        int activeGroup = 2;
        if(FormDbUtils.hasForm(new FormKey(key.productId, activeGroup, key.formId))) {
            return -11;  //record exists
        }
        int nforms = FormTraceDb.countForms(key.productId, activeGroup);
        if(nforms >= ConfigManager.getInstance().getMaxForms()) {
            // The removal's result is ignored; the copy proceeds either way.
            FormTraceDb.removeForm(key.productId, activeGroup);
        }
        // findForm also applies the daily reset to the source form before it is copied.
        FormInfo form = FormTraceDb.findForm(key);
        if(form == null) {
            return -1;
        }
        // The resource group is found under the source group, so this lookup must run before
        // groupId is changed below.
        FormGroup group = FormTraceDb.findFormGroup(key.productId, key.groupId, form.resourceName);
        if(group == null) {
            return -1;
        }
        form.groupId = activeGroup;
        long rowid = FormDbUtils.insertForm(form);
        if(rowid <= 0) {
            return -19;
        }
        if(group.items != null) {
            // give each copied resource a fresh id and announce the change
            Iterator<FormItem> it = group.items.iterator();
            while(it.hasNext()) {
                FormItem item = it.next();
                int rid = IdGenerator.next();
                // The old key is built from the item's current locator, so the notification has to
                // be sent before the locator is overwritten with the new id.
                Notifier.send(FormGroup.buildKey(key.productId, item.locatorUri), FormGroup.buildKey(key.productId, rid));
                item.locatorUri = rid;
            }
        }
        // The saved group carries the new locators, tied to the row id of the copied form.
        if(!AdProduct.saveResourceGroup(rowid, group)) {
            return -19;
        }
        return 0;
    }

    /**
     * Checks only that a row with this key exists; usage limits and dates are not considered here,
     * unlike countAvailableForms.
     */
    public static boolean isFormAvailable(FormKey key) {
        return FormDbUtils.hasForm(key);
    }

    /**
     * Finds the form row whose resource matches the group's name and saves the group's items
     * against that row id. A missing row gives -1 and a failed save gives -19.
     */
    public static int saveFormGroup(long productId, int groupId, FormGroup group) {
        int res = 0;
        if((group == null) || (group.items == null)) {
            return -6;
        }
        long masterId = FormDbUtils.getFormIdByResource(productId, groupId, group.name);
        if(masterId < 0) {
            res = -1;
        }
        else {
            if(!AdProduct.saveResourceGroup(masterId, group)) {
                res = -19;
            }
        }
        return res;
    }

    /**
     * Returns null when no form row matches the resource name; otherwise it returns whatever
     * AdProduct loads for that row id.
     */
    public static FormGroup findFormGroup(long productId, int groupId, String groupName) {
        FormGroup group = null;
        long masterId = FormDbUtils.getFormIdByResource(productId, groupId, groupName);
        if(masterId < 0) {
            return null;
        }
        group = AdProduct.loadResourceGroup(masterId);
        return group;
    }

    /**
     * Removes a single form of the product in the given group: whichever matching row the query
     * returns first, since no ordering is requested. It returns -19 if the query fails, -1 if the
     * group is empty, and otherwise the result of deleteForm.
     */
    public static int removeForm(long productId, int groupId) {
        int res = 0;
        FormKey key = null;
        String where = "";
        where = where + "productid=" + productId;
        where = where + " AND ";
        where = where + "groupid=" + groupId;
        Cursor c = null;
        try {
            DatabaseHelper db = DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext());
            c = db.getReadableDatabase().query("myforms", null, where, null, null, null, null);
            if(c != null) {
                if(c.moveToFirst()) {
                    // Only the key is taken from the row; deleteForm then deletes every row with
                    // that key.
                    key = new FormKey();
                    key.productId = c.getLong(c.getColumnIndex("productid"));
                    key.groupId = groupId;
                    key.formId = c.getLong(c.getColumnIndex("formid"));
                }
            }
        }
        catch(Exception x) {
            res = -19;
            x.printStackTrace();
        }
        finally {
            if(c != null) {
                c.close();
            }
        }
        if(res != 0) {
            return res;
        }
        if(key == null) {
            return -1;
        }
        res = FormTraceDb.deleteForm(key);
        return res;
    }

    /**
     * Delegates entirely to AdProduct.updateResourceMimeType and returns its result unchanged.
     */
    public static int deleteFormsByCondition(int resourceId, String mimeType) {
        return AdProduct.updateResourceMimeType(resourceId, mimeType);
    }

    /**
     * A groupId of 0 or below leaves the filter null, which counts traces in every group. Failures
     * yield 0.
     */
    public static int countTraces(int groupId) {
        String where = null;
        if(groupId > 0) {
            where = "groupid=" + groupId;
        }
        int count = 0;
        Cursor c = null;
        try {
            DatabaseHelper db = DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext());
            c = db.getReadableDatabase().query("mytraces", null, where, null, null, null, null);
            if(c != null) {
                count = c.getCount();
            }
        }
        catch(Exception x) {
            x.printStackTrace();
        }
        finally {
            if(c != null) {
                c.close();
            }
        }
        return count;
    }

    /**
     * Returns the trace at zero-based position num among the group's rows, in query order, or null
     * when there are fewer rows. With num 2, the first two rows decrement num to 1 and then 0, and
     * the third row is read. A negative num returns the first row. The row's _id is not copied
     * into trace.rowId.
     */
    public static TraceInfo loadTrace(int groupId, int num) {
        String where = "groupid=" + groupId;
        TraceInfo trace = null;
        Cursor c = null;
        try {
            DatabaseHelper db = DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext());
            c = db.getReadableDatabase().query("mytraces", null, where, null, null, null, null);
            if(c != null) {
                if(c.moveToFirst()) {
                    do {
                        // The post-decrement compares the value before it is reduced, which is why
                        // num counts the rows to skip.
                        if(num-- <= 0) {
                            trace = new TraceInfo();
                            trace.productId = c.getLong(c.getColumnIndex("productid"));
                            trace.groupId = c.getInt(c.getColumnIndex("groupid"));
                            trace.formId = c.getLong(c.getColumnIndex("formid"));
                            int ival = c.getInt(c.getColumnIndex("expired"));
                            trace.expired = (ival != 0);
                            long lval = c.getLong(c.getColumnIndex("triggerviewopen"));
                            // A stored value of 0 or less leaves the field null, mirroring
                            // saveTrace, which writes only non-null dates.
                            if(lval > 0) {
                                trace.triggerViewOpen = new Date(lval);
                            }
                            lval = c.getLong(c.getColumnIndex("triggerviewclose"));
                            if(lval > 0) {
                                trace.triggerViewClose = new Date(lval);
                            }
                            lval = c.getLong(c.getColumnIndex("bannerviewopen"));
                            if(lval > 0) {
                                trace.bannerViewOpen = new Date(lval);
                            }
                            lval = c.getLong(c.getColumnIndex("bannerviewclose"));
                            if(lval > 0) {
                                trace.bannerViewClose = new Date(lval);
                            }
                            lval = c.getLong(c.getColumnIndex("bannerclickviewopen"));
                            if(lval > 0) {
                                trace.bannerClickViewOpen = new Date(lval);
                            }
                            lval = c.getLong(c.getColumnIndex("bannerclickviewclose"));
                            if(lval > 0) {
                                trace.bannerClickViewClose = new Date(lval);
                            }
                            lval = c.getLong(c.getColumnIndex("dialopen"));
                            if(lval > 0) {
                                trace.dialOpen = new Date(lval);
                            }
                            lval = c.getLong(c.getColumnIndex("dialclose"));
                            if(lval > 0) {
                                trace.dialClose = new Date(lval);
                            }
                            lval = c.getLong(c.getColumnIndex("saved"));
                            if(lval > 0) {
                                trace.saved = new Date(lval);
                            }
                            lval = c.getLong(c.getColumnIndex("webaccessed"));
                            if(lval > 0) {
                                trace.webAccessed = new Date(lval);
                            }
                            lval = c.getLong(c.getColumnIndex("sms"));
                            if(lval > 0) {
                                trace.sms = new Date(lval);
                            }
                            lval = c.getLong(c.getColumnIndex("email"));
                            if(lval > 0) {
                                trace.email = new Date(lval);
                            }
                            lval = c.getLong(c.getColumnIndex("download"));
                            if(lval > 0) {
                                trace.download = new Date(lval);
                            }
                            lval = c.getLong(c.getColumnIndex("background"));
                            if(lval > 0) {
                                trace.background = new Date(lval);
                            }
                            lval = c.getLong(c.getColumnIndex("location"));
                            if(lval > 0) {
                                trace.location = new Date(lval);
                            }
                            lval = c.getLong(c.getColumnIndex("feedback"));
                            if(lval > 0) {
                                trace.feedback = new Date(lval);
                            }
                            lval = c.getLong(c.getColumnIndex("purchase"));
                            if(lval > 0) {
                                trace.purchase = new Date(lval);
                            }
                            break;  //reach target
                        }
                    }
                    while(c.moveToNext());
                }
            }
        }
        catch(Exception x) {
            x.printStackTrace();
        }
        finally {
            if(c != null) {
                c.close();
            }
        }
        return trace;
    }

    /**
     * Deletes the first num traces in query order across all groups. It collects their ids into an
     * OR filter, so with num 2 and ids 3, 8 and 9 the filter becomes "_id=3 OR _id=8". A num of 0
     * or less stops at the first row and deletes nothing.
     */
    public static int deleteTraces(int num) {
        String where = "";
        DatabaseHelper db = DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext());
        SQLiteDatabase rdb = db.getReadableDatabase();
        Cursor c = null;
        try {
            c = rdb.query("mytraces", null, "", null, null, null, null);
            if(c != null) {
                if(c.moveToFirst()) {
                    do {
                        if(num-- <= 0) {
                            break;  //reach target
                        }
                        long rowid = c.getLong(c.getColumnIndex("_id"));
                        if(where.length() == 0) {
                            where = where + "_id=" + rowid;
                        }
                        else {
                            where = where + " OR ";
                            where = where + "_id=" + rowid;
                        }
                    }
                    while(c.moveToNext());
                }
            }
        }
        catch(Exception x) {
            x.printStackTrace();
            // A failed read returns -19 before anything is deleted; an exception from the delete
            // below is not caught here and reaches the caller.
            return -19;
        }
        finally {
            if(c != null) {
                c.close();
            }
        }
        // an empty where clause would delete every trace
        if(where.length() > 0) {
            db.getWritableDatabase().delete("mytraces", where, null);
        }
        return 0;
    }

    /**
     * Writes a trace as one row, with each event time in epoch milliseconds. A trace whose rowId
     * is negative is inserted, its new row id is stored back into the object and the product is
     * notified; any other trace updates the row with that id and triggers no notification. Null
     * dates are left out of the values, so an update keeps whatever the row already holds for
     * those columns.
     */
    public static int saveTrace(TraceInfo trace) {
        int res = 0;
        if(trace == null) {
            res = -6;
        }
        else {
            SQLiteDatabase wdb = DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext()).getWritableDatabase();
            try {
                ContentValues value = new ContentValues();
                value.put("productid", trace.productId);
                value.put("groupid", trace.groupId);
                value.put("formid", trace.formId);
                value.put("expired", (trace.expired ? 1 : 0));
                if(trace.triggerViewOpen != null) {
                    value.put("triggerviewopen", trace.triggerViewOpen.getTime());
                }
                if(trace.triggerViewClose != null) {
                    value.put("triggerviewclose", trace.triggerViewClose.getTime());
                }
                if(trace.bannerViewOpen != null) {
                    value.put("bannerviewopen", trace.bannerViewOpen.getTime());
                }
                if(trace.bannerViewClose != null) {
                    value.put("bannerviewclose", trace.bannerViewClose.getTime());
                }
                if(trace.bannerClickViewOpen != null) {
                    value.put("bannerclickviewopen", trace.bannerClickViewOpen.getTime());
                }
                if(trace.bannerClickViewClose != null) {
                    value.put("bannerclickviewclose", trace.bannerClickViewClose.getTime());
                }
                if(trace.dialOpen != null) {
                    value.put("dialopen", trace.dialOpen.getTime());
                }
                if(trace.dialClose != null) {
                    value.put("dialclose", trace.dialClose.getTime());
                }
                if(trace.saved != null) {
                    value.put("saved", trace.saved.getTime());
                }
                if(trace.webAccessed != null) {
                    value.put("webaccessed", trace.webAccessed.getTime());
                }
                if(trace.sms != null) {
                    value.put("sms", trace.sms.getTime());
                }
                if(trace.email != null) {
                    value.put("email", trace.email.getTime());
                }
                if(trace.download != null) {
                    value.put("download", trace.download.getTime());
                }
                if(trace.background != null) {
                    value.put("background", trace.background.getTime());
                }
                if(trace.location != null) {
                    value.put("location", trace.location.getTime());
                }
                if(trace.feedback != null) {
                    value.put("feedback", trace.feedback.getTime());
                }
                if(trace.purchase != null) {
                    value.put("purchase", trace.purchase.getTime());
                }
                if(trace.rowId < 0) {  //insert
                    long rowid = wdb.insert("mytraces", null, value);
                    if(rowid < 0) {
                        res = -19;
                    }
                    else {
                        trace.rowId = rowid;
                        ProductDbOps.onTraceChanged(trace.productId);
                    }
                }
                else {  //update
                    int updated = wdb.update("mytraces", value, "_id=" + trace.rowId, null);
                    // An update that touches no row, for example because the row was deleted, is
                    // reported as -19.
                    if(updated <= 0) {
                        res = -19;
                    }
                }
            }
            catch(Exception x) {
                x.printStackTrace();
                res = -19;
            }
        }
        return res;
    }

    /**
     * Delegates entirely to ProductDbOps.clearProductRecords.
     */
    public static int clearProductTraces(long productid) {
        return ProductDbOps.clearProductRecords(productid);
    }

    /**
     * Counts the product's group-1 forms that SQL finds under both the daily and total limits and
     * within their start and end times, both inclusive of now, and then re-checks each with
     * FormInfo.isAvailable. The daily count is compared as stored, since the per-day reset happens
     * only in findForm. There is no catch block, so database exceptions reach the caller.
     */
    public static int countAvailableForms(long productid) {
        int count = 0;
        Context context = AppContextHolder.getInstance().getContext();
        Date dt = new Date();
        String where = "";
        where = where + "productid=" + productid;
        where = where + " AND " + "groupid=1";
        where = where + " AND " + "todaytimesexperienced<dailylimit";
        where = where + " AND " + "totaltimesexperienced<timeslimit";
        where = where + " AND " + "dateend>=" + dt.getTime();
        where = where + " AND " + "datestart<=" + dt.getTime();
        Cursor cursor = null;
        try {
            DatabaseHelper db = DatabaseHelper.getInstance(context);
            cursor = db.getReadableDatabase().query("myforms", null, where, null, null, null, null);
            if(cursor != null) {
                if(cursor.moveToFirst()) {
                    do {
                        FormInfo form = FormDbUtils.readForm(cursor);
                        if(form != null) {
                            if(form.isAvailable()) {
                                count++;
                            }
                        }
                    }
                    while(cursor.moveToNext());
                }
            }
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Always inserts a new row. It stamps the current time as the download time, stores only the
     * non-null strings and starts dirtytimes at 0; failures return -19.
     */
    public static int saveUpgrade(String version, String url, String description, String policy) {
        int res = 0;
        try {
            DatabaseHelper db = DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext());
            ContentValues value = new ContentValues();
            Date dt = new Date();
            value.put("datedownload", dt.getTime());
            if(version != null) {
                value.put("version", version);
            }
            if(url != null) {
                value.put("downloadurl", url);
            }
            if(description != null) {
                value.put("description", description);
            }
            if(policy != null) {
                value.put("strategy", policy);
            }
            value.put("dirtytimes", 0);
            long id = db.getWritableDatabase().insert("myupgrade", null, value);
            if(id < 0) {
                res = -19;
            }
        }
        catch(Exception x) {
            x.printStackTrace();
            res = -19;
        }
        return res;
    }

    /**
     * For each form row of the product, or every row when productId is 0 or below, it deletes by
     * the product id parameter together with that row's group and form ids. It always returns 0,
     * and failures are only printed.
     */
    public static int rebuildProductForms(long productId) {
        String where = null;
        if(productId > 0) {
            where = "productid=" + productId;
        }
        Cursor c = null;
        try {
            DatabaseHelper db = DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext());
            c = db.getReadableDatabase().query("myforms", null, where, null, null, null, null);
            if(c != null) {
                if(c.moveToFirst()) {
                    do {
                        int gid = c.getInt(c.getColumnIndex("groupid"));
                        long fid = c.getLong(c.getColumnIndex("formid"));
                        FormDbUtils.deleteFormsByProductGroupForm(productId, gid, fid);
                    }
                    while(c.moveToNext());
                }
            }
        }
        catch(Exception x) {
            x.printStackTrace();
        }
        finally {
            if(c != null) {
                c.close();
            }
        }
        return 0;
    }

    /**
     * Deletes the product's forms, resets the session and clears its cache, then calls
     * onProductDeleted for every product the ProductDao reports, not only the one passed in. It
     * always returns 0.
     */
    public static int resetProduct(long productid) {
        FormTraceDb.rebuildProductForms(productid);
        SessionManager.getInstance().resetSession();
        SessionManager.getInstance().clearCache();
        ProductDao dao = new ProductDao();
        for(int i = 0; i < ProductDao.getProductCount(); ++i) {
            AdProduct product = dao.getProductAt(i);
            if(product != null) {
                ProductDbOps.onProductDeleted(product.productId);
            }
        }
        return 0;
    }
}
