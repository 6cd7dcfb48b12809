/*
 * Creates a sender with 0 plus the configured request and callback, then sends that same request
 * with the same callback.
 */
package app.request.task;

class SendRequestRunnable implements Runnable {

    final RequestTask task;

    SendRequestRunnable(RequestTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.new RequestSender(0, task.context.config.getRequest(), task.context.callback).send(task.context.config.getRequest(), task.context.callback);
    }
}
