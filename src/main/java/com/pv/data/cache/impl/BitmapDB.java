package com.pv.data.cache.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pv.util.Log;

import java.io.ByteArrayOutputStream;

/**
 *  Persistent Bitmap Storage.  Gets the best-fit bitmap for a key:
 *  the smallest stored version that is at least as large as the
 *  requested dimensions.
 */

public class BitmapDB {

	// -- Constants ------
	private static final String TAG = "BitmapDB";

	private static final String BITMAP_TABLE = "bitmaps";

	// Column Names
	private static final String COL_BITMAPKEY = "bitmapkey";
	private static final String COL_BITMAP = "bitmap";
	private static final String COL_TARGET_WIDTH = "targetwidth";
	private static final String COL_TARGET_HEIGHT = "targetheight";
	private static final String COL_BYTECOUNT = "bytecount";
	private static final String COL_CREATE_TIME = "createtime";
	private static final String COL_LAST_GET_TIME = "lastgettime";			/* Stores the last get time of the bitmap, so we can clear the least used ones out */
	private static final String COL_TOTAL_GET_COUNT = "totalgetcount";

	private static final String CREATE_THUMBNAILS_TABLE = "CREATE TABLE IF NOT EXISTS " + BITMAP_TABLE + " ("
			+ COL_BITMAPKEY + " VARCHAR, "
			+ COL_BITMAP + " BLOB NOT NULL, "
			+ COL_TARGET_WIDTH + " LONG NOT NULL DEFAULT 0,"
			+ COL_TARGET_HEIGHT + " LONG NOT NULL DEFAULT 0,"
			+ COL_BYTECOUNT + " LONG NOT NULL DEFAULT 0, "
			+ COL_CREATE_TIME + " LONG NOT NULL DEFAULT 0, "
			+ COL_LAST_GET_TIME + " LONG NOT NULL DEFAULT 0, "
			+ COL_TOTAL_GET_COUNT + " LONG NOT NULL DEFAULT 0"
			+ ");";

	// DBMS constants
	private static final int DATABASE_VERSION = 1;

	// sort order suffixes
	private static final String SORT_ASCENDING = " ASC";
	private static final String SORT_DESCENDING = " DESC";

	// All Columns
	private static final String[] mColumns = {
		COL_BITMAPKEY, COL_BITMAP, COL_TARGET_WIDTH, COL_TARGET_HEIGHT, 
		COL_BYTECOUNT, COL_CREATE_TIME, COL_LAST_GET_TIME, COL_TOTAL_GET_COUNT
	};


	// DBMS objects
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	
	// bookkeeping for open() and close()
	private boolean mOpened = false;

	// DBMS parameters
	private final String mDBFileName;
	private final long mDBMaxSize;
	private final int mDbShrinkPercent;

	private final Context mContext;


	/**
	 * Database helper inner class
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Because the version stays at 1, onUpgrade only runs when reset() calls it.
		 */
		DatabaseHelper(Context context, final String dbName) {
			// version (last param) is set to 1, meaning it's never upgraded
			super(context, dbName, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_THUMBNAILS_TABLE);
			db.setVersion(DATABASE_VERSION);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drop the old Bitmaps table (no worries if it doesn't exist!) ...
			db.execSQL("DROP TABLE IF EXISTS " + BITMAP_TABLE);

			// ...and recreate!
			onCreate(db);
		}
	}


	/**
	 *  Constructs a database object.
	 *  
	 *  @param - context - activity context object.
	 *  @param - dbFile - fully qualified db file name.
	 *  @param - dbMaxSize - max allowable size of the db file in MB; more than 1, at most 100.
	 *  @param - dbShrinkPercent - shrink by n percent when db full; more than 1, at most 100.
	 */
	public BitmapDB (final Context context, final String dbFile, final long dbMaxSize,
			final int dbShrinkPercent) {
		
		mContext = context;

		// Sanity checks

		// the database file name cannot be null...
		if (dbFile == null) {
			throw new NullPointerException("DBFile name can not be null!");
		}
		
		// And out of bounds...
		if (dbMaxSize <= 1 || dbMaxSize > 100) {
			throw new IllegalStateException("Max Thumbs DB size can only be between 1 - 100 MB");
		}
		// Accepted values are 2 through 100, so shrinkBy always gets a percentage it handles.
		if (dbShrinkPercent <= 1 || dbShrinkPercent > 100) {
			throw new IllegalStateException("DB Shrink percentage can be between 1 - 100 only");
		}
		
		mDBFileName = dbFile;
		
		// convert from MB to bytes
		mDBMaxSize = dbMaxSize * 1024 * 1024;
		
		mDbShrinkPercent = dbShrinkPercent;

		mDbHelper = new DatabaseHelper(mContext, mDBFileName);
	}


	/**
	 * Gets how many records in the Bitmaps table
	 * @return the number of bitmaps stored
	 */
	private int getRecordCount() {
		Cursor cursor = null;
		int count = 0;
		
		try {
			String[] countColumn = new String[] { "COUNT(*) AS n" };

			// Returns 0 if the query fails.
			cursor = mDb.query(BITMAP_TABLE, 
					countColumn, null, null, null, null, null, null);

			if (cursor.moveToFirst()) {
				count = cursor.getInt(cursor.getColumnIndex("n"));
			}
			cursor.close();

		} catch (Exception e) {
			if (cursor != null) { 
				cursor.close();
			}
		}

		return count;
	}


