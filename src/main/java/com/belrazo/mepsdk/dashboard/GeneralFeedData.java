/*
 * Feed entry parsed from JSON by Gson. It holds a name, description, image path, id, subtitle, a
 * list of key/value Pair items and a MetaData object with an event id and start time. sourceId,
 * sourceKey, createdTime, tag and category are filled in by setters after parsing. The class and
 * both nested types are Parcelable, so an entry can pass through a Bundle. isSameFeed identifies
 * an entry by its source id and key, and copyFrom overwrites an existing instance with another's
 * values.
 */
package com.belrazo.mepsdk.dashboard;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GeneralFeedData implements Parcelable {

    @SerializedName("name")
    private String name;
    @SerializedName("description")
    private String description;
    @SerializedName("image")
    private String image;
    @SerializedName("id")
    private String id;
    @SerializedName("items")
    private List<Pair> items;
    @SerializedName("meta-data")
    private MetaData metaData;
    /**
     * These five fields have no SerializedName, so Gson reads them only from JSON keys spelled
     * like the field names; otherwise the setters supply them.
     */
    private String sourceId;
    private String sourceKey;
    /**
     * Stays 0 until setCreatedTime or copyFrom sets it.
     */
    private long createdTime = 0;
    private String tag;
    private String category;
    @SerializedName("subtitle")
    private String subtitle;

    /**
     * No-argument constructor for building an entry before its setters are called.
     */
    public GeneralFeedData() { }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getDescription() {
        return description;
    }

    public String getSourceKey() {
        return sourceKey;
    }

    public String getImage() {
        return image;
    }

    public List<Pair> getItems() {
        return items;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public static class Pair implements Parcelable {

        @SerializedName("key_name")
        private String name;
        @SerializedName("key_value")
        private String value;

        public String getKeyValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        /**
         * Reads name then value, the same order writeToParcel writes them.
         */
        protected Pair(Parcel in) {
            name = in.readString();
            value = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(value);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<Pair> CREATOR = new Parcelable.Creator<Pair>() {
            @Override
            public Pair createFromParcel(Parcel in) {
                return new Pair(in);
            }

            @Override
            public Pair[] newArray(int size) {
                return new Pair[size];
            }
        };
    }

    public String getTag() {
        return tag;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setSourceKey(String sourceKey) {
        this.sourceKey = sourceKey;
    }

    public String getCategory() {
        return category;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public String getName() {
        return name;
    }

    /**
     * Classifies by image path prefix, e.g. "/board/abc" gives true, "/group/abc" gives false, and
     * a null or empty image gives false.
     */
    public static boolean isBoardFeed(GeneralFeedData feed) {
        if(feed == null) {
            return false;
        }
        String image = feed.getImage();
        if (!TextUtils.isEmpty(image)) {
            return image.startsWith("/board");
        }
        return false;
    }

    /**
     * Same test as isBoardFeed with the "/group" prefix, so no single image can match both.
     */
    public static boolean isGroupFeed(GeneralFeedData feed) {
        if(feed == null) {
            return false;
        }
        String image = feed.getImage();
        if (!TextUtils.isEmpty(image)) {
            return image.startsWith("/group");
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * The write order here must match the read order in the Parcel constructor field for field;
     * inserting a field in only one of them shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(image);
        dest.writeString(id);
        // The list is written element by element and read back with readArrayList using Pair's
        // class loader.
        dest.writeList(items);
        // A null metaData is written as null and read back as null.
        dest.writeParcelable(metaData, flags);
        dest.writeString(sourceId);
        dest.writeString(sourceKey);
        dest.writeLong(createdTime);
        dest.writeString(tag);
        dest.writeString(category);
        dest.writeString(subtitle);
    }

    public GeneralFeedData(Parcel in) {
        name = in.readString();
        description = in.readString();
        image = in.readString();
        id = in.readString();
        items = in.readArrayList(Pair.class.getClassLoader());
        metaData = in.readParcelable(MetaData.class.getClassLoader());
        sourceId = in.readString();
        sourceKey = in.readString();
        createdTime = in.readLong();
        tag = in.readString();
        category = in.readString();
        subtitle = in.readString();
    }

    public static final Parcelable.Creator<GeneralFeedData> CREATOR = new Parcelable.Creator<GeneralFeedData>() {
        @Override
        public GeneralFeedData createFromParcel(Parcel source) {
            return new GeneralFeedData(source);
        }

        @Override
        public GeneralFeedData[] newArray(int size) {
            return new GeneralFeedData[size];
        }
    };

    /**
     * The argument must be non-null and have both a non-empty sourceId and sourceKey, e.g. two
     * entries with sourceId "s1" and sourceKey "k1" match, but two entries with empty ids never
     * do.
     */
    public boolean isSameFeed(GeneralFeedData feed) {
        if(!TextUtils.isEmpty(feed.getSourceId()) && !TextUtils.isEmpty(feed.getSourceKey())
                && TextUtils.equals(getSourceId(), feed.getSourceId()) && TextUtils.equals(getSourceKey(), feed.getSourceKey())){
            return true;
        }
        return false;
    }

    /**
     * Assigns every field, including the local ones; the items list and metaData object become
     * shared with the source, not duplicated.
     */
    public void copyFrom(GeneralFeedData feedData){
        this.name = feedData.name;
        this.description = feedData.description;
        this.image = feedData.image;
        this.id = feedData.id;
        this.items = feedData.items;
        this.metaData = feedData.metaData;
        this.sourceId = feedData.sourceId;
        this.sourceKey = feedData.sourceKey;
        this.createdTime = feedData.createdTime;
        this.tag = feedData.tag;
        this.category = feedData.category;
        this.subtitle = feedData.subtitle;
    }

    public static class MetaData implements Parcelable {

        @SerializedName("event_id")
        private String eventId;
        @SerializedName("starttime")
        private String startTime;

        /**
         * Reads eventId then startTime, matching writeToParcel below.
         */
        protected MetaData(Parcel in) {
            eventId = in.readString();
            startTime = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(eventId);
            dest.writeString(startTime);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<MetaData> CREATOR = new Parcelable.Creator<MetaData>() {
            @Override
            public MetaData createFromParcel(Parcel in) {
                return new MetaData(in);
            }

            @Override
            public MetaData[] newArray(int size) {
                return new MetaData[size];
            }
        };
    }
}
