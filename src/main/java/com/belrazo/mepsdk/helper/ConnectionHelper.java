/*
 * Waits in the background for the SDK connection to reach CONNECTED, then runs an interactor with
 * a parameter on the main thread. runWhenConnected builds an AsyncTask that reports the start
 * through the Callback and polls the connection state. On completion it either executes the
 * interactor and reports success, or reports failure. cancel() stops the task, so the cancelled
 * callback fires instead of a result. The callback may be null, and every call site checks it.
 */
package com.belrazo.mepsdk.helper;

import android.os.AsyncTask;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.mepsdk.domain.Interactor;
import com.belrazo.util.Log;

public class ConnectionHelper{
    private AsyncTask<Void, Void, Void> task;
    /**
     * Number of checks before giving up. With 5, the loop checks at once and then after each of
     * four 200 ms sleeps, about 800 ms in all. At zero or below, tries never equals it after
     * incrementing, so polling continues until the connection is made.
     */
    private int maxTries;
    private Callback callback;

    public interface Callback {
        void onRetryStarted();
        void onRetryCancelled();
        void onConnectResult(boolean isConnected);
    }

    public ConnectionHelper(Callback callback, int maxTries) {
        this.callback = callback;
        this.maxTries = maxTries;
    }

    public <T, K> void runWhenConnected(final Interactor<T, K> interactor, final T param) {
        // polls the connection state every 200 ms, at most maxTries times
        task = new AsyncTask<Void, Void, Void>() {

            private int tries;

            @Override
            protected Void doInBackground(Void... params) {
                for (; ; ) {
                    if (tries > 0) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (SdkHolder.getSdk().getConnectionState() == BinderSdkApi.ConnectionState.CONNECTED) {
                        Log.i("BizConnectionHelper", "doTry: success after tried {} times", tries);
                        break;
                    }
                    tries++;
                    if (tries == maxTries) {
                        Log.i("BizConnectionHelper", "doTry: reach to the max {} times", maxTries);
                        break;
                    } else {
                        Log.i("BizConnectionHelper", "doTry: already tried {} times", tries);
                    }
                }
                return null;
            }

            @Override
            protected void onCancelled() {
                if (callback != null) {
                    callback.onRetryCancelled();
                }
            }

            @Override
            protected void onPreExecute() {
                tries = 0;
                if (callback != null) {
                    callback.onRetryStarted();
                }
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The state is read again here on the main thread, so the outcome reflects the
                // connection at delivery, not only the loop's last check.
                if (SdkHolder.getSdk().getConnectionState() != BinderSdkApi.ConnectionState.CONNECTED) {
                    if (callback != null) {
                        callback.onConnectResult(false);
                    }
                } else {
                    if (interactor != null) {
                        interactor.execute(param);
                        if (callback != null) {
                            callback.onConnectResult(true);
                        }
                    }
                }
            }
        };
        task.execute(null, null, null);
    }

    public void cancel() {
        if (task != null) {
            // Per AsyncTask, a cancelled task runs onCancelled instead of onPostExecute, so the
            // interactor does not run.
            task.cancel(true);
            task = null;
        }
    }
}
