/*
 * Checks that DeviceQuery lists only backward-compatible cameras and gives, for each one, its
 * facing, field of view, size and frame-rate specifications and default specification. It also
 * checks that DewarpUtils reads the vendor key per camera id. The expected specs follow from the
 * frame durations and AE ranges StandInCameras sets.
 */
package com.lanleria.nexcamera;

import static com.lanleria.nexcamera.StandInCameras.FULL_HD;
import static com.lanleria.nexcamera.StandInCameras.HD;
import static com.lanleria.nexcamera.StandInCameras.VGA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.hardware.camera2.CameraCharacteristics;

import com.lanleria.nexcamera.utils.DewarpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceQueryTest {
    /**
     * Flattens each spec into a "WxH@fps" string so the specs can be compared with containsAll,
     * regardless of order.
     */
    private static List<String> specs(CameraDevice device) {
        List<String> specs = new ArrayList<>();
        for (int i = 0; i < device.getSpecificationCount(); i++) {
            CameraDevice.Specification spec = device.getSpecification(i);
            specs.add(spec.width + "x" + spec.height + "@" + spec.fps);
        }
        return specs;
    }

    @Test
    public void listsTheBackwardCompatibleCamerasWithTheirSpecs() throws Exception {
        StandInCameras.add("0", CameraCharacteristics.LENS_FACING_BACK, VGA, FULL_HD);
        // Only camera 1 carries the dewarp key, with value 1.
        StandInCameras.add("1", CameraCharacteristics.LENS_FACING_FRONT, HD)
                .set(DewarpVendorTags.CHECK_IS_SUPPORT_FLOAT, 1);
        // Depth output alone makes camera 2 incompatible, so it is left out of the count.
        StandInCameras.add("2", CameraCharacteristics.LENS_FACING_BACK, VGA)
                .set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                        new int[] {CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_DEPTH_OUTPUT});

        DeviceQuery.Init(RuntimeEnvironment.getApplication());

        // Two of the three cameras are listed, which shows camera 2 was dropped.
        assertEquals(2, DeviceQuery.deviceCount());
        CameraDevice back = DeviceQuery.queryDevice(0);
        CameraDevice front = DeviceQuery.queryDevice(1);
        assertEquals("0", back.deviceId);
        assertFalse(back.isFrontFacing);
        assertTrue(front.isFrontFacing);
        // The expected value equals 2·atan((6.4 / 2) / 4) = 2·atan(0.8) ≈ 77.32 degrees, from the
        // sensor width and focal length StandInCameras sets.
        assertEquals(77.32f, back.fov, 0.01f);
        // 1920x1080 is too slow for 60 fps.
        List<String> backSpecs = specs(back);
        // VGA's 1/60 s minimum frame duration allows both 30 and 60, the upper bounds of the AE
        // ranges, while Full HD's 1/30 s allows only 30: three specs in all.
        assertEquals(3, backSpecs.size());
        assertTrue(backSpecs.containsAll(List.of("640x480@30", "640x480@60", "1920x1080@30")));
        // When 1920x1080@30 is offered, it is the default.
        CameraDevice.Specification backDefault = back.getDefaultSpecification();
        assertEquals(1920, backDefault.width);
        assertEquals(30, backDefault.fps);
        // Without 1920x1080@30 the first spec is the default.
        assertSame(front.getSpecification(0), front.getDefaultSpecification());
        // Camera 0 lacks the vendor key, so it reads as unsupported, while camera 1 has it.
        assertFalse(DewarpUtils.CheckSupportDewarp(StandInCameras.manager(), "0"));
        assertTrue(DewarpUtils.CheckSupportDewarp(StandInCameras.manager(), "1"));
    }
}
