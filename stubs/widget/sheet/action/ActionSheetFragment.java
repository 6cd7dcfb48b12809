// Stand-in for an action-sheet library (not served): a dialog fragment listing the items as buttons
// above a cancel button; a tap reports the item's action id, and closing reports whether it was cancelled.
package widget.sheet.action;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import net.londatiga.android.ActionItem;

import java.util.ArrayList;
import java.util.List;

public class ActionSheetFragment extends DialogFragment {
    public interface Listener {
        void onActionSheetItemClicked(ActionSheetFragment actionSheet, int item);

        void onActionSheetDismissed(ActionSheetFragment actionSheet, boolean cancel);
    }

    private final List<ActionItem> items = new ArrayList<>();
    private String cancelTitle;
    private Listener listener;
    private boolean cancelled = true;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    public void dismissSheet() {
        dismissAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        LinearLayout panel = new LinearLayout(getActivity());
        panel.setOrientation(LinearLayout.VERTICAL);
        for (final ActionItem item : items) {
            Button button = new Button(getActivity());
            button.setText(item.getTitle());
            button.setOnClickListener(v -> {
                cancelled = false;
                if (listener != null) {
                    listener.onActionSheetItemClicked(this, item.getActionId());
                }
                dismissSheet();
            });
            panel.addView(button);
        }
        Button cancel = new Button(getActivity());
        cancel.setText(cancelTitle != null ? cancelTitle : getString(android.R.string.cancel));
        cancel.setOnClickListener(v -> dismissSheet());
        panel.addView(cancel);
        dialog.setContentView(panel);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        return dialog;
    }

    @Override
    public void onDismiss(android.content.DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onActionSheetDismissed(this, cancelled);
        }
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private final ActionSheetFragment sheet = new ActionSheetFragment();
        private String tag;

        Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            sheet.cancelTitle = title;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            sheet.setCancelable(cancelable);
            return this;
        }

        public Builder setListener(Listener listener) {
            sheet.listener = listener;
            return this;
        }

        public Builder setItems(List<ActionItem> items) {
            sheet.items.clear();
            sheet.items.addAll(items);
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public ActionSheetFragment show() {
            sheet.show(fragmentManager, tag);
            return sheet;
        }
    }
}
