/*
 * On attachView, finds the step group and the steps for this order number, then fixes the required
 * count and header. After that it classifies the step statuses, picks exactly one show* call and
 * hands the steps to the view. loadSteps must run before updateView, because it fills steps and
 * requiredCount. While attached, a sync-tracker listener closes the view when this transaction is
 * deleted. Created and updated events are ignored, so the display is computed only at attach time.
 */
package com.belrazo.binder.ui.flow.transaction2;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belrazo.binder.model.entity.BoardTransaction;
import com.belrazo.binder.model.entity.Task2;
import com.belrazo.common.framework.R;
import com.belrazo.core.ListListener;
import com.belrazo.core.SessionManager;
import com.belrazo.core.TransactionBoardList;
import com.belrazo.binder.ui.app.BinderSdkController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class GroupStepsPresenterImpl implements GroupStepsPresenter {
    private final Task2 transaction;
    private final TransactionBoardList eventBus;
    private final int orderNumber;
    @Nullable
    private GroupStepsView view;
    private Task2.StepGroup stepGroup;
    private List<Task2.Step> steps;
    private final int currentOrderNumber;
    private int requiredCount;
    /**
     * Only deletions matter here; created and updated events leave the screen unchanged.
     */
    private final ListListener<BoardTransaction> binderListener = new ListListener<BoardTransaction>() {
        @Override
        public void onItemsCreated(final Collection<BoardTransaction> c) {
        }

        @Override
        public void onItemsUpdated(final Collection<BoardTransaction> c) {

        }

        @Override
        public void onItemsDeleted(final Collection<BoardTransaction> c) {
            if (view == null) {
                return;
            }

            for (BoardTransaction item : c) {
                // Compares by getId2. Several matching items call close several times, which the
                // view must tolerate.
                if (transaction.getId2().equals(item.getId2())) {
                    view.close();
                }
            }
        }
    };

    GroupStepsPresenterImpl(Task2 transaction, int orderNumber, int currentOrderNumber) {
        this.transaction = transaction;
        this.orderNumber = orderNumber;
        this.currentOrderNumber = currentOrderNumber;
        this.eventBus = SessionManager.getInstance().getSyncTracker();
    }

    /**
     * The checks run in order. For 4 steps with 3 required: 1 approved and 3 declined leaves 0
     * pending, and 1+0<3, so declined. 3 approved and 1 declined shows a full pending bar.
     * Otherwise transaction status 30 also shows the full bar, a completed transaction shows
     * canceled, a later order than the current one shows remaining, and the rest shows approved of
     * required.
     */
    private void updateView() {
        int approvedCt = 0;
        int declinedCt = 0;
        int canceledCt = 0;
        boolean isMyself = false;
        for (Task2.Step step : this.steps) {
            int status = step.getStatus();
            if (status == 20) {
                approvedCt++;
            } else if (status == 30) {
                declinedCt++;
            } else if (status == 40) {
                canceledCt++;
            }

            if (!isMyself && step.getAssignee().isMyself()) {
                isMyself = true;
            }
        }

        if (view == null) {
            return;
        }

        int total = this.steps.size();
        int pendingCt = total - approvedCt - declinedCt - canceledCt;
        if (approvedCt + pendingCt < this.requiredCount && pendingCt == 0) {
            view.showDeclined(isMyself);
        } else if (approvedCt >= this.requiredCount && pendingCt == 0) {
            view.showPendingProgress(this.requiredCount, isMyself);
        } else if (transaction.getStatus() == 30) {
            view.showPendingProgress(this.requiredCount, isMyself);
        } else if (transaction.isCompleted()) {
            view.showCanceled(isMyself);
        } else if (orderNumber > currentOrderNumber) {
            //current step order is less than this order, so the step is not started.
            view.showRemaining(this.requiredCount, isMyself);
        } else {
            view.showProgress(approvedCt, this.requiredCount);
        }

        view.setSteps(this.steps);
    }

    /**
     * The transaction's steps are assumed sorted by order number, because the scan stops at the
     * first higher order. For earlier orders 1, 1, 2 and this order 3, displayOrder goes 1→2
     * (first step), stays 2 (repeat of order 1), then goes to 3. The displayOrder==1 test makes
     * the first earlier step count even when its order equals the initial previous of 0.
     */
    private void loadSteps() {
        List<Task2.StepGroup> stepGroups = transaction.getStepGroups();
        for (Task2.StepGroup group : stepGroups) {
            if (group.getOrder() == this.orderNumber) {
                this.stepGroup = group;
                break;
            }
        }
        List<Task2.Step> origSteps = transaction.getSteps();
        this.steps = new ArrayList<>(origSteps.size());
        // 1-based display position of this step among the distinct earlier orders
        int displayOrder = 1;
        int previous = 0;
        for (Task2.Step step : origSteps) {
            int order = step.getOrderNumber();
            if (order < this.orderNumber) {
                if (displayOrder == 1 || order != previous) {
                    displayOrder++;
                    previous = order;
                }
            } else if (order > this.orderNumber) {
                break;
            } else {
                this.steps.add(step);
            }
        }

        if (view == null) {
            return;
        }
        int count = this.steps.size();
        String title;
        if (this.stepGroup == null) {
            title = BinderSdkController.getQuantityString2(R.plurals.x_Approvers, count, count);
            requiredCount = count;
        } else {
            title = stepGroup.getName();
            requiredCount = stepGroup.getAssigneeCount();
            // A non-positive count, or one larger than the list, means all steps are required. For
            // example, a count of 5 with 3 steps gives 3.
            if (requiredCount <= 0 || requiredCount > count) {
                requiredCount = count;
            }
        }
        view.showStepInfo(displayOrder, title, requiredCount, this.steps.size());
    }

    @Override
    public void cleanup() {
        // Has the same effect as detachView.
        eventBus.removeListener(binderListener);
        this.view = null;
    }

    @Override
    public void attachView(@NonNull GroupStepsView view) {
        this.view = view;
        this.loadSteps();
        this.updateView();
        // Listener added after the first render; detachView and cleanup both remove it.
        eventBus.addListener(binderListener);
    }

    @Override
    public void detachView() {
        eventBus.removeListener(binderListener);
        this.view = null;
    }

    @Override
    public void bindModel(Void args) {

    }
}
