/*
 * Posts a bot callback event for a chat feed to a server endpoint in the background and reports a
 * missing view token to the screen. doInBackground goes through postCallback, which nests user,
 * board, request and event objects into PostbackData, serializes them with Gson and enqueues an
 * OkHttp POST, through the configured HTTP proxy when one is set. onPostExecute then hides the
 * view's progress and shows the bot-uninstalled warning when postCallback returned 20. The HTTP
 * outcome is only logged and never reaches the view.
 */
package com.belrazo.binder.ui.chat;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.common.framework.R;
import com.belrazo.meetsdk.proxy.ConfigHolder;
import com.belrazo.util.Log;

import okhttp3.Authenticator;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Route;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;

public class BotPostBackTask extends AsyncTask {

    private static final String TAG = BotPostBackTask.class.getSimpleName();
    Feed botToken;
    String botUserId;
    String botExtra;
    String baseUrl;
    String callback;
    BaseView feed;

    public BotPostBackTask(Feed botToken, String botUserId, String extra, String baseUrl, String callback, BaseView feed) {
        this.botToken = botToken;
        this.botUserId = botUserId;
        this.botExtra = extra;
        this.baseUrl = baseUrl;
        this.callback = callback;
        this.feed = feed;
    }

    @Override
    protected Object doInBackground(Object[] params) {

        // The botUserId field fills the requestId parameter, so it ends up in event.request_id.
        return postCallback(botToken, callback, botExtra, botUserId, baseUrl);

    }

    @Override
    protected void onPostExecute(Object o) {
        if (feed != null) {
            feed.hideProgress();
        }

        // The cast relies on doInBackground always returning postCallback's Integer.
        Integer ret = (Integer) o;

        // postCallback returns 20 only for a feed without a view token; 0 means the call was
        // enqueued, not that the server accepted it.
        if (ret == 20) {
            if (feed != null) {
                feed.showError(BinderSdkController.getLocalizedString(R.string.warning_bot_unistalled));
            }
        }
        super.onPostExecute(o);
    }

    /**
     * Returns as soon as the call is enqueued, and the response arrives later on an OkHttp
     * callback thread. For board "b1" and sequence 7 the URL is the base URL followed by
     * "/board/b1/callback/7".
     */
    public Integer postCallback(Feed feedItem, String callback, String extra, String requestId, String baseUrl) {
        if (feedItem.getViewTokensToken() == null) {
            return 20;
        } else {
            String url = baseUrl + "/board/" + feedItem.getBoardId() +
                    "/callback/" + feedItem.getFeedSequence();
            PostbackUser user = new PostbackUser();
            // The settings are refreshed before getName is read, so the posted name comes from the
            // refreshed profile.
            MyProfileInteractorImpl.getInstance().getSettings().refresh();
            user.name = MyProfileInteractorImpl.getInstance().getSettings().getName();
            user.id = feedItem.getCurrentUserId();
            PostbackBoard board = new PostbackBoard();
            PostbackRequest postbackRequest = new PostbackRequest();
            board.id = feedItem.getBoardId();
            PostbackEvent event = new PostbackEvent();
            // Epoch milliseconds, sent as a decimal string.
            event.timestamp = String.valueOf(System.currentTimeMillis());
            event.callback = callback;
            event.extra = extra;
            event.request_id = requestId;
            PostbackData data = new PostbackData();
            postbackRequest.sequence = String.valueOf(feedItem.getFeedSequence());
            postbackRequest.board_id = feedItem.getBoardId();
            // Without an actor, org_id stays null, and Gson's default settings leave it out of the
            // JSON.
            if (feedItem.getActor() != null) {
                user.org_id = feedItem.getActor().getOrgId();
            }
            data.user = user;
            data.board = board;
            data.request = postbackRequest;
            data.event = event;
            // A new client is built for each postback, so no connection pool is shared between
            // calls.
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            if (ConfigHolder.getInstance().getProxy() != null) {
                builder.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(ConfigHolder.getInstance().getProxy().proxy, ConfigHolder.getInstance().getProxy().port)));
                builder.proxyAuthenticator(new Authenticator() {
                    @Override
                    public Request authenticate(Route route, Response response) throws IOException {
                        // Proxy settings are re-read on each challenge. With no name or password,
                        // the request is retried unchanged, without a Proxy-Authorization header.
                        if (ConfigHolder.getInstance().getProxy() != null && !TextUtils.isEmpty(ConfigHolder.getInstance().getProxy().name) && !TextUtils.isEmpty(ConfigHolder.getInstance().getProxy().pass)) {
                            String credential = Credentials.basic(ConfigHolder.getInstance().getProxy().name, ConfigHolder.getInstance().getProxy().pass);
                            return response.request().newBuilder().header("Proxy-Authorization", credential).build();
                        } else {
                            return response.request().newBuilder().build();
                        }
                    }
                });
            }
            OkHttpClient client = builder.build();
            // Gson uses the field names as JSON keys, giving an object with user, board, request
            // and event members.
            String json = new Gson().toJson(data);
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
            // The cookie carries the current user id as c_user and the user's token as token; the
            // width-1 format still prints each value in full.
            Request request = new Request.Builder()
                    .addHeader("Cookie", String.format("c_user=%1s; token=%2s;", feedItem.getCurrentUserId(), feedItem.getCurrentUserToken()))
                    .url(url)
                    .post(body).build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "botPostBack Exception:" + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.d(TAG, "botPostBack result:" + response);
                }
            });
        }

        return 0;
    }

    /**
     * These field names are the wire keys, so renaming a field changes the JSON that is sent.
     */
    static class PostbackRequest {
        String board_id;
        String sequence;
    }

    static class PostbackBoard {
        String id;
    }

    static class PostbackUser {
        String id;
        String name;
        String org_id;
    }

    static class PostbackEvent {
        String timestamp;
        String callback;
        String extra;
        String request_id;
    }

    static class PostbackData {
        PostbackUser user;
        PostbackBoard board;
        PostbackRequest request;
        PostbackEvent event;
    }
}
