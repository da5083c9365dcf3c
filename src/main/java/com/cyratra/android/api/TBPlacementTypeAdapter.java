package com.cyratra.android.api;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * This class implements the JsonDeserializer interface for deserializing JSON objects into TBPlacement objects.
 * It also links each TBRecommendationItem back to its TBPlacement.
 */
@Keep
public class TBPlacementTypeAdapter implements JsonDeserializer<TBPlacement> {

    /**
     * Deserializes the JSON element into a TBPlacement object.
     *
     * @param json The JSON element to deserialize.
     * @param typeOfT The type of the Object to deserialize to.
     * @param context The context used for deserialization.
     * @return The deserialized TBPlacement object.
     * @throws JsonParseException If there's an error parsing the JSON.
     */
    @Override
    public TBPlacement deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // The json passed here is already the TBPlacement entity, not the whole response
        TBPlacement tbPlacement = new Gson().fromJson(json, TBPlacement.class);
        // The plain Gson instance does not have this adapter registered, so fromJson cannot
        // recurse back into deserialize.
        for (TBRecommendationItem item : tbPlacement.getItems()) {
            // Each item gets a back reference to the placement it arrived in, so a caller holding
            // only an item can find its placement.
            item.setPlacement(tbPlacement);
        }
        return tbPlacement;
    }
}
