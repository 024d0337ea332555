/*
 * Checks that creating the phonegap baseView activity makes a WebView the content view's first
 * child and clears its history and cache, read back through Robolectric's WebView shadow.
 */
package com.norvavel.ule.ott.ui.phonegap;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class baseViewTest {

	@Test
	public void createShowsThePhoneGapWebViewWithHistoryAndCacheCleared() {
		baseView screen = Robolectric.buildActivity(baseView.class).setup().get();
		ViewGroup content = screen.findViewById(android.R.id.content);
		WebView web = (WebView) content.getChildAt(0);
		assertTrue(shadowOf(web).wasClearHistoryCalled());
		assertTrue(shadowOf(web).wasClearCacheCalled());
	}
}
