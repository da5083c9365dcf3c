package com.cyratra.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TBPlacementTypeAdapterTest {

    // Read as the notification store reads its content: a Gson with the adapter registered.
    private static final Gson READER = new GsonBuilder()
            .registerTypeAdapter(TBPlacement.class, new TBPlacementTypeAdapter())
            .create();
    private static final Type PLACEMENTS = new TypeToken<ArrayList<TBPlacement>>() { }.getType();

    @Test
    public void itemsAreLinkedToTheirPlacementAndTheListSurvivesAPlainGsonRoundTrip() {
        String json = "[{\"items\":[{\"extraDataMap\":{\"id\":\"a1\",\"name\":\"First\"}},"
                + "{\"extraDataMap\":{\"id\":\"a2\",\"name\":\"Second\"}}]},"
                + "{\"items\":[{\"extraDataMap\":{\"id\":\"b1\",\"url\":\"https://news.example/b1\"}}]}]";
        List<TBPlacement> placements = READER.fromJson(json, PLACEMENTS);
        assertLinked(placements);
        assertEquals("[[a1, a2], [b1]]", ids(placements));

        // Written with a plain Gson, as the store writes it: the link back is not written again.
        List<TBPlacement> restored = READER.fromJson(new Gson().toJson(placements), PLACEMENTS);
        assertLinked(restored);
        assertEquals(ids(placements), ids(restored));
        assertEquals("Second", restored.get(0).getItems().get(1).getExtraDataMap().get("name"));
        assertEquals("https://news.example/b1", restored.get(1).getItems().get(0).getExtraDataMap().get("url"));
    }

    private static void assertLinked(List<TBPlacement> placements) {
        for (TBPlacement placement : placements) {
            for (TBRecommendationItem item : placement.getItems()) {
                assertSame(placement, item.getPlacement());
            }
        }
    }

    private static String ids(List<TBPlacement> placements) {
        List<List<String>> ids = new ArrayList<>();
        for (TBPlacement placement : placements) {
            List<String> itemIds = new ArrayList<>();
            for (TBRecommendationItem item : placement.getItems()) {
                itemIds.add(item.getExtraDataMap().get("id"));
            }
            ids.add(itemIds);
        }
        return ids.toString();
    }
}
