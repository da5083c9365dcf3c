// Stand-in for the content SDK's parent SDK recommendation API (not served): fetches
// recommendations from the recommendation server. A request is POSTed as JSON to
// https://trc.example/<publisher>/recommendations (the server setting of HttpManager,
// -Dcyratra.server.trc.example=<url>, points it elsewhere):
//   {"pageUrl":..,"sourceType":..,"userUnifiedId":..,"viewId":..,
//    "placements":[{"name":..,"recCount":..,"available":..}],"apiKey":..,"extraProperties":{..}}
// and the answer is read as placements by name, each item's data under "extraDataMap":
//   {"placements":{"<name>":{"items":[{"extraDataMap":{"id":..,"name":..,"url":..,..}}]}}}
package com.cyratra.android.api;

import android.content.Context;
import android.net.Uri;

import com.cyratra.android.Taboola;
import com.cyratra.lightnetwork.protocols.http.HttpError;
import com.cyratra.lightnetwork.protocols.http.HttpManager;
import com.cyratra.lightnetwork.protocols.http.HttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class TaboolaApi {

    private static final String SERVER = "https://trc.example/";
    private static TaboolaApi instance;

    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(TBPlacement.class, new TBPlacementTypeAdapter())
            .create();
    private volatile boolean initialized;
    private String publisherName;
    private String apiKey;
    private Map<String, String> extraProperties = new HashMap<>();

    public static synchronized TaboolaApi getInstance() {
        if (instance == null) {
            instance = new TaboolaApi();
        }
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void init(Context context, String publisherName, String apiKey, Map<String, String> extraProperties) {
        this.publisherName = publisherName;
        this.apiKey = apiKey;
        this.extraProperties = extraProperties == null ? new HashMap<>() : new HashMap<>(extraProperties);
        initialized = true;
    }

    public void fetchRecommendations(TBRecommendationsRequest request, final TBRecommendationRequestCallback callback) {
        if (!initialized) {
            callback.onRecommendationsFailed(new IllegalStateException("TaboolaApi not initialized"));
            return;
        }
        JsonObject body = gson.toJsonTree(request).getAsJsonObject();
        body.addProperty("apiKey", apiKey);
        body.add("extraProperties", gson.toJsonTree(extraProperties));
        String url = SERVER + Uri.encode(publisherName) + "/recommendations";
        HttpManager httpManager = Taboola.getTaboolaImpl().getNetworkManager().getHttpManager();
        httpManager.post(url, body.toString(), null, null, null, new HttpManager.NetworkResponse() {
            @Override
            public void onResponse(HttpResponse response) {
                TBRecommendationsResponse recommendations;
                try {
                    recommendations = gson.fromJson(response.mMessage, TBRecommendationsResponse.class);
                } catch (RuntimeException e) {
                    callback.onRecommendationsFailed(e);
                    return;
                }
                if (recommendations == null) {
                    callback.onRecommendationsFailed(new IllegalStateException("empty recommendations answer"));
                } else {
                    callback.onRecommendationsFetched(recommendations);
                }
            }

            @Override
            public void onError(HttpError error) {
                callback.onRecommendationsFailed(new Exception(error.toString()));
            }
        });
    }
}
