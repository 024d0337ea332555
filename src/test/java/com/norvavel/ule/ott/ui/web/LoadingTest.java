package com.norvavel.ule.ott.ui.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.norvavel.ule.common.device.deviceManager;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingTest {

	private Loading screen;

	private Loading launch() {
		screen = Robolectric.buildActivity(Loading.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	private WebView web() {
		return screen.findViewById(R.id.webView1);
	}

	@Test
	public void launchShowsCopyrightAndLoadsEntryWithDeviceInfo() throws Exception {
		launch();
		assertEquals("v1.0 ott 版权所有 ©",
				((TextView) screen.findViewById(R.id.copyright)).getText().toString());
		assertEquals("http://tv.mall.example/ott/servlet/index?dev="
				+ URLEncoder.encode(deviceManager.JSONDeviceInfo(), "UTF-8"),
				shadowOf(web()).getLastLoadedUrl());
	}
}
