/*
 * Models a transaction made of ordered steps, reading each value by key from the stored properties
 * and caching most of them in fields on first use. Steps come from a RETRIEVE_LIST request sent
 * through store whenever the local step set is empty. They are kept in a TreeSet sorted by order
 * number, then by sequence. The custom_data JSON is parsed once, lazily, into the list view, the
 * filter and the step groups, and parsing the step groups itself calls getSteps. Status, progress,
 * card height and isAssignedToMe are all derived from these reads.
 */
package com.belrazo.binder.model.entity;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.belrazo.binder.util.CollectionUtils;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Task2 extends EntityBase {
    private static final String TAG = "t";
    private String content;
    private String card;
    private String title;
    private String subTitle;
    private BoardMember creator;
    /**
     * Sorts steps by order number ascending, then by sequence. A TreeSet treats two steps that
     * compare equal as one, so a step with the same order number and sequence as one already held
     * is not added. Example: orders 2 and 1 sort as 1, 2; two steps at order 1 with sequences 7
     * and 5 put 5 first.
     */
    private final Comparator<Step> comparator = new Comparator<Step>() {
        @Override
        public int compare(Step step1, Step step2) {
            int order1 = step1.getOrderNumber();
            int order2 = step2.getOrderNumber();
            if (order1 < order2) {
                return -1;
            }
            if (order1 > order2) {
                return 1;
            }
            return Long.compare(step1.getSequence(), step2.getSequence());
        }
    };
    /**
     * Filled only by the getSteps callback. Empty means the steps were never fetched, or the last
     * fetch failed or returned no steps.
     */
    private final TreeSet<Step> steps = new TreeSet<>(comparator);
    private long expirationTime = 0;
    private ArrayList<StepGroup> stepGroups;
    private String listView;
    private ArrayMap<String, String> filter;
    /**
     * Set before parsing starts, so custom_data is parsed at most once, even when it is missing or
     * malformed.
     */
    private boolean customDataParsed;
    private String callbackUrl;
    private long stepTimeout = 0;
    private long createdTime = 0;
    /**
     * Cached status. getStatus re-reads it on each call until it reaches 30 or more.
     */
    private int status = 0;

    /**
     * Starts with an empty group list, so getStepGroups returns an empty copy when custom_data has
     * no steps_groups.
     */
    protected Task2(String todoId, String boardId) {
        super(todoId, boardId);
        this.stepGroups = new ArrayList<>();
    }

    public static Task2 create(String todoId, String boardId) {
        Task2 t = new Task2(todoId, boardId);
        return t;
    }

    public String getId2() {
        return objectId;
    }

    /**
     * Re-reads callback_url on every call while the cached value is empty, then keeps the first
     * non-empty value.
     */
    public String getCallbackUrl() {
        if (TextUtils.isEmpty(callbackUrl)) {
            callbackUrl = getString("callback_url");
        }
        return callbackUrl;
    }

    /**
     * A stored value of 0 is read again on every call; any other value is cached.
     */
    public long getCreatedTime() {
        if (createdTime == 0) {
            createdTime = getLong("created_time");
        }
        return createdTime;
    }

    /**
     * Builds the creator once, from objectId and the creator id. While the creator id is empty it
     * returns null and tries again on the next call.
     */
    public final BoardMember getCreator() {
        if (creator == null) {
            String creatorId = super.getString("creator");
            if (!TextUtils.isEmpty(creatorId)) {
                creator = new BoardMember(objectId, creatorId);
            }
        }
        return creator;
    }

    public final String getTitle() {
        if (TextUtils.isEmpty(title)) {
            title = getString("title");
        }
        return title;
    }

    public long getUpdatedTime() {
        return super.getLong("updated_time");
    }

    public final String getCard() {
        if (TextUtils.isEmpty(card)) {
            card = getString("card");
        }
        return card;
    }

    public String getListView() {
        if (!customDataParsed) {
            parseCustomData();
        }
        return listView;
    }

    public final String getContent() {
        if (TextUtils.isEmpty(content)) {
            content = getString("content");
        }
        return content;
    }

    /**
     * Parses display_status afresh on each call, with no caching. Returns null when the value is
     * empty, or when it is not valid JSON, which is also logged.
     */
    public final DisplayStatus getDisplayStatus() {
        String display_status = super.getString("display_status");
        if (!TextUtils.isEmpty(display_status)) {
            try {
                return DisplayStatus.fromJson(new JSONObject(display_status));
            } catch (JSONException e) {
                Log.w(TAG, "Malformed display_status={}", display_status);
                return null;
            }
        }
        return null;
    }

    /**
     * Re-reads expiration_date while the cached value is zero or negative.
     */
    public final long getExpirationTime() {
        if (expirationTime <= 0) {
            expirationTime = getLong("expiration_date");
        }
        return expirationTime;
    }

    public Map<String, String> getFilter() {
        if (!customDataParsed) {
            parseCustomData();
        }
        return filter;
    }

    /**
     * Builds a new list on each call, with one FileList per id in transaction_references. A
     * FileList is kept only when its original file is not deleted and it has at least one file. A
     * missing property gives an empty list.
     */
    public final List<FileList> getTransactionReferences() {
        List<FileList> result = new ArrayList<>();
        ArrayList<String> fileLists = super.getList("transaction_references");
        if (fileLists != null) {
            for (String filListId : fileLists) {
                FileList fileList = new FileList(objectId, filListId);
                List<EntityBase> fies = fileList.getFiles();
                if (!fileList.isOriginalFileDeleted() && fies != null && !fies.isEmpty()) {
                    result.add(fileList);
                }
            }
        }
        return result;
    }

    public final long getSequence() {
        return super.getLong("sequence");
    }

    /**
     * Caches the status only once it reaches 30 or more; below that, each call reads it again.
     * Example: a stored 10 is read on every call, and after one read returns 30, later calls
     * return 30 without reading.
     */
    public int getStatus() {
        if (!isStatusDone(status)) {
            status = getInt("status");
        }
        return status;
    }

    /**
     * Returns a copy, so callers cannot change the cached groups.
     */
    public List<StepGroup> getStepGroups() {
        if (!customDataParsed) {
            parseCustomData();
        }
        return new ArrayList<>(stepGroups);
    }

    /**
     * Reads step_timeout and clamps it: 0 becomes 30000, anything below 10000 (negatives included)
     * becomes 10000, and anything above 180000 becomes 180000. Example: 5000 gives 10000, 60000
     * stays, 200000 gives 180000. The result is never 0, so the read happens only on the first
     * call.
     */
    public long getStepTimeout() {
        if (stepTimeout == 0) {
            stepTimeout = (long) super.getInt("step_timeout");
            if (stepTimeout == 0) {
                stepTimeout = 30 * 1000;
            } else if (stepTimeout < 10 * 1000) {
                stepTimeout = 10 * 1000;
            } else if (stepTimeout > 180 * 1000) {
                stepTimeout = 180 * 1000;
            }
        }
        return stepTimeout;
    }

    /**
     * While the step set is empty, sends a RETRIEVE_LIST request for this item's steps property.
     * It returns a copy of the set as it is at return time. The callback fills the set, so the
     * copy holds the fetched steps only if the callback has already run. Each call made while the
     * set is still empty sends another request.
     */
    public final List<Step> getSteps() {
        if (CollectionUtils.isEmpty(steps)) {
            String reqId = UUID.randomUUID().toString();
            SdkRequest req = new SdkRequest("RETRIEVE_LIST");
            req.setRequestId(reqId);
            req.setItemId(entityId);
            req.setObjectId(objectId);
            req.putData("property", "steps");
            store.sendRequest(req, new BinderSdkApi.ItemCallback() {
                @Override
                public void onItem(SdkResponse sdkResponse, String s) {
                    // On failure, missing data or an empty step list, the set is left untouched,
                    // so the next getSteps call asks again.
                    if (!sdkResponse.isSuccess()) {
                        Log.d(TAG, "retrieve steps failed, errorCode={}, errorMsg={}",
                                sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
                        return;
                    }

                    JsonWrapper data = sdkResponse.getData();
                    if (data == null) {
                        Log.w(TAG, "retrieve steps, empty data, resp={}", sdkResponse);
                        return;
                    }

                    List<JsonWrapper> stepJsons = data.getObjectList("steps");
                    if (CollectionUtils.isEmpty(stepJsons)) {
                        Log.w(TAG, "retrieve steps, empty steps, resp={}", sdkResponse);
                        return;
                    }

                    // Clears before refilling, so the set holds only the steps of the latest
                    // response; the comparator orders them as they are added.
                    steps.clear();
                    for (JsonWrapper stepJson : stepJsons) {
                        String stepId = stepJson.getString("id");
                        Step step = new Step(objectId, stepId);
                        steps.add(step);
                    }
                }
            });
        }
        return new ArrayList<>(steps);
    }

    /**
     * Reads the custom_data JSON: listview, an optional filter object turned into a string map,
     * and steps_groups turned into StepGroup objects, assigned in that order. Any exception is
     * logged and stops parsing, which leaves whatever fields were already set.
     */
    private void parseCustomData() {
        customDataParsed = true;
        String s = getString("custom_data");
        if (TextUtils.isEmpty(s)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(s);

            // optString gives an empty string when listview is absent, and getCardHeight treats
            // that as having no list view.
            listView = json.optString("listview");

            JSONObject filterJson = json.optJSONObject("filter");
            // filter stays null when custom_data has no filter object.
            if (filterJson != null) {
                // names() is null for an empty filter object, which then yields an empty
                // filter.
                JSONArray names = filterJson.names();
                int len = names == null ? 0 : names.length();
                filter = new ArrayMap<>(len);
                for (int i = 0; i < len; i++) {
                    String key = names.optString(i);
                    // Entries with an empty key are dropped from the map.
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    String value = filterJson.optString(key);
                    filter.put(key, value);
                }
            }

            JSONArray stepGroupJsons = json.optJSONArray("steps_groups");
            if (stepGroupJsons != null) {
                int len = stepGroupJsons.length();
                // Replaces the constructor's empty list before the loop, so a failure on a later
                // entry leaves the groups parsed so far.
                stepGroups = new ArrayList<>(len);
                // Groups without req_assignees are counted against the steps held at this moment.
                // If none are held yet, those counts are 0, and they are not recomputed because
                // parsing runs only once.
                List<Step> steps = getSteps();
                for (int i = 0; i < len; i++) {
                    JSONObject stepGroupJson = stepGroupJsons.getJSONObject(i);
                    stepGroups.add(StepGroup.fromJson(stepGroupJson, steps));
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Malformed custom_data={}", s);
        }
    }

    /**
     * Task-level done check; steps use their own threshold of 20.
     */
    private static boolean isStatusDone(int status) {
        return status >= 30;
    }

    public final String getSubTitle() {
        if (TextUtils.isEmpty(subTitle)) {
            subTitle = getString("sub_title");
        }
        return subTitle;
    }

    /**
     * Derives the height from custom_data and card: a non-empty list view gives 300; otherwise an
     * empty card gives 100 and a non-empty card 200. Calling it triggers custom_data parsing.
     */
    public int getCardHeight() {
        if (!TextUtils.isEmpty(getListView())) {
            return 300;
        } else if (TextUtils.isEmpty(getCard())) {
            return 100;
        } else {
            return 200;
        }
    }

    /**
     * True only when status is 10 and the current user is the assignee of a step in the
     * lowest-ordered group still open. Steps are walked in comparator order. Finished steps are
     * skipped, and so are steps with action logs when the card height is 100. The first step not
     * skipped fixes the order number, and the loop ends at the first step with a higher one.
     * Example: orders 1 (finished), 2 (someone else), 2 (me), 3 give true at the third step; with
     * me only at order 3, the result is false.
     */
    public final boolean isAssignedToMe() {
        if (getStatus() != 10) {
            return false;
        }

        Integer orderNumber = null;
        for (Step step : getSteps()) {
            // && binds tighter than ||, so a finished step is skipped whatever the card height.
            if (getCardHeight() == 100 && step.hasActionLogs() || step.isFinished()) {
                // skip finished steps, and steps that already have action logs when the card height is 100
                continue;
            }
            int num = step.getOrderNumber();
            if (orderNumber == null) {
                orderNumber = num;
            } else if (num > orderNumber) {
                //this step's orderNumber is low priority than any valid steps
                break;
            }
            User2 assignee = step.getAssignee();
            if (assignee != null && assignee.isMyself()) {
                return true;
            }
        }
        return false;
    }

    public boolean isCompleted() {
        return getStatus() >= 30;
    }

    /**
     * The share of steps finished, in percent: 100 once every step is (or, with no steps, once the
     * transaction is completed).
     */
    public int getProgress() {
        // Uses whatever steps are held now; until a fetch fills them, only the completed check
        // applies. Integer division rounds down: 3 of 4 finished gives 75, and 1 of 3 gives 33.
        List<Step> steps = getSteps();
        if (steps.isEmpty()) {
            return isCompleted() ? 100 : 0;
        }
        int finished = 0;
        for (Step step : steps) {
            if (step.isFinished()) {
                finished++;
            }
        }
        return finished * 100 / steps.size();
    }

    /**
     * Whether the transaction still takes actions from its steps: it is not completed.
     */
    public boolean isActionable() {
        return !isCompleted();
    }

    /**
     * A single step, read from its stored properties. sequence, orderNumber and status hold -1
     * until read. Actions and action logs are loaded into their lists the first time they are
     * found non-empty.
     */
    public static class Step extends EntityBase {

        private long sequence = -1;
        private int orderNumber = -1;
        private int status = -1;
        private BoardMember assignee;
        private ArrayList<StepAction> actions = new ArrayList<>(4);
        private ArrayList<ActionLog> actionLogs = new ArrayList<>(4);

        public Step(String stepId, String boardId) {
            super(stepId, boardId);
        }

        /**
         * Builds one ActionLog per id in action_logs on the first call that finds any. With none,
         * it returns an empty copy and reads again on the next call.
         */
        public List<ActionLog> getActionLogs() {
            if (actionLogs.isEmpty()) {
                List<String> actionLogIds = getList("action_logs");
                if (actionLogIds == null || actionLogIds.isEmpty()) {
                    return new ArrayList<>(actionLogs);
                }

                for (String id : actionLogIds) {
                    actionLogs.add(new ActionLog(objectId, id));
                }
            }
            return new ArrayList<>(actionLogs);
        }

        /**
         * Parses the actions JSON array until a call yields at least one entry. A malformed entry
         * stops parsing and is logged. Entries parsed before it are kept, and a non-empty list is
         * not parsed again.
         */
        public List<StepAction> getActions() {
            if (actions.isEmpty()) {
                String s = getString("actions");
                if (!TextUtils.isEmpty(s)) {
                    try {
                        JSONArray stepActionJsons = new JSONArray(s);
                        int len = stepActionJsons.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject stepActionJson = stepActionJsons.getJSONObject(i);
                            actions.add(StepAction.fromJson(stepActionJson));
                        }
                    } catch (Exception e) {
                        Log.w(TAG, "Malformed actions={}", s);
                    }
                }
            }
            return new ArrayList<>(actions);
        }

        public BoardMember getAssignee() {
            if (assignee == null) {
                String assigneeId = getString("assignee");
                if (!TextUtils.isEmpty(assigneeId)) {
                    assignee = new BoardMember(objectId, assigneeId);
                }
            }
            return assignee;
        }

        /**
         * Parses order_number from its string form. A missing or non-numeric value becomes 0 and
         * is cached. A stored -1 parses to -1 and so is re-read on each call.
         */
        public int getOrderNumber() {
            if (orderNumber == -1) {
                String n = getString("order_number");
                try {
                    orderNumber = Integer.parseInt(n);
                } catch (NumberFormatException e) {
                    orderNumber = 0;
                }
            }
            return orderNumber;
        }

        /**
         * Caches the status once it reaches 20 or more; until then, each call reads it again.
         */
        public int getStatus() {
            if (status < 0 || !isStatusDone(status)) {
                status = getInt("status");
            }
            return status;
        }

        public long getSequence() {
            if (sequence == -1) {
                sequence = getLong("sequence");
            }
            return sequence;
        }

        /**
         * Checks the cached list first, then loads it through getActionLogs and checks again.
         */
        public boolean hasActionLogs() {
            if (!actionLogs.isEmpty()) {
                return true;
            }
            getActionLogs();
            return !actionLogs.isEmpty();
        }

        public boolean isFinished() {
            return isStatusDone(getStatus());
        }

        private static boolean isStatusDone(int status) {
            return status >= 20;
        }
    }

    public static class ActionLog extends EntityBase {

        ActionLog(String boardId, String actionLogId) {
            super(boardId, actionLogId);
        }

        /**
         * Reads click_btn_id from the action log's stored properties.
         */
        public String getClickButtonId() {
            return super.getString("click_btn_id");
        }
    }


    /**
     * Immutable action parsed from one JSON entry of a step's actions array.
     */
    public static class StepAction {
        public final String id;
        public final String style;
        public final String text;
        public final String payload;
        public final String feedMsg;
        public final boolean primary;

        private StepAction(String id, String style, String text, String payload, String feedMsg, boolean primary) {
            this.id = id;
            this.style = style;
            this.text = text;
            this.payload = payload;
            this.feedMsg = feedMsg;
            this.primary = primary;
        }

        /**
         * Missing string keys become empty strings through optString, and primary defaults to
         * false.
         */
        static StepAction fromJson(JSONObject json) {
            return new StepAction(
                    json.optString("id"),
                    json.optString("style"),
                    json.optString("text"),
                    json.optString("payload"),
                    json.optString("feed_msg"),
                    json.optBoolean("primary", false)
            );
        }

        @Override
        public String toString() {
            return "StepAction{" +
                    "mId='" + id + '\'' +
                    ", mText='" + text + '\'' +
                    ", mPayload='" + payload + '\'' +
                    ", mFeedMsg='" + feedMsg + '\'' +
                    ", mIsPrimary=" + primary +
                    '}';
        }
    }

    /**
     * A named group of steps that share one order number, with an assignee count.
     */
    public static class StepGroup {
        private final int order;
        private final int assigneeCount;
        private final String name;


        private StepGroup(int order, int assigneeCount, String name) {
            this.order = order;
            this.assigneeCount = assigneeCount;
            this.name = name;
        }

        /**
         * Takes req_assignees when that key is present. Otherwise it counts the given steps whose
         * order number equals the group's. Example: order 2 against steps ordered 1, 2, 2, 3 gives
         * 2. A missing order_number reads as 0 through optInt.
         */
        static StepGroup fromJson(JSONObject json, List<Step> allSteps) {
            int order = json.optInt("order_number");
            if (json.has("req_assignees")) {
                return new StepGroup(order, json.optInt("req_assignees"), json.optString("group_name"));
            }
            int assigneeCount = 0;
            for (Step step : allSteps) {
                if (step.getOrderNumber() == order) {
                    assigneeCount++;
                }
            }
            return new StepGroup(order, assigneeCount, json.optString("group_name"));
        }

        public int getOrder() {
            return order;
        }

        public int getAssigneeCount() {
            return assigneeCount;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Text and style parsed from the display_status JSON; missing keys become empty strings.
     */
    public static class DisplayStatus {

        public final String text;
        public final String style;

        private DisplayStatus(String text, String style, CustomizedStyle cs) {
            this.text = text;
            this.style = style;
        }

        static DisplayStatus fromJson(JSONObject json) {
            JSONObject csJson = json.optJSONObject("customized_style");
            CustomizedStyle cs = csJson == null ? null : CustomizedStyle.fromJson(csJson);
            return new DisplayStatus(
                    json.optString("text"),
                    json.optString("style"),
                    cs
            );
        }
    }

    public static class CustomizedStyle {
        CustomizedStyle(String textColor, String backgroundColor) {
        }

        static CustomizedStyle fromJson(JSONObject json) {
            return new CustomizedStyle(
                    json.optString("text_color"),
                    json.optString("background_color")
            );
        }
    }

}
