/*
 * Creates the Kibana and Kusto handlers itself, takes the config handler from the caller, and
 * gives all three the same HttpManager. A MonitorHelper is attached to all three only when one is
 * given. The getters return these same final instances, so every caller shares one set of
 * handlers.
 */
package com.cyratra.android.plus.common.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyratra.android.monitor.MonitorHelper;
import com.cyratra.android.plus.common.network.handlers.IConfigHandler;
import com.cyratra.android.plus.common.network.handlers.KibanaHandler;
import com.cyratra.android.plus.common.network.handlers.KustoHandler;
import com.cyratra.lightnetwork.protocols.http.HttpManager;

public class SdkPlusNetworkManager {
    private final KibanaHandler kibanaHandler;
    private final KustoHandler kustoHandler;
    private final IConfigHandler configHandler;

    public SdkPlusNetworkManager(@NonNull final HttpManager httpManager,
                                 @Nullable final MonitorHelper monitorHelper,
                                 @NonNull final IConfigHandler configHandler) {
        kibanaHandler = new KibanaHandler();
        kustoHandler = new KustoHandler();
        this.configHandler = configHandler;

        this.configHandler.setHttpManager(httpManager);
        kibanaHandler.setHttpManager(httpManager);
        kustoHandler.setHttpManager(httpManager);
        // With a null monitor, setMonitorManager is never called, so each handler keeps whatever
        // monitor state it had at construction.
        if (monitorHelper != null) {
            kibanaHandler.setMonitorManager(monitorHelper);
            kustoHandler.setMonitorManager(monitorHelper);
            this.configHandler.setMonitorManager(monitorHelper);
        }
    }

    public IConfigHandler getConfigHandler() {
        return configHandler;
    }

    public KibanaHandler getKibanaHandler() {
        return kibanaHandler;
    }

    public KustoHandler getKustoHandler() {
        return kustoHandler;
    }
}
