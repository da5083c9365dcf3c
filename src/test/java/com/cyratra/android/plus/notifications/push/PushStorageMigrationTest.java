package com.cyratra.android.plus.notifications.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cyratra.android.plus.shared.StorageMigrationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushStorageMigrationTest {

    @Test
    public void oldStorageMovesThePushIconAndNameWherePushStorageReadsThem() {
        Context context = RuntimeEnvironment.getApplication();
        // Schema 1: everything in the old notification manager file.
        context.getSharedPreferences("tb_notification_manager", Context.MODE_PRIVATE).edit()
                .putInt("tb_notification_icon_id", 0x7f080001)
                .putString("tb_notification_application_name", "Calculator")
                .commit();
        StorageMigrationManager migration = new StorageMigrationManager();

        assertTrue(migration.isMigrationRequired(context));
        migration.migrate(context);

        PushNotificationsLocalStorage pushStorage = new PushNotificationsLocalStorage(context);
        assertEquals(0x7f080001, pushStorage.getNotificationAppIconId());
        assertEquals("Calculator", pushStorage.getNotificationAppNameLabel());
    }
}
