/*
 * Checks that AndroidAudioManager.install returns the primary output present at install time and
 * then calls back with the new primary after each device change. The changes are driven through
 * the shadow AudioManager's device notifications, flushed by idling the main looper.
 */
package com.lanleria.rhythm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidAudioManagerTest {
    @Test
    public void installReportsThePrimaryOutputAndEachChange() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAudioManager shadowAudio = shadowOf(context.getSystemService(AudioManager.class));
        AudioDeviceInfo speaker = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build();
        AudioDeviceInfo headphones = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADPHONES).build();
        List<Integer> changes = new ArrayList<>();

        AndroidAudioManager audio = new AndroidAudioManager(context);
        // No output device exists yet, so install answers UNKNOWN.
        assertEquals(AndroidAudioManager.AUDIO_OUTPUT_UNKNOWN, audio.install(changes::add));
        // The true flag has the shadow notify registered device callbacks; idling then delivers
        // the callback.
        shadowAudio.addOutputDevice(speaker, true);
        shadowOf(Looper.getMainLooper()).idle();
        // Plugged-in headphones become the primary output over the speaker.
        shadowAudio.addOutputDevice(headphones, true);
        shadowOf(Looper.getMainLooper()).idle();
        // Removing the headphones makes the speaker primary again.
        shadowAudio.removeOutputDevice(headphones, true);
        shadowOf(Looper.getMainLooper()).idle();

        // Registration itself reports the outputs already there: none yet.
        assertEquals(List.of(AndroidAudioManager.AUDIO_OUTPUT_UNKNOWN, AndroidAudioManager.AUDIO_OUTPUT_SPEAKER, AndroidAudioManager.AUDIO_OUTPUT_HEADPHONES,
                AndroidAudioManager.AUDIO_OUTPUT_SPEAKER), changes);
    }
}
