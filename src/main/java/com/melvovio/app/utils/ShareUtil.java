/*
 * Shares content through the system chooser. sharePost picks one form in priority order: a web URL
 * with an optional message as text, then an existing image file copied to the public Pictures
 * folder and sent as a stream, then the message alone. If none applies, it shows an error toast.
 * ShareTask renders a View to a JPEG in the app's files directory in the background, then calls
 * sharePost with that file on the main thread.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.melvovio.app.utils.localization.Localization;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class ShareUtil {

    /**
     * A non-empty postWebUrl wins even when imagePath is given; for example, ("Hi", "", path)
     * takes the image branch.
     */
    public static void sharePost(Context context, String postMessage, String postWebUrl, String imagePath) {
        if (!StringUtil.isNullOREmpty(postWebUrl)) {
            Intent sharePostIntent = new Intent(Intent.ACTION_SEND);
            sharePostIntent.setType("text/plain");
            StringBuilder intentExtra = new StringBuilder();
            if (!StringUtil.isNullOREmpty(postMessage)) {
                // With "Hi" and "u", the shared text is "Hi\nu".
                intentExtra.append(postMessage).append("\n");
            }
            intentExtra.append(postWebUrl);

            sharePostIntent.putExtra(Intent.EXTRA_TEXT, intentExtra.toString());
            Intent chooserIntent = Intent.createChooser(sharePostIntent, Localization.getStringByName(context, "attendee_action_share"));
            // resolveActivity returning null means nothing can handle the chooser, so a toast is
            // shown instead of starting it.
            if (context.getPackageManager().resolveActivity(chooserIntent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                Toast.makeText(context,
                        Localization.getStringByName(context, "general_alert_message_something_wrong"),
                        Toast.LENGTH_SHORT).show();
            } else {
                // NEW_TASK lets a non-activity context, such as the application context from
                // ShareTask, start the chooser.
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(chooserIntent);
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        } else if (!StringUtil.isNullOREmpty(imagePath) && new File(imagePath).exists()) {
            Intent sharePostIntent = new Intent(Intent.ACTION_SEND);
            sharePostIntent.setType("image/*");
            File postImage = new File(imagePath);
            // Every image share is copied to the same fixed file name in the public Pictures
            // folder.
            File dirPictures = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            String filePath = dirPictures + "/TCShare.jpeg";
            File destImage = new File(filePath);
            // Stays false when the copy throws or copyFile returns false, which leads to the
            // toast.
            boolean success = false;
            try {
                success = FileUtil.copyFile(postImage, destImage);
            } catch (IOException e) {
                Log.e("TC : Share", "Error while copying file : " + e.getMessage());
            }
            if (!success) {
                Toast.makeText(context,
                        Localization.getStringByName(context, "general_alert_message_something_wrong"),
                        Toast.LENGTH_SHORT).show();
            } else {
                Uri shareUri;
                if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) { // Android 7.0 (api level 24) and above need to use FileProvider class to share secured files
                    String packageName = context.getPackageName();
                    // The authority must match a FileProvider declared in the app manifest, or
                    // getUriForFile throws.
                    shareUri = FileProvider.getUriForFile(context,
                            packageName + ".fileprovider",
                            destImage);
                } else {
                    shareUri = Uri.fromFile(destImage);
                }

                if (!StringUtil.isNullOREmpty(postMessage)) {
                    sharePostIntent.putExtra(Intent.EXTRA_TEXT, postMessage);
                }
                sharePostIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                Intent chooserIntent = Intent.createChooser(sharePostIntent, Localization.getStringByName(context, "attendee_action_share"));
                if (context.getPackageManager().resolveActivity(chooserIntent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                    Toast.makeText(context,
                            Localization.getStringByName(context, "general_alert_message_something_wrong"),
                            Toast.LENGTH_SHORT).show();
                } else {
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(chooserIntent);
                }
            }
        } else if (!StringUtil.isNullOREmpty(postMessage)){
            Intent sharePostIntent = new Intent(Intent.ACTION_SEND);
            sharePostIntent.setType("text/plain");
            sharePostIntent.putExtra(Intent.EXTRA_TEXT, postMessage);
            Intent chooserIntent = Intent.createChooser(sharePostIntent, Localization.getStringByName(context, "attendee_action_share"));
            if (context.getPackageManager().resolveActivity(chooserIntent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                Toast.makeText(context,
                        Localization.getStringByName(context, "general_alert_message_something_wrong"),
                        Toast.LENGTH_SHORT).show();
            } else {
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(chooserIntent);
            }
        } else {
            // Reached when the URL, an existing image and the message are all absent.
            Toast.makeText(context,
                    Localization.getStringByName(context, "general_alert_message_something_wrong"),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds the fragment weakly so the task does not keep it alive; an empty result string signals
     * failure.
     */
    public static class ShareTask extends AsyncTask<String, Void, String> {

        private String postWebUrl;
        private View postView;
        private WeakReference<Fragment> fragmentWeakReference;

        public ShareTask(Fragment fragment, String postWebUrl, View postView) {
            this.fragmentWeakReference = new WeakReference<>(fragment);
            this.postWebUrl = postWebUrl;
            this.postView = postView;
        }

        @Override
        protected String doInBackground(String... params) {

            // Returns "" when the fragment is gone or there is no view to render.
            if(fragmentWeakReference.get() != null) {
                if(postView != null) {
                    try {
                        // Extract bitmap out of view.
                        final Bitmap bitmap = ImageUtil.loadBitmapFromView(postView);
                        if (bitmap == null) {
                            return "";
                        }

                        // Create and get the images directory in the app's files dir.
                        String direct = fragmentWeakReference.get().getContext().getFilesDir() + "/images";
                        File directory = new File(direct);
                        // mkdirs returns false when the folder already exists, so existence is
                        // checked instead of its return value.
                        directory.mkdirs();
                        if(!directory.exists()){
                            return "";
                        }

                        // The same file name is reused for each share.
                        File shareFile = new File(directory, "ShareImage.jpeg");
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(shareFile);
                            // Quality 100 is the highest JPEG setting; the path is returned after
                            // the finally block closes the stream.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            return shareFile.getAbsolutePath();
                        } catch (IOException e) {
                            return "";
                        } finally {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                return "";
                            }
                        }
                    } catch (Exception e) {
                        return "";
                    }
                }
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // If the fragment was collected while the task ran, nothing is shown.
            if (fragmentWeakReference.get() != null) {
                if (!StringUtil.isNullOREmpty(result)) {
                    if (new File(result).exists()) {
                        // The URL is passed as the message and the web URL as "", so sharePost
                        // takes the image branch and sends the URL as text with the image.
                        sharePost(fragmentWeakReference.get().getContext().getApplicationContext(), postWebUrl, "", result);
                    } else {
                        Toast.makeText(fragmentWeakReference.get().getContext(),
                                Localization.getStringByName(fragmentWeakReference.get().getContext(), "general_alert_message_something_wrong"),
                                Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(fragmentWeakReference.get().getContext(),
                            Localization.getStringByName(fragmentWeakReference.get().getContext(), "general_alert_message_something_wrong"),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
