/*
 * Declares typed camera2 keys for vendor-defined dewarp parameters. One is a characteristics key
 * read per camera. All the others are capture-request keys for the input offset, fisheye,
 * regeneration and projection settings. Several tag names are declared twice, once as Integer and
 * once as Float. The two variants are distinct keys that share one name, and each writes its value
 * with its own type, so a caller picks one variant per name.
 */
package com.lanleria.nexcamera;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;

public class DewarpVendorTags {
    /**
     * Unlike every other key here, this one is read from CameraCharacteristics once per camera
     * rather than set on capture requests.
     */
    public static final CameraCharacteristics.Key<Integer> CHECK_IS_SUPPORT_FLOAT = new CameraCharacteristics.Key<>(
            "com.amlogic.dewarp.param.preview.type", int.class);

    /**
     * Input offset keys as int values; the FLOAT_IN_OFFSET_ keys below use the same four names with
     * float values.
     */
    public static final CaptureRequest.Key<Integer> INT_IN_OFFSET_X = new CaptureRequest.Key<>(
            "com.amlogic.dewarp.param.preview.in.offset.x", int.class);
    public static final CaptureRequest.Key<Integer> INT_IN_OFFSET_Y = new CaptureRequest.Key<>(
            "com.amlogic.dewarp.param.preview.in.offset.y", int.class);
    public static final CaptureRequest.Key<Integer> INT_IN_OFFSET_FOV = new CaptureRequest.Key<>(
            "com.amlogic.dewarp.param.preview.in.offset.fov", int.class);
    public static final CaptureRequest.Key<Integer> INT_IN_OFFSET_RADIUS = new CaptureRequest.Key<>(
            "com.amlogic.dewarp.param.preview.in.offset.radius", int.class);

    /**
     * Same tag name as INT_IN_OFFSET_X, but camera2 keys compare by name and type together, so
     * this is a separate key.
     */
    public static final CaptureRequest.Key<Float> FLOAT_IN_OFFSET_X = new CaptureRequest.Key<>(
            "com.amlogic.dewarp.param.preview.in.offset.x", float.class);
    public static final CaptureRequest.Key<Float> FLOAT_IN_OFFSET_Y = new CaptureRequest.Key<>(
            "com.amlogic.dewarp.param.preview.in.offset.y", float.class);
    public static final CaptureRequest.Key<Float> FLOAT_IN_OFFSET_FOV = new CaptureRequest.Key<>(
            "com.amlogic.dewarp.param.preview.in.offset.fov", float.class);
    public static final CaptureRequest.Key<Float> FLOAT_IN_OFFSET_RADIUS = new CaptureRequest.Key<>(
            "com.amlogic.dewarp.param.preview.in.offset.radius", float.class);

    /**
     * Fisheye and regeneration exist only as Integer keys, so they need no choice of type.
     */
    public static final CaptureRequest.Key<Integer> IN_OFFSET_FISHEYE = new CaptureRequest.Key<>(
            "com.amlogic.dewarp.param.preview.in.offset.fisheye", int.class);
    public static final CaptureRequest.Key<Integer> NEED_REGEN = new CaptureRequest.Key<>(
            "com.amlogic.dewarp.param.preview.need.regen", int.class);
    /**
     * Pan and tilt as int values; FLOAT_PROJ_PAN and FLOAT_PROJ_TILT give the same names as float.
     */
    public static final CaptureRequest.Key<Integer> INT_PROJ_PAN = new CaptureRequest.Key<>(
            "com.amlogic.dewarp.param.preview.proj.pan", int.class);
    public static final CaptureRequest.Key<Integer> INT_PROJ_TILT = new CaptureRequest.Key<>(
            "com.amlogic.dewarp.param.preview.proj.tilt", int.class);

