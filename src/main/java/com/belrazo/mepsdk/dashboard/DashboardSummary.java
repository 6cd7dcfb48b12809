package com.belrazo.mepsdk.dashboard;

import com.belrazo.binder.model.entity.BoardTransaction;

import java.util.List;

/**
 * Action item counts and lists that TransactionUtils.buildTaskSummary fills for the dashboard.
 */
public class DashboardSummary {
    public List<BoardTransaction> pending;
    public List<BoardTransaction> active;
    public List<BoardTransaction> archived;

    public int totalCount;
    public int activeCount;
    public int archivedCount;
    public int pendingCount;
}
