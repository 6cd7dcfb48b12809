/*
 * Watches Bluetooth headset connections and, when a SCO listener is given, starts Bluetooth SCO
 * audio a short time after a headset becomes available. open asks the adapter for HEADSET and A2DP
 * profile proxies and, with a SCO listener, registers for SCO audio state broadcasts. The HEADSET
 * proxy callback then registers for headset connection broadcasts. Headset events reach
 * onHeadsetAvailable and onHeadsetDisconnected, which inform the headset listener and schedule or
 * stop SCO, while SCO broadcasts update scoState and inform the SCO listener. close undoes open
 * and resets the SCO state.
 */
package com.belrazo.core.audio;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;

import com.belrazo.util.Log;

import java.util.List;

public final class BluetoothScoController {

    public interface BluetoothScoListener {
        void onConnected();
        void onDisconnected();
    }

    public interface HeadsetStateListener {
        void onConnected();
        void onDisconnected();
    }

    /**
     * Built with the default Handler constructor, so it runs on the looper of the thread that
     * creates the controller, and that thread must have one.
     */
    private class ScoHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int what = msg.what;
            // Runs the delayed SCO start. scoStarted records that this controller started SCO and
            // is the one to stop it.
            if (MSG_START_SCO == what) {
                Log.d(TAG, "start sco audio...");
                if (audioManager!= null) {
                    audioManager.startBluetoothSco();
                    scoStarted = true;
                }
            }
        }
    }


    private static final String TAG = "BluetoothHeadSetManager";

    /**
     * The delay is in milliseconds: a headset seen now leads to startBluetoothSco 1500 ms later,
     * unless the message is removed first.
     */
    private static final int MSG_START_SCO = 0x1234;
    private static final long DELAY_START_SCO = 1500;

    private final Context context;
    /**
     * Non-null exactly when a SCO listener was passed to the constructor, which is why its uses
     * sit behind listener checks.
     */
    private final AudioManager audioManager;
    private final ScoHandler handler;
    private final BluetoothAdapter bluetoothAdapter;

    private BluetoothScoListener listener = null;
    private HeadsetStateListener headsetListener = null;

    /**
     * A null headset means no headset proxy is held and headsetReceiver is not registered.
     */
    private BluetoothHeadset headset = null;
    private BluetoothA2dp   a2dp    = null;

    private boolean scoStarted = false;
    /**
     * Holds the last SCO audio state reported by broadcast, and isScoConnected reads it.
     */
    private int scoState = AudioManager.SCO_AUDIO_STATE_DISCONNECTED;

    private final BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {

            if (BluetoothProfile.HEADSET == profile) {

                Log.d(TAG, "onServiceConnected: HEADSET, " + proxy);
                // headsetReceiver is registered only when no proxy was held before, so a repeated
                // connect does not register it twice.
                if (null == headset) {
                    IntentFilter filter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
                    context.registerReceiver(headsetReceiver, filter);
                }
                headset = (BluetoothHeadset) proxy;
                List<BluetoothDevice> connected = headset.getConnectedDevices();
                // A headset that is already connected when the proxy arrives counts as available
                // at once, with immediate set.
                if (!connected.isEmpty()) {
                    onHeadsetAvailable(true);
                }
            } else if (BluetoothProfile.A2DP == profile) {
                Log.d(TAG, "onServiceConnected, A2DP, " + proxy);
                a2dp = (BluetoothA2dp) proxy;
            } else {
                Log.d(TAG, "onServiceConnected, profile=" + profile + ", " + proxy);
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {

            if (BluetoothProfile.HEADSET == profile) {

                Log.d(TAG, "onServiceDisconnected: HEADSET");
                // The receiver is unregistered only if it was registered, and the loss of the
                // profile is then treated as a headset disconnect.
                if (null != headset) {
                    context.unregisterReceiver(headsetReceiver);
                    headset = null;
                }
                onHeadsetDisconnected();

            } else {
                Log.d(TAG, "onServiceDisconnected: " + profile);
            }
        }
    };

    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (!BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                return;
            }

            // Missing extras default to disconnected. Only the connected and disconnected states
            // lead to action; other states are just logged.
            int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED);
            int preState = intent.getIntExtra(BluetoothHeadset.EXTRA_PREVIOUS_STATE
                    , BluetoothHeadset.STATE_DISCONNECTED);

            Log.i(TAG, "headset profile connection state updates from " + preState + " to " + state);

            if (BluetoothProfile.STATE_CONNECTED == state) {

                onHeadsetAvailable(false);

            } else if (BluetoothProfile.STATE_DISCONNECTED == state) {

                onHeadsetDisconnected();
            }
        }
    };

    private final BroadcastReceiver scoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (!AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {
                return;
            }

            // Stored before the checks, so isScoConnected reflects the latest broadcast.
            scoState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE,
                    AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
            int preState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE,
                    AudioManager.SCO_AUDIO_STATE_DISCONNECTED);

            Log.i(TAG, "SCO audio state updates from " + preState + " to " + scoState);

            if (AudioManager.SCO_AUDIO_STATE_CONNECTED == scoState) {

                if (null != listener) {
                    listener.onConnected();
                }

            } else if (AudioManager.SCO_AUDIO_STATE_DISCONNECTED == scoState
                    || AudioManager.SCO_AUDIO_STATE_ERROR == scoState) {

                if (null != listener) {
                    listener.onDisconnected();
                }
                // SCO is stopped only if this controller started it.
                if (scoStarted) {
                    audioManager.stopBluetoothSco();
                    scoStarted = false;
                }
            }
        }
    };

    public BluetoothScoController(Context context, HeadsetStateListener listener, BluetoothScoListener scoListener) {

        this.context = context;
        handler = new ScoHandler();

        headsetListener = listener;

        this.listener = scoListener;
        // audioManager is obtained only when a SCO listener is given, which ties it to the
        // listener checks elsewhere.
        if (null != scoListener) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        } else {
            audioManager = null;
        }

        // Without the BLUETOOTH permission the adapter stays null, and open and close then skip
        // every Bluetooth step.
        int permission = ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH");
        if (PackageManager.PERMISSION_GRANTED == permission) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        } else {
            bluetoothAdapter = null;
        }
    }

    private void onHeadsetDisconnected() {

        if (null != headsetListener) {
            headsetListener.onDisconnected();
        }

        // The SCO listener hears a disconnect only if SCO was connected. Any pending start is
        // cancelled, and SCO is stopped if this controller began it.
        if (null != this.listener) {

            if (isScoConnected()) {
                if (null != listener) {
                    listener.onDisconnected();
                }
            }
            scoState = AudioManager.SCO_AUDIO_STATE_DISCONNECTED;
            handler.removeMessages(MSG_START_SCO);
            if (scoStarted) {
                audioManager.stopBluetoothSco();
                scoStarted = false;
            }
        }
    }

    public void close() {

        // The pending start is cancelled first, so SCO cannot begin after close.
        handler.removeMessages(MSG_START_SCO);
        if (null != bluetoothAdapter) {

            if (null != this.listener) {

                // scoReceiver is unregistered under the same conditions under which open
                // registered it: an adapter is present and a SCO listener is set.
                if (scoStarted && null != audioManager) {
                    audioManager.stopBluetoothSco();
                }

                context.unregisterReceiver(scoReceiver);
            }

            if (null != headset) {

                context.unregisterReceiver(headsetReceiver);
                // Cleared first: closing the proxy reports the disconnect, which must not
                // unregister the receiver a second time.
                BluetoothHeadset proxy = headset;
                headset = null;
                bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, proxy);
            }

            if (null != a2dp) {
                bluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, a2dp);
            }
        }

        // The state is reset even without an adapter, so isScoConnected returns false after close.
        scoStarted = false;
        scoState = AudioManager.SCO_AUDIO_STATE_DISCONNECTED;
    }

    public void open() {

        if (null != bluetoothAdapter) {

            bluetoothAdapter.getProfileProxy(context, profileListener, BluetoothProfile.HEADSET);
            bluetoothAdapter.getProfileProxy(context, profileListener, BluetoothProfile.A2DP);

            if (null != listener) {
                IntentFilter filter = new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
                context.registerReceiver(scoReceiver, filter);
            }
        }
    }

    public boolean isScoConnected() {
        return (scoState == AudioManager.SCO_AUDIO_STATE_CONNECTED);
    }

    /**
     * Check available headset
     *
     */
    private void onHeadsetAvailable(boolean immediate) {

        if (null != headsetListener) {
            headsetListener.onConnected();
        }

        if (null != listener) {

            // The start is skipped if SCO was already started, and also when called from a
            // broadcast (immediate false) while SCO audio is already connected. Otherwise a start
            // is scheduled unless one is pending. Example: two connect broadcasts within 1500 ms
            // leave one pending message and one startBluetoothSco call.
            if (scoStarted) {
                Log.d(TAG, "onHeadSetAvailable, ignore: startBluetoothSco was already invoked");
            } else if (!immediate && isScoConnected()) {
                Log.d(TAG, "onHeadSetAvailable, ignore: SCO audio state is " + scoState);
            } else if (!handler.hasMessages(MSG_START_SCO)) {
                handler.sendEmptyMessageDelayed(MSG_START_SCO, DELAY_START_SCO);
            }
        }
    }
}
