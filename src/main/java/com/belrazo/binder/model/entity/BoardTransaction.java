/*
 * Represents a transaction belonging to a user binder. It is created only through of, which passes
 * the binder's inner board id and the transaction id to Task2 and keeps the UserBinder for its
 * board id, access time and unread count. Identity combines Task2 equality with the binder's board
 * id. parseCustomData turns the list view JSON into a cached flat array of values, and submitStep
 * sends a step's primary action to the store and reports the outcome through a Callback.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.binder.service.Callback;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.util.Log;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BoardTransaction extends Task2 {
    private final String TAG = BoardTransaction.class.getSimpleName();
    // Keys whose values are left out of the custom data
    private static final String[] EXCLUDED_KEYS = new String[]{ "id", "amount_color" };

    /**
     * The owning binder. equals, hashCode and getId2 all dereference its board id, so it must not
     * be null.
     */
    private final UserBinder userBoard;
    /**
     * Cached result of parseCustomData. It stays null after a parse failure, so the next call
     * tries again.
     */
    private String[] customData;

    private BoardTransaction(final String binderId, final String boardId, final UserBinder userBoard) {
        super(binderId, boardId);
        this.userBoard = userBoard;
    }

    public UserBinder getUserBoard() {
        return userBoard;
    }

    /**
     * True when the binder was last accessed at or before this transaction's creation: accessed
     * 100 and created 150 gives true, and equal times also give true.
     */
    public boolean isAccessedBeforeCreated() {
        return userBoard.getAccessedTime() <= getCreatedTime();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || BoardTransaction.class != o.getClass()) return false;
        if (!super.equals(o)) return false;
        final BoardTransaction that = (BoardTransaction) o;
        return userBoard.getBoardId().equals(that.userBoard.getBoardId());
    }

    @Override
    public final String getId2() {
        return userBoard.getBoardId();
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), userBoard.getBoardId());
    }

    @Override
    public int getCardHeight() {
        return 300;
    }

    /**
     * Parses the list view as a JSON array of objects and collects the string form of every value
     * whose key is not excluded. Keys are compared case-insensitively, so ID is skipped too.
     * Values keep array order and, within an object, the order that keys() yields.
     */
    public String[] parseCustomData() {
        if (customData != null) return customData;
        try {
            final Collection<String> collection = new LinkedList<>();
            final JSONArray input = new JSONArray(getListView());
            for (int i = 0, ct = input.length(); i < ct; ++i) {
                final JSONObject json = input.getJSONObject(i);
                for (final Iterator<String> it = json.keys(); it.hasNext(); ) {
                    final String key = it.next();
                    boolean skip = false;
                    for (final String skipKey : EXCLUDED_KEYS) {
                        if (skipKey.equalsIgnoreCase(key)) {
                            skip = true;
                            break;
                        }
                    }
                    if (!skip) collection.add(json.get(key).toString());
                }
            }
            customData = collection.toArray(new String[0]);
        } catch (final Exception e) {
            Log.w(TAG, "Malformed listview, {}", getListView());
        }
        return customData;
    }

    public int getUnreadCount() {
        return userBoard.getUnreadFeedCount();
    }

    static BoardTransaction of(final UserBinder userBoard, final String boardId) {
        return new BoardTransaction(userBoard.getInnerBoardId(), boardId, userBoard);
    }

    /**
     * Picks the first action marked primary as the button. With no primary action, or one with an
     * empty id, the callback gets error code -1 and no request is sent.
     */
    public void submitStep(final Step step, final Callback<Void> callback) {
        String buttonId = null;
        for (final StepAction action : step.getActions()) {
            if (action.primary) {
                buttonId = action.id;
                break;
            }
        }
        if (TextUtils.isEmpty(buttonId)) {
            Log.w(TAG, "Malformed step, {}" + step);
            if (callback != null) callback.onError(-1, "Empty button ID");
            return;
        }
        // The request names the board as object and this transaction as item, and carries the step
        // and button ids.
        final SdkRequest req = new SdkRequest("SUBMIT_TRANSCATION_STEP");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(objectId);
        req.setItemId(entityId);
        req.putData("step_id", step.getId());
        req.putData("btn_id", buttonId);
        Log.d(TAG, "submit step, req={}", req);
        store.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse resp, String s) {
                Log.d(TAG, "submit step, resp={}", resp);
                // Any status other than SUCCESS reaches the callback as its error code and
                // description, and a null callback simply drops the result.
                if (resp.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

}
