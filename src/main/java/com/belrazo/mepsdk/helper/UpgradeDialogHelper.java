/*
 * Prompts the user to update the app when the SDK controller reports a forced upgrade. A check can
 * run directly through checkUpgrade with a given activity. It can also run from a local broadcast
 * caught by the receiver that registerUpdateCheck sets up, which uses the controller's current
 * activity. Either path hands off to the client delegate's upgrade request listener if one is set,
 * and otherwise shows a dialog whose update button opens the configured store URL. One shared
 * instance keeps the receiver and the last dialog, so registration and unregistration must go
 * through the same object.
 */
package com.belrazo.mepsdk.helper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.belrazo.binder.orgcap.AppConfig;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientDelegate;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

public class UpgradeDialogHelper {

    /**
     * Created by registerUpdateCheck and read by unregisterUpdateCheck, so it stays null until
     * registration has run.
     */
    private UpgradeCheckReceiver updateReceiver;
    /**
     * The last dialog shown; showUpgradeDialog checks it so that a second call while it is still
     * on screen does nothing.
     */
    private AlertDialog updateDialog;
    private static UpgradeDialogHelper instance;

    /**
     * Creates the single instance lazily with double-checked locking. The inner null test stops
     * two threads that both passed the outer test from each creating an instance.
     */
    public static UpgradeDialogHelper getInstance() {
        if (instance == null) {
            synchronized (UpgradeDialogHelper.class) {
                if (instance == null) {
                    instance = new UpgradeDialogHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing if registerUpdateCheck was never called; the receiver field is left set
     * afterwards.
     */
    public void unregisterUpdateCheck() {
        if (updateReceiver != null) {
            LocalBroadcastManager.getInstance(BinderSdkController.getAppContext()).unregisterReceiver(updateReceiver);
        }
    }

    /**
     * A registered upgrade request listener takes over entirely: onDone is called and no dialog is
     * shown.
     */
    private void handleUpgrade(Activity activity) {
        if (((MEPClientDelegate) MEPClient.getClientDelegate()).getUpgradeRequestListener() != null) {
            Log.i("UpgradeDialogHelper", "third part handle upgrade");
            ((MEPClientDelegate) MEPClient.getClientDelegate()).getUpgradeRequestListener().onDone();
        } else {
            showUpgradeDialog(activity);
        }
    }

    /**
     * Acts only when the controller reports a forced upgrade; otherwise the call is a no-op.
     */
    public void checkUpgrade(Activity activity) {
        boolean forceUpgrading = BinderSdkController.getInstance().isForceUpgrading();
        if (forceUpgrading) {
            handleUpgrade(activity);
        }
    }

    /**
     * An empty url falls back to a market details URI built from the app's own package name. A
     * non-empty packageName pins the intent to that app, while callers here pass an empty string
     * so any handler may open it. NEW_TASK is needed because the activity is started from the
     * application context. Any exception, such as no activity handling the URI, is caught and only
     * printed.
     */
    private void openStore(String url, String packageName) {
        try {
            if (TextUtils.isEmpty(url)) {
                url = "market://details?id=" + BinderSdkController.getAppContext().getPackageName();
            }
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BinderSdkController.getAppContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class UpgradeCheckReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Matches the action string that registerUpdateCheck filters on, then repeats the
            // forced-upgrade test, so a broadcast alone never shows the dialog.
            if (intent.getAction().equals(
                    "com.belrazo.action.ACTION_CHECK_UPDATE")) {
                boolean forceUpgrading = BinderSdkController.getInstance()
                        .isForceUpgrading();
                if (forceUpgrading) {
                    handleUpgrade(BinderSdkController.getCurrentActivity());
                }
            }
        }

    }

    private void showUpgradeDialog(Activity activity) {
        // Skips when the previous dialog is still showing, so repeated checks do not stack
        // dialogs.
        if (updateDialog == null || !updateDialog.isShowing()) {
            // With no update URL configured nothing is shown, even during a forced upgrade.
            if (!TextUtils.isEmpty(AppConfig.getInstance().getUpdateUrl())) {
                AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                // On Wi-Fi the dialog offers only an update button; off Wi-Fi it offers both
                // dismiss and update.
                if (AppUiUtils.isWifiConnected()) {
                    builder.setTitle(BinderSdkController
                            .getLocalizedString(R.string.An_update_is_required));
                    builder.setMessage(BinderSdkController
                            .getLocalizedString(R.string.Youll_need_to_update_this_application_before_continuing));
                    builder.setNegativeButton(
                            BinderSdkController
                                    .getLocalizedString(R.string.update_app), null);
                    // Back presses and outside taps cannot close it.
                    builder.setCancelable(false);
                    updateDialog = builder.show();
                    // The button's click listener is replaced after show(). An AlertDialog button
                    // would close the dialog after its listener runs, whereas a plain View
                    // listener opens the store and leaves the dialog up, so the user cannot get
                    // past it.
                    Button btn = updateDialog
                            .getButton(DialogInterface.BUTTON_NEGATIVE);
                    if (btn != null) {
                        btn.setText(BinderSdkController
                                .getLocalizedString(R.string.update_app));
                        btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openStore(AppConfig.getInstance().getUpdateUrl(), "");
                                    }
                                });
                    }
                } else {
                    builder.setTitle(BinderSdkController
                            .getLocalizedString(R.string.Required_update_available));
                    builder.setMessage(BinderSdkController
                            .getLocalizedString(R.string.An_update_is_available_for_this_application_You_ll_need_to_update_once_you_are_connected_to_Wifi));

                    builder.setNegativeButton(BinderSdkController.getLocalizedString(R.string.Dismiss),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    // This button goes through the builder's listener, so the dialog also closes
                    // after opening the store, and off Wi-Fi the user can go on using the app.
                    builder.setPositiveButton(BinderSdkController.getLocalizedString(R.string.update_app),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    openStore(AppConfig.getInstance().getUpdateUrl(), "");
                                }
                            });

                    updateDialog = builder.show();
                }
            }
        }
    }

    /******************* upgrade check **********************************/
    public void registerUpdateCheck() {
        // Registers on the local broadcast manager, so only in-process broadcasts sent through it
        // with this action trigger a check.
        updateReceiver = new UpgradeCheckReceiver();
        IntentFilter filter = new IntentFilter(
                "com.belrazo.action.ACTION_CHECK_UPDATE");
        LocalBroadcastManager.getInstance(BinderSdkController.getAppContext()).registerReceiver(
                updateReceiver, filter);
    }
}
