/*
 * Robolectric tests for the talking clock. The TimeTalkSettings screen reads and writes the
 * TALK_ALARM_SETTINGS_FILE preferences, and its test button and TalkAlarmReceiver both start
 * TTSTimeTalkerService. runService drives that service through its cuckoo sound and text-to-speech
 * using shadows, and returns what was said. setClock moves Robolectric's wall clock, so spoken
 * text and alarm trigger times can be checked as exact values. The cached TalkAlarmSettings copy
 * is cleared before each test, and once mid-test, to force a fresh read from the preferences.
 */
package com.widget.analogclock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

/** Talking clock settings, saying the time now, and talking on a schedule. */
@RunWith(RobolectricTestRunner.class)
public class TimeTalkTest
{
	private final Context app = RuntimeEnvironment.getApplication();
	private int day = 1;

	/** TalkAlarmSettings keeps one copy a process; each test starts as a new process would. */
	@Before
	public void forgetLoadedSettings() throws Exception
	{
		// The field is found by name; renaming it in TalkAlarmSettings breaks every test here.
		Field loaded = TalkAlarmSettings.class.getDeclaredField("talkAlarmSettings");
		loaded.setAccessible(true);
		loaded.set(null, null);
		// Every sound the service loads reports a length of 1000 ms and prepares with no delay.
		// runService's one-second idle relies on this length.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	static SharedPreferences savedSettings()
	{
		// These tests read and write raw keys such as "speakTime" and "morningStartHour", so the
		// file name and keys must match what TalkAlarmSettings uses.
		return RuntimeEnvironment.getApplication().getSharedPreferences("TALK_ALARM_SETTINGS_FILE", Context.MODE_PRIVATE);
	}

	static TimeTalkSettings openScreen()
	{
		return Robolectric.buildActivity(TimeTalkSettings.class).setup().get();
	}

	private static void type(TimeTalkSettings screen, int field, String text)
	{
		((EditText) screen.findViewById(field)).setText(text);
	}

	/** Sets Robolectric's clock to the hour and minute, each call on a later day, and returns it. */
	private long setClock(int hour, int minute)
	{
		Calendar time = Calendar.getInstance();
		// clear() drops the current seconds and milliseconds, so the set time is exact. Calendar
		// uses the default time zone, which is also the zone Time.setToNow reads back in.
		time.clear();
		time.set(2026, Calendar.JANUARY, day++, hour, minute, 0);
		SystemClock.setCurrentTimeMillis(time.getTimeInMillis());
		return time.getTimeInMillis();
	}

	/**
	 * Runs the service as Android does, to its stop and destroy, and returns {spoken, toasted}, or
	 * null when it says nothing.
	 */
	private static String[] runService(Intent intent) throws Exception
	{
		// Records the previous engine so the method can tell whether the service created a
		// TextToSpeech. The cuckoo-only case creates none.
		TextToSpeech previous = ShadowTextToSpeech.getLastTextToSpeechInstance();
		ServiceController<TTSTimeTalkerService> controller = Robolectric.buildService(TTSTimeTalkerService.class, intent).create().startCommand(0, 1);
		TTSTimeTalkerService service = controller.get();
		Field player = TTSTimeTalkerService.class.getDeclaredField("cuckooPlayer");
		player.setAccessible(true);
		MediaPlayer cuckoo = (MediaPlayer) player.get(service);
		// In both paths, the cuckoo must already be playing once the start command returns.
		assertTrue(cuckoo.isPlaying());
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		String[] said = null;
		if (tts == previous)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		else
		{
			// The shadow engine never reports readiness by itself, so the test calls the init
			// listener with SUCCESS, as the engine would once ready.
			shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
			shadowOf(Looper.getMainLooper()).idle();
			// said[0] is the spoken text and said[1] the toast; the two use different formats for
			// the same time.
			said = new String[] {shadowOf(tts).getLastSpokenText(), ShadowToast.getTextOfLatestToast()};
		}
		assertTrue(shadowOf(service).isStoppedBySelf());
		controller.destroy();
		// END is the player's state after release(), so destroy must release the cuckoo player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(cuckoo).getState());
		return said;
	}

	private Intent talkIntent(boolean is24Hour, int[] eveningHours, int[] nightHours)
	{
		// Extra keys come from string resources, not literals. Morning and afternoon are fixed,
		// while evening and night vary so a night that wraps past midnight can be tested.
		return new Intent(app, TTSTimeTalkerService.class)
				.putExtra(app.getString(R.string.TTS_is24Hour), is24Hour)
				.putExtra(app.getString(R.string.TTS_talkPrefixString), "It is")
				.putExtra(app.getString(R.string.TTS_morningHours), new int[] {6, 11})
				.putExtra(app.getString(R.string.TTS_afternoonHours), new int[] {12, 17})
				.putExtra(app.getString(R.string.TTS_eveningHours), eveningHours)
				.putExtra(app.getString(R.string.TTS_nightHours), nightHours);
	}

	@Test
	public void screenShowsSavedOptionsAndSpeakTimeGatesTheOthers()
	{
		// talkFrequency 2 is the hourly option, matching the 60-minute entry in TalkAlarmReceiver.
		// commit() writes synchronously, so the values exist before the screen reads them.
		savedSettings().edit().putBoolean("speakTime", true).putBoolean("is24Hour", true).putBoolean("enableSilentHour", true)
				.putInt("talkFrequency", 2).putInt("talkPrefix", 1).putInt("nightEndHour", 4).putInt("morningStartHour", 5).commit();
		TimeTalkSettings screen = openScreen();

		assertTrue(((CheckBox) screen.findViewById(R.id.chkIs24Hour)).isChecked());
		assertTrue(((RadioButton) screen.findViewById(R.id.optHourly)).isChecked());
		assertTrue(((RadioButton) screen.findViewById(R.id.optPrefixTimeIs)).isChecked());
		assertEquals("5", ((EditText) screen.findViewById(R.id.etMorningStart)).getText().toString());
		assertEquals("4", ((EditText) screen.findViewById(R.id.etNightEnd)).getText().toString());
		assertTrue(screen.findViewById(R.id.silentStartTime).isEnabled());

		// Speak time was saved as on, so this click turns it off and disables every option that
		// depends on it; the next click turns it back on.
		screen.findViewById(R.id.chkSpeakTime).performClick();
		for (int id : new int[] {R.id.chkIs24Hour, R.id.chkSayAMPM, R.id.chkEnableSilentHours, R.id.optQuarterly,
				R.id.optPrefixItIs, R.id.etEveningEnd, R.id.btnTestTalk})
			assertFalse(screen.findViewById(id).isEnabled());
		screen.findViewById(R.id.chkSpeakTime).performClick();
		assertTrue(screen.findViewById(R.id.btnTestTalk).isEnabled());

		// Silent hours were saved as enabled, so this click disables both silent time pickers.
		screen.findViewById(R.id.chkEnableSilentHours).performClick();
		assertFalse(screen.findViewById(R.id.silentStartTime).isEnabled());
		assertFalse(screen.findViewById(R.id.silentEndTime).isEnabled());
	}

	@Test
	public void backWithValidHoursSavesEverything() throws Exception
	{
		TimeTalkSettings screen = openScreen();
		screen.findViewById(R.id.optHalfHourly).performClick();
		screen.findViewById(R.id.chkEnableSilentHours).performClick();
		((TimePicker) screen.findViewById(R.id.silentStartTime)).setCurrentHour(22);
		// Night end and morning start move together so the periods stay back to back (night ends
		// at 6, morning starts at 7). Changing only the night end to 6 is refused as a duplicate
		// in backRefusesDuplicateHours.
		type(screen, R.id.etNightEnd, "6");
		type(screen, R.id.etMorningStart, "7");
		screen.onBackPressed();

		assertTrue(screen.isFinishing());
		assertEquals(7, savedSettings().getInt("morningStartHour", -1));
		// 1 is the half-hourly code.
		assertEquals(1, savedSettings().getInt("talkFrequency", -1));
		// Dropping the cached copy makes the reopened screen read from the preferences, which
		// shows the values were written and not only held in memory.
		forgetLoadedSettings();
		TimeTalkSettings reopened = openScreen();
		assertEquals("6", ((EditText) reopened.findViewById(R.id.etNightEnd)).getText().toString());
		assertTrue(((RadioButton) reopened.findViewById(R.id.optHalfHourly)).isChecked());
		assertEquals(22, (int) ((TimePicker) reopened.findViewById(R.id.silentStartTime)).getCurrentHour());
	}

	/** Back with the field set to the text shows the "Check !!!" dialog with the message and stays. */
	private static void assertBackRefused(int field, String text, String message)
	{
		TimeTalkSettings screen = openScreen();
		type(screen, field, text);
		screen.onBackPressed();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Check !!!", shadowOf(dialog).getTitle().toString());
		// The message continues past the expected prefix, so only its start is checked; the full
		// message is shown if the check fails.
		assertTrue(shadowOf(dialog).getMessage().toString(), shadowOf(dialog).getMessage().toString().startsWith(message));
		assertFalse(screen.isFinishing());
		// No key was written, so a refused back saves nothing at all.
		assertFalse(savedSettings().contains("morningStartHour"));
	}

	@Test
	public void backRefusesDuplicateHours()
	{
		assertBackRefused(R.id.etNightEnd, "6", "You have entered duplicate values");
	}

	@Test
	public void backRefusesAGapBetweenPeriods()
	{
		assertBackRefused(R.id.etAfternoonStart, "13", "The range must be complete");
	}

	@Test
	public void backRefusesANightThatDoesNotStartAtMidnightAfterALateEvening()
	{
		// The default evening ends at 23, as the test-button intent below shows, so only a night
		// starting at 0 is accepted.
		assertBackRefused(R.id.etNightStart, "1", "If the evening ends at 23 then night start hour must be 0");
	}

	@Test
	public void backRefusesAnEmptyHour()
	{
		// An empty field fails integer parsing; "For input string" starts the
		// NumberFormatException message from Integer.parseInt.
		assertBackRefused(R.id.etMorningStart, "", "For input string");
	}

	@Test
	public void hourAbove23IsCapped()
	{
		TimeTalkSettings screen = openScreen();
		type(screen, R.id.etEveningStart, "25");
		// The cap applies as the text changes, with no back press needed.
		assertEquals("23", ((EditText) screen.findViewById(R.id.etEveningStart)).getText().toString());
	}

	@Test
	public void testButtonSaysTheTimeWithTheScreensOptions() throws Exception
	{
		TimeTalkSettings screen = openScreen();
		screen.findViewById(R.id.chkSayPeriodOfDay).performClick();
		// The button sends the screen's current options, including the unsaved period-of-day tick,
		// straight to the service.
		screen.findViewById(R.id.btnTestTalk).performClick();

		Intent started = shadowOf(screen).getNextStartedService();
		assertEquals(TTSTimeTalkerService.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra(app.getString(R.string.TTS_sayPeriodOfDay), false));
		assertArrayEquals(new int[] {18, 23}, started.getIntArrayExtra(app.getString(R.string.TTS_eveningHours)));
		assertFalse("the test button saves nothing", savedSettings().contains("sayPeriodOfDay"));

		setClock(15, 5);
		// At 15:05 in 12-hour mode, speech says "3 O 5 PM" while the toast shows "3:05 PM". 15
		// falls in the default afternoon hours.
		assertArrayEquals(new String[] {"It is 3 O 5 PM in the Afternoon", "It is 3:05 PM in the Afternoon"}, runService(started));
	}

	@Test
	public void spokenTimeFollowsTheOptions() throws Exception
	{
		int[] evening = {18, 23};
		int[] night = {0, 5};
		setClock(15, 0);
		// On the hour, no minutes are spoken: 15:00 becomes "3 PM".
		assertEquals("It is 3 PM in the Afternoon", runService(talkIntent(false, evening, night))[0]);
		setClock(0, 30);
		// Hour 0 is said as 12 AM, and 0:30 falls in the night range {0, 5}.
		assertEquals("It is 12:30 AM in the Night", runService(talkIntent(false, evening, night))[0]);
		setClock(15, 7);
		// In 24-hour mode the hour stays 15 and no AM or PM is added. A single-digit minute is
		// still said as "O 7".
		assertArrayEquals(new String[] {"It is 15 O 7 in the Afternoon", "It is 15:07 in the Afternoon"},
				runService(talkIntent(true, evening, night)));
		setClock(23, 45);
		// Night {22, 5} wraps past midnight, so both 23:45 and 3:15 count as night; evening ends
		// at 21.
		assertEquals("It is 11:45 PM in the Night", runService(talkIntent(false, new int[] {18, 21}, new int[] {22, 5}))[0]);
		setClock(3, 15);
		assertEquals("It is 3:15 AM in the Night", runService(talkIntent(false, new int[] {18, 21}, new int[] {22, 5}))[0]);

		// With only the cuckoo requested, no engine is created and runService returns null.
		assertNull(runService(talkIntent(false, evening, night).putExtra(app.getString(R.string.TTS_onlyCuckoo), true)));
	}

	@Test
	public void savingSetsOrCancelsTheTalkAlarmThatStartsTheService() throws Exception
	{
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Worked example: at 10:50 with half-hourly talk, the first alarm is 11:00, which is now
		// plus 10 minutes.
		long now = setClock(10, 50);
		TimeTalkSettings screen = openScreen();
		// Speak time starts off, so this click turns it on. Wake-up starts on, which gives
		// RTC_WAKEUP below.
		screen.findViewById(R.id.chkSpeakTime).performClick();
		screen.findViewById(R.id.optHalfHourly).performClick();
		screen.onBackPressed();

		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// Exactly one alarm exists, because each save replaces the alarm through the same pending
		// intent.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(now + 10 * 60 * 1000, alarm.getTriggerAtMs());
		assertEquals(30 * 60 * 1000, alarm.getIntervalMs());

		alarms.fireAlarm(alarm);
		// Firing sends the broadcast; idling delivers it to TalkAlarmReceiver, which starts the
		// service.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(TTSTimeTalkerService.class.getName(), started.getComponent().getClassName());
		assertEquals("It is", started.getStringExtra(app.getString(R.string.TTS_talkPrefixString)));

		// Worked example: at 10:07, quarterly talk gives (7/15+1)*15 = 15, so the first alarm is
		// 10:15, now plus 8 minutes. The settings object is still cached from the first save, so
		// speak time stays on.
		now = setClock(10, 7);
		screen = openScreen();
		screen.findViewById(R.id.optQuarterly).performClick();
		// This click turns wake-up off, so the alarm type becomes RTC.
		screen.findViewById(R.id.chkWakeUpDevice).performClick();
		screen.onBackPressed();
		alarm = alarms.peekNextScheduledAlarm();
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(AlarmManager.RTC, alarm.getType());
		assertEquals(now + 8 * 60 * 1000, alarm.getTriggerAtMs());
		assertEquals(15 * 60 * 1000, alarm.getIntervalMs());

		screen = openScreen();
		screen.findViewById(R.id.chkSpeakTime).performClick();
		screen.onBackPressed();
		// Turning speak time off cancels the alarm, leaving none scheduled.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void alarmKeepsQuietInTheSilentHours()
	{
		// The receiver reads this same per-process copy, so the changes below take effect without
		// saving.
		TalkAlarmSettings talkAlarmSettings = TalkAlarmSettings.getTalkAlarmSettingsObject(app);
		talkAlarmSettings.setEnableSilentHour(true);
		// {silent start hour, silent end hour, hour now, minute now, 1 when the time is said}
		int[][] cases = {{1, 6, 0, 59, 1}, {1, 6, 1, 0, 0}, {1, 6, 5, 59, 0}, {1, 6, 6, 0, 1},
				{22, 6, 21, 59, 1}, {22, 6, 22, 0, 0}, {22, 6, 5, 59, 0}, {22, 6, 6, 0, 1}};
		for (int[] test : cases)
		{
			talkAlarmSettings.setSilentStartTime(test[0], 0);
			talkAlarmSettings.setSilentEndTime(test[1], 0);
			setClock(test[2], test[3]);
			new TalkAlarmReceiver().onReceive(app, new Intent(app, TalkAlarmReceiver.class));
			// Each call takes the started intent off the queue, so an intent from one case never
			// carries over into the next.
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertEquals(Arrays.toString(test), test[4] == 1, started != null);
		}
		// 23:00 lies inside the last silent range, yet it speaks once silent hours are off.
		setClock(23, 0);
		talkAlarmSettings.setEnableSilentHour(false);
		new TalkAlarmReceiver().onReceive(app, new Intent(app, TalkAlarmReceiver.class));
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}
}
