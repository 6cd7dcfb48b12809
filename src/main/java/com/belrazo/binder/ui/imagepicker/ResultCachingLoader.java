package com.belrazo.binder.ui.imagepicker;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * AsyncTaskLoader that keeps its last result, hands it straight back when started again, and
 * reloads only on a content change or when it has nothing cached.
 */
public abstract class ResultCachingLoader<D> extends AsyncTaskLoader<D> {

    private D result;

    public ResultCachingLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(D value) {
        // A result that arrives after a reset is released at once, because no one will take it.
        if (isReset()) {
            if (value != null) {
                releaseResult(value);
            }
        }
        result = value;
        // Only a started loader passes the result on; a stopped one just caches it for the next
        // start.
        if (isStarted()) {
            super.deliverResult(value);
        }
    }

    @Override
    public void onCanceled(D result) {
        super.onCanceled(result);
        // A cancelled background result is never delivered, so it is released here.
        releaseResult(result);
    }

    @Override
    public void forceLoad() {
        super.forceLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader has been stopped.
        onStopLoading();

        // Release the resources associated with the cached result.
        if (result != null) {
            releaseResult(result);
            result = null;
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }

        // A cached result is delivered at once, yet a content change still triggers a fresh load.
        if (takeContentChanged() || result == null) {
            // If the data changed or we're starting for the first time,
            // load a new cursor.
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    private void releaseResult(D data) {
        // Nothing to release.
    }
}
