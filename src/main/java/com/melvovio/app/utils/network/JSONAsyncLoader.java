/*
 * Runs its background step by handing the stored AsyncInputOperations to the supplied
 * AsyncLoaderBackgroundImpl and returning that result as T.
 */
package com.melvovio.app.utils.network;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

public class JSONAsyncLoader<T> extends AsyncTaskLoader<T> {

    private AsyncLoaderBackgroundImpl mAsyncLoaderBackground;
    private AsyncInputOperations mAsyncInputOperations;

    public JSONAsyncLoader(Context context,
                           AsyncLoaderBackgroundImpl loaderBackground,
                           AsyncInputOperations asyncInputOperations) {
        super(context);

        this.mAsyncLoaderBackground = loaderBackground;
        this.mAsyncInputOperations = asyncInputOperations;
    }

    @Override
    public T loadInBackground() {
        // The cast to T is unchecked and erased, so a result of the wrong type fails with
        // ClassCastException only where the caller uses it.
        return (T) this.mAsyncLoaderBackground.performBackground(this.mAsyncInputOperations);
    }
}
