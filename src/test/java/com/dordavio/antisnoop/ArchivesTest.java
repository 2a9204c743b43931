package com.dordavio.antisnoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordavio.antisnoop.database.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ArchivesTest extends AppTest {

	private Database db;
	private long today, yesterday;
	private int todaySession;

	@Before
	public void setUp() {
		db = Database.getInstance(RuntimeEnvironment.getApplication());
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 10);
		today = cal.getTimeInMillis();
		yesterday = today - AlarmManager.INTERVAL_DAY;
		db.addSession(yesterday, 5000);
		db.updateReviewed((int) db.addSession(yesterday + 60000, 3725000), 2);
		todaySession = (int) db.addSession(today, 65000);
	}

	private ExpandableListView startList() {
		ExpandableListView list = Robolectric.buildActivity(ActMain.class).setup().get().findViewById(R.id.frag_arhives_logs);
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	@Test
	public void groupsSessionsByDayNewestFirst() {
		ExpandableListView list = startList();
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(1));
		assertTrue(list.isGroupExpanded(0));
		assertEquals("Today", ((TextView) list.getChildAt(0)).getText().toString());
		View row = list.getChildAt(1);
		assertEquals("1m 5s", ((TextView) row.findViewById(R.id.frag_archives_list_item_duration)).getText().toString());
	}

	@Test
	public void flagTapCyclesAndIsStored() {
		View flag = startList().getChildAt(1).findViewById(R.id.frag_archives_list_item_reviewFlag);
		for (int expected : new int[] {1, 2, 0}) {
			flag.performClick();
			assertEquals(expected, queryInt("SELECT flag FROM sessions WHERE session_id = " + todaySession));
		}
	}

	@Test
	public void untickingRedHidesRedSessions() {
		ExpandableListView list = startList();
		ActMain activity = (ActMain) list.getContext();
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertTrue(menu.findItem(R.id.action_archives_flag).isVisible());
		assertTrue(menu.findItem(R.id.action_archives_red).isChecked());

		menu.performIdentifierAction(R.id.action_archives_red, 0);

		assertFalse(menu.findItem(R.id.action_archives_red).isChecked());
		assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(activity).getInt(Global.KEY_FLAG_RED, 2));
		list.expandGroup(1);
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(1));
	}

	@Test
	public void sessionTapOpensItsLogs() {
		db.addLog(todaySession, "com.example.mail", today + 1000);
		ExpandableListView list = startList();
		ActMain activity = (ActMain) list.getContext();
		list.performItemClick(list.getChildAt(1), 1, 0);

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActLogs.class.getName(), intent.getComponent().getClassName());
		assertEquals(todaySession, intent.getIntExtra("session_id", 0));
		ListView logs = Robolectric.buildActivity(ActLogs.class, intent).setup().get().getListView();
		assertEquals(1, logs.getCount());
		assertTrue(logs.getAdapter().getItem(0).toString().startsWith("com.example.mail\n"));
	}
}
