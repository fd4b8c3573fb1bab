/*
 * Checks that IGameService calls reach GameServiceStandIn and come back through the generated Stub
 * and Proxy pair, so every argument and result is written to and read from Parcels. The first test
 * hides the service's stub behind a forwarding Binder to force the Proxy path; the second checks
 * asInterface's null and in-process shortcuts and the Default class's fallback answers.
 */
package team.nex.playground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.GameServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class IGameServiceTest {
    @Test
    public void everyCallCrossesTheBinderThroughProxyAndStub() throws Exception {
        GameServiceStandIn service = Robolectric.setupService(GameServiceStandIn.class);
        IBinder stub = service.onBind(new Intent());
        // Another process's binder: no local interface, so asInterface wraps it in the Proxy.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Forwarding transact sends the Proxy's parcel to the Stub's onTransact, so calls
                // and replies are marshalled both ways.
                return stub.transact(code, data, reply, flags);
            }
        };
        IGameService game = IGameService.Stub.asInterface(remote);
        File model = new File(service.getFilesDir(), "com.example.game.model");
        // The assert needs a fresh file; getModelPath below only finds a model that exists.
        assertTrue(model.createNewFile());
        // Gives getDeviceTrackingId a known value to compare.
        Settings.Secure.putString(service.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c3a9d2b7e64");

        assertFalse(game.isPaid());
        // setPaid writes the service's field directly, not over the binder; the next proxied call
        // sees it because isPaid reads the field each time.
        service.setPaid(true);
        assertTrue(game.isPaid());
        String customer = game.getCustomerTrackingId();
        assertNotNull(customer);
        // The first call stored the id in preferences, so a repeat must return it unchanged.
        assertEquals(customer, game.getCustomerTrackingId());
        assertEquals("5e1f0c3a9d2b7e64", game.getDeviceTrackingId());
        // The service looks for "<package>.model" in its files folder, which matches the file
        // created above.
        assertEquals(Uri.fromFile(model), game.getModelPath("com.example.game"));
        assertNull(game.getModelPath("com.example.other"));
    }

    @Test
    public void asInterfaceGivesNullForNullAndTheStubItselfInProcess() throws Exception {
        IBinder stub = Robolectric.setupService(GameServiceStandIn.class).onBind(new Intent());

        assertNull(IGameService.Stub.asInterface(null));
        // An in-process stub answers its own interface query, so no Proxy is built.
        assertSame(stub, IGameService.Stub.asInterface(stub));
        assertFalse(new IGameService.Default().isPaid());
        assertNull(new IGameService.Default().getModelPath("com.example.game"));
    }
}
