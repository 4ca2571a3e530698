/*
 * Carries one scheduled form between the myforms table and the code that uses it. toContentValues
 * writes every stored field under its column name, and readFromCursor reads them back from a query
 * over the same columns. board, triggerOnMoment and timePatterns are not in that row, and neither
 * method touches them. isAvailable checks the current local time against the weekday, month-day
 * and time-of-day rules, and every rule that is set must pass.
 */
package com.lanrivex.adscast.utils;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * One form: a "myforms" row, with its board, trigger and time patterns. Dates are in ms. Bit n of
 * weekDayPattern is weekday n (0 = Sunday), bit n of monthDayPattern is day n + 1 of the month;
 * 0 allows every day.
 */
public class FormInfo {

    public long productId;

    public int groupId;

    public long formId;

    public int priority;

    public int trigger;

    public long dateDownload;

    public long dateStart;

    public long dateEnd;

    /**
     * Defaults to the moment the object is built; it is saved as ms under the today column.
     */
    public Date day = new Date();

    public int timesLimit;

    public int dailyLimit;

    public long monthDayPattern;

    public long weekDayPattern;

    public int totalTimes;

    public int todayTimes;

    public int inlineSequence;

    public String resourceName;

    public int boardOption;

    public BoardInfo board;

    public int triggerOnMoment;

    public ArrayList<TimePattern> timePatterns;

    /**
     * _id is left out, so an insert gets a fresh row id. Every key must match a myforms column
     * name exactly.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("productid", productId);
        values.put("groupid", groupId);
        values.put("formid", formId);
        values.put("priority", priority);
        values.put("trigger", trigger);
        values.put("datedownload", dateDownload);
        values.put("datestart", dateStart);
        values.put("dateend", dateEnd);
        values.put("today", day.getTime());
        values.put("timeslimit", timesLimit);
        values.put("dailylimit", dailyLimit);
        values.put("monthdaypattern", monthDayPattern);
        values.put("weekdaypattern", weekDayPattern);
        values.put("totaltimesexperienced", totalTimes);
        values.put("todaytimesexperienced", todayTimes);
        values.put("todayinlinesequence", inlineSequence);
        values.put("resourceid", resourceName);
        values.put("boardoption", boardOption);
        return values;
    }

    public void readFromCursor(Cursor c) {
        // getColumnIndex gives -1 for a column the cursor lacks, and reading index -1 throws, so
        // the query must select every column listed here.
        productId = c.getLong(c.getColumnIndex("productid"));
        groupId = c.getInt(c.getColumnIndex("groupid"));
        formId = c.getLong(c.getColumnIndex("formid"));
        priority = c.getInt(c.getColumnIndex("priority"));
        trigger = c.getInt(c.getColumnIndex("trigger"));
        dateDownload = c.getLong(c.getColumnIndex("datedownload"));
        dateStart = c.getLong(c.getColumnIndex("datestart"));
        dateEnd = c.getLong(c.getColumnIndex("dateend"));
        day = new Date(c.getLong(c.getColumnIndex("today")));
        timesLimit = c.getInt(c.getColumnIndex("timeslimit"));
        dailyLimit = c.getInt(c.getColumnIndex("dailylimit"));
        monthDayPattern = c.getLong(c.getColumnIndex("monthdaypattern"));
        weekDayPattern = c.getLong(c.getColumnIndex("weekdaypattern"));
        totalTimes = c.getInt(c.getColumnIndex("totaltimesexperienced"));
        todayTimes = c.getInt(c.getColumnIndex("todaytimesexperienced"));
        inlineSequence = c.getInt(c.getColumnIndex("todayinlinesequence"));
        resourceName = c.getString(c.getColumnIndex("resourceid"));
        boardOption = c.getInt(c.getColumnIndex("boardoption"));
    }

    /**
     * Whether today's weekday and day of the month and the time now fit the patterns that are set.
     */
    public boolean isAvailable() {
        Calendar now = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives the bit. On a Wednesday
        // (4) bit 3 is tested: a pattern of 8 passes, while 65 (Sunday and Saturday only) fails.
        if(weekDayPattern != 0 && (weekDayPattern & (1L << (now.get(Calendar.DAY_OF_WEEK) - 1))) == 0) {
            return false;
        }
        // DAY_OF_MONTH runs from 1 to 31, so bits 0 to 30 are used; on the 15th, bit 14 (16384)
        // must be set. The 1L keeps the shift in long arithmetic, so bits past 31 are not lost.
        if(monthDayPattern != 0 && (monthDayPattern & (1L << (now.get(Calendar.DAY_OF_MONTH) - 1))) == 0) {
            return false;
        }
        // With no time windows the whole day is allowed once the day checks have passed.
        if(timePatterns == null || timePatterns.isEmpty()) {
            return true;
        }
        // Minutes since midnight, compared with both ends included. At 13:45 minute is 825, which
        // is inside a 780 to 840 window but outside 600 to 720. A window whose start is after its
        // end never matches, so a span across midnight only works as two windows.
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        for(TimePattern pattern : timePatterns) {
            if(minute >= pattern.timeStart && minute <= pattern.timeEnd) {
                return true;
            }
        }
        return false;
    }
}
