/*
 * Shows the server's notice page full screen in a WebView created in code rather than from a
 * layout.
 */
package com.brisaro.mesic2.activity;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shown instead of the main screen while the server does not let the app launch.
 */
public class WebViewActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl("http://api.example/notice");
	}
}
