/*
 * Fetches feeds from the session's GeneralFeedCache, either for one board or for all boards, and
 * flattens them into GeneralFeedData items for the caller. Each Feed carries its items as JSON in
 * its board comment's rich text; toFeedData parses that JSON and stamps every item with the feed's
 * source, id, time, tag and board name. A shared comparator orders the resulting items newest
 * first.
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
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.core.GeneralFeedCache;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.dashboard.GeneralFeedData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralFeedsUtil {

    /**
     * When the session has no feed cache the method returns at once and the callback is never
     * invoked; otherwise feeds that convert to null or to no items are skipped, and a null feed
     * list still completes with an empty list.
     */
    public static void loadBinderFeeds(UserBinder binder, final Callback<List<GeneralFeedData>> callback) {
        GeneralFeedCache feedCache = SessionManager.getInstance().getGeneralFeedCache();
        if (feedCache != null) {
            feedCache.fetchBoardFeeds(binder, new Callback<List<Feed>>() {
                @Override
                public void onCompleted(List<Feed> feeds) {
                    // The capacity of 3 is only an initial size; the list grows as feeds add
                    // items.
                    ArrayList<GeneralFeedData> dataList = new ArrayList<>(3);
                    if (feeds != null) {
                        for (Feed feed : feeds) {
                            List<GeneralFeedData> data = toFeedData(feed);
                            if (data != null && !data.isEmpty()) {
                                dataList.addAll(data);
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(dataList);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (callback != null) {
                        callback.onError(errorCode, errorMsg);
                    }
                }
            });
        }
    }

    /**
     * Same conversion and callback handling as loadBinderFeeds, applied to the feeds of every
     * board.
     */
    public static void loadAllFeeds(final Callback<List<GeneralFeedData>> callback) {
        GeneralFeedCache feedCache = SessionManager.getInstance().getGeneralFeedCache();
        if (feedCache != null) {
            feedCache.fetchAllFeeds(new Callback<List<Feed>>() {
                @Override
                public void onCompleted(List<Feed> feeds) {
                    ArrayList<GeneralFeedData> dataList = new ArrayList<>(3);
                    if (feeds != null) {
                        for (Feed feed : feeds) {
                            List<GeneralFeedData> data = toFeedData(feed);
                            if (data != null && !data.isEmpty()) {
                                dataList.addAll(data);
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(dataList);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (callback != null) {
                        callback.onError(errorCode, errorMsg);
                    }
                }
            });
        }
    }

    /**
     * Returns null for a null feed, a missing comment, empty rich text, a card that is absent or
     * not of type "general", or any JSON failure. Example: rich text
     * {"card":{"type":"general","data":"[{...},{...}]"}} gives two items, each with the feed id as
     * its source key.
     */
    public static List<GeneralFeedData> toFeedData(Feed feed) {
        if (feed == null) {
            Log.w(TAG, "toFeedData: invalid feed!");
            return null;
        }
        BinderItem2 note = feed.getBoardComment();
        if (note == null) {
            Log.w(TAG, "toFeedData: invalid comment!");
            return null;
        }
        String richText = note.getRichText();
        Log.d(TAG, "toFeedData: richText={}", richText);
        if (TextUtils.isEmpty(richText)) {
            Log.w(TAG, "toFeedData: invalid rich text");
            return null;
        }
        try {
            JSONObject json = new JSONObject(richText);
            JSONObject card = json.optJSONObject("card");
            Log.d(TAG, "toFeedData: card={}", card);
            if (card == null) return null;
            String type = card.optString("type");
            if ("general".equals(type)) {
                JsonParser parser = new JsonParser();
                try {
                    // The "data" value must hold a JSON array; getAsJsonArray throws
                    // IllegalStateException otherwise, which the catch below turns into a null
                    // return.
                    JsonElement element = parser.parse(card.optString("data"));
                    JsonArray array = element.getAsJsonArray();
                    Gson gson = new Gson();
                    List<GeneralFeedData> feeds = new ArrayList<>();
                    for (JsonElement e : array) {
                        GeneralFeedData data = gson.fromJson(e, GeneralFeedData.class);
                        // These setters overwrite whatever the element held for the five fields,
                        // so the feed decides source id, key, time, tag and category.
                        data.setSourceId(feed.getSourceId());
                        data.setSourceKey(feed.getId());
                        data.setCreatedTime(feed.getCreatedTime());
                        data.setTag(NameUtils.getFeedTag(feed));
                        data.setCategory(feed.getBoardName());
                        feeds.add(data);
                    }
                    return feeds;
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * Sorts newest first: createdTime 200 against 100 returns -1, putting the 200 item ahead. If
     * either item has an empty source key the pair compares as equal regardless of time.
     */
    private static final Comparator<GeneralFeedData> feedComparator = new Comparator<GeneralFeedData>() {
        @Override
        public int compare(GeneralFeedData lhs, GeneralFeedData rhs) {
            if (TextUtils.isEmpty(lhs.getSourceKey()) || TextUtils.isEmpty(rhs.getSourceKey())) {
                return 0;
            }
            if (lhs.getCreatedTime() > rhs.getCreatedTime()) {
                return -1;
            } else if (lhs.getCreatedTime() < rhs.getCreatedTime()) {
                return 1;
            }
            return 0;
        }
    };

    public static Comparator<GeneralFeedData> getFeedComparator() {
        return feedComparator;
    }

    private static final String TAG = "GeneralFeedsUtil";
}
