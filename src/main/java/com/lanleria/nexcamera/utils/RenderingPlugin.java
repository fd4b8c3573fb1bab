/*
 * Declares two static native entry points; calling either before its library is loaded throws
 * UnsatisfiedLinkError.
 */
package com.lanleria.nexcamera.utils;

/**
 * Calls into the engine's native rendering plugin, which is loaded with the NexCameraBridge
 * library.
 */
public class RenderingPlugin {
    public static native void setNativeSurfaceTextureSize(int width, int height);

    public static native void releaseNativeSurfaceTexture();
}
