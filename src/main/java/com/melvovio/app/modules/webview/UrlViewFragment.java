package com.melvovio.app.modules.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.nbcuus300000594.R;

/**
 * Screen that shows a url (Navigation.URL_VIEW): the page of the "url" argument in a web view, in
 * which the links it follows open too.
 */
public class UrlViewFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_url_view, container, false);
		WebView web = (WebView) view.findViewById(R.id.url_view);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(createWebViewClient());

		String url = getArguments() != null ? getArguments().getString("url") : null;
		if (!StringUtil.isNullOREmpty(url))
			web.loadUrl(url);
		return view;
	}

	/**
	 * The client of the web view; a plain one keeps the pages it follows in this screen.
	 */
	protected WebViewClient createWebViewClient() {
		return new WebViewClient();
	}
}
