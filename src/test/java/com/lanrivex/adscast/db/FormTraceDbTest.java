/*
 * Tests FormTraceDb's static storage of forms, their resource groups, traces, upgrade records and
 * product registry, plus ProductDao, against the SQLite database that Robolectric runs. Helper
 * methods build FormInfo and FormGroup objects and empty downloaded files. The tests then check
 * results through FormTraceDb's own finders and counters, and also by counting rows straight from
 * its tables (myforms, myresources, myadkregistry and the tables keyed by masterid). Group 1 holds
 * plain forms and group 2 the copies made by activateForm. Most calls return 0 on success and a
 * negative code the tests pin down for null, missing or exhausted input.
 */
package com.lanrivex.adscast.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.lanrivex.adscast.db.utils.FormKey;
import com.lanrivex.adscast.notify.Notifier;
import com.lanrivex.adscast.provider.DatabaseHelper;
import com.lanrivex.adscast.utils.AppContextHolder;
import com.lanrivex.adscast.utils.BoardInfo;
import com.lanrivex.adscast.utils.FormGroup;
import com.lanrivex.adscast.utils.FormInfo;
import com.lanrivex.adscast.utils.FormItem;
import com.lanrivex.adscast.utils.PolicyMode;
import com.lanrivex.adscast.utils.TimePattern;
import com.lanrivex.adscast.utils.TraceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric gives a working SQLiteDatabase and records sent broadcasts, which the activation
 * test reads through shadowOf.
 */
@RunWith(RobolectricTestRunner.class)
public class FormTraceDbTest {

    /**
     * 24 * 3600 * 1000 = 86,400,000 ms; the long suffix keeps the product in long arithmetic.
     */
    static final long DAY = 24L * 3600 * 1000;

    Application app;

    /**
     * The application is put into AppContextHolder before any FormTraceDb or ProductDao call, so
     * every test runs with the Robolectric application as that context.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.getInstance().setContext(app);
    }

    SQLiteDatabase db() {
        return DatabaseHelper.getInstance(app).getReadableDatabase();
    }

    /**
     * Counts rows of a raw table matching a SQL where clause, or all rows when it is null; used to
     * see what FormTraceDb wrote past its own API.
     */
    long rows(String table, String where) {
        return DatabaseUtils.queryNumEntries(db(), table, where);
    }

    /**
     * A form valid right now: its date window runs from one day before to one day after the
     * current time. With dailyLimit 1, a single recorded experience uses up today's allowance.
     * resourceName "res" + formId is what group() names must match, e.g. "res100" for form 100.
     */
    FormInfo form(long productId, int groupId, long formId) {
        FormInfo form = new FormInfo();
        form.productId = productId;
        form.groupId = groupId;
        form.formId = formId;
        form.timesLimit = 10;
        form.dailyLimit = 1;
        form.dateStart = System.currentTimeMillis() - DAY;
        form.dateEnd = System.currentTimeMillis() + DAY;
        form.resourceName = "res" + formId;
        return form;
    }

    /**
     * Adds one row to each child table that deleteForm must clear: a board, a trigger value of 2
     * and a time pattern.
     */
    FormInfo fullForm(long productId, long formId) {
        FormInfo form = form(productId, 1, formId);
        form.board = new BoardInfo();
        form.board.phone = "12345";
        form.board.background = true;
        form.triggerOnMoment = 2;
        form.timePatterns = new ArrayList<TimePattern>();
        TimePattern all = new TimePattern();
        // 24 * 60 = 1440, the minutes in a day, so the pattern ends at the end of the day.
        all.timeEnd = 24 * 60;
        form.timePatterns.add(all);
        return form;
    }

