/*
 * Hosts alert-style dialogs in a standalone activity so they can be raised from any Context.
 * Static launchers pack the dialog type, text and button ids into intent extras. They park the
 * caller's callback in a static Vector and any custom view in a static map, passing only their
 * hashCode values through the intent. onCreate, or a recreate triggered by onNewIntent, shows an
 * AlertDialogFragment tagged with the callback hash, which builds the dialog for its type. Its
 * button handlers find the callback by hash and invoke it, then finish the activity and drop the
 * callback and view from the static stores.
 */
package com.belrazo.binder.ui.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AlertDialog.Builder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Used to show proxy authorization dialog
 */
public class MXProxyAuthorizationDialog extends BaseActivity {

    /**
     * onConfirm is called for the alert dialog's only button and for the Cancel button of the
     * message, custom view and list dialogs.
     */
    public static interface DialogCallback {
        public void onConfirm();
    }

    /**
     * onItemSelected receives the string resource id of the chosen list entry, not its position.
     */
    public static interface ItemCallback extends DialogCallback {
        public void onItemSelected(int id);
    }

    /**
     * onPositive serves the positive button of the message and custom view dialogs, which cast the
     * registered callback to this type.
     */
    public static interface PositiveCallback extends DialogCallback {
        public void onPositive();
    }

    public static interface CustomViewCallback extends PositiveCallback {
    }

    /**
     * Extra keys shared by the static launchers and AlertDialogFragment, which reads them back
     * from its arguments.
     */
    private static final String EXTRA_DIALOG_TYPE = "@alert_dialog_type@";

    private static final String EXTRA_DIALOG_PARAM_MESSAGE = "@alert_dialog_param_message@";
    private static final String EXTRA_DIALOG_PARAM_ITEMS = "@alert_dialog_param_items@";
    private static final String EXTRA_DIALOG_PARAM_TITLE = "@alert_dialog_param_title@";
    private static final String EXTRA_DIALOG_PARAM_POSITIVE_MSG = "@alert_dialog_param_positive_msg@";
    private static final String EXTRA_DIALOG_PARAM_NEGATIVE_MSG = "@alert_dialog_param_negative_msg@";

    /**
     * These carry hashCode values, not objects: the callback and custom view stay in the static
     * stores below and are looked up by these numbers.
     */
    private static final String EXTRA_CALLBACK_HASHID = "@mxalertactivity_callback_hashid@";
    private static final String EXTRA_CUSTOMIZE_VIEW_HASHID = "@mxalertactivity_customize_view_hashid@";
    /**
     * Set by onNewIntent to force a fresh dialog even though recreate() hands a saved state to
     * onCreate.
     */
    private static final String EXTRA_NEW_DIALOG = "@extra_new_dialog@";

    /**
     * Selector read in onCreateDialog to pick the builder; a value matching no case yields a null
     * dialog.
     */
    private static final int DIALOG_TYPE_ALERT = 0x00;
    private static final int DIALOG_TYPE_MESSAGE = 0x01;
    private static final int DIALOG_TYPE_LIST = 0x02;
    private static final int DIALOG_TYPE_CUSTOM_VIEW = 0x03;

    // Theme used for all dialogs shown by this activity.
    private static int dialogTheme = R.style.MXAlertDialog;

    private static MXProxyAuthorizationDialog instance;

    private final static String TAG = MXProxyAuthorizationDialog.class.getSimpleName();

    /**
     * Static, so callbacks outlive the launching call and the activity. Entries are matched by
     * hashCode, so of two callbacks with equal hash codes the earlier one is always found.
     */
    private static Vector<DialogCallback> callbacks = new Vector<DialogCallback>();
    /**
     * Views keyed by their own hashCode, put by showCustomViewDialog and removed in dismissDialog.
     */
    private static HashMap<Integer, View> customViews = new HashMap<>();

    /**
     * Shows a single-button alert; a positiveMsgId of 0 falls back to android.R.string.ok in
     * createAlertDialog.
     */
    public static void show2(Context context, String message, int positiveMsgId, DialogCallback callback) {
        showDialog2(context, DIALOG_TYPE_ALERT, null, message, positiveMsgId, callback);
    }

    /**
     * Linear scan returning the first registered callback whose hashCode equals hashId, or null
     * when none matches.
     */
    private static DialogCallback findCallback(int hashId) {
        DialogCallback callback = null;
        for (DialogCallback c : callbacks) {
            if (c.hashCode() == hashId) {
                callback = c;
                break;
            }
        }

        return callback;
    }

