/*
 * Runs the pending task held by the request task's shared context.
 */
package app.request.task;

class CallbackRunner implements Runnable {

    final RequestTask task;

    CallbackRunner(RequestTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.context.pendingTask.run();
    }
}
