/*
 * Declares a single-method listener, so a lambda that takes the int status can serve as one.
 */
package com.dorvador.thermalstate;

/**
 * Receives each new PowerManager.THERMAL_STATUS_* value.
 */
public interface ThermalCallback {
    void onThermalStatusChanged(int status);
}
