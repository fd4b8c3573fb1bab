/*
 * Stand-in for the game service app, which can't be had here: a Service whose binder answers
 * IGameService. It is a billing and sign-in stand-in: it answers unpaid unless a test's own call
 * to setPaid says otherwise, makes up a customer tracking id once and keeps it, gives the
 * device's ANDROID_ID as the device tracking id, and finds a package's model as
 * <files folder>/<package>.model.
 */
package standin;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.provider.Settings;

import java.io.File;
import java.util.UUID;

import team.nex.playground.IGameService;

public class GameServiceStandIn extends Service {
    private static final String CUSTOMER_TRACKING_ID = "customer_tracking_id";

    private boolean paid = false;

    /** For tests only. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IGameService.Stub() {
            @Override
            public boolean isPaid() {
                return paid;
            }

            @Override
            public String getCustomerTrackingId() {
                SharedPreferences preferences = getSharedPreferences("game_service", MODE_PRIVATE);
                String id = preferences.getString(CUSTOMER_TRACKING_ID, null);
                if (id == null) {
                    id = UUID.randomUUID().toString();
                    preferences.edit().putString(CUSTOMER_TRACKING_ID, id).apply();
                }
                return id;
            }

            @Override
            public String getDeviceTrackingId() {
                return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            }

            @Override
            public Uri getModelPath(String package_name) {
                File model = new File(getFilesDir(), package_name + ".model");
                return model.exists() ? Uri.fromFile(model) : null;
            }
        };
    }
}
