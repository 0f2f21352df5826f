package com.melvovio.app.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.melvovio.app.utils.localization.Localization;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * This class is a wrapper around {@link AsyncTask}.
 * The tasks are managed using {@link #taskList} Map within this class.
 * Whenever a task is added in map it will be removed from map once task completes or is cancelled.
 * <p/>
 * <p/>
 * We can perform any operation in background using it in any activity or fragment.
 * Example :-
 * <br>Performing Operation Using Activity):-
 * <pre>
 *             public class ActivityOne extends BaseActivity implements IBackgroundTask {
 * <p/>
 *                 public void performOperation(String taskId){
 *                     BackgroundTaskUtil.performOperation(this, taskId, null);
 *                 }
 * <p/>
 *                 &#064Override
 *                 public void preTask(String id) {
 *                     // check id for proper task
 *                 }
 * <p/>
 *                 &#064Override
 *                 public Object performTask(String id, Object param) {
 *                     // check id for proper task
 *                     String value = null;
 *                     // get desired value in value variable
 *                     return value;
 *                 }
 * <p/>
 *                 &#064Override
 *                 public void postTask(String id, Object result) {
 *                     // check id for proper task
 *                 }
 * <p/>
 *                 &#064Override
 *                 public void cancelTask(String id, Object result) {
 *                     // check id for proper task
 *                 }
 * <p/>
 *                 &#064Override
 *                 public Context getContext() {
 *                     return this;
 *                 }
 *             }
 * </pre>
 * <br>Performing Operation Using Fragment):-
 * <pre>
 *             public class FragmentOne extends Fragment implements IBackgroundTask {
 * <p/>
 *                 public void performOperation(String taskId){
 *                  if (BackgroundTaskUtil.isOperationGoingOn(taskId))
 *                     Toast.makeText(getActivity(),"Operation is already going on",Toast.LENGTH_SHORT).show();
 *                     else BackgroundTaskUtil.performOperation(this, taskId, null);
 *                 }
 * <p/>
 *                 &#064Override
 *                 public void preTask(String id) {
 *                     // check id for proper task
 *                 }
 * <p/>
 *                 &#064Override
 *                 public Object performTask(String id, Object param) {
 *                     // check id for proper task
 *                     String value = null;
 *                     // get desired value in value variable
 *                     return value;
 *                 }
 * <p/>
 *                 &#064Override
 *                 public void postTask(String id, Object result) {
 *                     // check id for proper task
 *                 }
 * <p/>
 *                 &#064Override
 *                 public void cancelTask(String id, Object result) {
 *                     // check id for proper task
 *                 }
 * <p/>
 *                 &#064Override
 *                 public Context getContext() {
 *                     // Here Activity Context or getActivity() any of them can be returned
 *                     return getActivity();
 *                 }
 *             }
 * </pre>
 * </p>
 */
public class BackgroundTaskUtil {

    /**
     * Holds at most one task per id. It is null while no task is registered: it is created on the
     * first performOperation and reset to null when the last entry is removed, so every access
     * checks for null first.
     */
    private static HashMap<String, BackgroundTask> taskList;

    /**
     * Performing an operation in background using {@link AsyncTask}. Operations of each class will be kept in a
     * map with proper key and once operation is completed it will be removed from map.
     * <br>If a task with the same id is still in the map, it is cancelled with
     * {@link AsyncTask#cancel(boolean)} before the new one starts.
     * <br>checking operation is going on or not can be done using {@link #isOperationGoingOn(String)}
     *
     * @param backgroundTask : {@link IBackgroundTask}.
     * @param id             : Id for proper task.
     * @param input          : input can be any thing.
     */
    public static void performOperation(@NonNull IBackgroundTask backgroundTask, @NonNull String id, @Nullable Object input) {
        // No dialog is shown on this path, so the empty message is never used.
        performOperation(backgroundTask, id, input, false, "");
    }

    /**
     * It is {@link #performOperation(IBackgroundTask, String, Object)} with showing ProgressDialog while performing task.
     */
    public static void performOperationWithProgressDialog(@NonNull IBackgroundTask backgroundTask, @NonNull String id, @Nullable Object input, @Nullable String progressDialogMessage) {
        performOperation(backgroundTask, id, input, true, progressDialogMessage);
    }

