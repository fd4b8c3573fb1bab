/*
 * Builds and holds a process-wide list of camera descriptions. Init gets the camera service and
 * replaces the static list with the result of getCameraDevices, which keeps only cameras that
 * report the backward-compatible capability and computes each one's horizontal field of view.
 * deviceCount and queryDevice read that static list, so they see an empty list until Init has run.
 */
package com.lanleria.nexcamera;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.util.SizeF;

import java.util.ArrayList;

public class DeviceQuery {
    public static ArrayList<CameraDevice> cameraDevices = new ArrayList<>();
    public static void Init(Context context) throws CameraAccessException {
        CameraManager manager = (CameraManager)context.getSystemService(Context.CAMERA_SERVICE);
        cameraDevices = getCameraDevices(manager);
    }

    public static ArrayList<CameraDevice> getCameraDevices(CameraManager manager) throws CameraAccessException {
        ArrayList<CameraDevice> cameraDevices = new ArrayList<>();

            for (String deviceId: manager.getCameraIdList()) {
                CameraCharacteristics cc = manager.getCameraCharacteristics(deviceId);

                int[] capabilities = cc.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);

                //backward compatible capability check
                boolean isBackwardCompatible = false;
                for(int cap : capabilities) {
                    if (cap == CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE) {
                        isBackwardCompatible = true;
                    }
                }

                // Skipped cameras leave no entry, so list indices need not line up with the order
                // of camera ids.
                if (!isBackwardCompatible)
                    continue;

                boolean isFront = cc.get(CameraCharacteristics.LENS_FACING).intValue() == CameraCharacteristics.LENS_FACING_FRONT;
                float hfov = getHFOV(cc);
                cameraDevices.add(new CameraDevice(deviceId, isFront, hfov, manager));

            }

        return cameraDevices;
    }

    private static float getHFOV(CameraCharacteristics cc){
        // calc h fov
        SizeF sensorSize = cc.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
        float[] focalLengths = cc.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
        if (sensorSize != null && focalLengths != null && focalLengths.length > 0) {
            // Horizontal FOV is 2·atan(sensorWidth / (2·focal)) using the first listed focal
            // length; a 6.4 mm wide sensor at 4 mm gives 2·atan(0.8) ≈ 77.3 degrees.
            return (float)Math.toDegrees(2.0 * Math.atan(sensorSize.getWidth() / (focalLengths[0] * 2.0f)));
        }
        // Zero means the sensor size or the focal lengths were unavailable.
        return 0.0f;
    }

    public static int deviceCount()
    {
        return cameraDevices.size();
    }

    public static CameraDevice queryDevice(int i)
    {
        return cameraDevices.get(i);
    }
}
