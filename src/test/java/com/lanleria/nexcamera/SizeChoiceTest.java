/*
 * Pins NexCamera's size-choice rules with fixed choice arrays. The arrays are unsorted, so a right
 * answer can't come from position alone.
 */
package com.lanleria.nexcamera;

import static com.lanleria.nexcamera.StandInCameras.FULL_HD;
import static com.lanleria.nexcamera.StandInCameras.HD;
import static com.lanleria.nexcamera.StandInCameras.VGA;
import static org.junit.Assert.assertEquals;

import android.util.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SizeChoiceTest {
    private static final Size XGA = new Size(1024, 768);
    /**
     * Unsorted on purpose: VGA, XGA, Full HD, HD.
     */
    private final Size[] choices = {VGA, XGA, FULL_HD, HD};

    @Test
    public void optimalSizeIsTheSmallestSupportedBigEnough() {
        // XGA exceeds 1000x700 and is smaller than HD, yet HD wins, so XGA does not count as a
        // supported size here.
        assertEquals(HD, NexCamera.chooseOptimalSize(choices, 1000, 700, 1920, 1080, null));
    }

    @Test
    public void optimalSizeFallsBackToTheLargestSupportedWithinTheMaximum() {
        // No choice reaches 2000x1200; of the supported choices within 1280x720, HD is the
        // largest.
        assertEquals(HD, NexCamera.chooseOptimalSize(choices, 2000, 1200, 1280, 720, null));
    }

    @Test
    public void optimalSizeWithNoSupportedChoiceIsTheFirstChoice() {
        // Neither choice counts as supported, so the first one, XGA, comes back.
        assertEquals(XGA, NexCamera.chooseOptimalSize(new Size[] {XGA, new Size(800, 600)}, 640, 480, 1920, 1080, null));
    }

    @Test
    public void requestedFrameSizeIsAnExactMatchOrTheFallback() {
        // 1280x720 is an exact match; with no 1280x960, the three-argument form answers Full HD
        // here; the five-argument form answers its given 640x480 fallback.
        assertEquals(HD, NexCamera.requestFrameSize(choices, 1280, 720));
        assertEquals(FULL_HD, NexCamera.requestFrameSize(choices, 1280, 960));
        assertEquals(VGA, NexCamera.requestFrameSize(choices, 800, 600, 640, 480));
    }
}