    /**
     * It is {@link #performOperation(IBackgroundTask, String, Object)} with showing ProgressDialog while performing task.
     */
    public static void performOperationWithProgressDialog(@NonNull IBackgroundTask backgroundTask, @NonNull String id, @Nullable Object input) {
        // The message is looked up on the calling thread through the caller's context, before the
        // task is created.
        String message = Localization.getStringByName(backgroundTask.getContext(), "general_alert_message_loading");
        performOperation(backgroundTask, id, input, true, message);
    }

    /**
     * Stopping a task with provided id. This method will work if and only if a task is already running with same id. Otherwise it will not work.
     * Cancelling the task leads to a call of {@link IBackgroundTask#cancelTask(String, Object)}.
     *
     * @param id : Id for proper task.
     */
    public static synchronized void stopOperation(@NonNull String id) {
        App.Dev.log("BackgroundTask", "Stopping task for Id : " + id);
        if (taskList == null) {
            App.Dev.log("BackgroundTask", "Stopping task failed : Task not found) for Id : " + id);
            return;
        }
        BackgroundTask task = taskList.get(id);
        if (task == null) {
            App.Dev.log("BackgroundTask", "Stopping task failed(Task is already completed or not found) for Id : " + id);
            return;
        }
        // This only requests cancellation, and with true the worker thread may be interrupted. The
        // map entry stays until onCancelled runs on the main thread, so isOperationGoingOn still
        // reports true in between.
        task.cancel(true);
    }

    /**
     * All map changes go through this class's lock; the call to stopOperation below re-enters the
     * same lock.
     */
    private static synchronized void performOperation(@NonNull IBackgroundTask backgroundTask, @NonNull String id, @Nullable Object input, boolean showProgressDialog, @Nullable String progressDialogMessage) {
        App.Dev.log("BackgroundTask", "Performing task for Id : " + id);
        // Any earlier task under the same id is cancelled before a new task takes its place in the
        // map.
        if (taskList == null)
            taskList = new HashMap<String, BackgroundTask>();
        else
            stopOperation(id);
        BackgroundTask task = new BackgroundTask(backgroundTask, id, showProgressDialog, progressDialogMessage);
        // The task is registered before execute, so isOperationGoingOn is already true when this
        // method returns.
        taskList.put(id, task);
        // AsyncTask runs onPreExecute synchronously inside execute, so preTask and the dialog
        // happen on the calling thread, which must be the main thread. A null input is still
        // passed as one element, so performTask receives null.
        task.execute(input);
    }

    /**
     * This method is for checking an operation is going on or not.
     *
     * @param id : Id for proper task.
     */
    public static synchronized boolean isOperationGoingOn(@NonNull String id) {
        if (taskList == null)
            return false;
        return taskList.containsKey(id);
    }

    /**
     * Called from onPostExecute and onCancelled on the main thread. Dropping the map once it is
     * empty lets isOperationGoingOn and stopOperation take their null shortcut.
     */
    private static synchronized void removeTaskFromList(String id) {
        if (taskList == null) return;
        synchronized (taskList) {
            App.Dev.log("BackgroundTask", "Removing task from memory of Id : " + id);
            taskList.remove(id);
            if (taskList.isEmpty())
                taskList = null;
        }
    }

    /**
     * Removes the entry for id only while it still belongs to the given task, so a task that was
     * replaced under the same id does not remove its successor.
     */
    private static synchronized void removeTaskFromList(String id, BackgroundTask task) {
        if (taskList != null && taskList.get(id) == task)
            removeTaskFromList(id);
    }


    /**
     * This is the class which will be used to call task from background and send its result to weak reference of {@link #uiReference}
     * which is an {@link IBackgroundTask}. IBackgroundTask is an interface which should be implemented by class which uses it and will result.
     */
    private static class BackgroundTask extends AsyncTask<Object, Object, Object> {

        private ProgressDialog dialog;
        /**
         * The caller is held weakly so a running task does not keep an activity or fragment in
         * memory. Each callback checks get() and skips the call when the caller is gone.
         */
        private WeakReference<IBackgroundTask> uiReference;
        private String id, progressDialogMessage;
        private boolean showProgressDialog;

        public BackgroundTask(IBackgroundTask fragment, String id, boolean showProgressDialog, String progressDialogMessage) {
            uiReference = new WeakReference<IBackgroundTask>(fragment);
            this.id = id;
            this.showProgressDialog = showProgressDialog;
            this.progressDialogMessage = progressDialogMessage;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            App.Dev.log("BackgroundTask", "Performing preTask() task of Id : " + id);
            // Without a caller no dialog is shown and preTask is skipped, but the task still
            // executes; doInBackground checks again.
            if (uiReference.get() == null) {
                App.Dev.log("BackgroundTask", "Performing preTask() failed for Id : " + id);
                return;
            }
            if (showProgressDialog) {
                dialog = new ProgressDialog(uiReference.get().getContext());
                dialog.setMessage(progressDialogMessage);
                // The user cannot dismiss the dialog; only removeDialog closes it.
                dialog.setCancelable(false);
                dialog.show();
            }
            uiReference.get().preTask(id);
        }

