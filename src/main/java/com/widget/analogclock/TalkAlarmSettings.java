/*
 * Keeps the talking-clock options in one shared in-memory object, which getTalkAlarmSettingsObject
 * creates and loads from a private preferences file on first use. The setters change only that
 * object. writeToFile saves every field, and readFromFile reloads them with the same defaults the
 * constructor sets. getTimeTalkerServiceIntent copies the options the speech service reads into
 * intent extras keyed by string resources. The silent hours, frequency, wake-up and speak flags
 * are stored here but are not put into that intent.
 */
package com.widget.analogclock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.Time;

public class TalkAlarmSettings
{
    /**
     * Plain int codes for talkFrequency; nothing in this class checks that a stored value is one
     * of them.
     */
    public static final int TALK_FREQ_QUARTERLY = 0;
    public static final int TALK_FREQ_HALF_HOURLY = 1;
    public static final int TALK_FREQ_HOURLY = 2;

    /**
     * Codes for talkPrefix, turned into phrases by getTalkPrefixString.
     */
    public static final int TALK_PREFIX_IT_IS = 0;
    public static final int TALK_PREFIX_TIME_IS = 1;

    private boolean speakTime;
    private boolean onlyCuckoo;
    private boolean is24Hour;
    private boolean wakeUpDevice;
    private boolean enableSilentHour;
    private boolean sayPeriodOfDay;
    private boolean sayAMPM;

    private int talkFrequency;
    private int talkPrefix;

    /**
     * Inclusive hour pairs in 0..23; the defaults split the day into 6..11, 12..17, 18..23 and
     * 0..5 with no gaps or overlaps. The setters accept any values, and TTSTimeTalkerService lets
     * only the night pair wrap past midnight.
     */
    private int morningStartHour;
    private int morningEndHour;
    private int afternoonStartHour;
    private int afternoonEndHour;
    private int eveningStartHour;
    private int eveningEndHour;
    private int nightStartHour;
    private int nightEndHour;

    /**
     * The setters change only hour and minute; the date comes from when the object was built or
     * from the saved value.
     */
    private Time silentStartTime;
    private Time silentEndTime;

    private static String SETTINGS_FILE = "TALK_ALARM_SETTINGS_FILE";
    /**
     * The single cached instance handed out by getTalkAlarmSettingsObject for the life of the
     * process.
     */
    private static TalkAlarmSettings talkAlarmSettings = null;

    /**
     * These defaults match the fallback values in readFromFile, which getTalkAlarmSettingsObject
     * applies straight after construction.
     */
    private TalkAlarmSettings()
    {
        speakTime = false;
        onlyCuckoo = false;
        is24Hour = false;
        wakeUpDevice = true;
        enableSilentHour = false;
        sayPeriodOfDay = false;
        sayAMPM = true;

        talkFrequency = TALK_FREQ_QUARTERLY;
        talkPrefix = TALK_PREFIX_IT_IS;

        morningStartHour = 6;
        morningEndHour = 11;
        afternoonStartHour = 12;
        afternoonEndHour = 17;
        eveningStartHour = 18;
        eveningEndHour = 23;
        nightStartHour = 0;
        nightEndHour = 5;

        // Calling setToNow and then overwriting hour, minute and second gives today at 00:00:00;
        // the end time below is today at 06:00:00.
        silentStartTime = new Time();
        silentStartTime.setToNow();
        silentStartTime.hour = 0;
        silentStartTime.minute = silentStartTime.second = 0;

        silentEndTime = new Time();
        silentEndTime.setToNow();
        silentEndTime.hour = 6;
        silentEndTime.minute = silentEndTime.second = 0;
    }

    /**
     * The first call builds the object and loads it with the given context. Later calls ignore the
     * context and return that same object, so a change made by one caller is seen by every other
     * caller.
     */
    public static TalkAlarmSettings getTalkAlarmSettingsObject(Context context)
    {
        if(talkAlarmSettings == null)
        {
            talkAlarmSettings = new TalkAlarmSettings();
            talkAlarmSettings.readFromFile(context);
        }

        return talkAlarmSettings;
    }

