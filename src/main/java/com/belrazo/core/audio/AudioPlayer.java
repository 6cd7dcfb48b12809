/*
 * Plays one audio URL at a time through a MediaPlayer on the voice-call stream, with an
 * AudioSession handling audio focus and speaker or earpiece routing. play() requests focus, resets
 * the player and prepares it synchronously. It then registers the player as the session's
 * proximity listener and starts a 200 ms progress loop on a Handler. Each stop path (stopPlayback,
 * reset, completion, error and a failed play) removes proximity listening and its wake lock, ends
 * the progress loop and abandons focus. One shared instance is kept in a static field until
 * release() clears it.
 */
package com.belrazo.core.audio;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.os.Handler;
import android.os.PowerManager;

import com.belrazo.util.Log;

public class AudioPlayer implements OnCompletionListener, OnErrorListener, SensorEventListener {

    /**
     * Created once in the constructor and reused across play() calls through reset(); it is null
     * only after release().
     */
    private MediaPlayer mediaPlayer;
    private AudioSession audioSession;
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;
    private Context context = null;
    public static final String TAG = AudioPlayer.class.getSimpleName();

    private PlaybackCallback callback;
    /**
     * Set by getInstance and cleared by release, so a later getInstance builds a fresh player with
     * a new session.
     */
    static AudioPlayer instance = null;
    private Handler progressHandler;
    /**
     * URL passed to the last play() call; it is cleared on stop, natural completion and release,
     * so replaying after those does not trigger onStop.
     */
    private String currentSource;

    public interface PlaybackCallback
    {
        public void onCompletion();


        public void onStop();


        public void onProgress( float duration, float cur );
    }


    public AudioPlayer( Context context )
    {
        this.context = context;
        // Bluetooth SCO is disabled for this session, and proximity handling is enabled only on
        // devices with telephony.
        audioSession = new AudioSession( context, false, hasTelephony( context ) );
        powerManager = (PowerManager) this.context.getSystemService( Context.POWER_SERVICE );
        // A proximity wake lock turns the screen off while it is held, which happens when the
        // sensor reads near during playback.
        wakeLock = powerManager.newWakeLock( PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG );
        audioSession.start( true );
        mediaPlayer = new MediaPlayer();
        // The voice-call stream matches the session's communication mode, so the earpiece route
        // the session picks applies to this player.
        mediaPlayer.setAudioStreamType( AudioManager.STREAM_VOICE_CALL );
        mediaPlayer.setOnCompletionListener( this );
        mediaPlayer.setOnErrorListener( this );

    }


    /**
     * Lazy singleton: the context is used only on the first call after creation or after release.
     */
    public static AudioPlayer getInstance( Context context )
    {
        if ( instance == null )
        {
            instance = new AudioPlayer( context );
        }
        return instance;
    }


    public void setCallback( PlaybackCallback mCallback )
    {
        this.callback = mCallback;
    }


    public void play( String url )
    {
        if ( audioSession != null && !audioSession.requestAudioFocus( focusListener ) )
        {
            Log.w( TAG, "request audio focus failed." );
            return;
        }

        Log.d( TAG, "request audio focus successful." );

        // Switching to a different URL tells the callback that the previous item stopped; playing
        // the same URL again restarts it without onStop.
        if ( !url.equals( currentSource ) && callback != null )
        {
            callback.onStop();
        }

        // The player is reset first, so setDataSource always runs on an idle player.
        mediaPlayer.reset();

        try
        {
            currentSource = url;
            mediaPlayer.setDataSource( url );
            // prepare() blocks until the source is ready, so start() can follow directly; a
            // failure in any of these calls lands in the catch below.
            mediaPlayer.prepare();
            mediaPlayer.start();
            if ( audioSession != null )
            {
                // From here the session forwards proximity events to onSensorChanged, but only
                // while no forced speaker, wired headset or Bluetooth route is active.
                audioSession.setProximityListener( this );
            }

            progressHandler = new Handler();
            progressHandler.post( progressUpdater );
        }
        catch ( Exception e )
        {
            // A failed preparation is reported as a completion so the caller returns to idle, then
            // everything play() set up is undone.
            Log.w( TAG, "playback preparation failed: " + e );
            if ( callback != null )
            {
                callback.onCompletion();
            }

            resetSensorRouting();

            if ( progressHandler != null )
            {
                progressHandler.removeCallbacks( progressUpdater );
                progressHandler = null;
            }

            if ( audioSession != null )
            {
                audioSession.abandonAudioFocus( focusListener );
            }
        }
    }


    public boolean isScreenOn()
    {
        if ( powerManager != null )
        {
            return powerManager.isScreenOn();
        }
        return false;
    }


    public void reset()
    {
        if ( mediaPlayer != null )
        {
            mediaPlayer.reset();
            resetSensorRouting();

            if ( progressHandler != null )
            {
                progressHandler.removeCallbacks( progressUpdater );
                progressHandler = null;
            }
            audioSession.abandonAudioFocus( focusListener );
        }
    }