    /**
     * formId is set to the name, so group("res100", 5) attaches to the form whose resourceName is
     * "res100". Its one item has completeness 1 and locator 5, which downloaded() and the
     * broadcast keys also use.
     */
    FormGroup group(String name, int locator) {
        FormGroup group = new FormGroup();
        group.name = name;
        group.formId = name;
        FormItem item = new FormItem(group);
        item.name = "banner";
        item.mimeType = "image/png";
        item.locatorUri = locator;
        item.completeness = 1;
        group.addItem(item);
        return group;
    }

    /**
     * The file sits where FormGroup.getResourceDir() and buildKey(productId, locator) put it, so
     * FormTraceDb can find it for the same product and locator. The parent directories are made
     * first because createNewFile fails without them.
     */
    File downloaded(long productId, int locator) throws Exception {
        File file = new File(FormGroup.getResourceDir(), FormGroup.buildKey(productId, locator));
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    @Test
    public void insertedFormIsFoundWithItsBoardTriggerAndPatterns() {
        // The returned row id is the masterid under which the board, trigger and pattern rows are
        // stored.
        long row = FormTraceDb.insertForm(fullForm(7, 100));
        assertTrue(row > 0);
        FormInfo found = FormTraceDb.findForm(new FormKey(7, 1, 100));
        assertEquals("res100", found.resourceName);
        assertEquals("12345", found.board.phone);
        assertTrue(found.board.background);
        assertEquals(2, found.triggerOnMoment);
        assertEquals(24 * 60, found.timePatterns.get(0).timeEnd);
        // A formId that was never inserted gives null rather than an empty form.
        assertNull(FormTraceDb.findForm(new FormKey(7, 1, 101)));

        FormTraceDb.insertForm(form(8, 1, 200));
        FormTraceDb.insertForm(form(7, 2, 300));
        assertEquals(1, FormTraceDb.countForms(7, 1));
        // Product 0 counts group 1 across all products: 7/100 and 8/200 give 2, while 7/300 is
        // left out because it is in group 2.
        assertEquals(2, FormTraceDb.countForms(0, 1));
        ArrayList forms = new ArrayList();
        assertEquals(0, FormTraceDb.loadForms(7, 1, forms));
        assertEquals(1, forms.size());
        assertEquals(100, ((FormInfo) forms.get(0)).formId);
        ArrayList activated = new ArrayList();
        assertEquals(0, FormTraceDb.loadForms(7, 2, activated));
        assertEquals(1, activated.size());
        assertEquals(300, ((FormInfo) activated.get(0)).formId);
        assertEquals(2, ((FormInfo) activated.get(0)).groupId);
        ArrayList keys = new ArrayList();
        // loadFormKeys takes no product, so both group-1 forms (7/100 and 8/200) come back.
        assertEquals(0, FormTraceDb.loadFormKeys(1, keys));
        assertEquals(2, keys.size());
        assertTrue(FormTraceDb.isFormAvailable(new FormKey(8, 1, 200)));
        // Availability depends on the group too: 8/2/200 was never inserted.
        assertFalse(FormTraceDb.isFormAvailable(new FormKey(8, 2, 200)));
        // A null output list is refused with -6 instead of being filled.
        assertEquals(-6, FormTraceDb.loadForms(7, 1, null));
        assertEquals(-6, FormTraceDb.loadFormKeys(1, null));
    }

    @Test
    public void findingAFormOnANewDayResetsTodaysCounters() {
        FormInfo old = form(7, 1, 100);
        // On the 20th this gives the 13th, and on the 3rd the 10th. The day is always in the range
        // 1 to 31 of the same month, so the stored day differs from today only in the date.
        old.day = new Date(System.currentTimeMillis() + (new Date().getDate() > 7 ? -7 : 7) * DAY);  // same weekday and month
        old.todayTimes = 3;
        // The reset must also bring this value back, to -1, not just the day counter.
        old.inlineSequence = 4;
        FormTraceDb.insertForm(old);
        FormInfo today = form(7, 1, 101);
        today.todayTimes = 3;
        FormTraceDb.insertForm(today);

        FormInfo found = FormTraceDb.findForm(new FormKey(7, 1, 100));
        assertEquals(0, found.todayTimes);
        assertEquals(-1, found.inlineSequence);
        // A second lookup still gives 0, so the reset does not depend on the first lookup's
        // returned object.
        assertEquals(0, FormTraceDb.findForm(new FormKey(7, 1, 100)).todayTimes);
        // The reset is written back to myforms: the row now has 0 times and a today value within
        // the last day.
        assertEquals(1, rows("myforms", "formid=100 AND todaytimesexperienced=0 AND today>" + (System.currentTimeMillis() - DAY)));
        // A form already stamped with today keeps its count, so only the stale form was reset.
        assertEquals(3, FormTraceDb.findForm(new FormKey(7, 1, 101)).todayTimes);
    }

    @Test
    public void deletingAFormTakesItsBoardTriggerPatternsResourcesAndFiles() throws Exception {
        long row = FormTraceDb.insertForm(fullForm(7, 100));
        // The group must be saved after the form exists, as the resource test shows with its -1
        // when no form is there.
        assertEquals(0, FormTraceDb.saveFormGroup(7, 1, group("res100", 5)));
        File file = downloaded(7, 5);

        assertEquals(0, FormTraceDb.deleteForm(new FormKey(7, 1, 100)));
        // Every child table is checked by the masterid that insertForm returned, so no orphan rows
        // remain.
        for (String table : new String[] { "myboards", "mytriggeronmoments", "mytimepatterns", "myresources" }) {
            assertEquals(table, 0, rows(table, "masterid=" + row));
        }
        assertEquals(0, rows("myforms", null));
        // Deleting the form also removes the file whose key matches the group's product 7 and
        // locator 5.
        assertFalse(file.exists());
        // A second delete finds nothing and gives -1.
        assertEquals(-1, FormTraceDb.deleteForm(new FormKey(7, 1, 100)));
    }

    @Test
    public void removalCallsTakeOnlyTheirForms() {
        // Removing from an empty table gives -1, not 0.
        assertEquals(-1, FormTraceDb.removeForm(7, 1));
        FormTraceDb.insertForm(form(7, 1, 100));
        assertEquals(0, FormTraceDb.removeForm(7, 1));
        assertEquals(0, FormTraceDb.countForms(7, 1));

        FormTraceDb.insertForm(form(7, 1, 100));
        FormTraceDb.insertForm(form(8, 1, 100));
        FormTraceDb.insertForm(form(8, 1, 101));
        ArrayList removed = new ArrayList();
        // The argument 100 is matched against the formId: 7/1/100 and 8/1/100 are both taken into
        // the list and 8/1/101 stays, so one form remains.
        assertEquals(0, FormTraceDb.loadFormsForProduct(100, removed));
        assertEquals(2, removed.size());
        // With nothing left to match, the same call gives -1.
        assertEquals(-1, FormTraceDb.loadFormsForProduct(100, removed));
        assertEquals(1, FormTraceDb.countForms(0, 1));

        FormInfo usedUp = form(8, 1, 102);
        // totalTimes equal to timesLimit (10 of 10) means the form is used up.
        usedUp.totalTimes = usedUp.timesLimit;
        FormTraceDb.insertForm(usedUp);
        FormInfo ended = form(8, 1, 103);
        ended.dateEnd = System.currentTimeMillis() - DAY;
        FormTraceDb.insertForm(ended);
        FormInfo activeUsedUp = form(8, 2, 102);
        activeUsedUp.totalTimes = activeUsedUp.timesLimit;
        FormTraceDb.insertForm(activeUsedUp);
        // The banner policy removes only the form past its dateEnd (103); the used-up 102 stays.
        assertEquals(0, FormTraceDb.loadFormsByPolicy(PolicyMode._POLICYMODE_BANNER, new ArrayList()));
        assertFalse(FormTraceDb.isFormAvailable(new FormKey(8, 1, 103)));
        assertTrue(FormTraceDb.isFormAvailable(new FormKey(8, 1, 102)));
        // The fullsize policy then removes the used-up group-1 form. The used-up copy in group 2
        // is kept, and the still-valid 8/1/101 is untouched.
        assertEquals(0, FormTraceDb.loadFormsByPolicy(PolicyMode._POLICYMODE_FULLSIZE, new ArrayList()));
        assertFalse(FormTraceDb.isFormAvailable(new FormKey(8, 1, 102)));
        assertTrue(FormTraceDb.isFormAvailable(new FormKey(8, 2, 102)));
        // A third pass finds nothing to remove and gives -1.
        assertEquals(-1, FormTraceDb.loadFormsByPolicy(PolicyMode._POLICYMODE_FULLSIZE, new ArrayList()));

        FormTraceDb.insertForm(form(9, 1, 104));
        // Only product 8's forms go; product 9's form stays. Product 0 then clears the whole
        // table.
        assertEquals(0, FormTraceDb.rebuildProductForms(8));
        assertEquals(0, FormTraceDb.countForms(8, 1));
        assertEquals(1, FormTraceDb.countForms(9, 1));
        assertEquals(0, FormTraceDb.rebuildProductForms(0));
        assertEquals(0, rows("myforms", null));
    }

    @Test
    public void experienceCountsAgainstTheDailyLimitAndPatternsFilterAvailability() {
        FormTraceDb.insertForm(fullForm(7, 100));
        FormInfo otherDay = form(7, 1, 101);
        // All seven weekday bits except today's, with getDay() 0 for Sunday. On a Wednesday (3)
        // this is 0x7F & ~0x08 = 0x77, so form 101 is off today and only form 100 counts as
        // available.
        otherDay.weekDayPattern = 0x7F & ~(1L << (new Date().getDay()));
        FormTraceDb.insertForm(otherDay);
        assertEquals(1, FormTraceDb.countAvailableForms(7));

        // Both calls succeed even though dailyLimit is 1, so recordExperience counts without
        // enforcing the limit.
        assertEquals(0, FormTraceDb.recordExperience(new FormKey(7, 1, 100)));
        assertEquals(0, FormTraceDb.recordExperience(new FormKey(7, 1, 100)));
        FormInfo found = FormTraceDb.findForm(new FormKey(7, 1, 100));
        assertEquals(2, found.totalTimes);
        assertEquals(2, found.todayTimes);
        assertTrue(found.inlineSequence > 0);
        // Form 100 now has 2 times today against a daily limit of 1, so no form of product 7 is
        // available.
        assertEquals(0, FormTraceDb.countAvailableForms(7));
    }

    @Test
    public void activationCopiesFormWithFreshAnnouncedResourceIds() {
        FormTraceDb.insertForm(fullForm(7, 100));
        FormTraceDb.saveFormGroup(7, 1, group("res100", 5));
        // Activation copies the group-1 form into group 2 together with its resource group.
        assertEquals(0, FormTraceDb.activateForm(new FormKey(7, 1, 100)));

        assertTrue(FormTraceDb.isFormAvailable(new FormKey(7, 2, 100)));
        FormGroup copy = FormTraceDb.findFormGroup(7, 2, "res100");
        int fresh = copy.items.get(0).locatorUri;
        // The copy gets a new locator, so it does not share the file key of the original.
        assertNotEquals(5, fresh);
        // The first broadcast sent carries the key change from the old locator to the new one,
        // both built with FormGroup.buildKey for product 7.
        Intent notice = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Notifier.ACTION_KEY_CHANGED, notice.getAction());
        assertEquals(FormGroup.buildKey(7, 5), notice.getStringExtra("oldkey"));
        assertEquals(FormGroup.buildKey(7, fresh), notice.getStringExtra("newkey"));
        // The original group keeps locator 5.
        assertEquals(5, FormTraceDb.findFormGroup(7, 1, "res100").items.get(0).locatorUri);

        // Activating a form that already has a group-2 copy gives -11. A missing form, or a form
        // without a saved resource group (102), gives -1.
        assertEquals(-11, FormTraceDb.activateForm(new FormKey(7, 1, 100)));
        assertEquals(-1, FormTraceDb.activateForm(new FormKey(7, 1, 101)));
        FormTraceDb.insertForm(form(7, 1, 102));
        assertEquals(-1, FormTraceDb.activateForm(new FormKey(7, 1, 102)));
    }

