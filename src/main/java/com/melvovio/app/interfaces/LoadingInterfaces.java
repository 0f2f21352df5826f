/*
 * Callback contracts for loading, image upload and conversation creation. Each has a start call, a
 * completion call that may carry a result, and an error call that carries a message.
 */
package com.melvovio.app.interfaces;

public class LoadingInterfaces {

    public interface LoadingCallback {
        void loadingStarted();
        void loadingCompleted();
        void loadingError(String errorMessage);
    }

    public interface ImageUploadCallback {
        void loadingStarted();
        void loadingCompleted(String imageUrl);
        void uploadError(String errorMessage);
    }

    public interface CreateConversationCallback {
        void loadingStarted();
        void loadingCompleted(String uid);
        void loadingError(String errorMessage);
    }

}
