/*
 * Filters, groups and summarizes board transactions, opens a transaction's detail page and finds
 * the step the current user must act on. partitionTasks and buildTaskSummary share one grouping
 * rule. Completed tasks form one group, tasks assigned to the current user with status 10 another,
 * and everything else a third.
 */
package com.belrazo.mepsdk.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.BoardTransaction;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Task2;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.ui.vo.ActivityVO;
import com.belrazo.mepsdk.dashboard.DashboardSummary;
import com.belrazo.mepsdk.transaction.detail.TransactionPageFragment;
import com.belrazo.mepsdk.transaction.filter.FilterItem;
import com.belrazo.mepsdk.transaction.filter.FilterMatcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.parceler.Parcels;

public class TransactionUtils {
    public static void retainMatchingTasks(Collection<BoardTransaction> tasks, List<FilterItem> filters) {
        // Null or empty filters keep every task. Otherwise tasks failing the matcher are removed
        // in place, so the collection's iterator must support remove.
        if (filters != null && filters.size() > 0) {
            FilterMatcher filterMatcher = new FilterMatcher(filters);
            Iterator<BoardTransaction> iterator = tasks.iterator();
            while (iterator.hasNext()) {
                BoardTransaction ts = iterator.next();
                if (!filterMatcher.matches(ts)) {
                    iterator.remove();
                }
            }
        }
    }

    public static void partitionTasks(Collection<BoardTransaction> tasks, Collection<BoardTransaction> pendingTasks, Collection<BoardTransaction> activeTasks, Collection<BoardTransaction> archivedTasks) {
        Iterator<BoardTransaction> iterator2 = tasks.iterator();
        while (iterator2.hasNext()) {
            BoardTransaction ts = iterator2.next();
            if (ts.isCompleted()) {
                archivedTasks.add(ts);
            } else if (!ts.isAssignedToMe() || ts.getStatus() != 10) {
                activeTasks.add(ts);
            } else {
                pendingTasks.add(ts);
            }
        }
    }

    public static DashboardSummary buildTaskSummary(Collection<BoardTransaction> tasks) {
        DashboardSummary summary = new DashboardSummary();

        List<BoardTransaction> pendingFromMe = new ArrayList<>();
        List<BoardTransaction> pendingFromOthers = new ArrayList<>();
        List<BoardTransaction> completedTasks = new ArrayList<>();
        List<BoardTransaction> fromDateTimeTasks = new ArrayList<>();
        // For each task not completed, isAccessedBeforeCreated adds one to a counter and
        // getUnreadCount adds to another; which pair of counters depends on the task's group.
        for (BoardTransaction ts : tasks) {
            if (ts.isCompleted()) {
                completedTasks.add(ts);
            } else if (!ts.isAssignedToMe() || ts.getStatus() != 10) {
                pendingFromOthers.add(ts);
                if (ts.isAccessedBeforeCreated() && !ts.isCompleted()) {
                    summary.totalCount += 1;
                }
                summary.activeCount += ts.getUnreadCount();
            } else {
                pendingFromMe.add(ts);
                if (ts.isAccessedBeforeCreated() && !ts.isCompleted()) {
                    summary.archivedCount += 1;
                }
                summary.pendingCount += ts.getUnreadCount();
            }

            if (ts.isAccessedBeforeCreated() && !ts.isCompleted()) {
                fromDateTimeTasks.add(ts);
            }
        }

        // pending gets a copy of every input task, completed ones included; the completed group
        // itself is not stored in the summary.
        summary.pending = new ArrayList<>(tasks);
        summary.active = pendingFromMe;
        summary.archived = pendingFromOthers;

        return summary;
    }

    public static void openTransactionDetail(Context context, BoardTransaction task) {
        ActivityVO activityVO = new ActivityVO();
        activityVO.setTask(task);

        Bundle args = new Bundle();
        Parcelable p = Parcels.wrap(activityVO);
        // Parceler wraps the ActivityVO so it can travel in the Bundle under this key.
        args.putParcelable("BinderTransactionVO", p);

        ToastUtil.startFragmentWithTag(context, NavigationHelper.getTargetActivity(8), TransactionPageFragment.class.getName(), args, TransactionPageFragment.TAG);
    }

    public static final Task2.Step findMyPendingTask(BoardTransaction ts) {
        // Only status 10 can yield a pending step for the current user.
        if (ts.getStatus() != 10) {
            return null;
        }

        Integer minOrder = null;
        for (Task2.Step step : ts.getSteps()) {
            boolean isFinished;
            // With card height 100, a step that already has action logs also counts as finished.
            if (ts.getCardHeight() == 100) {
                isFinished = step.hasActionLogs() || step.isFinished();
            } else {
                isFinished = step.isFinished();
            }
            if (isFinished) {
                continue;
            }

            // The first unfinished step fixes the order, and the walk returns null at any
            // unfinished step of higher order. So only my step within that first order group is
            // returned. Example: unfinished orders 2 (other), 2 (mine) return the second; 2
            // (other), 3 (mine) return null.
            int order = step.getOrderNumber();
            if (minOrder == null) {
                minOrder = order;
            } else {
                if (order > minOrder) {
                    return null;
                }
            }

            BoardMember assignee = step.getAssignee();
            if (assignee != null && assignee.isMyself()) {
                return step;
            }
        }

        return null;
    }
}
