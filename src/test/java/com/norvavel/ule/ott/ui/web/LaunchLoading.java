package com.norvavel.ule.ott.ui.web;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The README's start command: Android starts the launcher activity Loading (create, start,
 * resume) and this prints what the screen holds. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class LaunchLoading {

	@Test
	public void start() {
		Intent launcher = new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER);
		Loading screen = Robolectric.buildActivity(Loading.class, launcher)
				.setup().get();
		// Idling runs the work Loading posted during create, start and resume before the screen is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder out = new StringBuilder("\n== Loading ==\n");
		out.append("copyright: ").append(((TextView) screen.findViewById(R.id.copyright)).getText()).append('\n');
		out.append("WebView loads: ").append(shadowOf((WebView) screen.findViewById(R.id.webView1)).getLastLoadedUrl()).append('\n');
		// names and ids are parallel arrays; an entry added to one needs its partner at the same
		// index.
		String[] names = { "webView1", "imageView1 (splash)", "progressBar2", "copyright", "videoView1", "progressBar1" };
		int[] ids = { R.id.webView1, R.id.imageView1, R.id.progressBar2, R.id.copyright, R.id.videoView1, R.id.progressBar1 };
		for (int i = 0; i < ids.length; i++) {
			int v = screen.findViewById(ids[i]).getVisibility();
			// Any visibility other than VISIBLE or INVISIBLE prints as gone.
			out.append(names[i]).append(": ").append(v == View.VISIBLE ? "shown" : v == View.INVISIBLE ? "invisible" : "gone").append('\n');
		}
		System.out.println(out);
	}
}