    public boolean isPlaying()
    {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }


    /**
     * Does nothing unless the player is currently playing, so a paused player is left as it is;
     * reset() covers that case.
     */
    public void stopPlayback()
    {
        if ( isPlaying() )
        {
            mediaPlayer.stop();
            mediaPlayer.reset();
            currentSource = null;
            resetSensorRouting();

            if ( progressHandler != null )
            {
                progressHandler.removeCallbacks( progressUpdater );
                progressHandler = null;
            }

            if ( callback != null )
            {
                callback.onStop();
            }

            audioSession.abandonAudioFocus( focusListener );
        }
    }


    /**
     * Tears down the session's receivers, sensor listener and audio mode, frees the player and
     * clears the singleton, so getInstance will create a new one.
     */
    public void release()
    {
        currentSource = null;
        resetSensorRouting();
        if ( audioSession != null )
        {
            audioSession.stop();
            audioSession = null;
        }
        if ( mediaPlayer != null )
        {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // drop wake lock reference
        if ( wakeLock != null )
        {
            wakeLock = null;
        }
        if ( instance != null )
        {
            instance = null;
        }
    }


    @Override
    public void onCompletion( MediaPlayer mp )
    {

        // Cleanup and the callback run only when a callback is set, while focus is abandoned
        // either way.
        if ( callback != null )
        {
            currentSource = null;
            mp.reset();
            resetSensorRouting();

            if ( progressHandler != null )
            {
                progressHandler.removeCallbacks( progressUpdater );
                progressHandler = null;
            }
            callback.onCompletion();
        }

        audioSession.abandonAudioFocus( focusListener );
    }


    public boolean hasTelephony( Context context )
    {
        return context.getPackageManager().hasSystemFeature( PackageManager.FEATURE_TELEPHONY );
    }


    @Override
    public boolean onError( MediaPlayer mp, int what, int extra )
    {
        resetSensorRouting();
        if ( progressHandler != null )
        {
            progressHandler.removeCallbacks( progressUpdater );
            progressHandler = null;
        }
        audioSession.abandonAudioFocus( focusListener );
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }


    public void resetSensorRouting()
    {
        if ( audioSession != null )
        {
            audioSession.setProximityListener( null );
        }

        releaseWakeLock();
    }


    public void acquireWakeLock()
    {
        if ( wakeLock != null && !wakeLock.isHeld() )
        {
            wakeLock.acquire();
        }
    }


    public void releaseWakeLock()
    {
        if ( wakeLock != null )
        {
            // With reference counting off, a single release drops the lock no matter how many
            // times acquire ran.
            wakeLock.setReferenceCounted( false );
            wakeLock.release();
        }
    }


    @Override
    public void onAccuracyChanged( Sensor sensor, int accuracy )
    {

    }


    @Override
    public void onSensorChanged( SensorEvent event )
    {

        float[] values = event.values;
        int sensorType = event.sensor.getType();

        if ( sensorType == Sensor.TYPE_PROXIMITY )
        {
            if ( mediaPlayer == null || !mediaPlayer.isPlaying() )
            {
                // not playing audio do nothing
                return;
            }
            // A reading of exactly 0 counts as near, the same test the session uses for its
            // nearEar flag.
            if ( values[0] == 0.0 )
            {
                mediaPlayer.pause();
                acquireWakeLock();
                // resume playback from the current position after a short delay
                new Handler().postDelayed( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if ( mediaPlayer != null )
                        {
                            mediaPlayer.seekTo( mediaPlayer.getCurrentPosition() );
                            mediaPlayer.start();
                        }
                    }
                }, 1500 );

            }
            else
            {
                releaseWakeLock();

            }
        }
    }

    private OnAudioFocusChangeListener focusListener = new OnAudioFocusChangeListener()
    {

        @Override
        public void onAudioFocusChange( int focusChange )
        {
            Log.d( TAG, "onAudioFocusChange(), focusChange:{}", focusChange );
            // Only a permanent focus loss stops playback; transient losses leave it running.
            if ( focusChange == AudioManager.AUDIOFOCUS_LOSS && isPlaying() )
            {
                stopPlayback();
            }
        }
    };

    private Runnable progressUpdater = new Runnable()
    {

        @Override
        public void run()
        {
            // Returning without reposting ends the loop once the callback or the player is gone.
            if ( callback == null || mediaPlayer == null )
            {
                return;
            }
            // MediaPlayer reports both values in milliseconds, so a 12 s clip that is 3 s in
            // reports 12000 and 3000, about five times a second.
            callback.onProgress( mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition() );
            // Stop paths null the handler after removing the pending post, and this check keeps a
            // run already in progress from reposting.
            if ( progressHandler != null )
            {
                progressHandler.postDelayed( progressUpdater, 200 );
            }
        }
    };
}
