/*
 * Abstract hook with one no-argument method that subclasses override to react when a download has
 * completed.
 */
package com.melvovio.app.utils.images;

public abstract class ImageDownloadedCallback {
    public abstract void downloadCompleted();
}
