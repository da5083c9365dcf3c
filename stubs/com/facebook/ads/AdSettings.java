/*
 * Stand-in for Facebook Audience Network (audience-network-sdk, not served by the registry): a plain
 * stand-in that lets the ad SDK run. A load answers with a plain filled ad made from the request.
 */
package com.facebook.ads;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps the test device ids the app registers.
 */
public class AdSettings {

    private static final Set<String> TEST_DEVICES = new LinkedHashSet<>();

    public static void addTestDevices(Collection<String> deviceIds) {
        if (deviceIds != null) {
            TEST_DEVICES.addAll(deviceIds);
        }
    }
}
