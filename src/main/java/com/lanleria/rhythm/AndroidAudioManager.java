/*
 * Reports which kind of audio output is primary and tells a handler whenever the set of output
 * devices changes. Each connected output's platform type is mapped through outputTypeMap to an
 * AUDIO_OUTPUT_* rank, and the smallest rank found becomes the primary type. install registers a
 * callback wrapper and returns the current value. After that, each device add or remove recomputes
 * the value from the full device list and passes it to the handler. The constructor must run
 * before install, because both read the static AudioManager it sets.
 */
package com.lanleria.rhythm;

import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import java.util.HashMap;
import java.util.Map;

public class AndroidAudioManager {
    /**
     * The numeric order of these constants is the priority ranking. AUDIO_OUTPUT_UNKNOWN is the
     * last rank and also the result when nothing ranks higher.
     */
    public static final int AUDIO_OUTPUT_BLUETOOTH_A2DP = 0;
    public static final int AUDIO_OUTPUT_HEADPHONES = 1;
    public static final int AUDIO_OUTPUT_BLUETOOTH_LE = 2;
    public static final int AUDIO_OUTPUT_LINE = 3;
    public static final int AUDIO_OUTPUT_HDMI = 4;
    public static final int AUDIO_OUTPUT_DOCK = 5;
    public static final int AUDIO_OUTPUT_AIR_PLAY = 6;
    public static final int AUDIO_OUTPUT_SPEAKER = 7;
    public static final int AUDIO_OUTPUT_UNKNOWN = 8;

    /**
     * Static so computePrimaryOutputType and the static wrapper class reach it without an
     * instance; each construction overwrites it.
     */
    private static AudioManager audioManager;

    public AndroidAudioManager(Context parent) {
        audioManager = (AudioManager) parent.getSystemService(Context.AUDIO_SERVICE);
    }

    // Maps AudioDeviceInfo types to AUDIO_OUTPUT_* values; the lowest value among connected outputs wins.
    private static Map<Integer, Integer> outputTypeMap = new HashMap<Integer, Integer>() {{
        put(AudioDeviceInfo.TYPE_AUX_LINE, AUDIO_OUTPUT_LINE);
        put(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP, AUDIO_OUTPUT_BLUETOOTH_A2DP);
        put(AudioDeviceInfo.TYPE_BLUETOOTH_SCO, AUDIO_OUTPUT_BLUETOOTH_LE);
        put(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, AUDIO_OUTPUT_UNKNOWN);
        put(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, AUDIO_OUTPUT_SPEAKER);
        put(AudioDeviceInfo.TYPE_BUS, AUDIO_OUTPUT_UNKNOWN);
        put(AudioDeviceInfo.TYPE_DOCK, AUDIO_OUTPUT_DOCK);
        put(AudioDeviceInfo.TYPE_HDMI, AUDIO_OUTPUT_HDMI);
        put(AudioDeviceInfo.TYPE_HDMI_ARC, AUDIO_OUTPUT_HDMI);
        put(AudioDeviceInfo.TYPE_HEARING_AID, AUDIO_OUTPUT_UNKNOWN);
        put(AudioDeviceInfo.TYPE_IP, AUDIO_OUTPUT_UNKNOWN);
        put(AudioDeviceInfo.TYPE_LINE_ANALOG, AUDIO_OUTPUT_LINE);
        put(AudioDeviceInfo.TYPE_LINE_DIGITAL, AUDIO_OUTPUT_LINE);
        put(AudioDeviceInfo.TYPE_TELEPHONY, AUDIO_OUTPUT_UNKNOWN);
        put(AudioDeviceInfo.TYPE_TV_TUNER, AUDIO_OUTPUT_UNKNOWN);
        put(AudioDeviceInfo.TYPE_UNKNOWN, AUDIO_OUTPUT_UNKNOWN);
        put(AudioDeviceInfo.TYPE_USB_ACCESSORY, AUDIO_OUTPUT_UNKNOWN);
        put(AudioDeviceInfo.TYPE_USB_DEVICE, AUDIO_OUTPUT_UNKNOWN);
        put(AudioDeviceInfo.TYPE_USB_HEADSET, AUDIO_OUTPUT_HEADPHONES);
        put(AudioDeviceInfo.TYPE_WIRED_HEADPHONES, AUDIO_OUTPUT_HEADPHONES);
        put(AudioDeviceInfo.TYPE_WIRED_HEADSET, AUDIO_OUTPUT_HEADPHONES);
    }};

    private static int computePrimaryOutputType() {
        AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);

        // Starting at the highest rank means an empty device list yields AUDIO_OUTPUT_UNKNOWN.
        // Example: built-in speaker (7) plus wired headphones (1) gives 1.
        int primaryType = AUDIO_OUTPUT_UNKNOWN;
        for (AudioDeviceInfo device : devices) {
            // Types absent from the map count as AUDIO_OUTPUT_UNKNOWN, so they can never win over
            // a mapped output.
            int type = outputTypeMap.getOrDefault(device.getType(), AUDIO_OUTPUT_UNKNOWN);

            if (type < primaryType) {
                primaryType = type;
            }
        }

        return primaryType;
    }

    public int install(PrimaryAudioOutputChangeHandler handler) {
        // A new wrapper is registered on each call. The returned value gives the caller the
        // current state before any change arrives.
        audioManager.registerAudioDeviceCallback(new AudioDeviceCallbackWrapper(handler), null);
        return computePrimaryOutputType();
    }

    private static class AudioDeviceCallbackWrapper extends AudioDeviceCallback {
        PrimaryAudioOutputChangeHandler handler;

        AudioDeviceCallbackWrapper(PrimaryAudioOutputChangeHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
            onChange();
        }

        @Override
        public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
            onChange();
        }

        /**
         * Both add and remove ignore the arrays passed in and rescan all outputs, so the handler
         * gets the result for the whole current set.
         */
        private void onChange() {
            handler.onPrimaryOutputTypeChanged(computePrimaryOutputType());
        }
    }
}
