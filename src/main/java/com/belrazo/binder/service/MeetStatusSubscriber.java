/*
 * Watches a meet's join status and forwards each change to an InvitationView listener.
 * loadInvitation stores the meet and listener. start subscribes under a fresh random request id
 * and turns the pushed rosters and events into listener calls. stop unsubscribes with that same
 * id. loadInvitation must run before start, because start reads the meet's session key.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.model.entity.AudioComponentEntity;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.util.Log;

import java.util.List;
import java.util.UUID;

public class MeetStatusSubscriber implements InvitationView {

    private final static String TAG = MeetStatusSubscriber.class.getSimpleName();

    private BinderSdkApi client;
    private UserBinder meet;
    private Listener listener;
    /**
     * Null until start runs and again after stop; it serves both as the request id and as the key
     * the response handler is registered under, which is how stop finds the subscription to
     * cancel.
     */
    private String subscriptionKey;

    public MeetStatusSubscriber() {
        // Takes the SDK from SdkHolder once at construction, so every request from this object
        // goes through that client.
        client = SdkHolder.getSdk();
    }

    @Override
    public void loadInvitation(UserBinder meet, Listener listener) {
        this.meet = meet;
        this.listener = listener;
    }

    @Override
    public void stop() {
        // Does nothing when no subscription is active, so calling stop twice or before start has
        // no effect.
        if (!org.apache.commons.lang3.StringUtils.isEmpty(subscriptionKey)) {
            SdkRequest req = new SdkRequest("UNSUBSCRIBE_MEET_JOIN_STATUS");
            req.setRequestId(subscriptionKey);
            req.putData("meet_key", meet.getMeetSessionKey());
            // Sent with no callback, so the unsubscribe result is not checked; the handler is
            // unregistered and the key cleared regardless.
            client.sendRequest(req, null);

            client.unregister(subscriptionKey);
            subscriptionKey = null;
        }
    }

    @Override
    public void start() {
        SdkRequest req = new SdkRequest("SUBSCRIBE_MEET_JOIN_STATUS");
        // Each start call makes a new UUID, used both as the request id and as the registration
        // key for the handler below.
        subscriptionKey = UUID.randomUUID().toString();
        req.setRequestId(subscriptionKey);
        req.putData("meet_key", meet.getMeetSessionKey());

        Log.i(TAG, "subscribe(), req={}", req);
        // The handler is registered under the key before client.send, so it is already in place
        // when the request goes out.
        client.loadItem(subscriptionKey, new BinderSdkApi.ItemUpdateCallback() {
            @Override
            public void onItem(SdkResponse response, String s) {
                // Responses that are not SUCCESS are dropped without telling the listener.
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    JsonWrapper data = response.getData();
                    if (data != null) {
                        List<JsonWrapper> rosters = data.getObjectList("rosters");
                        if (rosters != null) {
                            for (JsonWrapper roster : rosters) {
                                String opt = roster.getString("operation");
                                String rosterId = roster.getString("id");
                                // An entity is built for every roster entry, but only ADD and
                                // DELETE reach the listener; for example, an entry with operation
                                // ADD and id r1 becomes onAccept with an AudioComponentEntity for
                                // r1 on this meet's board.
                                AudioComponentEntity r = new AudioComponentEntity(client, meet.getBoardId(), rosterId);

                                if ("ADD".equals(opt)) {
                                    if (listener != null) {
                                        listener.onAccept(r);
                                    }
                                } else if ("DELETE".equals(opt)) {
                                    if (listener != null) {
                                        listener.onReject(r);
                                    }
                                }
                            }
                        }

                        List<JsonWrapper> events = data.getObjectList("event");
                        if (events != null) {
                            for (JsonWrapper event : events) {
                                String eventName = event.getString("name");
                                // Event names map to calls as follows: user not joined goes to
                                // onLoginDone, meet ended to onDismiss and user declined to
                                // onLogin; any other name is ignored.
                                if ("MEET_STATUS_USER_NOT_JOINED".equals(eventName)) {
                                    if (listener != null) {
                                        listener.onLoginDone();
                                    }
                                } else if ("MEET_ENDED".equals(eventName)) {
                                    if (listener != null) {
                                        listener.onDismiss();
                                    }
                                } else if ("MEET_STATUS_USER_DID_DECLINED".equals(eventName)) {
                                    if (listener != null) {
                                        listener.onLogin();
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Responses delivered here are ignored; all roster and event handling is in onItem.
            @Override
            public void onItemUpdated(SdkResponse response, String s) {
            }
        });
        client.send(req);
    }
}
