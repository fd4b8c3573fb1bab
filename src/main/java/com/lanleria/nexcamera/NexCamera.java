/*
 * Wraps an Android camera2 device so callers can open a camera, stream frames into registered
 * surfaces, and push fisheye dewarp settings to the camera through vendor request keys. openCamera
 * starts an asynchronous open on a private handler thread, and the device callback then creates a
 * session over every registered surface. The session callback builds a preview request whose
 * frame-rate range is closest to the target, then marks the camera opened and can start a
 * repeating request. A separate single-frame loop re-queues captures from its own capture
 * callback, building each request with produceCaptureRequest, which attaches dewarp parameters
 * only after a setting has changed. The session, the dewarp map and the regen flag are shared
 * between caller threads and the handler thread through one lock object, and static helpers pick
 * sizes, frame-rate ranges and camera ids.
 */
package com.lanleria.nexcamera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import com.lanleria.nexcamera.utils.DewarpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class NexCamera {
    static final String TAG = "NexCamera";
    /**
     * Used as the fallback size when requestFrameSize finds no exact match.
     */
    public static final int MAX_PREVIEW_WIDTH = 1920;
    public static final int MAX_PREVIEW_HEIGHT = 1080;

    /**
     * Whitelist applied by chooseOptimalSize; a device size is considered only if it equals one of
     * these exactly.
     */
    public static final Size[] SUPPORT_SIZES = {
            new Size(MAX_PREVIEW_WIDTH, MAX_PREVIEW_HEIGHT),
            new Size(1280, 720),
            new Size(640, 480),
            new Size(320, 240),
    };

    /**
     * Read only in openCamera, so setPreviewSize must be called before opening to take effect.
     */
    Size mPreviewSize = new Size(MAX_PREVIEW_WIDTH, MAX_PREVIEW_HEIGHT);
    /**
     * Stays null until openCamera reaches its size lookup, so getRequestedWidth and
     * getRequestedHeight must only be called after that.
     */
    Size mCurrentSize = null;
    String mCameraId = "";
    /**
     * The same list is used to create the session in onOpened and as the request targets in
     * onConfigured, so surfaces must be added before openCamera.
     */
    final List<Surface> mTargetSurfaces = new ArrayList<>();
    final Context mCtx;
    final CameraManager mCameraManager;
    /**
     * -1 before openCamera and also when the orientation lookup fails.
     */
    int mSensorOrientation = -1;
    boolean mIsFrontFacing = false;
    /**
     * Becomes true only in onConfigured after the request is built, and close clears it; every
     * capture entry point checks it first.
     */
    private boolean mIsCameraOpened = false;
    /**
     * Reset to true at each openCamera and set false by any failure in the open, device or session
     * callbacks, so a pending open also reads true; pair it with isCameraOpened.
     */
    boolean mIsCameraConfigSuccess = true;

    /**
     * All camera callbacks and posted single-frame captures run on this thread's looper through
     * mHandler.
     */
    HandlerThread mBackgroundThread;
    Handler mHandler;
    android.hardware.camera2.CameraDevice mCamera;
    CameraCaptureSession mCaptureSession;
    /**
     * Kept after configuration and reused by produceCaptureRequest, so vendor keys and tags set on
     * it persist into later builds.
     */
    CaptureRequest.Builder mCaptureRequestBuilder;
    CaptureRequest mCaptureRequest;
    CaptureRequest appliedCaptureRequest;

    /**
     * Applied only when a session is configured, via getClosestFpsRange.
     */
    int mTargetFps = 30;
    /**
     * Upper bound of the chosen frame-rate range, not a measured rate.
     */
    float mFps = 0;
    boolean mAutoStartCapture = false;

    boolean isDewarpActive = false;
    boolean isDewarpInitialized = false;

    /**
     * Starts true so the first dewarp request carries the full parameter set; SetDewarpParam sets
     * it again and produceCaptureRequest clears it after one regen request.
     */
    boolean shouldRegen = true;

    public enum DewarpState {
        IDLE, QUEUING;
    }
    /**
     * QUEUING from the moment a regen request is built until its completion arrives in
     * onCaptureCompleted.
     */
    DewarpState curDewarpState = DewarpState.IDLE;

    boolean shouldDrainRequest = false;
    /**
     * drainSize is how far drainCount may run ahead of processCount. For example, with drainSize
     * 1, the first onCaptureStarted posts two captures (drainCount 0 to 2), and each later one
     * posts a single capture.
     */
    int drainSize = 1;
    int processCount = 0;
    int drainCount = 0;

    /**
     * Keys are the "vendor.dewarp..." names read by SetDewarpParamAccordingToSupportType; writes
     * happen under lock.
     */
    HashMap<String, Float> dewarpSetting = new HashMap<>();
    /**
     * Zero-length array used only as a monitor, guarding the session, the regen flag and the
     * dewarp map.
     */
    private final byte[] lock = new byte[0];

    static {
        // Loaded when the class initializes; DewarpApplied is bound to this library.
        System.loadLibrary("NexCameraBridge");
    }

    /**
     * Each instance starts and owns its own handler thread, which only close ends.
     */
    public NexCamera(Context context) {
        mCtx = context;
        mCameraManager = (CameraManager) mCtx.getSystemService(Context.CAMERA_SERVICE);

        mBackgroundThread = new HandlerThread("CameraBackground");
        mBackgroundThread.start();
        mHandler = new Handler(mBackgroundThread.getLooper());
    }

     public NexCamera(Surface surface, Context context) {
        this(context);
        this.mTargetSurfaces.add(surface);
    }

    public NexCamera(Context context, boolean autoStartCaptureSession) {
        this(context);
        this.mAutoStartCapture = autoStartCaptureSession;
    }

    /**
     * Only stores the size; it is used at the next openCamera.
     */
    public void setPreviewSize(int width, int height) {
        mPreviewSize = new Size(width, height);
    }

    /**
     * Takes effect at the next session configuration, not on a running session.
     */
    public void setTargetFps(int fps) {
        this.mTargetFps = fps;
    }

    public void addSurface(Surface surface) {
        this.mTargetSurfaces.add(surface);
    }

    public CameraManager getCameraManager() {
        return mCameraManager;
    }

    public int getSensorOrientation() {
        return mSensorOrientation;
    }

    /**
     * The open itself completes asynchronously through mCameraStateCallback on mHandler. The
     * orientation and size lookups below run on the caller's thread right after the open call
     * returns, whether or not the device has opened yet.
     */
    public void openCamera(String cameraId) {
        mIsCameraConfigSuccess = true;
        try {
            if (mCtx.getPackageManager().checkPermission(android.Manifest.permission.CAMERA, mCtx.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                // Open Camera
                mCameraManager.openCamera(cameraId, mCameraStateCallback, mHandler);
            } else {
                // Caught below, so a missing permission only leaves mIsCameraConfigSuccess false.
                throw new Exception("No Camera Permission");
            }

            // Request other information
            mSensorOrientation = requestSensorOrientation(mCameraManager, cameraId);
            Log.d(TAG, "Sensor Orientation: " + mSensorOrientation);
            // Matches against YUV_420_888 sizes. For example, preferred 1280x720 in the list gives
            // 1280x720, while 800x600 not in the list gives 1920x1080. A null size list throws
            // inside requestFrameSize and is caught below.
            mCurrentSize = requestFrameSize(getOutputSizes(mCameraManager, cameraId, ImageFormat.YUV_420_888), mPreviewSize.getWidth(), mPreviewSize.getHeight());
        } catch (Exception e) {
            mIsCameraConfigSuccess = false;
            e.printStackTrace();
        }
    }

    /**
     * Holds lock so a posted capture cannot run during teardown, and clears the opened flag first
     * so any capture still queued returns early. Nothing here restarts the handler thread after
     * quitSafely.
     */
    public void close() {
        try {
            synchronized (lock) {
                try {
                    mIsCameraOpened = false;
                    if (mCaptureSession != null) {
                        mCaptureSession.stopRepeating();
                        mCaptureSession.abortCaptures();
                        mCaptureSession.close();
                        mCaptureSession = null;
                    }

                    if (mCamera != null) {
                        mCamera.close();
                        mCamera = null;
                    }

                    mBackgroundThread.quitSafely();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public float getFps() {
        return mFps;
    }

    private final android.hardware.camera2.CameraDevice.StateCallback mCameraStateCallback = new android.hardware.camera2.CameraDevice.StateCallback() {
        @Override
        public void onOpened(android.hardware.camera2.CameraDevice camera) {
            // The device is stored before session creation because onConfigured builds its request
            // from mCamera.
            mCamera = camera;
            mIsFrontFacing = isCameraFrontFacing(mCamera.getId());
            Log.d(TAG, "IsFrontFacing: " + mIsFrontFacing);

            try {
                // The session is created over every registered surface, and onConfigured continues
                // the setup on mHandler.
                mCamera.createCaptureSession(mTargetSurfaces, mSessionStateCallback, mHandler);
            } catch (CameraAccessException e) {
                mIsCameraConfigSuccess = false;
                Log.d(TAG, "==== onOpened Catch Error =====");
                e.printStackTrace();
            }
        }

        @Override
        public void onDisconnected(android.hardware.camera2.CameraDevice camera) {
            mIsCameraConfigSuccess = false;
            // The device may not be stored in mCamera yet, so close() could not release it.
            camera.close();
            Log.w(TAG, "CameraDevice.StateCallback onDisconnected");
        }

        @Override
        public void onError(android.hardware.camera2.CameraDevice camera, int error) {
            mIsCameraConfigSuccess = false;
            camera.close();
            Log.e(TAG, "CameraDevice.StateCallback onError[" + error + "]");
        }
    };

    private CameraCaptureSession.StateCallback mSessionStateCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession session) {
            // The opened flag is set only at the end of this method, so capture entry points never
            // see a session without a built request.
            mCaptureSession = session;

            try {
                // Create capture request builder
                mCaptureRequestBuilder = mCamera.createCaptureRequest(android.hardware.camera2.CameraDevice.TEMPLATE_PREVIEW);
                // Each range is scored by the distance of both its ends from mTargetFps.
                Range<Integer> range = getClosestFpsRange(mTargetFps, mCameraManager, mCamera.getId());
                mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, range);
                // For example, a chosen range [15,30] reports 30.
                mFps = range.getUpper();

                // Add target surface
                for (Surface surface : mTargetSurfaces) {
                    mCaptureRequestBuilder.addTarget(surface);
                }

                // build capture request
                mCaptureRequest = mCaptureRequestBuilder.build();

                // Set after mCaptureRequest exists so startRepeatCapture, whether called here or
                // by a caller, has a request to repeat.
                mIsCameraOpened = true;
                if (mAutoStartCapture) {
                    Log.d(TAG, "mAutoStartCapture: " + mAutoStartCapture);
                    startRepeatCapture();
                }
            } catch (CameraAccessException e) {
                mIsCameraConfigSuccess = false;
                Log.d(TAG, "==== mSessionStateCallback Catch Error =====");
                e.printStackTrace();
            }
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            mIsCameraConfigSuccess = false;
            Log.e(TAG, "CameraCaptureSession.StateCallback onConfigureFailed");
        }
    };

    private final CameraCaptureSession.CaptureCallback mCaptureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
            super.onCaptureStarted(session, request, timestamp, frameNumber);
            // Every started frame, whether from the first capture or a re-posted one, advances
            // processCount, which drives the top-up loop below.
            processCount++;
            // Keep up to drainSize single-frame requests queued ahead of the processed ones
            while (drainCount - processCount < drainSize) {
                drainCount++;
                // Posted rather than captured inline. Passing this callback to capture makes each
                // new frame re-enter onCaptureStarted, so the loop sustains itself until close.
                mHandler.post(() -> {
                    if (!mIsCameraOpened) {
                        Log.d(TAG, "Camera is not opened. Please call this function after IsCameraOpened() return true");
                        return;
                    }
                    synchronized (lock) {
                        try {
                            if (mCaptureSession != null) {

                                CaptureRequest captureRequest = produceCaptureRequest();

                                try {
                                    mCaptureSession.capture(captureRequest, this, mHandler);
                                } catch (CameraAccessException e) {
                                    // Wrapped unchecked and caught by the outer catch, so a failed
                                    // capture is only printed and that posted capture is dropped.
                                    throw new RuntimeException(e);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            // Builder tags persist across builds, so the tag seen here is whatever
            // produceCaptureRequest last set. Only tags containing "regen" trigger the native
            // notification.
            Object tag = request.getTag();
            if (tag != null) {
                String str = tag.toString();

                if (str.contains("regen")) {
                    DewarpApplied();
                    curDewarpState = DewarpState.IDLE;
                    // The tag body is the build time in milliseconds. For example, "regen,1000"
                    // completed at 1250 logs 250.
                    long createRequestTime = Long.parseLong(str.replace("regen,", ""));
                    Log.d(TAG, "Time diff:" + (new Date().getTime() - createRequestTime));
                }
            }
        }
    };

    /**
     * Starts the single-frame loop: this first capture uses mCaptureCallback, whose
     * onCaptureStarted then keeps captures queued.
     */
    public void repeatCaptureSingleFrame() {
        Log.d(TAG, "repeatCaptureSingleFrame");
        if (!mIsCameraOpened) {
            Log.d(TAG, "Camera is not opened. Please call this function after IsCameraOpened() return true");
            return;
        }
        synchronized (lock) {

            shouldDrainRequest = true;

            try {
                CaptureRequest captureRequest = produceCaptureRequest();
                // CameraAccessException reaches the caller as a RuntimeException.
                mCaptureSession.capture(captureRequest, mCaptureCallback, mHandler);
            } catch (CameraAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Both callers hold lock, so reading and clearing shouldRegen cannot interleave with
     * SetDewarpParam. When dewarp is inactive, the builder is built unchanged.
     */
    public CaptureRequest produceCaptureRequest() throws CameraAccessException {

        // Only one request per batch of setting changes carries the full parameters and NEED_REGEN
        // 1; later requests send NEED_REGEN 0 with the tag "normal".
        if (isDewarpActive) {
            if (shouldRegen) {

                if (dewarpSetting != null) {
                    SetDewarpParamAccordingToSupportType();
                    long tag = new Date().getTime();
                    mCaptureRequestBuilder.setTag("regen," + tag);
                }

                curDewarpState = DewarpState.QUEUING;

                shouldRegen = false;
            } else {
                mCaptureRequestBuilder.set(DewarpVendorTags.NEED_REGEN, 0);
                mCaptureRequestBuilder.setTag("normal");
            }
        }

        return mCaptureRequestBuilder.build();
    }

    /**
     * The vendor keys come in float and int forms, and the choice is made per current camera by
     * DewarpUtils.isDewarpSupportFloat. Keys missing from the map get defaults: offsets, pan,
     * tilt, shear and angles 0; in.fov 180; radius 2229; proj.fov 110.
     */
    void SetDewarpParamAccordingToSupportType() {
        if (dewarpSetting == null)
            return;

        try {
            if (DewarpUtils.isDewarpSupportFloat(mCameraManager, mCamera.getId())) {
                mCaptureRequestBuilder.set(DewarpVendorTags.FLOAT_IN_OFFSET_X, dewarpSetting.getOrDefault("vendor.dewarp.in.offset_x", 0f));
                mCaptureRequestBuilder.set(DewarpVendorTags.FLOAT_IN_OFFSET_Y, dewarpSetting.getOrDefault("vendor.dewarp.in.offset_y", 0f));
                mCaptureRequestBuilder.set(DewarpVendorTags.FLOAT_IN_OFFSET_FOV, dewarpSetting.getOrDefault("vendor.dewarp.in.fov", 180f));
                mCaptureRequestBuilder.set(DewarpVendorTags.FLOAT_IN_OFFSET_RADIUS, dewarpSetting.getOrDefault("vendor.dewarp.in.radius", 2229f));
                mCaptureRequestBuilder.set(DewarpVendorTags.FLOAT_PROJ_PAN, dewarpSetting.getOrDefault("vendor.dewarp.proj.pan", 0f));
                mCaptureRequestBuilder.set(DewarpVendorTags.FLOAT_PROJ_TILT, dewarpSetting.getOrDefault("vendor.dewarp.proj.tilt", 0f));
                mCaptureRequestBuilder.set(DewarpVendorTags.FLOAT_PROJ_SHX, dewarpSetting.getOrDefault("vendor.dewarp.proj.shx", 0f));
                mCaptureRequestBuilder.set(DewarpVendorTags.FLOAT_PROJ_SHY, dewarpSetting.getOrDefault("vendor.dewarp.proj.shy", 0f));
                mCaptureRequestBuilder.set(DewarpVendorTags.FLOAT_PROJ_PITCH, dewarpSetting.getOrDefault("vendor.dewarp.proj.pitch", 0f));
                mCaptureRequestBuilder.set(DewarpVendorTags.FLOAT_PROJ_ROLL, dewarpSetting.getOrDefault("vendor.dewarp.proj.roll", 0f));
                mCaptureRequestBuilder.set(DewarpVendorTags.FLOAT_PROJ_YAW, dewarpSetting.getOrDefault("vendor.dewarp.proj.yaw", 0f));
                mCaptureRequestBuilder.set(DewarpVendorTags.FLOAT_PROJ_FOV, dewarpSetting.getOrDefault("vendor.dewarp.proj.fov", 110f));
                Log.d(TAG, "CaptureRequestBuilder: Set pitch " + dewarpSetting.getOrDefault("vendor.dewarp.proj.pitch", 0f));
            } else {
                // The int path truncates toward zero. For example, a pitch of 12.7 becomes 12, and
                // -3.9 becomes -3.
                mCaptureRequestBuilder.set(DewarpVendorTags.INT_IN_OFFSET_X, dewarpSetting.getOrDefault("vendor.dewarp.in.offset_x", 0f).intValue());
                mCaptureRequestBuilder.set(DewarpVendorTags.INT_IN_OFFSET_Y, dewarpSetting.getOrDefault("vendor.dewarp.in.offset_y", 0f).intValue());
                mCaptureRequestBuilder.set(DewarpVendorTags.INT_IN_OFFSET_FOV, dewarpSetting.getOrDefault("vendor.dewarp.in.fov", 180f).intValue());
                mCaptureRequestBuilder.set(DewarpVendorTags.INT_IN_OFFSET_RADIUS, dewarpSetting.getOrDefault("vendor.dewarp.in.radius", 2229f).intValue());
                mCaptureRequestBuilder.set(DewarpVendorTags.INT_PROJ_PAN, dewarpSetting.getOrDefault("vendor.dewarp.proj.pan", 0f).intValue());
                mCaptureRequestBuilder.set(DewarpVendorTags.INT_PROJ_TILT, dewarpSetting.getOrDefault("vendor.dewarp.proj.tilt", 0f).intValue());
                mCaptureRequestBuilder.set(DewarpVendorTags.INT_PROJ_SHX, dewarpSetting.getOrDefault("vendor.dewarp.proj.shx", 0f).intValue());
                mCaptureRequestBuilder.set(DewarpVendorTags.INT_PROJ_SHY, dewarpSetting.getOrDefault("vendor.dewarp.proj.shy", 0f).intValue());
                mCaptureRequestBuilder.set(DewarpVendorTags.INT_PROJ_PITCH, dewarpSetting.getOrDefault("vendor.dewarp.proj.pitch", 0f).intValue());
                mCaptureRequestBuilder.set(DewarpVendorTags.INT_PROJ_ROLL, dewarpSetting.getOrDefault("vendor.dewarp.proj.roll", 0f).intValue());
                mCaptureRequestBuilder.set(DewarpVendorTags.INT_PROJ_YAW, dewarpSetting.getOrDefault("vendor.dewarp.proj.yaw", 0f).intValue());
                mCaptureRequestBuilder.set(DewarpVendorTags.INT_PROJ_FOV, dewarpSetting.getOrDefault("vendor.dewarp.proj.fov", 110f).intValue());
                Log.d(TAG, "CaptureRequestBuilder: Set pitch " + dewarpSetting.getOrDefault("vendor.dewarp.proj.pitch", 0f));
            }

            // These three keys are written as floats on both paths, and mirror is always an int,
            // with defaults of 1 and 0.
            mCaptureRequestBuilder.set(DewarpVendorTags.PROJ_VER, dewarpSetting.getOrDefault("vendor.dewarp.proj.strength_ver", 1f));
            mCaptureRequestBuilder.set(DewarpVendorTags.PROJ_HOR, dewarpSetting.getOrDefault("vendor.dewarp.proj.strength_hor", 1f));
            mCaptureRequestBuilder.set(DewarpVendorTags.PROJ_ZOOM, dewarpSetting.getOrDefault("vendor.dewarp.proj.zoom", 1f));
            mCaptureRequestBuilder.set(DewarpVendorTags.PROJ_MIRROR, dewarpSetting.getOrDefault("vendor.dewarp.proj.mirror", 0f).intValue());
        } catch (CameraAccessException e) {
            // Turns an access failure into an unchecked exception for produceCaptureRequest's
            // caller.
            throw new RuntimeException(e);
        }

        // Written on every regen request, after the type-specific keys.
        mCaptureRequestBuilder.set(DewarpVendorTags.IN_OFFSET_FISHEYE, 1);
        mCaptureRequestBuilder.set(DewarpVendorTags.NEED_REGEN, 1);
    }

    /**
     * Repeats the request built in onConfigured, which carries no dewarp keys. No capture callback
     * is passed, so onCaptureCompleted never runs for these frames.
     */
    public void startRepeatCapture() {
        Log.d(TAG, "startRepeatCapture");
        if (!mIsCameraOpened) {
            Log.d(TAG, "Camera is not opened. Please call this function after isCameraOpened() return true");
            return;
        }
        try {
            if (mCaptureSession != null && mCaptureRequest != null) {
                mCaptureSession.setRepeatingRequest(mCaptureRequest, null, mHandler);
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    public int getRequestedWidth() {
        // mCurrentSize is the size chosen in openCamera, not necessarily the size set by
        // setPreviewSize.
        return mCurrentSize.getWidth();
    }

    public int getRequestedHeight() {
        return mCurrentSize.getHeight();
    }

    public boolean isCameraOpened() {
        return mIsCameraOpened;
    }

    public boolean isCameraConfigSuccess() {
        return mIsCameraConfigSuccess;
    }

    /**
     * Exact width and height match only, otherwise the fallback, which is not checked against
     * choices. choices must be non-null.
     */
    public static Size requestFrameSize(Size[] choices, int preferredWidth, int preferredHeight,
                                        int fallbackWidth, int fallbackHeight) {
        Size suggestedSize = new Size(fallbackWidth, fallbackHeight);

        for (Size option : choices) {
            if (option.getWidth() == preferredWidth && option.getHeight() == preferredHeight) {
                suggestedSize = new Size(preferredWidth, preferredHeight);
                break;
            }
        }
        return suggestedSize;
    }

    public static Size requestFrameSize(Size[] choices, int preferredWidth, int preferredHeight) {
        return requestFrameSize(choices, preferredWidth, preferredHeight, MAX_PREVIEW_WIDTH, MAX_PREVIEW_HEIGHT);
    }

    /**
     * Only whitelisted sizes within maxWidth and maxHeight are bucketed. For example, with a view
     * of 1000x700 and a max of 1920x1080, both 1920x1080 and 1280x720 go to bigEnough and 640x480
     * to notBigEnough, while 800x600 is skipped. The ordering comes from CompareSizesByArea.
     */
    public static Size chooseOptimalSize(Size[] choices,
                                         int textureViewWidth, int textureViewHeight, int maxWidth, int maxHeight,
                                         Size aspectRatio) {
        // Collect the supported resolutions that are at least as big as the preview Surface
        List<Size> bigEnough = new ArrayList<>();
        // Collect the supported resolutions that are smaller than the preview Surface
        List<Size> notBigEnough = new ArrayList<>();

        for (Size option : choices) {
            boolean isSupport = false;
            for (int i = 0; i < SUPPORT_SIZES.length; i++) {
                if (option.getWidth() == SUPPORT_SIZES[i].getWidth() && option.getHeight() == SUPPORT_SIZES[i].getHeight()) {
                    isSupport = true;
                    break;
                }
            }
            if (isSupport) {
                if (option.getWidth() <= maxWidth && option.getHeight() <= maxHeight) {
                    if (option.getWidth() >= textureViewWidth && option.getHeight() >= textureViewHeight) {
                        bigEnough.add(option);
                    } else {
                        notBigEnough.add(option);
                    }
                }
            }
        }

        // Pick the smallest of those big enough. If there is no one big enough, pick the
        // largest of those not big enough.
        if (bigEnough.size() > 0) {
            return Collections.min(bigEnough, new CompareSizesByArea());
        } else if (notBigEnough.size() > 0) {
            return Collections.max(notBigEnough, new CompareSizesByArea());
        } else {
            Log.e(TAG, "Couldn't find any suitable preview size");
            // Reached when no choice is both whitelisted and within the max; an empty choices
            // array throws here.
            return choices[0];
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //                                  C A M E R A   U T I L S                                  //
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public String getFirstCameraIdFacing(Integer facing) {
        String chosenCameraId = null;
        if (facing == null) facing = CameraCharacteristics.LENS_FACING_BACK;

        try {
            String[] cameraIds = mCameraManager.getCameraIdList();
            if (cameraIds.length == 0) {
                Log.d(TAG, "No camera found");
                return chosenCameraId;
            }

            for (String cameraId : cameraIds) {
                CameraCharacteristics cameraCharacteristics = mCameraManager.getCameraCharacteristics(cameraId);
                // The capabilities array is scanned per camera before facing is compared, so a
                // matching facing alone is not enough.
                if (Arrays.stream(cameraCharacteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES))
                        .anyMatch(x -> (x == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE))) {
                    if (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING).equals(facing)) {
                        return cameraId;
                    }
                }
            }
            Log.d(TAG, "No camera match facing: " + facing + ". Fallback to the first cameraId: " + cameraIds[0]);
            chosenCameraId = cameraIds[0];
        } catch (CameraAccessException e) {
            Log.e(TAG, "getFirstCameraIdFacing: " + e.getMessage());
        }
        return chosenCameraId;
    }

    /**
     * Unboxes LENS_FACING for the comparison, and returns false when characteristics cannot be
     * read.
     */
    public boolean isCameraFrontFacing(String cameraId) {
        try {
            return mCameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT;
        } catch (CameraAccessException e) {
            Log.e(TAG, "isCameraFrontFacing: " + e.getMessage());
        }
        return false;
    }

    /**
     * Marks regen under the same lock produceCaptureRequest runs in, so the next produced request
     * sends the whole map, not only this key.
     */
    public void SetDewarpParam(String paramId, Float value) {
        synchronized (lock) {
            shouldRegen = true;

            dewarpSetting.put(paramId, value);
        }
    }

    public float GetDewarpParam(String paramId) {
        // The key must have been set before; for an absent key, get returns null, and unboxing it
        // to float throws NullPointerException.
        return dewarpSetting.get(paramId);
    }

    /**
     * Affects only single-frame requests built afterwards by produceCaptureRequest, not the
     * repeating request.
     */
    public void SetDewarpActive(boolean active) {
        isDewarpActive = active;
    }

    /**
     * Called on the handler thread from onCaptureCompleted once a regen request completes.
     */
    public static native void DewarpApplied();

    /**
     * Keeps the range with the smallest upper bound of at least 10, and falls back to ranges[0].
     * For example, [7,15], [15,30] and [30,30] give [7,15]. A range with an upper bound of at
     * least 10000 is first replaced by a fixed range of lower/1000, so [15000,30000] gives
     * [15,15].
     */
    private static Range<Integer> getRange(CameraManager cameraManager, String id) {
        try {
            Range<Integer> result = null;
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
            Range<Integer>[] ranges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            for (Range<Integer> range : ranges) {
                int upper = range.getUpper();

                if (upper >= 10000) {
                    if (result == null || upper < result.getUpper().intValue()) {
                        result = new Range<>(range.getLower() / 1000, range.getLower() / 1000);
                        Log.e("result fps :", "" + range);
                    }
                }
                if (upper >= 10) {
                    if (result == null || upper < result.getUpper().intValue()) {
                        result = range;
                        Log.e("result fps :", "" + range);
                    }
                }
            }
            if (result == null) {
                result = ranges[0];
                Log.e("result in range[0] is :", "" + result);
            }
            return result;
        } catch (CameraAccessException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when the characteristics cannot be read.
     */
    public static Size[] getOutputSizes(CameraManager cameraManager, String id, int format) {
        try {
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            return map.getOutputSizes(format);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Ties keep the earlier range. For example, [15,30] scores 450 and [30,30] scores 900, giving
     * [30,30]. Returns null when no ranges are reported or access fails.
     */
    private static Range<Integer> getMaxRange(CameraManager cameraManager, String id) {
        try {
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
            Range<Integer>[] ranges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            if (ranges != null && ranges.length > 0) {
                // Pick the range with the largest lower * upper product
                Range<Integer> maxFps = ranges[0];
                for (Range<Integer> range : ranges) {
                    if (maxFps.getLower() * maxFps.getUpper() < range.getLower() * range.getUpper()) {
                        maxFps = range;
                        Log.e(TAG, "maxFps = " + maxFps);
                    }
                }
                return maxFps;
            } else {
                return null;
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Ties keep the earlier range. For example, with a target of 25, [15,30] scores 10+5=15 and
     * [24,24] scores 1+1=2, so [24,24] wins. Returns null when no ranges are reported or access
     * fails.
     */
    private static Range<Integer> getClosestFpsRange(int targetFps, CameraManager cameraManager, String id) {
        try {
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
            Range<Integer>[] ranges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            if (ranges != null && ranges.length > 0) {
                // Default
                Range<Integer> closestFps = ranges[0];
                int closestDifference = Math.abs(closestFps.getUpper() - targetFps) + Math.abs(closestFps.getLower() - targetFps);

                for (Range<Integer> range : ranges) {
                    int currentDifference = Math.abs(range.getUpper() - targetFps) + Math.abs(range.getLower() - targetFps);
                    if (currentDifference < closestDifference) {
                        closestDifference = currentDifference;
                        closestFps = range;
                    }
                }

                Log.d(TAG, "Closest Fps: " + closestFps);
                return closestFps;
            } else {
                return null;
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns -1 when the characteristics cannot be read.
     */
    public static int requestSensorOrientation(CameraManager cameraManager, String id) {
        try {
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
            return characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return -1;
    }

    // Camera Utils
    public static List<String> filterCompatibleCameras(CameraManager cameraManager, String[] cameraIds) {
        List<String> strings = new ArrayList<>();

        try {
            for (String cameraId : cameraIds) {
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
                for (int capability : cameraCharacteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)) {
                    if (capability == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE) {
                        strings.add(cameraId);
                    }
                }
            }
        } catch (CameraAccessException e) {
            Log.e(TAG, "filterCompatibleCameras: " + e.getMessage());
        }

        return strings;
    }

    /**
     * Unboxes LENS_FACING to compare with desiredFacing. Like the filter above, it returns the ids
     * found before any access failure.
     */
    public static List<String> filterCameraIdsFacing(CameraManager cameraManager, List<String> cameraIds, int desiredFacing) {
        List<String> strings = new ArrayList<>();

        try {
            for (String cameraId : cameraIds) {
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
                if (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) == desiredFacing) {
                    strings.add(cameraId);
                }
            }
        } catch (CameraAccessException e) {
            Log.e(TAG, "filterCameraIdsFacing: " + e.getMessage());
        }
        return strings;
    }

    /**
     * Cycles through all external cameras, then the first back camera, then the first front
     * camera. For example, with the order [5, 0, 1], current id "0" gives "1" and "1" wraps to
     * "5". An id outside the list, such as a second back camera, gives "5". Returns null if no
     * compatible camera exists or access fails.
     */
    public static String getNextCameraId(CameraManager cameraManager, String curCameraId) {
        String nextCameraId = null;

        try {
            List<String> cameraIds = filterCompatibleCameras(cameraManager, cameraManager.getCameraIdList());

            List<String> backCameraIds = filterCameraIdsFacing(cameraManager, cameraIds, CameraCharacteristics.LENS_FACING_BACK);
            List<String> frontCameraIds = filterCameraIdsFacing(cameraManager, cameraIds, CameraCharacteristics.LENS_FACING_FRONT);
            List<String> externalCameraIds = filterCameraIdsFacing(cameraManager, cameraIds, CameraCharacteristics.LENS_FACING_EXTERNAL);

            // Re-order the cameraIds; this order corresponds to the camera switching order:
            // if existing, first goes the external camera(s), then back, then front facing
            cameraIds = new ArrayList<>(externalCameraIds);
            if (!backCameraIds.isEmpty()) {
                cameraIds.add(backCameraIds.get(0));
            }
            if (!frontCameraIds.isEmpty()) {
                cameraIds.add(frontCameraIds.get(0));
            }

            int curCameraIdIndex = cameraIds.indexOf(curCameraId);

            // If current camera cannot be found in our list of cameras, we simply return the first available
            if (curCameraIdIndex == -1) {
                if (!cameraIds.isEmpty()) nextCameraId = cameraIds.get(0);
            } else {
                // Get the next camera Id cyclically
                if (!cameraIds.isEmpty()) {
                    nextCameraId = cameraIds.get((curCameraIdIndex + 1) % cameraIds.size());
                }
            }
        } catch (CameraAccessException e) {
            Log.e(TAG, "getNextCameraId: " + e.getMessage());
        }

        return nextCameraId;
    }
}
