/*
 * Connects the processing bar to the shared TransactionActionProcessor. It pulls status counts on
 * attach and reload, receives pushed counts through onProcessResult, and forwards both to
 * ProcessingView. bindModel must run before attachView, because attachView registers listeners
 * with, and reads counts from, the objects bindModel fetches. detachView only drops the view;
 * cleanup is what unregisters the presenter from the processor and the sync tracker.
 */
package com.belrazo.mepsdk.transaction;

import android.os.Handler;
import android.os.Looper;

import com.belrazo.binder.model.entity.BoardTransaction;
import com.belrazo.binder.ui.flow.transaction2.TransactionActionProcessor;
import com.belrazo.core.SessionManager;
import com.belrazo.core.TransactionBoardList;
import com.belrazo.util.Log;

import java.util.Collection;

public class ProcessingInfoPresenter implements ProcessingPresenter, TransactionActionProcessor.ProcessListener, com.belrazo.core.ListListener<BoardTransaction> {
    private static final String TAG = "d";

    private TransactionActionProcessor processManager;
    private TransactionBoardList listenerRegistry;
    private ProcessingView view;

    /**
     * Get the current processing information
     */
    private void updateProcessInfo() {
        Log.d(TAG, "getProcessingInfo");
        // counts: all, processed, failed
        int[] counts = processManager.getStatusCounts();
        // A batch with nothing left pending is reported as 0, 0, 0, which hides the bar even if
        // some items failed. For example, counts 5, 3, 2 become 0, 0, 0, while 5, 3, 1 pass
        // through unchanged.
        if (counts[0] == counts[1] + counts[2]) {
            if (view != null) {
                this.view.updateProcessView(0, 0, 0);
            }
        } else {
            if (view != null) {
                this.view.updateProcessView(counts[0], counts[1], counts[2]);
            }
        }
    }

    @Override
    public void retry() {
        if (processManager != null) {
            processManager.retryPending();
        }
    }

    @Override
    public void reload() {
        updateProcessInfo();
    }

    @Override
    public void attachView(ProcessingView view) {
        this.view = view;
        if (listenerRegistry != null) {
            listenerRegistry.addListener(this);
        }
        if (processManager != null) {
            processManager.addListener(this);
        }
        updateProcessInfo();
    }

    @Override
    public void detachView() {
        view = null;
    }


    @Override
    public void bindModel(Void aVoid) {
        processManager = TransactionActionProcessor.getInstance();
        listenerRegistry = SessionManager.getInstance().getSyncTracker();
    }


    @Override
    public void onProcessResult(int total, int completed, int failed) {
        Log.d(TAG, "onProcessResult");
        // The view is only touched on the main looper. It is checked again inside the runnable
        // because detachView may clear it before the runnable runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.updateProcessView(total, completed, failed);
                }

            }
        });

    }

    @Override
    public void onItemsCreated(Collection<BoardTransaction> items) {

    }

    @Override
    public void onItemsDeleted(Collection<BoardTransaction> items) {

    }

    @Override
    public void onItemsUpdated(Collection<BoardTransaction> items) {

    }

    @Override
    public void cleanup() {
        if (processManager != null) {
            processManager.removeListener(this);
        }
        if (listenerRegistry != null) {
            listenerRegistry.removeListener(this);
        }
    }

}
