/*
 * Wraps the system PowerManager so callers can read thermal, idle, interactive and power-save
 * state, and subscribe to thermal-status and power-save-mode changes. Init must run first, because
 * it stores the Context and looks up the PowerManager. Until then every getter returns its
 * fallback (0, 0.f or false) and both Add methods do nothing. Each kind of listener is held one at
 * a time in a field, so adding a new one first removes the previous one. The Remove methods use
 * those same fields to unregister.
 */
package com.dorvador.thermalstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

public class PowerUtils {
    private PowerManager powerManager;

    /**
     * Holds the single platform listener currently registered; null means none, and both thermal
     * methods check it before unregistering.
     */
    private PowerManager.OnThermalStatusChangedListener thermalStatusCallback = null;
    private PowerSaveModeCallback powerSaveModeCallback = null;
    /**
     * Kept from Init because the power-save receiver is registered and later unregistered through
     * this same Context.
     */
    private Context context;

    private BroadcastReceiver powerSaverChangeReceiver;

    public void Init(Context context){
        this.context = context;
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    public void AddThermalListener(ThermalCallback callback) {
        if (powerManager != null) {
            if (thermalStatusCallback != null) {
                powerManager.removeThermalStatusListener(thermalStatusCallback);
                thermalStatusCallback = null;
            }
            // The caller's callback is wrapped in a platform listener, and this exact object is
            // kept so removeThermalStatusListener can be given it later.
            thermalStatusCallback = new PowerManager.OnThermalStatusChangedListener() {
                @Override
                public void onThermalStatusChanged(int status) {
                    callback.onThermalStatusChanged(status);
                }
            };
            powerManager.addThermalStatusListener(thermalStatusCallback);
        }
    }

    public void RemoveThermalListener() {
        if (powerManager != null) {
            if (thermalStatusCallback != null) {
                powerManager.removeThermalStatusListener(thermalStatusCallback);
                thermalStatusCallback = null;
            }
        }
    }

    public void AddPowerSaveModeListener(PowerSaveModeCallback callback) {
        if (powerManager != null) {
            // Only one receiver is held. The old one is unregistered first, because replacing
            // the field would lose the only reference needed to remove it.
            RemovePowerSaveModeListener();
            powerSaveModeCallback = callback;

            powerSaverChangeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The mode is read fresh from PowerManager rather than from the Intent, and
                    // the callback is whatever the field holds when the broadcast arrives.
                    powerSaveModeCallback.onPowerSaveModeChanged(powerManager.isPowerSaveMode());
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
            context.registerReceiver(powerSaverChangeReceiver, filter);
        }
    }

    public void RemovePowerSaveModeListener() {
        // The callback field doubles as the marker that a receiver is registered, so a repeated
        // call, or one before any Add, never reaches unregisterReceiver, which throws for a
        // receiver that is not registered.
        if (powerSaveModeCallback != null) {
            context.unregisterReceiver(powerSaverChangeReceiver);
            powerSaveModeCallback = null;
        }
    }

    public int GetCurrentThermalStatus() {
        if (powerManager != null) {
            return powerManager.getCurrentThermalStatus();
        }

        // 0 equals PowerManager.THERMAL_STATUS_NONE, so an instance without a PowerManager reports
        // that status.
        return 0;
    }

    public int GetLocationPowerSaveMode() {
        if (powerManager != null) {
            return powerManager.getLocationPowerSaveMode();
        }

        // 0 equals PowerManager.LOCATION_MODE_NO_CHANGE.
        return 0;
    }

    /**
     * forecastSeconds is passed straight through; without a PowerManager the headroom is reported
     * as 0.
     */
    public float GetThermalHeadroom(int forecastSeconds) {
        if (powerManager != null) {
            return powerManager.getThermalHeadroom(forecastSeconds);
        }

        return 0.f;
    }

    public boolean IsDeviceIdle() {
        if (powerManager != null) {
            return powerManager.isDeviceIdleMode();
        }

        return false;
    }

    public boolean isIgnoringBatteryOptimizations(String packageName) {
        if (powerManager != null) {
            return powerManager.isIgnoringBatteryOptimizations(packageName);
        }

        return false;
    }

    public boolean IsInteractive() {
        if (powerManager != null) {
            return powerManager.isInteractive();
        }

        return false;
    }

    public boolean IsPowerSaveMode() {
        if (powerManager != null) {
            return powerManager.isPowerSaveMode();
        }

        return false;
    }
}
