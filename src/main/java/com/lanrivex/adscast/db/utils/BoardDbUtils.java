/*
 * Stores, removes and loads the one board record tied to a form row in the "myboards" table, keyed
 * by "masterid", which holds that form's "_id" from "myforms". insertForm writes the board once
 * its form row has an id, deleteFormsWhere removes it along with the form, and readForm loads it
 * through getBoard, which maps the row back into a BoardInfo with cursorToInfo. Every method
 * reaches the database through the shared DatabaseHelper singleton, built from the application
 * context.
 */
package com.lanrivex.adscast.db.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrivex.adscast.provider.DatabaseHelper;
import com.lanrivex.adscast.utils.AppContextHolder;
import com.lanrivex.adscast.utils.BoardInfo;

public final class BoardDbUtils
{
  // добавляет инфо про карточку в БД
  public static final boolean insertBoard(BoardInfo boardInfo, long masterId)
  {
    boolean isDone = false;
    ContentValues values = new ContentValues();
    DatabaseHelper dbHelper = DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext());
    SQLiteDatabase db = null;
    
    db = dbHelper.getWritableDatabase();
    values.put("masterid", masterId);
    values.put("buzitype", boardInfo.buziType);
    values.put("buzitoken", boardInfo.buziToken);
    values.put("description", boardInfo.description);
    values.put("phone", boardInfo.phone);
    values.put("sms", boardInfo.sms);
    values.put("fax", boardInfo.fax);
    values.put("emailaddress", boardInfo.emailAddress);
    values.put("webportal", boardInfo.webPortal);
    values.put("download", boardInfo.download);
    // The boolean is stored as 1 or 0, and cursorToInfo reads any value above zero back as true.
    values.put("background", boardInfo.background ? 1 : 0);
    values.put("latitude", boardInfo.latitude);
    values.put("longitude", boardInfo.longitude);
    values.put("feedback", boardInfo.feedback);
    values.put("purchase", boardInfo.purchase);
    // insert returns the new row id, or -1 on failure, so any id of zero or more counts as
    // success. Exceptions from opening the database or inserting are not caught here and reach the
    // caller.
    if (db.insert("myboards", null, values) >= 0L) {
      isDone = true;
    }
    return isDone;
  }
  
  // удаляет инфо про карточку из БД
  public static final int deleteBoard(long masterId)
  {
    int delRows = 0;
    // Ids of zero or below are skipped without opening the database, so deleteBoard(0) returns 0.
    if (masterId > 0)
    {
      // For masterId 42 the clause reads masterid=42. Every matching row is removed and the count
      // is returned, or 0 if delete threw.
      String whereClause = "masterid" + "=" + masterId;
      DatabaseHelper dbHelper = DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext());
      try
      {
        // удаляем саму строчку
        delRows = dbHelper.getWritableDatabase().delete(
            "myboards", whereClause, null);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
    }
    return delRows;
  }
  
  // получает из БД инфо про карточку
  public static final BoardInfo getBoard(long masterId)
  {
    BoardInfo boardInfo = null;
    String whereClause = "masterid" + "=" + masterId;
    Cursor cursor = null;
    DatabaseHelper dbHelper = DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext());
    SQLiteDatabase db = null;

    try
    {
      // запрашиваем данные
      db = dbHelper.getReadableDatabase();
      cursor = db.query("myboards", null, whereClause, null, null, null, null);

      // если получили строку, читаем данные в BoardInfo
      if(cursor != null && cursor.moveToFirst())
      {
        boardInfo = cursorToInfo(cursor);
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

    return boardInfo;
  }
  
  // читает из курсора инфо про карточку
  private static final BoardInfo cursorToInfo(Cursor cursor)
  {
    BoardInfo boardInfo = null;
    if(cursor != null)
    {
      boardInfo = new BoardInfo();
      // Column names match those written by insertBoard. The cursor must already sit on a row,
      // because nothing here moves it.
      boardInfo.buziType = cursor.getInt(cursor.getColumnIndex("buzitype"));
      boardInfo.buziToken = cursor.getString(cursor.getColumnIndex("buzitoken"));
      boardInfo.description = cursor.getString(cursor.getColumnIndex("description"));
      boardInfo.phone = cursor.getString(cursor.getColumnIndex("phone"));
      boardInfo.sms = cursor.getString(cursor.getColumnIndex("sms"));
      boardInfo.fax = cursor.getString(cursor.getColumnIndex("fax"));
      boardInfo.emailAddress = cursor.getString(cursor.getColumnIndex("emailaddress"));
      boardInfo.webPortal = cursor.getString(cursor.getColumnIndex("webportal"));
      boardInfo.download = cursor.getString(cursor.getColumnIndex("download"));
      boardInfo.background = (cursor.getInt(cursor.getColumnIndex("background")) > 0);
      boardInfo.latitude = cursor.getFloat(cursor.getColumnIndex("latitude"));
      boardInfo.longitude = cursor.getFloat(cursor.getColumnIndex("longitude"));
      boardInfo.feedback = cursor.getString(cursor.getColumnIndex("feedback"));
      boardInfo.purchase = cursor.getString(cursor.getColumnIndex("purchase"));
    }
    return boardInfo;
  }
}
