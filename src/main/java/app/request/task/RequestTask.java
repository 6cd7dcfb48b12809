package app.request.task;

import anet.channel.statist.RequestStatistic;

import anetwork.channel.aidl.DefaultFinishEvent;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One request on its way: the runnables beside it send it, time it out and run the work left
 * pending in its context. Whichever path sets finished first reports to the callback.
 */
class RequestTask {

    final RequestContext context;

    RequestTask(RequestContext context) {
        this.context = context;
    }

    interface Callback {
        void onFinish(DefaultFinishEvent event);
    }

    static class RequestConfig {
        final RequestStatistic statistic = new RequestStatistic();
        private final URL request;

        RequestConfig(URL request) {
            this.request = request;
        }

        URL getRequest() {
            return request;
        }
    }

    static class RequestContext {
        final RequestConfig config;
        final Callback callback;
        final String taskId;
        final AtomicBoolean finished = new AtomicBoolean(false);
        Runnable pendingTask;
        HttpURLConnection connection;

        RequestContext(RequestConfig config, Callback callback, String taskId) {
            this.config = config;
            this.callback = callback;
            this.taskId = taskId;
        }

        void cleanUp() {
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
            pendingTask = null;
        }
    }

    class RequestSender {
        private final int retryTimes;

        RequestSender(int retryTimes, URL request, Callback callback) {
            this.retryTimes = retryTimes;
        }

        void send(URL request, Callback callback) {
            int code;
            String msg;
            try {
                HttpURLConnection conn = (HttpURLConnection) request.openConnection();
                context.connection = conn;
                code = conn.getResponseCode();
                msg = conn.getResponseMessage();
            } catch (IOException e) {
                code = -101;
                msg = e.getMessage();
            }
            if (context.finished.compareAndSet(false, true)) {
                RequestStatistic rs = context.config.statistic;
                if (rs.isDone.compareAndSet(false, true)) {
                    rs.statusCode = code;
                    rs.msg = msg;
                    rs.rspEnd = System.currentTimeMillis();
                }
                context.cleanUp();
                callback.onFinish(new DefaultFinishEvent(code, msg, rs));
            }
        }
    }
}
