package com.beltara.hoood.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.beltara.hoood.BeltaraContextProvider;
import com.beltara.hoood.BeltaraHoood;
import com.beltara.hoood.notifications.BeltaraFcmReceiver;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BeltaraRebootReceiverTest.ShadowPlayServices.class, BeltaraRebootReceiverTest.ShadowLocationServices.class})
public class BeltaraRebootReceiverTest {

    /** A device with Play services: the test's location services keep the geofences they are given. */
    @Implements(GoogleApiAvailability.class)
    public static class ShadowPlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Implements(LocationServices.class)
    public static class ShadowLocationServices {
        static final List<Geofence> registered = new ArrayList<>();

        @Implementation
        protected static GeofencingClient getGeofencingClient(Context context) {
            return (GeofencingClient) Proxy.newProxyInstance(GeofencingClient.class.getClassLoader(),
                    new Class<?>[]{GeofencingClient.class}, (proxy, method, args) -> {
                        if (method.getName().equals("addGeofences")) {
                            registered.addAll(((GeofencingRequest) args[0]).getGeofences());
                        } else if (method.getName().equals("removeGeofences") && args[0] instanceof List) {
                            registered.removeIf(g -> ((List<?>) args[0]).contains(g.getRequestId()));
                        }
                        return Tasks.forResult(null);
                    });
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.setupContentProvider(BeltaraContextProvider.class, "com.ralsalia.calculator.BeltaraContextProvider");
        BeltaraHoood.push().geofence();
        ShadowLocationServices.registered.clear();
    }

    private void deliver(String geofences) {
        RemoteMessage message = new RemoteMessage.Builder("100000000001@fcm.googleapis.com")
                .addData("notification", "{\"gl\":" + geofences + "}")
                .build();
        Robolectric.buildService(BeltaraFcmReceiver.class).create().get().onMessageReceived(message);
    }

    @Test
    public void rebootRestoresTheStoredGeofences() {
        deliver("[{\"id\":\"office\",\"c\":[\"45.25, 19.84\"],\"r\":150,\"ed\":86400000,\"p\":[\"floor-2\"]},"
                + "{\"id\":\"shop\",\"c\":[\"45.3,19.9\"],\"r\":50,\"ed\":3600000}]");
        // An entry without coordinates takes the geofence away.
        deliver("[{\"id\":\"shop\"}]");
        assertEquals(1, ShadowLocationServices.registered.size());

        ShadowLocationServices.registered.clear();
        new BeltaraRebootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertEquals(1, ShadowLocationServices.registered.size());
        Geofence office = ShadowLocationServices.registered.get(0);
        assertEquals("office", office.getRequestId());
        assertEquals(45.25, office.getLatitude(), 1e-9);
        assertEquals(19.84, office.getLongitude(), 1e-9);
        assertEquals(150f, office.getRadius(), 0f);
    }
}
