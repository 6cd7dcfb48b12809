/*
 * Shows at most one centred progress dialog at a time, held in static fields together with the
 * context that showed it. Every show variant funnels into showDialog. showDialog dismisses any
 * current dialog, refuses to show on a finishing activity, and builds a ProgressDialog2 through
 * the create, createWithTextSize and createSized chain. dismiss closes whatever is showing, while
 * dismissFor closes it only if the given context showed it. ProgressDialog2 inflates the
 * progress_hud layout and starts its spinner animation once its window gains focus.
 */
package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

/**
 * Shows and hides "Processing..." HUD on a window so the user knows something
 * is going on.
 */
public class ProgressHud {

    private static final String TAG = "i";
    /**
     * Both fields are static, so one HUD is tracked for the whole process, and showing a new one
     * replaces the old.
     */
    private static ProgressDialog2 currentDialog;
    private static Context currentContext;

    public static void show(Context context, CharSequence message) {
        show(context, message, true, null);
    }

    public static void showSpinner(Context context) {
        show(context, null);
    }

    public static void show(Context context, CharSequence message, boolean indeterminate) {
        show(context, message, indeterminate, null);
    }

    public static void show(Context context, CharSequence message,
                            boolean indeterminate, DialogInterface.OnCancelListener cancelListener) {
        showDialog(context, message, null, indeterminate, cancelListener);
    }

    public static void showDialog(Context context, CharSequence message, CharSequence subMessage, boolean indeterminate, DialogInterface.OnCancelListener cancelListener) {
        if (context == null)
            return;
        // The previous HUD is closed first because its reference is overwritten below and could
        // not be dismissed afterwards.
        dismiss();
        if (context instanceof Activity) {
            // A finishing activity cannot host a new dialog window, so the call gives up and
            // forgets the remembered context.
            if (((Activity) context).isFinishing()) {
                currentContext = null;
                Log.w(TAG, "{} destroyed", context);
                return;
            }
        }
        if (context != currentContext) {
            currentContext = context;
        }

        // The indeterminate flag becomes the dialog's cancelable setting. Only an indeterminate
        // HUD can therefore be cancelled by the user, which then calls cancelListener.
        currentDialog = ProgressDialog2.create(context, message, false, indeterminate, cancelListener);

        currentDialog.setMessage(message);
        if (!TextUtils.isEmpty(subMessage)) {
            currentDialog.setSubMessage(subMessage);
        }
        currentDialog.show();
    }


    public static void showLoading(Context context, boolean indeterminate) {
        show(context, null, indeterminate, null);
    }

    public static boolean dismiss2() {
        return dismiss();
    }

    public static boolean dismiss() {
        try {
            // The reference is cleared only when the dialog was showing; a dialog that is not
            // showing stays referenced until the next show replaces it.
            if (currentDialog != null && currentDialog.isShowing()) {
                currentDialog.dismiss();
                currentDialog = null;
                return true;
            }
        } catch (Throwable t) {
            Log.e(TAG, "dismiss() {}", t);
        }
        return false;
    }

    public static void dismissFor(Context context) {
        // The comparison is by identity, so only the exact context that showed the current HUD
        // dismisses it here. currentContext is cleared on a match even if nothing was showing.
        if (currentContext == context) {
            dismiss();
            currentContext = null;
        }
    }

    protected static class ProgressDialog2 extends Dialog implements DialogInterface.OnDismissListener,
            DialogInterface.OnShowListener, DialogInterface.OnCancelListener {
        public ProgressDialog2(Context context, int themeResId) {
            super(context, themeResId);
            setupListeners();
        }

        private void setupListeners() {
            // The super setters make the dialog listen to its own events. A later
            // setOnCancelListener call, as createSized makes, replaces the cancel listener
            // registered here.
            super.setOnDismissListener(this);
            super.setOnShowListener(this);
            super.setOnCancelListener(this);

            this.setSpinning(true);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
        }

        @Override
        public void onDismiss(DialogInterface dialog) {


        }

        @Override
        public void onShow(DialogInterface dialog) {

        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);

            final ImageView spinnerView = (ImageView) findViewById(R.id.spinnerImageView);

            // Visibility is set and the AnimationDrawable background started here, once the window
            // has focus and the view is attached, rather than at creation.
            if (!isSpinning()) {
                spinnerView.setVisibility(View.GONE);
            } else {
                spinnerView.setVisibility(View.VISIBLE);
                // Begin Spinner animation
                AnimationDrawable spinner = (AnimationDrawable) spinnerView.getBackground();
                spinner.start();
            }
        }

        public void setMessage(CharSequence message) {
            TextView messageText = (TextView) findViewById(R.id.message);
            // Returns early when the layout has not been set yet, because findViewById then finds
            // no message view.
            if (messageText == null) {
                return;
            }

            int visibility = findViewById(R.id.spinnerImageView).getVisibility();

            if (!TextUtils.isEmpty(message)) {
                // The spacing view copies the spinner's current visibility, so the gap appears
                // only when both a spinner and text are shown. With no text, both the spacing and
                // the text are hidden.
                findViewById(R.id.spacing).setVisibility(visibility);
                messageText.setVisibility(View.VISIBLE);
                messageText.setText(message);
            } else {
                findViewById(R.id.spacing).setVisibility(View.GONE);
                messageText.setVisibility(View.GONE);
            }
        }

        public void setSubMessage(CharSequence message) {
            TextView messageText = (TextView) findViewById(R.id.submessage);
            messageText.setText(message);
            messageText.setVisibility(View.VISIBLE);
        }

        private static ProgressDialog2 create(Context context, CharSequence message, boolean spinning, boolean indeterminate, DialogInterface.OnCancelListener cancelListener) {
            // A text size of 0 and a width and height of 0 keep the layout and theme defaults.
            // Spinner visibility comes from showSpinner, which this path always passes as true.
            return createWithTextSize(context, message, spinning, indeterminate, cancelListener, true, 0);
        }

        private static ProgressDialog2 createWithTextSize(Context context, CharSequence message, boolean spinning, boolean indeterminate, DialogInterface.OnCancelListener cancelListener, boolean showSpinner, float textSize) {
            return createSized(context, message, spinning, indeterminate, cancelListener, showSpinner, textSize, 0, 0);
        }

        private static ProgressDialog2 createSized(Context context, CharSequence message, boolean spinning, boolean indeterminate, DialogInterface.OnCancelListener cancelListener, boolean showSpinner, float textSize, int width, int height) {
            ProgressDialog2 dialog = new ProgressDialog2(context, R.style.ProgressHUD);
            dialog.setSpinning(showSpinner);
            dialog.setTitle("");
            dialog.setContentView(R.layout.progress_hud);

            TextView messageText = (TextView) dialog.findViewById(R.id.message);
            if (textSize > 0) {
                messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }

            dialog.setMessage(message);

            dialog.setCancelable(indeterminate);
            dialog.setOnCancelListener(cancelListener);
            dialog.getWindow()
                    .getAttributes().gravity = Gravity.CENTER;

            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // A size overrides the window only when it is positive. Example: a width of 600 sets
            // lp.width, while 0 keeps the theme's width.
            if (width > 0)
                lp.width = width;
            if (height > 0)
                lp.height = height;
            dialog.getWindow().setAttributes(lp);

            return dialog;
        }

        public boolean isSpinning() {
            return spinning;
        }

        public void setSpinning(boolean spinning) {
            this.spinning = spinning;
        }

        private boolean spinning;
    }
}
