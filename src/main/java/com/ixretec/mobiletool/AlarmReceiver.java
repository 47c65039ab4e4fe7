/*
 * Plays a chime when a broadcast arrives at minute 0 or 30, if Setting.AlarmMode enables it and
 * the hour is listed in Setting.AlarmHours. It refreshes the alarm clock through Setting. It
 * stores the current time under the AlarmTimeFlag config key so the same minute plays once. It
 * then passes the chosen mp3 path to AudioService.
 */
package com.ixretec.mobiletool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixretec.Setting;
import com.obdevex.mobiletool.AudioService;

import java.io.File;
import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
	/**
	 * Last minute (0 or 30) handled in this process, or -1 for none yet, so repeated broadcasts
	 * within one minute are ignored.
	 */
	private static int lastMinute = -1;
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	String AlarmMode = Setting.AlarmMode;
        if (AlarmMode != null && !AlarmMode.equals("") && !AlarmMode.equals("NoClock")) {
        	Calendar cal = Calendar.getInstance();
        	int minute = cal.get(Calendar.MINUTE);
        	if ((minute == 0 || minute == 30) && lastMinute != minute){
        		lastMinute = minute;
        		Setting.UpdateAlarmClock(context);
        		// In OClock mode the half hour only refreshes the clock and plays nothing.
        		if (minute == 30 && AlarmMode.equals("OClock")){
        			return;
        		}
        		int hour = cal.get(Calendar.HOUR_OF_DAY);
        		String strHour = "" + hour;
        		// Pads to two digits, e.g. 7 becomes "07", to match entries such as ",07," in
        		// AlarmHours.
        		if (strHour.length() == 1){
        			strHour = "0" + strHour;
        		}
        		if (Setting.AlarmHours.contains("," + strHour + ","))
        		{
        			boolean isMusicAlarm = Setting.isMusicAlarm;
        			String alarmTime = Setting.GetCurrentTimeNoSeconds();
        		    String AlarmTimeFlag = Setting.GetConfig(context, "AlarmTimeFlag", "first-time");
        		    // This persisted flag also stops a replay when the static lastMinute starts
        		    // again at -1 in a new process.
        		    if (!AlarmTimeFlag.equals(alarmTime)){
        		    	Setting.SetConfig(context, "AlarmTimeFlag", alarmTime);
        		    	String filename = "alarm_" + strHour;
        		    	// && binds before ||, so the shared "alarm" file is used for HalfClock
        		    	// half hours or whenever music alarm is on, otherwise alarm_HH.
        		    	if (minute == 30 && AlarmMode.equals("HalfClock") || isMusicAlarm)
        		    	{
        		    		filename = "alarm";
        		    	}
    		    		String audioPath = Setting.CurrentAppPath + filename + ".mp3";
	            		Intent intentAudio = new Intent();
    		    		// Falls back to the bare file name when no mp3 exists under
    		    		// CurrentAppPath.
    		    		if (!(new File(audioPath)).exists()){
    		    			audioPath = filename;
    		    		}
    	            	intentAudio.putExtra("FilePath", audioPath);
    	            	intentAudio.putExtra("BakFilePath", filename);
    	            	intentAudio.setClass(context, AudioService.class);
    	            	context.startService(intentAudio);
        		    }
        		}
        	}
        }
    }
}
