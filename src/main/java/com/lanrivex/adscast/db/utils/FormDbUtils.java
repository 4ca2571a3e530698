package com.lanrivex.adscast.db.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrivex.adscast.db.AdProduct;
import com.lanrivex.adscast.provider.DatabaseHelper;
import com.lanrivex.adscast.utils.AppContextHolder;
import com.lanrivex.adscast.utils.FormInfo;

import java.util.ArrayList;

/**
 * Static helpers for "myforms". Each row's "_id" is the masterid that the board, trigger and
 * time-pattern rows refer to.
 */
public final class FormDbUtils
{
  // добавляет инфо про форму в БД
  // если коммит прошел успешно, возращает созданный _ID
  // иначе возращает -1
  public static final long insertForm(FormInfo formInfo)
  {
    // Returns the new "_id" of the myforms row, or -1 if that insert failed or anything below
    // threw.
    long newId = -1;

    try
    {
      // добавляем основную инфомацию сразу в myforms
      ContentValues values = formInfo.toContentValues();
      DatabaseHelper dbHelper = DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext());
      // The myforms row goes in first because its generated id becomes the masterid of every child
      // row.
      long insertedId = dbHelper.getWritableDatabase().insert("myforms", null, values);

      // если добавили строку, добавляем инфо про BOARD если есть
      if(insertedId >= 0 )
      {
        // добавляем инфо про BOARD если есть
        if(formInfo.board != null)
        {
          // Child insert results are ignored, so a failed board, trigger or pattern insert still
          // returns the new id.
          BoardDbUtils.insertBoard(formInfo.board, insertedId);
        }
        // добавляем триггеры по проверкам
        if(formInfo.triggerOnMoment > 0)
        {
          // A trigger of zero or below stores no row, and getTriggerOnMoment then reports -1 for
          // this form.
          TriggerDbUtils.insertTriggerOnMoment(formInfo.triggerOnMoment, insertedId);
        }
        // добавляем инфо про время показа
        if(formInfo.timePatterns != null)
        {
          TimePatternDbUtils.insertTimePatterns(formInfo.timePatterns, insertedId);
        }
        newId = insertedId;
      }
    }
    catch(Exception e)
    {
      // An exception thrown by a child insert lands here too and gives -1, even though the myforms
      // row was already written.
      e.printStackTrace();
    }

