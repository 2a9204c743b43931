package com.dordavio.antisnoop;

import android.database.Cursor;

import com.dordavio.antisnoop.database.Database;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Each test gets a new application, so the database singleton of the last one is closed and dropped.
 */
public abstract class AppTest {

	/** The first column of the first row that the query gives. */
	protected static int queryInt(String sql) {
		Cursor cursor = Database.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null);
		cursor.moveToFirst();
		int value = cursor.getInt(0);
		cursor.close();
		return value;
	}

	@After
	public void dropDatabase() throws Exception {
		Field instance = Database.class.getDeclaredField("instance");
		instance.setAccessible(true);
		if (instance.get(null) != null) {
			((Database) instance.get(null)).close();
			instance.set(null, null);
		}
	}
}
