/*
 * Registers fake cameras with Robolectric's shadow CameraManager, so code under test finds them
 * through the real CameraManager API. Each add call builds a full characteristics set and returns
 * its shadow, so a test can overwrite or add keys afterwards. Because the shadow wraps the very
 * characteristics object already registered, later set calls are seen by every reader.
 */
package com.lanleria.nexcamera;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Range;
import android.util.Size;
import android.util.SizeF;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/**
 * Adds cameras to Robolectric's camera service: backward compatible, sensor 6.4 x 4.8 mm behind a
 * 4 mm lens, oriented 90, AE ranges [15,30], [30,30] and [7,60]; sizes wider than 1280 reach 30
 * fps, the others 60.
 */
public final class StandInCameras {
    public static final Size FULL_HD = new Size(1920, 1080);
    public static final Size HD = new Size(1280, 720);
    public static final Size VGA = new Size(640, 480);

    private StandInCameras() {}

    /**
     * Returns the same service that code under test reads cameras from.
     */
    public static CameraManager manager() {
        return RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
    }

    /**
     * The suppression covers the raw Range array, which Java can't create with a generic type.
     */
    @SuppressWarnings("unchecked")
    public static ShadowCameraCharacteristics add(String id, int facing, Size... sizes) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics camera = shadowOf(characteristics);
        // Marks the camera as usable for preview; tests overwrite this key with depth output to
        // make a camera incompatible.
        camera.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[] {CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        camera.set(CameraCharacteristics.LENS_FACING, facing);
        camera.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        camera.set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF(6.4f, 4.8f));
        camera.set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[] {4f});
        camera.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES,
                new Range[] {new Range<>(15, 30), new Range<>(30, 30), new Range<>(7, 60)});
        // The sizes passed in become the camera's YUV outputs and decide its frame rates.
        camera.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, streams(sizes));
        shadowOf(manager()).addCamera(id, characteristics);
        // Keys set through this shadow after registration still reach readers, because it wraps
        // the registered object.
        return camera;
    }

    /**
     * Builds one YUV_420_888 output for each size, plus the extra config, with a minimum frame
     * duration for each YUV size.
     */
    private static StreamConfigurationMap streams(Size... sizes) {
        // The map requires an implementation-defined output besides the YUV ones.
        StreamConfiguration[] configs = new StreamConfiguration[sizes.length + 1];
        // Sized to the YUV outputs only, so the extra config has no frame duration.
        StreamConfigurationDuration[] minFrameDurations = new StreamConfigurationDuration[sizes.length];
        // Fills the last slot, index sizes.length, after the YUV ones.
        configs[sizes.length] = new StreamConfiguration(ImageFormat.PRIVATE, 1, 1, false);
        for (int i = 0; i < sizes.length; i++) {
            int w = sizes[i].getWidth();
            int h = sizes[i].getHeight();
            configs[i] = new StreamConfiguration(ImageFormat.YUV_420_888, w, h, false);
            // A strict bound: 1920 wide gets 1e9/30 ≈ 33,333,333 ns (30 fps), while 1280 itself
            // gets 1e9/60 ≈ 16,666,666 ns (60 fps).
            minFrameDurations[i] = new StreamConfigurationDuration(ImageFormat.YUV_420_888, w, h,
                    w > 1280 ? 1000000000L / 30 : 1000000000L / 60);
        }
        // Only output configurations and minimum frame durations are supplied; the stall durations
        // are empty and the other arrays null.
        return new StreamConfigurationMap(configs, minFrameDurations, new StreamConfigurationDuration[0],
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, false);
    }
}
