/*
 * Runs an engine's call sequence end to end on one set of fake devices: two cameras, a speaker and
 * a thermal status. It exercises ALLM, power queries and listeners, audio output tracking, camera
 * enumeration, an external-texture preview with a dewarp change, and binding the game service,
 * printing each result. Order matters in places. Device values are set before the calls that read
 * them, PowerUtils.Init runs before its getters, and the main looper is idled after each change so
 * callbacks print where they belong.
 */
package team.nex.appsupport;

import static com.lanleria.nexcamera.StandInCameras.FULL_HD;
import static com.lanleria.nexcamera.StandInCameras.HD;
import static com.lanleria.nexcamera.StandInCameras.VGA;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.camera2.CameraCharacteristics;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;

import com.dorvador.thermalstate.PowerUtils;
import com.lanleria.gamemode.NativeSetting;
import com.lanleria.nexcamera.CameraDevice;
import com.lanleria.nexcamera.DeviceQuery;
import com.lanleria.nexcamera.DewarpVendorTags;
import com.lanleria.nexcamera.ExternalTextureCamera;
import com.lanleria.nexcamera.StandInCameras;
import com.lanleria.rhythm.AndroidAudioManager;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowPowerManager;

import standin.GameServiceStandIn;
import team.nex.playground.IGameService;

/**
 * The game engine's part, which can't be had here: sets up a stand-in device, starts the player's
 * activity and calls each job as an engine script would, printing what comes back. It asserts
 * nothing: mvn -B -q test -Dtest=EngineExample
 */
