package com.widget.analogclock;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int cs_dev_logo=0x7f020000;
        public static final int dial_0=0x7f020001;
        public static final int dial_1=0x7f020002;
        public static final int dial_2=0x7f020003;
        public static final int dial_3=0x7f020004;
        public static final int dial_4=0x7f020005;
        public static final int hour_hand_0=0x7f020006;
        public static final int hour_hand_1=0x7f020007;
        public static final int hour_hand_2=0x7f020008;
        public static final int hour_hand_3=0x7f020009;
        public static final int hour_hand_4=0x7f02000a;
        public static final int ic_launcher=0x7f02000b;
        public static final int minute_hand_0=0x7f02000c;
        public static final int minute_hand_1=0x7f02000d;
        public static final int minute_hand_2=0x7f02000e;
        public static final int minute_hand_3=0x7f02000f;
        public static final int minute_hand_4=0x7f020010;
    }
    public static final class id {
        public static final int aboutUsDescription=0x7f070001;
        public static final int adViewApplicationSelectScreen=0x7f070004;
        public static final int adViewConfigScreen=0x7f070006;
        public static final int adViewLauncherSettingsScreen=0x7f07000e;
        public static final int adViewSettingsScreen=0x7f070010;
        public static final int adViewTalkScreen=0x7f070012;
        public static final int analogClock_0=0x7f07002c;
        public static final int analogClock_1=0x7f07002d;
        public static final int analogClock_2=0x7f07002e;
        public static final int analogClock_3=0x7f07002f;
        public static final int analogClock_4=0x7f070030;
        public static final int appIcon=0x7f070002;
        public static final int btnSettingsEntry=0x7f07000c;
        public static final int btnTestTalk=0x7f070016;
        public static final int chkEnableSilentHours=0x7f070029;
        public static final int chkIs24Hour=0x7f070017;
        public static final int chkOnlyCuckoo=0x7f070019;
        public static final int chkSayAMPM=0x7f070018;
        public static final int chkSayPeriodOfDay=0x7f07001b;
        public static final int chkSpeakTime=0x7f070015;
        public static final int chkWakeUpDevice=0x7f07001a;
        public static final int clockFinal=0x7f07000b;
        public static final int clockGallery=0x7f070008;
        public static final int clockScrollView=0x7f070007;
        public static final int etAfternoonEnd=0x7f070024;
        public static final int etAfternoonStart=0x7f070023;
        public static final int etEveningEnd=0x7f070026;
        public static final int etEveningStart=0x7f070025;
        public static final int etMorningEnd=0x7f070022;
        public static final int etMorningStart=0x7f070021;
        public static final int etNightEnd=0x7f070028;
        public static final int etNightStart=0x7f070027;
        public static final int helpDescription=0x7f07000d;
        public static final int horizontalLine=0x7f070009;
        public static final int launcherSettingsListView=0x7f07000f;
        public static final int optHalfHourly=0x7f07001d;
        public static final int optHourly=0x7f07001e;
        public static final int optPrefixItIs=0x7f07001f;
        public static final int optPrefixTimeIs=0x7f070020;
        public static final int optQuarterly=0x7f07001c;
        public static final int rootAboutUs=0x7f070000;
        public static final int rootLayout=0x7f070005;
        public static final int scrollViewTimeTalkSettings=0x7f070013;
        public static final int settingsListView=0x7f070011;
        public static final int silentEndTime=0x7f07002b;
        public static final int silentStartTime=0x7f07002a;
        public static final int txtApplicationName=0x7f070003;
        public static final int txtClockHeader=0x7f07000a;
        public static final int txtTestTalkInfo=0x7f070014;
    }
    public static final class layout {
        public static final int about_us=0x7f030000;
        public static final int application_row=0x7f030001;
        public static final int application_selection_list=0x7f030002;
        public static final int configure_analog_clock=0x7f030003;
        public static final int help=0x7f030004;
        public static final int launcher_settings_list=0x7f030005;
        public static final int settings_list=0x7f030006;
        public static final int time_talk_settings=0x7f030007;
        public static final int widget_analog_clock_0=0x7f030008;
        public static final int widget_analog_clock_1=0x7f030009;
        public static final int widget_analog_clock_2=0x7f03000a;
        public static final int widget_analog_clock_3=0x7f03000b;
        public static final int widget_analog_clock_4=0x7f03000c;
    }
    public static final class string {
        public static final int TTS_afternoonHours=0x7f050018;
        public static final int TTS_eveningHours=0x7f050019;
        public static final int TTS_is24Hour=0x7f050013;
        public static final int TTS_morningHours=0x7f050017;
        public static final int TTS_nightHours=0x7f05001a;
        public static final int TTS_onlyCuckoo=0x7f050012;
        public static final int TTS_sayAMPM=0x7f050015;
        public static final int TTS_sayPeriodOfDay=0x7f050014;
        public static final int TTS_talkPrefixString=0x7f050016;
        public static final int aboutUsContent1=0x7f05000b;
        public static final int aboutUsContent2=0x7f05000c;
        public static final int aboutUsContent3=0x7f05000d;
        public static final int aboutUsContent4=0x7f05000e;
        public static final int aboutUsHeader=0x7f050009;
        public static final int analogClockMarketURI=0x7f05001b;
        public static final int analogClockProMarketURI=0x7f05001c;
        public static final int appPackageNameKey=0x7f050010;
        public static final int app_name=0x7f050000;
        public static final int clickToSayTime=0x7f050011;
        public static final int csDevMoreAppsURI=0x7f05001d;
        public static final int helpDescription=0x7f05000f;
        public static final int helpHeader=0x7f05000a;
        public static final int selectDesignInstruction=0x7f050001;
        public static final int selectHelp=0x7f050006;
        public static final int selectMoreApps=0x7f050007;
        public static final int selectOnClickApplication=0x7f050002;
        public static final int selectSearchNewThemes=0x7f050003;
        public static final int selectTimeTalkSettings=0x7f050005;
        public static final int selectUpgradeToPro=0x7f050004;
        public static final int settingsHeader=0x7f050008;
    }
    public static final class style {
        public static final int AppTheme=0x7f060002;
        public static final int alarm_alert=0x7f060001;
        public static final int clock=0x7f060000;
    }
    public static final class xml {
        public static final int analogclock_app_widget_info=0x7f040000;
    }
}
