/*
 * Builds config requests against a fixed base URL. The constructor turns the annotated
 * ApiServiceImp interface into a working implementation through NetworkExecutable, and both
 * request getters just forward their arguments to it. The same implementation is returned by
 * getApiService, so a monitor-mode service can reuse it as its default.
 */
package com.cyratra.android.plus.common.network.handlers;

import com.cyratra.android.plus.common.network.ConfigApiService;
import com.cyratra.lightnetwork.dynamic_url.DynamicRequest;
import com.cyratra.lightnetwork.dynamic_url.NetworkExecutable;
import com.cyratra.lightnetwork.dynamic_url.annotations.GET;
import com.cyratra.lightnetwork.dynamic_url.annotations.Path;
import com.cyratra.lightnetwork.dynamic_url.annotations.QueryMap;
import com.cyratra.lightnetwork.dynamic_url.annotations.TrackHeader;
import com.cyratra.lightnetwork.protocols.http.HttpManager;

import java.util.Map;

class ConfigApiServiceImp implements ConfigApiService {

  private final ApiServiceImp mApiService;

  ConfigApiServiceImp(HttpManager httpManager) {
    mApiService = new NetworkExecutable(httpManager, "https://cdn.example/").create(ApiServiceImp.class);
  }

  @Override
  public ApiService getApiService() {
    return mApiService;
  }

  @Override
  public DynamicRequest getConfigRequest( String publisherName, String configId,
                                         Map<String, String> queryParams) {
    return mApiService.getConfig(publisherName, configId, queryParams);
  }

  @Override
  public DynamicRequest getLanguagesConfigRequest(
          String publisherName, Map<String, String> queryParams) {
    return mApiService.getLanguagesConfig(publisherName, queryParams);
  }

  /**
   * Extends ApiService so the implementation can be passed around as a plain ApiService and later
   * recognised by instanceof. That check is how ConfigApiServiceMonitorImp still reaches these
   * argument-taking methods.
   */
  interface ApiServiceImp extends ApiService {

    @GET("mobile-config/{publisher-name}/v2_0/{config-id}/config.json")
    @TrackHeader(group = "taboola_config", headerReadKey = "x-taboola-data")
    DynamicRequest getConfig(
        @Path("publisher-name") String publisherName,
        @Path("config-id") String configId,
        @QueryMap Map<String, String> queryParams);

    @GET("mobile-config/{publisher-name}/localization.json")
    @TrackHeader(group = "taboola_config", headerReadKey = "x-taboola-data")
    DynamicRequest getLanguagesConfig(
        @Path("publisher-name") String publisherName, @QueryMap Map<String, String> queryParams);
  }
}
