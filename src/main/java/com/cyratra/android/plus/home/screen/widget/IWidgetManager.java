/*
 * Abstract manager that widget code receives asynchronously through the nested callback, which
 * reports either the retrieved manager or the error that stopped retrieval; TBAppWidgetFactory
 * passes such callbacks to WidgetBridgeInternal.getWidgetManagerAsync. A retrieved manager
 * supplies stored state, configuration and context, switches the widget on or off, and fetches
 * content asynchronously through the repository callback.
 */
package com.cyratra.android.plus.home.screen.widget;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cyratra.android.plus.core.AbsWidgetManager;
import com.cyratra.android.plus.home.screen.widget.content.WidgetContentRepository;

public abstract class IWidgetManager extends AbsWidgetManager {

    public interface WidgetManagerInternalCallback {
        void onManagerRetrieved(IWidgetManager widgetManager);

        void onManagerRetrieveFailed(Throwable error);
    }

    public abstract boolean isWidgetInstanceExist();
    public abstract WidgetLocalStorage getWidgetLocalStorage();
    public abstract WidgetConfig widgetConfig();
    public abstract void enableWidget(@NonNull Context context);
    public abstract void disableWidget(@NonNull Context context);
    public abstract Context getApplicationContext();
    public abstract TBWidgetAnalyticsManager getTbWidgetAnalyticsManager();
    public abstract void fetchContent(WidgetContentRepository.OnContentFetchCallback callback);
}
