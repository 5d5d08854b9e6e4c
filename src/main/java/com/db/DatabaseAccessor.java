/*
 * Static helpers over one shared SQLite database for a word puzzle. initDB opens it once and
 * stores a readable and a writable handle in static fields, and every query or update below uses
 * those handles, so initDB must run before any of them and closeDB ends their use. Most data lives
 * in the wordlist table, where each word row carries its category, its subcategory (one puzzle)
 * and a time column; reads group or filter by these, and the time writers record or clear results.
 * Failures are caught and printed, so callers get a default result rather than an exception.
 */
package com.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.items.Category;
import com.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DatabaseAccessor {
	
	/**
	 * Set by initDB and reset to null by closeDB; rdb serves only isTableExists, and every other
	 * method goes through wdb.
	 */
	public static SQLiteDatabase rdb = null, wdb = null ;
	
    public static DataBaseHelper myDbHelper = null;
	
	/**
	 * Opens the helper's database and caches both handles; the null check makes later calls no-ops
	 * until closeDB, and unlike the methods below, exceptions from the helper reach the caller.
	 */
	public static final synchronized void initDB(Context context) throws Exception {	
		if(myDbHelper == null) {
    		myDbHelper = new DataBaseHelper(context);   
        	myDbHelper.openDataBase();
        	rdb = myDbHelper.getReadableDatabase();
        	wdb = myDbHelper.getWritableDatabase();
		}
	}	

	/**
	 * Closes the helper and both handles, then nulls all three so a later initDB opens afresh;
	 * when nothing is open it does nothing.
	 */
	public static final synchronized void closeDB() {
		if(myDbHelper != null) {
			myDbHelper.close();
			rdb.close();
			wdb.close();
			myDbHelper = null;
			rdb = null;
			wdb = null;
		}
	}
	
    /**
     * The name is bound as a parameter rather than concatenated; any count above zero gives true,
     * and a query error gives false.
     */
    public final static boolean isTableExists(String tableName) {
    	boolean ret = false;
    	try {
    		String qry = "SELECT COUNT(*) FROM sqlite_master WHERE (type='table') AND (name=?)ORDER BY name;";   		
    		Cursor cursor = 	rdb.rawQuery(qry, new String [] {tableName});
    		while (cursor.moveToNext()) {    			
    			// COUNT(*) yields exactly one row, so this loop body runs once.
    			int count = Integer.parseInt(cursor.getString(0));
    			if(count > 0)
    				ret = true;
    		}
    		cursor.close();
    	}
    	catch (Exception e) {
			e.printStackTrace();
		} 
    	return ret;
    }
    
	/**
	 * Runs the CREATE only when isTableExists reports the table missing; the SQL's own "if not
	 * exists" still prevents a duplicate-table error if that check failed and returned false.
	 */
	public final static void createGameTimeTable() {
		try {
			String tblName = "game_time";
			boolean isExist = isTableExists(tblName);
			if(!isExist) {
				wdb.execSQL("create table if not exists " + tblName 
		                + " (id INTEGER primary key autoincrement,"
		                + "subcategory TEXT NOT NULL,"
		                + "time INTEGER )"); 	
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		} 		
	}
	
	
    /**
     * insertOrThrow raises on a constraint failure instead of returning -1; the catch turns that
     * into a false result.
     */
    public static boolean addEntry(int num, String category, String subcategory, String word, String image) {
    	boolean ret = false;
    	try {
    		String tableName = "wordlist";
    		ContentValues values = new ContentValues();
            values.put("num", num);
            values.put("category", category);
            values.put("subcategory", subcategory);
            values.put("word", word);     
            values.put("image", image);
          	wdb.insertOrThrow(tableName, null, values);    	
          	ret = true;
    	}
    	catch (Exception e) {
			e.printStackTrace();
		}    	
    	return ret;
    }
    
    
    /**
     * Each call adds a new game_time row rather than replacing one, since in the schema created
     * above only the autoincrement id is unique.
     */
    public static boolean insertTime(String subcategory, int time) {
    	boolean ret = false;
    	try {
    		String tableName = "game_time";
    		ContentValues values = new ContentValues();
            values.put("subcategory", subcategory);
            values.put("time", time);
          	wdb.insertOrThrow(tableName, null, values);    	
          	ret = true;
    	}
    	catch (Exception e) {
			e.printStackTrace();
		}    	
    	return ret;
    }
    
    
    /**
     * Writes the subcategory and time columns into wordlist; every other column of the new row is
     * left to its default or null.
     */
    public static boolean addTime(String subcategory, int time) {
    	boolean ret = false;
    	try {
    		String tableName = "wordlist";
    		ContentValues values = new ContentValues();
            values.put("subcategory", subcategory);
            values.put("time", time);
          	wdb.insertOrThrow(tableName, null, values);    	
          	ret = true;
    	}
    	catch (Exception e) {
			e.printStackTrace();
		}    	
    	return ret;
    }
    
    
    /**
     * Builds one Category per category other than 'Quest Pack', with numOfPuzzle as its count of
     * distinct subcategories; -1 means every pack, and any other value filters on pack_category.
     * Returns null if the query fails, and an empty list when nothing matches.
     */
    public static List<Category> getCategory(int pack_category){   
 		List<Category> ret = null; 
    	String [] selections = null;
		
		try { 
			String qry = "";
			if(pack_category != -1) {
				// Concatenating an int can only add digits and a minus sign, so no quoting or
				// binding is needed here.
				qry = "Select category,color,image,COUNT(distinct subcategory) as numOfPuzzle from wordlist" +
					" where pack_category=" + pack_category +" and category!='Quest Pack' group by category" ;
			}
			else {
				qry = "Select category,color,image,COUNT(distinct subcategory) as numOfPuzzle from wordlist" +
				" where category!='Quest Pack' group by category" ;
			}
			Cursor cursor = 	wdb.rawQuery(qry, selections);
			
		    ret = new ArrayList<Category>();
			while (cursor.moveToNext()) {				
				Category item = new Category();
				item.setCategory(cursor.getString(0));
				item.setColor(cursor.getString(1));
				item.setImage(cursor.getString(2));
				// COUNT comes back as text and is parsed to an int; color and image come from one
				// row of each group.
				item.setNumOfPuzzle(Integer.parseInt(cursor.getString(3)));
                ret.add(item);
			}  

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return ret;
    }
   
    
    /**
     * Finds the puzzle after subCat by taking the largest id among its rows plus one and reading
     * that row; e.g. if subCat's rows end at id 40, row 41 decides the result. This relies on each
     * subcategory's rows being followed directly by the next puzzle's rows in id order. With no
     * such row, or on failure, the input pair is returned.
     */
    public static String [] getNextSubCategory(String cat, String subCat) {
		String [] ret =  {cat, subCat};
    	String [] selections = {subCat};

		try {
			
			String qry ="SELECT category, subcategory"
					+ " FROM wordlist"
					+ " WHERE id =  (SELECT MAX(id) FROM wordlist WHERE subcategory = ? LIMIT 1)+1" ;
			
			Cursor cursor = 	wdb.rawQuery(qry, selections);
	
			if(cursor != null && cursor.getCount() != 0) {
				while (cursor.moveToNext()) {
					ret[0] = cursor.getString(0);
					ret[1] = cursor.getString(1);			
				}
				
				// fall back to the current game when the next row has no category
				if(ret[0] == null || ret[0].length() <= 0) {
					ret =  new String [] {cat, subCat};
				}
			}
			cursor.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		} 
		return ret;
    }
     
    /**
     * Picks one random row among those holding the smallest time in all of wordlist; both array
     * slots stay null when the table is empty or the query fails.
     */
    public static String [] getRandomGame() {
    	String [] ret =  new String [2];
    	String [] selections = null;

		try {
			StringBuilder builder = new StringBuilder();
			builder.append("SELECT category, subcategory");
			builder.append(" FROM wordlist");
		 
			builder.append(" WHERE time = (SELECT MIN(time) FROM wordlist)");
			
			builder.append(" ORDER BY RANDOM() LIMIT 1");			
			
			Cursor cursor = 	wdb.rawQuery(builder.toString(), selections);	
		   
			while (cursor.moveToNext()) {	
				ret[0] = cursor.getString(0);
				ret[1] = cursor.getString(1);		
			}
			cursor.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		} 
		return ret;
    }
      
    
    /**
     * Returns each distinct (subcategory, time) pair of the category as two strings, so a
     * subcategory appears more than once if its rows carry different times; null on query failure.
     */
    public static List<String []> getSubCategory(String category){
    
		List<String[]> ret = null;
    	String [] selections = {category};
		try {
						 
			String qry ="Select distinct subcategory,time" 
					+ " from wordlist where category=?";			
			
			Cursor cursor = 	wdb.rawQuery(qry, selections);
		 
			ret = new ArrayList<String[]>();
			while (cursor.moveToNext()) {
				String [] row = { cursor.getString(0), cursor.getString(1)};				
                ret.add(row);
			}
		
			cursor.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		} 
		return ret;
    }
    
    
    /**
     * Sums the rating of each subcategory of the category (its words share one time).
     */
    public static float getTotalRating(Activity context, String category) {
   	
    	float rating = 0;
    	String [] selections = {category};
		try {
						 
			String qry ="Select distinct subcategory,time" 
					+ " from wordlist where category=?";			
			
			Cursor cursor = 	wdb.rawQuery(qry, selections);
		 
			while (cursor.moveToNext()) {
				int time = cursor.getInt(1);				
				rating += Utils.getRating(context, time);
			}			
			cursor.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		} 
		return rating;
    }
    
    
    /**
     * Same summation as getTotalRating, but "where 1" matches every row, so all subcategories of
     * all categories are rated.
     */
    public static float getTotalScore(Activity context) {
    	   	
    	float rating = 0;
    	String [] selections = null;
		try {
			String qry ="Select distinct subcategory,time" 
					+ " from wordlist where 1" ;			
			
			Cursor cursor = 	wdb.rawQuery(qry, selections);
		 
			while (cursor.moveToNext()) {
				int time = cursor.getInt(1);				
				rating += Utils.getRating(context, time);
			}			
			cursor.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		} 
		return rating;
    }

    
    
    /**
     * Only the names are kept, yet distinct still applies to the (subcategory, time) pair, so a
     * name can repeat when its rows hold different times.
     */
    public static List<String> getSubCategoryNames(String category){
 		   
		List<String> ret = null;
    	String [] selections = {category};
		
		try {
			
			String qry ="Select distinct subcategory,time" 
					+ " from wordlist where category=?";			
			
			Cursor cursor = 	wdb.rawQuery(qry, selections);
		 
			ret = new ArrayList<String>();
			while (cursor.moveToNext()) {
				ret.add(cursor.getString(0));
			}
		
			cursor.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		} 
		return ret;
    }
    
    
    /**
     * Returns up to eight distinct words of the subcategory in random order; single quotes are
     * doubled to keep the name inside the SQL string literal, e.g. d'oro becomes d''oro.
     */
    public static String [] getWordList(String subcategory){    
  		List<String> ret = null;
    	String [] selections = null;

		try {	
			String qry ="Select distinct word" 
					+ " from wordlist" 
					+ " where subcategory='" + subcategory.replace("'", "''") +"'"
					+ " ORDER BY RANDOM() LIMIT 8";			
			
			Cursor cursor = 	wdb.rawQuery(qry, selections);		 
			ret = new ArrayList<String>();
			while (cursor.moveToNext()) {
				ret.add(cursor.getString(0));
			}		
			cursor.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		} 
		return ret.toArray(new String[ret.size()]);

    }
    
    /**
     * An aggregate query always returns one row, so the loop reads it once; -1 is returned only
     * when the query fails.
     */
    public static int getMinTime(String subcategory){
    	
		int minTime = -1;
    	String [] selections = {subcategory};
		try {	
			String qry ="SELECT MIN(time" 
				+ ") from wordlist"
				+ " where subcategory=?";			
			
			Cursor cursor = 	wdb.rawQuery(qry, selections);		 
		
			while (cursor.moveToNext()) {
				minTime = cursor.getInt(0);
			}		
			cursor.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		} 
		return minTime;
    }

    
    /**
     * Writes the same time to every row of the subcategory, keeping its words in agreement; the
     * row count from update is ignored, so true is returned even when no row matched.
     */
    public static boolean updateTime(String subcategory, int time) {
    	boolean ret = false;
    	try {
    		String tableName = "wordlist";
     		ContentValues values = new ContentValues();
    		values.put("time", time);
    		wdb.update(tableName, values, "subcategory = ?", new String [] {subcategory});  
          	ret = true;
    	}
    	catch (Exception e) {
			e.printStackTrace();
		}    	
    	return ret;
    }
    
    
    /**
     * A null where clause applies the update to every row of wordlist, setting each time to 0.
     */
    public static boolean resetTime() {
    	boolean ret = false;
    	try {
    		String tableName = "wordlist";
     		ContentValues values = new ContentValues();
    		values.put("time", 0);
    		wdb.update(tableName, values, null, null);  
          	ret = true;
    	}
    	catch (Exception e) {
			e.printStackTrace();
		}    	
    	return ret;
    }
  
}
