/*
 * Stand-in for the camera hardware behind a capture session: a Robolectric shadow of
 * CameraCaptureSessionImpl. Each single capture is answered on the caller's handler with
 * onCaptureStarted and then onCaptureCompleted, as a device delivers a frame; abortCaptures drops
 * the frames not yet delivered. No image is produced.
 */
package standin;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.TotalCaptureResultBuilder;

import java.util.HashMap;
import java.util.Map;

@Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
public class CaptureSessionStandIn extends ShadowCameraCaptureSessionImpl {
    private static final long FRAME_PERIOD_NS = 33_333_333L;

    @RealObject private CameraCaptureSessionImpl session;
    private final Map<Runnable, Handler> pending = new HashMap<>();
    private long frameNumber = 0;

    @Implementation
    protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
        long frame;
        synchronized (pending) {
            frame = ++frameNumber;
        }
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                synchronized (pending) {
                    pending.remove(this);
                }
                callback.onCaptureStarted(session, request, frame * FRAME_PERIOD_NS, frame);
                callback.onCaptureCompleted(session, request, TotalCaptureResultBuilder.newBuilder().build());
            }
        };
        synchronized (pending) {
            pending.put(delivery, handler);
        }
        // A null handler throws here, unlike the platform session, which falls back to the calling
        // thread's looper; nor does this stub reject a null request or a closed session as the
        // platform does.
        handler.post(delivery);
        return (int) frame;
    }

    @Implementation
    protected void abortCaptures() {
        synchronized (pending) {
            pending.forEach((delivery, handler) -> handler.removeCallbacks(delivery));
            pending.clear();
        }
    }
}