    public void writeToFile(Context context)
    {
        // Uses the application context, so the file does not depend on which component's context
        // was passed; MODE_PRIVATE keeps it to this app.
        SharedPreferences settings = context.getApplicationContext().getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean("speakTime", speakTime);
        editor.putBoolean("onlyCuckoo", onlyCuckoo);
        editor.putBoolean("is24Hour", is24Hour);
        editor.putBoolean("wakeUpDevice", wakeUpDevice);
        editor.putBoolean("enableSilentHour", enableSilentHour);
        editor.putBoolean("sayPeriodOfDay", sayPeriodOfDay);
        editor.putBoolean("sayAMPM", sayAMPM);

        editor.putInt("talkFrequency", talkFrequency);
        editor.putInt("talkPrefix", talkPrefix);

        editor.putInt("morningStartHour", morningStartHour);
        editor.putInt("afternoonStartHour", afternoonStartHour);
        editor.putInt("eveningStartHour", eveningStartHour);
        editor.putInt("nightStartHour", nightStartHour);

        editor.putInt("morningEndHour", morningEndHour);
        editor.putInt("afternoonEndHour", afternoonEndHour);
        editor.putInt("eveningEndHour", eveningEndHour);
        editor.putInt("nightEndHour", nightEndHour);

        // Silent times are saved as epoch milliseconds of the full date and time; readFromFile
        // restores them with Time.set.
        editor.putLong("silentStartTime", silentStartTime.toMillis(false));
        editor.putLong("silentEndTime", silentEndTime.toMillis(false));

        // commit writes to storage synchronously before returning.
        editor.commit();
    }

    public void readFromFile(Context context)
    {
        // Keys must match those in writeToFile; a missing key yields the same default the
        // constructor uses.
        SharedPreferences settings = context.getApplicationContext().getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);

        speakTime = settings.getBoolean("speakTime", false);
        onlyCuckoo = settings.getBoolean("onlyCuckoo", false);
        is24Hour = settings.getBoolean("is24Hour", false);
        wakeUpDevice = settings.getBoolean("wakeUpDevice", true);
        enableSilentHour = settings.getBoolean("enableSilentHour", false);
        sayPeriodOfDay = settings.getBoolean("sayPeriodOfDay", false);
        sayAMPM = settings.getBoolean("sayAMPM", true);

        talkFrequency = settings.getInt("talkFrequency", TALK_FREQ_QUARTERLY);
        talkPrefix = settings.getInt("talkPrefix", TALK_PREFIX_IT_IS);

        morningStartHour = settings.getInt("morningStartHour", 6);
        afternoonStartHour = settings.getInt("afternoonStartHour", 12);
        eveningStartHour = settings.getInt("eveningStartHour", 18);
        nightStartHour = settings.getInt("nightStartHour", 0);

        morningEndHour = settings.getInt("morningEndHour", 11);
        afternoonEndHour = settings.getInt("afternoonEndHour", 17);
        eveningEndHour = settings.getInt("eveningEndHour", 23);
        nightEndHour = settings.getInt("nightEndHour", 5);

