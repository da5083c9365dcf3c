package com.cyratra.android.plus.common.network.handlers;

import static org.junit.Assert.assertEquals;

import com.cyratra.android.monitor.MonitorHelper;
import com.cyratra.lightnetwork.protocols.http.HttpManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

/** Monitor mode's config service, where the monitor replaces neither the config nor the languages request. */
@RunWith(RobolectricTestRunner.class)
public class ConfigApiServiceMonitorImpTest {

    @Test
    public void requestsWithoutAReplacementAskTheDefaultServiceForThePublishersFiles() {
        HttpManager httpManager = new HttpManager();
        ConfigApiServiceMonitorImp service = new ConfigApiServiceMonitorImp(httpManager,
                new ConfigApiServiceImp(httpManager).getApiService(), new MonitorHelper(RuntimeEnvironment.getApplication()));
        Map<String, String> query = Collections.singletonMap("app", "calc");

        assertEquals("https://cdn.example/mobile-config/pub/v2_0/cfg/config.json?app=calc",
                service.getConfigRequest("pub", "cfg", query).getFinalUrl());
        assertEquals("https://cdn.example/mobile-config/pub/localization.json?app=calc",
                service.getLanguagesConfigRequest("pub", query).getFinalUrl());
    }
}
