package com.belrazo.binder.ui.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Task2;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.common.framework.R;

/**
 * Texts and rows of a flow's steps.
 */
public class StepViewUtil {

    public static String getStepText(Feed feed) {
        return FeedMessageText.getMessageText(feed);
    }

    /**
     * The text of the feed's comment, or "" when the feed has none.
     */
    public static CharSequence getStepContent(Feed feed) {
        BinderItem2 item = FeedMessageText.getContentItem(feed);
        if (item == null || item.getText() == null) {
            return "";
        }
        return item.getText();
    }

    /**
     * Appends one step row to parent: the pending group (pendingOrder, while the task is open) gets
     * the in-progress row, finished steps are labelled completed. index is the step's group number,
     * shown when showIndex is set.
     */
    public static void addStepView(Context context, ViewGroup parent, Task2 task, Task2.Step step,
                                   int pendingOrder, int index, int pendingIndex, boolean showIndex) {
        if (parent == null || step == null) {
            return;
        }
        boolean pending = step.getOrderNumber() == pendingOrder && task.getStatus() < 30;
        View stepView = LayoutInflater.from(context).inflate(pending
                ? R.layout.layout_transaction_step_item_in_progress_v3
                : R.layout.layout_transaction_step_item_v3, parent, false);
        TextView indexView = stepView.findViewById(R.id.tv_order_num);
        if (indexView != null) {
            indexView.setText(String.valueOf(index));
            indexView.setVisibility(showIndex ? View.VISIBLE : View.GONE);
        }
        TextView nameView = stepView.findViewById(R.id.tv_assign_name);
        if (nameView != null) {
            nameView.setText(NameUtils.getDisplayName(step.getAssignee()));
        }
        TextView labelView = stepView.findViewById(R.id.trans_step_label);
        if (labelView != null) {
            if (step.isFinished()) {
                labelView.setVisibility(View.VISIBLE);
                labelView.setText(BinderSdkController.getLocalizedString(R.string.Completed));
                labelView.setTextColor(BinderSdkController.getColor2(R.color.mxGreen));
            } else if (pending) {
                labelView.setVisibility(View.VISIBLE);
                labelView.setText(BinderSdkController.getLocalizedString(R.string.In_Progress));
                labelView.setTextColor(BinderSdkController.getColor2(R.color.mxBlue));
            } else {
                labelView.setVisibility(View.GONE);
            }
        }
        hide(stepView, R.id.iv_right);
        hide(stepView, R.id.tv_you);
        hide(stepView, R.id.trans_group_step_progress);
        parent.addView(stepView);
    }

    private static void hide(View root, int id) {
        View view = root.findViewById(id);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public static void showCanceledAlert(Context context) {
        AppUiUtils.showAlertDialog(context, R.string.Process_canceled, R.string.No_action_allowed,
                R.string.OK, null, 0, null, true);
    }
}
