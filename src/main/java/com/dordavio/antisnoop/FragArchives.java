package com.dordavio.antisnoop;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordavio.antisnoop.database.Database;
import com.dordavio.antisnoop.util.Analytics;
import com.dordavio.antisnoop.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Lists logged sessions grouped under day headers, filtered by the three review-flag preferences.
 */
public class FragArchives extends Fragment implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener {

	private ExpandableListView logs;
	private TextView emptyLogs;

	private Database db;
	private Context context;

	private DataView dataView;

	private ArrayList<Integer> expandedGroups = new ArrayList<Integer>();
	private SharedPreferences sharedPreferences;

	private int count;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity().getBaseContext();
		db = Database.getInstance(getActivity().getApplicationContext());
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_archives, container, false);
		logs = (ExpandableListView) view.findViewById(R.id.frag_arhives_logs);
		emptyLogs = (TextView) view.findViewById(R.id.frag_archives_logs_empty);

		// Each preference holds its flag value (0 grey, 1 green, 2 red) when shown and -1 when
		// hidden. The defaults show all three.
		int[] flags = {sharedPreferences.getInt(Global.KEY_FLAG_GREY,0),
				sharedPreferences.getInt(Global.KEY_FLAG_GREEN,1),
				sharedPreferences.getInt(Global.KEY_FLAG_RED,2)};
		Cursor headerCursor = db.getLogDateHeaders(flags);
		dataView = new DataView(headerCursor, context);
		logs.setAdapter(dataView);
		logs.setOnChildClickListener(this);
		logs.setOnGroupCollapseListener(this);
		logs.setOnGroupExpandListener(this);
		// The first day opens by default.
		logs.expandGroup(0);

		return view;
	}

	@Override
	public void onDestroyView() {
		// The adapter goes with its view, so its header and child cursors close here. A null
		// dataView keeps refreshList off until onCreateView makes a new one.
		dataView.changeCursor(null);
		dataView = null;
		super.onDestroyView();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
		// The tag is set in bindChildView.
		int session_id = Integer.parseInt(view.getTag(R.id.tag_session_id).toString());
		Bundle bundle = new Bundle();
		bundle.putInt("session_id", session_id);
		Intent intent = new Intent(getActivity(), ActLogs.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(bundle);
		getActivity().startActivity(intent);
		return false;
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		// Boxing lets contains and remove compare by value. remove(int) would remove by index
		// instead.
		Integer value = groupPosition;
		if (!expandedGroups.contains(value)) {
			expandedGroups.add(value);
		}
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
		expandedGroups.remove(Integer.valueOf(groupPosition));
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser){
			refreshList();
			Analytics.trackScreen(context, "Archives");
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onResume() {
		// The first resume follows onCreateView, which has just loaded the data. Later resumes
		// refresh only while this tab is visible.
		if (this.count!=0 && getUserVisibleHint()) {
			refreshList();
		}
		this.count++;
		super.onResume();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		MenuItem menuFlag = menu.findItem(R.id.action_archives_flag);
		menuFlag.setVisible(true);

		MenuItem menuGrey = menu.findItem(R.id.action_archives_grey);
		// An item is checked when its preference equals its flag value, that is, when it is not
		// -1.
		menuGrey.setChecked(sharedPreferences.getInt(Global.KEY_FLAG_GREY,0)==0);
		MenuItem menuGreen = menu.findItem(R.id.action_archives_green);
		menuGreen.setChecked(sharedPreferences.getInt(Global.KEY_FLAG_GREEN,1)==1);
		MenuItem menuRed = menu.findItem(R.id.action_archives_red);
		menuRed.setChecked(sharedPreferences.getInt(Global.KEY_FLAG_RED,2)==2);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
			case R.id.action_archives_flag:
				break;
			case R.id.action_archives_grey:
				// Checkable menu items do not toggle themselves, so the state is flipped here
				// before being stored.
				item.setChecked(!item.isChecked());
				sharedPreferences.edit().putInt(Global.KEY_FLAG_GREY,item.isChecked() ? 0 : -1).apply();
				refreshList();
				break;
			case R.id.action_archives_green:
				item.setChecked(!item.isChecked());
				sharedPreferences.edit().putInt(Global.KEY_FLAG_GREEN,item.isChecked() ? 1 : -1).apply();
				refreshList();
				break;
			case R.id.action_archives_red:
				item.setChecked(!item.isChecked());
				sharedPreferences.edit().putInt(Global.KEY_FLAG_RED, item.isChecked() ? 2 : -1).apply();
				refreshList();
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	private void refreshList() {
		if (dataView!=null && db!=null) {
			int[] flags = {sharedPreferences.getInt(Global.KEY_FLAG_GREY,0),
					sharedPreferences.getInt(Global.KEY_FLAG_GREEN,1),
					sharedPreferences.getInt(Global.KEY_FLAG_RED,2)};
			Cursor cursor = db.getLogDateHeaders(flags);

			// Read before changeCursor so it is the old group count.
			int numGroups = dataView.getGroupCount();

			emptyLogs.setVisibility(cursor.getCount()==0 ? View.VISIBLE : View.GONE);
			dataView.changeCursor(cursor);
			dataView.notifyDataSetChanged();

			if (cursor.getCount()!=0) {
				// If there is data and the number of groups is lesser
				// or out of sync, then expand the first group by default
				if (cursor.getCount()!=numGroups) {
					expandedGroups.clear();
					logs.expandGroup(0);
				} else {
					// Else reexpand the groups that were expanded previously
					int expandedCount = expandedGroups.size();
					for (int i=0; i<expandedCount; i++) {
						logs.expandGroup(expandedGroups.get(i));
					}
				}
			} else {
				expandedGroups.clear();
			}
		}
	}

	/**
	 * Groups are day headers. Each group's children are that day's sessions.
	 */
	public class DataView extends CursorTreeAdapter {

		private LayoutInflater inflater;

		public DataView(Cursor cursor, Context context) {
			super(cursor, context);
			inflater = LayoutInflater.from(context);
		}

		@Override
		protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
			final int sessionId = cursor.getInt(cursor.getColumnIndex("session_id"));
			view.setTag(R.id.tag_session_id, sessionId);

			final int flagValue = cursor.getInt(cursor.getColumnIndex("flag"));

			String sStartTime = "";
			String sDuration = "";

			try {
				// Both columns are parsed from strings. On a bad value both labels stay empty.
				long startTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("start_time")));
				long duration = Long.parseLong(cursor.getString(cursor.getColumnIndex("duration")));
				sStartTime = DateTimeUtils.format(startTime);
				sDuration = DateTimeUtils.durationUsed(duration);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			ImageView flag = (ImageView) view.findViewById(R.id.frag_archives_list_item_reviewFlag);
			// The current flag rides on the view tag, so a click can cycle it without a query.
			flag.setTag(flagValue);
			flag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Integer flag = (Integer) v.getTag();
					// Cycles 0, 1, 2, 0, meaning not reviewed, reviewed, suspicious. The view and
					// database update at once, but the list is not refreshed, so a newly hidden
					// flag stays until the next refresh.
					Integer newFlag = (flag+1) % 3;
					v.setTag(newFlag);

					if (newFlag==1) {
						v.setBackgroundResource(R.drawable.flag_reviewed);
						((View) v.getParent()).setBackgroundResource(R.drawable.frag_archives_item_reviewed);
					} else if (newFlag==2) {
						v.setBackgroundResource(R.drawable.flag_suspicious);
						((View) v.getParent()).setBackgroundResource(R.drawable.frag_archives_item_suspicious);
					} else {
						v.setBackgroundResource(R.drawable.flag_not_reviewed);
						((View) v.getParent()).setBackgroundResource(0);
					}

					db.updateReviewed(sessionId, newFlag);
				}
			});

			// Rows are reused, so every branch sets both backgrounds. Any value other than 1 or 2
			// shows as not reviewed with no background.
			if (flagValue==1) {
				flag.setBackgroundResource(R.drawable.flag_reviewed);
				view.setBackgroundResource(R.drawable.frag_archives_item_reviewed);
			} else if (flagValue==2) {
				flag.setBackgroundResource(R.drawable.flag_suspicious);
				view.setBackgroundResource(R.drawable.frag_archives_item_suspicious);
			} else {
				flag.setBackgroundResource(R.drawable.flag_not_reviewed);
				view.setBackgroundResource(0);
			}

			TextView startTimeLabel = (TextView) view.findViewById(R.id.frag_archives_list_item_dateTime);
			startTimeLabel.setText(sStartTime);

			TextView durationLabel = (TextView) view.findViewById(R.id.frag_archives_list_item_duration);
			durationLabel.setText(sDuration);
		}

		@Override
		protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
			TextView header = (TextView) view.findViewById(R.id.frag_archives_list_header_header);
			String sDate = DateTimeUtils.prettyDate(cursor.getLong(cursor.getColumnIndex("start_time")));
			header.setText(sDate);
		}

		@Override
		protected Cursor getChildrenCursor(Cursor groupCursor) {
			// Truncated to local midnight. Example: 14:35:20.500 becomes 00:00:00.000 the same
			// day.
			long date = groupCursor.getLong(groupCursor.getColumnIndex("start_time"));
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(date);
			cal.set(Calendar.MILLISECOND, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.HOUR_OF_DAY, 0);

			int[] flags = {sharedPreferences.getInt(Global.KEY_FLAG_GREY,0),
					sharedPreferences.getInt(Global.KEY_FLAG_GREEN,1),
					sharedPreferences.getInt(Global.KEY_FLAG_RED,2)};
			// Uses the same flag filters as the headers.
			return Database.getInstance(getActivity().getApplicationContext()).getSessions(cal.getTimeInMillis(), flags);
		}

		@Override
		protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
			return inflater.inflate(R.layout.frag_archives_list_item, parent, false);
		}

		@Override
		protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
			return inflater.inflate(R.layout.frag_archives_list_header, parent, false);
		}
	}
}
