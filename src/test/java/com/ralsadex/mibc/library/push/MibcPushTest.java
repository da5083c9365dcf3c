package com.ralsadex.mibc.library.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Parcel;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.components.ComponentDiscoveryService;
import com.google.firebase.installations.local.PersistedInstallation;
import com.google.firebase.installations.local.PersistedInstallationEntry;
import com.ralsadex.mibc.library.push.fcmwrapper.FirebaseInstanceIdServiceWrapper;
import com.ralsadex.mibc.library.register.PushRegistrar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import loopback.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
public class MibcPushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        System.clearProperty(PushRegistrar.URL_PROPERTY);
    }

    @Test
    public void pushMessageParsesAndCrossesAParcel() throws Exception {
        Message message = new Message();
        message.parse(app, new JSONObject("{\"id\":7,\"title\":\"Hi\",\"content\":\"Body\",\"ring\":false,"
                + "\"startShowTime\":1000000000,\"activity\":\"com.ralsalia.calculator.MainActivity\","
                + "\"activityExtras\":{\"tab\":2},\"customData\":\"{\\\"k\\\":\\\"v\\\"}\",\"imgUrl\":\"http://i/p.png\","
                + "\"service\":{\"action\":\"svc\"},\"messageType\":2}"));
        assertEquals(1000000000L - TimeZone.getDefault().getRawOffset(), message.startShowTime);
        assertEquals(-1L, message.endShowTime);
        assertEquals("v", message.customData.get("k"));
        assertTrue(message.isStartService);

        Parcel parcel = Parcel.obtain();
        message.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Message copy = Message.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(Integer.valueOf(7), copy.id);
        assertEquals("Hi", copy.title);
        assertEquals(false, copy.ring);
        assertEquals(message.startShowTime, copy.startShowTime);
        assertEquals("http://i/p.png", copy.imageUrl);
        assertEquals("v", copy.customData.get("k"));
        assertEquals(Message.MESSAGETYPE_BIGPICTURESTYLE, copy.messageType);
        assertEquals(new ComponentName(app, "com.ralsalia.calculator.MainActivity"), copy.startActivityIntent.getComponent());
        assertEquals("2", copy.startActivityIntent.getStringExtra("tab"));
    }

    @Test
    public void tokenRefreshRegistersThroughPushRegistrar() throws Exception {
        FirebaseApp firebase = firebaseWithCachedToken("token-1");
        try (LoopbackServer server = new LoopbackServer()) {
            System.setProperty(PushRegistrar.URL_PROPERTY, server.url("/register"));
            FirebaseInstanceIdServiceWrapper service = Robolectric.setupService(FirebaseInstanceIdServiceWrapper.class);
            // Firebase answers getToken only off the main thread.
            Thread refresh = new Thread(service::onTokenRefresh);
            refresh.start();
            refresh.join(10000);
            String request = server.next(10);
            assertNotNull(request);
            JSONObject body = new JSONObject(request.substring("/register ".length()));
            assertEquals("token-1", body.getString("token"));
            assertEquals(firebase.getOptions().getApplicationId(), body.getString("appId"));
            assertEquals(app.getPackageName(), body.getString("package"));
        }
    }

    /**
     * The default FirebaseApp, with a token and an installation already stored, as Firebase keeps
     * them after it has once registered, so that no request leaves this machine.
     */
    private FirebaseApp firebaseWithCachedToken(String token) throws Exception {
        FirebaseOptions options = FirebaseApp.getApps(app).isEmpty()
                ? new FirebaseOptions.Builder().setApplicationId("1:123456789012:android:0123456789abcdef")
                .setApiKey("AIzaSyA-calculator-test-key-0123456789a").setProjectId("calculator-test")
                .setGcmSenderId("123456789012").build()
                : FirebaseApp.getInstance().getOptions();
        String version = String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
        Class<?> store = Class.forName("com.google.firebase.iid.Store");
        ReflectionHelpers.callInstanceMethod(store,
                ReflectionHelpers.callConstructor(store, ClassParameter.from(android.content.Context.class, app)), "saveToken",
                ClassParameter.from(String.class, ""), ClassParameter.from(String.class, options.getGcmSenderId()),
                ClassParameter.from(String.class, "*"), ClassParameter.from(String.class, token),
                ClassParameter.from(String.class, version));
        if (FirebaseApp.getApps(app).isEmpty()) {
            registerFirebaseComponents();
            FirebaseApp.initializeApp(app, options);
        }
        FirebaseApp firebase = FirebaseApp.getInstance();
        new PersistedInstallation(firebase).insertOrUpdatePersistedInstallationEntry(PersistedInstallationEntry.builder()
                .setFirebaseInstallationId("fid-1").setRegistrationStatus(PersistedInstallation.RegistrationStatus.REGISTERED)
                .setAuthToken("auth").setRefreshToken("refresh").setExpiresInSecs(TimeUnit.DAYS.toSeconds(7))
                .setTokenCreationEpochInSecs(System.currentTimeMillis() / 1000).build());
        return firebase;
    }

    /** The registrars the manifest names for Firebase's component discovery, when it names none. */
    private void registerFirebaseComponents() throws Exception {
        ComponentName discovery = new ComponentName(app, ComponentDiscoveryService.class);
        try {
            app.getPackageManager().getServiceInfo(discovery, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException missing) {
            ServiceInfo info = new ServiceInfo();
            info.packageName = app.getPackageName();
            info.name = discovery.getClassName();
            info.metaData = new Bundle();
            for (String registrar : new String[] {"com.google.firebase.iid.Registrar",
                    "com.google.firebase.installations.FirebaseInstallationsRegistrar"}) {
                info.metaData.putString("com.google.firebase.components:" + registrar,
                        "com.google.firebase.components.ComponentRegistrar");
            }
            shadowOf(app.getPackageManager()).addOrUpdateService(info);
        }
    }
}
