/*
 * Keeps a local SQLite store for a lessons app, with tables for search history, favorites, a
 * category tree, searchable contents, lectures with pass progress, and word lists. Insert helpers
 * write one row each, and lecture rows are upserted by lid. Lectures and words sit in the category
 * tree by their level numbers, which the favorite, progress and JSON builders use to join back to
 * category names. Favorites point at lectures (division 0) or words (division 1) through lid, and
 * compareLecture and compareFavorite prune rows whose link is gone. Methods that return a Cursor
 * leave the database open so the caller can read it.
 */
package ac.bufslink.paradise;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Opens my_database.db at schema version 1. Raising DATABASE_VERSION makes the helper call
 * onUpgrade, which drops and rebuilds every table, so all stored rows are lost.
 */
public class SQLiteController extends SQLiteOpenHelper{
    private static final String TAG ="SQLiteController";
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "my_database.db";
    /**
     * Used to read the shared preferences that hold the username, which new favorites and uploaded
     * progress carry as uid.
     */
    private Context context;


    /**
     * Package-private. The helper does not open the file until the first getWritableDatabase or
     * getReadableDatabase call, and onCreate runs then if the file is new.
     */
    SQLiteController(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each saved search gets its own pid from autoincrement. regdate is an integer supplied by
        // the caller.
        String SQL_CREATE_SEARCH= "create table search ("+
                "pid integer primary key autoincrement,"+
                "uid text,"+
                "keyword text,"+
                "regdate integer"+
                ");";
        db.execSQL(SQL_CREATE_SEARCH);

        // division tells which table lid points into: 0 means lecture and 1 means word, as the
        // favorite methods below use it. For word favorites, lan is stored as an empty string.
        String SQL_CREATE_FAVORITE= "create table favorite ("+
                "pid integer primary key autoincrement,"+
                "lid integer,"+
                "lan text,"+
                "uid text,"+
                "division integer,"+
                "regdate integer"+
                ");";
        db.execSQL(SQL_CREATE_FAVORITE);

        // Rows form a tree addressed by largeno, middleno, smallno and minino. A zero in a lower
        // slot marks the row that names a higher node, so (3,2,0,0) names middle node 2 under
        // large node 3. There is no key, so duplicate rows can exist.
        String SQL_CREATE_CATEGORY= "create table category ("+
                "cateno integer,"+
                "largeno integer,"+
                "middleno integer,"+
                "smallno integer,"+
                "minino integer,"+
                "catename text"+
                ");";
        db.execSQL(SQL_CREATE_CATEGORY);

        // getSearchResult searches the korean and foreignlan columns. lid is text here, while it
        // is integer in lecture and word.
        String SQL_CREATE_CONTENTS= "create table contents ("+
                "cid integer,"+
                "lid text,"+
                "lan text,"+
                "korean text,"+
                "foreignlan text"+
                ");";
        db.execSQL(SQL_CREATE_CONTENTS);

        // lid is not declared unique; addLecture keeps one row per lid by checking before it
        // inserts. passed counts steps, and 4 is what the progress, last-lecture and upload
        // methods treat as finished. sendop goes from 0 to 1 once an upload succeeds.
        String SQL_CREATE_LECTURE= "create table lecture ("+
                "lid integer,"+
                "title text,"+
                "level1 integer,"+
                "level2 integer,"+
                "level3 integer,"+
                "level4 integer,"+
                "uid text,"+
                "passed integer,"+
                "passdate integer,"+
                "sendop integer,"+
                "senddate integer"+
                ");";
        db.execSQL(SQL_CREATE_LECTURE);

        // Word rows have only three levels, and the word favorite methods find them by (level1,
        // level2, level3).
        String SQL_CREATE_WORD= "create table word ("+
                "lid integer,"+
                "title text,"+
                "level1 integer,"+
                "level2 integer,"+
                "level3 integer"+
                ");";
        db.execSQL(SQL_CREATE_WORD);
    }

    /**
     * Recreates only the category, contents and word tables, with the same columns as onCreate.
     * The tables must already be gone, because plain CREATE TABLE throws SQLiteException when the
     * table exists.
     */
    public void UpdateCreate(SQLiteDatabase db){
        String SQL_CREATE_CATEGORY= "create table category ("+
                "cateno integer,"+
                "largeno integer,"+
                "middleno integer,"+
                "smallno integer,"+
                "minino integer,"+
                "catename text"+
                ");";
        db.execSQL(SQL_CREATE_CATEGORY);

        String SQL_CREATE_CONTENTS= "create table contents ("+
                "cid integer,"+
                "lid text,"+
                "lan text,"+
                "korean text,"+
                "foreignlan text"+
                ");";
        db.execSQL(SQL_CREATE_CONTENTS);

        String SQL_CREATE_WORD= "create table word ("+
                "lid integer,"+
                "title text,"+
                "level1 integer,"+
                "level2 integer,"+
                "level3 integer"+
                ");";
        db.execSQL(SQL_CREATE_WORD);
    }