        @Override
        protected Object doInBackground(Object... objects) {
            App.Dev.log("BackgroundTask", "Performing performTask() task of Id : " + id);
            if (uiReference.get() == null) {
                App.Dev.log("BackgroundTask", "Performing performTask() failed for Id : " + id);
                return null;
            }
            // execute in performOperation always passes exactly one parameter, so objects[0] is
            // the input and may be null.
            return uiReference.get().performTask(id, objects[0]);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            App.Dev.log("BackgroundTask", "Performing postTask() task of Id : " + id);
            // The entry is removed before the caller check, so the id is freed even when the
            // caller has been collected.
            removeTaskFromList(id, this);
            if (uiReference.get() == null) {
                App.Dev.log("BackgroundTask", "Performing postTask() failed for Id : " + id);
                removeDialog();
                return;
            }
            uiReference.get().postTask(id, result);
            // The dialog is dismissed only after postTask returns.
            removeDialog();
        }

        /**
         * Does nothing when no dialog was requested or it is already gone; clearing the field
         * makes a repeated call harmless.
         */
        private void removeDialog() {
            if (showProgressDialog) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        }

        /**
         * result is whatever doInBackground returned, or null if it never finished.
         */
        @Override
        protected void onCancelled(Object result) {
            App.Dev.log("BackgroundTask", "Performing cancelTask() task of Id : " + id);
            removeTaskFromList(id, this);
            if (uiReference.get() == null) {
                App.Dev.log("BackgroundTask", "Performing cancelTask() failed for Id : " + id);
                removeDialog();
                return;
            }
            uiReference.get().cancelTask(id, result);
            removeDialog();
        }

        /**
         * This overload has no result, so cancelTask receives null.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            App.Dev.log("BackgroundTask", "Performing cancelTask() task of Id : " + id);
            removeTaskFromList(id, this);
            if (uiReference.get() == null) {
                App.Dev.log("BackgroundTask", "Performing cancelTask() failed for Id : " + id);
                return;
            }
            uiReference.get().cancelTask(id, null);
            removeDialog();
        }
    }

    /**
     * <br>Interface which must be implemented by the class which wants to perform any task in background using {@link AsyncTask}.
     * <p/>
     * <p>{@link IBackgroundTask} class is interface which will be called from {@link BackgroundTask}.
     * There are 4 methods which will be called in different interval of time during execution of background task.
     * <br> {@link #preTask(String)} : This will be called before starting background task.
     * <br> {@link #performTask(String, Object)} : This will run in background thread. It is a blocking method
     * till it completed the task in background. This method will run in background thread.
     * <br> {@link #cancelTask(String, Object)} : This method will be called if background task got canceled.
     * <br> {@link #postTask(String, Object)} : This method will be called once task will complete.
     */
    public interface IBackgroundTask {

        /**
         * Used to build the progress dialog and to look up its default message, so it must return
         * a context that can show a dialog while the task runs.
         */
        Context getContext();

        /**
         * Pre tasks which need to be done before functionality for which background task is called.
         *
         * @param id : Id of task.
         */
        @MainThread
        void preTask(String id);

        /**
         * Main tasks which need to be done in background. It is a blocking method
         * till it completed the task in background. This will run in background thread
         * and calling such operations which needs all time action from UI thread should not be
         * called.
         *
         * @param id    : Id of the task.
         * @param input : input can be anything.
         * @return : result which will be sent to {@link #postTask(String, Object)}.
         */
        @WorkerThread
        Object performTask(String id, Object input);

        /**
         * After completion of task in background, this method will receive result of the operation get completed. It will run on UI thread.
         *
         * @param id     : Id of the task.
         * @param output : output will contain response/result data.
         */
        @MainThread
        void postTask(String id, Object output);

        /**
         * Called instead of {@link #postTask(String, Object)} if the background task is cancelled.
         *
         * @param id : Id of the task.
         * @param ex : result of {@link #performTask(String, Object)} if it was available, otherwise null.
         */
        @MainThread
        void cancelTask(String id, Object ex);
    }
}
