/*
 * Models keyword topics that Gson reads from the "topics" JSON array and that move between Android
 * components as Parcelables. The data nests three levels: HotTopics holds a list of KeyWords, and
 * each KeyWords holds one Event. At each level, writeToParcel writes the fields in a fixed order,
 * and the Parcel constructor reads them back in that same order. KeyWords can also pull a
 * "placement" query parameter out of its URL.
 */
package com.cyratra.android.hotkeywords.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class HotTopics implements Parcelable {

    /**
     * Filled from the JSON key "topics". If that key is absent, the empty list from the
     * no-argument constructor stays, because Gson uses that constructor when one exists.
     */
    @SerializedName("topics")
    private ArrayList<KeyWords> keyWords;

    public ArrayList<KeyWords> getKeyWords() {
        return keyWords;
    }

    /**
     * Gson calls this constructor, so a response without "topics" still gives a non-null, empty
     * list.
     */
    public HotTopics() {
        keyWords = new ArrayList<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each element is a KeyWords Parcelable and is written through its own writeToParcel. This
        // must stay paired with the readList in the Parcel constructor.
        dest.writeList(keyWords);
    }

    public static final Creator<HotTopics> CREATOR = new Creator<HotTopics>() {
        @Override
        public HotTopics createFromParcel(Parcel in) {
            return new HotTopics(in);
        }

        @Override
        public HotTopics[] newArray(int size) {
            return new HotTopics[size];
        }
    };

    protected HotTopics(Parcel in) {
        keyWords = new ArrayList<>();
        // KeyWords' class loader is passed so readList can rebuild the Parcelable elements written
        // by writeList.
        in.readList(keyWords, KeyWords.class.getClassLoader());
    }

    public static class KeyWords implements Parcelable {

        private static final String NAME = "name";
        private static final String ID = "id";
        private static final String URL = "url";
        private static final String EVENTS = "events";
        private static final String PLACEMENT_URI_KEY = "placement";

        @SerializedName(NAME)
        private String name;

        @SerializedName(ID)
        private String id;

        @SerializedName(URL)
        private String url;

        @SerializedName(EVENTS)
        private Event event;

        public Event getEvent() {
            return event;
        }

        /**
         * These defaults keep fields non-null for JSON entries that omit name, id, url or events,
         * since Gson starts from this constructor.
         */
        public KeyWords() {
            name = "";
            id = "";
            url = "";
            event = new Event();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String parseKeywordPlacementName() {
            String placement = "";

            try {
                Uri uri = Uri.parse(url);

                placement = uri.getQueryParameter(PLACEMENT_URI_KEY);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return placement;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order name, id, url, event must match the read order in the Parcel
            // constructor, or the fields get shifted values.
            dest.writeString(name);
            dest.writeString(id);
            dest.writeString(url);
            dest.writeParcelable(event, flags);
        }

        public static final Creator<KeyWords> CREATOR = new Creator<KeyWords>() {
            @Override
            public KeyWords createFromParcel(Parcel in) {
                return new KeyWords(in);
            }

            @Override
            public KeyWords[] newArray(int size) {
                return new KeyWords[size];
            }
        };

        protected KeyWords(Parcel in) {
            name = in.readString();
            id = in.readString();
            url = in.readString();
            // Event's class loader lets readParcelable rebuild the nested Event written by
            // writeParcelable.
            event = in.readParcelable(Event.class.getClassLoader());
        }

        /**
         * Holds the "available" and "visible" strings from the JSON "events" object. The
         * no-argument constructor sets both to "" for Gson.
         */
        private static class Event implements Parcelable {

            private static final String AVAILABLE = "available";
            private static final String VISIBLE = "visible";

            @SerializedName(AVAILABLE)
            private String available;

            @SerializedName(VISIBLE)
            private String visible;

            public Event() {
                available = "";
                visible = "";
            }

            public String getAvailable() {
                return available;
            }

            public String getVisible() {
                return visible;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // available must be written before visible to match the Parcel constructor.
                dest.writeString(available);
                dest.writeString(visible);
            }

            public static final Creator<Event> CREATOR = new Creator<Event>() {
                @Override
                public Event createFromParcel(Parcel in) {
                    return new Event(in);
                }

                @Override
                public Event[] newArray(int size) {
                    return new Event[size];
                }
            };

            protected Event(Parcel in) {
                available = in.readString();
                visible = in.readString();
            }
        }
    }
}
