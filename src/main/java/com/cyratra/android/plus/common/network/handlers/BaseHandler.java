/*
 * Base for the network handlers: keeps a log tag and an optional MonitorHelper, and reports
 * request URLs to that helper only when one is set.
 */
package com.cyratra.android.plus.common.network.handlers;

import androidx.annotation.Nullable;

import com.cyratra.android.monitor.MonitorHelper;
import com.cyratra.android.utils.Logger;

import java.net.URLDecoder;
import java.util.Date;

abstract class BaseHandler {

  private final String mTag;

  MonitorHelper monitorHelper;

  BaseHandler(String tag) {
    mTag = tag;
  }

  void sendUrlToMonitor(String url) {
    if (monitorHelper != null) {
      try {
        // Percent-escapes are decoded first, so "a%20b" becomes "a b"; a malformed escape throws
        // and is only logged.
        url = URLDecoder.decode(url, "UTF-8");
        monitorHelper.sendNetworkCall(new Date().getTime(), url);
      } catch (Exception e) {
        Logger.e(mTag, e.getMessage());
      }
    }
  }

  public void setMonitorManager(@Nullable MonitorHelper monitorHelper) {
    this.monitorHelper = monitorHelper;
  }
}
