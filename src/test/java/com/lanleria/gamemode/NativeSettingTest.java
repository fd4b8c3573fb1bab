/*
 * Checks that NativeSetting.SetALLM turns the window's preferMinimalPostProcessing attribute on
 * and then off again.
 */
package com.lanleria.gamemode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeSettingTest {
    @Test
    public void setAllmSetsTheWindowPreferenceBothWays() {
        // setup() drives the activity through create, start and resume, so it has a window whose
        // attributes can be read.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        NativeSetting.SetALLM(activity, true);
        // Idles the main looper in case the change is posted rather than applied at once.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getWindow().getAttributes().preferMinimalPostProcessing);

        NativeSetting.SetALLM(activity, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.getWindow().getAttributes().preferMinimalPostProcessing);
    }
}
