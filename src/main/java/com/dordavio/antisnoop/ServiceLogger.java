package com.dordavio.antisnoop;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.dordavio.antisnoop.database.Database;

/**
 * Writes a session at each screen off, from the last screen on, with the apps moved to the
 * foreground in between as its logs. Started by the alarm with a DURATION extra, it stops itself
 * and ServiceReceiver after that many milliseconds.
 */
public class ServiceLogger extends Service {

	// 0 while no screen on is waiting for its screen off.
	private long screenOn;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		long now = System.currentTimeMillis();
		if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			screenOn = now;
		} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			if (screenOn != 0) {
				writeSession(screenOn, now);
				screenOn = 0;
			}
		} else if (intent.hasExtra("DURATION")) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					stopService(new Intent(ServiceLogger.this, ServiceReceiver.class));
					stopSelf();
				}
			}, intent.getLongExtra("DURATION", 0));
		}
		return START_REDELIVER_INTENT;
	}

	private void writeSession(long start, long end) {
		Database db = Database.getInstance(this);
		long sessionId = db.addSession(start, end - start);
		UsageStatsManager usageStats = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
		UsageEvents events = usageStats.queryEvents(start, end);
		UsageEvents.Event event = new UsageEvents.Event();
		while (events.getNextEvent(event)) {
			if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
				db.addLog(sessionId, event.getPackageName(), event.getTimeStamp());
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
