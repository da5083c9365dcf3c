package com.ralsalia.calculator.cc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsalia.calculator.ProcessStart;
import com.ralsalia.calculator.R;
import com.ralsalia.calculator.activity.MainActivity;
import com.ralsalia.calculator.cc.util.PreferenceUtils;
import com.ralsalia.calculator.dialog.GuideDialog;
import com.ralsalia.calculator.dialog.OperateDialog;
import com.ralsalia.calculator.dialog.UpdateDialog;
import com.ralsalia.calculator.view.banner.BGABanner;

import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Cloud control as MainActivity (and CalculatorFragment) use it, against a config server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class CloudControlDialogsTest {
    private static final String STORE = "market://details?id=com.ralsalia.calculator";
    private ConfigServer server;
    private Application app;
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new ConfigServer();
        app = RuntimeEnvironment.getApplication();
        ConfigServer.connectWifi(app);
    }

    @After
    public void tearDown() {
        for (ActivityController<MainActivity> controller : started) {
            controller.get().finish();
            controller.pause().stop().destroy();
        }
        server.close();
    }

    @Test
    public void mainActivityPostsTheDeviceAndShowsTheStoredUpdateOnItsNextStart() throws Exception {
        server.reply(200, "{\"SoftwareUg\":{\"Enabled\":true,\"UgType\":{\"Normal\":true},\"VersionCode\":2}}");
        MainActivity first = start();
        String[] post = server.awaitPost();
        assertEquals("/config/" + Locale.getDefault().getCountry(), post[0]);
        JSONObject body = new JSONObject(post[1]);
        assertEquals(Build.BRAND, body.getJSONObject("Device").getString("Brand"));
        assertEquals(Build.VERSION.SDK_INT, body.getJSONObject("Device").getInt("AndroidSDK"));
        assertEquals("com.ralsalia.calculator", body.getJSONObject("AS").getString("PackageName"));
        assertEquals(1, body.getJSONObject("AS").getLong("VersionCode"));
        assertTrue(body.getJSONObject("Display").getInt("WidthPixels") > 0);
        assertTrue(body.getJSONObject("CPU").has("Core"));
        assertTrue(body.getJSONObject("Memory").has("RAM"));
        // The reply was stored; this start read the config before it arrived.
        idle(600);
        assertNull(shown(UpdateDialog.class));
        first.finish();

        // A failed fetch keeps the stored config.
        String stored = PreferenceUtils.getFMCC();
        server.reply(500, "{\"SoftwareUg\":{\"Enabled\":false}}");
        CloudControl.update(app);
        server.awaitPost();
        Thread.sleep(300);
        assertEquals(stored, PreferenceUtils.getFMCC());

        server.reply(200, stored);
        MainActivity main = startMain();
        Dialog dialog = shown(UpdateDialog.class);
        assertTrue(dialog.findViewById(R.id.txt_cancel).isShown());
        dialog.findViewById(R.id.txt_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(STORE, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void updateDialogFollowsEachUpType() throws Exception {
        // Not newer than the installed version: no dialog.
        MainActivity main = startWithStored("{\"SoftwareUg\":{\"Enabled\":true,\"UgType\":{\"Normal\":true},\"VersionCode\":1}}");
        assertNull(shown(UpdateDialog.class));
        main.finish();

        // Ignore (2): cancel remembers it, and the next start shows nothing.
        String ignore = "{\"SoftwareUg\":{\"Enabled\":true,\"UgType\":{\"Ignore\":true},\"VersionCode\":5}}";
        main = startWithStored(ignore);
        Dialog ignored = shown(UpdateDialog.class);
        ignored.findViewById(R.id.txt_cancel).performClick();
        assertFalse(ignored.isShowing());
        assertTrue(PreferenceUtils.isUpdateIgnore());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        main.finish();
        startWithStored(ignore).finish();
        assertSame(ignored, shown(UpdateDialog.class));

        // Force (3): no cancel, its own text, and OK opens the store while the dialog stays.
        main = startWithStored("{\"SoftwareUg\":{\"Enabled\":true,\"UgType\":{\"Normal\":true,\"Force\":true},\"VersionCode\":5}}");
        Dialog dialog = shown(UpdateDialog.class);
        assertNotSame(ignored, dialog);
        assertFalse(dialog.findViewById(R.id.txt_cancel).isShown());
        assertEquals(app.getString(R.string.update_force), ((TextView) dialog.findViewById(R.id.txt_info)).getText().toString());
        dialog.findViewById(R.id.txt_ok).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(STORE, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void operateDialogShowsTheAdImageAndATapOpensItsStorePage() throws Exception {
        // Android creates the manifest's providers at process start; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.ralsalia.calculator.com.squareup.picasso");
        String link = "https://play.google.com/store/apps/details?id=com.example.game";
        MainActivity main = startWithStored("{\"OperateAd\":{\"Ads\":[{\"Enabled\":true,\"PicURL\":\""
                + server.url("/ad.png") + "\",\"DownLoadURL\":\"" + link + "\"}]}}");
        Dialog dialog = shown(OperateDialog.class);
        BGABanner banner = dialog.findViewById(R.id.banner);
        ImageView page = (ImageView) ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
        assertEquals("/ad.png", server.nextImage());
        for (int i = 0; i < 200 && !(page.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            idle(50);
        }
        assertTrue(page.getDrawable() instanceof BitmapDrawable);

        page.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(link, open.getDataString());
        assertEquals("com.android.vending", open.getPackage());
        dialog.findViewById(R.id.iv_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void guideDialogShowsWhenGuidePauseAllowsIt() throws Exception {
        MainActivity main = startWithStored("{\"PraiseGuide\":{\"Enabled\":true,\"Rate\":0,\"Rate1\":100}}");
        // Not on the first "=": the calculator's screen-tap hook clears the flag.
        assertFalse(CloudControl.getBoolean(main, CCType.CCBooleanType.GUIDE_PAUSE));
        PreferenceUtils.setFirstEqual(false);
        assertTrue(CloudControl.getBoolean(main, CCType.CCBooleanType.GUIDE_PAUSE));

        // As CalculatorFragment shows it after a result.
        final GuideDialog[] guide = new GuideDialog[1];
        guide[0] = new GuideDialog(main, "3", () -> guide[0].dismiss());
        guide[0].show();
        idle(10);
        assertEquals("= 3", ((TextView) guide[0].findViewById(R.id.txt_result)).getText().toString());
        // Shown: not again within three days.
        assertFalse(CloudControl.getBoolean(main, CCType.CCBooleanType.GUIDE_PAUSE));

        guide[0].findViewById(R.id.txt_good).performClick();
        assertFalse(guide[0].isShowing());
        assertTrue(PreferenceUtils.isGuideRate5());
        assertEquals(STORE, shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** Stores the reply as CloudControl.update does, then starts MainActivity and lets its dialogs come up. */
    private MainActivity startWithStored(String reply) throws Exception {
        server.reply(200, reply);
        CloudControl.update(app);
        server.awaitPost();
        return startMain();
    }

    private MainActivity startMain() throws Exception {
        MainActivity main = start();
        // MainActivity fetches the config again at each start.
        server.awaitPost();
        idle(600);
        return main;
    }

    private MainActivity start() {
        ProcessStart.createProviders();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        return controller.get();
    }

    /** The last dialog of this type shown in this test (other tests' activities may show their own). */
    private static Dialog shown(Class<? extends Dialog> type) {
        Dialog last = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog)) {
                last = dialog;
            }
        }
        return last;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
