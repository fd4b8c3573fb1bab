/*
 * Declares a single-method listener, so a caller can pass a lambda that takes the flag.
 */
package com.dorvador.thermalstate;

/**
 * Receives the power-save mode read when a power-save change is broadcast.
 */
public interface PowerSaveModeCallback {
    void onPowerSaveModeChanged(boolean isPowerSaveMode);
}