    @Test
    public void activationAtTheLimitRemovesAnActivatedFormFirst() {
        // Five group-2 forms fill the activated group before the new activation.
        for (int i = 0; i < 5; i++) {
            FormTraceDb.insertForm(form(7, 2, 200 + i));
        }
        FormTraceDb.insertForm(form(7, 1, 100));
        FormTraceDb.saveFormGroup(7, 1, group("res100", 5));
        assertEquals(0, FormTraceDb.activateForm(new FormKey(7, 1, 100)));
        assertEquals(5, FormTraceDb.countForms(7, 2));
        // The count stays at 5 because the first-inserted activated form, 200, was removed to make
        // room.
        assertFalse(FormTraceDb.isFormAvailable(new FormKey(7, 2, 200)));

        // Once the copy exists, a repeat activation is refused with -11 and removes nothing more.
        assertEquals(-11, FormTraceDb.activateForm(new FormKey(7, 1, 100)));
        assertEquals(5, FormTraceDb.countForms(7, 2));
    }

    @Test
    public void resourceGroupsAreSavedFoundAndMarkedByTheirFiles() throws Exception {
        // A null group gives -6, and a group with no matching form yet gives -1.
        assertEquals(-6, FormTraceDb.saveFormGroup(7, 1, null));
        assertEquals(-1, FormTraceDb.saveFormGroup(7, 1, group("res100", 5)));
        FormTraceDb.insertForm(form(7, 1, 100));
        FormGroup saved = group("res100", 5);
        // The second item keeps its default name and type and only gets locator 6, so the stored
        // group has two rows.
        FormItem second = new FormItem(saved);
        second.locatorUri = 6;
        saved.addItem(second);
        assertEquals(0, FormTraceDb.saveFormGroup(7, 1, saved));
        FormGroup found = FormTraceDb.findFormGroup(7, 1, "res100");
        assertEquals("res100", found.formId);
        assertEquals(2, found.items.size());
        assertEquals("image/png", found.items.get(0).mimeType);
        assertNull(FormTraceDb.findFormGroup(7, 1, "res999"));

        // Only locator 5 gets a file on disk.
        downloaded(7, 5);
        // Both calls return 0 and rewrite the rows for their locator to the given mime type.
        // completeness follows whether the file exists: 1 for locator 5 and 0 for locator 6.
        assertEquals(0, FormTraceDb.deleteFormsByCondition(5, "video/mp4"));
        assertEquals(0, FormTraceDb.deleteFormsByCondition(6, "video/mp4"));
        assertEquals(1, rows("myresources", "locatoruri=5 AND mimetype='video/mp4' AND completeness=1"));
        assertEquals(1, rows("myresources", "locatoruri=6 AND mimetype='video/mp4' AND completeness=0"));
    }

