/*
 * Creates the SQLite database file behind the HomeCloud provider and defines its five tables. The
 * helper is built with schema version 1, and SQLiteOpenHelper calls onCreate only when the
 * database is new, so these CREATE statements run once per install. Every table has an _id INTEGER
 * PRIMARY KEY, which SQLite uses as the row id that inserts return.
 */
package com.lenovo.homecloud.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * This class helps open and create the database file.
 */
public class HomeCloudDbHelper extends SQLiteOpenHelper {
	private final static String databasesName = "HomeCloud.db";
	public HomeCloudDbHelper(Context context) {
		super(context, databasesName, null, 1);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE taskdownload"
				+ "(_id INTEGER PRIMARY KEY, "
				+ "file_name TEXT, "
				+ "file_size TEXT, "
				+ "tran_size TEXT, "
				+ "file_type TEXT, "
				+ "task_flag INT, "
				+ "user TEXT,"
				+ "pause TEXT,"
				+ "status TEXT,"
				+ "src TEXT,"
				+ "device TEXT,"
				+ "file_path TEXT);");
		db.execSQL("CREATE TABLE setting"
				+ " (_id INTEGER PRIMARY KEY,"
				+ "username TEXT,"
				+ "transmissionDataInWiFi TEXT,"
				+ "automaticBackupLocalAlbum TEXT,"
				+ "delLocalPicAfterUpload TEXT,"
				+ "BacktoPrivateFloder TEXT,"
				+ "backupFileType TEXT,"
				+ "musicDefaultBroadcastTo TEXT,"
				+ "videoDefaultBroadcastTo TEXT,"
				+ "pictureDefaultBroadcastTo TEXT,"
				+ "musicDefaultBroadcastToName TEXT,"
				+ "videoDefaultBroadcastToName TEXT,"
				+ "pictureDefaultBroadcastToName TEXT,"
				+ "file_position TEXT,"
				+ "picture_position TEXT,"
				+ "music_position TEXT,"
				+ "video_position TEXT,"
				+ "last_backup_time TEXT, "
				+ "last_syn_time TEXT, "
				+ "syscTime TEXT,"
				+ "syscRule TEXT,"
				+ "deviceUuid TEXT);");
		// LONG is not a native SQLite type. Under SQLite's affinity rules a type name containing
		// none of INT, CHAR, CLOB, TEXT, BLOB, REAL, FLOA or DOUB gets NUMERIC affinity, so
		// numeric dtstart values are stored and sorted as numbers.
		db.execSQL("CREATE TABLE upload"
				+ " (_id INTEGER PRIMARY KEY,"
				+ "uploadSrcPath TEXT,"
				+ "dtstart LONG" + ");");
		db.execSQL("CREATE TABLE synctable"
				+ " (_id INTEGER PRIMARY KEY,"
				+ "filepath TEXT,"
				+ "type TEXT,"
				+ "lastmodifytime LONG" + ");");
		db.execSQL("CREATE TABLE autologin"
				+ " (_id INTEGER PRIMARY KEY,"
				+ "deviceUuid TEXT,"
				+ "user TEXT,"
				+ "password TEXT" + ");");
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
