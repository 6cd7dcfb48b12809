package com.belrazo.core.audio;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio session instance. This class helps Android aware of how we need to play the audio and route
 * audio to different devices.
 * <p>
 * When you need to route audio, the priority as follow:
 * <p>
 * 1. If user force speaker on, then use speaker
 * 2. If has bluetooth connected, then use bluetooth
 * 3. If using headset, then use headset
 * 4. Otherwise use speaker, or the earpiece while the proximity sensor reports near
 */
public final class AudioSession
{

    public interface ScoStateListener
    {
        void onScoStateChanged( int state );
    }


    public interface RouteChangeListener
    {
        /**
         * Notify the route is changed.
         *
         * @param onSpeaker         true here means current route is on speaker
         * @param onBluetoothOrHead true here means current route is on headset or bluetooth
         * @param onWiredHead       true here means current route is on wired headset
         */
        void onRouteChanged( boolean onSpeaker, boolean onBluetoothOrHead, boolean onWiredHead );
    }


    private static final String TAG = "AudioSession";

    private final Context context;
    private final BluetoothScoController bluetoothController;
    // proximity sensor, null if the device has none
    private final Sensor proximitySensor;
    private final AudioManager audioManager;
    private final TelephonyManager telephonyManager;
    private final SensorManager sensorManager;
    private final List<RouteChangeListener> routeListeners;

    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive( Context context, Intent intent )
        {
            // ignore irrelevant intent
            if ( !Intent.ACTION_HEADSET_PLUG.equals( intent.getAction() ) )
            {
                return;
            }

            int state = intent.getIntExtra( "state", 0 );

            Log.d( TAG, "wired headset(name=" + intent.getStringExtra( "name" ) + ", microphone="
                        + intent.getIntExtra( "micorphone", 0 ) + ") plugged state update to " + state );
            // Only state 1 means plugged; a missing extra defaults to 0 and is treated as
            // unplugged.
            wiredHeadsetPlugged = state == 1;

            updateRoute( wiredHeadsetPlugged );
        }
    };

    private final SensorEventListener proximityListener = new SensorEventListener()
    {

        @Override
        public void onAccuracyChanged( Sensor sensor, int accuracy )
        {
            if ( sensorListener != null )
            {
                sensorListener.onAccuracyChanged( sensor, accuracy );
            }
        }

        @Override
        public void onSensorChanged( SensorEvent event )
        {
            if ( sensorListener == null )
            {
                return;
            }

            if ( Sensor.TYPE_PROXIMITY != event.sensor.getType() )
            {
                return;
            }

            float[] values = event.values;
            // A proximity reading of exactly 0 counts as near; any other distance counts as away
            // from the ear.
            nearEar = ( values[0] == 0 );
            // An explicit speaker choice, a wired headset or a Bluetooth route already decides the
            // output, so the proximity reading must not move audio to the earpiece or reach the
            // outer listener.
            if ( Boolean.TRUE.equals( forcedSpeaker ) || wiredHeadsetPlugged || ( bluetoothEnabled && scoConnected )
                 || ( !bluetoothEnabled && headsetConnected ) )
            {
                return;
            }

            // A forced earpiece (FALSE) already fixed the route, so only the unforced case is
            // re-routed by proximity.
            if ( forcedSpeaker == null )
            {
                updateRoute( false );
            }
            sensorListener.onSensorChanged( event );
        }
    };

    private boolean wiredHeadsetPlugged = false;

    private final BluetoothScoController.HeadsetStateListener headsetListener = new BluetoothScoController.HeadsetStateListener()
    {

        @Override
        public void onDisconnected()
        {
            headsetConnected = false;

            // With Bluetooth calling enabled, routing follows the SCO link instead of the headset
            // link, so a headset change alone does not re-route.
            if ( !bluetoothEnabled )
            {
                updateRoute( false );
            }
        }


        @Override
        public void onConnected()
        {
            headsetConnected = true;
            if ( !bluetoothEnabled )
            {
                updateRoute( false );
            }
        }
    };
    private boolean headsetConnected = false;
    private final BluetoothScoController.BluetoothScoListener scoConnectionListener = new BluetoothScoController.BluetoothScoListener()
    {

        @Override
        public void onDisconnected()
        {
            scoConnected = false;
            updateRoute( false );
            if ( scoListener != null )
            {
                scoListener.onScoStateChanged( 0 );
            }
        }


        @Override
        public void onConnected()
        {
            scoConnected = true;
            updateRoute( false );
            if ( scoListener != null )
            {
                scoListener.onScoStateChanged( 1 );
            }
        }
    };

    private int callState = TelephonyManager.CALL_STATE_IDLE;

    private boolean scoConnected = false;

    private final BroadcastReceiver callStateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive( Context context, Intent intent )
        {
            if ( !TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals( intent.getAction() ) )
            {
                return;
            }
            int newCallState = telephonyManager.getCallState();

            // Fires only on the transition back to idle from a non-idle state while SCO is up, to
            // put audio back on Bluetooth after a phone call. The stored callState is set in
            // start() and updated here after each check.
            if ( newCallState == TelephonyManager.CALL_STATE_IDLE && callState != TelephonyManager.CALL_STATE_IDLE
                 && scoConnected )
            {
                audioManager.setBluetoothScoOn( true );
            }
            callState = newCallState;
        }
    };

    private boolean nearEar = false;

    private final boolean bluetoothEnabled;

    private final boolean sensorEnabled;

    private Boolean forcedSpeaker = null;

    private SensorEventListener sensorListener;

    private AudioAttributes audioAttributes;
    private AudioFocusRequest focusRequest;

    private ScoStateListener scoListener = null;

    /**
     * Construct audio session. If enableBluetoothCallback is false then the session will not enable bluetooth, if bluetooth called will
     * allocate the resource to call. If enableSensorCallback is false the the session will not enable sensor and screen will not
     * turn off when use routes to earpiece.
     *
     * @param context
     * @param enableBluetoothCallback - whether or not enable bluetooth call.
     * @param enableSensorCallback    - whether or not need sensor. if true then when route change screen will be turn
     *                                off, if false just turn on the screen and screen will be turn off by system.
     */
    public AudioSession( Context context, boolean enableBluetoothCallback, boolean enableSensorCallback )
    {
        this.context = context;
        this.bluetoothEnabled = enableBluetoothCallback;
        this.sensorEnabled = enableSensorCallback;

        // bind audio
        this.audioManager = (AudioManager) context.getSystemService( Context.AUDIO_SERVICE );
        // bind tel
        this.telephonyManager = (TelephonyManager) this.context.getSystemService( Context.TELEPHONY_SERVICE );
        // bind sensor
        this.sensorManager = (SensorManager) this.context.getSystemService( Context.SENSOR_SERVICE );
        if ( this.sensorManager != null )
        {
            this.proximitySensor = this.sensorManager.getDefaultSensor( Sensor.TYPE_PROXIMITY );
        }
        else
        {
            this.proximitySensor = null;
        }

        routeListeners = new ArrayList<>();

        if ( this.bluetoothEnabled )
        {
            this.bluetoothController = new BluetoothScoController( this.context, this.headsetListener,
                                                                   this.scoConnectionListener );
        }
        else
        {
            this.bluetoothController = new BluetoothScoController( this.context, this.headsetListener, null );
        }
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
        {
            this.audioAttributes = new AudioAttributes.Builder().setUsage( AudioAttributes.USAGE_VOICE_COMMUNICATION )
                                       .setContentType( AudioAttributes.CONTENT_TYPE_SPEECH ).build();
        }
    }


    /**
     * Applies the speaker state, then notifies route listeners with whatever the system actually
     * reports, even if the request had no effect.
     */
    private void setSpeakerOn( boolean speakerOn )
    {
        Log.d( TAG, "setSpeakerOn: " + speakerOn );

        if ( audioManager.isSpeakerphoneOn() != speakerOn )
        {
            audioManager.setSpeakerphoneOn( speakerOn );
        }

        // Re-read the system state so the mode choice below follows the real speaker setting, not
        // the requested one.
        speakerOn = audioManager.isSpeakerphoneOn();

        if ( !bluetoothEnabled )
        {
            // Without Bluetooth calling, a speaker or headset route plays in normal mode; only the
            // earpiece needs in-communication mode.
            audioManager.setMode( speakerOn || wiredHeadsetPlugged || headsetConnected ? AudioManager.MODE_NORMAL
                                      : AudioManager.MODE_IN_COMMUNICATION );
        }

        notifyRouteChanged();
    }


    /**
     * Passing null unregisters the internal sensor listener; passing a listener registers it once.
     * Registration only happens when the sensor is enabled and the device has a proximity sensor,
     * so on other devices the listener is ignored.
     */
    public void setProximityListener( SensorEventListener proximityListener )
    {
        if ( !sensorEnabled )
            return;
        // no sensor just return;
        if ( proximitySensor == null )
            return;

        if ( proximityListener == null )
        {
            if ( sensorListener != null )
            {
                sensorManager.unregisterListener( this.proximityListener );
            }
        }
        else if ( sensorListener == null )
        {
            sensorManager.registerListener( this.proximityListener, proximitySensor,
                                            SensorManager.SENSOR_DELAY_UI );
        }
        // Stored only after the registration checks, so sensorListener is non-null exactly while
        // the internal listener is registered.
        sensorListener = proximityListener;
    }


    public void start( boolean asMusicPlayer )
    {
        Log.d( TAG, "start..." );

        // Communication mode is set before the first route update, so the earpiece and SCO routing
        // below apply to voice traffic.
        this.audioManager.setMode( AudioManager.MODE_IN_COMMUNICATION );
        // The plug state is read directly because a headset already present at start produces no
        // fresh plug broadcast.
        this.wiredHeadsetPlugged = this.audioManager.isWiredHeadsetOn();

        this.callState = this.telephonyManager.getCallState();

        this.context.registerReceiver( headsetReceiver, new IntentFilter( Intent.ACTION_HEADSET_PLUG ) );
        this.context.registerReceiver( callStateReceiver, new IntentFilter( TelephonyManager.ACTION_PHONE_STATE_CHANGED ) );

        if ( this.bluetoothController != null )
        {
            this.bluetoothController.open();
        }
        // false lets SCO be switched on if it is already connected.
        updateRoute( false );
    }


    public void notifyRouteChanged()
    {
        boolean onSpeaker = audioManager.isSpeakerphoneOn();

        for ( RouteChangeListener listener : routeListeners )
        {
            listener.onRouteChanged( onSpeaker, headsetConnected || scoConnected, wiredHeadsetPlugged );
        }
    }


    /**
     * Update route to speaker/earpiece/wiredHeadset/bluetooth head
     *
     * @param keepUnChanged whether keep the current route unchanged.
     */
    private void updateRoute( boolean keepUnChanged )
    {
        if ( Boolean.TRUE.equals( forcedSpeaker ) )
        {
            setSpeakerOn( true );
            if ( scoConnected )
            {
                audioManager.setBluetoothScoOn( false );
            }
        }
        else if ( bluetoothEnabled && scoConnected )
        {
            setSpeakerOn( false );
            // With keepUnChanged set to true, this call turns SCO audio off even though SCO stays
            // connected.
            audioManager.setBluetoothScoOn( !keepUnChanged );
        }
        else if ( !bluetoothEnabled && headsetConnected )
        {
            setSpeakerOn( false );
        }
        else if ( wiredHeadsetPlugged )
        {
            setSpeakerOn( false );
        }
        else if ( !sensorEnabled ) // not sensor enabled so use speaker directly
        {
            setSpeakerOn( true );
        }
        else if ( Boolean.FALSE.equals( forcedSpeaker ) )
        {
            setSpeakerOn( false );
        }
        else if ( sensorListener != null && nearEar )
        {
            setSpeakerOn( false );
        }
        else
        {
            setSpeakerOn( true );
        }
    }


    /**
     * Abandon the audio focus
     */
    @SuppressLint ( "NewApi" )
    public void abandonAudioFocus( OnAudioFocusChangeListener focusListener )
    {
        Log.d( TAG, "abandonAudioFocus()" );

        // On Android O and later, abandoning uses the request built by requestAudioFocus; calling
        // this before a request passes a null request.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
        {
            audioManager.abandonAudioFocusRequest( focusRequest );
        }
        else
        {
            audioManager.abandonAudioFocus( focusListener );
        }
    }


    /**
     * Request the audio focus
     */
    @SuppressLint ( "NewApi" )
    public boolean requestAudioFocus( OnAudioFocusChangeListener focusListener )
    {
        Log.d( TAG, "requestAudioFocus()" );
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
        {
            // Transient gain matches short voice-style playback. The attributes built in the
            // constructor carry the voice-communication usage into the request.
            focusRequest = new AudioFocusRequest.Builder( AudioManager.AUDIOFOCUS_GAIN_TRANSIENT ).setAudioAttributes( audioAttributes )
                               .setAcceptsDelayedFocusGain( true ).setOnAudioFocusChangeListener( focusListener )
                               .build();
            return audioManager.requestAudioFocus( focusRequest ) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
        else
        {
            return audioManager.requestAudioFocus( focusListener, AudioManager.STREAM_VOICE_CALL,
                                                   AudioManager.AUDIOFOCUS_GAIN_TRANSIENT ) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
    }


    /**
     * If you want force broadcast set whether or not to use speaker phone. If on all system update will not be worked this class will handle.
     * If turn off it do the same just the priority changed. If call stop the session it will be cancel.
     */
    public void forceSpeakerOn( boolean speakerOn )
    {
        Log.d( TAG, "forceSpeakerOn: " + speakerOn );
        // With the sensor off, a request for the earpiece is ignored unless a headset is present,
        // so the speaker stays the default.
        if ( sensorEnabled || speakerOn || wiredHeadsetPlugged || headsetConnected )
        {
            this.forcedSpeaker = speakerOn;
            updateRoute( false );
        }
    }


    public void addRouteListener( RouteChangeListener routeChangeListener )
    {
        routeListeners.add( routeChangeListener );
    }


    public void setScoListener( ScoStateListener scoListener )
    {
        this.scoListener = scoListener;
    }


    public boolean isSpeakerOn()
    {
        return audioManager.isSpeakerphoneOn();
    }


    /**
     * Stop the session. Recommended that just call the method when real stop the
     * session, please don't call it on each media stop call(such as if you join a call,
     * you should call this method on the call is finished, just like each media will be invoke start call stop or real stop etc.
     */
    public void stop()
    {
        Log.d( TAG, "stop..." );

        this.context.unregisterReceiver( headsetReceiver );
        this.context.unregisterReceiver( callStateReceiver );

        // stop bluetooth
        if ( this.bluetoothController != null )
        {
            // SCO audio is turned off while the controller is still running, then the flag is
            // cleared so later routing does not assume a link.
            if ( this.scoConnected )
            {
                // disable bt before stopping the controller
                this.audioManager.setBluetoothScoOn( false );
                this.scoConnected = false;
            }
            this.bluetoothController.close();
        }

        // stop proximity sensor
        if ( this.sensorListener != null )
        {
            this.sensorManager.unregisterListener( this.proximityListener );
            this.nearEar = false;
        }

        // clean variable
        this.sensorListener = null;
        // Listeners and the forced choice are dropped, so a later start() begins from the
        // automatic priority order.
        this.routeListeners.clear();
        this.forcedSpeaker = null;
        this.wiredHeadsetPlugged = false;
        // restore system audio mode
        this.audioManager.setMode( AudioManager.MODE_NORMAL );
        this.scoListener = null;
    }


    public void removeRouteListener( RouteChangeListener routeChangeListener )
    {
        routeListeners.remove( routeChangeListener );
    }

}
