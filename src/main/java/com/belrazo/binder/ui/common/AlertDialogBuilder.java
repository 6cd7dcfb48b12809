package com.belrazo.binder.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.common.framework.R;

import java.lang.reflect.Field;

public class AlertDialogBuilder extends AlertDialog.Builder {
    /**
     * Creates a builder for an alert dialog that uses the default alert dialog theme.
     *
     * @param context the parent context
     */
    public AlertDialogBuilder(Context context) {
        super(context);
    }

    /**
     * Creates a builder for an alert dialog that uses an explicit theme resource.
     *
     * @param context the parent context
     * @param themeResId the resource ID of the theme against which to inflate this dialog
     */
    public AlertDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public AlertDialog create() {
        return super.create();
    }

    @Override
    public AlertDialog show() {
        // Buttons exist only after the dialog is built, so tinting follows the super call.
        AlertDialog dialog = super.show();
        tintButtons(dialog);
        return dialog;
    }

    /**
     * All three buttons get the branding color; any button the dialog lacks is null and skipped.
     */
    private void tintButtons(Dialog dialog) {
        int color = BrandingManager.getInstance().getBrandingColor();
        if (dialog instanceof AlertDialog) {
            AlertDialog dlg = (AlertDialog) dialog;
            Button btnNegative = dlg.getButton(Dialog.BUTTON_NEGATIVE);
            Button btnPositive = dlg.getButton(Dialog.BUTTON_POSITIVE);
            Button btnNeutral = dlg.getButton(Dialog.BUTTON_NEUTRAL);

            if (btnNegative != null) {
                btnNegative.setTextColor(color);
            }
            if (btnPositive != null) {
                btnPositive.setTextColor(color);
            }
            if (btnNeutral != null) {
                btnNeutral.setTextColor(color);
            }

            // Keep the system's force-dark from recoloring the buttons.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (btnNegative != null) {
                    btnNegative.setForceDarkAllowed(false);
                }
                if (btnPositive != null) {
                    btnPositive.setForceDarkAllowed(false);
                }
                if (btnNeutral != null) {
                    btnNeutral.setForceDarkAllowed(false);
                }
            }

            // Set the message text color through the dialog's private fields.
            Field privateBuilder;
            try {
                // Reads the dialog's private field mAlert, then its mMessageView, by
                // reflection; a renamed field throws NoSuchFieldException, which is caught and
                // printed, leaving the message color unchanged.
                privateBuilder = AlertDialog.class.getDeclaredField("mAlert");
                privateBuilder.setAccessible(true);
                Object builder = privateBuilder.get(dialog);

                Field messageField = builder.getClass().getDeclaredField("mMessageView");
                messageField.setAccessible(true);
                TextView messageView = (TextView) messageField.get(builder);

                messageView.setTextColor(BinderSdkController.getColor(R.color.mxCommon3_40));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
    }
}