        // New Time objects replace the old ones, so a Time returned earlier by getSilentStartTime
        // or getSilentEndTime stops reflecting these settings after a reload.
        silentEndTime = new Time();
        silentStartTime = new Time();
        // Both keys must be present; if either is missing, both times fall back to today at 00:00
        // and 06:00.
        if(settings.contains("silentStartTime") && settings.contains("silentEndTime"))
        {
            // The saved date is kept too, not moved to today; the 0 default is never used because
            // both keys were checked.
            silentStartTime.set(settings.getLong("silentStartTime", 0));
            silentEndTime.set(settings.getLong("silentEndTime", 0));
        }
        else
        {
            silentStartTime.setToNow();
            silentStartTime.hour = 0;
            silentStartTime.minute = silentStartTime.second = 0;

            silentEndTime.setToNow();
            silentEndTime.hour = 6;
            silentEndTime.minute = silentEndTime.second = 0;
        }
    }

    /**
     * The intent that starts TTSTimeTalkerService with these options, for the test button and the
     * scheduled alarm alike.
     */
    public Intent getTimeTalkerServiceIntent(Context context)
    {
        // Each key is a string resource that TTSTimeTalkerService.onStartCommand reads back with
        // the same resource, so renaming a resource changes both sides. The hour arrays come from
        // the getters and are new on every call.
        Intent serviceIntent = new Intent(context, TTSTimeTalkerService.class);
        serviceIntent.putExtra(context.getString(R.string.TTS_onlyCuckoo), onlyCuckoo);
        serviceIntent.putExtra(context.getString(R.string.TTS_is24Hour), is24Hour);
        serviceIntent.putExtra(context.getString(R.string.TTS_sayPeriodOfDay), sayPeriodOfDay);
        serviceIntent.putExtra(context.getString(R.string.TTS_sayAMPM), sayAMPM);
        serviceIntent.putExtra(context.getString(R.string.TTS_talkPrefixString), getTalkPrefixString());
        serviceIntent.putExtra(context.getString(R.string.TTS_morningHours), getMorningTimes());
        serviceIntent.putExtra(context.getString(R.string.TTS_afternoonHours), getAfternoonTimes());
        serviceIntent.putExtra(context.getString(R.string.TTS_eveningHours), getEveningTimes());
        serviceIntent.putExtra(context.getString(R.string.TTS_nightHours), getNightTimes());
        return serviceIntent;
    }

    public void setSpeakTime(boolean speakTime)
    {
        this.speakTime = speakTime;
    }

    public void setOnlyCuckoo(boolean onlyCuckoo)
    {
        this.onlyCuckoo = onlyCuckoo;
    }

    public void setIs24Hour(boolean is24Hour)
    {
        this.is24Hour = is24Hour;
    }

    public void setWakeUpDevice(boolean wakeUpDevice)
    {
        this.wakeUpDevice = wakeUpDevice;
    }

    public void setSayPeriodOfDay(boolean sayPeriodOfDay)
    {
        this.sayPeriodOfDay = sayPeriodOfDay;
    }

    public void setSayAMPM(boolean sayAMPM)
    {
        this.sayAMPM = sayAMPM;
    }

    public void setEnableSilentHour(boolean enableSilentHour)
    {
        this.enableSilentHour = enableSilentHour;
    }

    public void setTalkFrequency(int talkFrequency)
    {
        this.talkFrequency = talkFrequency;
    }

    public void setTalkPrefix(int talkPrefix)
    {
        this.talkPrefix = talkPrefix;
    }

    /**
     * Changes only the hour and minute of the held Time; its date and seconds stay as they were,
     * and no range check is made.
     */
    public void setSilentStartTime(int hour, int minute)
    {
        this.silentStartTime.hour = hour;
        this.silentStartTime.minute = minute;
    }

    public void setSilentEndTime(int hour, int minute)
    {
        this.silentEndTime.hour = hour;
        this.silentEndTime.minute = minute;
    }

    /**
     * No check that start comes before end, so a pair such as 22 and 5 is stored as given.
     */
    public void setMorningTimes(int startHour, int endHour)
    {
        morningStartHour = startHour;
        morningEndHour = endHour;
    }

    public void setAfternoonTimes(int startHour, int endHour)
    {
        afternoonStartHour = startHour;
        afternoonEndHour = endHour;
    }

    public void setEveningTimes(int startHour, int endHour)
    {
        eveningStartHour = startHour;
        eveningEndHour = endHour;
    }

    /**
     * The night pair may wrap past midnight; for 22 and 5 the service matches hours 22..23 and
     * 0..5.
     */
    public void setNightTimes(int startHour, int endHour)
    {
        nightStartHour = startHour;
        nightEndHour = endHour;
    }

    public boolean getSpeakTime()
    {
        return speakTime;
    }

    public boolean getOnlyCuckoo()
    {
        return onlyCuckoo;
    }

    public boolean getIs24Hour()
    {
        return is24Hour;
    }

    public boolean getWakeUpDevice()
    {
        return wakeUpDevice;
    }

    public boolean getSayPeriodOfDay()
    {
        return sayPeriodOfDay;
    }

    public boolean getSayAMPM()
    {
        return sayAMPM;
    }

    public boolean getEnableSilentHour()
    {
        return enableSilentHour;
    }

    public int getTalkFrequency()
    {
        return talkFrequency;
    }

    public int getTalkPrefix()
    {
        return talkPrefix;
    }

    /**
     * TALK_PREFIX_IT_IS gives It is and TALK_PREFIX_TIME_IS gives Time is; any other code also
     * gives It is.
     */
    public String getTalkPrefixString()
    {
        String talkPrefixString;
        switch (talkPrefix)
        {
            case TALK_PREFIX_IT_IS:
            {
                talkPrefixString = "It is";
                break;
            }

            case TALK_PREFIX_TIME_IS:
            {
                talkPrefixString = "Time is";
                break;
            }

            default:
            {
                talkPrefixString = "It is";
                break;
            }
        }

        return talkPrefixString;
    }

    /**
     * Returns a new two-element array, start at index 0 and end at index 1, so callers can change
     * it without touching the settings.
     */
    public int[] getMorningTimes()
    {
        return new int[]{morningStartHour, morningEndHour};
    }

    public int[] getAfternoonTimes()
    {
        return new int[]{afternoonStartHour, afternoonEndHour};
    }

    public int[] getEveningTimes()
    {
        return new int[]{eveningStartHour, eveningEndHour};
    }

    public int[] getNightTimes()
    {
        return new int[]{nightStartHour, nightEndHour};
    }

    /**
     * Returns the held Time itself, not a copy, so changing it changes these settings.
     */
    public Time getSilentStartTime()
    {
        return silentStartTime;
    }

    public Time getSilentEndTime()
    {
        return silentEndTime;
    }
}
