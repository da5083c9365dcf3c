package com.zalvilor.android.adsdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.DisplayMetrics;

import com.zalvilor.android.adsdk.ads.util.Tools;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AdSdkTestSupport.resetSdk();
    }

    @Test
    public void deviceParametersAreBuiltAroundAStoredUid() throws Exception {
        Map<String, String> params = Tools.getDefaultParams(context);

        String uid = params.get("uid");
        assertEquals(4, uid.split(",", -1).length);
        assertEquals(uid, context.getSharedPreferences("adSdk", Context.MODE_PRIVATE).getString("unique_id", ""));
        assertEquals(uid, Tools.getRepoBaseJson(context).getString("uid"));
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        assertEquals(String.valueOf(metrics.widthPixels), params.get("scrnW"));
        assertEquals(String.valueOf(metrics.heightPixels), params.get("scrnH"));
        assertEquals(context.getPackageName(), params.get("bundleId"));
        assertTrue(params.get("timezone").matches("GMT[+-]\\d\\d:\\d\\d"));
        assertEquals("1", params.get("sdkType"));
    }
}
