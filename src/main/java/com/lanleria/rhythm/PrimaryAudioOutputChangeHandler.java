/*
 * Receives each recomputed primary output as an AUDIO_OUTPUT_* value.
 */
package com.lanleria.rhythm;

public interface PrimaryAudioOutputChangeHandler {
    void onPrimaryOutputTypeChanged(int outputType);
}
