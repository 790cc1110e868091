/*
 * Holds one looping background music player for the whole app, created on the first startMusic
 * call. stopMusic only pauses it, so a later startMusic resumes playback.
 */
package zendevia.org.twapp;

import android.app.Application;
import android.media.MediaPlayer;

public class TwApplication extends Application {

    
    private MediaPlayer musicPlayer = null;

    public void startMusic(){
        
        if (musicPlayer == null){
            musicPlayer = MediaPlayer.create(getApplicationContext(), R.raw.bkg);
            musicPlayer.setLooping(true);
            musicPlayer.setVolume(1.0f, 1.0f);
        }

        if (!musicPlayer.isPlaying())
            musicPlayer.start();
    }
    
    public void stopMusic(){
        if (musicPlayer != null && musicPlayer.isPlaying())
            musicPlayer.pause();
    }
    
}
