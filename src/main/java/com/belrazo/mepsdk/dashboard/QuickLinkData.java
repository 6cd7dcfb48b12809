package com.belrazo.mepsdk.dashboard;

import android.text.TextUtils;

import java.util.List;

/**
 * One quick link, read with Gson from the profile settings or from a quick link card of a feed.
 * objectId, feedId, createdTime and sourceType are filled only for links that come from a feed.
 */
public class QuickLinkData {
    private String name;
    private String description;
    private String url;
    private String iconUrl;
    private String tileIconUrl;
    private String type;
    private String identity;
    private String label;
    private List<String> platforms;
    private int sortGroup;
    private int visibleFlags;
    private int showScreenshot;

    private String objectId;
    private String feedId;
    private long createdTime;
    private int sourceType;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTileIconUrl() {
        return tileIconUrl;
    }

    public String getType() {
        return type;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<String> getPlatforms() {
        return platforms;
    }

    public int getSortGroup() {
        return sortGroup;
    }

    public int getVisibleFlags() {
        return visibleFlags;
    }

    public void setShowScreenshot(int showScreenshot) {
        this.showScreenshot = showScreenshot;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * The same link of the same feed: same board, same feed and same name.
     */
    public boolean isSameLink(QuickLinkData other) {
        return other != null && TextUtils.equals(objectId, other.objectId)
                && TextUtils.equals(feedId, other.feedId) && TextUtils.equals(name, other.name);
    }

    public void update(QuickLinkData other) {
        name = other.name;
        description = other.description;
        url = other.url;
        iconUrl = other.iconUrl;
        tileIconUrl = other.tileIconUrl;
        type = other.type;
        identity = other.identity;
        label = other.label;
        platforms = other.platforms;
        sortGroup = other.sortGroup;
        visibleFlags = other.visibleFlags;
        showScreenshot = other.showScreenshot;
        createdTime = other.createdTime;
        sourceType = other.sourceType;
    }
}