    return newId;
  }

  // удаляет из БД инфо про форму по ее id
  public static final int deleteFormsByFormId(long formId, ArrayList<FormKey> deletedForms)
  {
    // Matches the "formid" column, not "_id", so every product and group row sharing this form id
    // is removed.
    String whereClause = "formid" + "=" + formId;
    int result = FormDbUtils.deleteFormsWhere(whereClause, deletedForms);
    return result;
  }

  // удаляет из БД продукт, группу и форму по их id
  public static final int deleteFormsByProductGroupForm(long productId, int groupId, long formId)
  {
    String whereClause = "";
    // A productId of zero or below leaves the product out of the match. For example, group 3 and
    // form 7 give "groupid=3 AND formid=7".
    if(productId <= 0)
    {
      whereClause = whereClause + "groupid" + "=" + groupId;
    }
    // иначе
    else
    {
      // содержит группу и форму продукта productId
      whereClause = whereClause + "productid" + "=" + productId + " AND ";
      whereClause = whereClause + "groupid" + "=" + groupId;
    }
    whereClause = whereClause + " AND " + "formid" + "=" + formId;
    int result = FormDbUtils.deleteFormsWhere(whereClause, null);

    return result;
  }

  // удаляет из БД инфо о формах по условию
  public static final int deleteFormsWhere(String whereClause, ArrayList<FormKey> deletedForms)
  {
    // получаем все формы по условию
    Cursor cursor = null;
    // Child rows are removed by each matching "_id" before the myforms delete, because those ids
    // can no longer be found once the form rows are gone.
    DatabaseHelper dbHelper = DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext());
    SQLiteDatabase readableDb = dbHelper.getReadableDatabase();
    try
    {
      cursor = readableDb.query("myforms",
          null, whereClause, null, null, null, null);
      // An empty match skips the loop, and the final delete then removes nothing.
      if(cursor != null && cursor.moveToFirst())
      {
        do
        {
          // если получили строку, получаем id и по нему удаляем все инфо о форме
          // в т.ч. ресурсы
          long masterId = cursor.getLong(cursor.getColumnIndex("_id"));
          long productId = cursor.getLong(cursor.getColumnIndex("productid"));
          int groupId = cursor.getInt(cursor.getColumnIndex("groupid"));
          long formId = cursor.getLong(cursor.getColumnIndex("formid"));

          // добавляем в список удаленных форм, по ключу, если такой список задан
          if(deletedForms != null)
          {
            // Keys are added before the child deletes, so a row whose cleanup throws is still
            // listed.
            deletedForms.add(new FormKey(productId, groupId, formId));
          }

          // удаляем инфо про карточку
          BoardDbUtils.deleteBoard(masterId);
          // удаляем инфо про форму в т.ч. про ресурсы
          AdProduct.deleteResources(masterId);
          // удаляем инфо про временные паттерны
          TimePatternDbUtils.deleteTimePatterns(masterId);
          // удаляем инфо про триггеры по проверкам
          TriggerDbUtils.deleteTriggerOnMoment(masterId);
        } while (cursor.moveToNext());
      }
    }
    catch(Exception e)
    {
      // A failure is logged and stops cleanup of later rows, but the myforms delete below still
      // runs with the same clause.
      e.printStackTrace();
    }
    finally
    {
      if(cursor != null) cursor.close();
    }

    // удаляем строки по условию из таблицы с формами myforms
    int result = dbHelper.getWritableDatabase().delete("myforms", whereClause, null);

    // Counts only myforms rows, not the child rows removed in the loop.
    return result;
  }

  // проверяет содержит форма БД или не
  public static boolean hasForm(FormKey formKey)
  {
    int count = 0;
    // All three parts are matched exactly, with no special case for a productId of zero or below.
    String whereClause = "productid" + "=" + formKey.productId + " AND ";
    whereClause = whereClause + "groupid" + "=" + formKey.groupId + " AND ";
    whereClause = whereClause + "formid" + "=" + formKey.formId;
    Cursor cursor = null;

    try
    {
      DatabaseHelper dbHelper = DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext());
      cursor = dbHelper.getReadableDatabase().query("myforms", null, whereClause, null, null, null, null);
      if(cursor != null)
      {
        // Any positive count means present, so duplicate rows for one key still answer true.
        count = cursor.getCount();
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

    return count > 0;
  }

  // обновляет инфо про форму в БД
  public static final void updateForm(long masterId, FormInfo formInfo)
  {
    // Overwrites the myforms row with this "_id" and leaves the board, trigger and time-pattern
    // rows unchanged. A missing id updates nothing, and errors are only logged.
    try
    {
      // обновляем основную строку формы в myforms
      String whereClause = "_id" + "=" + masterId;
      ContentValues values = formInfo.toContentValues();
      DatabaseHelper dbHelper = DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext());
      dbHelper.getWritableDatabase().update("myforms", values, whereClause, null);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  // читает инфо по форме из курсора, указанного на нужную строку МОИ_ФОРМЫ;
  // если указан показываемая форма, получает доп.инфо
  public static final FormInfo readForm(Cursor cursor)
  {
    // The cursor must already sit on a myforms row; this method does not move it. An id of zero or
    // below returns a blank FormInfo.
    long masterId = -1;
    FormInfo formInfo = new FormInfo();

    // получаем основную информацию про форму
    masterId = cursor.getLong(cursor.getColumnIndex("_id"));
    // если есть форма, получаем к ней доп.инфу (о карточке)
    if(masterId > 0)
    {
      // Each child lookup is keyed by the row's "_id" and gives null, or -1 for the trigger, when
      // no row exists.
      formInfo.readFromCursor(cursor);

      formInfo.board = BoardDbUtils.getBoard(masterId);
      formInfo.triggerOnMoment = TriggerDbUtils.getTriggerOnMoment(masterId);
      formInfo.timePatterns = TimePatternDbUtils.getTimePatterns(masterId);
    }

    return formInfo;
  }

  // получаети из БД инфо про форму по ее masterId
  public static FormKey getForm(long masterId)
  {
    // The lookup is by "_id". The result holds the product, group and form ids of that row, or
    // null when absent or on error.
    FormKey form = null;
    String whereClause = "_id" + "=" + masterId;
    Cursor cursor = null;
    DatabaseHelper dbHelper = DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext());
    SQLiteDatabase db = null;

    try
    {
      // запрашиваем данные
      db = dbHelper.getReadableDatabase();
      cursor = db.query("myforms", null, whereClause, null, null, null, null);

      // если получили строку, читаем данные в FormKey
      if(cursor != null && cursor.moveToFirst())
      {
        form = new FormKey();

        form.productId = cursor.getLong(cursor.getColumnIndex("productid"));
        form.groupId = cursor.getInt(cursor.getColumnIndex("groupid"));
        form.formId = cursor.getLong(cursor.getColumnIndex("formid"));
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

    return form;
  }
  
  // вовращает инфо про форму и курсором к строка которой она добавлена
  public static final ContentValues cursorToValues(Cursor cursor)
  {
    ContentValues values = new ContentValues();

    // The cursor must sit on a row that carries every column listed here, since each getter needs
    // a valid index.
    values.put("_id", cursor.getLong(cursor.getColumnIndex("_id")));
    values.put("productid", cursor.getLong(cursor.getColumnIndex("productid")));
    values.put("groupid", cursor.getInt(cursor.getColumnIndex("groupid")));
    values.put("formid", cursor.getLong(cursor.getColumnIndex("formid")));
    
    values.put("priority", cursor.getInt(cursor.getColumnIndex("priority")));
    values.put("trigger", cursor.getInt(cursor.getColumnIndex("trigger")));
    values.put("datedownload", cursor.getLong(cursor.getColumnIndex("datedownload")));
    values.put("datestart", cursor.getLong(cursor.getColumnIndex("datestart")));
    values.put("dateend", cursor.getLong(cursor.getColumnIndex("dateend")));
    
    values.put("today", cursor.getLong(cursor.getColumnIndex("today")));
    values.put("timeslimit", cursor.getInt(cursor.getColumnIndex("timeslimit")));
    values.put("dailylimit", cursor.getInt(cursor.getColumnIndex("dailylimit")));
    values.put("monthdaypattern", cursor.getLong(cursor.getColumnIndex("monthdaypattern")));
    values.put("weekdaypattern", cursor.getLong(cursor.getColumnIndex("weekdaypattern")));
    
    values.put("totaltimesexperienced", cursor.getInt(cursor.getColumnIndex("totaltimesexperienced")));
    values.put("todaytimesexperienced", cursor.getInt(cursor.getColumnIndex("todaytimesexperienced")));
    values.put("todayinlinesequence", cursor.getInt(cursor.getColumnIndex("todayinlinesequence")));
    // Read as text, matching the string bound in getFormIdByResource.
    values.put("resourceid", cursor.getString(cursor.getColumnIndex("resourceid")));
    
    values.put("boardoption", cursor.getInt(cursor.getColumnIndex("boardoption")));
    
    return values;
  }
  public static long getFormIdByResource(long productId, int groupId, String resourceId)
  {
      // Returns the "_id" of the first row matching product, group and resource, or -1 when none
      // matches or the query fails.
      long masterId = -1;
      String whereClause = "";
      whereClause = whereClause + "productid" + "=" + productId + " AND ";
      whereClause = whereClause + "groupid" + "=" + groupId;
      whereClause = whereClause + " AND " + "resourceid" + "=?";
      // получаем все формы по условию
      Cursor cursor = null;
      DatabaseHelper dbHelper = DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext());
      try
      {
        // The resource id is bound as an argument rather than concatenated. A null resourceId
        // becomes the text "null" through String.valueOf.
        cursor = dbHelper.getReadableDatabase().query("myforms",
            null, whereClause, new String[] { String.valueOf(resourceId) }, null, null, null);
        if(cursor != null && cursor.moveToFirst())
        {
            masterId = cursor.getLong(cursor.getColumnIndex("_id"));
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
      return masterId;
  }
}
