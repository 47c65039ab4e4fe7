/*
 * Plays one sound named by the start intent, taken either from an existing file whose path
 * contains .mp3 or from a raw resource of the app package with that name in lowercase.
 * onStartCommand stores the FilePath and BakFilePath extras, and playMusic resets the player, sets
 * its source and prepares it. The MediaPlayer is a static field shared across service instances:
 * onCreate releases any player left behind before making a new one, and onDestroy stops and
 * releases it.
 */
package com.obdevex.mobiletool;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.File;
import java.io.FileInputStream;

public class AudioService extends Service implements Runnable,MediaPlayer.OnCompletionListener {

    /**
     * Public and static, so other classes can reach the player in use, and it is null after the
     * service is destroyed.
     */
    public static MediaPlayer mMediaPlayer =null;

    private String FilePath;
    private String BakFilePath;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (mMediaPlayer !=null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMediaPlayer !=null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer =null;
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try{
            FilePath = intent.getStringExtra("FilePath");
            BakFilePath = intent.getStringExtra("BakFilePath");
            // A null or empty FilePath plays nothing; any error while reading the extras or
            // playing is swallowed.
            if (FilePath!=null && FilePath.equals("")==false){
                playMusic();
            }
        }
        catch(Exception ee){

        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void playMusic()
    {
        try
        {
            mMediaPlayer.reset();
            String imgPath = FilePath;
            // The match ignores case, so a path such as /sdcard/tone.MP3 takes the file branch.
            if (imgPath.toLowerCase().contains(".mp3") && (new File(imgPath)).exists()) {
                try{
                    File f = new File(imgPath);
                    FileInputStream fis = new FileInputStream(f);
                    mMediaPlayer.setDataSource(fis.getFD());
                }
                catch(Exception ee)
                {
                    // BakFilePath is tried as a raw resource only when opening the file or setting
                    // it as the source fails.
                    if (BakFilePath!=null && BakFilePath.equals("")==false){
                        // getIdentifier returns 0 when no raw resource has that name, which leaves
                        // the current player in place.
                        int resid = getResources().getIdentifier(Setting.AppPackageName + ":raw/"+ BakFilePath.toLowerCase(), null, null);
                        if(resid!=0){
                            if (mMediaPlayer!=null){
                                mMediaPlayer.release();
                            }
                            // MediaPlayer.create returns a player that is already prepared;
                            // stopping it below lets the prepare call further down run again.
                            mMediaPlayer = MediaPlayer.create(getApplicationContext(), resid);
                        }
                        if (mMediaPlayer!=null){
                            mMediaPlayer.stop();
                        }
                    }
                }
            } else {

                int resid = getResources().getIdentifier(Setting.AppPackageName + ":raw/"+ FilePath.toLowerCase(), null, null);
                if(resid!=0){
                    if (mMediaPlayer!=null){
                        mMediaPlayer.release();
                    }
                    mMediaPlayer = MediaPlayer.create(getApplicationContext(), resid);
                }
                if (mMediaPlayer!=null){
                    mMediaPlayer.stop();
                }
            }

            try
            {
                mMediaPlayer.prepare();
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mMediaPlayer.start();
                    }
                });
                mMediaPlayer.setLooping(false);
                new Thread(this).start();

            }
            catch (IllegalStateException | OutOfMemoryError ex)
            {

            }
        }
        catch (Exception ex)
        {
        }
    }

    @Override
    public void run() {

    }

    @Override
    public void onCompletion(MediaPlayer arg0) {

    }

}
