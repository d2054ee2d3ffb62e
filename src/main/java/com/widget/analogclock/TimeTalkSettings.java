/*
 * Settings screen for the spoken-time feature. It copies values from the TalkAlarmSettings object
 * into checkboxes, radio buttons, time pickers and eight hour fields, and each checkbox or radio
 * click writes its change straight back to that object. The eight fields split the day into
 * morning, afternoon, evening and night. They are clamped to 0–23 as they are typed but checked as
 * a whole only by validatePeriodOfDayHours, which must pass before saveThePeriodOfDayHours parses
 * them again. Pressing Back writes the file and reschedules the alarm; an invalid entry keeps the
 * screen open with a dialog instead.
 */
package com.widget.analogclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TimePicker;

public class TimeTalkSettings extends Activity {
	/**
	 * The eight hour fields hold whole hours as text; each gets the same watcher in onCreate, and
	 * their contents are parsed with Integer.valueOf only when validating or saving.
	 */
	private EditText etMorningStart, etMorningEnd;
	private EditText etAfternoonEnd, etAfternoonStart;
	private EditText etEveningEnd, etEveningStart;
	private EditText etNightEnd, etNightStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_talk_settings);

		// All seven checkboxes share one listener that dispatches on the view id, so a new
		// checkbox needs both a line here and a case in onCheckBoxClickListener.
		findViewById(R.id.chkSpeakTime).setOnClickListener(onCheckBoxClickListener);
		findViewById(R.id.chkIs24Hour).setOnClickListener(onCheckBoxClickListener);
		findViewById(R.id.chkOnlyCuckoo).setOnClickListener(onCheckBoxClickListener);
		findViewById(R.id.chkWakeUpDevice).setOnClickListener(onCheckBoxClickListener);
		findViewById(R.id.chkEnableSilentHours).setOnClickListener(onCheckBoxClickListener);
		findViewById(R.id.chkSayPeriodOfDay).setOnClickListener(onCheckBoxClickListener);
		findViewById(R.id.chkSayAMPM).setOnClickListener(onCheckBoxClickListener);

		findViewById(R.id.optHalfHourly).setOnClickListener(onRadioButtonClickListener);
		findViewById(R.id.optHourly).setOnClickListener(onRadioButtonClickListener);
		findViewById(R.id.optQuarterly).setOnClickListener(onRadioButtonClickListener);

		findViewById(R.id.optPrefixItIs).setOnClickListener(onRadioButtonClickListener);
		findViewById(R.id.optPrefixTimeIs).setOnClickListener(onRadioButtonClickListener);

		etMorningStart = (EditText) findViewById(R.id.etMorningStart);
		etMorningEnd = (EditText) findViewById(R.id.etMorningEnd);
		etAfternoonStart = (EditText) findViewById(R.id.etAfternoonStart);
		etAfternoonEnd = (EditText) findViewById(R.id.etAfternoonEnd);
		etEveningStart = (EditText) findViewById(R.id.etEveningStart);
		etEveningEnd = (EditText) findViewById(R.id.etEveningEnd);
		etNightStart = (EditText) findViewById(R.id.etNightStart);
		etNightEnd = (EditText) findViewById(R.id.etNightEnd);

		// The watcher is attached before setValues fills the fields, so stored hours also pass
		// through its 0–23 clamp as they are loaded.
		etMorningStart.addTextChangedListener(periodOfDayEditTextWatcher);
		etMorningEnd.addTextChangedListener(periodOfDayEditTextWatcher);
		etAfternoonStart.addTextChangedListener(periodOfDayEditTextWatcher);
		etAfternoonEnd.addTextChangedListener(periodOfDayEditTextWatcher);
		etEveningStart.addTextChangedListener(periodOfDayEditTextWatcher);
		etEveningEnd.addTextChangedListener(periodOfDayEditTextWatcher);
		etNightStart.addTextChangedListener(periodOfDayEditTextWatcher);
		etNightEnd.addTextChangedListener(periodOfDayEditTextWatcher);

		// setValues needs the fields found above and also runs the checkbox listener to set
		// enabled states, so it must come after every lookup and listener assignment.
		setValues();

		final Button btnTestTalk = (Button) findViewById(R.id.btnTestTalk);
		btnTestTalk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The test checks the period hours and stores them in the settings object, but
				// neither writes the file nor takes the silent-hour pickers; the service started
				// from the settings' intent therefore speaks with the hours just entered.
				final TalkAlarmSettings talkAlarmSettings = TalkAlarmSettings.getTalkAlarmSettingsObject(TimeTalkSettings.this);
				//When we test, we can set the values of period of day here itself. 
				try
				{
					// Validation runs first because saving parses the fields again and would throw
					// on empty or non-numeric text; any exception, including that
					// NumberFormatException, ends in the dialog below with its message, and the
					// user stays on the screen.
					validatePeriodOfDayHours();
					saveThePeriodOfDayHours();
		            startService(talkAlarmSettings.getTimeTalkerServiceIntent(TimeTalkSettings.this));
				}catch(Exception excep)
				{
					AlertDialog alertDialog = new AlertDialog.Builder(TimeTalkSettings.this)
					.setCancelable(false)
					.setMessage(excep.getMessage())
					.setTitle ("Check !!!")
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.create();
		
					alertDialog.show();							
				}
			}
		});

	}
	
	/**
	 * Each click fetches the settings object and stores the box's new checked state through the
	 * matching setter; nothing is written to file here, which happens only in onBackPressed.
	 */
	private View.OnClickListener onCheckBoxClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final TalkAlarmSettings talkAlarmSettings = TalkAlarmSettings.getTalkAlarmSettingsObject(TimeTalkSettings.this);
			switch (v.getId()) {
				// Turning speech off disables every listed control, including the test button and
				// the hour fields, while their stored values stay as they are; the silent-hour
				// pickers are not in this list and follow chkEnableSilentHours instead.
				case R.id.chkSpeakTime :
					talkAlarmSettings.setSpeakTime(((CheckBox) v).isChecked());
					findViewById(R.id.chkIs24Hour).setEnabled(((CheckBox) v).isChecked());
					findViewById(R.id.chkOnlyCuckoo).setEnabled(((CheckBox) v).isChecked());
					findViewById(R.id.chkWakeUpDevice).setEnabled(((CheckBox) v).isChecked());
					findViewById(R.id.chkEnableSilentHours).setEnabled(((CheckBox) v).isChecked());
					findViewById(R.id.chkSayPeriodOfDay).setEnabled(((CheckBox) v).isChecked());
					findViewById(R.id.chkSayAMPM).setEnabled(((CheckBox) v).isChecked());
					findViewById(R.id.optHalfHourly).setEnabled(((CheckBox) v).isChecked());
					findViewById(R.id.optHourly).setEnabled(((CheckBox) v).isChecked());
					findViewById(R.id.optQuarterly).setEnabled(((CheckBox) v).isChecked());
					findViewById(R.id.optPrefixItIs).setEnabled(((CheckBox) v).isChecked());
					findViewById(R.id.optPrefixTimeIs).setEnabled(((CheckBox) v).isChecked());
					findViewById(R.id.btnTestTalk).setEnabled(((CheckBox) v).isChecked());
					etMorningStart.setEnabled(((CheckBox) v).isChecked());
					etMorningEnd.setEnabled(((CheckBox) v).isChecked());
					etAfternoonEnd.setEnabled(((CheckBox) v).isChecked());
					etAfternoonStart.setEnabled(((CheckBox) v).isChecked());
					etEveningEnd.setEnabled(((CheckBox) v).isChecked());
					etEveningStart.setEnabled(((CheckBox) v).isChecked());
					etNightEnd.setEnabled(((CheckBox) v).isChecked());
					etNightStart.setEnabled(((CheckBox) v).isChecked());
					break;
				case R.id.chkIs24Hour :
					talkAlarmSettings.setIs24Hour (((CheckBox) v).isChecked());
					break;
				case R.id.chkSayAMPM :
					talkAlarmSettings.setSayAMPM (((CheckBox) v).isChecked());
					break;
				case R.id.chkOnlyCuckoo :
					talkAlarmSettings.setOnlyCuckoo(((CheckBox) v).isChecked());
					break;
				case R.id.chkWakeUpDevice :
					talkAlarmSettings.setWakeUpDevice(((CheckBox) v).isChecked());
					break;
				case R.id.chkSayPeriodOfDay :
					talkAlarmSettings.setSayPeriodOfDay(((CheckBox) v).isChecked());
					break;
				// The two pickers are usable only while silent hours are on, and onBackPressed
				// reads them back only when this box is checked.
				case R.id.chkEnableSilentHours :
					talkAlarmSettings.setEnableSilentHour(((CheckBox) v).isChecked());
					findViewById(R.id.silentEndTime).setEnabled(((CheckBox) v).isChecked());
					findViewById(R.id.silentStartTime).setEnabled(((CheckBox) v).isChecked());
					break;
			}
		}
	};
	
	/**
	 * Two radio groups share this listener: three ids set the talk frequency and two set the
	 * prefix, each storing a TalkAlarmSettings constant; any other id falls through the switch and
	 * changes nothing.
	 */
	private View.OnClickListener onRadioButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final TalkAlarmSettings talkAlarmSettings = TalkAlarmSettings.getTalkAlarmSettingsObject(TimeTalkSettings.this);
			switch (v.getId()) {
				case R.id.optQuarterly :
					talkAlarmSettings.setTalkFrequency(TalkAlarmSettings.TALK_FREQ_QUARTERLY);
					break;
				case R.id.optHalfHourly :
					talkAlarmSettings.setTalkFrequency(TalkAlarmSettings.TALK_FREQ_HALF_HOURLY);
					break;
				case R.id.optHourly :
					talkAlarmSettings.setTalkFrequency(TalkAlarmSettings.TALK_FREQ_HOURLY);
					break;
				case R.id.optPrefixItIs :
					talkAlarmSettings.setTalkPrefix(TalkAlarmSettings.TALK_PREFIX_IT_IS);
					break;
				case R.id.optPrefixTimeIs :
					talkAlarmSettings.setTalkPrefix(TalkAlarmSettings.TALK_PREFIX_TIME_IS);
					break;
			}
		}
	};

	private void setValues ()
	{
		TalkAlarmSettings talkAlarmSettings = TalkAlarmSettings.getTalkAlarmSettingsObject(TimeTalkSettings.this);
		((CheckBox) findViewById(R.id.chkSpeakTime)).setChecked(talkAlarmSettings.getSpeakTime());
		((CheckBox) findViewById(R.id.chkIs24Hour)).setChecked(talkAlarmSettings.getIs24Hour());
		((CheckBox) findViewById(R.id.chkOnlyCuckoo)).setChecked(talkAlarmSettings.getOnlyCuckoo());
		((CheckBox) findViewById(R.id.chkWakeUpDevice)).setChecked(talkAlarmSettings.getWakeUpDevice());
		((CheckBox) findViewById(R.id.chkEnableSilentHours)).setChecked(talkAlarmSettings.getEnableSilentHour());
		((CheckBox) findViewById(R.id.chkSayPeriodOfDay)).setChecked(talkAlarmSettings.getSayPeriodOfDay());
		((CheckBox) findViewById(R.id.chkSayAMPM)).setChecked(talkAlarmSettings.getSayAMPM());
		
		// A stored frequency or prefix matching none of the constants leaves that radio group with
		// no button checked by this code.
		switch (talkAlarmSettings.getTalkFrequency())
		{
			case TalkAlarmSettings.TALK_FREQ_QUARTERLY:
				((RadioButton)findViewById(R.id.optQuarterly)).setChecked(true);
				break;
			case TalkAlarmSettings.TALK_FREQ_HALF_HOURLY:
				((RadioButton)findViewById(R.id.optHalfHourly)).setChecked(true);
				break;
			case TalkAlarmSettings.TALK_FREQ_HOURLY:
				((RadioButton)findViewById(R.id.optHourly)).setChecked(true);
				break;
		}
		
		switch (talkAlarmSettings.getTalkPrefix())
		{
			case TalkAlarmSettings.TALK_PREFIX_IT_IS:
				((RadioButton)findViewById(R.id.optPrefixItIs)).setChecked(true);
				break;
			case TalkAlarmSettings.TALK_PREFIX_TIME_IS:
				((RadioButton)findViewById(R.id.optPrefixTimeIs)).setChecked(true);
				break;
		}
		
		// The pickers are set from the stored silent times only when silent hours are enabled;
		// otherwise they keep what the layout gives them.
		if (talkAlarmSettings.getEnableSilentHour())
		{
			Time silentStartTime 	= talkAlarmSettings.getSilentStartTime();
			Time silentEndTime 		= talkAlarmSettings.getSilentEndTime();

	        TimePicker silentStartTimePicker = (TimePicker) findViewById(R.id.silentStartTime);
	        TimePicker silentEndTimePicker = (TimePicker) findViewById(R.id.silentEndTime);
	        
	        silentStartTimePicker.setCurrentHour (silentStartTime.hour);
	        silentStartTimePicker.setCurrentMinute (silentStartTime.minute);

	        silentEndTimePicker.setCurrentHour (silentEndTime.hour);
	        silentEndTimePicker.setCurrentMinute (silentEndTime.minute);
		}
        
        // Each getXTimes array holds the start hour at index 0 and the end hour at index 1, the
        // same order setXTimes takes in saveThePeriodOfDayHours.
        etMorningStart.setText(String.valueOf(talkAlarmSettings.getMorningTimes()[0]));
        etMorningEnd.setText(String.valueOf(talkAlarmSettings.getMorningTimes()[1]));

        etAfternoonEnd.setText(String.valueOf(talkAlarmSettings.getAfternoonTimes()[1]));
        etAfternoonStart.setText(String.valueOf(talkAlarmSettings.getAfternoonTimes()[0]));

        etEveningEnd.setText(String.valueOf(talkAlarmSettings.getEveningTimes()[1]));
        etEveningStart.setText(String.valueOf(talkAlarmSettings.getEveningTimes()[0]));
        
        etNightEnd.setText(String.valueOf(talkAlarmSettings.getNightTimes()[1]));
        etNightStart.setText(String.valueOf(talkAlarmSettings.getNightTimes()[0]));        
        
        // Calling the listener directly with the two master checkboxes applies their checked state
        // to the enabled flags of the dependent controls; it also passes setSpeakTime and
        // setEnableSilentHour the same value that was just read.
        onCheckBoxClickListener.onClick(findViewById(R.id.chkSpeakTime));
        onCheckBoxClickListener.onClick(findViewById(R.id.chkEnableSilentHours));
    }
	
	/**
	 * This method check the values for the period of day and 
	 * publishes the following cases as exception
	 * 
	 * 1) Duplicate values in entry
	 * 2) The end hour and next start hour mismatch. So overall, the range will fail
	 */
	private void validatePeriodOfDayHours() throws Exception
	{
		int morningStartHour = Integer.valueOf(etMorningStart.getText().toString());
		int morningEndHour   = Integer.valueOf(etMorningEnd.getText().toString());
		
		int afternoonStartHour = Integer.valueOf(etAfternoonStart.getText().toString());
		int afternoonEndHour   = Integer.valueOf(etAfternoonEnd.getText().toString());
		
		int eveningStartHour = Integer.valueOf(etEveningStart.getText().toString());
		int eveningEndHour   = Integer.valueOf(etEveningEnd.getText().toString());
		
		int nightStartHour = Integer.valueOf(etNightStart.getText().toString());
		int nightEndHour   = Integer.valueOf(etNightEnd.getText().toString());

		int [] hourTimes = new int [] {morningStartHour,morningEndHour, afternoonStartHour,afternoonEndHour,
									   eveningStartHour,eveningEndHour,nightStartHour,nightEndHour};

		// Every pair of the eight hours is compared once, index_j starting after index_i, which
		// makes 28 comparisons; any repeated hour fails, which also forbids a period that starts
		// and ends on the same hour.
		for (int index_i = 0; index_i < hourTimes.length; index_i++)
		{
			for (int index_j = index_i+1; index_j < hourTimes.length; index_j++){
				if (hourTimes [index_i] == hourTimes[index_j])
					throw (new Exception ("You have entered duplicate values for hours. Ensure there are unique values for the hours."));
			}
		}

		// The periods must chain without gaps: morning ends one hour before afternoon starts,
		// afternoon before evening, night before morning. Example: morning 5–11, afternoon 12–16,
		// evening 17–20, night 21–4 passes, since 11+1=12, 16+1=17 and 4+1=5. As the watcher caps
		// fields at 23, a night ending at 23 would need a morning start of 24 and never passes.
		if (morningEndHour+1 != afternoonStartHour || afternoonEndHour+1 != eveningStartHour || nightEndHour+1 != morningStartHour)
		{
			throw (new Exception ("The range must be complete. Ensure that the starting hour is greater by one of the previous ending hour. Example: If the morning end hour is 11, then afternoon start hour must be 12."));
		}
		
		// Evening to night is the only boundary allowed to cross midnight: an evening ending at 23
		// needs night to start at 0, and an earlier end needs night to start at the next hour,
		// e.g. 20 then 21. With parsed values held at or below 23, these two branches cover every
		// evening end.
		if(eveningEndHour == 23 && nightStartHour > 0)
			throw (new Exception ("If the evening ends at 23 then night start hour must be 0"));
		else
		{
			if(eveningEndHour < 23)
			{
				if (eveningEndHour + 1 != nightStartHour)
					throw (new Exception ("The range must be complete. Ensure that the starting hour is greater by one of the previous ending hour. Example: If the evening end hour is 20, then night start hour must be 21."));
			}
		}
	}
	
	/**
	 * Parses the fields again and hands each period's start and end to the settings object; it
	 * relies on validatePeriodOfDayHours having just passed, since a non-numeric field would throw
	 * here after earlier periods were already stored.
	 */
	private void saveThePeriodOfDayHours()
	{
		TalkAlarmSettings talkAlarmSettings = TalkAlarmSettings.getTalkAlarmSettingsObject(TimeTalkSettings.this);
		
        talkAlarmSettings.setMorningTimes(Integer.valueOf(etMorningStart.getText().toString()),
        								  Integer.valueOf(etMorningEnd.getText().toString()));
        talkAlarmSettings.setAfternoonTimes(Integer.valueOf(etAfternoonStart.getText().toString()),
        		  						    Integer.valueOf(etAfternoonEnd.getText().toString()));
        talkAlarmSettings.setEveningTimes(Integer.valueOf(etEveningStart.getText().toString()),
        							      Integer.valueOf(etEveningEnd.getText().toString()));
        talkAlarmSettings.setNightTimes(Integer.valueOf(etNightStart.getText().toString()),
        		                        Integer.valueOf(etNightEnd.getText().toString()));
	}
	/**
	 * This is the tricky function wherein we need to ensure that the 
	 * periodOfDay hours are entered properly before the settings are saved.
	 */
	@Override
	public void onBackPressed() {
		// Validation can throw before anything is stored; after it the hours and, if enabled, the
		// silent times go into the settings object, which is written to file and used to
		// reschedule. Only then does super.onBackPressed close the screen, so any exception skips
		// closing and shows the dialog.
		final TalkAlarmSettings talkAlarmSettings = TalkAlarmSettings.getTalkAlarmSettingsObject(TimeTalkSettings.this);
		try
		{
			validatePeriodOfDayHours ();
			saveThePeriodOfDayHours ();

			// Picker times are taken only while silent hours are on; otherwise the stored silent
			// times stay as they were.
			if (((CheckBox)findViewById(R.id.chkEnableSilentHours)).isChecked())
			{
			    final TimePicker silentStartTimePicker = (TimePicker) findViewById(R.id.silentStartTime);
			    final TimePicker silentEndTimePicker   = (TimePicker) findViewById(R.id.silentEndTime);
				
				talkAlarmSettings.setSilentStartTime(silentStartTimePicker.getCurrentHour(), silentStartTimePicker.getCurrentMinute());
				talkAlarmSettings.setSilentEndTime(silentEndTimePicker.getCurrentHour(), silentEndTimePicker.getCurrentMinute());				
			}
			talkAlarmSettings.writeToFile(this);
			// The schedule follows the settings just saved.
			TalkAlarmReceiver.setTalkAlarm(this, talkAlarmSettings);
			super.onBackPressed();
		}catch(Exception excep)
		{
			AlertDialog alertDialog = new AlertDialog.Builder(TimeTalkSettings.this)
						                        .setCancelable(false)
						                        .setMessage(excep.getMessage())
						                        .setTitle ("Check !!!")
						                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						                                public void onClick(DialogInterface dialog, int which) {
						                                	dialog.dismiss();
						                                }
						                        })
						                        .create();

			alertDialog.show();				
		}
	}
	
	TextWatcher periodOfDayEditTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			try
			{
				// Values above 23 become 23 and negative ones 0, e.g. typing 2 then 5 turns "25"
				// into "23". Replacing the text fires afterTextChanged again on the new, in-range
				// text, which stops there. Empty or non-numeric text, or a number too large for an
				// int, throws NumberFormatException, which is printed and ignored, so such text
				// stays until validation rejects it.
				int value = Integer.parseInt(s.toString());
				if (value > 23) {
					s.clear();
					s.append("23");
				}
				if(value<0) {
					s.clear();
					s.append("0");
				}
			}catch(NumberFormatException excep)
			{
				excep.printStackTrace();
			}
		}
	};
}
