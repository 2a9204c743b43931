package com.dordavio.antisnoop.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Sessions (screen on to screen off while logging) and their logs (the apps brought to the
 * foreground during a session). Flags: 0 not reviewed, 1 reviewed, 2 suspicious.
 */
public class Database extends SQLiteOpenHelper {

	private static final String DAY = "date(start_time / 1000, 'unixepoch', 'localtime')";
	private static final String FLAGS = "flag IN (?, ?, ?)";

	private static Database instance;

	private Database(Context context) {
		super(context, "antisnoop.db", null, 1);
	}

	public static synchronized Database getInstance(Context context) {
		if (instance == null) {
			instance = new Database(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE sessions (session_id INTEGER PRIMARY KEY, start_time INTEGER, duration INTEGER, flag INTEGER)");
		db.execSQL("CREATE TABLE logs (session_id INTEGER, package TEXT, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * One row a local day that has sessions with one of the flags, newest first. A flag of -1
	 * matches nothing.
	 */
	public Cursor getLogDateHeaders(int[] flags) {
		return getReadableDatabase().rawQuery("SELECT MAX(session_id) AS _id, MAX(start_time) AS start_time FROM sessions WHERE "
				+ FLAGS + " GROUP BY " + DAY + " ORDER BY 2 DESC", args(flags[0], flags[1], flags[2]));
	}

	/**
	 * The sessions of the local day that dayStart falls in, with one of the flags.
	 */
	public Cursor getSessions(long dayStart, int[] flags) {
		return getReadableDatabase().rawQuery("SELECT session_id AS _id, session_id, start_time, duration, flag FROM sessions WHERE "
				+ FLAGS + " AND " + DAY + " = date(? / 1000, 'unixepoch', 'localtime') ORDER BY start_time DESC",
				args(flags[0], flags[1], flags[2], dayStart));
	}

	public void updateReviewed(int sessionId, int flag) {
		ContentValues values = new ContentValues();
		values.put("flag", flag);
		getWritableDatabase().update("sessions", values, "session_id = ?", args(sessionId));
	}

	/**
	 * Writes a session, not reviewed, and returns its id.
	 */
	public long addSession(long startTime, long duration) {
		ContentValues values = new ContentValues();
		values.put("start_time", startTime);
		values.put("duration", duration);
		values.put("flag", 0);
		return getWritableDatabase().insert("sessions", null, values);
	}

	public void addLog(long sessionId, String packageName, long time) {
		ContentValues values = new ContentValues();
		values.put("session_id", sessionId);
		values.put("package", packageName);
		values.put("time", time);
		getWritableDatabase().insert("logs", null, values);
	}

	/**
	 * A session's logs in the order they happened: package, then time.
	 */
	public Cursor getLogs(int sessionId) {
		return getReadableDatabase().rawQuery("SELECT package, time FROM logs WHERE session_id = ? ORDER BY time", args(sessionId));
	}

	private static String[] args(long... values) {
		String[] strings = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			strings[i] = String.valueOf(values[i]);
		}
		return strings;
	}
}
