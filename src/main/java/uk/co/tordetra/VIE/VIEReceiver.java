/*
 * Handles the START broadcast. While any .vie job file waits in the VIE folder, it keeps a
 * repeating alarm that resends this broadcast; once none remain, it cancels that alarm and
 * notification 1. On every START it also starts the VIE service in whichever installed package
 * answers the SERVICE action with the highest positive priority.
 */
package uk.co.tordetra.VIE;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.List;

public class VIEReceiver extends BroadcastReceiver {
	@Override
	public synchronized void onReceive(Context context, Intent intent) {
		Log.d("VIE", intent.getAction());

		if (intent.getAction().equals("uk.co.tordetra.VIE.START")) {
			// Stops at the first match, so this is only 0 or 1; a missing folder throws, is caught
			// and counts as 0.
			int filesFound = 0;
			try {
				String[] fileList = VIE.resolveFile("/sdcard/VIE").list();
				for (int i=0; i<fileList.length; ++i)
					if (fileList[i].endsWith(".vie"))
						{ ++filesFound; break; }
			} catch (Exception e) { }

			Intent startIntent = new Intent("uk.co.tordetra.VIE.START");
			startIntent.setClassName(context.getPackageName(), "uk.co.tordetra.VIE.VIEReceiver");
			// Built the same way in both branches, so cancel matches the PendingIntent that
			// setRepeating registered.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, startIntent, 0);

			if (filesFound == 0) {
				// Remove the alarm
				((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
				((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
			} else {
				// Schedule the alarm for every 10 seconds
				((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
					.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5000, 10000, pendingIntent);
			}
			
			// Starting at 0 means only a positive priority is chosen; on a tie, the first match is
			// kept.
			int highestPriority = 0;
			PackageManager packageManager = context.getPackageManager();
			Intent serviceIntent = new Intent("uk.co.tordetra.VIE.SERVICE");
			List<ResolveInfo> toStart = packageManager.queryIntentServices(serviceIntent, 0);
			for (int i=0; i<toStart.size(); ++i) {
				try {
					if (toStart.get(i).priority > highestPriority) {
						serviceIntent.setClassName(toStart.get(i).serviceInfo.packageName, "uk.co.tordetra.VIE.VIE");
						highestPriority = toStart.get(i).priority;
					}
				} catch (Exception e) { }
			}
			if (highestPriority > 0)
				context.startService(serviceIntent);
		}
	}
}
