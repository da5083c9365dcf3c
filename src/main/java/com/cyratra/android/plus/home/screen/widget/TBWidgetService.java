/*
 * Gives the home-screen widget its collection view factory, returning a new TBAppWidgetFactory
 * bound to the application context on each request and ignoring the intent.
 */
package com.cyratra.android.plus.home.screen.widget;

import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViewsService;

import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class TBWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new TBAppWidgetFactory(getApplicationContext());
    }
}
