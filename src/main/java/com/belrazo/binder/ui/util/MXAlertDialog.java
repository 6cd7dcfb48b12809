/*
 * Shows alert, confirm, item-list and custom-view dialogs by starting this activity in a new task
 * and hosting an AlertDialogFragment in it. The static show methods pack the dialog type, texts
 * and string resource IDs into Intent extras. They add the caller's callback to the static
 * callbacks vector and pass its hashCode as the lookup key, and custom views travel through the
 * customViews map the same way. onCreate keeps only the callback matching the incoming key and
 * shows a fragment tagged with it. Each button looks the callback up by key and invokes it when
 * found. It then finishes the activity and drops the callback and views from the static stores.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class MXAlertDialog extends AppCompatActivity {
    /**
     * Holds the activity created most recently. dismissAlert finishes it, and onDestroy clears it
     * only while it still points at the instance being destroyed, so a newer instance stays
     * reachable.
     */
    private static MXAlertDialog currentInstance;
    /**
     * onNewIntent sets this extra so that onCreate, run again after recreate with a saved state,
     * still treats the intent as a new dialog request.
     */
    public static final String EXTRA_NEW_DIALOG = "@extra_new_dialog@";
    /**
     * Style passed to every AlertDialog.Builder in the fragment.
     */
    private static int theme = R.style.MXAlertDialog;
    private static final String TAG = MXAlertDialog.class.getSimpleName();

    /**
     * onAction runs for the negative button of confirm, items and custom-view dialogs, and for the
     * single button of a normal alert.
     */
    public interface ActionCallback {
        void onAction();
    }

    /**
     * onItemSelected receives the string resource ID of the tapped entry, not its position.
     */
    public interface ItemCallback extends ActionCallback {
        void onItemSelected(int which);
    }

    /**
     * onConfirm runs for the positive button of confirm and custom-view dialogs.
     */
    public interface ConfirmCallback extends ActionCallback {
        void onConfirm();
    }

    /**
     * Type required by showCustomViewDialog; it adds nothing to ConfirmCallback.
     */
    public interface CustomViewCallback extends ConfirmCallback {
    }

    /**
     * Callbacks still waiting for their dialog, found by hashCode through the key carried in the
     * Intent and the fragment. An entry stays here until a button's cleanup, dismissAlert, or a
     * later onCreate that finds a match removes it.
     */
    private static Vector<ActionCallback> callbacks = new Vector<ActionCallback>();

    /**
     * Views for custom-view and items dialogs, keyed by the view's hashCode because a View cannot
     * be put into a Bundle.
     */
    private static HashMap<Integer, View> customViews = new HashMap<Integer, View>();

    /**
     * Finishes the current dialog activity without invoking any callback and removes cb from the
     * vector. When no activity is current, only the removal happens.
     */
    public static void dismissAlert(ActionCallback cb) {
        Log.i(TAG, "dismissAlertByListener: gAlertActivity={}", currentInstance);
        if (currentInstance != null) {
            currentInstance.finish();
            currentInstance = null;
        }

        if (callbacks != null) {
            callbacks.remove(cb);
        }
    }

    /**
     * A linear search that returns the first registered callback whose hashCode equals the key, or
     * null. If two callbacks share a hashCode, the one added first is returned.
     */
    private static ActionCallback findCallbackById(int hashcode) {
        ActionCallback cb = null;
        for (Iterator iterator = callbacks.iterator(); iterator.hasNext();) {
            ActionCallback tmp_cb = (ActionCallback) iterator.next();
            if (tmp_cb.hashCode() == hashcode) {
                cb = tmp_cb;
                break;
            }
        } // for
        return cb;
    }

    /**
     * Searches once to test for a match and again to get the object, then removes that object from
     * the vector.
     */
    private static void removeCallbackById(int hashcode) {
        if (findCallbackById(hashcode) != null) {
            callbacks.remove(findCallbackById(hashcode));
        }
    }

    private static void removeCustomViewById(int hashcode) {
        if (customViews != null) {
            customViews.remove(hashcode);
        }
    }

    /**
     * Builds the dialog chosen by the type extra in its arguments and routes button clicks to the
     * callback identified by CALLBACK_HASHID.
     */
    public static class AlertDialogFragment extends DialogFragment {

        private AlertDialog dialog;
        private View customView;
        private View customItemsView;

        /**
         * showNormalDialog calls this before show. onSaveInstanceState keeps the value, so a
         * restored fragment still finds its callback as long as the vector holds it.
         */
        public void setCallbackHashId(int callbackHashId) {
            CALLBACK_HASHID = callbackHashId;
        }

        /**
         * Stays 0 for requests made without a callback.
         */
        private int CALLBACK_HASHID = 0;

        /**
         * Ends the whole hosting activity with no exit animation, not just this dialog. It then
         * drops this dialog's callback and custom views from the static stores so they are not
         * held after it.
         */
        public void dismissAndCleanup() {
            getActivity().finish();
            getActivity().overridePendingTransition(0, 0);

            MXAlertDialog.removeCallbackById(CALLBACK_HASHID);
            if (customItemsView != null) {
                MXAlertDialog.removeCustomViewById(customItemsView.hashCode());
            }
            if (customView != null) {
                MXAlertDialog.removeCustomViewById(customView.hashCode());
            }
        }

        /**
         * Entries arrive as string resource IDs and are localized here. A view registered under
         * the customize key, if any, replaces the plain title.
         */
        private Dialog createItemsDialog(Bundle arguments) {
            ArrayList<Integer> items = arguments.getIntegerArrayList("@alert_dialog_param_items@");
            String title = arguments.getString("@alert_dialog_param_title@");

            int customView_hashid = getArguments().getInt("@mxalertactivity_customize_view_hashid@");
            customItemsView = customViews.get(customView_hashid);

            // Example: items [idA, idB] become [getString(idA), getString(idB)], and tapping row 1
            // passes idB to onItemSelected.
            String[] localizedItems = new String[items.size()];
            for (int i = 0; i < items.size(); i++) {
                localizedItems[i] = getString(items.get(i));
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), theme);
            builder.setItems(localizedItems, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The orientation locked when the dialog was built is released before the
                    // callback runs.
                    AppUiUtils.lockOrientation(false, getActivity());
                    // The registered callback must be an ItemCallback, since the call below casts
                    // it to one.
                    if (findCallbackById(CALLBACK_HASHID) != null) {
                        ((ItemCallback) findCallbackById(CALLBACK_HASHID)).onItemSelected(items.get(which));
                    }
                    dismissAndCleanup();
                }
            });

            builder.setNegativeButton(getText(R.string.Cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppUiUtils.lockOrientation(false, getActivity());
                    if (findCallbackById(CALLBACK_HASHID) != null) {
                        findCallbackById(CALLBACK_HASHID).onAction();
                    }
                    dismissAndCleanup();
                }
            });
            dialog = builder.create();
            if (customItemsView != null) {
                // A View can have only one parent, so all children of any previous parent are
                // removed before the view is set as the title.
                ViewParent parent = customItemsView.getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeAllViews();
                }
                dialog.setCustomTitle(customItemsView);
            } else {
                dialog.setTitle(title);
            }
            // The orientation stays locked while the list is shown; both click handlers release
            // it.
            AppUiUtils.lockOrientation(true, getActivity());
            return dialog;
        }

        /**
         * The positive button calls onConfirm and the negative calls onAction. The title is set
         * only when non-empty, and the stored view, if found, becomes the dialog body.
         */
        private Dialog createCustomViewDialog(Bundle arguments) {
            String title = arguments.getString("@alert_dialog_param_title@");

            int hashcode = getArguments().getInt("@mxalertactivity_customize_view_hashid@");
            customView = customViews.get(hashcode);

            // Unlike the normal alert, a 0 here is not replaced with a default label.
            int positiveRId = arguments.getInt("@alert_dialog_param_positive_msg@");

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), theme);
            builder.setPositiveButton(BinderSdkController.getLocalizedString(positiveRId), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The registered callback must be a ConfirmCallback for this cast to succeed.
                    if (findCallbackById(CALLBACK_HASHID) != null) {
                        ((ConfirmCallback) findCallbackById(CALLBACK_HASHID)).onConfirm();
                    }
                    dismissAndCleanup();
                }
            });
            builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (findCallbackById(CALLBACK_HASHID) != null) {
                        findCallbackById(CALLBACK_HASHID).onAction();
                    }
                    dismissAndCleanup();
                }
            });

            dialog = builder.create();
            if (TextUtils.isEmpty(title)) {
            } else {
                dialog.setTitle(title);
            }
            if (customView != null) {
                // The view is detached from any earlier parent for the same one-parent reason as
                // in the items dialog.
                ViewParent parent = customView.getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeAllViews();
                }
                dialog.setView(customView);
            }
            return dialog;
        }

        private Dialog createConfirmDialog(Bundle arguments) {
            String title = arguments.getString("@alert_dialog_param_title@");
            String message = arguments.getString("@alert_dialog_param_message@");

            int positiveRId = arguments.getInt("@alert_dialog_param_positive_msg@");
            // -1 is the default when the extra is absent, which showConfirmDialog arranges by
            // passing -1. The negative button then reads R.string.Cancel.
            int negativeRId = arguments.getInt("@alert_dialog_param_negative_msg@", -1);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), theme);
            builder.setMessage(message);

            builder.setPositiveButton(BinderSdkController.getLocalizedString(positiveRId), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // As in the custom-view dialog, the callback must be a ConfirmCallback.
                    if (findCallbackById(CALLBACK_HASHID) != null) {
                        ((ConfirmCallback) findCallbackById(CALLBACK_HASHID)).onConfirm();
                    }
                    dismissAndCleanup();
                }
            });

            builder.setNegativeButton(BinderSdkController.getLocalizedString(negativeRId == -1 ? R.string.Cancel : negativeRId), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (findCallbackById(CALLBACK_HASHID) != null) {
                        findCallbackById(CALLBACK_HASHID).onAction();
                    }
                    dismissAndCleanup();
                }
            });

            final AlertDialog dialog = builder.create();
            if (!TextUtils.isEmpty(title)) {
                dialog.setTitle(title);
            }
            return dialog;
        }

        /**
         * A single-button alert whose button calls onAction; the title is added only when
         * non-empty.
         */
        private Dialog createAlertDialog(Bundle arguments) {
            Log.d(TAG, "createAlertDialog args=" + arguments);
            String message = arguments.getString("@alert_dialog_param_message@");
            String title = arguments.getString("@alert_dialog_param_title@");

            int positiveRId = arguments.getInt("@alert_dialog_param_positive_msg@");

            // Example: showOkDialog stores a positive ID of 0, which becomes android.R.string.ok
            // here.
            if (positiveRId == 0)
                positiveRId = android.R.string.ok;

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), theme);
            builder.setMessage(message);
            builder.setPositiveButton(BinderSdkController.getLocalizedString(positiveRId), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (findCallbackById(CALLBACK_HASHID) != null) {
                        findCallbackById(CALLBACK_HASHID).onAction();
                    }
                    dismissAndCleanup();
                }
            });

            if (TextUtils.isEmpty(title)) {
            } else {
                builder.setTitle(title);
            }

            dialog = builder.create();
            return dialog;
        }

        /**
         * Recolors each present button with the branding color. It then reads the message TextView
         * through reflection, via the declared field "a" of AlertDialog and then its mMessageView,
         * and sets its color. A missing or inaccessible field is caught and only printed, which
         * leaves the message color unchanged.
         */
        private void tintButtons() {
            int color = BrandingManager.getInstance().getBrandingColor();
            if (getDialog() instanceof AlertDialog) {
                AlertDialog dialog = (AlertDialog) getDialog();
                Button negativeButton = dialog.getButton(Dialog.BUTTON_NEGATIVE);
                Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
                Button neutralButton = dialog.getButton(Dialog.BUTTON_NEUTRAL);
                if (negativeButton != null) {
                    negativeButton.setTextColor(color);
                }
                if (positiveButton != null) {
                    positiveButton.setTextColor(color);
                }
                if (neutralButton != null) {
                    neutralButton.setTextColor(color);
                }

                try {
                    Field alertControllerField = null;
                    alertControllerField = AlertDialog.class.getDeclaredField("a");
                    alertControllerField.setAccessible(true);
                    Object alertController = alertControllerField.get(getDialog());
                    Field fieldMessageView = null;
                    fieldMessageView = alertController.getClass().getDeclaredField("mMessageView");
                    fieldMessageView.setAccessible(true);
                    TextView messageView = (TextView) fieldMessageView.get(alertController);
                    messageView.setTextColor(BinderSdkController.getColor2(R.color.mxCommon3_40));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Restores the callback key saved by onSaveInstanceState. Without arguments the hosting
         * activity is finished.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            DefaultHolders.getDefaultHolder().register(this);

            Log.d(TAG, "showNormalDialog savedInstance=" + savedInstanceState);
            if (savedInstanceState != null) {
                CALLBACK_HASHID = savedInstanceState.getInt("@mxalertactivity_callback_hashid@");
            }

            if (getArguments() == null) {
                getActivity().finish();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = null;
            // The type selects the builder. An unknown value leaves dialog null and skips the key
            // listener and cancel settings below.
            int type = getArguments().getInt("@alert_dialog_type@");
            Log.d(TAG, "onCreateDialog args=" + getArguments());
            switch (type) {
            case DIALOG_TYPE_NORMAL:
                dialog = createAlertDialog(getArguments());
                break;
            case DIALOG_TYPE_CONFIRM:
                dialog = createConfirmDialog(getArguments());
                break;
            case DIALOG_TYPE_ITEMS:
                dialog = createItemsDialog(getArguments());
                break;
            case DIALOG_TYPE_CUSTOM_VIEW:
                dialog = createCustomViewDialog(getArguments());
                break;
            default:
                break;
            }
            if (dialog != null) {
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Swallow the back key on release so the dialog cannot be dismissed with it
                        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && !event.isCanceled()) {
                            return true;
                        }
                        return false; // pass on to be processed as normal
                    }
                });
            }

            // With outside touches and cancelling turned off, and the back key swallowed above,
            // the dialog closes through its buttons or when the activity is finished.
            if (dialog != null) {
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
            }
            return dialog;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Saved so that onCreate can restore the key after the fragment is recreated.
            outState.putInt("@mxalertactivity_callback_hashid@", CALLBACK_HASHID);
        }

        @Override
        public void onStart() {
            super.onStart();
            // AlertDialog buttons exist only once the dialog is shown, which super.onStart does,
            // so tinting has to follow it.
            tintButtons();
        }

        @Override
        public void onDestroy() {
            // Clears the dialog's references to the custom view and custom title before the
            // fragment goes away.
            if (dialog != null) {
                dialog.setView(null);
                dialog.setCustomTitle(null);
            }
            super.onDestroy();
            DefaultHolders.getDefaultHolder().unregister(this);
        }
    }

    /**
     * Values of the EXTRA_DIALOG_TYPE extra, matched by the switch in onCreateDialog.
     */
    public static final int DIALOG_TYPE_NORMAL = 0;
    public static final int DIALOG_TYPE_CONFIRM = 1;
    public static final int DIALOG_TYPE_ITEMS = 2;
    public static final int DIALOG_TYPE_CUSTOM_VIEW = 3;

    /**
     * Keys of the launch Intent's extras. The fragment reads the same strings as literals, so any
     * change has to be made in both places.
     */
    public static final String EXTRA_DIALOG_TYPE = "@alert_dialog_type@";
    public static final String EXTRA_TITLE = "@alert_dialog_param_title@";
    public static final String EXTRA_MESSAGE = "@alert_dialog_param_message@";

    public static final String EXTRA_ITEMS = "@alert_dialog_param_items@";

    public static final String EXTRA_POSITIVE_MESSAGE = "@alert_dialog_param_positive_msg@";

    public static final String EXTRA_NEGATIVE_MESSAGE = "@alert_dialog_param_negative_msg@";

    public static final String EXTRA_CUSTOMIZE_VIEW_HASHID = "@mxalertactivity_customize_view_hashid@";
    public static final String EXTRA_CALLBACK_HASHID = "@mxalertactivity_callback_hashid@";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentInstance = this;
        Log.d(TAG, "onCreate");
        Intent intent = super.getIntent();
        // This runs for a first creation or for a request marked by onNewIntent. A recreation
        // after a configuration change skips it, and the fragment manager restores the dialog that
        // was already showing.
        if (intent != null && (intent.getBooleanExtra(EXTRA_NEW_DIALOG, false) || savedInstanceState == null)) {
            // Removed so that a later recreation with this same intent is not taken as a new
            // request.
            intent.removeExtra(EXTRA_NEW_DIALOG);

            // This is 0 when the request came without a callback.
            int CALLBACK_HASHID = intent.getIntExtra(EXTRA_CALLBACK_HASHID, 0);
            ActionCallback realCallback = null;
            // Example: with callbacks A and B and B's hashCode as the key, the fragment tagged
            // with A's hash is removed and B becomes realCallback.
            for (Iterator iterator = callbacks.iterator(); iterator.hasNext();) {
                ActionCallback cb = (ActionCallback) iterator.next();
                if (cb.hashCode() != CALLBACK_HASHID) {
                    // drop the dialog fragment left over for another callback
                    FragmentUtils.removeFragmentByTag(getSupportFragmentManager(), String.valueOf(cb.hashCode()));
                } else {
                    realCallback = cb;
                }
            }

            // drop a dialog fragment left over from a request without a callback
            FragmentUtils.removeFragmentByTag(getSupportFragmentManager(), String.valueOf(0));

            // Only the matched callback survives. With no match the vector is left as it is.
            if (realCallback != null) {
                callbacks.clear();
                callbacks.add(realCallback);
            }

            // The whole extras bundle becomes the fragment's arguments, so every key put by the
            // show methods reaches the builders.
            showNormalDialog(CALLBACK_HASHID, intent.getExtras());
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        if (currentInstance == this) {
            currentInstance = null;
        }
    };

    /**
     * A request delivered to an existing instance arrives here. The flag plus recreate routes it
     * through onCreate even though a saved state exists then.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
        super.onNewIntent(intent);
        if (intent != null) {
            intent.putExtra(EXTRA_NEW_DIALOG, true);
            super.setIntent(intent);
            super.recreate();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * BinderSdkController holds this activity as current only while it is resumed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        BinderSdkController.setCurrentActivity(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BinderSdkController.setCurrentActivity(MXAlertDialog.this);
    }

    /**
     * showAlert and showMessage with only a message both give an untitled alert whose button reads
     * OK.
     */
    public static void showAlert(Context context, String message, ActionCallback callback) {
        showOkDialog(context, message, callback);
    }

    public static void showAlert(Context context, String message, int positiveRId, ActionCallback callback) {
        showMessageDialog(context, message, positiveRId, callback);
    }

    public static void showAlert(Context context, String title, String message, int positiveRId, ActionCallback callback) {
        showTitledMessageDialog(context, title, message, positiveRId, callback);
    }

    public static void showMessage(Context context, String message, ActionCallback callback) {
        showOkDialog(context, message, callback);
    }

    /**
     * A confirm dialog whose negative button reads Cancel.
     */
    public static void showConfirm(Context context, String title, String message, int positiveRId, ConfirmCallback confirmCallback) {
        showConfirmDialog(context, title, message, positiveRId, confirmCallback);
    }

    public static void showConfirm(Context context, String title, String message, int positiveRId, int negativeRId, ConfirmCallback confirmCallback) {
        showConfirmDialogWithNegative(context, title, message, positiveRId, negativeRId, confirmCallback);
    }

    public static void dismiss(ActionCallback callback) {
        dismissAlert(callback);
    }

    public static void showMessageDialog(Context context, String message, int positiveRId, ActionCallback callback) {
        MXAlertDialog.showDialog(context, MXAlertDialog.DIALOG_TYPE_NORMAL, null, message, positiveRId, callback);
    }

    public static void showTitledMessageDialog(Context context, String title, String message, int positiveRId, ActionCallback callback) {
        MXAlertDialog.showDialog(context, MXAlertDialog.DIALOG_TYPE_NORMAL, title, message, positiveRId, callback);
    }

    public static void showOkDialog(Context context, String message, ActionCallback callback) {
        MXAlertDialog.showDialog(context, MXAlertDialog.DIALOG_TYPE_NORMAL, null, message, 0, callback);
    }

    /**
     * If the context is null, this only logs. Title and message are put only when non-null, so an
     * absent title is simply left off. FLAG_ACTIVITY_NEW_TASK lets a Context that is not an
     * activity start the activity.
     */
    private static void showDialog(Context context, int type, String title, String message, int positiveRId, ActionCallback callback) {
        if (context == null) {
            Log.w(TAG, "showDialog: no context!");
            return;
        }
        Log.d(TAG, "showDialog type=" + type + " title=" + title + " message=" + message);
        Intent it = new Intent(context, MXAlertDialog.class);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle extra = new Bundle();
        extra.putInt(EXTRA_DIALOG_TYPE, type);
        if (title != null)
            extra.putString(EXTRA_TITLE, title);
        if (message != null)
            extra.putString(EXTRA_MESSAGE, message);

        extra.putInt(EXTRA_POSITIVE_MESSAGE, positiveRId);

        it.putExtras(extra);
        // The callback stays referenced from the static vector until the dialog's cleanup or
        // dismissAlert removes it.
        if (callback != null) {
            callbacks.add(callback);
            it.putExtra(EXTRA_CALLBACK_HASHID, callback.hashCode());
        }
        context.startActivity(it);
    }

    public static void showConfirmDialog(Context context, String title, String message, int positiveRId, ConfirmCallback confirmCallback) {
        MXAlertDialog.showConfirmDialogWithNegative(context, title, message, positiveRId, -1, confirmCallback);
    }

    public static void showConfirmDialogWithNegative(Context context, String title, String message, int positiveRId, int negativeRId, ConfirmCallback confirmCallback) {
        Intent it = new Intent(context, MXAlertDialog.class);

        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle extra = new Bundle();
        extra.putInt(EXTRA_DIALOG_TYPE, MXAlertDialog.DIALOG_TYPE_CONFIRM);

        // Title and message are put even when null. The builder then gets a null message, and the
        // empty-title check leaves the title off.
        extra.putString(EXTRA_TITLE, title);
        extra.putString(EXTRA_MESSAGE, message);

        extra.putInt(EXTRA_POSITIVE_MESSAGE, positiveRId);
        // A value of -1 leaves the extra out, so the fragment falls back to Cancel.
        if (negativeRId != -1) {
            extra.putInt(EXTRA_NEGATIVE_MESSAGE, negativeRId);
        }

        it.putExtras(extra);
        if (confirmCallback != null) {
            callbacks.add(confirmCallback);
            it.putExtra(EXTRA_CALLBACK_HASHID, confirmCallback.hashCode());
        }
        context.startActivity(it);
    }

    /**
     * view must be non-null, since its hashCode is taken at once. It stays in customViews until a
     * button's cleanup removes it.
     */
    public static void showCustomViewDialog(Context context, String title, final View view, int positiveRId, CustomViewCallback callback) {
        Intent it = new Intent(context, MXAlertDialog.class);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle extra = new Bundle();
        extra.putInt(EXTRA_DIALOG_TYPE, MXAlertDialog.DIALOG_TYPE_CUSTOM_VIEW);
        if (title != null) {
            extra.putString(EXTRA_TITLE, title);
        }

        extra.putInt(EXTRA_POSITIVE_MESSAGE, positiveRId);

        customViews.put(view.hashCode(), view);
        extra.putInt(EXTRA_CUSTOMIZE_VIEW_HASHID, view.hashCode());
        it.putExtras(extra);

        if (callback != null) {
            callbacks.add(callback);
            it.putExtra(EXTRA_CALLBACK_HASHID, callback.hashCode());
        }
        context.startActivity(it);
    }

    /**
     * The fragment tag is the callback key as a string, which is how onCreate later finds and
     * removes fragments left over for other callbacks. A request without a callback uses the tag
     * "0".
     */
    private void showNormalDialog(int CALLBACK_HASHID, Bundle extras) {
        Log.d(TAG, "showNormalDialog args=" + extras);
        FragmentManager fm = getSupportFragmentManager();
        AlertDialogFragment m = new AlertDialogFragment();
        m.setCallbackHashId(CALLBACK_HASHID);
        m.setArguments(extras);
        m.show(fm, String.valueOf(CALLBACK_HASHID));
    }

}
