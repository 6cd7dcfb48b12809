/*
 * Ends a request as timed out if it fires before the request has finished. The code -202 is
 * reported once to statistics and once to the callback.
 */
package app.request.task;

import anet.channel.appmonitor.AppMonitor;
import anet.channel.statist.ExceptionStatistic;
import anet.channel.statist.RequestStatistic;
import anet.channel.util.ALog;
import anet.channel.util.ErrorConstant;

import anetwork.channel.aidl.DefaultFinishEvent;

class TimeoutRunnable implements Runnable {

    final RequestTask task;

    TimeoutRunnable(RequestTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Only the first path to flip finished goes on, so a late timeout does nothing once the
        // task is done.
        if (task.context.finished.compareAndSet(false, true)) {
            RequestStatistic rs = task.context.config.statistic;
            // The separate isDone flag stops the statistic from being filled in and committed
            // twice.
            if (rs.isDone.compareAndSet(false, true)) {
                //持续未接收到Response上报超时失败
                rs.statusCode = -202;
                rs.msg = ErrorConstant.getErrMsg(-202);
                rs.rspEnd = System.currentTimeMillis();
                ALog.e("anet.UnifiedRequestTask", "task time out", task.context.taskId, "rs", rs);
                AppMonitor.getInstance().commitStat(new ExceptionStatistic(-202, null, rs, null));
            }
            // Cleanup runs before the callback receives the finish event.
            task.context.cleanUp();
            task.context.callback.onFinish(new DefaultFinishEvent(-202, null, rs));
        }
    }
}
