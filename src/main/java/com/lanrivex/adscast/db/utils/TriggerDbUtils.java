/*
 * Saves, removes and reads the single show trigger of a form in "mytriggeronmoments", keyed by
 * "masterid", which holds the form's "_id". insertForm writes it only when the form's trigger is
 * above zero, and deleteFormsWhere removes it with the form. readForm reads it back through
 * getTriggerOnMoment, where -1 means the form has no trigger row.
 */
package com.lanrivex.adscast.db.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrivex.adscast.provider.DatabaseHelper;
import com.lanrivex.adscast.utils.AppContextHolder;
import com.lanrivex.adscast.utils.TriggerOnMoment;

public final class TriggerDbUtils
{
  // добавляет инфо про триггер показа формы в БД
  public static final boolean insertTriggerOnMoment(int trigger, long masterId)
  {
    boolean isDone = false;
    TriggerOnMoment triggerOnMoment = new TriggerOnMoment();
    triggerOnMoment.moment = trigger;

    ContentValues values = new ContentValues();
    DatabaseHelper dbHelper = DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext());
    SQLiteDatabase db = null;

    db = dbHelper.getWritableDatabase();
    values.put("masterid", masterId);
    values.put("triggeronmoment", triggerOnMoment.moment);
    // insert returns -1 on failure, so any row id of zero or more is success. Exceptions from the
    // database are not caught here and reach the caller.
    if(db.insert("mytriggeronmoments", null, values) >= 0)
    {
      isDone = true;
    }

    return isDone;
  }

  // удаляет инфо про триггер показа формы из БД
  public static final int deleteTriggerOnMoment(long masterId)
  {
    int delRows = 0;
    // Ids of zero or below return 0 without touching the table.
    if(masterId > 0)
    {
      String whereClause = "masterid" + "=" + masterId;
      DatabaseHelper dbHelper = DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext());
      try
      {
        delRows = dbHelper.getWritableDatabase().delete(
            "mytriggeronmoments", whereClause, null);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return delRows;
  }

  // получает инфо про триггер показа формы
  public static final int getTriggerOnMoment(long masterId)
  {
    // The method returns -1 when no row matches or the query throws. When a row is found, it
    // returns the stored value instead.
    int moment = -1;
    TriggerOnMoment triggerOnMoment = null;

    String whereClause = "masterid" + "=" + masterId;
    Cursor cursor = null;
    DatabaseHelper dbHelper = DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext());
    SQLiteDatabase db = null;

    try
    {
      // запрашиваем данные
      db = dbHelper.getReadableDatabase();
      cursor = db.query("mytriggeronmoments", null, whereClause, null, null, null, null);

      // Only the first matching row is read, so any further rows for the same masterId are
      // ignored.
      if(cursor != null && cursor.moveToFirst())
      {
        // если есть триггер о форме
    	moment = 0;
    	if(cursor != null)
    	{
	      triggerOnMoment = new TriggerOnMoment();
	      triggerOnMoment.moment = cursor.getInt(cursor.getColumnIndex("triggeronmoment"));
	      moment = triggerOnMoment.moment;
    	}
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

    return moment;
  }
}
