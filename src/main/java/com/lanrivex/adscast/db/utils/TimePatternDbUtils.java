/*
 * Keeps the list of time windows for a form in "mytimepatterns", one row per TimePattern with its
 * "timestart" and "timeend" and the form's "_id" as "masterid". insertForm writes the list after
 * the form row exists, and deleteFormsWhere clears it. readForm reloads it through
 * getTimePatterns, which passes the query cursor to readTimePatterns to build the list.
 */
package com.lanrivex.adscast.db.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrivex.adscast.provider.DatabaseHelper;
import com.lanrivex.adscast.utils.AppContextHolder;
import com.lanrivex.adscast.utils.TimePattern;

import java.util.ArrayList;

public final class TimePatternDbUtils
{
  // добавляет инфо про временные паттерны в БД
  public static final boolean insertTimePatterns(ArrayList<TimePattern> timePatterns, long masterId)
  {
    boolean isDone = false;
    ContentValues values = null;
    DatabaseHelper dbHelper = DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext());
    SQLiteDatabase db = null;

    db = dbHelper.getWritableDatabase();
    // Rows are inserted one at a time with no transaction. The first failed insert returns false
    // and leaves the rows already written in place, while an empty list writes nothing and returns
    // true. A null list throws here, which is why insertForm checks for null first.
    for(int i = 0; i < timePatterns.size(); i++)
    {
      TimePattern pattern = timePatterns.get(i);
      values = new ContentValues();
      values.put("masterid", masterId);
      values.put("timestart", pattern.timeStart);
      values.put("timeend", pattern.timeEnd);

      if(db.insert("mytimepatterns", null, values) < 0)
      {
        return false;
      }
    }

    isDone = true;
    return isDone;
  }

  // удаляет значения временных паттернов из БД
  public static final int deleteTimePatterns(long masterId)
  {
    int delRows = 0;
    // Ids of zero or below return 0 without touching the table, so no query is run for an unsaved
    // form.
    if(masterId > 0)
    {
      String whereClause = "masterid" + "=" + masterId;
      DatabaseHelper dbHelper = DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext());
      try
      {
        delRows = dbHelper.getWritableDatabase().delete("mytimepatterns", whereClause, null);
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }
    return delRows;
  }

  // получает из БД инфо про временные паттерны для формы
  public static final ArrayList getTimePatterns(long masterId)
  {
    ArrayList<TimePattern> timePatterns = null;
    Cursor cursor = null;

    try
    {
      String whereClause = "masterid" + "=" + masterId;
      DatabaseHelper db = DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext());
      cursor = db.getReadableDatabase().query("mytimepatterns",
          null,
          whereClause,
          null, null, null, null);
      // With no matching rows the method returns null rather than an empty list, and readForm
      // stores that null in the form as it is.
      if(cursor != null && cursor.moveToFirst())
      {
        timePatterns = readTimePatterns(cursor);
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if(cursor != null) cursor.close();
    }
    return timePatterns;
  }

  // читает значения из курсора, указанного на первую строку таблицы с данными временных паттернов
  private static final ArrayList readTimePatterns(Cursor cursor)
  {
    ArrayList<TimePattern> timePatterns = null;
    try
    {
      // moveToFirst rewinds to the first row, so the whole result is read even if the cursor was
      // moved earlier. The list is created only when a row exists, so an empty result yields null.
      // An error partway returns the rows read so far.
      if(cursor != null && cursor.moveToFirst())
      {
        do
        {
          if(timePatterns == null)
          {
            timePatterns = new ArrayList <TimePattern>();
          }
          TimePattern timePattern = new TimePattern();
          timePattern.timeStart = cursor.getInt(cursor.getColumnIndex("timestart"));
          timePattern.timeEnd = cursor.getInt(cursor.getColumnIndex("timeend"));
          timePatterns.add(timePattern);
        }
        while(cursor.moveToNext());
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    return timePatterns;
  }
}
