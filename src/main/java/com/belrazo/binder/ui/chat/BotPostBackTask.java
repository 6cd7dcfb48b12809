package com.belrazo.binder.ui.chat;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.common.framework.R;
import com.belrazo.meetsdk.config.ConfigHolder;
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

        return postCallback(botToken, botUserId, botExtra, baseUrl, callback);

    }

    @Override
    protected void onPostExecute(Object o) {
        if (feed != null) {
            feed.hideProgress();
        }

        Integer ret = (Integer) o;

        if (ret == 20) {
            if (feed != null) {
                feed.showError(BinderSdkController.getLocalizedString(R.string.warning_bot_unistalled));
            }
        }
        super.onPostExecute(o);
    }

    public Integer postCallback(Feed feedItem, String callback, String extra, String requestId, String baseUrl) {
        if (feedItem.getViewTokensToken() == null) {
            return 20;
        } else {
            String url = baseUrl + "/board/" + feedItem.getBoardId() +
                    "/callback/" + feedItem.getFeedSequence();
            new PostbackUser();
            MyProfileInteractorImpl.getInstance().getSettings().refresh();
            MyProfileInteractorImpl.getInstance().getSettings().getName();
            new PostbackBoard();
            new PostbackRequest();
            feedItem.getBoardId();
            new PostbackEvent();
            String.valueOf(System.currentTimeMillis());
            PostbackData data = new PostbackData();
            String.valueOf(feedItem.getFeedSequence());
            feedItem.getBoardId();
            if (feedItem.getActor2() != null) {
                feedItem.getActor2().getOrgId();
            }
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            if (ConfigHolder.getInstance().getProxyConfig() != null) {
                builder.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(ConfigHolder.getInstance().getProxyConfig().proxy, ConfigHolder.getInstance().getProxyConfig().port)));
                builder.a(new Authenticator() {
                    @Override
                    public Request authenticate(Route route, Response response) throws IOException {
                        if (ConfigHolder.getInstance().getProxyConfig() != null && !TextUtils.isEmpty(ConfigHolder.getInstance().getProxyConfig().name) && !TextUtils.isEmpty(ConfigHolder.getInstance().getProxyConfig().pass)) {
                            String credential = Credentials.basic(ConfigHolder.getInstance().getProxyConfig().name, ConfigHolder.getInstance().getProxyConfig().pass);
                            return response.p().f().b("Proxy-Authorization", credential).a();
                        } else {
                            return response.p().f().a();
                        }
                    }
                });
            }
            OkHttpClient client = builder.a();
            String json = new Gson().a(data);
            RequestBody body = RequestBody.create(MediaType.a("application/json"), json);
            Request request = new Request.Builder()
                    .a("Cookie", String.format("c_user=%1s; token=%2s;", feedItem.getCurrentUserId(), feedItem.getCurrentUserToken()))
                    .b(url)
                    .a(body).a();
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

    static class PostbackRequest {}

    static class PostbackBoard {}

    static class PostbackUser {}

    static class PostbackEvent {}

    static class PostbackData {}
}
