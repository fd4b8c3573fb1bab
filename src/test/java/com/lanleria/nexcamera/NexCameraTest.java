/*
 * Drives NexCamera against cameras from StandInCameras by idling or stepping its handler looper.
 * It covers preview setup with its size and fps choice and the teardown on close, refusal to open
 * without the CAMERA permission, and how a dewarp parameter change goes out as a one-off regen
 * request before the normal repeating request resumes, for both the float and the int vendor key
 * kinds.
 */
package com.lanleria.nexcamera;

import static com.lanleria.nexcamera.StandInCameras.FULL_HD;
import static com.lanleria.nexcamera.StandInCameras.HD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.util.Range;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NexCameraTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The output target for the camera; texture name 0 is enough because nothing renders from it
     * here.
     */
    private final Surface surface = new Surface(new SurfaceTexture(0));

    @Test
    public void previewStreamsToTheSurfaceAtTheClosestFpsRange() {
        // Full HD and HD are both offered, so the requested 1280x720 must be picked by size, not
        // by position.
        StandInCameras.add("0", CameraCharacteristics.LENS_FACING_BACK, FULL_HD, HD);
        NexCamera camera = new NexCamera(context, true);
        camera.addSurface(surface);
        camera.setPreviewSize(1280, 720);
        camera.setTargetFps(60);

        camera.openCamera("0");
        shadowOf(camera.mHandler.getLooper()).idle();

        assertTrue(camera.isCameraConfigSuccess());
        assertTrue(camera.isCameraOpened());
        // 90 is the sensor orientation StandInCameras gives every camera.
        assertEquals(90, camera.getSensorOrientation());
        assertEquals(1280, camera.getRequestedWidth());
        assertEquals(720, camera.getRequestedHeight());
        assertEquals(60f, camera.getFps(), 0f);
        // Of the ranges [15,30], [30,30] and [7,60], only [7,60] reaches the 60 fps target, so the
        // request carries it.
        assertEquals(new Range<>(7, 60), camera.mCaptureRequest.get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE));
        assertTrue(camera.mCaptureRequest.containsTarget(surface));

        // Close clears the session and the camera before returning, so the nulls can be asserted
        // without idling the looper.
        camera.close();
        assertFalse(camera.isCameraOpened());
        assertNull(camera.mCaptureSession);
        assertNull(camera.mCamera);
    }

    @Test
    public void withoutCameraPermissionNothingOpens() {
        StandInCameras.add("0", CameraCharacteristics.LENS_FACING_BACK, HD);
        // A host app that does not hold the CAMERA permission.
        Context host = new ContextWrapper(context) {
            @Override
            public String getPackageName() {
                return "com.example.host";
            }
        };
        // The same package-name override that denies the permission also serves as the camera
        // context.
        NexCamera camera = new NexCamera(surface, host);

        camera.openCamera("0");
        // The open attempt runs on the handler thread, so idling it shows that nothing was opened
        // or configured.
        shadowOf(camera.mHandler.getLooper()).idle();

        assertFalse(camera.isCameraConfigSuccess());
        assertFalse(camera.isCameraOpened());
        assertNull(camera.mCamera);
    }

    @Test
    public void aDewarpChangeIsSentOnceWithRegenThenAppliedAsTheCameraReports() {
        // A key value of 1 selects the float vendor keys and 0 the int ones, so these two cameras
        // exercise both paths.
        StandInCameras.add("float", CameraCharacteristics.LENS_FACING_FRONT, HD)
                .set(DewarpVendorTags.CHECK_IS_SUPPORT_FLOAT, 1);
        StandInCameras.add("int", CameraCharacteristics.LENS_FACING_FRONT, HD)
                .set(DewarpVendorTags.CHECK_IS_SUPPORT_FLOAT, 0);

        NexCamera floatCamera = captureAfterChange("float", "vendor.dewarp.in.radius", 2229.7f);
        // The float path keeps 2229.7 exactly.
        assertEquals(2229.7f, floatCamera.mCaptureRequestBuilder.get(DewarpVendorTags.FLOAT_IN_OFFSET_RADIUS), 0f);
        // The request also carries the projection fov at 110, though this test never sets it.
        assertEquals(110f, floatCamera.mCaptureRequestBuilder.get(DewarpVendorTags.FLOAT_PROJ_FOV), 0f);
        // The float camera's request has no int keys.
        assertNull(floatCamera.mCaptureRequestBuilder.get(DewarpVendorTags.INT_IN_OFFSET_RADIUS));
        // After completion, the getter returns the value applied by the regen request.
        assertEquals(2229.7f, floatCamera.GetDewarpParam("vendor.dewarp.in.radius"), 0f);

        NexCamera intCamera = captureAfterChange("int", "vendor.dewarp.in.radius", 2229.7f);
        // The int path truncates: 2229.7 becomes 2229, not the rounded 2230.
        assertEquals(Integer.valueOf(2229), intCamera.mCaptureRequestBuilder.get(DewarpVendorTags.INT_IN_OFFSET_RADIUS));
        assertEquals(Integer.valueOf(110), intCamera.mCaptureRequestBuilder.get(DewarpVendorTags.INT_PROJ_FOV));
        assertNull(intCamera.mCaptureRequestBuilder.get(DewarpVendorTags.FLOAT_IN_OFFSET_RADIUS));
    }

    /**
     * Runs the single-frame chain one step at a time on the camera's paused thread; each request
     * is the builder as it stands after the request is built. The camera comes back closed, its
     * builder as the last request left it.
     */
    private NexCamera captureAfterChange(String cameraId, String paramId, float value) {
        NexCamera camera = new NexCamera(surface, context);
        camera.openCamera(cameraId);
        ShadowLooper cameraThread = shadowOf(camera.mHandler.getLooper());
        // Lets the open and session setup finish before the thread is paused for stepping.
        cameraThread.idle();
        // Once paused, posted callbacks wait, so each step of the capture chain can be run and
        // checked in turn.
        cameraThread.pause();
        camera.SetDewarpActive(true);
        camera.SetDewarpParam(paramId, value);

        // Builds and sends the one-off request now, while its capture callbacks wait on the paused
        // looper.
        camera.repeatCaptureSingleFrame();
        // The regen request raises NEED_REGEN and IN_OFFSET_FISHEYE to 1 alongside the changed
        // parameter.
        assertEquals(Integer.valueOf(1), camera.mCaptureRequestBuilder.get(DewarpVendorTags.NEED_REGEN));
        assertEquals(Integer.valueOf(1), camera.mCaptureRequestBuilder.get(DewarpVendorTags.IN_OFFSET_FISHEYE));
        // The tag marks this as a regen request.
        assertTrue(camera.mCaptureRequestBuilder.build().getTag().toString().startsWith("regen,"));
        // The state stays QUEUING until the frame's first callback runs.
        assertEquals(NexCamera.DewarpState.QUEUING, camera.curDewarpState);

        // The frame starts, queues the next requests, and completes: the regen is applied.
        cameraThread.runOneTask();
        // The first task, the frame start, queues the next requests and returns the state to IDLE.
        assertEquals(NexCamera.DewarpState.IDLE, camera.curDewarpState);
        // The second task, completion, applies the regen and restores the normal request:
        // NEED_REGEN drops to 0 and the tag returns to "normal".
        cameraThread.runOneTask();
        assertEquals(Integer.valueOf(0), camera.mCaptureRequestBuilder.get(DewarpVendorTags.NEED_REGEN));
        assertEquals("normal", camera.mCaptureRequestBuilder.build().getTag());
        // Resumes automatic task running before close, so close does not depend on manual
        // stepping.
        cameraThread.unPause();
        camera.close();
        return camera;
    }
}
