/*
 * Extends NexCamera so that camera frames go to a native surface texture. Each constructor builds
 * a NativeCamSurfaceTexture at the current preview size, and its listener passes the created
 * surface to addSurface. setPreviewSize resizes the native texture before the base class applies
 * the size. close releases the texture before the base class shuts down.
 */
package com.lanleria.nexcamera;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.util.Log;
import android.view.Surface;

import com.lanleria.nexcamera.utils.RenderingPlugin;

public class ExternalTextureCamera extends NexCamera {
    NativeCamSurfaceTexture mNativeCameraSurfaceTex;

    public ExternalTextureCamera(Context context) {
        super(context);
        initNativeSufaceTexture();
    }
    public ExternalTextureCamera(Context context, boolean autoStartCaptureSession) {
        super(context, autoStartCaptureSession);
        initNativeSufaceTexture();
    }
    public int getTextureId() {
        return mNativeCameraSurfaceTex.getTextureId();
    }
    @Override
    public void setPreviewSize(int width, int height)
    {
        RenderingPlugin.setNativeSurfaceTextureSize(width, height);
        super.setPreviewSize(width, height);
    }
    public void openCamera() {
        // Opens the first front-facing camera that the base-class lookup returns.
        super.openCamera(getFirstCameraIdFacing(CameraCharacteristics.LENS_FACING_FRONT));
    }

    @Override
    public void close() {
        RenderingPlugin.releaseNativeSurfaceTexture();
        // After close, getTextureId throws NullPointerException until initNativeSufaceTexture runs
        // again.
        mNativeCameraSurfaceTex = null;


        super.close();
    }

    public void initNativeSufaceTexture() {
        mNativeCameraSurfaceTex = new NativeCamSurfaceTexture(
            new OnSurfaceCreateListener() {
                @Override
                public void OnSurfaceCreated(Surface nativeSurface) {
                    addSurface(nativeSurface);
                    Log.d(TAG,"Surface size: "+mTargetSurfaces.size());
                }
            }
        );
        // Uses the mPreviewSize the superclass constructor has already set, so the texture starts
        // at that size.
        mNativeCameraSurfaceTex.createSurface(mPreviewSize.getWidth(), mPreviewSize.getHeight(), 0);
    }
}
