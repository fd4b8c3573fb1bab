/*
 * Checks PowerUtils against Robolectric's shadow PowerManager. Every getter answers a zero or
 * false default until Init receives a context, and after that reflects the shadow's values. Each
 * listener kind holds one callback at a time: a new add replaces the old one, and removal stops
 * delivery. Thermal delivery is checked through the shadow's listener list. Power-save delivery is
 * checked through a real broadcast, run by idling the main looper.
 */
package com.dorvador.thermalstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PowerUtilsTest {
    /**
     * JUnit creates a fresh instance for each test, so each test takes these from its own
     * application.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Tests set device values through this shadow, and PowerUtils reads them back through the real
     * PowerManager.
     */
    private final ShadowPowerManager shadowPower = shadowOf(context.getSystemService(PowerManager.class));

    /**
     * The shadow holds non-default values before PowerUtils exists, so any zero or false read
     * before Init must come from PowerUtils itself.
     */
    @Test
    public void gettersAnswerZeroBeforeInitAndTheDeviceAfter() {
        shadowPower.setCurrentThermalStatus(PowerManager.THERMAL_STATUS_SEVERE);
        shadowPower.setLocationPowerSaveMode(PowerManager.LOCATION_MODE_GPS_DISABLED_WHEN_SCREEN_OFF);
        shadowPower.setIsDeviceIdleMode(true);
        shadowPower.setIsInteractive(true);
        shadowPower.setIsPowerSaveMode(true);
        shadowPower.setIgnoringBatteryOptimizations(context.getPackageName(), true);
        PowerUtils power = new PowerUtils();

        assertEquals(0, power.GetCurrentThermalStatus());
        assertEquals(0, power.GetLocationPowerSaveMode());
        // A delta of 0 requires the headroom to be exactly 0 before Init.
        assertEquals(0.f, power.GetThermalHeadroom(10), 0.f);
        assertFalse(power.IsDeviceIdle());
        assertFalse(power.IsInteractive());
        assertFalse(power.IsPowerSaveMode());
        assertFalse(power.isIgnoringBatteryOptimizations(context.getPackageName()));
        // A listener added before Init never reaches the PowerManager, as the empty shadow list
        // shows.
        power.AddThermalListener(status -> { });
        assertTrue(shadowPower.getThermalStatusListeners().isEmpty());

        power.Init(context);
        assertEquals(PowerManager.THERMAL_STATUS_SEVERE, power.GetCurrentThermalStatus());
        assertEquals(PowerManager.LOCATION_MODE_GPS_DISABLED_WHEN_SCREEN_OFF, power.GetLocationPowerSaveMode());
        // After Init the headroom depends on the shadow, so the call only has to return without
        // throwing.
        power.GetThermalHeadroom(10);
        assertTrue(power.IsDeviceIdle());
        assertTrue(power.IsInteractive());
        assertTrue(power.IsPowerSaveMode());
        assertTrue(power.isIgnoringBatteryOptimizations(context.getPackageName()));
    }

    @Test
    public void aSecondThermalListenerReplacesTheFirstAndRemoveSilencesIt() {
        PowerUtils power = new PowerUtils();
        power.Init(context);
        List<Integer> first = new ArrayList<>();
        List<Integer> second = new ArrayList<>();

        // Registered before the change to LIGHT, so only LIGHT reaches the first list.
        power.AddThermalListener(first::add);
        shadowPower.setCurrentThermalStatus(PowerManager.THERMAL_STATUS_LIGHT);
        // Replaces the first listener, so CRITICAL goes to the second list alone.
        power.AddThermalListener(second::add);
        shadowPower.setCurrentThermalStatus(PowerManager.THERMAL_STATUS_CRITICAL);
        // Exactly one registration remains, which shows the first listener was unregistered rather
        // than kept.
        assertEquals(1, shadowPower.getThermalStatusListeners().size());
        power.RemoveThermalListener();
        // This change comes after removal, so NONE must appear in neither list.
        shadowPower.setCurrentThermalStatus(PowerManager.THERMAL_STATUS_NONE);
        // Runs anything posted to the main looper, so a late delivery would show up in the lists
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(PowerManager.THERMAL_STATUS_LIGHT), first);
        assertEquals(List.of(PowerManager.THERMAL_STATUS_CRITICAL), second);
        assertTrue(shadowPower.getThermalStatusListeners().isEmpty());
    }

    @Test
    public void powerSaveBroadcastsReachTheLatestCallbackUntilRemoved() {
        PowerUtils power = new PowerUtils();
        power.Init(context);
        // Removing when nothing was added must not throw.
        power.RemovePowerSaveModeListener();
        List<Boolean> modes = new ArrayList<>();

        power.AddPowerSaveModeListener(mode -> { });
        // Replaces the no-op callback, so only this list records modes.
        power.AddPowerSaveModeListener(modes::add);
        // The callback reports the mode read from PowerManager and the intent carries no extra, so
        // the shadow value is set before each broadcast.
        shadowPower.setIsPowerSaveMode(true);
        context.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        // Broadcast receivers run on the main looper, so it is idled after each send.
        shadowOf(Looper.getMainLooper()).idle();
        shadowPower.setIsPowerSaveMode(false);
        context.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        power.RemovePowerSaveModeListener();
        // Sent after removal, so the list must stay at true, false.
        context.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(true, false), modes);
    }
}
