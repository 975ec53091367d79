/*
 * Rings the phone loudly to help find it. Creation picks a ringtone and raises the alarm stream to
 * its maximum after saving the current level. Each start command toggles: the first plays the
 * sound and opens StopFindPhoneActivity, and a start while ringing stops the service. Destruction
 * restores the saved alarm volume and stops the sound.
 */
package com.gt.android.BTServiceSBongo;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

public class FindPhoneSoundService extends Service {
  
    private Ringtone loud_ringtone;
    public String TAG = getClass().getSimpleName();
  
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    AudioManager audioManager;
    private int curVolume;
    @Override
    public void onCreate() { 
        super.onCreate();
        
        // Falls back from the user's ringtone to the first listed ringtone, then, if no Ringtone
        // can be built, to the default notification sound.
        Uri notifi = RingtoneManager.getActualDefaultRingtoneUri(this,
                RingtoneManager.TYPE_RINGTONE);
            
        if (notifi == null)
            notifi = getFirstRingtone();
        
        loud_ringtone = RingtoneManager.getRingtone(this, notifi);
        
        if(loud_ringtone == null)
        	loud_ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        
        // Routing the sound to the alarm stream ties it to the alarm volume raised below.
        loud_ringtone.setStreamType(AudioManager.STREAM_ALARM);
        
        
        audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
        
        // Saved so that onDestroy can restore it; flags 0 change the volume without showing the
        // volume UI.
        curVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
		int vol = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        if (BTServiceConstants.D) Log.d(TAG, " requestAudioFocus MAXvOLUME: " + vol);
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, vol, 0);
        
    }
  
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A start while ringing acts as the stop request: the service stops itself, which leads to
        // onDestroy silencing the ringtone, and broadcasts so the stop screen can close.
        if (loud_ringtone.isPlaying()) {
            stopSelf();
            sendBroadcast(new Intent("com.gt.android.BTService.FINISH_STOPFINDPHONE_ACTIVITY"));
        }
        else {
            loud_ringtone.play();
            Intent intentAlarm = new Intent(this, StopFindPhoneActivity.class);
            intentAlarm.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intentAlarm.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // The stop screen is launched through a one-shot PendingIntent, kept out of history
            // and the recents list.
            PendingIntent p = PendingIntent.getActivity(this, 0, intentAlarm,
                    PendingIntent.FLAG_ONE_SHOT);
            
            try {
                p.send();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
  
    @Override
    public void onDestroy() {
    	 if (BTServiceConstants.D) Log.d(TAG, " set Prev vOLUME: " + curVolume);
		 audioManager.setStreamVolume(AudioManager.STREAM_ALARM, curVolume, 0);
        loud_ringtone.stop();
    }
    public Uri getFirstRingtone()   
    {   
        Uri defaulturi = null;   
        RingtoneManager manager = new RingtoneManager(this);   
        manager.setType(RingtoneManager.TYPE_RINGTONE );   
        // Walks the ringtone cursor and returns the first row that yields a URI, or null when the
        // cursor is null or empty.
        Cursor c = manager.getCursor();
        if (c != null && c.moveToFirst()) {   
            do {   
                String ringTitle = c.getString(RingtoneManager.TITLE_COLUMN_INDEX);   
                String ringUri = c.getString(RingtoneManager.URI_COLUMN_INDEX);   
                Uri thisUri = manager.getRingtoneUri(c.getPosition());   
                if (thisUri!=null) {   
                    defaulturi = thisUri;   
                    break;   
                }     
            } while(c.moveToNext());   
        } 
        return defaulturi;   
    }  
}