    /**
     * Drops every table name listed, including names onCreate never makes; IF EXISTS turns those
     * into no-ops. It then rebuilds the schema through onCreate, so search history, favorites and
     * progress are all cleared on any version change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, oldVersion+"버전에서"+newVersion+"버전으로데이터베이스 업그레이드"
                +"(이전 데이터는 모두 삭제)");
        db.execSQL("DROP TABLE IF EXISTS search;");
        db.execSQL("DROP TABLE IF EXISTS favorite;");
        db.execSQL("DROP TABLE IF EXISTS lecture;");
        db.execSQL("DROP TABLE IF EXISTS dictionary;");
        db.execSQL("DROP TABLE IF EXISTS stepA;");
        db.execSQL("DROP TABLE IF EXISTS stepB;");
        db.execSQL("DROP TABLE IF EXISTS stepC;");
        db.execSQL("DROP TABLE IF EXISTS stepD;");
        db.execSQL("DROP TABLE IF EXISTS category;");
        db.execSQL("DROP TABLE IF EXISTS contents;");
        db.execSQL("DROP TABLE IF EXISTS word;");
        onCreate(db);
    }

    /**
     * Empties the category, contents and word tables by dropping and recreating them. Search,
     * favorite and lecture rows are left intact, and the database handle stays open.
     */
    public void delTables(){
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL("DROP TABLE IF EXISTS contents;");
        db.execSQL("DROP TABLE IF EXISTS category;");
        db.execSQL("DROP TABLE IF EXISTS word;");

        // Must come after the drops, since UpdateCreate uses plain CREATE TABLE.
        UpdateCreate(db);
    }

    /**
     * Appends one row per call with no duplicate check, so a repeated keyword is stored again
     * under a new pid.
     */
    public void addSearch(Search searchdata){
        ContentValues values = new ContentValues();
        values.put("keyword", searchdata.keyword);
        values.put("uid", searchdata.uid);
        values.put("regdate", searchdata.regdate);
        SQLiteDatabase db= this.getWritableDatabase();
        db.insert("search",null,values);
        db.close();
    }

    /**
     * Plain insert with no existence check. favorite_data_check and favorite_data_check_wv test
     * for an existing row before they call this.
     */
    public void addFavorite(Favorite favoritedata){
        ContentValues values = new ContentValues();
        values.put("lid", favoritedata.lid);
        values.put("lan", favoritedata.lan);
        values.put("uid", favoritedata.uid);
        values.put("division", favoritedata.division);
        values.put("regdate", favoritedata.regdate);
        SQLiteDatabase db= this.getWritableDatabase();
        db.insert("favorite",null,values);
        db.close();
    }

    /**
     * Deletes every favorite row that matches all three keys. Word favorites are stored with an
     * empty lan, so callers pass "" to reach them.
     */
    public void deleteFavorite(int lid, String lan,int division){
        SQLiteDatabase db= this.getWritableDatabase();
        db.delete("favorite","lid = ? and lan = ? and division= ?", new String[] {String.valueOf(lid),lan,String.valueOf(division)});
        db.close();
    }

    /**
     * Upsert keyed on lid. If a row with this lid exists, only title and level1 to level3 are
     * refreshed, and level4, uid, passed, passdate and the send columns keep their stored values.
     * Otherwise all eleven columns from lecturedata are inserted.
     */
    public void addLecture(Lecture lecturedata){
        ContentValues values = new ContentValues();
        values.put("lid", lecturedata.lid);
        values.put("title", lecturedata.title);
        values.put("level1", lecturedata.level1);
        values.put("level2", lecturedata.level2);
        values.put("level3", lecturedata.level3);
        values.put("level4", lecturedata.level4);
        values.put("uid", lecturedata.uid);
        values.put("passed", lecturedata.passed);
        values.put("passdate", lecturedata.passdate);
        values.put("sendop", lecturedata.sendop);
        values.put("senddate", lecturedata.senddate);

        SQLiteDatabase db = this.getWritableDatabase();
        //기존에 해당 데이터가 있는지 없는지 파악
        Cursor c = db.rawQuery(" select exists("+
                "select * from Lecture where lid=? limit 1)",new String[]{ String.valueOf(lecturedata.lid)});
        //데이터 업데이트 또는 삽입
        c.moveToFirst();
        // exists() returns exactly one row holding 0 or 1, so moveToFirst always lands on a row,
        // and 1 means the lid is present. SQLite table names are case-insensitive, so Lecture
        // refers to lecture.
        if(c.getInt(0)==1){
            // Every value is bound as a string. The integer affinity of the level columns converts
            // numeric text back to integers when it is stored.
            db.execSQL("update lecture set title=?, level1=?, level2=?, level3=? where lid=?",new String[]{String.valueOf(lecturedata.title),String.valueOf(lecturedata.level1),String.valueOf(lecturedata.level2),String.valueOf(lecturedata.level3),String.valueOf(lecturedata.lid)});
            c.close();
            db.close();
        } else {

            db.insert("lecture",null,values);
            c.close();
            db.close();
        }
    }