    public static final CaptureRequest.Key<Float> FLOAT_PROJ_PAN = new CaptureRequest.Key<>(
            "com.amlogic.dewarp.param.preview.proj.pan", float.class);
    public static final CaptureRequest.Key<Float> FLOAT_PROJ_TILT = new CaptureRequest.Key<>(
            "com.amlogic.dewarp.param.preview.proj.tilt", float.class);
    /**
     * Zoom, horizontal and vertical exist only as Float keys and mirror only as Integer, unlike
     * pan, tilt and the shear keys around them.
     */
    public static final CaptureRequest.Key<Float> PROJ_ZOOM = new CaptureRequest.Key<>(
            "com.amlogic.dewarp.param.preview.proj.zoom", float.class);
    public static final CaptureRequest.Key<Float> PROJ_HOR = new CaptureRequest.Key<>(
            "com.amlogic.dewarp.param.preview.proj.hor", float.class);
    public static final CaptureRequest.Key<Float> PROJ_VER = new CaptureRequest.Key<>(
            "com.amlogic.dewarp.param.preview.proj.ver", float.class);
    public static final CaptureRequest.Key<Integer> PROJ_MIRROR = new CaptureRequest.Key<>(
            "com.amlogic.dewarp.param.preview.proj.mirror", int.class);

    /**
     * Shear keys as int values; FLOAT_PROJ_SHX and FLOAT_PROJ_SHY reuse the names as float.
     */
    public static final CaptureRequest.Key<Integer> INT_PROJ_SHX = new CaptureRequest.Key<>(
            "com.amlogic.dewarp.param.preview.proj.shx", int.class);
    public static final CaptureRequest.Key<Integer> INT_PROJ_SHY = new CaptureRequest.Key<>(
            "com.amlogic.dewarp.param.preview.proj.shy", int.class);
    public static final CaptureRequest.Key<Float> FLOAT_PROJ_SHX = new CaptureRequest.Key<>(
            "com.amlogic.dewarp.param.preview.proj.shx", float.class);
    public static final CaptureRequest.Key<Float> FLOAT_PROJ_SHY = new CaptureRequest.Key<>(
            "com.amlogic.dewarp.param.preview.proj.shy", float.class);

    /**
     * Pitch, yaw, roll and fov as int values; the FLOAT_PROJ_ keys after them give the same names
     * as float.
     */
    public static final CaptureRequest.Key<Integer> INT_PROJ_PITCH = new CaptureRequest.Key<>(
            "com.amlogic.dewarp.param.preview.proj.pitch", int.class);
    public static final CaptureRequest.Key<Integer> INT_PROJ_YAW = new CaptureRequest.Key<>(
            "com.amlogic.dewarp.param.preview.proj.yaw", int.class);
    public static final CaptureRequest.Key<Integer> INT_PROJ_ROLL = new CaptureRequest.Key<>(
            "com.amlogic.dewarp.param.preview.proj.roll", int.class);
    /**
     * This projection fov is a different tag from the input-offset fov above; both come in int and
     * float forms.
     */
    public static final CaptureRequest.Key<Integer> INT_PROJ_FOV = new CaptureRequest.Key<>(
            "com.amlogic.dewarp.param.preview.proj.fov", int.class);
    public static final CaptureRequest.Key<Float> FLOAT_PROJ_PITCH = new CaptureRequest.Key<>(
            "com.amlogic.dewarp.param.preview.proj.pitch", float.class);
    public static final CaptureRequest.Key<Float> FLOAT_PROJ_YAW = new CaptureRequest.Key<>(
            "com.amlogic.dewarp.param.preview.proj.yaw", float.class);
    public static final CaptureRequest.Key<Float> FLOAT_PROJ_ROLL = new CaptureRequest.Key<>(
            "com.amlogic.dewarp.param.preview.proj.roll", float.class);
    public static final CaptureRequest.Key<Float> FLOAT_PROJ_FOV = new CaptureRequest.Key<>(
            "com.amlogic.dewarp.param.preview.proj.fov", float.class);
}