    private static void removeCallback(int hashId) {
        if (findCallback(hashId) != null) {
            callbacks.remove(findCallback(hashId));
        }
    }

    private static void removeCustomView(int hashId) {
        if (customViews != null ) {
            customViews.remove(hashId);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        Log.d(TAG, "onCreate");

        Intent intent = super.getIntent();
        if (intent != null) {
            // Builds a dialog on first creation or after onNewIntent. A plain restore, such as
            // after rotation, skips this because the FragmentManager restores the existing dialog
            // fragment itself.
            if (intent.getBooleanExtra(EXTRA_NEW_DIALOG, false) || savedInstanceState == null) {
                // Cleared so that a later configuration change, which recreates with the same
                // intent, is not taken as a new dialog.
                intent.removeExtra(EXTRA_NEW_DIALOG);

                // Stays 0 when the launcher registered no callback.
                int hashCode = intent.getIntExtra(EXTRA_CALLBACK_HASHID, 0);
                DialogCallback callback = null;

                // Every other registered callback's dialog fragment, tagged by its hash in
                // showNormalDialog, is removed, so only the newest dialog remains.
                for (DialogCallback c : callbacks) {
                    if (c.hashCode() == hashCode) {
                        callback = c;
                    } else {
                        // Remove dialogs left over from other callbacks.
                        FragmentUtils.removeFragmentByTag(this.getSupportFragmentManager(),
                                String.valueOf(c.hashCode()));
                    }
                }
                // Trims the store to the current callback; when none matched, the store is left as
                // it was.
                if (callback != null) {
                    callbacks.clear();
                    callbacks.add(callback);
                }

                // The whole extras bundle, including type and callback hash, becomes the
                // fragment's arguments.
                showNormalDialog(hashCode, intent.getExtras());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Marks the intent as new and recreates the activity, so onCreate runs again and shows the
        // dialog for these extras instead of the one on screen.
        super.onNewIntent(intent);
        if (intent != null) {
            intent.putExtra(EXTRA_NEW_DIALOG, true);
            super.setIntent(intent);
            super.recreate();
        }
    }

    private static void showDialog2(final Context context, int type, String title,
                                   String message, int positiveMsgId, DialogCallback callback) {
        Log.d(TAG, "showDialog type=" + type + " title=" + title +
                " message=" + message);

        Intent intent = new Intent(context, MXProxyAuthorizationDialog.class);
        // Needed because the given Context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_DIALOG_TYPE, type);

        if (title != null) {
            bundle.putString(EXTRA_DIALOG_PARAM_TITLE, title);
        }

        if (message != null) {
            bundle.putString(EXTRA_DIALOG_PARAM_MESSAGE, message);
        }

        bundle.putInt(EXTRA_DIALOG_PARAM_POSITIVE_MSG, positiveMsgId);

        intent.putExtras(bundle);

        // Registered before startActivity so that onCreate can find the callback by its hash.
        if (callback != null) {
            callbacks.add(callback);
            intent.putExtra(EXTRA_CALLBACK_HASHID, callback.hashCode());
        }

        context.startActivity(intent);
    }

    public static void showCustomViewDialog(final Context context, String title, View customView,
                                            int positiveMsgId, CustomViewCallback callback) {

        Intent intent = new Intent(context, MXProxyAuthorizationDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_DIALOG_TYPE, DIALOG_TYPE_CUSTOM_VIEW);

        if (title != null) {
            bundle.putString(EXTRA_DIALOG_PARAM_TITLE, title);
        }

        bundle.putInt(EXTRA_DIALOG_PARAM_POSITIVE_MSG, positiveMsgId);

        // customView must be non-null, since its hashCode is taken unconditionally. It stays in
        // the static map until dismissDialog removes it.
        customViews.put(customView.hashCode(), customView);
        bundle.putInt(EXTRA_CUSTOMIZE_VIEW_HASHID, customView.hashCode());

        intent.putExtras(bundle);

        if (callback != null) {
            callbacks.add(callback);
            intent.putExtra(EXTRA_CALLBACK_HASHID, callback.hashCode());
        }

        context.startActivity(intent);
    }

    private void showNormalDialog(int hashId, Bundle args) {
        Log.d(TAG, "showNormalDialog args=" + args);

        FragmentManager manager = getSupportFragmentManager();

        final AlertDialogFragment alertDialog = new AlertDialogFragment();
        alertDialog.setCallbackHashId(hashId);
        alertDialog.setArguments(args);
        // Tagging with the callback hash lets a later onCreate find and remove this fragment.
        alertDialog.show(manager, String.valueOf(hashId));
    }

    public static class AlertDialogFragment extends DialogFragment {

        /**
         * Kept so that onDestroy can clear the view and custom title the dialog holds.
         */
        private AlertDialog alertDialog;
        private View contentView;
        private View customView;
        /**
         * 0 means no callback; restored from saved state in onCreate so it survives recreation.
         */
        private int callbackHashId = 0;

        private Dialog createAlertDialog(Bundle args) {
            Log.d(TAG, "createAlertDialog args=" + args);

            String message = args.getString(EXTRA_DIALOG_PARAM_MESSAGE);
            int positiveMsgId = args.getInt(EXTRA_DIALOG_PARAM_POSITIVE_MSG);

            // A missing or zero id falls back to the platform OK string.
            if (positiveMsgId == 0) {
                positiveMsgId = android.R.string.ok;
            }

            Builder builder = new Builder(getActivity(), dialogTheme);
            builder.setMessage(message);
            builder.setPositiveButton(positiveMsgId, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (findCallback(callbackHashId) != null) {
                        findCallback(callbackHashId).onConfirm();
                    }

                    dismissDialog();
                }
            });

            alertDialog = builder.create();
            return alertDialog;
        }

        private Dialog createMessageDialog(Bundle args) {
            String title = args.getString(EXTRA_DIALOG_PARAM_TITLE);
            String message = args.getString(EXTRA_DIALOG_PARAM_MESSAGE);
            int positiveMsgId = args.getInt(EXTRA_DIALOG_PARAM_POSITIVE_MSG);
            // -1 stands for absent, both as the getInt default and when passed, and selects
            // R.string.Cancel.
            int negativeMsgId = args.getInt(EXTRA_DIALOG_PARAM_NEGATIVE_MSG, -1);

            Builder builder = new Builder(getActivity(), dialogTheme);
            builder.setMessage(message);
            builder.setPositiveButton(positiveMsgId, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (findCallback(callbackHashId) != null) {
                        // The caller must have registered a PositiveCallback for this dialog,
                        // otherwise this cast throws ClassCastException.
                        PositiveCallback callback = (PositiveCallback) findCallback(callbackHashId);
                        if (callback != null) {
                            callback.onPositive();
                        }
                    }

                    dismissDialog();
                }
            });
            builder.setNegativeButton((negativeMsgId == -1 ? R.string.Cancel
                    : negativeMsgId), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (findCallback(callbackHashId) != null) {
                        findCallback(callbackHashId).onConfirm();
                    }

                    dismissDialog();
                }
            });

            Dialog dialog = builder.create();
            if (!TextUtils.isEmpty(title)) {
                dialog.setTitle(title);
            }

            return dialog;
        }

        private Dialog createCustomViewDialog(Bundle args) {
            String title = args.getString(EXTRA_DIALOG_PARAM_TITLE);
            // Reads getArguments(), the same bundle onCreateDialog passes in as args.
            int hashCode = getArguments().getInt(EXTRA_CUSTOMIZE_VIEW_HASHID);
            customView = customViews.get(hashCode);
            int positiveMsgId = args.getInt(EXTRA_DIALOG_PARAM_POSITIVE_MSG);

            Builder builder = new Builder(getActivity(), dialogTheme);
            builder.setPositiveButton(positiveMsgId, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (findCallback(callbackHashId) != null) {
                        PositiveCallback callback = (PositiveCallback) findCallback(callbackHashId);
                        if (callback != null) {
                            callback.onPositive();
                        }
                    }

                    dismissDialog();
                }
            });
            builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (findCallback(callbackHashId) != null) {
                        findCallback(callbackHashId).onConfirm();
                    }

                    dismissDialog();
                }
            });

            AlertDialog dialog = builder.create();
            alertDialog = dialog;

            if (!TextUtils.isEmpty(title)) {
                dialog.setTitle(title);
            }

            // A view still attached to a parent, for example a previous dialog, must be detached
            // before it can be added again. removeAllViews clears the whole parent, not just this
            // view.
            if (customView != null) {
                ViewParent parent = customView.getParent();
                if (parent instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) parent;
                    group.removeAllViews();
                }

                dialog.setView(customView);
            }

            return dialog;
        }

        private Dialog createListDialog(Bundle args) {
            final ArrayList<Integer> items = args.getIntegerArrayList(EXTRA_DIALOG_PARAM_ITEMS);
            String title = args.getString(EXTRA_DIALOG_PARAM_TITLE);
            int hashCode = getArguments().getInt(EXTRA_CUSTOMIZE_VIEW_HASHID);
            contentView = customViews.get(hashCode);

            // Each entry in items is a string resource id, resolved here to its text; the items
            // list must be present.
            String[] itemNames = new String[items.size()];
            for (int i = 0; i < items.size(); i++) {
                itemNames[i] = getString(items.get(i));
            }

            Builder builder = new Builder(getActivity(), dialogTheme);
            builder.setItems(itemNames, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Releases the orientation lock taken when the list dialog was built.
                    AppUiUtils.lockOrientation(false, getActivity());
                    if (findCallback(callbackHashId) != null) {
                        ((ItemCallback) findCallback(callbackHashId)).onItemSelected(items
                                .get(which));
                    }

                    dismissDialog();
                }
            });
            builder.setNegativeButton(getText(R.string.Cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppUiUtils.lockOrientation(false, getActivity());
                            if (findCallback(callbackHashId) != null) {
                                findCallback(callbackHashId).onConfirm();
                            }

                            dismissDialog();
                        }
                    });

            alertDialog = builder.create();
            // A stored view replaces the plain text title.
            if (contentView != null) {
                ViewParent parent = contentView.getParent();
                if (parent instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) parent;
                    group.removeAllViews();
                }

                alertDialog.setCustomTitle(contentView);
            } else {
                alertDialog.setTitle(title);
            }
            // Locks orientation while the list is shown; both the item and Cancel handlers unlock
            // it before dismissing.
            AppUiUtils.lockOrientation(true, getActivity());

            return alertDialog;
        }

        public void setCallbackHashId(int callbackHashId) {
            this.callbackHashId = callbackHashId;
        }

        /**
         * Each button handler calls this after invoking its callback, so the callback runs while
         * still registered. It finishes the host activity with no transition. It then drops this
         * dialog's callback and any custom view from the static stores so they are not held after
         * the dialog closes.
         */
        public void dismissDialog() {
            getActivity().finish();
            getActivity().overridePendingTransition(0, 0);

            removeCallback(callbackHashId);

            if (contentView != null) {
                removeCustomView(contentView.hashCode());
            }

            if (customView != null) {
                removeCustomView(customView.hashCode());
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Registered with the default holder here and unregistered in onDestroy.
            DefaultHolders.getDefaultHolder().register(this);

            Log.d(TAG, "showNormalDialog savedInstance=" + savedInstanceState);
            if (savedInstanceState != null) {
                // Restores the hash set by setCallbackHashId before recreation, as written by
                // onSaveInstanceState.
                callbackHashId = savedInstanceState.getInt(EXTRA_CALLBACK_HASHID);
            }

            // Without arguments there is nothing to build, so the host activity is closed.
            if (getArguments() == null) {
                getActivity().finish();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int type = getArguments().getInt(EXTRA_DIALOG_TYPE);
            Dialog dialog = null;

            Log.d(TAG, "onCreateDialog args=" + getArguments());

            switch (type) {
                case DIALOG_TYPE_ALERT:
                    dialog = createAlertDialog(getArguments());
                    break;
                case DIALOG_TYPE_MESSAGE:
                    dialog = createMessageDialog(getArguments());
                    break;
                case DIALOG_TYPE_LIST:
                    dialog = createListDialog(getArguments());
                    break;
                case DIALOG_TYPE_CUSTOM_VIEW:
                    dialog = createCustomViewDialog(getArguments());
                    break;
            }

            if (dialog != null) {
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Returns true only for an uncanceled back-key release, consuming it;
                        // every other key event is passed on.
                        return ((keyCode == KeyEvent.KEYCODE_BACK)
                                && event.getAction() == KeyEvent.ACTION_UP && !event
                                .isCanceled());
                    }
                });

                // With these two flags, only a button press closes the dialog.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
            }

            return dialog;
        }

        @Override
        public void onDestroy() {
            // Clears the view and custom title references the dialog holds, including views taken
            // from the static map.
            if (alertDialog != null) {
                alertDialog.setView(null);
                alertDialog.setCustomTitle(null);
            }

            super.onDestroy();
            DefaultHolders.getDefaultHolder().unregister(this);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt(EXTRA_CALLBACK_HASHID, callbackHashId);
        }
    }

    @Override
    protected boolean isAutoRotate() {
        return true;
    }

}
