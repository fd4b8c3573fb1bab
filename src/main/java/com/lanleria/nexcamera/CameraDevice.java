/*
 * Describes one camera by id, facing and horizontal field of view, and at construction lists every
 * width, height and fps combination the camera can output in YUV_420_888. The fps candidates are
 * the upper bounds of the auto-exposure target ranges. Each output size is paired with each
 * candidate whose frame period is no shorter than that size's minimum frame duration. Callers read
 * the list by index through getSpecification and getSpecificationCount, and
 * getDefaultSpecification returns the chosen default.
 */
package com.lanleria.nexcamera;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Range;
import android.util.Size;

import com.lanleria.nexcamera.utils.DewarpUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class CameraDevice
{
    public static class Specification {
        int width;
        int height;
        int fps;

        public Specification(int w, int h, int f)
        {
            width = w;
            height = h;
            fps = f;
        }
    }

    /**
     * These statics are mutable and are read only while the constructor scans, so changing them
     * affects only devices built afterwards.
     */
    public static int DEFAULT_WIDTH = 1920;
    public static int DEFAULT_HEIGHT = 1080;
    public static int DEFAULT_FPS = 30;

    public float fov = 0.0F;
    public String deviceId;
    public boolean isFrontFacing;
    int format = ImageFormat.YUV_420_888;
    private ArrayList<Specification> specifications = new ArrayList<>();
    /**
     * Stays null when the camera yields no specification at all.
     */
    private Specification defaultSpecification = null;
    private boolean isSupportDewarp = false;

    public Specification getSpecification(int i)
    {
        return specifications.get(i);
    }

    public int getSpecificationCount()
    {
        return specifications.size();
    }

    public Specification getDefaultSpecification()
    {
        return defaultSpecification;
    }

    public CameraDevice(String deviceId, boolean isFrontFacing, float fov, CameraManager manager) throws CameraAccessException
    {
        this.deviceId = deviceId;
        this.isFrontFacing = isFrontFacing;
        this.fov = fov;

        //check support dewarp
        isSupportDewarp = DewarpUtils.CheckSupportDewarp(manager, deviceId);

        //parse camera resolution data
        CameraCharacteristics characteristics = manager.getCameraCharacteristics(deviceId);
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Range<Integer>[] fpsRanges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        Size[] sizes = map.getOutputSizes(format);

        //collect available specs
        Set<Integer> availableFps = new HashSet<>();
        for (int i=0; i<fpsRanges.length; i++)
        {
            // Only the upper bound of each range is kept, and the set drops duplicates; ranges
            // [15,30] and [30,30] both give 30.
            availableFps.add(fpsRanges[i].getUpper());
        }

        for (int i=0; i<sizes.length; i++)
        {
            int width = sizes[i].getWidth();
            int height = sizes[i].getHeight();
            long minFrameDuration = map.getOutputMinFrameDuration(format, sizes[i]);
            for (Integer fps: availableFps)
            {
                // Integer division gives the frame period in nanoseconds: at 30 fps, 1000000000 /
                // 30 = 33333333, so a size whose minimum frame duration is 33333333 ns or less
                // qualifies at 30.
                if (minFrameDuration <= 1000000000 / fps)
                {
                    Specification spec = new Specification(width, height, fps);

                    if (spec.width == DEFAULT_WIDTH && spec.height == DEFAULT_HEIGHT && spec.fps == DEFAULT_FPS)
                    {
                        defaultSpecification = spec;
                    }

                    specifications.add(spec);
                }
            }
        }

        // Without a 1920x1080 at 30 match, the first collected spec becomes the default; which fps
        // it carries depends on HashSet iteration order.
        if (defaultSpecification == null && specifications.size() > 0)
        {
            defaultSpecification  = specifications.get(0);
        }
    }
}
