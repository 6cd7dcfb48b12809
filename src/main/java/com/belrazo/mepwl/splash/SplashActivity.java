/*
 * Shows the splash layout and then decides which screen comes next. The launch logo is hidden or
 * shown from a flag, and the SDK context, if one is set, is told this activity is attached. A
 * ConnectionHelper then runs an interactor that resets branding wording, fetches members and
 * starts InitWaitTask. That task polls the session's group store for up to about three seconds and
 * then routes on. A failed connection or a cancelled retry routes at once. Routing sends a linked
 * client to home and anyone else to onboarding, then finishes this activity.
 */
package com.belrazo.mepwl.splash;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.pagemenu.PageAction;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.meet.MeetMarker;
import com.belrazo.binder.ui.util.PreferenceUtils;
import com.belrazo.core.GroupManager;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.domain.Interactor;
import com.belrazo.mepsdk.helper.ConnectionHelper;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.launch.Navigator;
import com.belrazo.util.Log;

@MeetMarker
public class SplashActivity extends Activity implements ConnectionHelper.Callback {
    private final static String logTag = SplashActivity.class.getSimpleName();
    /**
     * Created in onCreate with this activity as its callback, and cancelled and cleared in
     * onDestroy.
     */
    private ConnectionHelper launcher;

    private void launchRegisterFlow(Intent i) {
        // The saved register URI defaults to an empty string. Empty or missing starts onboarding
        // with a null URI instead of parsing it.
        String lastRegisterUri = (String)PreferenceUtils.get(this, "register_uri", "");
        if (!TextUtils.isEmpty(lastRegisterUri)) {
            Navigator.startOnBoarding(this, Uri.parse(lastRegisterUri), "splash");
        } else {
            Navigator.startOnBoarding(this, null, "splash");
        }
        // Avoid returning to this screen.
        super.finish();
    }

    private void launchDefaultFlow(Intent i) {
        Navigator.startHomeWithUri(this, null, "splash");
        // Avoid returning to this screen.
        super.finish();
    }

    @Override
    public void onRetryStarted() {}

    /**
     * A successful connection does nothing here; in that case routing happens when InitWaitTask
     * finishes.
     */
    @Override
    public void onConnectResult(boolean successful) {
        if (!successful) {
            // Connection failed, so move on to the next screen.
            routeToNextScreen(getIntent());
        }
    }

    @Override
    public void onRetryCancelled() {
        // A cancelled retry routes without waiting for the group store.
        routeToNextScreen(getIntent());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(logTag, "onCreate() start");
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.wl_activity_splash);

        ImageView poweredBy = (ImageView)findViewById(R.id.powered_by_belrazo);
        if (poweredBy != null) {
            // When the flag is enabled the logo is GONE, so it takes no layout space.
            poweredBy.setVisibility(FlagManager.getInstance().isEnabled(R.bool.hide_belrazo_logo) ? View.GONE : View.VISIBLE);
        }

        PageAction sdkContext = MEPClientInternal.getSdkContext();
        if (sdkContext != null) {
            sdkContext.onActivityAttached(this);
        }
        getIntent();

        launcher = new ConnectionHelper(this, 10);
        // The interactor's execute resets wording, requests members with null arguments and starts
        // InitWaitTask, whose onPostExecute does the routing.
        launcher.runWhenConnected(new Interactor<String, Void>(null) {
            @Override
            public void execute(String input) {
                BrandingManager.getInstance().resetWording();

                // Fetch the members.
                MyProfileInteractorImpl.getInstance().fetchMembers(null, null);

                // Wait at most 3 seconds for the group manager to have its group and config,
                // then route on regardless.
                new InitWaitTask().execute();
            }
        }, null);

        Log.d(logTag, "onCreate() end");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and the reset make a second onDestroy call do nothing more.
        if (launcher != null) {
            launcher.cancel();
            launcher = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The Intent is passed through but neither flow reads it; only the linked state picks the
     * flow.
     */
    private void routeToNextScreen(Intent from) {
        if (MEPClient.isLinked()) {
            launchDefaultFlow(from);
        } else {
            launchRegisterFlow(from);
        }
    }

    /**
     * onPreExecute runs on the main thread and takes the store before doInBackground polls it on a
     * worker thread.
     */
    private class InitWaitTask extends AsyncTask<Void, Void, Boolean> {
        private GroupManager client;
        private long elapsedMillis;

        @Override
        protected void onPreExecute() {
            client = SessionManager.getInstance().getBinderStore();
            elapsedMillis = 0L;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;

            // Wait for no more than 3 seconds.
            while (!result) {
                try {
                    // Both the group and the config must be present for the wait to end early.
                    result = client.hasGroup() && client.hasConfig();
                    if (!result) {
                        // Worked example: checks happen at 0, 200 … 3000 ms of elapsed sleep. If
                        // every check fails, the sixteenth check sees elapsed 3000 and breaks,
                        // after 15 sleeps and a false result.
                        if (elapsedMillis >= 3000L) {
                            Log.w(logTag, "doInBackground: timed out!");
                            break;
                        }

                        Thread.sleep(200);
                        elapsedMillis += 200L;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The result is only logged; routing happens whether the wait succeeded or timed out.
            Log.i(logTag, "onPostExecute: result={}", result);
            routeToNextScreen(getIntent());
        }
    }
}
