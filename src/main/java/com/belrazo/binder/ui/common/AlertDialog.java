package com.belrazo.binder.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

/**
 * Alert shown as a DialogFragment, so it survives rotation. Its title, message and button texts
 * travel in the arguments next to the caller's own extras; button clicks go to the listener given
 * to the builder, or else to the parent fragment or the activity when they listen.
 */
public class AlertDialog extends DialogFragment implements DialogInterface.OnClickListener {
    private static final String ARG_TITLE = "alert_dialog_title";
    private static final String ARG_MESSAGE = "alert_dialog_message";
    private static final String ARG_POSITIVE = "alert_dialog_positive";
    private static final String ARG_NEGATIVE = "alert_dialog_negative";
    private static final String ARG_NEUTRAL = "alert_dialog_neutral";
    private static final String ARG_POSITIVE_ENABLED = "alert_dialog_positive_enabled";
    private static final String ARG_POSITIVE_COLOR = "alert_dialog_positive_color";

    public interface ButtonClickListener {
        void onClickPositive(AlertDialog dialog);

        void onClickNegative(AlertDialog dialog);

        void onClickNeutral(AlertDialog dialog);
    }

    public interface AlertDialogListener {
        View getView(AlertDialog dialog);
    }

    public interface PageEventListener {
        void onDialogDismissed(AlertDialog dialog);
    }

    private ButtonClickListener buttonClickListener;
    private AlertDialogListener viewProvider;
    private PageEventListener pageEventListener;

