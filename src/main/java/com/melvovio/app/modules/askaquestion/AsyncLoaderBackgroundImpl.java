/*
 * Work that JSONAsyncLoader runs off the main thread to turn its input into a result.
 */
package com.melvovio.app.modules.askaquestion;

public interface AsyncLoaderBackgroundImpl {

    Object performBackground(AsyncInputOperations asyncInputOperations);
}
