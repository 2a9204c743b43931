package com.dordavio.antisnoop;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.dordavio.antisnoop.database.Database;
import com.dordavio.antisnoop.util.DateTimeUtils;

import java.util.ArrayList;

/**
 * Lists the apps brought to the foreground during the session given by the "session_id" extra.
 */
public class ActLogs extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_logs);

		ArrayList<String> logs = new ArrayList<String>();
		Cursor cursor = Database.getInstance(this).getLogs(getIntent().getIntExtra("session_id", 0));
		while (cursor.moveToNext()) {
			logs.add(cursor.getString(0) + "\n" + DateTimeUtils.format(cursor.getLong(1)));
		}
		cursor.close();
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, logs));
	}
}
