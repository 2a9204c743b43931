package com.dordavio.antisnoop;

import com.dordavio.antisnoop.database.Database;

import org.junit.After;

import java.lang.reflect.Field;

/**
 * Each test gets a new application, so the database singleton of the last one is closed and dropped.
 */
public abstract class AppTest {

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
