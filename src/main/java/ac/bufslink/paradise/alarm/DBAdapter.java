/*
 * Wraps the SQLite database that stores alarms in one table. Each row holds on/off state, weekday
 * mask, hour, minute, vibrate flag, memo and ringtone. open must run before any query or write,
 * since it creates the helper and gets the writable database that every other method uses; close
 * releases the database through the helper. Reads come back as a cursor over all columns sorted by
 * time, and writes go through ContentValues keyed by the public column constants.
 */
package ac.bufslink.paradise.alarm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class DBAdapter {
	//The index (key) column name for use in where clauses.
	// ALARM Table
	public static final String ALARM_ON = "onoff";
	public static final String ALARM_ARMDAY = "alarmday";
	public static final String ALARM_HOUR = "hour";
	public static final String ALARM_MINUTE = "minute";
	public static final String ALARM_VIBRATE = "vibrate";
	public static final String ALARM_MEMO = "memo";
	public static final String ALARM_RINGTONE = "ring";
		
	/* Assorted constant literal values */
	static final String DB = "konglishman";
	/**
	 * Raising this version makes SQLiteOpenHelper call onUpgrade on the next open.
	 */
	static final int DB_VERSION = 1;
	static final String TABLE_ALARM = "kalarm";
	
	static final String DROP = "drop table ";
	// Private fields
	
	private SQLiteDatabase db;
	private final Context context;
	   
	/**
	 * BaseColumns._ID gives the key column the name "_id", which Alarms looks up by that name.
	 */
	static final String CREATE_ALARM = 
	      "create table " + TABLE_ALARM +" ("
	      + BaseColumns._ID +" integer primary key autoincrement, "
	      + ALARM_ON +" integer, "
	      + ALARM_ARMDAY +" integer, "
	      + ALARM_HOUR +" integer, "
	      + ALARM_MINUTE +" integer, "
	      + ALARM_VIBRATE +" integer, "
	      + ALARM_MEMO+" text, "
	      + ALARM_RINGTONE +" text" 
	      + ");";
	
    // Stores the context; the database is opened in open()
    public DBAdapter(Context ctx)  {
        this.context = ctx;
    }
   
    private static class customOpenHelper extends SQLiteOpenHelper {
        public customOpenHelper(Context context) {
            super(context, DB, null, DB_VERSION);
        }
     
        /**
         * Runs only when the database file does not exist yet, creating the alarm table on first
         * open.
         */
        @Override public void onCreate(SQLiteDatabase db) {
        	db.execSQL(CREATE_ALARM);
        }
     
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
        }
    }        
    
    private customOpenHelper dbHelper;
    
    
    /**
     * Returns this so the call can be chained after the constructor.
     */
    public DBAdapter open() throws SQLException  {
        dbHelper = new customOpenHelper(context);
        db = dbHelper.getWritableDatabase();
        return this;
    }
    
    public void close() {
        dbHelper.close();
    }
    
    // Alarm metods
    
    // Fetch all alarm.
    public Cursor fetchAllAlarm(){
        // Sorts by hour, then minute, so 6:30 comes before 7:05 and 7:05 before 19:00, whatever
        // the weekdays or on/off state.
        String orderBy = ALARM_HOUR +" asc, "+ALARM_MINUTE+" asc";
        return this.db.query(TABLE_ALARM, null, null, null, null, null, orderBy);
    }
    
    
    /**
     * 알람을 추가한다.
     */
    public String addAlarm(int onoff,int day, int hour, int min,int vibrate, String ring, String memo){
        ContentValues cv = new ContentValues();
        cv.put(ALARM_ON,onoff);
        cv.put(ALARM_ARMDAY,day);
        cv.put(ALARM_HOUR,hour);
        cv.put(ALARM_MINUTE,min);
        cv.put(ALARM_RINGTONE,ring);
        cv.put(ALARM_VIBRATE,vibrate);
        cv.put(ALARM_MEMO,memo);
        // insert returns the new row id, or -1 on failure; failure becomes an empty string and
        // success the id as text, e.g. 12 becomes "12".
        long x = db.insert(TABLE_ALARM, null, cv);
       
        if(x<0) return "";
        else return Long.toString(x);
    }

    /**
     * 알람을 삭제한다.
     */
    public void delAlarm(String rowID) {
    	// The id is bound as a selection argument; deleting an id that does not exist changes
    	// nothing.
    	db.delete(TABLE_ALARM, BaseColumns._ID+" = ?", new String[] {rowID});
    }

    public void modifyAlarm(long alarmID, int onoff, int day, int hour, int min, int vibrate, String ring, String memo) {
    	ContentValues cv = new ContentValues();
        cv.put(ALARM_ON,onoff);
        cv.put(ALARM_ARMDAY,day);
        cv.put(ALARM_HOUR,hour);
        cv.put(ALARM_MINUTE,min);
        cv.put(ALARM_RINGTONE,ring);
        cv.put(ALARM_VIBRATE,vibrate);
        cv.put(ALARM_MEMO,memo);
        // The id is quoted in the where clause, and the integer primary key's affinity lets SQLite
        // match the text '12' with the stored number 12. Every column except _id is overwritten.
        db.update(TABLE_ALARM,cv,BaseColumns._ID+"='"+alarmID+"'" ,null);
    }

    /**
     * Changes only the onoff column of the matching row and leaves its other fields as they are.
     */
    public void modifyAlarmOn(long alarmID,int onoff){
    	ContentValues cv = new ContentValues();
        cv.put(ALARM_ON,onoff);
        db.update(TABLE_ALARM,cv,BaseColumns._ID+"='"+alarmID+"'" ,null);
    }

}