    /**
     * Deletes lectures whose (level1, level2, level3, level4) matches no category row, so lectures
     * placed under removed categories disappear after the categories are refreshed. Any exception
     * is logged and swallowed.
     */
    public void compareLecture() {
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            // The left outer join fills the category columns with NULL for a lecture that has no
            // matching node. HAVING category.largeno IS NULL keeps those lids, and GROUP BY
            // returns each lid once.
            Cursor c = db.rawQuery("select lecture.lid from lecture left outer join category on lecture.level1 = category.largeno and lecture.level2 = category.middleno " +
                    "and lecture.level3 = category.smallno and lecture.level4 = category.minino group by lecture.lid having category.largeno is null",null);
            while(c.moveToNext()) {
                int index_lid = c.getColumnIndex("lid");
                int delete_lid = c.getInt(index_lid);
                db.rawQuery("delete from lecture where lid = " + String.valueOf(delete_lid),null).close();
                // Removes every lecture row with this lid, using a bound argument.
                db.delete("lecture","lid = ?", new String[]{String.valueOf(delete_lid)});
                Log.d("compareLecture","compareLecture"+String.valueOf(delete_lid));
            }
            c.close();
            db.close();
        }catch(Exception e){
            Log.d("compareLecture","compareLecture");
        }
    }

    /**
     * Deletes lecture favorites whose lid no longer has any lecture row. Running it after
     * compareLecture also clears favorites of lectures that compareLecture just removed.
     * Exceptions are logged and swallowed.
     */
    public void compareFavorite() {
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            // The left join sets lecture.lid to NULL for favorites with no lecture. Grouping by
            // favorite.lid returns a lid once even when several favorite rows share it.
            Cursor c = db.rawQuery("select favorite.lid from favorite left outer join lecture on favorite.lid = lecture.lid group by favorite.lid having favorite.division=0 and lecture.lid is null",null);
            while(c.moveToNext()) {
                int index_lid = c.getColumnIndex("lid");
                int delete_lid = c.getInt(index_lid);
                // Every lecture favorite row with that lid goes, whatever its lan. Word favorites
                // (division 1) keep theirs.
                db.delete("favorite","lid = ? and division = 0", new String[]{String.valueOf(delete_lid)});
                Log.d("compareFavorite","compareFavorite_"+String.valueOf(delete_lid));
            }
            c.close();
            db.close();
        }catch(Exception e){
            Log.d("compareFavorite","compareFavorite_error");
        }
    }



    /**
     * Plain append. Category has no key, so calling this twice for one node stores two rows, and
     * the lookups below that use moveToFirst read only one of them.
     */
    public void addCategory(Category categorydata){
        ContentValues values = new ContentValues();
        values.put("cateno", categorydata.cateno);
        values.put("largeno", categorydata.largeno);
        values.put("middleno", categorydata.middleno);
        values.put("smallno", categorydata.smallno);
        values.put("minino", categorydata.minino);
        values.put("catename", categorydata.catename);
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert("category",null,values);
        db.close();
    }

    /**
     * Appends one contents row per call with no duplicate check.
     */
    public void addContents(Contents contentsdata){
        ContentValues values = new ContentValues();
        values.put("cid", contentsdata.cid);
        values.put("lid", contentsdata.lid);
        values.put("lan", contentsdata.lan);
        values.put("korean", contentsdata.korean);
        values.put("foreignlan", contentsdata.foreignlan);
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert("contents",null,values);
        db.close();
    }

    /**
     * Appends a word row built from the five arguments, with no duplicate check.
     */
    public void addWord(int lid,String title,int level1,int level2,int level3){
        ContentValues values = new ContentValues();
        values.put("lid", lid);
        values.put("title", title);
        values.put("level1", level1);
        values.put("level2", level2);
        values.put("level3", level3);


        SQLiteDatabase db = this.getWritableDatabase();
        String[] levelArgs = new String[]{ String.valueOf(level1) , String.valueOf(level2) , String.valueOf(level3)};
        db.insert("word",null,values);

        db.close();
    }


    /**
     * Builds one "large > middle > small" label per favorite lecture of this uid. For levels 2, 3
     * and 1 it reads the catename rows for (2,0,0), (2,3,0) and (2,3,1). If any of those rows
     * is missing, getString on the empty cursor throws.
     */
    public  ArrayList<String> getFavorList(String uid){
        ArrayList<String> list = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Only lecture favorites (division 0) of this uid are read; word favorites are skipped.
        Cursor cForFavor = db.rawQuery("select * from favorite where uid = ? and division = 0",new String[]{uid});
        while (cForFavor.moveToNext()) {

            // A favorite whose lid has no lecture row gives an empty cursor and adds no label. If
            // several lecture rows share a lid, each one adds its own label.
            Cursor cForLect = db.rawQuery("select * from lecture where lid = ? ", new String[]{String.valueOf(cForFavor.getInt(cForFavor.getColumnIndex("lid")))});
            while(cForLect.moveToNext()){
                int level1 = cForLect.getInt(cForLect.getColumnIndex("level1"));
                int level2 = cForLect.getInt(cForLect.getColumnIndex("level2"));
                int level3 = cForLect.getInt(cForLect.getColumnIndex("level3"));
                // minino is not constrained in these lookups, so when several rows share the three
                // numbers, moveToFirst reads whichever row SQLite returns first.
                Cursor largeCursor = db.rawQuery("select catename from category where largeno = ? and middleno = ? and smallno = ? ", new String[]{String.valueOf(level1),"0","0"});
                largeCursor.moveToFirst();
                String mtitle = largeCursor.getString(largeCursor.getColumnIndex("catename")) + " > ";
                Cursor middleCursor = db.rawQuery("select catename from category where largeno = ? and middleno= ? and smallno = ? ", new String[]{String.valueOf(level1),String.valueOf(level2),"0"});
                middleCursor.moveToFirst();
                mtitle = mtitle + middleCursor.getString(middleCursor.getColumnIndex("catename")) + " > ";
                Cursor smallCursor = db.rawQuery("select catename from category where largeno = ? and middleno = ? and smallno = ? ", new String[]{String.valueOf(level1),String.valueOf(level2),String.valueOf(level3)});
                smallCursor.moveToFirst();
                mtitle = mtitle + smallCursor.getString(smallCursor.getColumnIndex("catename")) ;
                list.add(mtitle);
                largeCursor.close();
                middleCursor.close();
                smallCursor.close();
            }
            cForLect.close();
        }
        // The database is left open. SQLiteOpenHelper reuses its cached instance on the next get
        // call.
        cForFavor.close();
        return list;
    }

    /**
     * Substring match on either language column. Wrapping the keyword in % means "abc" matches any
     * text that contains abc. A % or _ typed by the user also acts as a wildcard, and an empty
     * keyword matches every non-null row. GROUP BY korean collapses rows that share the same
     * korean text. The caller must close the returned cursor.
     */
    public Cursor getSearchResult (String keyword){
        SQLiteDatabase db = this.getReadableDatabase();
        String pattern = "%"+keyword+"%";
        Log.d("test","keyword : "+pattern);
        Cursor c = db.rawQuery("select * from contents where korean like ? or foreignlan like ? group by korean", new String[]{pattern, pattern});
        return c;
    }

    /**
     * Sets passed to the given value on every row with this lid, and stamps uid and passdate.
     * passdate is Unix time in seconds cast to int, which holds values up to 2^31-1.
     */
    public void updateLectureProgress(int lid, String uid, int passed){
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("passed", passed);
        values.put("passdate", (int)(System.currentTimeMillis()/1000));
        SQLiteDatabase db = this.getWritableDatabase();
        db.update("lecture",values,"lid=?", new String[]{String.valueOf(lid)});
        db.close();
    }

    /**
     * Advances one step of progress. lan carries the new pass count as a numeric string. Only rows
     * with passed equal to lan-1 move, so with "3" rows at 2 become 3, while rows at 1 or 3 stay.
     * Matching uses level1 to level3 only, so every level4 row under that node advances together.
     * Integer.parseInt throws NumberFormatException if lan is not numeric.
     */
    public void updateProgress(int lid, String level1,String level2,String level3, String lan){
        ContentValues values = new ContentValues();
        Calendar cal = Calendar.getInstance();
        int endDate = (int)(System.currentTimeMillis()/1000);
        values.put("passed",lan);
        values.put("passdate",endDate);



        SQLiteDatabase db = this.getWritableDatabase();
        // With lan "5", lan-1 is 4, and passed!=4 then rules out every row, so nothing moves past
        // the finished value.
        db.update("lecture",values,"level1=? AND level2=? AND level3=? AND passed=? AND passed!=4",new String[]{level1,level2,level3,Integer.toString(Integer.parseInt(lan) - 1)});

        db.close();
    }
    /**
     * Returns 1 when every lecture under (level1, level2) has passed 4, or when there are none,
     * and returns 0 when at least one unfinished row exists. LIMIT 1 inside exists() stops at the
     * first such row.
     */
    public int progress_middle_check(String level1, String level2){
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select exists(" +
                "select * from " + "lecture" + " where "
                + "level1"+ " =? and "
                +"level2"
                + " = ? and "
                +"passed"
                + "!=? "
                + "limit " + 1 + ")";

        // 4 is bound as text. The comparison still works because SQLite applies the passed
        // column's integer affinity to an untyped argument.
        String[] PROJECS = {level1,level2,String.valueOf(4)};

        Cursor c = db.rawQuery(sql, PROJECS);
        c.moveToFirst();
        if(c.getInt(0) == 1 ){
            c.close();
            db.close();
            return 0;
        } else{
            c.close();
            db.close();
            return 1;
        }
    }

    /**
     * Same test one level deeper. Returns 1 when all lectures under (level1, level2, level3) are
     * finished or none exist, and 0 otherwise.
     */
    public int progress_small_check(String level1, String level2, String level3){
        SQLiteDatabase db = this.getReadableDatabase();
        Log.d("progress_small_check","start");
        String sql = "select exists(" +
                "select * from " + "lecture" + " where "
                + "level1"+ "=? and "
                + "level2"+ " = ? and "
                + "level3"+ " = ? and "
                +"passed"
                + "!=? "
                + "limit " + 1 + ")";

        String[] PROJECT = {level1, level2, level3, String.valueOf(4)};
        Cursor c = db.rawQuery(sql,                      // SQL 문
                PROJECT);
        c.moveToFirst();
        Log.d("progress_small_check","middle");
        if(c.getInt(0) == 1 ){
            c.close();
            db.close();
            return 0;
        } else{
            c.close();
            db.close();
            return 1;
        }
    }


    /**
     * Returns every row of the named table. The name is placed straight into the query, so an
     * unknown table throws SQLiteException. The caller closes the cursor.
     */
    public Cursor getData( String table_name){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(table_name, new String[] {"*"}, null, null, null, null, null);
        return cursor;
    }

    /**
     * Table name, column name and value are concatenated into the SQL. For example,
     * ("favorite","division",1) runs select * from favorite where division = 1.
     */
    public Cursor getData( String table_name, String col_name, int lan){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from "+table_name+ " where " +col_name+" = "+ lan + " ", null);
        return cursor;
    }

    /**
     * Toggles a lecture favorite and returns the new state: 0 when one existed and was removed, 1
     * when one was added. The lecture is found by its four levels. If no lecture matches, the lid
     * cursor is empty and getInt throws.
     */
    public int favorite_data_check(String level1, String level2,String level3,String level4,String lan){
        SQLiteDatabase db = this.getReadableDatabase();
        Calendar cal = Calendar.getInstance();
        int endDate = (int)(System.currentTimeMillis()/1000);
        Cursor favorite_check_cursor;

        // When level4 is "99", both the check and the removal also match lan, so such favorites
        // are kept per language. For any other level4, lan is ignored in the check.
        if ("99".equals(level4)){
            String sql = "select exists(" +
                    "select * from " + "favorite" + " where "
                    +"lid"
                    +" = (select "
                    +"lid"
                    +" from "
                    +"lecture"
                    +" where "
                    + "level1"+ "=? and "
                    + "level2"+ " = ? and "
                    + "level3"+ " = ? and "
                    + "level4"+ " = ? "
                    + "limit " + 1 + ")"
                    + " and " +"lan"+ " = ?"
                    + " and " +"division"+ " = " + 0
                    + ")";

            String[] PROJEC = {level1, level2, level3, level4,lan};

            favorite_check_cursor = db.rawQuery(sql,
                    PROJEC);
        }else{
            String sql = "select exists(" +
                    "select * from " + "favorite" + " where "
                    +"lid"
                    +" = (select "
                    +"lid"
                    +" from "
                    +"lecture"
                    +" where "
                    + "level1"+ "= ? and "
                    + "level2"+ " = ? and "
                    + "level3"+ " = ? and "
                    + "level4"+ " = ? "
                    + "limit " + 1 + ")"
                    + " and " +"division"+ " = " + 0
                    +")";

            String[] PROJEC = {level1, level2, level3, level4};

            favorite_check_cursor = db.rawQuery(sql,
                    PROJEC);
        }

        favorite_check_cursor.moveToFirst();

        // Looks up the same lid again. It keys the delete or insert below.
        String sql2 ="select "
                +"lid"
                +" from "
                +"lecture"
                +" where "
                + "level1"+ " = ? and "
                + "level2"+ "=? and "
                + "level3"+ "=? and "
                + "level4"+ "=?";

        String[] PROJECS ={level1, level2, level3, level4};
        Cursor lid_check_cursor;
        lid_check_cursor = db.rawQuery(sql2,PROJECS);
        lid_check_cursor.moveToFirst();


        // For level4 other than "99", the removal drops every lecture favorite of this lid,
        // whatever its lan, matching the check above, which ignores language.
        if(favorite_check_cursor.getInt(0) == 1 ){
            if ("99".equals(level4))
                deleteFavorite(lid_check_cursor.getInt(0),lan,0);
            else
                db.delete("favorite","lid = ? and division= ?", new String[] {String.valueOf(lid_check_cursor.getInt(0)),"0"});
            lid_check_cursor.close();
            favorite_check_cursor.close();
            db.close();
            return 0;
        } else{
            // The new favorite's uid is the saved username, or "" if none was saved. endDate
            // becomes regdate in Unix seconds.
            SharedPreferences prefs = context.getSharedPreferences("BufsLink_paradise",context.MODE_PRIVATE);
            String username = prefs.getString("username","");
            addFavorite(new Favorite(lid_check_cursor.getInt(0),lan,username,0,endDate));
            lid_check_cursor.close();
            favorite_check_cursor.close();
            db.close();
            return 1;
        }
    }

    /**
     * Read-only form of the favorite_data_check test. It builds the same two query shapes, chosen
     * by level4 "99", and returns 1 when a matching division-0 favorite exists. Any exception also
     * returns 0.
     */
    public int selectFavoriteState(String level1, String level2,String level3,String level4, String lan){
        //0 : 해당 정보가 디비에 저장된게 없음
        //1 : 해당 정보가 디비에 저장된게 있음
        SQLiteDatabase db = this.getReadableDatabase();
        try{

            Cursor favorite_check_cursor;

            if ("99".equals(level4)){
                String sql = "select exists(" +
                        "select * from " + "favorite" + " where "
                        +"lid"
                        +" = (select "
                        +"lid"
                        +" from "
                        +"lecture"
                        +" where "
                        + "level1"+ "=? and "
                        + "level2"+ " = ? and "
                        + "level3"+ " = ? and "
                        + "level4"+ " = ? "
                        + "limit " + 1 + ")"
                        + " and " +"lan"+ " = ?"
                        + " and " +"division"+ " = " + 0
                        + ")";

                String[] PROJEC = {level1, level2, level3, level4,lan};

                favorite_check_cursor = db.rawQuery(sql,                      // SQL 문
                        PROJEC);
            }else{
                String sql = "select exists(" +
                        "select * from " + "favorite" + " where "
                        +"lid"
                        +" = (select "
                        +"lid"
                        +" from "
                        +"lecture"
                        +" where "
                        + "level1"+ "= ? and "
                        + "level2"+ " = ? and "
                        + "level3"+ " = ? and "
                        + "level4"+ " = ? "
                        + "limit " + 1 + ")"
                        + " and " +"division"+ " = " + 0
                        + ")";

                String[] PROJEC = {level1, level2, level3, level4};

                favorite_check_cursor = db.rawQuery(sql,                      // SQL 문
                        PROJEC);
            }

            favorite_check_cursor.moveToFirst();

            // exists() always yields one row, so moveToFirst lands on it.
            if (favorite_check_cursor.getInt(0) == 1) {
                favorite_check_cursor.close();
                db.close();
                return 1;
            } else {
                favorite_check_cursor.close();
                db.close();
                return 0;
            }
        } catch (Exception e){
            return 0;
        }
    }

    /**
     * Word-list form of favorite_data_check. It finds the word by (level1, level2, level3) and
     * toggles a division-1 favorite with an empty lan. It returns 0 after a removal and 1 after an
     * insert. A missing word row makes getInt throw on the empty lid cursor.
     */
    public int favorite_data_check_wv(String level1, String level2, String level3){
        SQLiteDatabase db = this.getReadableDatabase();
        Calendar cal = Calendar.getInstance();
        int endDate = (int)(System.currentTimeMillis()/1000);
        Cursor favorite_check_cursor;

        String sql = "select exists(" +
                "select * from " + "favorite" + " where "
                +"lid"
                +" = (select "
                +"lid"
                +" from "
                +"word"
                +" where "
                + "level1"+ "= ? and "
                + "level2"+ " = ? and "
                + "level3"+ " = ? "
                + " limit " + 1 + ")"
                + " and " +"division"+ " = 1)";

        String[] PROJEC = {level1, level2, level3};

        favorite_check_cursor = db.rawQuery(sql,
                PROJEC);

        favorite_check_cursor.moveToFirst();

        String sql2 ="select "
                +"lid"
                +" from "
                +"word"
                +" where "
                + "level1"+ " = ? and "
                + "level2"+ "=? and "
                + "level3"+ "=?";

        String[] PROJECS ={level1, level2, level3};
        Cursor lid_check_cursor;
        lid_check_cursor = db.rawQuery(sql2,PROJECS);
        lid_check_cursor.moveToFirst();


        if(favorite_check_cursor.getInt(0) == 1 ){
            // The empty lan matches the "" that the insert branch stores.
            deleteFavorite(lid_check_cursor.getInt(0),"",1);
            lid_check_cursor.close();
            favorite_check_cursor.close();
            db.close();
            Log.d("wv_favorite","wv_favorite : delete");
            return 0;
        } else{
            SharedPreferences prefs = context.getSharedPreferences("BufsLink_paradise",context.MODE_PRIVATE);
            String username = prefs.getString("username","");
            addFavorite(new Favorite(lid_check_cursor.getInt(0),"",username,1,endDate));
            lid_check_cursor.close();
            favorite_check_cursor.close();
            db.close();
            Log.d("wv_favorite","wv_favorite : insert");
            return 1;
        }
    }

    /**
     * Returns 1 if the word at these levels has a division-1 favorite, otherwise 0. Unlike
     * selectFavoriteState, exceptions are not caught.
     */
    public int selectFavoriteState_wv(String level1, String level2, String level3){
        SQLiteDatabase db = this.getReadableDatabase();
        Log.d("wv_favorite","wv_favorite : start");
        String sql = "select exists(" +
                "select * from " + "favorite" + " where "
                +"lid"
                +" = (select "
                +"lid"
                +" from "
                +"word"
                +" where "
                + "level1"+ "= ? and "
                + "level2"+ " = ? and "
                + "level3"+ " = ?"
                + " limit " + 1 + ")"
                + " and " +"division"+ " = 1"
                + ")";

        String[] PROJEC = {level1, level2, level3};

        Cursor favorite_check_cursor = db.rawQuery(sql,                      // SQL 문
                PROJEC);
        Log.d("wv_favorite","wv_favorite : middle");
        favorite_check_cursor.moveToFirst();

        if(favorite_check_cursor.getInt(0) == 1 ){
            Log.d("wv_favorite","wv_favorite : yes");
            favorite_check_cursor.close();
            db.close();
            return 1;
        } else{
            Log.d("wv_favorite","wv_favorite : no");
            favorite_check_cursor.close();
            db.close();
            return 0;
        }
    }

    /**
     * Builds {"result":[...]} from the count newest favorites by regdate. Lecture entries carry
     * the title, category names, levels and a url such as 3__2__1__4. Word entries get a prefixed
     * title, empty names and a url ending in __0. Any other division adds a placeholder entry. A
     * missing lecture, word or category row makes getString throw on an empty cursor, and that is
     * not caught.
     */
    public String selectMainFavorite(int count){
        Log.d("favorite_select","favorite_select검색 : start");

        SQLiteDatabase db = this.getReadableDatabase();
        JSONObject jsonObject =new JSONObject();
        JSONArray jsonArray = new JSONArray();

        // count is concatenated into LIMIT. 0 gives an empty array, and a negative value means no
        // limit in SQLite.
        Cursor cForFavor = db.rawQuery("select * from favorite order by regdate desc limit "+String.valueOf(count),null);
        while (cForFavor.moveToNext()) {
            Log.d("favorite_select","favorite_select_inwhile"+cForFavor.getColumnIndex("division"));
            if(cForFavor.getInt(cForFavor.getColumnIndex("division")) == 0){
                Log.d("favorite_select","favorite_select_indivision0");
                Cursor cForLect = db.rawQuery("select * from lecture where lid="+String.valueOf(cForFavor.getInt(cForFavor.getColumnIndex("lid"))),null);
                cForLect.moveToNext();
                String sentence = cForLect.getString(cForLect.getColumnIndex("title"));
                int level1 = cForLect.getInt(cForLect.getColumnIndex("level1"));
                int level2 = cForLect.getInt(cForLect.getColumnIndex("level2"));
                int level3 = cForLect.getInt(cForLect.getColumnIndex("level3"));
                int level4 = cForLect.getInt(cForLect.getColumnIndex("level4"));
                String url = String.valueOf(level1)+"__"+String.valueOf(level2)+"__"+String.valueOf(level3)+"__"+String.valueOf(level4);
                // Names are read at three depths with the lower slots zeroed: (l1,l2,0,0) for the
                // middle name, (l1,l2,l3,0) for the small name and (l1,l2,l3,l4) for the mini
                // node.
                Cursor cForCate1 = db.rawQuery("select * from category where largeno=" + level1 + " and middleno=" + level2 + " and smallno=0 and minino=0", null);
                cForCate1.moveToFirst();
                String middletitle = cForCate1.getString(cForCate1.getColumnIndex("catename"));
                Cursor cForCate2 = db.rawQuery("select * from category where largeno=" + level1 + " and middleno=" + level2 + " and smallno=" + level3 + " and minino=0", null);
                cForCate2.moveToFirst();
                String smalltitle = cForCate2.getString(cForCate2.getColumnIndex("catename"));
                Cursor cForCate3 = db.rawQuery("select * from category where largeno=" + level1 + " and middleno=" + level2 + " and smallno=" + level3 + " and minino=" + level4, null);
                cForCate3.moveToFirst();
                String syntax = cForCate3.getString(cForCate3.getColumnIndex("catename"));
                try {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("sentence",sentence);
                    jsonObj.put("middletitle",middletitle);
                    jsonObj.put("smalltitle",smalltitle);
                    // With mini name M and small name S, syntitle reads "[M] S".
                    jsonObj.put("syntitle","[" +syntax+ "] " + smalltitle);
                    jsonObj.put("level1",level1);
                    jsonObj.put("level2",level2);
                    jsonObj.put("level3",level3);
                    jsonObj.put("level4",level4);
                    jsonObj.put("url",url);
                    jsonObj.put("division",0);
                    jsonArray.put(jsonObj);
                }catch(Exception e){
                    e.printStackTrace();
                }
                cForLect.close();
                cForCate1.close();
                cForCate2.close();
                cForCate3.close();
            //위에꺼는 문장DB가 있을경우
            } else if(cForFavor.getInt(cForFavor.getColumnIndex("division")) == 1){
                Log.d("favorite_select","favorite_select_indivision1");
                Cursor cForLect = db.rawQuery("select * from word where lid="+String.valueOf(cForFavor.getInt(cForFavor.getColumnIndex("lid"))),null);

                cForLect.moveToNext();
                String sentence = "단어장 > "+cForLect.getString(cForLect.getColumnIndex("title"));
                int level1 = cForLect.getInt(cForLect.getColumnIndex("level1"));
                int level2 = cForLect.getInt(cForLect.getColumnIndex("level2"));
                int level3 = cForLect.getInt(cForLect.getColumnIndex("level3"));
                String middletitle = "";
                String smalltitle="";
                // Words have no fourth level, so 0 fills that slot. Levels 5, 1 and 2 give
                // 5__1__2__0.
                String url = String.valueOf(level1)+"__"+String.valueOf(level2)+"__"+String.valueOf(level3)+"__"+String.valueOf(0);
                try {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("sentence",sentence);
                    jsonObj.put("middletitle",middletitle);
                    jsonObj.put("smalltitle",smalltitle);
                    jsonObj.put("syntitle",sentence);
                    jsonObj.put("level1",level1);
                    jsonObj.put("level2",level2);
                    jsonObj.put("level3",level3);
                    jsonObj.put("url",url);
                    jsonObj.put("division",1);
                    jsonArray.put(jsonObj);
                }catch(Exception e){
                    e.printStackTrace();
                }
                cForLect.close();
            }else{
                try {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("sentence","데이터없음");
                    jsonObj.put("middletitle","데이터없음");
                    jsonObj.put("smalltitle","데이터없음");
                    jsonObj.put("url","데이터없음");
                    jsonObj.put("division",0);
                    jsonArray.put(jsonObj);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }


            // The array is wrapped even when it is empty, giving {"result":[]}.
            try {
                Log.d("favorite_select","favorite_select_jsonmake_start");
                jsonObject.put("result",jsonArray);
                Log.d("favorite_select","favorite_select_jsonmakeend");
            }catch(Exception e){
                e.printStackTrace();
                Log.d("favorite_select","favorite_select_error");

            }
        cForFavor.close();
        db.close();
        Log.d("favorite_select","favorite_select검색 결과 : " + jsonObject.toString());
        return jsonObject.toString();
    }

    /**
     * Returns JSON for the most recently finished lecture. When no lecture qualifies, the first
     * getInt on the empty cursor throws, and the defaults stay in place: each level 1, titles
     * "nodata", an empty url and an empty passdate.
     */
    public String selectLastLecture(){
        Log.d("last_select","last_select검색 : start");
        SQLiteDatabase db = this.getReadableDatabase();
        JSONObject jsonObject =new JSONObject();
        JSONArray jsonArray = new JSONArray();
        String middleTitle="nodata",smallTitle="nodata",url="",passdate_short=null;
        int lesson_large=1,lesson_middle=1,lesson_small=1,lesson_mini=1,passdate=0;


        try{
            // passdate != 0 leaves out finished rows that never got a timestamp. The newest
            // passdate comes first.
            Cursor cForLecture = db.rawQuery("select * from lecture where passed=4 and passdate !=0 order by passdate desc limit 1",null);
            cForLecture.moveToNext();
            lesson_large = cForLecture.getInt(cForLecture.getColumnIndex("level1"));
            lesson_middle = cForLecture.getInt(cForLecture.getColumnIndex("level2"));
            lesson_small = cForLecture.getInt(cForLecture.getColumnIndex("level3"));
            lesson_mini = cForLecture.getInt(cForLecture.getColumnIndex("level4"));
            passdate = cForLecture.getInt(cForLecture.getColumnIndex("passdate"));

            Cursor cForMiddle = db.rawQuery("select * from category where largeno=" + lesson_large + " and middleno=" + lesson_middle + " and smallno=0 and minino=0",null);
            cForMiddle.moveToFirst();
            middleTitle = cForMiddle.getString(cForMiddle.getColumnIndex("catename"));

            Cursor cForSmall = db.rawQuery("select * from category where largeno=" + lesson_large + " and middleno=" + lesson_middle + " and smallno=" + lesson_small + " and minino=0",null);
            cForSmall.moveToFirst();
            smallTitle = cForSmall.getString(cForSmall.getColumnIndex("catename"));

            url = String.valueOf(lesson_large)+"__"+String.valueOf(lesson_middle)+"__"+String.valueOf(lesson_small)+"__"+String.valueOf(lesson_mini);
            cForLecture.close();
            cForMiddle.close();
            cForSmall.close();
            db.close();
        }catch(Exception e){
            // 읽지 못한 값은 기본값 유지
        }
        if(passdate!=0) {
            // passdate is in seconds. Multiplying by 1000L in long arithmetic gives the
            // milliseconds Date expects without int overflow. The format uses the device's default
            // time zone.
            Date date = new Date(passdate * 1000L);
            SimpleDateFormat sdfs = new SimpleDateFormat("yyyy.MM.dd");
            passdate_short = sdfs.format(date);
        }
        // Falls back to "" so the JSON always has a passdate string.
        if(passdate_short==null){
            passdate_short="";
        }
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("middleTitle",middleTitle);
            jsonObj.put("smallTitle",smallTitle);
            jsonObj.put("level1",lesson_large);
            jsonObj.put("level2",lesson_middle);
            jsonObj.put("level3",lesson_small);
            jsonObj.put("level4",lesson_mini);
            jsonObj.put("passdate",passdate_short);
            jsonObj.put("url",url);

            jsonArray.put(jsonObj);
            jsonObject.put("result",jsonArray);
        }catch(Exception e){
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Uploads the latest finished lecture once. It reads the passed-4 row with the newest passdate
     * and, if its sendop is 0, posts its fields with the saved uid, sendop 1 and the current time
     * through NetworkTask, waiting on get() for the result. A null result leaves sendop at 0, so
     * the next call sends again. All exceptions are swallowed, including the one an empty result
     * cursor causes.
     */
    public void UpdateLastLecture(){
        Log.d("lastlecture_insert","lastlecture_insert : start");
        ArrayList<String> list = new ArrayList<String>();
        SharedPreferences prefs = context.getSharedPreferences("BufsLink_paradise",Context.MODE_PRIVATE);
        String username = prefs.getString("username","");
        Calendar cal = Calendar.getInstance();
        int nowDate = (int)(System.currentTimeMillis()/1000);
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Unlike selectLastLecture, rows with passdate 0 are not excluded here.
            Cursor cForMaxPass = db.rawQuery("select * from lecture where passed = 4 order by passdate desc limit 1",null);
            cForMaxPass.moveToFirst();
            int op = cForMaxPass.getInt(cForMaxPass.getColumnIndex("sendop"));
            Log.d("lastlecture_insert","lastlecture_op : "+op);
            if(op==0) {
                Log.d("lastlecture_insert", "lastlecture_middle");
                ContentValues values = new ContentValues();
                int lid = cForMaxPass.getInt(cForMaxPass.getColumnIndex("lid"));
                String title = cForMaxPass.getString(cForMaxPass.getColumnIndex("title"));
                int level1 = cForMaxPass.getInt(cForMaxPass.getColumnIndex("level1"));
                int level2 = cForMaxPass.getInt(cForMaxPass.getColumnIndex("level2"));
                int level3 = cForMaxPass.getInt(cForMaxPass.getColumnIndex("level3"));
                int level4 = cForMaxPass.getInt(cForMaxPass.getColumnIndex("level4"));
                int passed_ = cForMaxPass.getInt(cForMaxPass.getColumnIndex("passed"));
                int passdate = cForMaxPass.getInt(cForMaxPass.getColumnIndex("passdate"));

                values.put("lid", lid);
                values.put("title", title);
                values.put("level1", level1);
                values.put("level2", level2);
                values.put("level3", level3);
                values.put("level4", level4);
                values.put("uid", username);
                values.put("passed", passed_);
                values.put("passdate", passdate);
                values.put("sendop", 1);
                values.put("senddate", nowDate);

                // values serves as the request payload and also supplies the levels for the update
                // filter below.
                String result = new MainActivity.NetworkTask("http://lesson-server.example/admin/jindo_insert.php", values).execute().get();
                if (result != null) {
                    //데이터 삽입 성공일경우 작업 -> (성공 : 업데이트, 실패 : 계속 보내기)
                    ContentValues successvalue = new ContentValues();
                    successvalue.put("sendop", 1);
                    successvalue.put("senddate", nowDate);
                    // The update matches by three levels, not by lid, so every unsent finished row
                    // under that node is marked sent in one step. The affected row count is
                    // logged.
                    Log.d("lastlecture_insert", "lastlecture_tableupdate" + db.update("lecture", successvalue, "level1=? AND level2=? AND level3=? AND sendop=0 AND passed=4", new String[]{String.valueOf(values.get("level1")), String.valueOf(values.get("level2")), String.valueOf(values.get("level3"))}));
                    db.close();
                }
            }
            cForMaxPass.close();
            db.close();
        } catch (Exception e){
        }
    }

    /**
     * Writes one fixed lecture row (lid 9999, all four levels 999) and one division-0 favorite
     * with lid 9998; all other columns stay NULL. compareFavorite removes that favorite unless a
     * lecture with lid 9998 exists. compareLecture removes the lecture unless category holds
     * (999,999,999,999).
     */
    public void insertD(){
        ContentValues D_values = new ContentValues();
        D_values.put("lid","9999");
        D_values.put("title","ddddd");
        D_values.put("level1","999");
        D_values.put("level2","999");
        D_values.put("level3","999");
        D_values.put("level4","999");


        SQLiteDatabase db = this.getWritableDatabase();
        db.insert("lecture",null,D_values);

        ContentValues D_values2 = new ContentValues();
        D_values2.put("lid","9998");
        D_values2.put("division","0");
        db.insert("favorite",null,D_values2);
        db.close();
    }
}
