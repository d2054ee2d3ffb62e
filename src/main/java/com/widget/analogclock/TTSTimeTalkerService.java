/*
 * Reads the speaking options from the intent extras, plays the bundled cuckoo sound on the
 * notification stream, and then either creates a speech engine or waits for the cuckoo to finish.
 * When the engine is ready, onInit gets a spoken and a displayed form of the time from
 * getTheTimeString. It speaks the first and posts the second as a toast. getTheTimeString and its
 * helpers read the fields filled in onStartCommand, so those fields must be set before the engine
 * is created.
 */
package com.widget.analogclock;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.text.format.Time;
import android.widget.Toast;

import java.util.HashMap;

/**
 * Plays the cuckoo sound, then, unless only the cuckoo is wanted, speaks the time on the
 * notification stream and shows it as a toast. It stops itself when done.
 */
public class TTSTimeTalkerService extends Service implements TextToSpeech.OnInitListener
{
    /**
     * Created by prepareCuckooPlayer and released in onDestroy; stays null only if opening the
     * asset throws before it is assigned.
     */
    private MediaPlayer cuckooPlayer;
    private TextToSpeech ttsTalker;

    private boolean onlyCuckoo;
    private boolean is24Hour;
    private boolean sayPeriodOfDay;
    private boolean sayAMPM;

    private String talkPrefixString;

    /**
     * Each is a two-element array of inclusive hours, index 0 the start and index 1 the end, read
     * only by getPeriodOfDay.
     */
    private int[] morningHours;
    private int[] afternoonHours;
    private int[] eveningHours;
    private int[] nightHours;

    /**
     * Bound to the looper of the thread running onStartCommand, the main thread for a service, so
     * the toast posted from onInit is shown on that thread.
     */
    private Handler toastHandler;

    @Override
    public void onInit(int status)
    {
        if(ttsTalker != null)
        {
            HashMap<String, String> ttsParams = new HashMap<String, String>();
            // Speech goes to the notification stream, the same one the cuckoo uses, so both follow
            // the notification volume.
            ttsParams.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_NOTIFICATION));
            // Declared final so the Runnable below can capture it; index 0 is spoken and index 1
            // is shown.
            final String[] timeToastString = getTheTimeString();

            ttsTalker.speak(timeToastString[0], TextToSpeech.QUEUE_FLUSH, ttsParams);

            toastHandler.post(new Runnable()
            {
                public void run()
                {
                    Toast.makeText(getApplicationContext(), timeToastString[1], Toast.LENGTH_SHORT).show();
                }
            });

            while(ttsTalker.isSpeaking())
                ;

            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        toastHandler = new Handler();

        // Retrieve the settings
        onlyCuckoo = intent.getBooleanExtra(getString(R.string.TTS_onlyCuckoo), false);
        is24Hour = intent.getBooleanExtra(getString(R.string.TTS_is24Hour), false);
        sayPeriodOfDay = intent.getBooleanExtra(getString(R.string.TTS_sayPeriodOfDay), true);
        sayAMPM = intent.getBooleanExtra(getString(R.string.TTS_sayAMPM), true);
        talkPrefixString = intent.getStringExtra(getString(R.string.TTS_talkPrefixString));

        morningHours = intent.getIntArrayExtra(getString(R.string.TTS_morningHours));
        afternoonHours = intent.getIntArrayExtra(getString(R.string.TTS_afternoonHours));
        eveningHours = intent.getIntArrayExtra(getString(R.string.TTS_eveningHours));
        nightHours = intent.getIntArrayExtra(getString(R.string.TTS_nightHours));

        try
        {
            prepareCuckooPlayer();
            cuckooPlayer.start();
            // Blocks this thread for 250 ms after the cuckoo starts, so the speech engine is only
            // created after that delay.
            Thread.sleep(250);
        }
        catch(Exception excep)
        {
            // A failure to load or play the sound is only printed, and the method goes on to the
            // speech step.
            excep.printStackTrace();
        }

