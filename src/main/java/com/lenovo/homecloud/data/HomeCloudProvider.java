/*
 * Serves the HomeCloud SQLite tables to content resolvers. It maps each URI path under one
 * authority to an integer code, then dispatches query, update and delete on that code to a table.
 * All methods share one HomeCloudDbHelper created in onCreate and wrap their database work in a
 * transaction. Every method except bulkInsert catches and prints exceptions, so failures show up
 * as null cursors, null URIs or zero counts. insert and bulkInsert pick their table through
 * UriInfo instead of the matcher. Observers are notified after a successful insert, and after
 * every update or delete.
 */
package com.lenovo.homecloud.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class HomeCloudProvider extends ContentProvider {
	/**
	 * Constructing the helper does not open the database; the first getReadableDatabase or
	 * getWritableDatabase call in a data method does.
	 */
	private HomeCloudDbHelper dbHelper; 
    // 引入UriMatcher类
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
    	// 给各URI赋予标示
    	uriMatcher.addURI("com.lenovo.homecloud.data.HomeCloud", "upload",
				1);
    	// The codes are 1 upload, 2 setting, 3 taskdownload, 4 hasuploadtable, 5 synctable and 6
    	// autologin. query, getType, update and delete all switch on these numbers, so renumbering
    	// one here means changing every switch.
    	uriMatcher.addURI("com.lenovo.homecloud.data.HomeCloud", "taskdownload",
				3);
    	uriMatcher.addURI("com.lenovo.homecloud.data.HomeCloud", "setting",
    			2);
    	// No table is created for code 4. query returns null for it, getType throws, and update
    	// and delete leave their count at 0.
    	uriMatcher.addURI("com.lenovo.homecloud.data.HomeCloud", "hasuploadtable",
    			4);
    	uriMatcher.addURI("com.lenovo.homecloud.data.HomeCloud", "synctable",
    			5);
    	uriMatcher.addURI("com.lenovo.homecloud.data.HomeCloud", "autologin",
    			6);
    }
    @Override
    public boolean onCreate() {
    	// Returning true reports a successful load to the framework.
    	dbHelper = new HomeCloudDbHelper(getContext());
    	return true;
    }
    /**
     * Each table branch repeats the same steps: set the table and projection map, default the sort
     * order, run the query inside a transaction, and return the cursor. An unmatched URI or code 4
     * returns null.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
    		String[] selectionArgs, String sortOrder) {
    	Cursor cr = null;
    	SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    	SQLiteDatabase db;
    	switch (uriMatcher.match(uri)) {
	    case 1:
	    	qb.setTables("upload");
	    	// With a projection map set, SQLiteQueryBuilder throws IllegalArgumentException for
	    	// any requested column the map lacks, and the catch below turns that into a null
	    	// return. A null projection selects every mapped column.
	    	qb.setProjectionMap(uploadProjectionMap);
	    	// If no sort order is specified use the default
	    	String dsortOrder;
	    	// For example, a null or "" sort gives "dtstart desc", so the largest dtstart comes
	    	// first. The other tables default to "_id desc", and any non-empty caller order is
	    	// used unchanged.
	    	if (TextUtils.isEmpty(sortOrder)) {
	    		dsortOrder = "dtstart desc";
	    	} else {
	    		dsortOrder = sortOrder;
	    	}
	    	
	    	db = dbHelper.getReadableDatabase();
	    	// The transaction brackets only the building of the cursor. It ends before the caller
	    	// reads from the returned cursor.
	    	db.beginTransaction();
	    	try {
	    		cr = qb.query(db, projection, selection, selectionArgs,
	    				null, null, dsortOrder);
	    		db.setTransactionSuccessful();	
			} catch (Exception e) {
				// On failure cr stays null, so callers must handle a null cursor; finally still
				// ends the transaction.
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
	        break;
	    case 3:
	    	qb.setTables("taskdownload");
	    	qb.setProjectionMap(taskDownloadProjectionMap);
	    	// If no sort order is specified use the default
	    	String sortTv;
	    	if(TextUtils.isEmpty(sortOrder)) {
	    		sortTv = "_id desc";
	    	} else {
	    		sortTv = sortOrder;
	    	}
	    	db = dbHelper.getReadableDatabase();
	    	db.beginTransaction();
	    	try {
	    		cr = qb.query(db, projection, selection, selectionArgs,
	    				null, null, sortTv);
	    		db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
	    	break;
	    case 2:
	    	qb.setTables("setting");
	    	qb.setProjectionMap(settingProjectionMap);
	    	// If no sort order is specified use the default
	    	String sortSetting;
	    	if(TextUtils.isEmpty(sortOrder)) {
	    		sortSetting = "_id desc";
	    	} else {
	    		sortSetting = sortOrder;
	    	}
	    	db = dbHelper.getReadableDatabase();
	    	db.beginTransaction();
	    	try {
	    		cr = qb.query(db, projection, selection, selectionArgs,
	    				null, null, sortSetting);
	    		db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
	    	break;
	    case 4:
	    	break;
	    case 5:
	    	qb.setTables("synctable");
	    	qb.setProjectionMap(syncTableProjectionMap);
	    	// If no sort order is specified use the default
	    	String sortSyncTV;
	    	if(TextUtils.isEmpty(sortOrder)) {
	    		sortSyncTV = "_id desc";
	    	} else {
	    		sortSyncTV = sortOrder;
	    	}
	    	db = dbHelper.getReadableDatabase();
	    	db.beginTransaction();
	    	try {
	    		cr = qb.query(db, projection, selection, selectionArgs,
	    				null, null, sortSyncTV);
	    		db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
	    	break;
	    case 6:
	    	qb.setTables("autologin");
	    	qb.setProjectionMap(autoLoginProjectionMap);
	    	// If no sort order is specified use the default
	    	String autologinOrder;
	    	if(TextUtils.isEmpty(sortOrder)) {
	    		autologinOrder = "_id desc";
	    	} else {
	    		autologinOrder = sortOrder;
	    	}
	    	db = dbHelper.getReadableDatabase();
	    	db.beginTransaction();
	    	try {
	    		cr = qb.query(db, projection, selection, selectionArgs,
	    				null, null, autologinOrder);
	    		db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
	    	break;
	    // Unlike getType, an unknown URI does not throw here; it just yields null.
	    default:
			break;
    	}
    	return cr;
    }
    /**
     * Every table is reported with a directory MIME type. No item patterns such as .../upload/5
     * are registered, so those URIs reach the default branch and throw.
     */
    @Override
    public String getType(Uri uri) {
    	switch (uriMatcher.match(uri)) {
	    case 1:
	    	return "vnd.android.cursor.dir/vnd.HomeCloudProvider.upload";
	    case 2:
	    	return "vnd.android.cursor.dir/vnd.HomeCloudProvider.setting";
	    case 3:
	    	return "vnd.android.cursor.dir/vnd.HomeCloudProvider.taskdownload";
	    case 5:
	    	return "vnd.android.cursor.dir/vnd.HomeCloudProvider.synctable";
	    case 6:
	    	return "vnd.android.cursor.dir/vnd.HomeCloudProvider.autologin";
	    default:
	    	throw new IllegalArgumentException("Unknown uri" + uri);
    	}
    }
    /**
     * Returns the new row's URI, or null when nothing was inserted.
     */
    @Override
	public Uri insert(Uri uri, ContentValues values) {
		UriInfo info = new UriInfo(uri);
		SQLiteDatabase db;
		long rowId = 0;
		Uri rowUri = null;
		
		db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// SQLiteDatabase.insert returns -1 on failure instead of throwing, and a caught
			// exception leaves rowId at its initial 0. Both cases fail the rowId > 0 test below.
			rowId = db.insert(info.tableName, null, values);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

		if (rowId > 0) {
			// For example, row 7 inserted through .../autologin yields .../autologin/7, and
			// observers of that URI are notified.
			rowUri = ContentUris.withAppendedId(uri, rowId);
			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		}
		return null;
	}
    /**
     * where and whereArgs go straight to SQLiteDatabase.delete, so a null where deletes every row
     * in the table. Unmatched URIs and code 4 return 0.
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        // Opens the database object in "write" mode.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        int count = 0;
		try {
			switch (uriMatcher.match(uri)) {
	        case 1:
	            // Does the delete, based on the incoming parameters, and gets the number of rows
	            // deleted
	            count = db.delete(
	                "upload",                  // The database table name.
	                where,                     // The incoming where clause column names.
	                whereArgs                  // The incoming where clause values.
	            );
	            break;
	        case 2:
	        	count = db.delete(
	                    "setting",                 // The database table name.
	                    where,                     // The incoming where clause column names.
	                    whereArgs                  // The incoming where clause values.
	                );
	        	break;
			case 3:
				count = db.delete("taskdownload", where,
						whereArgs);
				break;
			case 5:
				count = db.delete("synctable", where,
						whereArgs);
				break;
			case 6:
				count = db.delete("autologin", where,
						whereArgs);
				break;
	        default:
	        	break;
	        }
			db.setTransactionSuccessful();	
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			// This runs in finally, so observers of the URI are notified even when the delete
			// threw or removed no rows.
			getContext().getContentResolver().notifyChange(uri, null);
		}
    	return count;
    }
    /**
     * Mirrors delete. It uses the same code-to-table dispatch and returns the number of changed
     * rows, or 0 for an unmatched URI or a caught exception. Observers of the given URI are
     * notified in every case, and a null where updates every row in the table.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
        	switch (uriMatcher.match(uri)) {
	        case 1:
	            count = db.update(
	                "upload",                 // The database table name.
	                values,                   // A map of column names and the new values.
	                where,                    // An optional where clause.
	                whereArgs                 // The where clause values, or null.
	            );
	            break;
	        case 2:
	        	count = db.update(
		                "setting",                // The database table name.
		                values,                   // A map of column names and the new values.
		                where,                    // An optional where clause.
		                whereArgs                 // The where clause values, or null.
		            );
	        	break;
			case 3:
				count = db.update("taskdownload", values, where,
						whereArgs);
				break;
			case 5:
				count = db.update("synctable", values, where,
						whereArgs);
				break;
			case 6:
				count = db.update("autologin", values, where,
						whereArgs);
				break;
	        default:
	        	break;
	        }
			db.setTransactionSuccessful();	
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			getContext().getContentResolver().notifyChange(uri, null);
		}
        	
        return count;
    }
    /**
     * Inserts all rows into the UriInfo table in one transaction and returns values.length only if
     * every insert gets a row id. Exceptions are not caught here, so they reach the caller after
     * finally ends the transaction. No change notification is sent.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
    	UriInfo info = new UriInfo(uri);
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	db.beginTransaction();
		try {
			// A null array throws NullPointerException here. An empty array returns 0.
			int size = values.length;
			for (int i = 0; i < size; i++) {
				long l = db.insert(info.tableName, null, values[i]);
				// A failed row aborts the whole batch without committing
				if (l < 0) {
					return 0;
				}
			}
			// Reached only when every insert succeeded, so the whole batch is committed together.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return values.length;
    }
// 使用HashMap将字段名map到端名称
    public static HashMap uploadProjectionMap;
    public static HashMap taskDownloadProjectionMap;
    public static HashMap settingProjectionMap;
    public static HashMap syncTableProjectionMap;
    public static HashMap autoLoginProjectionMap;
    static {
        // Each map sends a column name to itself and acts as the list of columns a query may name
        // for its table. A column added to a table in HomeCloudDbHelper must also be added here,
        // or explicit projections that name it will fail.
        uploadProjectionMap = new HashMap();
        uploadProjectionMap.put("_id", "_id");
        uploadProjectionMap.put("uploadSrcPath", "uploadSrcPath");
        uploadProjectionMap.put("dtstart", "dtstart");
        
        taskDownloadProjectionMap = new HashMap();
        taskDownloadProjectionMap.put("_id", "_id");
        taskDownloadProjectionMap.put("file_type", "file_type");
        taskDownloadProjectionMap.put("file_name", "file_name");
        taskDownloadProjectionMap.put("file_size", "file_size");
        taskDownloadProjectionMap.put("tran_size", "tran_size");
        taskDownloadProjectionMap.put("file_path", "file_path");
        taskDownloadProjectionMap.put("task_flag", "task_flag");
        taskDownloadProjectionMap.put("user", "user");
        taskDownloadProjectionMap.put("pause", "pause");
        taskDownloadProjectionMap.put("status", "status");
        taskDownloadProjectionMap.put("src", "src");
        taskDownloadProjectionMap.put("device", "device");

        settingProjectionMap = new HashMap();
        settingProjectionMap.put("_id", "_id");
        settingProjectionMap.put("username", "username");
        settingProjectionMap.put("transmissionDataInWiFi", "transmissionDataInWiFi");
        settingProjectionMap.put("automaticBackupLocalAlbum", "automaticBackupLocalAlbum");
        settingProjectionMap.put("delLocalPicAfterUpload", "delLocalPicAfterUpload");
        settingProjectionMap.put("BacktoPrivateFloder", "BacktoPrivateFloder");
        settingProjectionMap.put("musicDefaultBroadcastTo", "musicDefaultBroadcastTo");
        settingProjectionMap.put("videoDefaultBroadcastTo", "videoDefaultBroadcastTo");
        settingProjectionMap.put("pictureDefaultBroadcastTo", "pictureDefaultBroadcastTo");
        settingProjectionMap.put("musicDefaultBroadcastToName", "musicDefaultBroadcastToName");
        settingProjectionMap.put("videoDefaultBroadcastToName", "videoDefaultBroadcastToName");
        settingProjectionMap.put("pictureDefaultBroadcastToName", "pictureDefaultBroadcastToName");
        settingProjectionMap.put("backupFileType", "backupFileType");
        settingProjectionMap.put("syscTime", "syscTime");
        settingProjectionMap.put("syscRule", "syscRule");
        settingProjectionMap.put("last_backup_time", "last_backup_time");
        settingProjectionMap.put("last_syn_time", "last_syn_time");
        settingProjectionMap.put("deviceUuid", "deviceUuid");
        settingProjectionMap.put("file_position", "file_position");
        settingProjectionMap.put("picture_position", "picture_position");
        settingProjectionMap.put("music_position", "music_position");
        settingProjectionMap.put("video_position", "video_position");
        
        syncTableProjectionMap = new HashMap();
        syncTableProjectionMap.put("_id", "_id");
        syncTableProjectionMap.put("filepath", "filepath");
        syncTableProjectionMap.put("type", "type");
        syncTableProjectionMap.put("lastmodifytime", "lastmodifytime");
        
        autoLoginProjectionMap = new HashMap();
        autoLoginProjectionMap.put("_id", "_id");
        autoLoginProjectionMap.put("deviceUuid", "deviceUuid");
        autoLoginProjectionMap.put("user", "user");
        autoLoginProjectionMap.put("password", "password");
    }


}
