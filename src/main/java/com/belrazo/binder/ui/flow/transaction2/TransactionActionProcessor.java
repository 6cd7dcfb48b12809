/*
 * Submits step actions of transactions as JSON POSTs to each transaction's callback URL, tracks
 * them in one shared pending set, and reports total, finished and failed counts to registered
 * ProcessListeners. processTransactions (bulk, primary action) and processAction (one chosen
 * action) build ProcessingAction entries, and sendAction posts each one through OkHttp and arms a
 * per-action timer on TimeoutHandler. A failed request or an expired timer sets timedOut, which
 * makes the entry retryable through retryPending. While sends are outstanding, transactionListener
 * follows the session's transaction list so updates and deletions trigger a recount, and once
 * every entry is finished the set is cleared and that listener removed. Transactions without a
 * callback URL go to the SDK's transaction button listener instead, and cleanup tears down all
 * state and drops the singleton.
 */
package com.belrazo.binder.ui.flow.transaction2;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BoardTransaction;
import com.belrazo.binder.model.entity.Task2;
import com.belrazo.binder.model.entity.Task2.Step;
import com.belrazo.binder.model.entity.Task2.StepAction;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.core.ListListener;
import com.belrazo.core.SessionManager;
import com.belrazo.core.TransactionBoardList;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.util.Log;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class TransactionActionProcessor implements TransactionBoardList.CleanupListener {
    private static final String TAG = "h";

    /**
     * One submission of a step action; its id is also the Handler message code of its own timeout
     * timer.
     */
    public static class ProcessingAction {
        private final BoardTransaction transaction;
        private final Step step;
        private final StepAction action;
        private final int id;
        /**
         * Set when a send fails or the timer expires; sendAction resets it to false before each
         * send, which puts the entry back in flight.
         */
        private boolean timedOut = false;

        /**
         * Ids start at 1000 and grow by one per instance, so they stay apart from MSG_PROCESS (1),
         * which TimeoutHandler checks before matching an id.
         */
        private static int nextId = 1000;
        private static int MSG_PROCESS = 1;

        ProcessingAction(BoardTransaction transaction, Step step, StepAction action) {
            this.transaction = transaction;
            this.step = step;
            this.action = action;
            // The first instance gets 1000, the next 1001, and so on.
            this.id = nextId++;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null || ProcessingAction.class != obj.getClass())
                return false;
            ProcessingAction other = (ProcessingAction) obj;
            // Equality ignores id and timedOut, so a fresh instance for the same transaction, step
            // sequence and action id matches the existing pending entry; both process methods rely
            // on this to reuse the old entry and its timer id.
            return Objects.equals(transaction, other.transaction) &&
                    (step.getSequence() == other.step.getSequence()) &&
                    Objects.equals(action.id, other.action.id);
        }

        @Override
        public int hashCode() {
            return Objects.hash(transaction, step, action);
        }

        @Override
        public String toString() {
            return describeAction(transaction, step, action);
        }

        /**
         * Retryable means failed but still actionable: the transaction is open, the step status is
         * 0 and the entry has timed out. getStatusCounts counts these as failures.
         */
        public boolean isRetryable() {
            if (transaction.isCompleted()) return false;
            if (step.getStatus() != 0) return false;

            return timedOut;
        }

        /**
         * An entry that is neither finished nor retryable is in flight, which is the state
         * isProcessing looks for.
         */
        public boolean isFinished() {
            return transaction.isCompleted() || step.isFinished();
        }
    }

    public interface ProcessListener {
        /**
         * total is the pending-set size, done the finished entries and failure the retryable ones,
         * so in-flight = total - done - failure.
         */
        void onProcessResult(int total, int done, int failure);
    }

    private static volatile TransactionActionProcessor instance;
    /**
     * Entries stay after finishing until every entry is finished, until a new process call arrives
     * while not processing, or until cleanup.
     */
    private final Set<ProcessingAction> pendingActions = new ArraySet<>();
    private final ArraySet<ProcessListener> listeners = new ArraySet<>();
    private final TimeoutHandler timeoutHandler = new TimeoutHandler();
    /**
     * Set true before each batch of sends; notifyProcessResult sets it from the counts afterwards.
     */
    private boolean processing = false;
    /**
     * The session's transaction list, the source of cleanup and of the update and delete events.
     */
    private final TransactionBoardList eventBus;

    private final ListListener<BoardTransaction> transactionListener = new ListListener<BoardTransaction>() {
        @Override
        public void onItemsCreated(Collection<BoardTransaction> collection) {
        }

        @Override
        public void onItemsUpdated(Collection<BoardTransaction> collection) {
            // Updates matter only while sends are outstanding.
            if (pendingActions.isEmpty()) return;
            if (!processing) return;

            boolean handled = false;
            // For each pending entry whose transaction appears in the update, its timer is
            // cancelled once the transaction completed or the step left status 0, so it can no
            // longer be flagged as timed out.
            for (ProcessingAction action : pendingActions) {
                for (BoardTransaction transaction : collection) {
                    if (transaction.equals(action.transaction)) {
                        if (shouldSkip(action.transaction, action.step)) {
                            timeoutHandler.removeMessages(action.id);
                        }
                        handled = true;
                        break;
                    }
                }
            }
            if (handled) {
                Log.d(TAG, "Processing, update event received.");
                notifyProcessResult();
            }
        }

        @Override
        public void onItemsDeleted(Collection<BoardTransaction> collection) {
            // Unlike updates, deletions are applied even when not processing, so entries of
            // deleted transactions never linger in the set.
            if (pendingActions.isEmpty()) return;

            boolean handled = false;
            for (Iterator<ProcessingAction> iterator = pendingActions.iterator(); iterator.hasNext(); ) {
                ProcessingAction action = iterator.next();
                for (BoardTransaction transaction : collection) {
                    if (transaction.equals(action.transaction)) {
                        // Removing through the iterator is what allows the set to change during
                        // this loop.
                        iterator.remove();
                        handled = true;
                        break;
                    }
                }
            }

            if (handled) {
                // Listeners hear about deletions only while a batch is running.
                if (processing) {
                    Log.d(TAG, "Processing, delete event received.");
                    notifyProcessResult();
                }
            }
        }
    };

    private TransactionActionProcessor() {
        // Registers only for cleanup here; transactionListener is added each time actions are
        // sent.
        eventBus = SessionManager.getInstance().getSyncTracker();
        eventBus.addListener(this);
    }

    /**
     * Example: 3 pending, 1 finished, 1 failed gives processing = 3 > 2, true; with 2 failed, 3 >
     * 3 is false. At 3 finished the set is cleared and updates are ignored, but listeners still
     * get the counts taken before the clear. An empty set notifies nobody.
     */
    private void notifyProcessResult() {
        if (pendingActions.isEmpty()) return;

        int[] status = getStatusCounts();
        processing = status[0] > status[1] + status[2];
        if (status[0] == status[1]) {
            pendingActions.clear();
            eventBus.removeListener(transactionListener);
        }

        Log.d(TAG, "notifyProcessResult, total={}, done={}, failure={}", status[0], status[1], status[2]);

        for (ProcessListener listener : listeners) {
            listener.onProcessResult(status[0], status[1], status[2]);
        }
    }

    @Override
    public void cleanup() {
        // Timers go first, while the set still holds the ids they were armed with.
        for (ProcessingAction action : pendingActions) {
            timeoutHandler.removeMessages(action.id);
        }

        pendingActions.clear();
        listeners.clear();

        eventBus.removeListener(transactionListener);
        eventBus.removeListener(this);

        processing = false;
        // The next getInstance builds a new processor, which registers for cleanup again.
        instance = null;
    }

    /**
     * Lazily creates the processor on first use or after cleanup.
     */
    public static TransactionActionProcessor getInstance() {
        if (instance == null) {
            instance = new TransactionActionProcessor();
        }
        return instance;
    }

    /**
     * Reports a one-item batch that failed (1 total, 0 done, 1 failed); used by the untracked
     * sendRequest path and never touches pendingActions.
     */
    private void notifyFailure(ProcessListener listener) {
        if (listener != null) {
            listener.onProcessResult(1, 0, 1);
        }
    }

    public void removeListener(ProcessListener listener) {
        this.listeners.remove(listener);
    }

    private static String describeAction(Task2 flow, Step step, StepAction action) {
        return new StringBuilder("ProcessingAction{").
                append("binder=").append(flow.getId2()).
                append(", id=").append(flow.getSequence()).
                append(", step=").append(step.getSequence()).
                append(", action=").append(action.id).
                append("}").toString();
    }

    // Resend the actions that timed out or failed
    public void retryPending() {
        // Finished entries are dropped, retryable ones resent; in-flight entries are kept but not
        // resent. With nothing to retry it returns without re-registering or notifying.
        Iterator<ProcessingAction> iterator = pendingActions.iterator();
        List<ProcessingAction> delta = new ArrayList<>(pendingActions.size());
        while (iterator.hasNext()) {
            ProcessingAction pending = iterator.next();

            if (pending.isFinished()) {
                iterator.remove();
                continue;
            }

            if (pending.isRetryable()) {
                delta.add(pending);
            }
        }

        if (delta.isEmpty()) return;

        eventBus.addListener(transactionListener);
        processing = true;
        for (ProcessingAction pending : delta) {
            sendAction(pending);
        }

        notifyProcessResult();
    }

    /**
     * Transaction and step sequences go out as strings; the assignee object carries only its
     * non-empty ids and can be empty. A null return means the body could not be built, and callers
     * treat it as a failure.
     */
    private static String buildRequestBody(Task2 flow, Step step, StepAction action) {
        JSONObject json = new JSONObject();
        try {
            json.put("binder_id", flow.getId2());
            json.put("transaction_id", String.valueOf(flow.getSequence()));
            json.put("step_id", String.valueOf(step.getSequence()));
            json.put("button_id", action.id);
            json.put("payload", action.payload);

            User2 assignee = step.getAssignee();
            if (assignee != null) {
                JSONObject assigneeObj = new JSONObject();

                String userId = assignee.getUserId();
                if (!TextUtils.isEmpty(userId)) {
                    assigneeObj.put("user_id", userId);
                }
                String email = assignee.getEmail();
                if (!TextUtils.isEmpty(email)) {
                    assigneeObj.put("email", email);
                }
                String uniqueId = assignee.getUniqueId();
                if (!TextUtils.isEmpty(uniqueId)) {
                    assigneeObj.put("unique_id", uniqueId);
                }

                json.put("assignee", assigneeObj);
            }
            return json.toString();
        } catch (JSONException e) {
            Log.i(TAG, "Failed to composite Json body for " + describeAction(flow, step, action), e);
            return null;
        }
    }

    public void addListener(ProcessListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Returns {total, finished, failed}, e.g. {4, 1, 2} leaves one entry in flight.
     */
    public int[] getStatusCounts() {
        int finished = 0;
        int failed = 0;

        for (ProcessingAction action : pendingActions) {
            if (action.isFinished()) {
                finished++;
            } else if (action.isRetryable()) {
                failed++;
            }
        }
        return new int[]{pendingActions.size(), finished, failed};
    }

    /**
     * True only for an in-flight entry with the same binder id, transaction sequence and step
     * sequence.
     */
    public boolean isProcessing(Task2 tx, Step step) {
        for (ProcessingAction action : pendingActions) {
            if (action.isFinished() || action.isRetryable()) continue;

            if ((action.transaction.getId2().equals(tx.getId2())) &&
                    (action.transaction.getSequence() == tx.getSequence())) {
                if (action.step.getSequence() == step.getSequence()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Bulk path: for each transaction and step, the first action marked primary is sent.
     */
    public void processTransactions(ArrayMap<BoardTransaction, Step> element) {
        Log.d(TAG, "Process, size={}", element.size());

        // Clear the previous `finished` actions
        if (!processing) {
            pendingActions.clear();
        }

        List<ProcessingAction> delta = new ArrayList<>();
        for (Map.Entry<BoardTransaction, Step> ele : element.entrySet()) {
            BoardTransaction transaction = ele.getKey();
            Step step = ele.getValue();

            // Completed transactions and steps with any status other than 0 are skipped.
            if (shouldSkip(transaction, step)) continue;

            StepAction primaryAction = null;
            for (StepAction action : step.getActions()) {
                if (action.primary) {
                    primaryAction = action;
                    break;
                }
            }

            if (primaryAction == null) {
                Log.w(TAG, "Bulk process: malformed step({}) - No primary action found from transaction(binder={}, id={}).",
                        step.getSequence(), transaction.getId2(), transaction.getSequence());
                continue;
            }

            // Without a callback URL the action is handed to the SDK listener and is not tracked.
            if (TextUtils.isEmpty(transaction.getCallbackUrl())) {
                notifyButtonListener(transaction.getId2(), transaction, step, primaryAction);
                continue;
            }

            ProcessingAction newAction = new ProcessingAction(transaction, step, primaryAction);
            ProcessingAction origin = null;
            for (ProcessingAction prev : pendingActions) {
                if (prev.equals(newAction)) {
                    origin = prev;
                    break;
                }
            }

            // A matching earlier entry is resent in place of the new one, keeping its id and place
            // in the counts.
            if (origin == null) {
                delta.add(newAction);
                pendingActions.add(newAction);
            } else {
                delta.add(origin);
            }
        }

        // With nothing to send, no listener is added and nobody is notified.
        if (delta.isEmpty()) return;

        eventBus.addListener(transactionListener);
        processing = true;
        for (ProcessingAction pending : delta) {
            sendAction(pending);
        }

        notifyProcessResult();
    }

    /**
     * A step counts as open only while its status is 0 and its transaction is not completed.
     */
    private boolean shouldSkip(Task2 transaction, Step step) {
        if (transaction.isCompleted()) return true;
        if (step.getStatus() != 0) return true;

        return false;
    }

    /**
     * The queued MSG_PROCESS is removed before posting a new one, so several failures in a row
     * collapse into one recount, run on the Looper of the thread that created the processor.
     */
    private void markTimedOut(ProcessingAction action) {
        action.timedOut = true;
        timeoutHandler.removeMessages(ProcessingAction.MSG_PROCESS);
        timeoutHandler.sendEmptyMessage(ProcessingAction.MSG_PROCESS);
    }

    /**
     * Single-action path: the given transaction must not be a BoardTransaction; its tracked
     * counterpart is found in the session list by binder id and sequence, then the step by
     * sequence and the action by id, and any miss logs a warning and returns.
     */
    public void processAction(final Task2 transaction, final Step step, StepAction action) {
        Log.d(TAG, "Process, step(binder={}, transaction={}, step={}, action={})", transaction.getId2(), transaction.getSequence(), step.getSequence(), action.id);

        // A card height of 200 takes the untracked sendRequest path with no listener.
        if (transaction.getCardHeight() == 200) {
            sendRequest(transaction, step, action, null);
            return;
        }

        // Clear the previous finished actions, including the timed-out ones.
        if (!processing) {
            pendingActions.clear();
        }

        if (transaction instanceof BoardTransaction) {
            throw new IllegalArgumentException("Parameter should NOT be UserBinderTransaction!");
        }

        if (shouldSkip(transaction, step)) return;

        if (TextUtils.isEmpty(transaction.getCallbackUrl())) {
            notifyButtonListener(transaction.getId2(), transaction, step, action);
            return;
        }

        // Find the matching user transaction, step and action.
        BoardTransaction userTransaction = null;
        for (BoardTransaction tx : eventBus.getItems()) {
            if (tx.getId2().equals(transaction.getId2()) && tx.getSequence() == transaction.getSequence()) {
                userTransaction = tx;
                break;
            }
        }

        if (userTransaction == null) {
            Log.w(TAG, "Process: No corresponding user transaction(binder={}, id={}) found.",
                    transaction.getId2(), transaction.getSequence());
            return;
        }

        Step userStep = null;
        for (Step s : userTransaction.getSteps()) {
            if (s.getSequence() == step.getSequence()) {
                userStep = s;
                break;
            }
        }

        if (userStep == null) {
            Log.w(TAG, "Process: No corresponding step({}) found from transaction(binder={}, id={})",
                    step.getSequence(), transaction.getId2(), transaction.getSequence());
            return;
        }

        StepAction userAction = null;
        for (StepAction a : userStep.getActions()) {
            if (a.id.equals(action.id)) {
                userAction = a;
                break;
            }
        }

        if (userAction == null) {
            Log.w(TAG, "Process: No corresponding action({}) found from step(binder={}, transaction={}, id={}).",
                    action.id, transaction.getId2(), transaction.getSequence(), step.getSequence());
            return;
        }

        // Reuses an equal pending entry if one exists, otherwise adds the new one, so the list
        // always holds exactly one entry to send.
        List<ProcessingAction> list = new ArrayList<>(1);
        ProcessingAction current = new ProcessingAction(userTransaction, userStep, userAction);

        for (ProcessingAction prevAction : pendingActions) {
            if (prevAction.equals(current)) {
                list.add(prevAction);
                break;
            }
        }

        if (list.isEmpty()) {
            pendingActions.add(current);
            list.add(current);
        }

        eventBus.addListener(transactionListener);
        processing = true;
        sendAction(list.get(0));

        notifyProcessResult();
    }

    /**
     * One-off send that is not tracked in pendingActions; the listener may be null and is called
     * only on failure paths.
     */
    public void sendRequest(final Task2 flow, final Step step, final StepAction action, final ProcessListener listener) {
        final String callbackUrl = flow.getCallbackUrl();
        if (TextUtils.isEmpty(callbackUrl)) return;

        String reqBody = buildRequestBody(flow, step, action);
        if (reqBody == null) {
            notifyFailure(listener);
            return;
        }

        long timeoutMs = flow.getStepTimeout();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The whole call must finish within the step timeout, e.g. 30000 ms; OkHttp treats 0 as no
        // limit.
        builder.callTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        OkHttpClient client = builder.build();

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), reqBody);
        Request.Builder requestBuilder = new Request.Builder();
        Request request = requestBuilder.url(callbackUrl).post(body).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "send request for " + describeAction(flow, step, action) + " caught exception, {}", e);
                // A response for a step that is already closed or a completed transaction is
                // ignored.
                if (shouldSkip(flow, step)) return;
                notifyFailure(listener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Log.d(TAG, "send request for {}, receive response({})", describeAction(flow, step, action), response);
                if (shouldSkip(flow, step)) return;

                if (response.code() != 200) {
                    notifyFailure(listener);
                    return;
                }

                try {
                    // Only an "error" object without a non-empty "message" counts as failure; a
                    // body without "error" is taken as success.
                    JSONObject respJson = new JSONObject(response.body().string());
                    JSONObject error = respJson.optJSONObject("error");
                    if (error != null && TextUtils.isEmpty(respJson.optString("message", ""))) {
                        // An error without a message counts as a failure
                        notifyFailure(listener);
                    }
                } catch (Exception e) {
                    Log.d(TAG, "send request for " + describeAction(flow, step, action) + ", parse response caught exception.", e);
                    // An unreadable response counts as a failure
                    notifyFailure(listener);
                }
            }
        });
    }


    /**
     * Builds TransactionData from the transaction's sequence, step sequence, action id and
     * payload, callback URL and step timeout.
     */
    private void notifyButtonListener(String unionId, Task2 transaction, Step step, StepAction action) {
        ActionListener<TransactionData> listener = ChatClientDelegateImpl.getInstance().getOnTransactionButtonListener();
        if (listener != null) {
            long id = transaction.getSequence();
            String stepId = String.valueOf(step.getSequence());
            String buttonId = action.id;
            String payload = action.payload;
            String callbackUrl = transaction.getCallbackUrl();
            long expire = transaction.getStepTimeout();
            listener.onAction(null, new TransactionData(unionId, id, stepId, buttonId, payload, callbackUrl, expire));
        } else {
            Log.w(TAG, "handleSDK(): no transaction callback!");
        }
    }

    /**
     * Resets the failure flag, posts the request, marks the step submitted locally, then arms the
     * timeout timer.
     */
    private void sendAction(final ProcessingAction pending) {
        final String callbackUrl = pending.transaction.getCallbackUrl();
        if (TextUtils.isEmpty(callbackUrl)) return;

        pending.timedOut = false;
        String reqBody = buildRequestBody(pending.transaction, pending.step, pending.action);
        if (reqBody == null) {
            // A body that cannot be built is flagged as failed at once, with no request and no
            // timer.
            markTimedOut(pending);
            return;
        }

        long timeoutMs = pending.transaction.getStepTimeout();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.callTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        OkHttpClient client = builder.build();

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), reqBody);
        Request.Builder requestBuilder = new Request.Builder();
        Request request = requestBuilder.url(callbackUrl).post(body).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "send request for " + pending.toString() + " caught exception, {}", e);
                if (shouldSkip(pending.transaction, pending.step)) return;
                markTimedOut(pending);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Log.d(TAG, "send request for {}, receive response({})", pending.toString(), response);
                // Same rules as sendRequest, but failures flag the entry through markTimedOut
                // instead of calling a listener.
                if (shouldSkip(pending.transaction, pending.step)) return;

                if (response.code() != 200) {
                    markTimedOut(pending);
                    return;
                }

                try {
                    JSONObject respJson = new JSONObject(response.body().string());
                    JSONObject error = respJson.optJSONObject("error");
                    if (error != null && TextUtils.isEmpty(respJson.optString("message", ""))) {
                        // An error without a message counts as a failure
                        markTimedOut(pending);
                    }
                } catch (Exception e) {
                    Log.d(TAG, "send request for " + pending.toString() + ", parse response caught exception.", e);
                    // An unreadable response counts as a failure
                    markTimedOut(pending);
                }
            }
        });

        // Mark the step as submitted locally.
        pending.transaction.submitStep(pending.step, null);

        // No timer is armed once the step left status 0 or the transaction completed, or when the
        // entry is already flagged as failed.
        if (!shouldSkip(pending.transaction, pending.step)) {
            if (!pending.isRetryable()) {
                // Message code is the entry id and the delay is the step timeout, so
                // TimeoutHandler can find the entry when the timer fires.
                timeoutHandler.sendEmptyMessageDelayed(pending.id, timeoutMs);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private class TimeoutHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // MSG_PROCESS only asks for a recount and marks nothing.
            if (msg.what == ProcessingAction.MSG_PROCESS) {
                // Re-evaluate processing status
                notifyProcessResult();
                return;
            }

            // Fires for a per-action timer. The unresolved action whose id the message carried is
            // marked as timed out.
            for (ProcessingAction action : pendingActions) {
                if (action.id != msg.what) continue;
                // Finished entries and entries already flagged by a failed request are left alone,
                // which makes a late timer harmless.
                if (action.isFinished() || action.isRetryable()) continue;

                Log.d(TAG, "Processing timeout: {}", action);
                action.timedOut = true;
                notifyProcessResult();
                // Only one action times out per message.
                return;
            }

            // Codes matching no pending entry fall through to the default handling.
            super.handleMessage(msg);
        }
    }

}
