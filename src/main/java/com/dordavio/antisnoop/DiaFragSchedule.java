package com.dordavio.antisnoop;

import android.app.AlarmManager;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.dordavio.antisnoop.util.Analytics;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Wizard dialog for the logging schedule. Stage 1 is the mode list, and stages 2 to 5 are the
 * input pages. Saving writes preferences and re-arms the alarms.
 */
public class DiaFragSchedule extends DialogFragment implements AdapterView.OnItemClickListener, Animation.AnimationListener {

	/**
	 * These values are both the list positions in the mode selector and the value stored under
	 * KEY_SCHEDULE, so the list order must match.
	 */
	public final static int OFF = 0;
	public final static int ONCE = 1;
	public final static int RECURRING = 2;

	// UI components
	private Button cancel, back, next, save;

	private final String[] recurringUnits = {"days","weeks"};
	private final String[] durationUnits = {"hours"};

	// Animations
	private Animation fadeIn, fadeOut;
	private View prevLayout, nextLayout;

	private Context context;
	private SharedPreferences sharedPreferences;

	private OnDialogDismissListener listener;

	// Field values
	private int stage = 1;
	private int selection;
	private long startDate, freqUnit;
	private long duration = 0;
	private boolean durationEnabled = false;
	private int freq;

	// Map for stages
	private HashMap<Integer, View> stages = new HashMap<Integer, View>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity().getBaseContext();
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		// The target fragment must implement OnDialogDismissListener. Otherwise this cast throws,
		// and onDismiss would have no one to notify.
		listener = (OnDialogDismissListener) getTargetFragment();
		fadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
		fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);
		// Only fadeOut reports its end. Its end is what hides the old stage and fades the new one
		// in.
		fadeOut.setAnimationListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		View view = inflater.inflate(R.layout.dia_frag_schedule, container, true);

		// Store stages into a hashmap - makes it easier for animating views when going back/next states
		stages.put(1,view.findViewById(R.id.dia_frag_schedule_stageOne));
		stages.put(2,view.findViewById(R.id.dia_frag_schedule_stageTwo));
		stages.put(3,view.findViewById(R.id.dia_frag_schedule_stageThree));
		stages.put(4,view.findViewById(R.id.dia_frag_schedule_stageFour));
		stages.put(5,view.findViewById(R.id.dia_frag_schedule_stageFive));

		ListView selector = (ListView) view.findViewById(R.id.dia_frag_schedule_select_options);
		selector.setOnItemClickListener(this);

		// Input fields for Start date and time
		final DatePicker startDatePicker = (DatePicker) view.findViewById(R.id.dia_frag_schedule_start_date_picker);
		final TimePicker startTimePicker = (TimePicker) view.findViewById(R.id.dia_frag_schedule_start_time_picker);

		// Input fields for Frequency value and unit
		final NumberPicker freqValuePicker = (NumberPicker) view.findViewById(R.id.dia_frag_schedule_frequency_value);
		// Frequency runs from 1 to 30 of the chosen unit.
		freqValuePicker.setMinValue(1);
		freqValuePicker.setMaxValue(30);

		final NumberPicker freqUnitPicker = (NumberPicker) view.findViewById(R.id.dia_frag_schedule_frequency_unit);
		// Picker value 1 means days and 2 means weeks. The save handler maps 1 to a day interval
		// and anything else to seven days.
		freqUnitPicker.setMinValue(1);
		freqUnitPicker.setMaxValue(recurringUnits.length);
		freqUnitPicker.setDisplayedValues(recurringUnits);

		// Input fields for Duration value and unit
		final LinearLayout durationContainer = (LinearLayout) view.findViewById(R.id.dia_frag_schedule_duration_container);
		// Duration inputs start disabled and only the checkbox enables them.
		for (int i=0; i<durationContainer.getChildCount(); i++) {
			View child = durationContainer.getChildAt(i);
			child.setEnabled(false);
		}
		durationContainer.setEnabled(false);

		final NumberPicker durationValue = (NumberPicker) view.findViewById(R.id.dia_frag_schedule_duration_value);
		durationValue.setMinValue(1);
		durationValue.setMaxValue(24);

		final NumberPicker durationUnit = (NumberPicker) view.findViewById(R.id.dia_frag_schedule_duration_unit);
		durationUnit.setMinValue(1);
		durationUnit.setMaxValue(durationUnits.length);
		durationUnit.setDisplayedValues(durationUnits);

		// Switch to enable/disable Duration section
		CheckBox enableDurationPicker = (CheckBox) view.findViewById(R.id.dia_frag_schedule_duration_enable);
		enableDurationPicker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				durationEnabled = isChecked;
				for (int i=0; i<durationContainer.getChildCount(); i++) {
					View child = durationContainer.getChildAt(i);
					child.setEnabled(isChecked);
				}
			}
		});

		cancel = (Button) view.findViewById(R.id.dia_frag_schedule_cancel);
		next = (Button) view.findViewById(R.id.dia_frag_schedule_next);
		back = (Button) view.findViewById(R.id.dia_frag_schedule_back);
		save = (Button) view.findViewById(R.id.dia_frag_schedule_save);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset so the next showing starts at the mode list.
				stage = 1;
				dismiss();
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeStage(stage + 1);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeStage(stage - 1);
			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int min = startTimePicker.getCurrentMinute();
				int hour = startTimePicker.getCurrentHour();
				int day = startDatePicker.getDayOfMonth();
				// DatePicker months are zero-based, the same as Calendar.set expects.
				int month = startDatePicker.getMonth();
				int year = startDatePicker.getYear();
				startDate = getDateTime(min, hour, day, month, year); // Start date value

				freq = freqValuePicker.getValue(); // Frequency value

				int unit = freqUnitPicker.getValue();
				// Example: 3 weeks gives 3 * 604800000 = 1814400000 ms between alarms.
				freqUnit = unit == 1 ? AlarmManager.INTERVAL_DAY : AlarmManager.INTERVAL_DAY * 7; // Frequency unit

				// 24 hours gives 86400000 ms.
				duration = durationValue.getValue() * AlarmManager.INTERVAL_HOUR;

				saveSchedule();
				stage = 1;

				Analytics.trackEvent(getActivity(), "UI_ACTION", "FORM_SUBMIT", "Schedule saved", null);

				dismiss();
			}
		});


		return view;
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Reads prevLayout and nextLayout at the time the fade ends, so they are whatever the last
		// changeStage call set.
		if (animation == fadeOut) {
			prevLayout.setVisibility(View.GONE);
			nextLayout.setVisibility(View.VISIBLE);
			nextLayout.startAnimation(fadeIn);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selection = position;

		switch (selection) {
			/*
			* Disable alarm
			* */
			case OFF:
				// OFF saves straight away. Saving cancels the existing alarms and sets none.
				saveSchedule();
				dismiss();
				break;
			/*
			* Show "Start date/time" and "Duration" section
			* */
			case ONCE:
				changeStage(stage + 1);
				break;
			/*
			* Show "Start date/time", "Frequency" and "Duration" section
			* */
			case RECURRING:
				changeStage(stage + 1);
				break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		listener.onDismiss(this);
		super.onDismiss(dialog);
	}

	/**
	 * For ONCE, stage 4 (frequency) is skipped in both directions: forward 3 goes to 5, and back 5
	 * goes to 3.
	 */
	private void changeStage(int newStage) {
		// Skip stage four when "RUN ONCE" is selected (selection==ONCE)
		if (selection==ONCE && newStage==4) {
			if (stage<newStage) newStage++;
			else newStage--;
		}

		prevLayout = stages.get(stage);
		nextLayout = stages.get(newStage);

		// Stage 1 hides back and next, because leaving it happens through a list click. Save only
		// shows on the last stage.
		if (newStage==1) {
			back.setVisibility(View.GONE);
			next.setVisibility(View.GONE);
		} else if (newStage==2) {
			back.setVisibility(View.VISIBLE);
			next.setVisibility(View.VISIBLE);
		} else if (newStage==3 || newStage==4) {
			save.setVisibility(View.GONE);
			next.setVisibility(View.VISIBLE);
		} else if (newStage==5) {
			save.setVisibility(View.VISIBLE);
			next.setVisibility(View.GONE);
		}

		prevLayout.startAnimation(fadeOut);
		// The stage changes before the fade finishes, so a quick second click steps on from the
		// new stage.
		stage = newStage;
	}

	/**
	 * Returns the result of commit. Existing alarms are always cancelled first, so at most one
	 * schedule is armed at a time.
	 */
	private boolean saveSchedule() {
		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putInt(Global.KEY_SCHEDULE, this.selection);

		Intent serviceIntent = new Intent(context, ServiceLogger.class);
		Intent receiverIntent = new Intent(context, ServiceReceiver.class);

		// When duration is off, the stored duration is left untouched and no DURATION extra is sent.
		if (durationEnabled) {
			// Save when Duration is set
			editor.putLong(Global.KEY_SCHEDULE_DURATION, duration);
			serviceIntent.putExtra("DURATION", duration); // Include duration for the ServiceLogger
		}

		serviceIntent.putExtra("ALARM_SELECTION", this.selection);

		// Cancelling matches on intent equality, which ignores extras. So cancel hits the earlier
		// alarm whatever its extras were, and FLAG_UPDATE_CURRENT gives it this save's extras.
		PendingIntent pServiceIntent = PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent pReceiverIntent = PendingIntent.getService(context, 0, receiverIntent, 0);

		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// State check: Cancel all alarm instances
		alarm.cancel(pServiceIntent);
		alarm.cancel(pReceiverIntent);

		switch (selection) {
			case ONCE:
				editor.putLong(Global.KEY_SCHEDULE_DATE, startDate);

				// State check: Add alarm with a trigger date
				alarm.set(AlarmManager.RTC, startDate, pReceiverIntent);
				alarm.set(AlarmManager.RTC, startDate, pServiceIntent);
				break;
			case RECURRING:
				editor.putLong(Global.KEY_SCHEDULE_DATE, startDate);
				editor.putInt(Global.KEY_SCHEDULE_FREQ, freq);
				editor.putLong(Global.KEY_SCHEDULE_FREQ_UNIT, freqUnit);

				// State check: Add alarm setting its recurrence
				alarm.setRepeating(AlarmManager.RTC, startDate, (freq * freqUnit), pReceiverIntent);
				alarm.setRepeating(AlarmManager.RTC, startDate, (freq * freqUnit), pServiceIntent);
				break;
		}

		return editor.commit();
	}

	/**
	 * Calendar.set leaves seconds and milliseconds at their current values. Local time zone
	 * applies.
	 */
	private long getDateTime(int min, int hour, int day, int month, int year) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, day, hour, min);
		return cal.getTimeInMillis();
	}
}