	/**
	 * Shrinks the bitmap cache by purging bitmaps, according to the % given.
	 * 
	 * @param percent %age of the least used bitmaps that should be purged.
	 */
	private void shrinkBy(final int percent) {
		
		// shrinking by zero is a no-no, and shrinking by 100%... well, it's equivalent 
		// of just resetting the database...
		if (percent == 100) {
			// reset() leaves the database closed, so it is reopened before callers use mDb again.
			reset();
			open();
		}
		else if (percent > 0 && percent < 100) {

			// Get # records in database, equivalent to  SELECT COUNT(*) FROM...
			int totalBitmapCount = getRecordCount();
			// Integer division rounds down, e.g. 7 rows at 30% gives 2.
			int numRecordsToGrab = (totalBitmapCount * percent) / 100;
			
			// grab the last get time of the bitmap at the %age of the total # of records
			// so we can specify a less than comparison to remove those bitmap entries...
			//
			Cursor cursor = null;
			try {
				String[] cols = { COL_LAST_GET_TIME };
				cursor = mDb.query(BITMAP_TABLE, cols, null, null, null, null, 
						COL_LAST_GET_TIME + SORT_ASCENDING);

				// Rows are ordered oldest access first, so with 200 rows at 25% this lands on
				// position 50. Rows strictly older than that row's access time are deleted, and
				// rows tied with it stay. With no rows, or a position past the end, reading the
				// cursor throws and nothing is deleted.
				cursor.moveToPosition(numRecordsToGrab);
				long lastGetTime = cursor.getLong(cursor.getColumnIndex(COL_LAST_GET_TIME));
				
				// delete out the records older than that last get time
				int count = mDb.delete(BITMAP_TABLE, COL_LAST_GET_TIME + " < " + lastGetTime, null);

				cursor.close();
				Log.w(TAG, "Database shrunk, " + count + " oldest bitmaps purged.");

			} catch (Exception e) {
				// shrinking is best effort; failures are ignored
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}


	/**
	 * Close the database
	 */
	public void close() {

		// Closes the helper only if it was opened, so repeated calls are harmless.
		if (mOpened) {
			mDbHelper.close();
		}

		mOpened = false;
	}


	/**
	 * Get the bitmap for the associated bitmapKey.  If there are 
	 * multiple versions, get the best matched depending on the 
	 * target width and height given: the smallest version that is
	 * at least as large as the target dimensions.
	 * 
	 * @param bitmapKey - A unique key associated with the bitmap
	 * @param targetWidth - The width of the bitmap to return
	 * @param targetHeight - The height of the bitmap to return
	 * 
	 * @return Bitmap that best match the target dimension, or 
	 * return null if no matching bitmap is stored for the bitmap
	 * key given.
	 */
	public Bitmap getBitmap(final String bitmapKey, int targetWidth, int targetHeight) {
		
		Bitmap bitmap = null;
		
		// sanity check
		if (bitmapKey != null) {
			
			// Doubling single quotes keeps the key a single SQL string literal, e.g. a'b becomes
			// 'a''b'.
			String key = "'" + bitmapKey.replace("'", "''") + "'";
			String where = COL_BITMAPKEY + "=" + key;
			where += " AND " + COL_TARGET_WIDTH + " >= " + targetWidth;
			where += " AND " + COL_TARGET_HEIGHT + " >= " + targetHeight;

			// Build the query
			//
			// SELECT DISTINCT * FROM BITMAPS 
			// WHERE bitmapkey=bitmapKey
			// AND targetwidth >= targetWidth
			// AND targetheight >= targetHeight
			// ORDER BY targetwidth ASC, targetheight ASC
			// LIMIT 1
			//
			String orderBy = COL_TARGET_WIDTH + SORT_ASCENDING;
			// The query takes the narrowest version that fits, and the shortest among equal
			// widths. For a 100x100 request with 120x300 and 200x120 stored, 120x300 is returned.
			orderBy += ", " + COL_TARGET_HEIGHT + SORT_ASCENDING;
			
			Cursor cursor = mDb.query(true, BITMAP_TABLE, mColumns, where, 
					null, null, null, orderBy, "1");
			
			// Get the first entry that fits...
			//
			if (cursor.moveToFirst()) {
				try {
					byte[] blob = cursor.getBlob(cursor.getColumnIndex(COL_BITMAP));
					// The bitmap is assigned before the usage update, so it is still returned if
					// that update fails or the database is full.
					bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);

					// increment the usage count of this entry and record
					// this as its last access time
					//
					long tw = cursor.getLong(cursor.getColumnIndex(COL_TARGET_WIDTH));
					long th = cursor.getLong(cursor.getColumnIndex(COL_TARGET_HEIGHT));
					
					ContentValues values = new ContentValues();
					values.put(COL_LAST_GET_TIME, System.currentTimeMillis());
					long totalGetCount = cursor.getLong(cursor.getColumnIndex(COL_TOTAL_GET_COUNT));
					values.put(COL_TOTAL_GET_COUNT, totalGetCount + 1);
					
					// build the where clause
					String whereClause = COL_BITMAPKEY + "=" + key;
					whereClause += " AND " + COL_TARGET_WIDTH + " = " + tw;
					whereClause += " AND " + COL_TARGET_HEIGHT + " = " + th;
				
					// update usage statistics of this entry
					mDb.update(BITMAP_TABLE, values, whereClause, null);

				} catch (SQLiteFullException e) {
					Log.w(TAG, "Database exceeds size limit, need to purge.");
					shrinkBy(mDbShrinkPercent);
				} catch (Throwable e) {
					Log.e(TAG, "Error occurred retrieving bitmap from database: " + e + ".");
				}
			}
			
			cursor.close();
		}
		
		return bitmap;
	}


	/**
	 * Determines if bitmaps with the given keys and of the required dimensions in the db cache
	 * 
	 * @param bitmapKey - key to search for in the cache
	 * @param targetWidth - width of the bitmap to search for
	 * @param targetHeight - height of the bitmap to search for
	 * @return true if the given stored otherwise return false
	 */
	public boolean isStored(final String bitmapKey, int targetWidth, int targetHeight) {
		boolean result = false;

		// sanity check
		if (bitmapKey != null) {
			try {
				String key = "'" + bitmapKey.replace("'", "''") + "'";

				// Dimensions must match exactly here, unlike the at-least-as-large match in
				// getBitmap.
				String where = COL_BITMAPKEY + "=" + key;
				where += " AND " + COL_TARGET_WIDTH + " = " + targetWidth;
				where += " AND " + COL_TARGET_HEIGHT + " = " + targetHeight;
				
				Cursor cursor = mDb.query(true, BITMAP_TABLE, new String[] {COL_BITMAPKEY}, where, null, null, null, null, "1");
				result = cursor.getCount() > 0;
				cursor.close();

			} catch (Throwable e) {
				Log.e(TAG, "Error checking database for stored bitmap " + bitmapKey + ": " + e + ".");
			}
		}

		return result;
	}


	/** 
	 * Opens thumbnail db
	 * 
	 * @return true if the database was opened by this call, false if it was already open
	 */
	public boolean open() {
		// Returns true only on the call that actually opens the database.
		boolean wasOpened = true;

		// Create the database if it does not exist...
		if (!mOpened) {
			// mDb is null until this runs. The query and update methods need open() to have been
			// called first.
			mDb = mDbHelper.getWritableDatabase();
			mOpened = true;
			// The size limit is kept per connection and not in the file, so it is set on every
			// open.
			mDb.setMaximumSize(mDBMaxSize);

			// basically just want to create the table if not yet created :)
			mDb.execSQL(CREATE_THUMBNAILS_TABLE);
		}
		else {
			wasOpened = false;
		}
		
		return wasOpened;
	}


	/** 
	 * Stores bitmap to DB.
	 * 
	 * @param bitmapKey The key associated with the bitmap.
	 * @param bitmap the bitmap to store
	 * @param format the compression format used to encode the bitmap
	 * @param width the target width recorded for the bitmap
	 * @param height the target height recorded for the bitmap
	 * @return true if the bitmap was stored
	 */
	public boolean putBitmap(final String bitmapKey, Bitmap bitmap, Bitmap.CompressFormat format,
			int width, int height) {
		
		boolean wasStored = false;

		try {
			// Write the picture to our database
			ContentValues values = new ContentValues();
			
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// The quality value 50 only affects lossy formats; PNG ignores it.
			bitmap.compress(format, 50, stream);
			byte[] blob = stream.toByteArray();
			
			values.put(COL_BITMAP, blob);
			stream.close();

			values.put(COL_BITMAPKEY, bitmapKey);
			values.put(COL_TARGET_WIDTH, width);
			values.put(COL_TARGET_HEIGHT, height);
			// Closing a ByteArrayOutputStream has no effect, so size() still gives the blob
			// length.
			values.put(COL_BYTECOUNT, stream.size());
			values.put(COL_CREATE_TIME, System.currentTimeMillis());
			values.put(COL_LAST_GET_TIME, System.currentTimeMillis());

			// replace() returns -1 on failure, which is taken as the size limit being hit. The
			// purge frees space for later calls, but this bitmap is not stored.
			if (mDb.replace(BITMAP_TABLE, null, values) >= 0) {
				wasStored = true;
			}
			else {
				Log.w(TAG, "Database exceeds size limit, need to purge.");
				shrinkBy(mDbShrinkPercent);
			}
				
		} catch (Exception e) {
			Log.e(TAG, "Error saving bitmap to database: " + e + ".");
		}
			
		return wasStored;
	}


	/** 
	 * Used to reset thumb db
	 */
	public void reset() {
		// open() first so that mDb is initialized
		open();
		// Dropping and recreating the table removes every stored bitmap. The database is left
		// closed afterwards.
		mDbHelper.onUpgrade(mDb, 1, 1);
		close();
	}
}
