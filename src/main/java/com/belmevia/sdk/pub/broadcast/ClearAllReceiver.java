/*
 * Clears device-awake state: on its broadcast it restores the keyguard and releases the locks held
 * through WakeLockManager. setCancel schedules that broadcast through AlarmManager after a delay,
 * first removing any earlier schedule, and removeCancel withdraws it.
 */
package com.belmevia.sdk.pub.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belmevia.sdk.lib.contact2.KeyguardUtils;
import com.belmevia.sdk.lib.contact2.WakeLockManager;

public class ClearAllReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		clearAll();
	}
	
	public static synchronized void clearAll(boolean restoreKeyguard){
		if(restoreKeyguard)
			KeyguardUtils.restoreKeyguard();
		WakeLockManager.getInstance().releaseAllLocks();
	}
	
	public static synchronized void clearAll(){
		clearAll(true);
	}

	private static PendingIntent getPendingIntent(Context context){
		// The same request code and target class yield an equal PendingIntent on every call, which
		// is what lets removeCancel cancel the alarm that setCancel set.
		return PendingIntent.getBroadcast(context, 0, new Intent(context, ClearAllReceiver.class), 0);
	}
	
	public static synchronized void setCancel(final Context context, long delay){
		removeCancel(context);
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP counts in wall-clock time and wakes the device; for example, a delay of 30000
		// fires the clear about 30 seconds from now.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, getPendingIntent(context));
	}
	
	public static synchronized void removeCancel(final Context context){
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(getPendingIntent(context));
	}
	
}