        // With onlyCuckoo the engine is never made, so the service stops when the cuckoo ends.
        if(!onlyCuckoo)
            ttsTalker = new TextToSpeech(getApplicationContext(), this);
        else if(cuckooPlayer != null)
            cuckooPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                public void onCompletion(MediaPlayer mp)
                {
                    stopSelf();
                }
            });

        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(ttsTalker != null)
        {
            ttsTalker.stop();
            ttsTalker.shutdown();
        }
        if(cuckooPlayer != null)
            cuckooPlayer.release();
    }

    private void prepareCuckooPlayer() throws Exception
    {
        AssetFileDescriptor afd = getAssets().openFd("cuckoo.mp3");
        cuckooPlayer = new MediaPlayer();
        cuckooPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        afd.close();
        cuckooPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
        cuckooPlayer.prepare();
    }

    /**
     * Maps 0 to 12 and 13..23 to 1..11 by subtracting 12; 1..12 and anything outside 0..23 pass
     * through unchanged, so 17 gives 5 and 12 stays 12.
     */
    private int convertTo12Hour(int hourOfDay)
    {
        int iHour12 = hourOfDay;

        if(hourOfDay == 0)
            iHour12 = 12;
        else if(hourOfDay >= 13 && hourOfDay <= 23)
            iHour12 = hourOfDay - 12;

        return iHour12;
    }

    /**
     * Tests morning, afternoon, evening and night in that order with inclusive bounds; the first
     * match wins, and null is returned when none contains the hour. The last branch covers a night
     * range that wraps past midnight: with night 22..5 the plain test never holds, but 23 matches
     * 22..23 and 3 matches 0..5.
     */
    private String getPeriodOfDay(int hour)
    {
        String periodOfDayString = null;

        if(hour >= morningHours[0] && hour <= morningHours[1])
            periodOfDayString = "Morning";
        else if(hour >= afternoonHours[0] && hour <= afternoonHours[1])
            periodOfDayString = "Afternoon";
        else if(hour >= eveningHours[0] && hour <= eveningHours[1])
            periodOfDayString = "Evening";
        else if(hour >= nightHours[0] && hour <= nightHours[1])
            periodOfDayString = "Night";
        else if(nightHours[0] > nightHours[1] && ((hour >= nightHours[0] && hour <= 23) || (hour >= 0 && hour <= nightHours[1])))
            periodOfDayString = "Night";

        return periodOfDayString;
    }

    /**
     * Takes the raw 0..23 hour: 0..11 give AM, 12..23 give PM, anything else gives null.
     */
    private String getAMPM(int hour)
    {
        String amPMString =  null;

        switch (hour)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            {
                amPMString = "AM";
                break;
            }

            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            {
                amPMString = "PM";
                break;
            }
        }

        return amPMString;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * With prefix It is, the time 17:05, 12-hour mode, both options on and default ranges, the
     * spoken form is It is 5 O 5 PM in the Afternoon and the toast form is It is 5:05 PM in the
     * Afternoon. At 17:00 the minute is left out, and at 17:30 the time reads 5:30.
     */
    private String[] getTheTimeString()
    {
        String timeString = talkPrefixString;

        Time currentTime = new Time();
        currentTime.setToNow();

        int hour = currentTime.hour;
        if(!is24Hour)
            hour = convertTo12Hour(hour);

        // Minutes 1..9 are joined to the hour with a spaced O instead of a colon; the toast form
        // later turns this into a colon and a leading zero.
        if(currentTime.minute == 0)
            timeString += " " + hour;
        else if(currentTime.minute > 0 && currentTime.minute < 10)
            timeString += " " + hour + " O " + currentTime.minute;
        else
            timeString += " " + hour + ":" + currentTime.minute;

        // Both lookups use the unconverted 24-hour value, since getAMPM and the hour ranges work
        // on 0..23.
        if(sayAMPM && !is24Hour)
            timeString += " " + getAMPM(currentTime.hour);
        if(sayPeriodOfDay)
            timeString += " in the " + getPeriodOfDay(currentTime.hour);

        String toastString = timeString.replace(" O ", ":0");

        return new String[]{timeString, toastString};
    }
}
