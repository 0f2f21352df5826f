package com.melvovio.app.utils.images;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.melvovio.app.utils.Converter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads remote images through a file cache in the app's cache dir ("images", one file per url).
 * Downloads and decoding run on a small pool of worker threads; bitmaps are handed to views on the
 * main thread.
 */
public class FastImageLoader {

	private static final String TAG = "FRD_IMG";

	private static final ExecutorService executor = Executors.newFixedThreadPool(4);
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** Decoded bitmaps by url and size, up to an eighth of the heap. */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	/** The url each view should show last, so a recycled view never gets an older image. */
	private static final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	private File cacheDir;

	public interface LoadBitmapListener {
		void bitmapLoaded(Bitmap bitmap);
	}

	public FastImageLoader(Context context) {
		cacheDir = new File(context.getApplicationContext().getCacheDir(), "images");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	/** The cache file of a url (or any key): the md5 of the key in the image cache dir. */
	public String getPath(String key) {
		return new File(cacheDir, Converter.md5(key)).getAbsolutePath();
	}

	public void DisplayImage(String url, ImageView imageView) {
		DisplayImage(url, imageView, 0, 0);
	}

	/**
	 * Shows the image of the url in the view, decoded for about the given height and width in
	 * pixels (0 or less: full size). A null or empty url loads nothing (and stops an earlier load
	 * from landing in the view).
	 */
	public void DisplayImage(final String url, final ImageView imageView, final int height, final int width) {
		if (imageView == null) {
			return;
		}
		if (url == null || url.equals("")) {
			views.remove(imageView);
			return;
		}
		views.put(imageView, url);

		final String memoryKey = url + "|" + height + "x" + width;
		Bitmap cached = memoryCache.get(memoryKey);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}

		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url, height, width);
				if (bitmap == null) {
					return;
				}
				memoryCache.put(memoryKey, bitmap);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(views.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * Loads the image off the main thread and hands it to the listener on the activity's main
	 * thread. Nothing is called back when the image cannot be had.
	 */
	public void getBitmap(final String url, final LoadBitmapListener listener, final Activity activity) {
		if (url == null || url.equals("") || listener == null) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url, 0, 0);
				if (bitmap == null) {
					return;
				}
				Runnable deliver = new Runnable() {
					@Override
					public void run() {
						listener.bitmapLoaded(bitmap);
					}
				};
				if (activity != null) {
					activity.runOnUiThread(deliver);
				} else {
					mainHandler.post(deliver);
				}
			}
		});
	}

	/**
	 * Puts the image in the cache off the main thread; the callback runs on the main thread when
	 * done, whether or not the download worked.
	 */
	public static void downloadImage(Context context, final String url, final ImageDownloadedCallback callback) {
		final FastImageLoader loader = new FastImageLoader(context);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				loader.downloadIfNotExists(url);
				if (callback != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.downloadCompleted();
						}
					});
				}
			}
		});
	}

	/**
	 * Downloads the url into the cache unless it is there already. Blocking: call it off the main
	 * thread. Returns whether the file is in the cache afterwards.
	 */
	public boolean downloadIfNotExists(String url) {
		if (url == null || url.equals("")) {
			return false;
		}
		File file = new File(getPath(url));
		if (file.exists() && file.length() > 0) {
			return true;
		}
		File tmp = new File(file.getPath() + ".part" + Thread.currentThread().getId());
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setInstanceFollowRedirects(true);
			if (connection.getResponseCode() / 100 != 2) {
				Log.w(TAG, "HTTP " + connection.getResponseCode() + " for " + url);
				return false;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
				in.close();
			}
			return tmp.renameTo(file);
		} catch (Exception e) {
			Log.w(TAG, "Could not download " + url + ": " + e);
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			tmp.delete();
		}
	}

	/** The cached (downloaded if needed) image, decoded for about the size; null if none. */
	private Bitmap load(String url, int height, int width) {
		if (!downloadIfNotExists(url)) {
			return null;
		}
		String path = getPath(url);
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (height > 0 || width > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sample = 1;
			while ((height <= 0 || options.outHeight / (sample * 2) >= height)
					&& (width <= 0 || options.outWidth / (sample * 2) >= width)) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
		}
		return BitmapFactory.decodeFile(path, options);
	}
}
