/*
 * Creates and accesses a SQLite database holding one row, keyed DId 1, in the Date table. onCreate
 * builds the table and inserts that row. updateDate and queryDate both address it through the
 * fixed "DId = 1" clause, and DelAd writes date = 1 through updateDate.
 */
package com.alribex.sleepwell;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	
	public static final String DB_NAME = "appliances_db";
	public static final String DB_TB_DATE ="Date";
	public static final String TB_DATE_CREATE = "CREATE TABLE "+ DB_TB_DATE + "(DId INTEGER PRIMARY KEY,"
			+"date INTEGER NOT NULL," + "show INTEGER NOT NULL);";
    
	public DBHelper(Context context) {
		// Version 1 with an empty onUpgrade, so raising the version would run no migration.
		super(context, DB_NAME, null, 1);
	}
		
	//数据库第一次创建时候调用的方法，一般在此方法中实现数据表的创建
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TB_DATE_CREATE);
		ContentValues cv = new ContentValues();
		cv.put("DId", 1);                     //写入数据到ContentValues
		cv.put("date", 0);
		cv.put("show","1313179200000");
        db.insert(DB_TB_DATE, null, cv); 
	}
    
	//当数据库版本更新需要更改表结构时候，需要调用的方法。在此方法中完成表结构的更新
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	public void updateDate(ContentValues values){
		SQLiteDatabase db = getWritableDatabase();
		
		db.update(DB_TB_DATE,
      		   values,
      		  "DId = 1",
      		   null);
		
	    // Closes the database after each update, while queryDate leaves it open because its cursor
	    // is handed to the caller, who must close it.
	    db.close();
		
	}
	
    public Cursor queryDate(){
    	
    	   SQLiteDatabase db = getWritableDatabase(); //获取到数据可写可读数据库
    	   
    	   Cursor c = db.query(DBHelper.DB_TB_DATE, null, "DId = 1", null, null, null, null);         
    	   
    	   return c;
    	   
    } 
    
    

}
