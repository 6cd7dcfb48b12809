/*
 * Renders a transaction's steps into stepContainer, sets the circular progress view and its count
 * text, and shows either the current user's step buttons or a processing indicator.
 * updateChecklist groups the steps through TransactionStepViews and picks a layout. Layout 1 lists
 * each step of the first group on its own; the grouped layout lists the groups, numbered by order
 * number. Progress and its maximum are recomputed on each call, and the container is cleared first
 * so that repeated calls replace the views. A transaction at progress 100 is handed to bindSteps
 * instead.
 */
package com.belrazo.binder.ui.flow.transaction2;

import android.content.Context;
import android.view.View;

import com.belrazo.binder.model.entity.Task2;
import com.belrazo.binder.ui.flow.TodoViewHolder;
import com.belrazo.binder.ui.flow.transaction.TransactionViewHolder;
import com.belrazo.binder.ui.widget.TransactionProgressView;
import com.belrazo.common.framework.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Transaction flow view:
 * - Shows the steps of the transaction, grouped or one per step.
 * - Shows the overall progress.
 * - Shows the action buttons of the current user's step.
 */
public class TransactionFlowView extends TransactionViewHolder {

    public TransactionFlowView(Context context, View rootView, TodoViewHolder.TodoActionListener todoActionListener, TransactionViewHolder.ItemListener itemListener) {
        super(context, rootView, todoActionListener, itemListener);
    }

