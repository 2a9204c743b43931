package com.dordavio.antisnoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ActMainTest extends AppTest {

	@Test
	public void startsWithScheduleAndArchivesShown() {
		ActMain activity = Robolectric.buildActivity(ActMain.class).setup().get();
		assertTrue(activity.findViewById(R.id.frag_arhives_logs).isShown());
		assertEquals("Schedule: Off", ((TextView) activity.findViewById(R.id.frag_schedule_summary)).getText().toString());
		assertTrue(activity.findViewById(R.id.frag_schedule_edit).isShown());
		assertEquals("screen Archives", ShadowLog.getLogsForTag("Analytics").get(0).msg);
	}
}
