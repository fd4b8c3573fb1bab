/*
 * Checks how NexCamera picks camera ids from the cameras StandInCameras registers. Cameras that
 * report only depth output are skipped. Switching cycles through external, back and front and then
 * wraps. A facing with no compatible camera falls back to the first registered id, even when that
 * camera is incompatible.
 */
package com.lanleria.nexcamera;

import static com.lanleria.nexcamera.StandInCameras.HD;
import static org.junit.Assert.assertEquals;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraSelectionTest {
    @Test
    public void switchingCyclesExternalBackFrontAmongCompatibleCameras() {
        StandInCameras.add("front", CameraCharacteristics.LENS_FACING_FRONT, HD);
        StandInCameras.add("back", CameraCharacteristics.LENS_FACING_BACK, HD);
        // Overwriting the capabilities drops BACKWARD_COMPATIBLE, which is what makes this camera
        // incompatible.
        StandInCameras.add("depth", CameraCharacteristics.LENS_FACING_EXTERNAL, HD)
                .set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                        new int[] {CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_DEPTH_OUTPUT});
        StandInCameras.add("usb", CameraCharacteristics.LENS_FACING_EXTERNAL, HD);
        CameraManager manager = StandInCameras.manager();

        // With no current id, the cycle starts at the compatible external camera, usb, and skips
        // depth.
        assertEquals("usb", NexCamera.getNextCameraId(manager, null));
        assertEquals("back", NexCamera.getNextCameraId(manager, "usb"));
        assertEquals("front", NexCamera.getNextCameraId(manager, "back"));
        // The order wraps from front back to external.
        assertEquals("usb", NexCamera.getNextCameraId(manager, "front"));
    }

    @Test
    public void firstCameraFacingSkipsIncompatibleOnesAndFallsBackToTheFirstId() {
        // Registered first, so this camera is the first id, yet it is incompatible.
        StandInCameras.add("depth", CameraCharacteristics.LENS_FACING_BACK, HD)
                .set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                        new int[] {CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_DEPTH_OUTPUT});
        StandInCameras.add("back", CameraCharacteristics.LENS_FACING_BACK, HD);
        StandInCameras.add("front", CameraCharacteristics.LENS_FACING_FRONT, HD);
        NexCamera camera = new NexCamera(RuntimeEnvironment.getApplication());

        // A null facing answers back: depth also faces back and comes first, but it is skipped.
        assertEquals("back", camera.getFirstCameraIdFacing(null));
        assertEquals("front", camera.getFirstCameraIdFacing(CameraCharacteristics.LENS_FACING_FRONT));
        // No compatible camera faces external, so the first id, depth, comes back even though it
        // is incompatible.
        assertEquals("depth", camera.getFirstCameraIdFacing(CameraCharacteristics.LENS_FACING_EXTERNAL));
        camera.close();
    }
}
