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
  // –¥–æ–±–∞–≤–ª—è–µ—Ç –∏–Ω—Ñ–æ –ø—Ä–æ —Ñ–æ—Ä–º—É –≤ –ë–î
  // –µ—Å–ª–∏ –∫–æ–º–º–∏—Ç –ø—Ä–æ—à–µ–ª —É—Å–ø–µ—à–Ω–æ, –≤–æ–∑—Ä–∞—â–∞–µ—Ç —Å–æ–∑–¥–∞–Ω–Ω—ã–π _ID
  // –∏–Ω–∞—á–µ –≤–æ–∑—Ä–∞—â–∞–µ—Ç -1
  public static final long insertForm(FormInfo formInfo)
  {
    // Returns the new "_id" of the myforms row, or -1 if that insert failed or anything below
    // threw.
    long newId = -1;

    try
    {
      // –¥–æ–±–∞–≤–ª—è–µ–º –æ—Å–Ω–æ–≤–Ω—É—é –∏–Ω—Ñ–æ–º–∞—Ü–∏—é —Å—Ä–∞–∑—É –≤ myforms
      ContentValues values = formInfo.toContentValues();
      DatabaseHelper dbHelper = DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext());
      // The myforms row goes in first because its generated id becomes the masterid of every child
      // row.
      long insertedId = dbHelper.getWritableDatabase().insert("myforms", null, values);

      // –µ—Å–ª–∏ –¥–æ–±–∞–≤–∏–ª–∏ —Å—Ç—Ä–æ–∫—É, –¥–æ–±–∞–≤–ª—è–µ–º –∏–Ω—Ñ–æ –ø—Ä–æ BOARD –µ—Å–ª–∏ –µ—Å—Ç—å
      if(insertedId >= 0 )
      {
        // –¥–æ–±–∞–≤–ª—è–µ–º –∏–Ω—Ñ–æ –ø—Ä–æ BOARD –µ—Å–ª–∏ –µ—Å—Ç—å
        if(formInfo.board != null)
        {
          // Child insert results are ignored, so a failed board, trigger or pattern insert still
          // returns the new id.
          BoardDbUtils.insertBoard(formInfo.board, insertedId);
        }
        // –¥–æ–±–∞–≤–ª—è–µ–º —Ç—Ä–∏–≥–≥–µ—Ä—ã –ø–æ –ø—Ä–æ–≤–µ—Ä–∫–∞–º
        if(formInfo.triggerOnMoment > 0)
        {
          // A trigger of zero or below stores no row, and getTriggerOnMoment then reports -1 for
          // this form.
          TriggerDbUtils.insertTriggerOnMoment(formInfo.triggerOnMoment, insertedId);
        }
        // –¥–æ–±–∞–≤–ª—è–µ–º –∏–Ω—Ñ–æ –ø—Ä–æ –≤—Ä–µ–º—è –ø–æ–∫–∞–∑–∞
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

  // —É–¥–∞–ª—è–µ—Ç –∏–∑ –ë–î –∏–Ω—Ñ–æ –ø—Ä–æ —Ñ–æ—Ä–º—É –ø–æ –µ–µ id
  public static final int deleteFormsByFormId(long formId, ArrayList<FormKey> deletedForms)
  {
    // Matches the "formid" column, not "_id", so every product and group row sharing this form id
    // is removed.
    String whereClause = "formid" + "=" + formId;
    int result = FormDbUtils.deleteFormsWhere(whereClause, deletedForms);
    return result;
  }

  // —É–¥–∞–ª—è–µ—Ç –∏–∑ –ë–î –ø—Ä–æ–¥—É–∫—Ç, –≥—Ä—É–ø–ø—É –∏ —Ñ–æ—Ä–º—É –ø–æ –∏—Ö id
  public static final int deleteFormsByProductGroupForm(long productId, int groupType, long formId)
  {
    String whereClause = "";
    // A productId of zero or below leaves the product out of the match. For example, group 3 and
    // form 7 give "groupid=3 AND formid=7".
    if(productId <= 0)
    {
      whereClause = whereClause + "groupid" + "=" + groupType;
    }
    // –∏–Ω–∞—á–µ
    else
    {
      // —Å–æ–¥–µ—Ä–∂–∏—Ç –≥—Ä—É–ø–ø—É –∏ —Ñ–æ—Ä–º—É –ø—Ä–æ–¥—É–∫—Ç–∞ productId
      whereClause = whereClause + "productid" + "=" + productId + " AND ";
      whereClause = whereClause + "groupid" + "=" + groupType;
    }
    whereClause = whereClause + " AND " + "formid" + "=" + formId;
    int result = FormDbUtils.deleteFormsWhere(whereClause, null);

    return result;
  }

  // —É–¥–∞–ª—è–µ—Ç –∏–∑ –ë–î –∏–Ω—Ñ–æ –æ —Ñ–æ—Ä–º–∞—Ö –ø–æ —É—Å–ª–æ–≤–∏—é
  public static final int deleteFormsWhere(String whereClause, ArrayList<FormKey> deletedForms)
  {
    // –ø–æ–ª—É—á–∞–µ–º –≤—Å–µ —Ñ–æ—Ä–º—ã –ø–æ —É—Å–ª–æ–≤–∏—é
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
          // –µ—Å–ª–∏ –ø–æ–ª—É—á–∏–ª–∏ —Å—Ç—Ä–æ–∫—É, –ø–æ–ª—É—á–∞–µ–º id –∏ –ø–æ –Ω–µ–º—É —É–¥–∞–ª—è–µ–º –≤—Å–µ –∏–Ω—Ñ–æ –æ —Ñ–æ—Ä–º–µ
          // –≤ —Ç.—á. —Ä–µ—Å—É—Ä—Å—ã
          long masterId = cursor.getLong(cursor.getColumnIndex("_id"));
          long productId = cursor.getLong(cursor.getColumnIndex("productid"));
          int groupId = cursor.getInt(cursor.getColumnIndex("groupid"));
          long formId = cursor.getLong(cursor.getColumnIndex("formid"));

          // –¥–æ–±–∞–≤–ª—è–µ–º –≤ —Å–ø–∏—Å–æ–∫ —É–¥–∞–ª–µ–Ω–Ω—ã—Ö —Ñ–æ—Ä–º, –ø–æ –∫–ª—é—á—É, –µ—Å–ª–∏ —Ç–∞–∫–æ–π —Å–ø–∏—Å–æ–∫ –∑–∞–¥–∞–Ω
          if(deletedForms != null)
          {
            // Keys are added before the child deletes, so a row whose cleanup throws is still
            // listed.
            deletedForms.add(new FormKey(productId, groupId, formId));
          }

          // —É–¥–∞–ª—è–µ–º –∏–Ω—Ñ–æ –ø—Ä–æ –∫–∞—Ä—Ç–æ—á–∫—É
          BoardDbUtils.deleteBoard(masterId);
          // —É–¥–∞–ª—è–µ–º –∏–Ω—Ñ–æ –ø—Ä–æ —Ñ–æ—Ä–º—É –≤ —Ç.—á. –ø—Ä–æ —Ä–µ—Å—É—Ä—Å—ã
          AdProduct.deleteResources(masterId);
          // —É–¥–∞–ª—è–µ–º –∏–Ω—Ñ–æ –ø—Ä–æ –≤—Ä–µ–º–µ–Ω–Ω—ã–µ –ø–∞—Ç—Ç–µ—Ä–Ω—ã
          TimePatternDbUtils.deleteTimePatterns(masterId);
          // —É–¥–∞–ª—è–µ–º –∏–Ω—Ñ–æ –ø—Ä–æ —Ç—Ä–∏–≥–≥–µ—Ä—ã –ø–æ –ø—Ä–æ–≤–µ—Ä–∫–∞–º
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

    // —É–¥–∞–ª—è–µ–º —Å—Ç—Ä–æ–∫–∏ –ø–æ —É—Å–ª–æ–≤–∏—é –∏–∑ —Ç–∞–±–ª–∏—Ü—ã —Å —Ñ–æ—Ä–º–∞–º–∏ myforms
    int result = dbHelper.getWritableDatabase().delete("myforms", whereClause, null);

    // Counts only myforms rows, not the child rows removed in the loop.
    return result;
  }

  // –ø—Ä–æ–≤–µ—Ä—è–µ—Ç —Å–æ–¥–µ—Ä–∂–∏—Ç —Ñ–æ—Ä–º–∞ –ë–î –∏–ª–∏ –Ω–µ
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

  // –æ–±–Ω–æ–≤–ª—è–µ—Ç –∏–Ω—Ñ–æ –ø—Ä–æ —Ñ–æ—Ä–º—É –≤ –ë–î
  public static final void updateForm(long masterId, FormInfo formInfo)
  {
    // Overwrites the myforms row with this "_id" and leaves the board, trigger and time-pattern
    // rows unchanged. A missing id updates nothing, and errors are only logged.
    try
    {
      // –æ–±–Ω–æ–≤–ª—è–µ–º –æ—Å–Ω–æ–≤–Ω—É—é —Å—Ç—Ä–æ–∫—É —Ñ–æ—Ä–º—ã –≤ myforms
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

  // —á–∏—Ç–∞–µ—Ç –∏–Ω—Ñ–æ –ø–æ —Ñ–æ—Ä–º–µ –∏–∑ –∫—É—Ä—Å–æ—Ä–∞, —É–∫–∞–∑–∞–Ω–Ω–æ–≥–æ –Ω–∞ –Ω—É–∂–Ω—É—é —Å—Ç—Ä–æ–∫—É –ú–û–ò_–§–û–†–ú–´;
  // –µ—Å–ª–∏ —É–∫–∞–∑–∞–Ω –ø–æ–∫–∞–∑—ã–≤–∞–µ–º–∞—è —Ñ–æ—Ä–º–∞, –ø–æ–ª—É—á–∞–µ—Ç –¥–æ–ø.–∏–Ω—Ñ–æ
  public static final FormInfo readForm(Cursor cursor)
  {
    // The cursor must already sit on a myforms row; this method does not move it. An id of zero or
    // below returns a blank FormInfo.
    long formId = -1;
    FormInfo formInfo = new FormInfo();

    // –ø–æ–ª—É—á–∞–µ–º –æ—Å–Ω–æ–≤–Ω—É—é –∏–Ω—Ñ–æ—Ä–º–∞—Ü–∏—é –ø—Ä–æ —Ñ–æ—Ä–º—É
    formId = cursor.getLong(cursor.getColumnIndex("_id"));
    // –µ—Å–ª–∏ –µ—Å—Ç—å —Ñ–æ—Ä–º–∞, –ø–æ–ª—É—á–∞–µ–º –∫ –Ω–µ–π –¥–æ–ø.–∏–Ω—Ñ—É (–æ –∫–∞—Ä—Ç–æ—á–∫–µ)
    if(formId > 0)
    {
      // Each child lookup is keyed by the row's "_id" and gives null, or -1 for the trigger, when
      // no row exists.
      formInfo.readFromCursor(cursor);

      formInfo.board = BoardDbUtils.getBoard(formId);
      formInfo.triggerOnMoment = TriggerDbUtils.getTriggerOnMoment(formId);
      formInfo.timePatterns = TimePatternDbUtils.getTimePatterns(formId);
    }

    return formInfo;
  }

  // –ø–æ–ª—É—á–∞–µ—Ç–∏ –∏–∑ –ë–î –∏–Ω—Ñ–æ –ø—Ä–æ —Ñ–æ—Ä–º—É –ø–æ –µ–µ masterId
  public static FormKey getForm(long formId)
  {
    // The lookup is by "_id" despite the parameter name. The result holds the product, group and
    // form ids of that row, or null when absent or on error.
    FormKey form = null;
    String whereClause = "_id" + "=" + formId;
    Cursor cursor = null;
    DatabaseHelper dbHelper = DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext());
    SQLiteDatabase db = null;

    try
    {
      // –∑–∞–ø—Ä–∞—à–∏–≤–∞–µ–º –¥–∞–Ω–Ω—ã–µ
      db = dbHelper.getReadableDatabase();
      cursor = db.query("myforms", null, whereClause, null, null, null, null);

      // –µ—Å–ª–∏ –ø–æ–ª—É—á–∏–ª–∏ —Å—Ç—Ä–æ–∫—É, —á–∏—Ç–∞–µ–º –¥–∞–Ω–Ω—ã–µ –≤ FormKey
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
  
  // –≤–æ–≤—Ä–∞—â–∞–µ—Ç –∏–Ω—Ñ–æ –ø—Ä–æ —Ñ–æ—Ä–º—É –∏ –∫—É—Ä—Å–æ—Ä–æ–º –∫ —Å—Ç—Ä–æ–∫–∞ –∫–æ—Ç–æ—Ä–æ–π –æ–Ω–∞ –¥–æ–±–∞–≤–ª–µ–Ω–∞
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
  public static long getFormIdByResource(long productId, int groupId, String ResourceId)
  {
      // Returns the "_id" of the first row matching product, group and resource, or -1 when none
      // matches or the query fails.
      long formId = -1;
      String whereClause = "";
      whereClause = whereClause + "productid" + "=" + productId + " AND ";
      whereClause = whereClause + "groupid" + "=" + groupId;
      whereClause = whereClause + " AND " + "resourceid" + "=?";
      // –ø–æ–ª—É—á–∞–µ–º –≤—Å–µ —Ñ–æ—Ä–º—ã –ø–æ —É—Å–ª–æ–≤–∏—é
      Cursor cursor = null;
      DatabaseHelper dbHelper = DatabaseHelper.getInstance(AppContextHolder.getInstance().getContext());
      try
      {
        // The resource id is bound as an argument rather than concatenated. A null ResourceId
        // becomes the text "null" through String.valueOf.
        cursor = dbHelper.getReadableDatabase().query("myforms",
            null, whereClause, new String[] { String.valueOf(ResourceId) }, null, null, null);
        if(cursor != null && cursor.moveToFirst())
        {
            formId = cursor.getLong(cursor.getColumnIndex("_id"));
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
      return formId;
  }
}
