/*
 * Receives the Surface that NativeCamSurfaceTexture builds, once for each createSurface call.
 */
package com.lanleria.nexcamera;

import android.view.Surface;

public interface OnSurfaceCreateListener {
    void OnSurfaceCreated(Surface nativeSurface);
}
