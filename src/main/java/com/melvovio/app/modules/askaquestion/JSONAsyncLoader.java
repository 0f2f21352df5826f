/*
 * Loader that runs the supplied AsyncLoaderBackgroundImpl on its stored AsyncInputOperations, on
 * the loader's background thread, and delivers the returned object as T.
 */
package com.melvovio.app.modules.askaquestion;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

public class JSONAsyncLoader<T> extends AsyncTaskLoader<T> {

    private AsyncLoaderBackgroundImpl mAsyncLoaderBackground;
    private AsyncInputOperations mAsyncInputOperations;

    public JSONAsyncLoader(Context context, AsyncLoaderBackgroundImpl asyncLoaderBackground, AsyncInputOperations asyncInputOperations){
        super(context);
        this.mAsyncLoaderBackground = asyncLoaderBackground;
        this.mAsyncInputOperations = asyncInputOperations;
    }

    @Override
    public T loadInBackground() {
        // The cast is unchecked, so a result of the wrong type fails only where the caller uses it
        // as T.
        T response = (T)mAsyncLoaderBackground.performBackground(mAsyncInputOperations);
        return response;
    }
}
