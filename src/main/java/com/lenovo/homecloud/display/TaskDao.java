/*
 * Reads and writes three content-provider tables: transfer tasks (TaskDownloadColumns),
 * synced-file records (SyncTableColumns) and per-account settings (SettingColumns). Task and
 * setting rows are scoped to the session user name and the device id taken from the application
 * context, which must therefore be a BeaconApplication. task_flag holds the task type, and
 * different methods count, clear or keep types 1 to 5. The last sync time is stored as epoch
 * milliseconds and formatted on read, while the last backup time is stored already formatted.
 */
package com.lenovo.homecloud.display;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.lenovo.homecloud.BeaconApplication;
import com.lenovo.homecloud.R;
import com.lenovo.homecloud.content.ProfileData;
import com.lenovo.homecloud.content.TransferRecord;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.data.SettingColumns;
import com.lenovo.homecloud.data.SyncTableColumns;
import com.lenovo.homecloud.data.TaskDownloadColumns;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 本地数据库操作
 */

public class TaskDao {

	/**
	 * Task rows are scoped to user = SessionState.getUserName() and device = getDeviceId_2().
	 * This method counts rows with task_flag 1 or 2 and returns 0 on any exception.
	 */
	public static int countPendingTasks(Context context){
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(TaskDownloadColumns.CONTENT_URI, null, 
					"(task_flag = ? or task_flag = ?) and user = ? and device = ?", 
					new String[]{String.valueOf(1),String.valueOf(2),SessionState.getUserName(),(((BeaconApplication)context.getApplicationContext()).getDeviceId_2())}, null);
			int count = 0;
			if(null!=cursor){
				count = cursor.getCount();
			}
			// The finally block still closes the cursor after this return.
			return count;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(null!=cursor){
				cursor.close();
			}
		}
		// Reached only when the query or the count threw.
		return 0;
	}
	
	
	
	/**
	 * A null file lists every sync row. The method returns null, not an empty list, when no row
	 * matches. The ProfileData fields filePath, type and modifiedTime carry the
	 * columns filepath, type and lastmodifytime.
	 */
	public static List listFileRecords(Context context , ProfileData file){
		List lst = null;
		Cursor cursor = null;
		ContentResolver cr = context.getContentResolver();
		if (file == null) {
			cursor = cr.query(SyncTableColumns.CONTENT_URI, null, null, null, null);
		} else {
			// Matches the exact filepath only, and any user or device can match, since this table
			// has no such columns in the query.
			cursor = cr.query(SyncTableColumns.CONTENT_URI, null, "filepath = ?", new String[] { file.getFilePath() }, null);
		}
		// An empty cursor is closed before returning, and the caller gets null rather than an
		// empty list.
		if (cursor == null || cursor.getCount() <= 0) {
			if (cursor != null)
				cursor.close();
			return lst;
		}
		lst = new ArrayList();
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			ProfileData file2 = new ProfileData();
			file2.setFilePath(cursor.getString(cursor.getColumnIndex("filepath")));
			file2.setType(cursor.getString(cursor.getColumnIndex("type")));
			file2.setModifiedTime(cursor.getString(cursor.getColumnIndex("lastmodifytime")));
			lst.add(file2);
			cursor.moveToNext();
		}
		cursor.close();
		return lst;
	}
	
	
	/**
	 * 将一次下载任务存入数据库
	 * @param transferRecord
	 */
	public static void insertTask(Context context, TransferRecord transferRecord){
		// The column mapping is file_path from getFilePath, task_flag from getTaskType,
		// pause from getPause, status from getStatus, and src from getLocalPath. insertTasks,
		// updateTask and queryTasks use the same mapping, so change all four together.
		ContentResolver cr = context.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put("file_name", transferRecord.getFileName());	//filename
		cv.put("file_size", transferRecord.getFileSize());	//总容量
		// file_type holds the modified time, and queryTasks reads it back into setModifiedTime, so
		// the column name does not describe its content.
		cv.put("file_type", transferRecord.getModifiedTime());	//文件类型
		cv.put("tran_size", transferRecord.getTransferredBytes());		//已下载多少
		cv.put("file_path", transferRecord.getFilePath());
		cv.put("task_flag", transferRecord.getTaskType());
		// user and device come from the session, not from the record, so hasTask, queryTasks and
		// the deletes can find the row later.
		cv.put("user", SessionState.getUserName());	//用户名
		cv.put("device", (((BeaconApplication)context.getApplicationContext()).getDeviceId_2()));	//设备编号
		cv.put("pause", transferRecord.getPause());
		cv.put("status", transferRecord.getStatus());
		cv.put("src", transferRecord.getLocalPath());
		cr.insert(TaskDownloadColumns.CONTENT_URI, cv);
	}


	public static void deleteTask(Context context, String destPath){
		ContentResolver cr = context.getContentResolver();
		try {
			// With a path, every task type for that path is removed. Without one, only the
			// task_flag 3 rows of the current user and device are removed.
			if(null!=destPath){
				cr.delete(TaskDownloadColumns.CONTENT_URI, "file_path = ? and user = ? and device = ?", 
						new String[]{destPath,SessionState.getUserName(),((BeaconApplication)context.getApplicationContext()).getDeviceId_2()});
			}else{
				cr.delete(TaskDownloadColumns.CONTENT_URI, "user = ? and device = ? and task_flag=? ", 
						new String[]{
						SessionState.getUserName(),
						((BeaconApplication)context.getApplicationContext()).getDeviceId_2(),
						String.valueOf(3)
						});
			}
		} catch (Exception e) {
			// Failures are only printed, so callers cannot tell whether anything was deleted.
			e.printStackTrace();
		}
	}
	
	
	
	public static void insertTasks(Context context, List transferRecords){
		// One slot per record, sent in a single bulkInsert. An empty list produces an empty array.
		ContentValues[] v = new ContentValues[transferRecords.size()];
		ContentResolver cr = context.getContentResolver();
		for(int i=0; i<transferRecords.size(); i++){
			// Every element must be a TransferRecord, or this cast throws.
			TransferRecord record = (TransferRecord)transferRecords.get(i);
			ContentValues cv = new ContentValues();
			cv.put("file_name", record.getFileName());	//filename
			cv.put("file_size", record.getFileSize());	//总容量
			cv.put("file_type", record.getModifiedTime());	//文件类型
			cv.put("tran_size", record.getTransferredBytes());		//已下载多少
			cv.put("file_path", record.getFilePath());
			cv.put("task_flag", record.getTaskType());
			cv.put("user", SessionState.getUserName());	//用户名
			cv.put("device", (((BeaconApplication)context.getApplicationContext()).getDeviceId_2()));	//设备编号
			cv.put("pause", record.getPause());
			cv.put("status", record.getStatus());
			cv.put("src", record.getLocalPath());
			v[i] = cv;
		}
		cr.bulkInsert(TaskDownloadColumns.CONTENT_URI, v);
	}
	


	public static boolean hasTask(Context context, int taskType, String destPath){
		boolean flag = false;
		ContentResolver cr = context.getContentResolver();
		// A row matches only when path, task type, user and device all agree.
		Cursor cursor = cr.query(TaskDownloadColumns.CONTENT_URI, 
				null, "file_path = ? and task_flag = ? and user = ? and device =?", 
				new String[]{destPath, String.valueOf(taskType), SessionState.getUserName(), (((BeaconApplication)context.getApplicationContext()).getDeviceId_2())},
				null);
		if (cursor != null) {
			Log.e("hcdebug", "hasItem: " + cursor.getCount());
			int size = cursor.getCount();
			// Any match count above zero means true. A null cursor leaves the result false.
			if (size > 0)
				flag = true;
			cursor.close();
		}
		return flag;
	}
	
	
	
	/**
	 * 更新任务的进度、类型等
	 * @param transferRecord
	 */
	public static int updateTask(Context context, TransferRecord transferRecord){
		// Holds the number of rows the update changed, not a row index.
		int dataIndex = 0;
		ContentResolver cr = context.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put("file_name", transferRecord.getFileName());
		cv.put("file_size", transferRecord.getFileSize());	//总容量
		cv.put("file_type", transferRecord.getModifiedTime());	//文件类型
		cv.put("tran_size", transferRecord.getTransferredBytes());		//已下载多少
		// user is rewritten, but device and src are not, so the stored local path keeps its
		// inserted value.
		cv.put("user", SessionState.getUserName());	//用户名	
		cv.put("pause", transferRecord.getPause());
		cv.put("file_path", transferRecord.getFilePath());
		cv.put("task_flag", transferRecord.getTaskType());
		cv.put("status", transferRecord.getStatus());
		// The row is located by the record's own path and task type, so changing either in the
		// record first makes this match nothing and return 0. For example, a record with type 2
		// and path /a updates only the type 2 row for /a.
		dataIndex = cr.update(TaskDownloadColumns.CONTENT_URI,
				cv,
				"file_path= ? and user = ? and device = ? and task_flag=?" ,
				new String[]{
						transferRecord.getFilePath(), 
						SessionState.getUserName(), 
						(((BeaconApplication)context.getApplicationContext()).getDeviceId_2()),
						String.valueOf(transferRecord.getTaskType())
				});
		return dataIndex;
	}
	
	
	
	/**
	 * 查询任务列表
	 */
	public static List queryTasks(Context context, int taskType, String destPath){
		ContentResolver cr = context.getContentResolver();
		Cursor cursor;
		List records = null;
		if(null == destPath){
			// The null checks only log, and the query below still runs with the null values.
			if(null==SessionState.getUserName()){
				Log.e("hcdebug", "username is null!!!");
			}
			if(null==(((BeaconApplication)context.getApplicationContext()).getDeviceId_2())){
				Log.e("hcdebug", "device ID is null!!!");
			}
			// Sorting by _id returns tasks in insertion order.
			cursor = cr.query(TaskDownloadColumns.CONTENT_URI,null, "task_flag = ? and user = ? and device = ?", 
					new String[]{String.valueOf(taskType), SessionState.getUserName(), (((BeaconApplication)context.getApplicationContext()).getDeviceId_2())},
					"_id asc");
		}else{
			cursor = cr.query(TaskDownloadColumns.CONTENT_URI,null, "task_flag = ? and user = ? and device = ? and file_path = ?", 
					new String[]{String.valueOf(taskType), SessionState.getUserName(), (((BeaconApplication)context.getApplicationContext()).getDeviceId_2()), destPath},
					"_id asc");
		}
		
		// A non-null cursor always yields a list, empty when no row matched, unlike
		// listFileRecords, which returns null.
		if (cursor != null) {
			records = new ArrayList();
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				TransferRecord tr = new TransferRecord();
				tr.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
				// file_size and tran_size must hold numeric text, or parseLong throws and the
				// whole query fails.
				tr.setFileSize(Long.parseLong(cursor.getString(cursor.getColumnIndex("file_size"))));	//总容量
				tr.setModifiedTime(cursor.getString(cursor.getColumnIndex("file_type")));	//文件类型
				tr.setTransferredBytes(Long.parseLong(cursor.getString(cursor.getColumnIndex("tran_size"))));		//已下载多少
				tr.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
				tr.setTaskType(cursor.getInt(cursor.getColumnIndex("task_flag")));
				tr.setPause(cursor.getString(cursor.getColumnIndex("pause")));
				tr.setStatus(cursor.getString(cursor.getColumnIndex("status")));
				tr.setLocalPath(cursor.getString(cursor.getColumnIndex("src")));
				records.add(tr);
				cursor.moveToNext();
			}
			cursor.close();
		}
		
		return records;
	}
	
	
	/**
	 * 清理当前用户和设备下task_flag为5或4的任务
	 */
	public static void deleteFinishedTasks(Context context){
		// A null context makes this a no-op.
		if(null != context){
			ContentResolver cr = context.getContentResolver();
			cr.delete(TaskDownloadColumns.CONTENT_URI, "user = ? and device = ? and (task_flag=? or task_flag=?)", 
					new String[]{
					SessionState.getUserName(),
					((BeaconApplication)context.getApplicationContext()).getDeviceId_2(),
					String.valueOf(5),
					String.valueOf(4)
					});
		}
	}
	
	public static void insertFileRecords(Context context, List files){
		// A null list inserts nothing. Each record is a separate insert, and the columns mirror
		// those read by listFileRecords.
		if (files != null) {
			ContentResolver cr = context.getContentResolver();
			Iterator it = files.iterator();
			while(it.hasNext()){
				ProfileData file = (ProfileData) it.next();
				ContentValues cv = new ContentValues();
				cv.put("filepath", file.getFilePath());
				cv.put("type", file.getType());
				cv.put("lastmodifytime", file.getModifiedTime());
				cr.insert(SyncTableColumns.CONTENT_URI, cv);
			}
		}
	}
	
	
	/**
	 * 读取最后一次备份任务时间
	 */
	public static String getLastBackupTime(Context context){
		String lastTime = null;
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(SettingColumns.CONTENT_URI, new String[]{"last_backup_time"},
				"username = ? and deviceUuid = ?" , 
				new String[]{SessionState.getUserName(), ((BeaconApplication)context.getApplicationContext()).getDeviceId_2()},
				null);
		// Only the first matching settings row is read.
		if(null != cursor && cursor.getCount() > 0){
			cursor.moveToFirst();
			lastTime = cursor.getString(cursor.getColumnIndex("last_backup_time"));
			cursor.close();
			// Both an empty and a null value fall back to the "not backed up" text, so callers
			// always get display text, never null.
			if("".equals(lastTime) || null == lastTime){
				lastTime = context.getResources().getString(R.string.task_hasnot_backup);
			}
		}else{
			if(null != cursor){
				cursor.close();	
			}
			lastTime = context.getResources().getString(R.string.task_hasnot_backup);
		}
		return lastTime;
	}
	
	
	/**
	 * 读取最后一次同步任务时间，格式为yyyy/MM/dd
	 */
	public static String getLastSyncTimeText(Context context){
		String lastTime = null;
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(SettingColumns.CONTENT_URI, new String[]{"last_syn_time"},
				"username = ? and deviceUuid = ?" , 
				new String[]{SessionState.getUserName(), ((BeaconApplication)context.getApplicationContext()).getDeviceId_2()},
				null);
		if(null != cursor && cursor.getCount() > 0){
			cursor.moveToFirst();
			// updateLastSyncTime stores epoch milliseconds here, which the code below converts to
			// a date string.
			lastTime = cursor.getString(cursor.getColumnIndex("last_syn_time"));
			cursor.close();
			if("".equals(lastTime) || null == lastTime){
				lastTime = context.getResources().getString(R.string.task_hasnot_syn);
			}else{
				Date date = new Date();
				date.setTime(Long.parseLong(lastTime));
				// applyPattern overrides the locale's default date style, so the output is always
				// yyyy/MM/dd in the default time zone.
				SimpleDateFormat  dlf=(SimpleDateFormat)DateFormat.getDateInstance();
				dlf.applyPattern("yyyy/MM/dd");
				lastTime = dlf.format(date);
			}
		}else{
			if(null != cursor){
				cursor.close();
			}
			// A missing settings row gives the same "not synced" text as an empty value.
			lastTime = context.getResources().getString(R.string.task_hasnot_syn);
		}
		return lastTime;
	}
	
	
	public static long getLastSyncTime(Context context){
		long lastTime = -1;
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(SettingColumns.CONTENT_URI, new String[]{"last_syn_time"},
				"username = ? and deviceUuid = ?" , 
				new String[]{SessionState.getUserName(), ((BeaconApplication)context.getApplicationContext()).getDeviceId_2()},
				null);
		// Returns -1 when there is no row or the value is empty, and otherwise the raw
		// milliseconds for time comparisons.
		if(null != cursor && cursor.getCount() > 0){
			cursor.moveToFirst();
			String lastTimes = cursor.getString(cursor.getColumnIndex("last_syn_time"));
			cursor.close();
			if(!"".equals(lastTimes) && null != lastTimes){
				lastTime = Long.parseLong(lastTimes);
			}
		}else{
			if(null != cursor){
				cursor.close();
			}
		}
		return lastTime;
	}
	
	
	
	/**
	 * 将最后一次备份任务时间存入数据库
	 */
	public static void updateLastBackupTime(Context context){
		Date date = new Date();
		date.setTime(System.currentTimeMillis());
		SimpleDateFormat  dlf=(SimpleDateFormat)DateFormat.getDateInstance();
		dlf.applyPattern("yyyy/MM/dd");
		// The backup time is saved as an already formatted date, so getLastBackupTime returns it
		// as-is and it cannot be parsed as milliseconds.
		String lastTime = dlf.format(date);
		
		
		ContentResolver cr = context.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put("last_backup_time", lastTime);
		// This is an update only, so without an existing settings row for this user and device
		// nothing is stored.
		cr.update(SettingColumns.CONTENT_URI, 
				cv, 
				"username = ? and deviceUuid = ?", 
				new String[]{SessionState.getUserName(), ((BeaconApplication)context.getApplicationContext()).getDeviceId_2()});
	}
	
	
	/**
	 * 将同步任务时间存入数据库
	 */
	public static void updateLastSyncTime(Context context){
		ContentResolver cr = context.getContentResolver();
		ContentValues cv = new ContentValues();
		// Milliseconds are stored as a long, which getLastSyncTime and getLastSyncTimeText parse
		// back.
		cv.put("last_syn_time", System.currentTimeMillis());
		cr.update(SettingColumns.CONTENT_URI, 
				cv, 
				"username = ? and deviceUuid = ?", 
				new String[]{SessionState.getUserName(), ((BeaconApplication)context.getApplicationContext()).getDeviceId_2()});
	}
	
	
	
	public static void clearFileRecords(Context context){
		ContentResolver cr = context.getContentResolver();
		// Null selection removes every synced-file record, whatever the user or device.
		cr.delete(SyncTableColumns.CONTENT_URI, null, null);
	}
}
