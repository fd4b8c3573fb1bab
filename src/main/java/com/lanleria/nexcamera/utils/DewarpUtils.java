/*
 * Both checks read the same vendor key from freshly fetched camera characteristics, so a camera
 * without the key is neither supported nor float. A CameraAccessException from the CameraManager
 * passes straight to the caller.
 */
package com.lanleria.nexcamera.utils;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;

import com.lanleria.nexcamera.DewarpVendorTags;

/**
 * Reads the camera's dewarp type: absent means no dewarp, non-zero the float kind of the vendor
 * keys, zero the int kind.
 */
public class DewarpUtils {
    /**
     * Only the key's presence counts, so a stored 0 still means supported.
     */
    public static boolean CheckSupportDewarp(CameraManager manager, String cameraId) throws CameraAccessException {
        return manager.getCameraCharacteristics(cameraId).get(DewarpVendorTags.CHECK_IS_SUPPORT_FLOAT) != null;
    }

    public static boolean isDewarpSupportFloat(CameraManager manager, String cameraId) throws CameraAccessException {
        Integer type = manager.getCameraCharacteristics(cameraId).get(DewarpVendorTags.CHECK_IS_SUPPORT_FLOAT);
        // The value 1 gives true, 0 gives false, and an absent key gives false.
        return type != null && type != 0;
    }
}
