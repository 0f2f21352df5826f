/*
 * Defines the background work for a loader: it takes the operation's input and returns any result
 * object.
 */
package com.melvovio.app.utils.network;

public interface AsyncLoaderBackgroundImpl {
    Object performBackground(AsyncInputOperations asyncInputOperations);
}
