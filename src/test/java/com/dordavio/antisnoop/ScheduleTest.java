package com.dordavio.antisnoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest extends AppTest {

	private static final long DAY = AlarmManager.INTERVAL_DAY;

	private ActMain activity;
	private Dialog dialog;
	private Application app;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		alarms = shadowOf(app.getSystemService(AlarmManager.class));
		activity = Robolectric.buildActivity(ActMain.class).setup().get();
	}

	private void open(int mode) {
		activity.findViewById(R.id.frag_schedule_edit).performClick();
		activity.getFragmentManager().executePendingTransactions();
		dialog = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("schedule")).getDialog();
		ListView options = dialog.findViewById(R.id.dia_frag_schedule_select_options);
		options.performItemClick(null, mode, mode);
		idle();
	}

	private void click(int id) {
		dialog.findViewById(id).performClick();
		idle();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private boolean shown(int id) {
		return dialog.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private String summary() {
		return ((TextView) activity.findViewById(R.id.frag_schedule_summary)).getText().toString();
	}

	@Test
	public void recurringStoresAllAndArmsRepeatingAlarms() {
		open(DiaFragSchedule.RECURRING);
		((DatePicker) dialog.findViewById(R.id.dia_frag_schedule_start_date_picker)).updateDate(2027, 0, 15);
		click(R.id.dia_frag_schedule_next);
		TimePicker time = dialog.findViewById(R.id.dia_frag_schedule_start_time_picker);
		time.setHour(9);
		time.setMinute(30);
		click(R.id.dia_frag_schedule_next);
		assertTrue(shown(R.id.dia_frag_schedule_stageFour));
		((NumberPicker) dialog.findViewById(R.id.dia_frag_schedule_frequency_value)).setValue(3);
		((NumberPicker) dialog.findViewById(R.id.dia_frag_schedule_frequency_unit)).setValue(2);
		click(R.id.dia_frag_schedule_next);
		click(R.id.dia_frag_schedule_duration_enable);
		((NumberPicker) dialog.findViewById(R.id.dia_frag_schedule_duration_value)).setValue(2);
		click(R.id.dia_frag_schedule_save);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
		Calendar start = Calendar.getInstance();
		start.set(2027, 0, 15, 9, 30);
		long date = preferences.getLong(Global.KEY_SCHEDULE_DATE, 0);
		assertEquals(2, preferences.getInt(Global.KEY_SCHEDULE, 0));
		assertEquals(start.getTimeInMillis() / 60000, date / 60000);
		assertEquals(3, preferences.getInt(Global.KEY_SCHEDULE_FREQ, 0));
		assertEquals(7 * DAY, preferences.getLong(Global.KEY_SCHEDULE_FREQ_UNIT, 0));
		assertEquals(2 * AlarmManager.INTERVAL_HOUR, preferences.getLong(Global.KEY_SCHEDULE_DURATION, 0));
		assertTrue(summary().startsWith("Schedule: Recurring"));

		List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(2, scheduled.size());
		for (ScheduledAlarm alarm : scheduled) {
			assertEquals(21 * DAY, alarm.getIntervalMs());
			assertEquals(date, alarm.getTriggerAtMs());
			alarms.fireAlarm(alarm);
		}
		Intent first = shadowOf(app).getNextStartedService();
		Intent second = shadowOf(app).getNextStartedService();
		assertEquals(ServiceReceiver.class.getName(), first.getComponent().getClassName());
		assertEquals(ServiceLogger.class.getName(), second.getComponent().getClassName());
		assertEquals(2 * AlarmManager.INTERVAL_HOUR, second.getLongExtra("DURATION", 0));
	}

	@Test
	public void onceSkipsFrequencyBothWaysAndArmsOneAlarmEach() {
		open(DiaFragSchedule.ONCE);
		click(R.id.dia_frag_schedule_next);
		click(R.id.dia_frag_schedule_next);
		assertTrue(shown(R.id.dia_frag_schedule_stageFive));
		click(R.id.dia_frag_schedule_back);
		assertTrue(shown(R.id.dia_frag_schedule_stageThree));
		click(R.id.dia_frag_schedule_next);
		click(R.id.dia_frag_schedule_save);

		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt(Global.KEY_SCHEDULE, 0));
		assertEquals(2, alarms.getScheduledAlarms().size());
		assertEquals(0, alarms.getScheduledAlarms().get(0).getIntervalMs());
		assertTrue(summary().startsWith("Schedule: Once"));
	}

	@Test
	public void savingAgainArmsTheNewDuration() {
		for (int hours : new int[] {2, 5}) {
			open(DiaFragSchedule.ONCE);
			click(R.id.dia_frag_schedule_next);
			click(R.id.dia_frag_schedule_next);
			click(R.id.dia_frag_schedule_duration_enable);
			((NumberPicker) dialog.findViewById(R.id.dia_frag_schedule_duration_value)).setValue(hours);
			click(R.id.dia_frag_schedule_save);
		}
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			alarms.fireAlarm(alarm);
		}
		shadowOf(app).getNextStartedService();
		assertEquals(5 * AlarmManager.INTERVAL_HOUR, shadowOf(app).getNextStartedService().getLongExtra("DURATION", 0));
	}

	@Test
	public void offCancelsTheAlarms() {
		open(DiaFragSchedule.ONCE);
		click(R.id.dia_frag_schedule_next);
		click(R.id.dia_frag_schedule_next);
		click(R.id.dia_frag_schedule_save);
		open(DiaFragSchedule.OFF);

		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt(Global.KEY_SCHEDULE, 1));
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertEquals("Schedule: Off", summary());
	}
}