@RunWith(RobolectricTestRunner.class)
public class EngineExample {
    /**
     * Runs everything posted to the main looper: broadcasts, device callbacks and the service
     * connection.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        // The back camera offers three sizes; the front camera also carries the float dewarp key.
        StandInCameras.add("0", CameraCharacteristics.LENS_FACING_BACK, FULL_HD, HD, VGA);
        StandInCameras.add("1", CameraCharacteristics.LENS_FACING_FRONT, FULL_HD, HD)
                .set(DewarpVendorTags.CHECK_IS_SUPPORT_FLOAT, 1);
        Activity player = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowAudioManager audio = shadowOf(player.getSystemService(AudioManager.class));
        // Added with false, so no callback fires, but the speaker is present when install later
        // reads the primary output.
        audio.addOutputDevice(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build(), false);
        ShadowPowerManager power = shadowOf(player.getSystemService(PowerManager.class));
        // Set before Init, so the first thermal reading prints LIGHT.
        power.setCurrentThermalStatus(PowerManager.THERMAL_STATUS_LIGHT);

        NativeSetting.SetALLM(player, true);
        idle();
        System.out.println("ALLM: window prefers minimal post-processing = "
                + player.getWindow().getAttributes().preferMinimalPostProcessing);

        PowerUtils powerUtils = new PowerUtils();
        // Must come before the getters, which answer zero or false until Init has run.
        powerUtils.Init(player);
        System.out.println("Power: thermal status " + powerUtils.GetCurrentThermalStatus()
                + ", headroom " + powerUtils.GetThermalHeadroom(10)
                + ", location power-save mode " + powerUtils.GetLocationPowerSaveMode()
                + ", idle " + powerUtils.IsDeviceIdle() + ", interactive " + powerUtils.IsInteractive()
                + ", power save " + powerUtils.IsPowerSaveMode()
                + ", ignoring battery optimizations " + powerUtils.isIgnoringBatteryOptimizations(player.getPackageName()));
        // Each add holds one callback; a second add would replace it.
        powerUtils.AddThermalListener(status -> System.out.println("Power: thermal status changed to " + status));
        powerUtils.AddPowerSaveModeListener(on -> System.out.println("Power: power save changed to " + on));
        // The thermal listener hears this change to SEVERE.
        power.setCurrentThermalStatus(PowerManager.THERMAL_STATUS_SEVERE);
        // The receiver reads the mode from PowerManager, so the mode is set before the broadcast
        // and the looper idled after it.
        power.setIsPowerSaveMode(true);
        player.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        idle();
        // Removed so that later steps print no power messages.
        powerUtils.RemoveThermalListener();
        powerUtils.RemovePowerSaveModeListener();

        // Returns the current primary, the speaker added earlier, and keeps reporting changes
        // through the lambda.
        int primary = new AndroidAudioManager(player).install(
                output -> System.out.println("Audio: primary output changed to " + output));
        System.out.println("Audio: primary output " + primary);
        // Delivers the report that registration itself posts.
        idle();
        // With notification on, plugging in headphones prints a change of primary output.
        audio.addOutputDevice(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADPHONES).build(), true);
        idle();

        // Both cameras are backward compatible, so both are listed.
        DeviceQuery.Init(player);
        for (int i = 0; i < DeviceQuery.deviceCount(); i++) {
            CameraDevice device = DeviceQuery.queryDevice(i);
            StringBuilder specs = new StringBuilder();
            for (int s = 0; s < device.getSpecificationCount(); s++) {
                specs.append(' ').append(describe(device.getSpecification(s)));
            }
            System.out.println("Camera " + device.deviceId + ": front " + device.isFrontFacing + ", fov " + device.fov
                    + ", default " + describe(device.getDefaultSpecification()) + ", specs" + specs);
        }

        // Per ExternalTextureCameraTest, this constructor opens the front camera, "1", which
        // carries the dewarp key.
        ExternalTextureCamera camera = new ExternalTextureCamera(player);
        camera.setPreviewSize(1280, 720);
        camera.setTargetFps(30);
        camera.openCamera();
        // Waits up to about a second (100 × 10 ms) for the camera thread to finish opening, since
        // this code never steps that thread's looper.
        for (int i = 0; i < 100 && !camera.isCameraOpened(); i++) {
            Thread.sleep(10);
        }
        System.out.println("Preview: opened " + camera.isCameraOpened() + ", texture " + camera.getTextureId()
                + ", " + camera.getRequestedWidth() + "x" + camera.getRequestedHeight() + " at " + camera.getFps()
                + " fps, sensor orientation " + camera.getSensorOrientation());
        // Activates dewarp, changes the pitch, then requests one frame so the change goes out as a
        // regen request.
        camera.SetDewarpActive(true);
        camera.SetDewarpParam("vendor.dewarp.proj.pitch", 15f);
        camera.repeatCaptureSingleFrame();
        // Gives the camera thread time to complete that frame before the applied pitch is read
        // back.
        Thread.sleep(200);
        System.out.println("Dewarp: pitch " + camera.GetDewarpParam("vendor.dewarp.proj.pitch"));
        // Closed before the service step, so the final line prints false.
        camera.close();
        System.out.println("Preview: opened " + camera.isCameraOpened());

        // setupService creates the service and runs onCreate, so the files directory below is the
        // service's own.
        GameServiceStandIn service = Robolectric.setupService(GameServiceStandIn.class);
        // Stores a fixed ANDROID_ID in the settings before the service is queried.
        Settings.Secure.putString(player.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c3a9d2b7e64");
        // Creates an empty file named after the player's package with ".model" in the service's
        // files directory before the model path is asked for.
        new File(service.getFilesDir(), player.getPackageName() + ".model").createNewFile();
        ComponentName serviceName = new ComponentName(player, GameServiceStandIn.class);
        // Makes bindService hand back this service's binder, so the connection reaches the
        // instance created above.
        shadowOf(player.getApplication()).setComponentNameAndServiceForBindService(serviceName, service.onBind(new Intent()));
        player.bindService(new Intent().setComponent(serviceName), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // Wraps the binder in the AIDL interface, which for an in-process binder is the
                // service's own stub.
                IGameService game = IGameService.Stub.asInterface(binder);
                try {
                    System.out.println("Game service: paid " + game.isPaid() + ", customer " + game.getCustomerTrackingId()
                            + ", device " + game.getDeviceTrackingId() + ", model " + game.getModelPath(player.getPackageName()));
                } catch (RemoteException e) {
                    // Rethrows unchecked, because the callback can't declare RemoteException.
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // The connection is delivered on the main looper, so without this idle nothing about the
        // service would print.
        idle();
    }

    /** Reads the spec's fields as the engine does through JNI, which ignores Java access. */
    private static String describe(CameraDevice.Specification spec) throws ReflectiveOperationException {
        // A missing spec prints as "none".
        if (spec == null) {
            return "none";
        }
        int[] values = new int[3];
        String[] names = {"width", "height", "fps"};
        for (int i = 0; i < names.length; i++) {
            // getDeclaredField finds only fields declared on Specification itself.
            Field field = CameraDevice.Specification.class.getDeclaredField(names[i]);
            // Lifts the Java access check so the values can be read whatever the fields'
            // visibility.
            field.setAccessible(true);
            values[i] = field.getInt(spec);
        }
        // Prints in the same "WxH@fps" form that DeviceQueryTest compares.
        return values[0] + "x" + values[1] + "@" + values[2];
    }
}