    public AlertDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        com.belrazo.binder.ui.common.AlertDialogBuilder builder =
                new com.belrazo.binder.ui.common.AlertDialogBuilder(getActivity());
        CharSequence title = args.getCharSequence(ARG_TITLE);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        CharSequence message = args.getCharSequence(ARG_MESSAGE);
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        AlertDialogListener provider = findListener(viewProvider, AlertDialogListener.class);
        if (provider != null) {
            View view = provider.getView(this);
            if (view != null) {
                builder.setView(view);
            }
        }
        if (args.containsKey(ARG_POSITIVE)) {
            builder.setPositiveButton(args.getCharSequence(ARG_POSITIVE), this);
        }
        if (args.containsKey(ARG_NEGATIVE)) {
            builder.setNegativeButton(args.getCharSequence(ARG_NEGATIVE), this);
        }
        if (args.containsKey(ARG_NEUTRAL)) {
            builder.setNeutralButton(args.getCharSequence(ARG_NEUTRAL), this);
        }
        final android.support.v7.app.AlertDialog dialog = builder.create();
        if (!args.getBoolean(ARG_POSITIVE_ENABLED, true) || args.containsKey(ARG_POSITIVE_COLOR)) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    setPositiveButtonEnabled(getArguments().getBoolean(ARG_POSITIVE_ENABLED, true));
                    if (getArguments().containsKey(ARG_POSITIVE_COLOR)) {
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                                .setTextColor(getArguments().getInt(ARG_POSITIVE_COLOR));
                    }
                }
            });
        }
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        ButtonClickListener listener = findListener(buttonClickListener, ButtonClickListener.class);
        if (listener == null) {
            return;
        }
        if (which == DialogInterface.BUTTON_POSITIVE) {
            listener.onClickPositive(this);
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            listener.onClickNegative(this);
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            listener.onClickNeutral(this);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        PageEventListener listener = findListener(pageEventListener, PageEventListener.class);
        if (listener != null) {
            listener.onDialogDismissed(this);
        }
    }

    /**
     * The listener set on the builder, else (after recreation) the parent fragment, the target
     * fragment or the activity when it is one.
     */
    private <T> T findListener(T given, Class<T> type) {
        if (given != null) {
            return given;
        }
        Fragment parent = getParentFragment();
        if (type.isInstance(parent)) {
            return type.cast(parent);
        }
        Fragment target = getTargetFragment();
        if (type.isInstance(target)) {
            return type.cast(target);
        }
        if (type.isInstance(getActivity())) {
            return type.cast(getActivity());
        }
        return null;
    }

    public void setPositiveButtonEnabled(boolean enabled) {
        if (getArguments() != null) {
            getArguments().putBoolean(ARG_POSITIVE_ENABLED, enabled);
        }
        if (getDialog() instanceof android.support.v7.app.AlertDialog) {
            Button button = ((android.support.v7.app.AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
            if (button != null) {
                button.setEnabled(enabled);
            }
        }
    }

    public void setProgressShown(boolean shown) {
        setPositiveButtonEnabled(shown);
    }

    public View findViewById(int id) {
        return getDialog() != null ? getDialog().findViewById(id) : null;
    }

    public static class AlertDialogBuilder {
        private final Context context;
        private final Bundle args = new Bundle();
        private ButtonClickListener buttonClickListener;
        private AlertDialogListener viewProvider;
        private PageEventListener pageEventListener;
        private boolean cancelable = true;

        public AlertDialogBuilder(Context context) {
            this.context = context;
        }

        private CharSequence text(int resId) {
            return context.getText(resId);
        }

        public AlertDialogBuilder setTitle(CharSequence title) {
            args.putCharSequence(ARG_TITLE, title);
            return this;
        }

        public AlertDialogBuilder setTitle(int titleId) {
            return setTitle(text(titleId));
        }

        public AlertDialogBuilder setMessage(CharSequence message) {
            args.putCharSequence(ARG_MESSAGE, message);
            return this;
        }

        public AlertDialogBuilder setMessage(int messageId) {
            return setMessage(text(messageId));
        }

        public AlertDialogBuilder setMessageText(CharSequence message) {
            return setMessage(message);
        }

        public AlertDialogBuilder setPositiveButton(CharSequence text, ButtonClickListener listener) {
            args.putCharSequence(ARG_POSITIVE, text);
            if (listener != null) {
                buttonClickListener = listener;
            }
            return this;
        }

        public AlertDialogBuilder setPositiveButton(int textId, ButtonClickListener listener) {
            return setPositiveButton(text(textId), listener);
        }

        public AlertDialogBuilder setPositiveButton(int textId, Object listener) {
            return setPositiveButton(text(textId),
                    listener instanceof ButtonClickListener ? (ButtonClickListener) listener : null);
        }

        /**
         * A positive button drawn in the given color (e.g. red for a destructive action).
         */
        public AlertDialogBuilder setPositiveButtonWithColor(int textId, ButtonClickListener listener, int color) {
            args.putInt(ARG_POSITIVE_COLOR, color);
            return setPositiveButton(textId, listener);
        }

        public AlertDialogBuilder setPositiveButton(int textId) {
            return setPositiveButton(text(textId), null);
        }

        public AlertDialogBuilder setNegativeButton(CharSequence text, ButtonClickListener listener) {
            args.putCharSequence(ARG_NEGATIVE, text);
            if (listener != null) {
                buttonClickListener = listener;
            }
            return this;
        }

        public AlertDialogBuilder setNegativeButton(int textId, ButtonClickListener listener) {
            return setNegativeButton(text(textId), listener);
        }

        public AlertDialogBuilder setNegativeButton(int textId) {
            return setNegativeButton(text(textId), null);
        }

        public AlertDialogBuilder setNeutralButton(CharSequence text, ButtonClickListener listener) {
            args.putCharSequence(ARG_NEUTRAL, text);
            if (listener != null) {
                buttonClickListener = listener;
            }
            return this;
        }

        public AlertDialogBuilder setNeutralButton(int textId, ButtonClickListener listener) {
            return setNeutralButton(text(textId), listener);
        }

        public AlertDialogBuilder setPositiveButtonEnabled(boolean enabled) {
            args.putBoolean(ARG_POSITIVE_ENABLED, enabled);
            return this;
        }

        public AlertDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * The extras join the dialog's arguments, where the listener reads them back.
         */
        public AlertDialogBuilder setExtras(Bundle extras) {
            if (extras != null) {
                args.putAll(extras);
            }
            return this;
        }

        public AlertDialogBuilder setArguments(Bundle arguments) {
            return setExtras(arguments);
        }

        public AlertDialogBuilder setViewProvider(AlertDialogListener provider) {
            viewProvider = provider;
            return this;
        }

        public AlertDialogBuilder setAlertDialogListener(AlertDialogListener listener) {
            return setViewProvider(listener);
        }

        public AlertDialogBuilder setListener(AlertDialogListener listener) {
            return setViewProvider(listener);
        }

        public AlertDialogBuilder setPageEventListener(PageEventListener listener) {
            pageEventListener = listener;
            return this;
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog();
            dialog.setArguments(new Bundle(args));
            dialog.setCancelable(cancelable);
            dialog.buttonClickListener = buttonClickListener;
            dialog.viewProvider = viewProvider;
            dialog.pageEventListener = pageEventListener;
            return dialog;
        }

        public AlertDialog build() {
            return create();
        }

        /**
         * Shows the dialog at once on the builder's activity; other contexts cannot host it.
         */
        public AlertDialog show() {
            AlertDialog dialog = create();
            if (context instanceof FragmentActivity) {
                dialog.show(((FragmentActivity) context).getSupportFragmentManager(), null);
            }
            return dialog;
        }
    }

    public static class Builder extends AlertDialogBuilder {
        public Builder(Context context) {
            super(context);
        }
    }
}