    @Test
    public void tracesAreInsertedUpdatedLoadedAndDeleted() {
        assertEquals(-6, FormTraceDb.saveTrace(null));
        TraceInfo trace = new TraceInfo();
        trace.productId = 7;
        trace.groupId = 1;
        trace.formId = 100;
        trace.bannerViewOpen = new Date(1000);
        // A trace with no rowId is inserted, and its new row id is written back into the object.
        assertEquals(0, FormTraceDb.saveTrace(trace));
        assertTrue(trace.rowId > 0);
        trace.expired = true;
        trace.bannerViewClose = new Date(2000);
        // With rowId set, the same object updates its row in place, so the count stays 1.
        assertEquals(0, FormTraceDb.saveTrace(trace));
        assertEquals(1, FormTraceDb.countTraces(1));
        // loadTrace takes a group and a position within it. Dates stored as millisecond values
        // come back equal, and unset dates come back as null.
        TraceInfo loaded = FormTraceDb.loadTrace(1, 0);
        assertTrue(loaded.expired);
        assertEquals(1000, loaded.bannerViewOpen.getTime());
        assertEquals(2000, loaded.bannerViewClose.getTime());
        assertNull(loaded.dialOpen);
        assertNull(FormTraceDb.loadTrace(1, 1));
        trace.rowId = 999;
        // Updating a row id that does not exist gives -19.
        assertEquals(-19, FormTraceDb.saveTrace(trace));

        TraceInfo other = new TraceInfo();
        other.productId = 8;
        other.groupId = 2;
        FormTraceDb.saveTrace(other);
        FormTraceDb.saveTrace(new TraceInfo());
        // Group 0 counts traces of all groups, including the one with default fields.
        assertEquals(3, FormTraceDb.countTraces(0));
        // Clearing product 8 takes its group-2 trace, and deleteTraces(1) then takes the group-1
        // trace. Only the default-field trace is left.
        assertEquals(0, FormTraceDb.clearProductTraces(8));
        assertEquals(0, FormTraceDb.countTraces(2));
        assertEquals(0, FormTraceDb.deleteTraces(1));
        assertEquals(1, FormTraceDb.countTraces(0));
    }

