package com.ralsalia.calculator;

import com.cyratra.android.plus.shared.SdkPlusContextProvider;

import org.robolectric.Robolectric;

/**
 * What Android does when it starts the app's process and Robolectric does not: it creates the
 * manifest's content providers before any screen. The content SDK's provider wires the SDK that
 * MainActivity starts (through LibraryManager's host hooks).
 */
public final class ProcessStart {

    public static void createProviders() {
        Robolectric.setupContentProvider(SdkPlusContextProvider.class, "com.ralsalia.calculator.SdkPlusContextProvider");
    }
}
