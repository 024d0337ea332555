// Stand-in for PhoneGap's activity (not served by any registry): init() shows a WebView, and
// clearHistory() / clearCache() act on that WebView.
package com.phonegap;

import android.app.Activity;
import android.webkit.WebView;

public class DroidGap extends Activity {

	protected WebView appView;

	public void init() {
		appView = new WebView(this);
		setContentView(appView);
	}

	public void clearHistory() {
		appView.clearHistory();
	}

	public void clearCache() {
		appView.clearCache(true);
	}
}
