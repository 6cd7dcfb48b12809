/*
 * Builds lists of quick links either from a JSON array stored in the user's profile or from board
 * feeds whose rich text carries a quicklink card. Both paths map each array element to
 * QuickLinkData with Gson and then drop app links not targeted at Android. The profile path also
 * keeps only links sharing a bit with the requested visibility flags. Feed-derived links are
 * stamped with their feed's object id, id, creation time and source type 1, which the comparator
 * uses to order links in a sort group newest first.
 */
package com.belrazo.mepsdk.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.core.SessionManager;
import com.belrazo.core.SubscriptionBoardList;
import com.belrazo.mepsdk.dashboard.QuickLinkData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickLinkUtils {
    private static final String TAG = "QuickLinksUtil";

    /**
     * Orders ascending by sort group. Within a group, links are ordered by creation time, newest
     * first, but only when both have an object id; otherwise they compare equal. Example: groups 1
     * and 2 put group 1 first, and two group-1 links created at 500 and 300 order as 500, 300.
     */
    private static final Comparator<QuickLinkData> QUICK_LINK_ORDER = new Comparator<QuickLinkData>() {
        @Override
        public int compare(QuickLinkData q1, QuickLinkData q2) {
            if (q1.getSortGroup() > q2.getSortGroup()) {
                return 1;
            }
            if (q1.getSortGroup() < q2.getSortGroup()) {
                return -1;
            }

            // descending by time when both links have an object id
            if (!TextUtils.isEmpty(q1.getObjectId()) && !TextUtils.isEmpty(q2.getObjectId())) {
                if (q1.getCreatedTime() > q2.getCreatedTime()) {
                    return -1;
                }
                if (q1.getCreatedTime() < q2.getCreatedTime()) {
                    return 1;
                }
            }

            return 0;
        }
    };

    public static List<QuickLinkData> loadLocalQuickLinks(int visibleFlag) {
        JSONObject jsonObject = MyProfileInteractorImpl.getInstance().toJson();
        // Client users read a different profile key than internal users; both hold the array as
        // JSON text.
        String key = MyProfileInteractorImpl.getInstance().getSettings().isClient() ? "Quick_Links_Client" : "Quick_Links_Internal";
        if (jsonObject != null) {
            String jsonArrayStr = jsonObject.optString(key, "");
            if (!TextUtils.isEmpty(jsonArrayStr)) {
                JsonParser parser = new JsonParser();
                try {
                    JsonArray jsonArray = parser.parse(jsonArrayStr).getAsJsonArray();
                    Gson gson = new Gson();
                    List<QuickLinkData> quickLinks = new ArrayList<>();
                    for (JsonElement jsonElement : jsonArray) {
                        QuickLinkData quickLink = gson.fromJson(jsonElement, QuickLinkData.class);
                        quickLinks.add(quickLink);
                    }
                    // Platform filtering runs before flag filtering, and both remove entries in
                    // place from this mutable list.
                    removeNonAndroidQuickLinks(quickLinks);
                    filterQuickLinksByFlags(quickLinks, visibleFlag);
                    return quickLinks;
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }
        }

        // A missing profile, an empty value or a parse exception all end here. Unlike the list
        // returned on success, this empty list is immutable, so callers must not add to it.
        return Collections.emptyList();
    }

    public static void fetchQuickLinksForBinder(UserBinder binder, final Callback<List<QuickLinkData>> callback) {
        SubscriptionBoardList boardList = SessionManager.getInstance().getSubscriptionBoardList();
        // With no subscription board list the callback is never called, so a caller waiting on it
        // gets no result.
        if (boardList != null) {
            boardList.fetchBoardFeeds(binder, new Callback<List<Feed>>() {
                @Override
                public void onCompleted(List<Feed> feeds) {
                    List<QuickLinkData> quickLinks = new ArrayList<>(3);
                    if (feeds != null) {
                        // Links are concatenated in feed order, and feeds without a quicklink card
                        // contribute nothing. No sorting or flag filtering happens here, only the
                        // Android platform check.
                        for (Feed feed : feeds) {
                            final List<QuickLinkData> qls = parseQuickLinksFromFeed(feed);
                            if (qls != null && !qls.isEmpty()) {
                                quickLinks.addAll(qls);
                            }
                        }
                    }
                    removeNonAndroidQuickLinks(quickLinks);
                    if (callback != null) {
                        callback.onCompleted(quickLinks);
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    if (callback != null) {
                        callback.onError(errCode, errMsg);
                    }
                }
            });
        }
    }

    public static void fetchAllFeeds(final Callback<List<QuickLinkData>> callback) {
        SubscriptionBoardList boardList = SessionManager.getInstance().getSubscriptionBoardList();
        if (boardList != null) {
            // Same flow as fetchQuickLinksForBinder, but over the feeds returned by fetchAllFeeds
            // rather than one binder's feeds.
            boardList.fetchAllFeeds(new Callback<List<Feed>>() {
                @Override
                public void onCompleted(List<Feed> feeds) {
                    List<QuickLinkData> quickLinks = new ArrayList<>(3);
                    if (feeds != null) {
                        for (Feed feed : feeds) {
                            final List<QuickLinkData> qls = parseQuickLinksFromFeed(feed);
                            if (qls != null && !qls.isEmpty()) {
                                quickLinks.addAll(qls);
                            }
                        }
                    }
                    removeNonAndroidQuickLinks(quickLinks);
                    if (callback != null) {
                        callback.onCompleted(quickLinks);
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    if (callback != null) {
                        callback.onError(errCode, errMsg);
                    }
                }
            });
        }
    }

    /**
     * Returns null, not an empty list, in several cases: a null feed, a missing comment, empty
     * rich text, a card that is absent or not of type quicklink, or any parse failure. Callers
     * must check for null.
     */
    public static List<QuickLinkData> parseQuickLinksFromFeed(Feed feed) {
        if (feed == null) {
            Log.w(TAG, "toQuickLink: invalid feed!");
            return null;
        }

        BinderItem2 boardComment = feed.getBoardComment();
        if (boardComment == null) {
            Log.w(TAG, "toQuickLink: invalid comment!");
            return null;
        }

        String rawJson = boardComment.getRichText();
        Log.d(TAG, "toQuickLink: richText={}", rawJson);
        if (TextUtils.isEmpty(rawJson)) {
            Log.w(TAG, "toQuickLink: invalid rich text");
            return null;
        }

        try {
            // Expected shape: the rich text is a JSON object with a card object whose type is
            // quicklink and whose data holds the link array.
            JSONObject jsonObject = new JSONObject(rawJson);
            final JSONObject card = jsonObject.optJSONObject("card");

            Log.d(TAG, "toQuickLink: card={}", card);
            if (card != null && "quicklink".equals(card.optString("type"))) {
                JsonParser parser = new JsonParser();
                try {
                    // optString yields JSON text whether data is stored as a string or as an
                    // array. A missing data field yields an empty string, which parses to JSON
                    // null; getAsJsonArray then throws IllegalStateException, which is caught
                    // below.
                    JsonArray jsonArray = parser.parse(card.optString("data")).getAsJsonArray();
                    Gson gson = new Gson();
                    List<QuickLinkData> quickLinks = new ArrayList<>();
                    for (JsonElement jsonElement : jsonArray) {
                        QuickLinkData quickLink = gson.fromJson(jsonElement, QuickLinkData.class);
                        quickLink.setObjectId(feed.getObjectId());
                        quickLink.setFeedId(feed.getId());
                        quickLink.setCreatedTime(feed.getCreatedTime());
                        // Stamping the feed's object id and time is what lets the comparator order
                        // these links by recency.
                        quickLink.setSourceType(1);
                        quickLinks.add(quickLink);
                    }

                    return quickLinks;
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Comparator<QuickLinkData> getQuickLinkComparator() {
        return QUICK_LINK_ORDER;
    }

    /**
     * Only links of type app with a non-null platform list are checked; a null link, another type
     * or a null list counts as visible. Example: platforms [ios] gives false, [android, ios] gives
     * true.
     */
    public static boolean isQuickLinkVisibleOnAndroid(QuickLinkData quickLink) {
        if (quickLink != null && "app".equals(quickLink.getType())) {
            List<String> platforms = quickLink.getPlatforms();
            if (platforms != null) {
                return platforms.contains("android");
            }
        }

        return true;
    }

    public static void removeNonAndroidQuickLinks(List<QuickLinkData> quickLinks) {
        if (quickLinks != null) {
            Iterator<QuickLinkData> iterator = quickLinks.iterator();
            while (iterator.hasNext()) {
                QuickLinkData quickLink = iterator.next();
                // Same rule as isQuickLinkVisibleOnAndroid, except that null entries stay in the
                // list.
                if (quickLink != null && "app".equals(quickLink.getType())) {
                    List<String> platforms = quickLink.getPlatforms();
                    if (platforms != null && !platforms.contains("android")) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    private static void filterQuickLinksByFlags(List<QuickLinkData> quickLinks, int visibleFlags) {
        if (quickLinks != null) {
            Iterator<QuickLinkData> iterator = quickLinks.iterator();
            while (iterator.hasNext()) {
                QuickLinkData quickLink = iterator.next();
                if (quickLink != null) {
                    int flags = quickLink.getVisibleFlags();
                    // A link stays when it shares at least one bit with the requested flags.
                    // Example: link flags 5 (binary 101) against requested 2 (010) give 0 and the
                    // link is removed; against 4 (100) it is kept. Requesting 0 removes every
                    // non-null link.
                    if ((flags & visibleFlags) == 0) {
                        iterator.remove();
                    }
                }
            }
        }
    }
}
