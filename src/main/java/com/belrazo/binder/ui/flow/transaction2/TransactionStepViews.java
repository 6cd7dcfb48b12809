/*
 * Builds and renders the rows of a transaction's step list. buildSteps turns a flat list of steps
 * into one GroupStepsModel per distinct order number, keeping the order in which each number first
 * appears, and attaches the StepGroup whose order matches. getLayoutType sorts that list into one
 * of four layout codes, and addStepView reads those same codes. addStepView inflates one row per
 * model from the layout code, the task status and the current order, then fills in its label,
 * avatars and progress bar and appends it to the parent. The two applyLabelStyle overloads handle
 * label styling: one tints the background with the text color, the other paints a flat background
 * color.
 */
package com.belrazo.binder.ui.flow.transaction2;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Task2;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.widget.MXGroupStepsProgressView;
import com.belrazo.common.framework.R;
import com.belrazo.mepsdk.helper.AvatarHelper;
import com.belrazo.mepsdk.widget.MXCoverView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransactionStepViews {
    /**
     * Each model holds every step that shares an order number. Example: steps with orders 1, 2, 2,
     * 3 give three models, and the model for order 2 holds two steps. The output follows first
     * appearance in steps, not numeric order, so orders 3, 1, 3 give models [3, 1]. groups may be
     * null; steps may not.
     */
    public static List<GroupStepsModel> buildSteps(List<Task2.StepGroup> groups, List<Task2.Step> steps) {
        List<GroupStepsModel> list = new ArrayList<>();
        // A HashMap keeps no order, so this list records each order key the first time it is seen,
        // and the second loop walks it to keep that sequence.
        ArrayList<String> orders = new ArrayList<>(); //record the order index of the steps
        Map<String, List<Task2.Step>> relationship = new HashMap<>();

        for (Task2.Step step : steps) {
            int order = step.getOrderNumber();
            if (relationship.containsKey(String.valueOf(order))) {
                relationship.get(String.valueOf(order)).add(step);
            } else {
                List<Task2.Step> list1 = new ArrayList<>();
                list1.add(step);
                relationship.put(String.valueOf(order), list1);
                orders.add(String.valueOf(order));
            }
        }

        // The matching group is found by comparing the string forms of the order numbers. If
        // groups is null or nothing matches, the model gets a null group. If several groups share
        // an order, the first one wins.
        for (String index : orders) {
            Task2.StepGroup targetGroup = null;
            if (groups != null) {
                for (Task2.StepGroup group : groups) {
                    if (TextUtils.equals(String.valueOf(group.getOrder()), index)) {
                        targetGroup = group;
                        break;
                    }
                }
            }

            // parseInt turns the string key back into the int order it came from.
            list.add(new GroupStepsModel(Integer.parseInt(index), targetGroup, relationship.get(index)));
        }
        return list;
    }

    /**
     * The size checks come first, so a null or empty list gives 0 and a single model gives 1
     * whatever its step count. Otherwise each model counts as single or multiple. Example: step
     * counts [1, 1] give 3, [2, 3] give 2, and [1, 2] give 4. A model with zero steps counts as
     * multiple.
     */
    public static int getLayoutType(List<GroupStepsModel> groupSteps) {
        //1 a single step group
        //2 more people for 1 step
        //3 1 person for 1 step
        //4 some steps with multiple assignees, some steps with single assigned.
        if (groupSteps == null || groupSteps.isEmpty()) {
            return 0;
        }

        if (groupSteps.size() == 1) {
            return 1;
        }

        int isSingle = 0;
        int isMultiple = 0;

        for (GroupStepsModel model : groupSteps) {
            if (model.getSteps().size() == 1) {
                isSingle++;
            } else {
                isMultiple++;
            }
        }

        if (isSingle == groupSteps.size()) {
            return 3;
        }

        if (isMultiple == groupSteps.size()) {
            return 2;
        }

        return 4;
    }

    /**
     * Inflates one row, styles it according to layoutType, and appends it to parent; a null parent
     * means nothing is built. index is the position number shown in the row, and currentOrder is
     * the order number of the group now in progress.
     */
    public static void addStepView(Context context, ViewGroup parent, Task2 task, GroupStepsModel step,
                                   int currentOrder, int index, int taskState, int layoutType) {
        if (parent == null) {
            return;
        }

        View stepView;
        // Single-group layout: a step state below 20 uses the in-progress layout and hides its
        // index block; otherwise the plain layout is used with its order number hidden. In other
        // layouts, only the model whose order equals currentOrder gets the in-progress layout, and
        // only while the task status is below 30.
        if (layoutType == 1) {
            if (step.getState() < 20) {
                stepView = LayoutInflater.from(context).inflate(R.layout.layout_transaction_step_item_in_progress_v3, null, false);
                stepView.findViewById(R.id.layout_index).setVisibility(View.GONE);
            } else {
                stepView = LayoutInflater.from(context).inflate(R.layout.layout_transaction_step_item_v3, null, false);
                stepView.findViewById(R.id.tv_order_num).setVisibility(View.GONE);
            }
        } else if (currentOrder == step.getOrderNumber() && task.getStatus() < 30) {
            stepView = LayoutInflater.from(context).inflate(R.layout.layout_transaction_step_item_in_progress_v3, null, false);
        } else {
            stepView = LayoutInflater.from(context).inflate(R.layout.layout_transaction_step_item_v3, null, false);
        }

        // The two layouts may not contain every id, which is why several of these views are
        // null-checked before use further down.
        TextView indexView = stepView.findViewById(R.id.tv_order_num);
        MXCoverView picsView = stepView.findViewById(R.id.iv_avatar);
        TextView assigneeNameView = stepView.findViewById(R.id.tv_assign_name);
        TextView stepLabelView = stepView.findViewById(R.id.trans_step_label);
        ImageView rightView = stepView.findViewById(R.id.iv_right);
        TextView youView = stepView.findViewById(R.id.tv_you);
        MXGroupStepsProgressView progressView = stepView.findViewById(R.id.trans_group_step_progress);

        // The label is chosen from step state first (20 Completed, 30 Canceled) and only then from
        // task status (30, 50, 40). Example: step state 10 with task status 50 shows Expired in
        // grey on a light grey background.
        if (layoutType == 1) {
            assigneeNameView.setText(NameUtils.getDisplayName(step.getFirstAssignee()));
            picsView.setVisibility(View.VISIBLE);
            AvatarHelper.setUser(picsView, step.getFirstAssignee(), false);
            if (step.getState() == 20) {
                applyLabelStyle(stepLabelView, BinderSdkController.getLocalizedString(R.string.Completed), BinderSdkController.getColor2(R.color.mxGreen));
            } else if (step.getState() == 30) {
                applyLabelStyle(stepLabelView, BinderSdkController.getLocalizedString(R.string.CANCELED), BinderSdkController.getColor2(R.color.mxGrey40), BinderSdkController.getColor2(R.color.mxGrey08));
            } else {
                if (task.getStatus() == 30) {
                    applyLabelStyle(stepLabelView, BinderSdkController.getLocalizedString(R.string.Completed), BinderSdkController.getColor2(R.color.mxGreen));
                } else if (task.getStatus() == 50) {
                    applyLabelStyle(stepLabelView, BinderSdkController.getLocalizedString(R.string.Expired), BinderSdkController.getColor2(R.color.mxGrey40), BinderSdkController.getColor2(R.color.mxGrey08));
                } else if (task.getStatus() == 40) {
                    applyLabelStyle(stepLabelView, BinderSdkController.getLocalizedString(R.string.CANCELED), BinderSdkController.getColor2(R.color.mxGrey40), BinderSdkController.getColor2(R.color.mxGrey08));
                } else {
                    applyLabelStyle(stepLabelView, BinderSdkController.getLocalizedString(R.string.In_Progress), BinderSdkController.getColor2(R.color.mxBlue));
                }
            }
            // A single group has no detail screen, so the arrow and the progress bar are hidden.
            if (rightView != null) {
                rightView.setVisibility(View.GONE);
            }
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }
        } else {

            // Layout 2 hides the avatar area, since in that layout every group has several
            // assignees.
            if (layoutType == 2) {
                if (picsView != null) {
                    picsView.setVisibility(View.GONE);
                }
            } else {
                if (picsView != null) {
                    picsView.setVisibility(View.VISIBLE);
                }
            }

            indexView.setText(String.valueOf(index));
            // For a group with several assignees, the row shows all their avatars and the group
            // title, plus an arrow that opens the detail screen. Status is checked in this order:
            // approved, declined, task completed, expired, canceled, not the current group,
            // current group.
            if (step.hasMultipleSteps()) {
                AvatarHelper.setUsers(picsView, step.getAssignees());
                assigneeNameView.setText(step.getTitle());
                rightView.setVisibility(View.VISIBLE);

                int color = 0;
                int backgroundColor = 0;
                String label = "";
                // progress starts as the approved count. When the task is completed, it becomes
                // the required count so the bar shows full: 2 of 3 approved is drawn as 3 of 3.
                int progress = step.getApprovedCount();
                if (step.isApproved()) {
                    color = context.getResources().getColor(R.color.mxGreen);
                    if (progressView != null) {
                        progressView.setState(100);
                    }
                    label = "";
                } else if (step.isDeclined()) {
                    label = context.getString(R.string.Declined);
                    color = context.getResources().getColor(R.color.mxRed);
                } else if (task.getStatus() == 30) {
                    color = context.getResources().getColor(R.color.mxGreen);
                    if (progressView != null) {
                        progressView.setState(100);
                    }
                    label = "";
                    progress = step.getRequiredCount();
                } else if (task.getStatus() == 50) {
                    label = context.getString(R.string.Expired);
                    color = context.getResources().getColor(R.color.color_transaction_disable);
                    backgroundColor = context.getResources().getColor(R.color.mxGrey08);
                } else if (task.getStatus() == 40) {
                    label = context.getString(R.string.Canceled);
                    color = context.getResources().getColor(R.color.color_transaction_disable);
                    backgroundColor = context.getResources().getColor(R.color.mxGrey08);
                } else if (currentOrder != step.getOrderNumber()) {
                    label = "";
                    color = context.getResources().getColor(R.color.mxGrey40);
                    backgroundColor = context.getResources().getColor(R.color.mxGrey08);
                } else {
                    // State 200 marks the group now in progress and state 100 a finished one; the
                    // "you" badge check below reads this state back.
                    if (progressView != null) {
                        progressView.setState(200);
                    }
                    label = "";
                }

                // Completed, pending and current groups leave the label empty, so the row shows a
                // progress bar of progress against the required count. Declined, expired and
                // canceled rows show a text label instead. A backgroundColor of 0 selects the
                // tinted style; any other value selects the flat background.
                if (TextUtils.isEmpty(label)) {
                    if (progressView != null) {
                        progressView.setVisibility(View.VISIBLE);
                        progressView.setProgressValues(progress, step.getRequiredCount());
                    }
                } else {
                    if (stepLabelView != null) {
                        stepLabelView.setVisibility(View.VISIBLE);
                        stepLabelView.setText(label);
                        if (backgroundColor == 0) {
                            applyLabelStyle(stepLabelView, label, color);
                        } else {
                            applyLabelStyle(stepLabelView, label, color, backgroundColor);
                        }
                    }
                }

                // The badge appears only when the current user takes part and this is not the
                // in-progress group, that is, when the progress state is not 200. Its background
                // is multiplied with dark yellow at an alpha of 26 out of 255.
                if (step.isMyselfInvolved()) {
                    if (progressView.getState() != 200) {
                        if (youView != null) {
                            youView.setVisibility(View.VISIBLE);
                            color = context.getResources().getColor(R.color.mxDarkYellow);
                            youView.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                            youView.getBackground().setAlpha(26);
                        }
                    }
                }

                // A tap opens GroupStepsFragment in a stacked activity and passes the task, this
                // group's order and the current order.
                stepView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewUtils.startStackActivityWithTag(context, NavigationHelper.getActivityClass(8), GroupStepsFragment.class.getName(),
                                GroupStepsFragment.newArguments(task, step.getOrderNumber(), currentOrder),
                                GroupStepsFragment.class.getSimpleName());
                    }
                });
            } else {
                // For a single assignee, finished states show a text label instead of a progress
                // bar. A pending step that is not current shows Waiting, and the current step
                // shows In Progress with the name in darker text.
                int color = 0;
                int backgroundColor = 0;

                AvatarHelper.setUser(picsView, step.getFirstAssignee(), false);
                assigneeNameView.setText(NameUtils.getDisplayName(step.getFirstAssignee()));

                String label = "";
                if (step.isApproved()) {
                    label = context.getString(R.string.Completed);
                    color = context.getResources().getColor(R.color.mxGreen);
                } else if (step.isDeclined()) {
                    label = context.getString(R.string.Declined);
                    color = context.getResources().getColor(R.color.mxRed);
                } else if (task.getStatus() == 30) {
                    label = context.getString(R.string.Completed);
                    color = context.getResources().getColor(R.color.mxGreen);
                } else if (task.getStatus() == 50) {
                    label = context.getString(R.string.Expired);
                    color = context.getResources().getColor(R.color.color_transaction_disable);
                    backgroundColor = context.getResources().getColor(R.color.mxGrey08);
                } else if (task.getStatus() == 40) {
                    label = context.getString(R.string.Canceled);
                    color = context.getResources().getColor(R.color.color_transaction_disable);
                    backgroundColor = context.getResources().getColor(R.color.mxGrey08);
                } else {
                    if (currentOrder == step.getOrderNumber()) {
                        label = context.getString(R.string.In_Progress);
                        color = BinderSdkController.getColor2(R.color.mxBlue);
                        assigneeNameView.setTextColor(context.getResources().getColor(R.color.mxGrey90));
                    } else {
                        label = context.getString(R.string.Waiting);
                        color = context.getResources().getColor(R.color.mxGrey40);
                        backgroundColor = context.getResources().getColor(R.color.mxGrey08);
                    }
                }
                // If stepLabelView is null, control reaches the four-argument overload, which
                // returns at once on null.
                if (stepLabelView != null && backgroundColor == 0) {
                    applyLabelStyle(stepLabelView, label, color);
                } else {
                    applyLabelStyle(stepLabelView, label, color, backgroundColor);
                }
                rightView.setVisibility(View.GONE);
            }
        }

        // The row was inflated with a null root, so addView gives it the parent's default layout
        // params.
        parent.addView(stepView);
    }

    /**
     * Tinted style: the text takes color, and the background is multiplied by the same color with
     * its alpha set to 25 out of 255. The cast means the label's background must be a
     * GradientDrawable.
     */
    private static void applyLabelStyle(TextView label, String description, int color) {
        if (label == null) {
            return;
        }
        label.setVisibility(View.VISIBLE);
        label.setText(description);
        label.setTextColor(color);
        ((GradientDrawable) label.getBackground()).setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        label.getBackground().setAlpha(25);
    }

    /**
     * Flat style: sets a solid background color and leaves the drawable's alpha unchanged. The
     * label's background must again be a GradientDrawable.
     */
    private static void applyLabelStyle(TextView label, String description, int textColor, int backgroundColor) {
        if (label == null) {
            return;
        }
        label.setVisibility(View.VISIBLE);
        label.setText(description);
        label.setTextColor(textColor);
        ((GradientDrawable) label.getBackground()).setColor(backgroundColor);
    }
}
