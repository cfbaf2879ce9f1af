/*
 * Upgrades the local SQLite database that stores offline copies of views; onCreate does no schema
 * setup of its own. On an upgrade from version 1 it adds three text columns to both view metadata
 * tables, each only when missing. When the target version is 3 it walks each row of view_details,
 * records any search or filter in search_filter_history, and then keeps, renames or drops that
 * row's data table, and it drops every auto-cache table. Renaming and dropping also carry along
 * per-column side tables named after the view table, plus a matching XML file in the app's files
 * directory.
 */
package com.zoho.creator.a;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zoho.creator.jframework.ZCCondition;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordsDataBaseStorage extends SQLiteOpenHelper 
{
	/**
	 * Passed to SQLiteOpenHelper, which calls onUpgrade when the stored version is lower than this
	 * value.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "zohocreator";
	
	private String tableName;
	/**
	 * Kept so renameOrDeleteViewTable can find the files directory that holds each view's XML
	 * file.
	 */
	private Context context;
	
	public RecordsDataBaseStorage(Context context) 
	{
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	    this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) 
	{
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		// Each ALTER is guarded by isColumnAvailable because SQLite rejects adding a column that
		// already exists, so a partly applied upgrade can run again. One try wraps all six
		// additions, so an exception skips the remaining ones and is only printed.
		if(oldVersion == 1) 
		{
			try {
			    if(!isColumnAvailable(db, "view_details", "IS_COMPLETION_VIEWED_BY_USER")) 
			    {
			        String alterQuery = "ALTER TABLE view_details ADD COLUMN IS_COMPLETION_VIEWED_BY_USER text DEFAULT 'false'";
			        db.execSQL(alterQuery);
			    }
			    
			    if(!isColumnAvailable(db, "view_details", "IS_USER_VIEWING_OFFLINE_VIEW")) {
			        String alterQuery = "ALTER TABLE view_details ADD COLUMN IS_USER_VIEWING_OFFLINE_VIEW text DEFAULT 'false'";
			        db.execSQL(alterQuery);
			    }
			    
			    if(!isColumnAvailable(db, "view_details", "ONE_DOWNLOAD_REQUEST_TIME")) {
			        String alterQuery = "ALTER TABLE view_details ADD COLUMN ONE_DOWNLOAD_REQUEST_TIME text DEFAULT '-1'";
			        db.execSQL(alterQuery);
			    }
			    
			    if(!isColumnAvailable(db, "auto_cache_view_details", "IS_COMPLETION_VIEWED_BY_USER")) {
			        String alterQuery = "ALTER TABLE auto_cache_view_details ADD COLUMN IS_COMPLETION_VIEWED_BY_USER text DEFAULT 'false'";
			        db.execSQL(alterQuery);
			    }
			    
			    if(!isColumnAvailable(db, "auto_cache_view_details", "IS_USER_VIEWING_OFFLINE_VIEW")) {
			        String alterQuery = "ALTER TABLE auto_cache_view_details ADD COLUMN IS_USER_VIEWING_OFFLINE_VIEW text DEFAULT 'false'";
			        db.execSQL(alterQuery);
			    }
			    
			    if(!isColumnAvailable(db, "auto_cache_view_details", "ONE_DOWNLOAD_REQUEST_TIME")) {
			        String alterQuery = "ALTER TABLE auto_cache_view_details ADD COLUMN ONE_DOWNLOAD_REQUEST_TIME text DEFAULT '-1'";
			        db.execSQL(alterQuery);
			    }
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		
		// Runs only when the target is version 3. For a version-1 database it runs after the
		// column additions above, which it depends on because it writes
		// IS_COMPLETION_VIEWED_BY_USER.
		if((oldVersion == 1 || oldVersion == 2) && newVersion == 3) 
		{
		    try {
		        Cursor cursor = db.query("view_details",null, null, null, null, null, null);
		        while (cursor.moveToNext()) 
		        {
		            String viewTableName = cursor.getString(cursor.getColumnIndex("TABLE_NAME"));
		            String appOwner = cursor.getString(cursor.getColumnIndex("APP_OWNER"));
		            String appLinkName = cursor.getString(cursor.getColumnIndex("APP_LINK_NAME"));
		            String compLinkName = cursor.getString(cursor.getColumnIndex("COMP_LINK_NAME"));
		            String timeZone = cursor.getString(cursor.getColumnIndex("TIME_ZONE"));
		            String searchCriteria = cursor.getString(cursor.getColumnIndex("SEARCH_CRITERIA"));
		            String filterCriteria = cursor.getString(cursor.getColumnIndex("FILTER_CRITERIA"));
		            
		            // Converts the stored criteria lines to field, tab, condition-and-value form
		            // via parseSearchCriterias; a null criteria stays null.
		            String modifiedSearchCriterias = searchCriteria == null ? null : parseSearchCriterias(searchCriteria);
		            
		            // Both counters are stored as text. A non-numeric or null value throws, which
		            // ends the whole migration at the outer catch and leaves later rows untouched.
		            long viewdownloadedTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("TIME_STAMP")));
		            int downloadedCount = Integer.parseInt(cursor.getString(cursor.getColumnIndex("DOWNLOADED_COUNT")));
		            
		            boolean isSearchAndFilterCriteriaApplied = false;
		            if((searchCriteria != null && searchCriteria.length() > 0) || (filterCriteria != null && filterCriteria.length() > 0)) {
		                isSearchAndFilterCriteriaApplied = true;
		            }
		            
		            // Stable name for the view's data; for example, owner a, app b and component c
		            // give zcViewOffline_a_b_c.
		            String customTableName = "zcViewOffline_"+appOwner+"_"+appLinkName+"_"+compLinkName;
		            
		            // Look for another unfiltered copy of the same view holding fewer than 2000 records
		            boolean isTableWithLessThan2000RecordsFound = false;
		            Cursor  cursor1 = db.query("view_details", null,"APP_OWNER=? AND APP_LINK_NAME=? AND COMP_LINK_NAME=?",new String[] {appOwner,appLinkName,compLinkName}, null, null, null);
		            while (cursor1.moveToNext()) 
		            {
		                String tableName = cursor1.getString(cursor1.getColumnIndex("TABLE_NAME"));
		                // Skips the row being migrated so that it can't match itself.
		                if(tableName.equals(viewTableName)) {
		                    continue;
		                }
		                long tempDownloadedTime = Long.parseLong(cursor1.getString(cursor1.getColumnIndex("TIME_STAMP")));
		                int tempDownloadCount = Integer.parseInt(cursor1.getString(cursor1.getColumnIndex("DOWNLOADED_COUNT")));
		                String tempSearchCriteriaForView = cursor1.getString(cursor1.getColumnIndex("SEARCH_CRITERIA"));
		                String tempFilterCriteriaForView = cursor1.getString(cursor1.getColumnIndex("FILTER_CRITERIA"));
		                
		                // A match must have no search, no filter and fewer than 2000 downloaded
		                // records. An unfiltered row also needs its own download to be no newer
		                // than the match's, so it yields only to a copy that is at least as
		                // recent; a filtered row yields to any such copy.
		                if((tempSearchCriteriaForView == null || tempSearchCriteriaForView.length() == 0) && (tempFilterCriteriaForView == null || tempFilterCriteriaForView.length() == 0) && tempDownloadCount < 2000) {
		                    if(isSearchAndFilterCriteriaApplied == false && viewdownloadedTime <= tempDownloadedTime) {
		                        isTableWithLessThan2000RecordsFound = true;
		                        break;
		                    }
		                    if(isSearchAndFilterCriteriaApplied) {
		                        isTableWithLessThan2000RecordsFound = true;
		                        break;
		                    }
		                }
		            }
		            if(cursor1 != null)
		            cursor1.close();
		            
		            // A filtered row always gets a history entry; if it has no match, it is marked
		            // complete under its old table name. An unfiltered row with no match and under
		            // 2000 records is marked complete and renamed to customTableName. Any row with
		            // a match is dropped along with its tables and file. An unfiltered row with
		            // 2000 or more records and no match is left as is.
		            if(isSearchAndFilterCriteriaApplied) {
		                insertSearchFilterHistoryInTable(db, appLinkName, appOwner, compLinkName, modifiedSearchCriterias, filterCriteria, timeZone);
		                if(isTableWithLessThan2000RecordsFound == false) {
		                    ContentValues values = new ContentValues();
		                    values.put("TOTAL_RECORDS_COUNT", downloadedCount);
		                    values.put("IS_COMPLETION_VIEWED_BY_USER", "true");
		                    db.update("view_details", values, "TABLE_NAME=?", new String[] {viewTableName});
		                }
		            } else if(isTableWithLessThan2000RecordsFound == false && downloadedCount < 2000){
		                ContentValues values = new ContentValues();
		                values.put("TOTAL_RECORDS_COUNT", downloadedCount);
		                values.put("IS_COMPLETION_VIEWED_BY_USER", "true");
		                db.update("view_details", values, "TABLE_NAME=?", new String[] {viewTableName});
		                renameOrDeleteViewTable(db,"view_details" ,viewTableName, customTableName, false);
		            }
		            
		            if(isTableWithLessThan2000RecordsFound == true) {
		                renameOrDeleteViewTable(db,"view_details" ,viewTableName, null, true);
		            }
		        }
		        cursor.close();
		        
		        // Every auto-cache view table is removed, together with its side tables, its file
		        // and its metadata row.
		        Cursor cursor1 = db.query("auto_cache_view_details", null, null, null, null, null, null);
		        while (cursor1.moveToNext()) {
		            String viewTableName = cursor1.getString(cursor1.getColumnIndex("TABLE_NAME"));
                    renameOrDeleteViewTable(db,"auto_cache_view_details" ,viewTableName, null, true);
		        }
		        cursor1.close();
		    } catch (Exception e) { 
		        e.printStackTrace();
		    }
		    
		}
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	public boolean isColumnAvailable(SQLiteDatabase dataBase,String tableName,String columnName) {
	    Cursor tableInfo = dataBase.rawQuery("PRAGMA table_info(["
                + tableName + "])", null);

        if (tableInfo.moveToFirst()) {
            do {
                String col = tableInfo.getString(1);

                if (col.equals(columnName)) {
                    tableInfo.close();
                    return true;
                }
            } while (tableInfo.moveToNext());
        }
        tableInfo.close();
        return false;
	}
	
	/**
	 * Stores the criteria with the current time in milliseconds as text. Insert failures are
	 * printed, not thrown, so the migration continues.
	 */
	void insertSearchFilterHistoryInTable(SQLiteDatabase dataBase,String appLink,String appOwner,String viewLinkName,String searchCriteria,String filterCriteria,String timeZone) {
        try {
            ContentValues values = new ContentValues();
            values.put("APP_LINK_NAME", appLink);
            values.put("APP_OWNER", appOwner);
            values.put("COMP_LINK_NAME", viewLinkName);
            values.put("TIME_ZONE", timeZone);
            values.put("SEARCH_CRITERIA", searchCriteria);
            values.put("FILTER_CRITERIA", filterCriteria);
            values.put("TIME_STAMP", System.currentTimeMillis()+"");
            dataBase.insert("search_filter_history", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Returns the column names in table order, or an empty list when the table doesn't exist.
	 */
	private List<String> getTableColumns(SQLiteDatabase dataBase, String viewLinkName) {
        List<String> colNames = new ArrayList<String>();
        Cursor tableInfo = dataBase.rawQuery("PRAGMA table_info(["
                + viewLinkName + "])", null);

        if (tableInfo.moveToFirst()) {
            do {
                String col = tableInfo.getString(1);
                colNames.add(col);
            } while (tableInfo.moveToNext());
        }
        tableInfo.close();
        return colNames;
    }
	
	/**
	 * WHERE 1=0 fetches no rows, but the statement only compiles when the table exists, so an
	 * exception here means the table is absent.
	 */
	private boolean isTableAvailable(SQLiteDatabase dataBase, String tableName) {
        Cursor cursor = null;
        try {
            cursor = dataBase.rawQuery("SELECT * FROM [" + tableName
                    + "] WHERE 1=0", null);
            return true;
            
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
	
	/**
	 * Column names are read first because they name the side tables (old_col), and they can't be
	 * read once the main table is dropped or renamed. With isDeleteView, each side table, the main
	 * table, its parent row and the XML file are removed. Otherwise each one is renamed to the
	 * same pattern under newTableName, and the parent row's TABLE_NAME is updated. Any exception
	 * stops the remaining steps.
	 */
	private void renameOrDeleteViewTable(SQLiteDatabase database,String parentViewTableName,String oldViewTableName , String newTableName, boolean isDeleteView) 
	{
        try {
            List<String> tableCols = getTableColumns(database,
                    oldViewTableName);
            for (int j = 0; j < tableCols.size(); j++) {
                String col = tableCols.get(j);
                String columnTableName = oldViewTableName + "_" + col;
                if (isTableAvailable(database, columnTableName)) {
                    if (isDeleteView) {
                        dropTable(database, columnTableName);
                    }
                    else {
                        String newColumnTableName = newTableName + "_" + col;
                        String renameTableQuery = "ALTER TABLE ["
                                + columnTableName + "] RENAME TO ["
                                + newColumnTableName + "]";
                        database.execSQL(renameTableQuery);
                    }
                }
            }
            if (isDeleteView) {
                dropTable(database, oldViewTableName);
                database.delete(parentViewTableName, "TABLE_NAME=?",
                        new String[] { oldViewTableName });
            } else {
                String renameTableQuery = "ALTER TABLE ["+ oldViewTableName + "] RENAME TO [" + newTableName + "]";
                database.execSQL(renameTableQuery);
                
                ContentValues values = new ContentValues();
                values.put("TABLE_NAME", newTableName);
                database.update(parentViewTableName, values, "TABLE_NAME=?", new String[]{oldViewTableName});
            }
            
            // The XML file shares the table's name; for example, it becomes
            // zcViewOffline_a_b_c.xml after a rename.
            File f = new File(context.getFilesDir().getPath()+"/"+oldViewTableName+".xml");
            if(f.exists()) {
               if(isDeleteView) {
                   f.delete();
                   }
                   else {
                       File newFile = new File(context.getFilesDir().getPath()+"/"+newTableName+".xml");
                       f.renameTo(newFile);
                   }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	private void dropTable(SQLiteDatabase database,String tableName)
    {
        try {
            // IF EXISTS turns a missing table into a no-op.
            database.execSQL("DROP TABLE IF EXISTS ["+tableName+"]");
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Each line is trimmed and split at the space before its condition, giving the field, a tab,
	 * then the condition and value, one entry per output line. Lines with no recognised condition
	 * are dropped. Example: if EQUALS were a key of ZCCondition.conditionMap, City EQUALS "Paris"
	 * splits at index 4 and becomes City, a tab, then EQUALS "Paris".
	 */
	public String parseSearchCriterias(String searchString) {
        String[] searchCriterias = searchString.split("\n");
        StringBuffer modifiedSearchCriterias = new StringBuffer();
        for (int i = 0; i < searchCriterias.length; i++) {
            String searchCriteria = searchCriterias[i].trim();
            
            int indexToReplace = -1;
            
            int length = searchCriteria.length();
            int countOfQuote = 0;
            for (int j = 0; j < length; j++) {
                if (searchCriteria.charAt(j) == '"') {
                    countOfQuote++;
                }
            }

            // With a quoted value, the condition must end at an opening quote. Quotes are tried
            // from right to left, so a value that itself contains quotes still splits at the right
            // place.
            if (countOfQuote >= 2 && searchCriteria.endsWith("\"")) {
                int indexOfQuote = searchCriteria.lastIndexOf("\"");
                boolean isExit = false;
                int indexOfPreviousQuote = indexOfQuote;
                while (!isExit) {
                    int startIndexOfQuote = searchCriteria.lastIndexOf("\"",
                            indexOfPreviousQuote - 1);
                    if (startIndexOfQuote >= 0) {
                        indexOfPreviousQuote = startIndexOfQuote;
                        indexToReplace = getIndexOfCondition(searchCriteria,
                                startIndexOfQuote);
                        if (indexToReplace != -1) {
                            isExit = true;
                        }
                    } else {
                        isExit = true;
                    }
                }
            } else {
                // Without a trailing quoted value, everything after the chosen space must itself
                // be a condition key.
                indexToReplace = getIndexOfCondition(searchCriteria, -1);
            }
            if (indexToReplace != -1) 
            {
                String fieldName = searchCriteria.substring(0,
                        indexToReplace);
                String conditionAndValue = searchCriteria.substring(indexToReplace + 1);
                StringBuffer modifiedSearchCriteria = new StringBuffer();
                modifiedSearchCriteria.append(fieldName);
                modifiedSearchCriteria.append("\t");
                modifiedSearchCriteria.append(conditionAndValue);
                modifiedSearchCriteria.append("\n");
                modifiedSearchCriterias.append(modifiedSearchCriteria);
            }
        }
        return modifiedSearchCriterias.toString();
    }

    /**
     * Scans spaces left to right and returns the first one whose following text, up to
     * conditionLastIndex or the line end, trims to a condition key; otherwise it returns -1.
     * Trying each space in turn lets field names contain spaces.
     */
    private int getIndexOfCondition(String searchCriteriaWithoutValue,
            int conditionLastIndex) {
        int length = searchCriteriaWithoutValue.length();
        boolean isExit = false;
        int spaceStartIndex = 0;
        int indexToReplace = -1;
        while (!isExit) {
            int spaceIndex = searchCriteriaWithoutValue.indexOf(" ",
                    spaceStartIndex);
            if (spaceIndex >= 0 && spaceIndex < length
                    && (conditionLastIndex == -1 || spaceIndex < conditionLastIndex)) {
                String conditionStr;
                if (conditionLastIndex != -1
                        && conditionLastIndex < length) {
                    conditionStr = searchCriteriaWithoutValue.substring(
                            spaceIndex, conditionLastIndex);
                } else {
                    conditionStr = searchCriteriaWithoutValue
                            .substring(spaceIndex);
                }
                boolean isCondition = ZCCondition.conditionMap
                        .containsKey(conditionStr.trim());
                if (isCondition) {
                    isExit = true;
                    indexToReplace = spaceIndex;
                } else {
                    if (spaceIndex + 1 < length) {
                        spaceStartIndex = spaceIndex + 1;
                    } else {
                        isExit = true;
                    }
                }
            } else {
                isExit = true;
            }
        }
        return indexToReplace;
    }
}
