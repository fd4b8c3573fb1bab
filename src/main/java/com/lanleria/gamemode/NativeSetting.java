/*
 * Asks the display pipeline for minimal post-processing on the calling activity's window, after
 * logging, for each display, whether it reports support for that mode.
 */
package com.lanleria.gamemode;

import android.app.Activity;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.util.Log;
import android.view.Display;
import android.view.Window;

public class NativeSetting {
    static final String TAG = "NativeSetting";
    public static void SetALLM(Context context, boolean mode){
        DisplayManager manager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display[] displays = manager.getDisplays();
        for (int i = 0; i <displays.length; i++) {
            Log.d(TAG, "displayId: " + displays[i].getDisplayId() + " isMinimalPostProcessingSupported: " + displays[i].isMinimalPostProcessingSupported());
        }
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        final Activity activity = (Activity) context;
        // The window change runs on the UI thread, posted there if the caller is on another
        // thread, so the setting may take effect after this method returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Window window = activity.getWindow();
                Log.d(TAG, "setPreferMinimalPostProcessing: " + mode);
                window.setPreferMinimalPostProcessing(mode);
            }
        });
    }
}
