package com.dordavio.antisnoop;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordavio.antisnoop.util.DateTimeUtils;

/**
 * Shows the saved schedule and opens the schedule wizard, which tells it when it is dismissed.
 */
public class FragSchedule extends Fragment implements OnDialogDismissListener {

	private TextView summary;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_schedule, container, false);
		summary = (TextView) view.findViewById(R.id.frag_schedule_summary);
		view.findViewById(R.id.frag_schedule_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DiaFragSchedule dialog = new DiaFragSchedule();
				dialog.setTargetFragment(FragSchedule.this, 0);
				dialog.show(getFragmentManager(), "schedule");
			}
		});
		showSchedule();
		return view;
	}

	@Override
	public void onDismiss(DialogFragment dialog) {
		showSchedule();
	}

	private void showSchedule() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		int mode = sharedPreferences.getInt(Global.KEY_SCHEDULE, DiaFragSchedule.OFF);
		String text = getResources().getStringArray(R.array.schedule_modes)[mode];
		if (mode != DiaFragSchedule.OFF) {
			text += ", " + DateTimeUtils.format(sharedPreferences.getLong(Global.KEY_SCHEDULE_DATE, 0));
		}
		summary.setText(getString(R.string.schedule_summary, text));
	}
}
