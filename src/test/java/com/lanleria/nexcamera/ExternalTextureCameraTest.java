/*
 * Checks that ExternalTextureCamera, built from a context alone, prepares one target surface at
 * construction, opens the front camera by default, and puts that surface into its capture request.
 */
package com.lanleria.nexcamera;

import static com.lanleria.nexcamera.StandInCameras.HD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CameraCharacteristics;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExternalTextureCameraTest {
    @Test
    public void streamsTheFrontCameraIntoTheNativeTexture() {
        StandInCameras.add("0", CameraCharacteristics.LENS_FACING_BACK, HD);
        StandInCameras.add("1", CameraCharacteristics.LENS_FACING_FRONT, HD);

        ExternalTextureCamera camera = new ExternalTextureCamera(RuntimeEnvironment.getApplication());
        // The target surface exists right after construction, before any camera is opened.
        assertEquals(1, camera.mTargetSurfaces.size());
        Surface nativeSurface = camera.mTargetSurfaces.get(0);
        assertEquals(0, camera.getTextureId());
        camera.setPreviewSize(1280, 720);
        camera.openCamera();
        // Opening and session setup run on the camera's handler thread, so that thread's looper is
        // idled before the asserts.
        shadowOf(camera.mHandler.getLooper()).idle();

        assertTrue(camera.isCameraOpened());
        // Camera 0 faces back and camera 1 faces front, so id 1 shows the front camera was chosen.
        assertEquals("1", camera.mCamera.getId());
        assertTrue(camera.mCaptureRequest.containsTarget(nativeSurface));
        assertEquals(1280, camera.getRequestedWidth());
        camera.close();
    }
}
