/*
 * Turns the saved talking-clock settings into one repeating AlarmManager broadcast aimed back at
 * this receiver, and decides at each broadcast whether to speak. The settings are read again on
 * every broadcast, so a change to the silent hours takes effect at the next alarm without
 * rescheduling. A change to the frequency or the wake-up option needs another setTalkAlarm call,
 * because those values are fixed into the alarm itself.
 */
package com.widget.analogclock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

/**
 * Says the time on the schedule that TimeTalkSettings saves: setTalkAlarm sets or cancels the
 * repeating alarm, and each alarm starts TTSTimeTalkerService unless it falls in the silent hours.
 */
public class TalkAlarmReceiver extends BroadcastReceiver
{
	// Minutes between two alarms, indexed by the talk frequency code.
	private static final int[] TALK_INTERVAL_MINUTES = new int[] {15, 30, 60};

	@Override
	public void onReceive(Context context, Intent intent)
	{
		TalkAlarmSettings talkAlarmSettings = TalkAlarmSettings.getTalkAlarmSettingsObject(context);
		// Only the hour and minute of now are compared later, so the silent range works to the
		// minute.
		Time now = new Time();
		now.setToNow();
		if(talkAlarmSettings.getEnableSilentHour() 
				&& isSilentTime(talkAlarmSettings.getSilentStartTime(), talkAlarmSettings.getSilentEndTime(), now))
			return;
		context.startService(talkAlarmSettings.getTimeTalkerServiceIntent(context));
	}

	/**
	 * True from the start time up to, not including, the end time. A start later than the end
	 * wraps midnight.
	 */
	static boolean isSilentTime(Time start, Time end, Time now)
	{
		// Times become minutes since midnight. For example, 22:00 to 6:00 gives start 1320 and end
		// 360, so the wrapping branch runs: 23:30 (1410) and 5:59 (359) are silent, and 6:00 (360)
		// is not. An equal start and end makes the first branch's range empty, so no time is
		// silent.
		int startMinute = start.hour * 60 + start.minute;
		int endMinute = end.hour * 60 + end.minute;
		int nowMinute = now.hour * 60 + now.minute;

		if(startMinute <= endMinute)
			return nowMinute >= startMinute && nowMinute < endMinute;
		return nowMinute >= startMinute || nowMinute < endMinute;
	}

	/**
	 * With speak time on, one repeating alarm first fires at the next quarter, half hour or hour,
	 * then at that interval; it wakes the device only when wakeUpDevice is on. Otherwise the alarm
	 * is cancelled.
	 */
	public static void setTalkAlarm(Context context, TalkAlarmSettings talkAlarmSettings)
	{
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The same request code and intent give a matching PendingIntent on every call. As a
		// result, cancel removes the alarm set earlier, and setRepeating replaces it instead of
		// adding a second one.
		PendingIntent talkIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, TalkAlarmReceiver.class), 0);
		if(!talkAlarmSettings.getSpeakTime())
		{
			alarmManager.cancel(talkIntent);
			return;
		}

		// The frequency code is used directly as an index, so only 0, 1 and 2 are valid; any other
		// value throws ArrayIndexOutOfBoundsException.
		int intervalMinutes = TALK_INTERVAL_MINUTES[talkAlarmSettings.getTalkFrequency()];
		Time firstTalk = new Time();
		firstTalk.setToNow();
		firstTalk.second = 0;
		// This rounds up to the next multiple of the interval. At 10:50 with a 30-minute interval,
		// (50/30+1)*30 = 60, which toMillis normalises to 11:00. At exactly 10:30 the result is
		// also 11:00, so the first alarm is always strictly after now.
		firstTalk.minute = (firstTalk.minute / intervalMinutes + 1) * intervalMinutes;
		int alarmType = talkAlarmSettings.getWakeUpDevice() ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC;
		// The interval is computed as a long, in milliseconds.
		alarmManager.setRepeating(alarmType, firstTalk.toMillis(false), intervalMinutes * 60 * 1000L, talkIntent);
	}
}
