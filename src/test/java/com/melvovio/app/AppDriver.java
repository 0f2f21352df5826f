package com.melvovio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.AppParser;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.database.DB;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs the app in Robolectric as a device would: starts an activity, then each activity and
 * service that the app starts in turn, until the screen rests.
 */
public class AppDriver {

	private ActivityController<? extends Activity> current;
	/** The screens under the current one, the last started on top. */
	private final Deque<ActivityController<? extends Activity>> under = new ArrayDeque<>();
	private Object answeredPermissions;
	/** What the app started outside itself (share sheets, browsers, other apps), oldest first. */
	public final List<Intent> outside = new ArrayList<>();

	/**
	 * The device has Bluetooth on, as phones mostly have; a test may turn it off. Each test's device
	 * has its own storage, so FileProvider forgets the roots that it read on an earlier one.
	 */
	public AppDriver() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		try {
			Field roots = FileProvider.class.getDeclaredField("sCache");
			roots.setAccessible(true);
			((Map<?, ?>) roots.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public Activity start(Class<? extends Activity> activity, Intent intent) {
		current = Robolectric.buildActivity(activity, intent).setup();
		return follow();
	}

	/** Lets the app work (main looper, timers, background threads) and follows what it starts. */
	@SuppressWarnings("unchecked")
	public Activity follow() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication shadowApp = shadowOf(app);
		int quiet = 0;
		int busy = 0;
		while (quiet < 40) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent service = shadowApp.getNextStartedService();
			if (service != null) {
				Class<? extends Service> cls = (Class<? extends Service>) load(service.getComponent());
				Robolectric.buildService(cls, service).create().startCommand(0, 1);
				quiet = 0;
				continue;
			}
			Intent next = shadowOf(current.get()).getNextStartedActivity();
			if (next == null) {
				next = shadowApp.getNextStartedActivity();
			}
			if (next != null && next.getComponent() != null) {
				under.push(current);
				current = Robolectric.buildActivity((Class<? extends Activity>) load(next.getComponent()), next).setup();
				quiet = 0;
				continue;
			}
			if (next != null) {
				outside.add(next);
				continue;
			}
			if (answerPermissions()) {
				quiet = 0;
				continue;
			}
			if (current.get().isFinishing() && quiet > 5) {
				break;
			}
			// Quiet only once the app's background work is done (a busy machine slows it), up to a minute.
			if (!working() || ++busy > 1200) {
				quiet++;
			}
			sleep();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		return current.get();
	}

	/** An AsyncTask runs, or a background looper (a service's) has work. */
	private static boolean working() {
		if (((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0) {
			return true;
		}
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper != Looper.getMainLooper() && !shadowOf(looper).isIdle()) {
				return true;
			}
		}
		return false;
	}

	/** Grants what the screen asks for, as a user who taps "Allow". */
	private boolean answerPermissions() {
		ShadowActivity.PermissionsRequest request = shadowOf(current.get()).getLastRequestedPermission();
		if (request == null || request == answeredPermissions) {
			return false;
		}
		answeredPermissions = request;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
		int[] results = new int[request.requestedPermissions.length];
		Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
		current.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		return true;
	}

	/**
	 * Leaves the current screen, pressing back unless it has finished: back to the screen under
	 * it, which gets the result it was given and comes to the front again.
	 */
	public Activity back() {
		ActivityController<? extends Activity> finished = current;
		if (!finished.get().isFinishing()) {
			finished.get().onBackPressed();
		}
		while (current == finished || current.get().isFinishing()) {
			current = under.pop();
		}
		ShadowActivity left = shadowOf(finished.get());
		if (left.getResultCode() != Activity.RESULT_CANCELED || left.getResultIntent() != null) {
			shadowOf(current.get()).receiveResult(finished.get().getIntent(), left.getResultCode(), left.getResultIntent());
		}
		current.pause().stop().restart().resume();
		return follow();
	}

	public Activity current() {
		return current.get();
	}

	/** Makes the current screen again from its saved state, as Android does when the screen turns, and follows. */
	public Activity recreate() {
		current.recreate();
		return follow();
	}

	private static Class<?> load(ComponentName component) {
		try {
			return Class.forName(component.getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Fetches getApp and each event's getEvent from the backend, as the app's update does. */
	public static void load(String... eventIds) {
		Context context = RuntimeEnvironment.getApplication();
		DB.openDataBase(context);
		new AppParser(context).parseGetApp(Internet.requestInputstream("getApp", params(context), context, true), true);
		for (String eventId : eventIds) {
			List<NameValuePair> params = params(context);
			params.add(new BasicNameValuePair("eventid", eventId));
			new AppParser(context).parseGetEvent(Internet.requestInputstream("getEvent", params, context, true), eventId, false);
		}
	}

	private static List<NameValuePair> params(Context context) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("appid", App.id));
		params.add(new BasicNameValuePair("bundleid", context.getPackageName()));
		params.add(new BasicNameValuePair("lang", "en"));
		params.add(new BasicNameValuePair("timestamp", "0"));
		return params;
	}

	/** Taps the visible view that shows the text (a list row, a tile, a button) and follows. */
	public Activity tap(String text) {
		return tap(current.get().getWindow().getDecorView(), text);
	}

	/** Taps the visible view under root (a dialog's, say) that shows the text, and follows. */
	public Activity tap(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			throw new AssertionError("No view shows \"" + text + "\" on " + visibleTexts(root));
		}
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.hasOnClickListeners()) {
				v.performClick();
				return follow();
			}
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return follow();
			}
		}
		throw new AssertionError("\"" + text + "\" can't be tapped");
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts of the screen's visible text views, in layout order. */
	public static List<String> visibleTexts(Activity activity) {
		return visibleTexts(activity.getWindow().getDecorView());
	}

	/** The texts of the visible text views in the view, in layout order. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