    @Test
    public void upgradeIsRecorded() {
        // A null description is stored as NULL, and the dirty counter starts at 0.
        assertEquals(0, FormTraceDb.saveUpgrade("2.0", "http://localhost/u.apk", null, "force"));
        Cursor c = db().query("myupgrade", null, null, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("2.0", c.getString(c.getColumnIndex("version")));
        assertNull(c.getString(c.getColumnIndex("description")));
        assertEquals(0, c.getInt(c.getColumnIndex("dirtytimes")));
        c.close();
    }

    @Test
    public void productsAreSavedFoundAndReset() {
        ProductDao dao = new ProductDao();
        assertFalse(ProductDao.hasProduct(7));
        dao.saveProduct(7, "320x50");
        dao.saveProduct(8, "480x80");
        // Saving product 8 again replaces its size list instead of adding a row, so there are
        // still 2 products.
        dao.saveProduct(8, "728x90");
        assertTrue(ProductDao.hasProduct(7));
        assertEquals(2, ProductDao.getProductCount());
        assertEquals("728x90", dao.findProduct(8).sizeList);
        assertNull(dao.findProduct(9));
        // Position 1 is the second product saved. A position past the end gives null.
        assertEquals(8, dao.getProductAt(1).productId);
        assertNull(dao.getProductAt(2));

        FormTraceDb.insertForm(form(7, 1, 100));
        FormTraceDb.recordExperience(new FormKey(7, 1, 100));
        TraceInfo trace = new TraceInfo();
        trace.productId = 8;
        FormTraceDb.saveTrace(trace);
        // The registry row of product 7 has counted one inserted form and one experience.
        assertEquals(1, rows("myadkregistry", "productid=7 AND formsinserted=1 AND experiences=1"));
        // Resetting product 7 removes its forms but also every trace, including product 8's. It
        // zeroes the counters of both registry rows while keeping the rows.
        assertEquals(0, FormTraceDb.resetProduct(7));
        assertEquals(0, FormTraceDb.countForms(7, 1));
        assertEquals(0, FormTraceDb.countTraces(0));
        assertEquals(2, rows("myadkregistry", "formsinserted=0 AND experiences=0 AND tracechanges=0"));
    }
}