    @Override
    public void updateChecklist() {
        // At progress 100, the base bindSteps rendering is used and nothing below runs.
        if (entity.getProgress() == 100) {
            bindSteps();
            return;
        }
        List<Task2.Step> steps = entity.getSteps();
        List<GroupStepsModel> groupSteps = TransactionStepViews.buildSteps(entity.getStepGroups(), steps);
        int layoutType = TransactionStepViews.getLayoutType(groupSteps);
        TransactionProgressView.ProgressStatus progressStatus = TransactionProgressView.ProgressStatus.PROGRESS;
        int status = entity.getStatus();
        // Statuses 50 and 40 both show as canceled, 30 shows as done, and any other status stays
        // in progress.
        if (status == 50) {
            progressStatus = TransactionProgressView.ProgressStatus.CANCEL;
        } else if (status == 40) {
            progressStatus = TransactionProgressView.ProgressStatus.CANCEL;
        } else if (status == 30) {
            progressStatus = TransactionProgressView.ProgressStatus.DONE;
        }
        int current = 0;
        Task2.Step myStep = null;
        if (stepContainer != null) {
            // The container is cleared on every call, so re-binding replaces the step views
            // instead of appending to them.
            stepContainer.removeAllViews();
        }
        // build step views in container
        if (groupSteps != null && !groupSteps.isEmpty()) {
            if (layoutType == 1) {
                // one entry per step of the first group, without group info.
                List<GroupStepsModel> newGroupSteps = new ArrayList<>();
                // Only the first group's steps are shown in layout 1. Each step becomes its own
                // single-step model with the group's order number and no group info, so progress
                // counts steps: for example, 3 steps with two in state 20 or above gives 2 of 3.
                GroupStepsModel groupStepsModel = groupSteps.get(0);
                List<Task2.Step> legSteps = groupStepsModel.getSteps();
                for (Task2.Step step : legSteps) {
                    GroupStepsModel newGroupStep = new GroupStepsModel(groupStepsModel.getOrderNumber(), null, Arrays.asList(step));
                    newGroupSteps.add(newGroupStep);
                }
                for (GroupStepsModel groupModel : newGroupSteps) {
                    TransactionStepViews.addStepView(context, stepContainer, entity, groupModel, groupStepsModel.getOrderNumber(), 0, 0, layoutType);
                    if (groupModel.getState() >= 20) {
                        current++;
                    }
                    // If several models involve the user, the last one wins in this layout.
                    if (groupModel.isMyselfInvolved()) {
                        myStep = groupModel.getMyStep();
                    }
                }
                int maxStep = newGroupSteps.size();
                // reset normal status count & max normal step count.
                progressView.setMaxNum(maxStep);
                progressView.setProgressNum(current);
            } else { // grouped steps
                // The sequence number goes up only when the order number changes, so groups
                // sharing an order number share a sequence number. The current order number is the
                // first one found on a group below state 20. For order numbers 1,1,2,3 with states
                // 20,20,10,10, the sequence numbers are 1,1,2,3, the current order number is 2,
                // the current sequence number is 2, and progress is 1.
                int accurateCurrent = 0, currentGroupSeqNum = 0, seqNum = 0, currentGroupOrderNum = Integer.MIN_VALUE;
                int latestGroupOrderNum = Integer.MIN_VALUE;
                for (GroupStepsModel groupModel : groupSteps) {
                    if (groupModel.getState() < 20) {
                        if (currentGroupOrderNum == Integer.MIN_VALUE || currentGroupOrderNum == groupModel.getOrderNumber()) {
                            currentGroupOrderNum = groupModel.getOrderNumber();
                        }
                    }
                    if (groupModel.getOrderNumber() != latestGroupOrderNum) {
                        seqNum++;
                        latestGroupOrderNum = groupModel.getOrderNumber();
                    }
                    if (groupModel.getOrderNumber() == currentGroupOrderNum) {
                        currentGroupSeqNum = seqNum;
                    }
                    if (groupModel.isMyselfInvolved()) {
                        // The chosen step is replaced only when there is none yet or the earlier
                        // one has status 20 or above, so the first involved step still below 20 is
                        // kept.
                        if (myStep == null || myStep.getStatus() >= 20) {
                            myStep = groupModel.getMyStep();
                        }
                    }
                }
                int groupOrderNum = currentGroupOrderNum;
                // A sequence number of 0 means no group was below state 20, which counts as all
                // groups complete. DONE status forces the same full count.
                if (currentGroupSeqNum == 0) {
                    accurateCurrent = groupSteps.size(); // all complete
                } else {
                    accurateCurrent = currentGroupSeqNum - 1;
                }
                if (progressStatus == TransactionProgressView.ProgressStatus.DONE) {
                    accurateCurrent = groupSteps.size();
                }
                current = accurateCurrent;
                // The second pass repeats the sequence numbering, so each view gets the same
                // number the first pass used, along with the current group's order number and
                // sequence number.
                latestGroupOrderNum = Integer.MIN_VALUE;
                seqNum = 0;
                if (groupSteps != null) {
                    for (GroupStepsModel groupModel : groupSteps) {
                        if (groupModel.getOrderNumber() != latestGroupOrderNum) {
                            seqNum++;
                            latestGroupOrderNum = groupModel.getOrderNumber();
                        }
                        TransactionStepViews.addStepView(context, stepContainer, entity, groupModel, groupOrderNum, seqNum, currentGroupSeqNum, layoutType);
                    }
                }
                // reset normal status count & max normal step count.
                progressView.setMaxNum(groupSteps.size());
                progressView.setProgressNum(current);
            }
            // The maximum is the first group's step count in layout 1, and the number of group
            // models otherwise. It replaces the maximum set earlier and feeds the out_of text
            // together with current.
            int maxNum = layoutType == 1 ? groupSteps.get(0).getSteps().size() : groupSteps.size();
            if (progressStatus == TransactionProgressView.ProgressStatus.CANCEL) {
                progressCountView.setText(context.getString(R.string.Canceled));
                progressCountView.setTextColor(context.getResources().getColor(R.color.transaction_rejected_border));
            } else if (progressStatus == TransactionProgressView.ProgressStatus.DONE) {
                progressCountView.setText(context.getString(R.string.Completed));
                progressCountView.setTextColor(context.getResources().getColor(R.color.transaction_approved_border));
            } else {
                progressCountView.setTextColor(context.getResources().getColor(R.color.mxGrey40));
                progressCountView.setText(context.getString(R.string.out_of, current, maxNum));
            }
            progressView.setMaxNum(maxNum);
            progressView.setProgressNum(current);
            progressView.setStartAngle(-90.0f);
            progressView.setStatus(progressStatus);

            // The buttons stay hidden unless the transaction is actionable and the user has a step
            // in it.
            buttonLayout.setVisibility(View.GONE);
            if (entity.isActionable() && myStep != null) {
                // Status 10, or a step that TransactionActionProcessor is still processing, shows
                // the processing view and locks actions. Status 0 unlocks and shows both buttons,
                // passing whether the transaction status is 10. Any other status shows no buttons.
                if (myStep.getStatus() != 10 && !TransactionActionProcessor.getInstance().isProcessing(entity, myStep)) {
                    if (myStep.getStatus() == 0) { // reset visibility & show buttons
                        buttonLayout.setVisibility(View.VISIBLE);
                        processingView.setVisibility(View.GONE);
                        actionLocked = false;
                        primaryButton.setVisibility(View.VISIBLE);
                        secondaryButton.setVisibility(View.VISIBLE);
                        bindStepButtons(entity, myStep, status == 10);
                    } else { // other step states show no buttons.
                        buttonLayout.setVisibility(View.GONE);
                    }

                } else {  // step pending or being processed: show the processing view instead of the buttons
                    buttonLayout.setVisibility(View.VISIBLE);
                    processingView.setVisibility(View.VISIBLE);
                    processingView.startProcessing();
                    actionLocked = true;
                    primaryButton.setVisibility(View.GONE);
                    secondaryButton.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        view.getId();
        super.onClick(view);
    }
}
