/*
 * Wraps a GL texture id in a SurfaceTexture with a fixed buffer size and hands a Surface over it
 * to the listener. The listener runs synchronously inside createSurface. Until createSurface has
 * run, getTextureId answers the int default, 0.
 */
package com.lanleria.nexcamera;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * Holds the surface texture that the camera streams into and the native renderer samples.
 */
public class NativeCamSurfaceTexture {
    private final OnSurfaceCreateListener mListener;
    private SurfaceTexture mSurfaceTexture;
    private int mTextureId;

    public NativeCamSurfaceTexture(OnSurfaceCreateListener listener) {
        mListener = listener;
    }

    public void createSurface(int width, int height, int textureId) {
        mTextureId = textureId;
        mSurfaceTexture = new SurfaceTexture(textureId);
        // Sets the size of the buffers that producers such as the camera queue into the texture.
        mSurfaceTexture.setDefaultBufferSize(width, height);
        mListener.OnSurfaceCreated(new Surface(mSurfaceTexture));
    }

    public int getTextureId() {
        return mTextureId;
    }
}
