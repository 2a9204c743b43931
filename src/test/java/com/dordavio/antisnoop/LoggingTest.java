package com.dordavio.antisnoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ExpandableListView;

import com.dordavio.antisnoop.database.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoggingTest extends AppTest {

	private Application app;
	private ServiceController<ServiceLogger> logger;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Robolectric.buildService(ServiceReceiver.class).create();
		logger = Robolectric.buildService(ServiceLogger.class).create();
	}

	/** Sends a screen event as the system would, and hands what ServiceReceiver starts to ServiceLogger. */
	private void screen(String action) {
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
		logger.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
	}

	@Test
	public void screenOnToOffWritesSessionWithItsApps() throws Exception {
		screen(Intent.ACTION_SCREEN_ON);
		long now = System.currentTimeMillis();
		UsageStatsManager usageStats = app.getSystemService(UsageStatsManager.class);
		shadowOf(usageStats).addEvent("com.example.mail", now, UsageEvents.Event.MOVE_TO_FOREGROUND);
		shadowOf(usageStats).addEvent("com.example.chat", now, UsageEvents.Event.MOVE_TO_FOREGROUND);
		shadowOf(usageStats).addEvent("com.example.chat", now, UsageEvents.Event.MOVE_TO_BACKGROUND);
		Thread.sleep(5);
		screen(Intent.ACTION_SCREEN_OFF);

		assertEquals(1, queryInt("SELECT COUNT(*) FROM sessions"));
		Cursor logs = Database.getInstance(app).getLogs(1);
		assertEquals(2, logs.getCount());
		logs.close();
		ExpandableListView list = Robolectric.buildActivity(ActMain.class).setup().get().findViewById(R.id.frag_arhives_logs);
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
	}

	@Test
	public void screenOffAloneWritesNothing() {
		screen(Intent.ACTION_SCREEN_OFF);
		assertEquals(0, queryInt("SELECT COUNT(*) FROM sessions"));
	}

	@Test
	public void durationStopsBothServices() {
		logger.withIntent(new Intent(app, ServiceLogger.class).putExtra("DURATION", 60000L)).startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertEquals(null, shadowOf(app).getNextStoppedService());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(ServiceReceiver.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(shadowOf(logger.get()).isStoppedBySelf());
	}
}
