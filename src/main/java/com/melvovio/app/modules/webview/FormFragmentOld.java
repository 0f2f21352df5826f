package com.melvovio.app.modules.webview;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvovio.app.utils.AppLauncherUtil;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.usermodule.UserModule;

/**
 * Data capture (module 99) as a web form (Navigation.FORM_OLD), opened by
 * AppLauncherUtil.openDataCaptureIfNeeded with the form's "url", "launcherid" and "formid". Once
 * the form is completed the event's data capture counts as done (event user-module preference
 * "datacapturemodulecompleted" "1") and the event's launcher opens in place of this screen.
 */
public class FormFragmentOld extends UrlViewFragment {

	@Override
	protected WebViewClient createWebViewClient() {
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The completion signal: after its submit, the form's page goes on (the server
				// redirects the POST) to a URL whose path ends in "/completed". That page is not
				// shown; the launcher opens instead.
				String path = Uri.parse(url).getPath();
				if (path != null && path.endsWith("/completed")) {
					completed();
					return true;
				}
				return false;
			}
		};
	}

	private void completed() {
		Activity act = getActivity();
		if (act == null || getArguments() == null)
			return;

		String eventid = DB.getFirstObject("launchers", "id", getArguments().getString("launcherid")).get("eventid");
		UserModule.getEventUserModulePreferences(act, eventid).edit()
				.putString("datacapturemodulecompleted", "1").commit();
		// With the form completed, openEvent goes on to the event's launcher and closes this screen.
		AppLauncherUtil.openEvent(act, act.getIntent(), eventid);
	}
}
