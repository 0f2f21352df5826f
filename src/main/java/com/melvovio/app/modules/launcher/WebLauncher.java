/*
 * Shows the event's launchers as links in a WebView and opens the module of a tapped one. onResume
 * rebuilds the page each time the screen comes back, with one link per launcher from getLaunchers,
 * each pointing at LINK plus the launcher's id. The WebViewClient catches those links, looks the
 * id up in the launchers table and hands the row to openLauncher.
 */
package com.melvovio.app.modules.launcher;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;
import com.melvovio.nbcuus300000594.R;

import java.util.List;

/**
 * Launcher of app.launcherview "web": the event's launchers as a web page, a link each
 * ("loopdevents://launcherid:ID"); following a link opens that launcher's module.
 */
public class WebLauncher extends BaseLauncher {

	/**
	 * Prefix of each generated link; the text after it is read back as the launcher id, so the
	 * page and the lookup must use the same prefix.
	 */
	private static final String LINK = "loopdevents://launcherid:";

	private WebView web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getLayoutInflater().inflate(R.layout.launcher_web, (ViewGroup) findViewById(R.id.contentbox1), true);
		web = (WebView) findViewById(R.id.launcher_web);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A link with the prefix is consumed (returns true) even when no launcher has that
				// id, so the WebView never tries to load the custom scheme itself; any other URL
				// loads normally.
				if (url.startsWith(LINK)) {
					TCObject launcher = DB.getFirstObject("launchers", "id", url.substring(LINK.length()));
					if (launcher.has("id"))
						openLauncher(launcher);
					return true;
				}
				return false;
			}
		});

		// Only on a fresh start; after recreation the fragment manager restores the ad fragment it
		// already had.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
				.replace(R.id.ads, getAdFragment())
				.commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Rebuilt on every resume, so launchers changed while the screen was away appear.
		StringBuilder html = new StringBuilder("<html><body>");
		List<TCObject> launchers = getLaunchers();
		for (TCObject launcher : launchers) {
			// Id, icon and title are HTML-escaped so their text cannot break the markup; a missing
			// title becomes empty link text.
			html.append("<p><a href=\"").append(LINK).append(TextUtils.htmlEncode(launcher.get("id"))).append("\">");
			if (launcher.has("icon"))
				html.append("<img src=\"").append(TextUtils.htmlEncode(launcher.get("icon"))).append("\" width=\"48\" height=\"48\"/> ");
			html.append(TextUtils.htmlEncode(launcher.get("title", ""))).append("</a></p>");
		}
		html.append("</body></html>");
		web.loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null);
	}
}
