/*
 * Wraps one step group's steps and derives an aggregate state from the step statuses: 10 while
 * open, 20 when isApproved holds, 30 when isDeclined holds. The state, the approved count and the
 * myself flag are computed only once, in the constructor. Later changes to the passed list are not
 * reflected in them. The other getters read the list and the group on each call.
 */
package com.belrazo.binder.ui.flow.transaction2;

import android.content.Context;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Task2;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.common.framework.R;

import java.util.ArrayList;
import java.util.List;

public class GroupStepsModel {
    private boolean hasMyself = false;
    private int approvedCount = 0;
    private int state = 10;
    private int orderNumber;
    private Task2.StepGroup stepGroup;
    private List<Task2.Step> steps;

    /**
     * With this constructor steps stays null and state stays 10, so the list getters return null
     * and getRequiredCount returns 0.
     */
    GroupStepsModel() {
    }

    /**
     * A null or empty list keeps the defaults. Both outcomes need every step decided. For example,
     * 5 steps with 3 required: 2 approved and 3 declined gives 3+3+0=6>5, so 30. 3 approved and 2
     * declined gives 2+3=5, not >5, and 3≥3, so 20. Anything pending keeps 10.
     */
    private void updateState() {
        if (steps == null || steps.isEmpty()) {
            return;
        }

        int declinedCt = 0;
        int canceledCt = 0;
        approvedCount = 0;
        for (Task2.Step step : steps) {
            int status = step.getStatus();
            if (status == 20) {
                approvedCount++;
            } else if (status == 30) {
                declinedCt++;
            } else if (status == 40) {
                canceledCt++;
            }

            // hasMyself is only ever set here and never cleared. Every step is expected to have an
            // assignee.
            if (step.getAssignee().isMyself()) {
                hasMyself = true;
            }
        }

        int requiredCt = getRequiredCount();
        // more declines than approvers remained
        if (declinedCt + requiredCt + canceledCt > steps.size() &&
                approvedCount + declinedCt + canceledCt >= steps.size()) {
            state = 30;
        } else if (approvedCount >= requiredCt &&
                approvedCount + declinedCt + canceledCt >= steps.size()) {
            state = 20;
        } else {
            state = 10;
        }
    }

    // get the first assignee from list
    public BoardMember getFirstAssignee() {
        if (steps == null || steps.isEmpty()) {
            return null;
        }

        return steps.get(0).getAssignee();
    }

    public List<User2> getAssignees() {
        if (steps == null || steps.isEmpty()) {
            return null;
        }

        List<User2> assignees = new ArrayList<>();
        for (Task2.Step step : steps) {
            assignees.add(step.getAssignee());
        }

        return assignees;
    }

    public int getApprovedCount() {
        return approvedCount;
    }

    /**
     * Without a group, the title falls back to the plural approver count; steps must be non-null
     * in that case.
     */
    public String getTitle() {
        if (stepGroup != null) {
            return stepGroup.getName();
        }

        Context context = BinderSdkController.getAppContext();
        int count = steps.size();
        return context.getResources().getQuantityString(R.plurals.x_Approvers, count, count);
    }

    public Task2.Step getMyStep() {
        if (steps == null || steps.isEmpty()) {
            return null;
        }

        for (Task2.Step step : steps) {
            if (step.getAssignee().isMyself()) {
                return step;
            }
        }

        return null;
    }

    public int getOrderNumber() {
        return orderNumber;
    }


    // how many are required
    public int getRequiredCount() {
        int count = stepGroup != null ? stepGroup.getAssigneeCount() : 0;
        if (count == 0) {
            count = steps != null ? steps.size() : 0;
        }

        return count;
    }

    public int getState() {
        return state;
    }

    public List<Task2.Step> getSteps() {
        return steps;
    }

    public boolean isDeclined() {
        return state == 30;
    }

    public boolean isApproved() {
        return state == 20;
    }


    public boolean isMyselfInvolved() {
        return hasMyself;
    }

    public boolean hasMultipleSteps() {
        return steps != null && steps.size() > 1;
    }

    public GroupStepsModel(int orderNumber, Task2.StepGroup stepGroup, List<Task2.Step> steps) {
        this.orderNumber = orderNumber;
        this.stepGroup = stepGroup;
        this.steps = steps;

        updateState();
    }
}
