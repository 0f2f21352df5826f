package com.melvovio.app.modules.webview;

import com.melvovio.app.BaseFragment;

/**
 * Screen that shows a url (Navigation.URL_VIEW).
 */
public class UrlViewFragment extends BaseFragment {
}
