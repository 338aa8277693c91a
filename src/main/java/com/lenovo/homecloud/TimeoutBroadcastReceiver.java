/*
 * Drives periodic timeout refresh requests. start stores the context in a static field and
 * requests the timeout value, with the reply going to TimeoutSyncCallback. startAlarm schedules a
 * repeating RTC_WAKEUP broadcast of "alarm.timeout_refresh.action", and onReceive answers each
 * such broadcast with a timeoutRefresh request. cancelAlarm rebuilds the same PendingIntent, with
 * request code 123 and the same action, so AlarmManager can match and cancel it.
 */
package com.lenovo.homecloud;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;

import java.util.Calendar;

public class TimeoutBroadcastReceiver extends BroadcastReceiver {

	static Context context;
	private static RequestListener callback = new TimeoutSyncCallback();
	
	public static void start(Context thisContext){
		context = thisContext;
		ServiceRequestFactory.getInstance().timeoutValueGet(callback);
	}

	/**
	 * The first trigger is the current time, so the first broadcast is due at once, then repeats
	 * every interval milliseconds. FLAG_CANCEL_CURRENT replaces any existing PendingIntent with
	 * the same code and action.
	 */
	public static void startAlarm(Context context,long interval) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent("alarm.timeout_refresh.action");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 123,alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		Calendar calendar = Calendar.getInstance();
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),interval, pendingIntent);
	}

	public static void cancelAlarm(Context ctx) {
		AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent("alarm.timeout_refresh.action");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 123,alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager.cancel(pendingIntent);
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		String action = intent.getAction();
		// Only the refresh action triggers a request; any other action is ignored.
		if(action.equals("alarm.timeout_refresh.action")){
			FileLog.error("TimeoutBroadcastReceiver","TimeoutBroadcastReceiver onReceive");
			// A null listener means no reply is handled here.
			ServiceRequestFactory.getInstance().timeoutRefresh(null);
		}
	}
}
