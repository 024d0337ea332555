/*
 * Robolectric tests drive the Loading activity on a 1280x720 landscape screen and check, through
 * shadows of its WebView, the URLs it loads, the script bridges it registers and how it reacts to
 * page callbacks, keys, video calls and lifecycle steps. launch() builds a fresh activity, runs it
 * to resumed and drains the main looper, storing it in controller and screen. The helpers web(),
 * lastUrl(), keys() and visibility() read those fields, so every test calls launch() first,
 * directly or through back(). Video placement is read back from the VideoLayerUtils stub, which
 * keeps the last window and mode it was given.
 */
package com.norvavel.ule.ott.ui.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.amlogic.amlsys.VideoLayerUtils;
import com.norvavel.ule.common.device.deviceManager;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The qualifier fixes the screen at 1280x720, which the full-screen numbers in the video test
 * depend on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class LoadingTest {

	/**
	 * Pages are never expected at this bare URL; entry() appends the device query that the
	 * activity adds.
	 */
	private static final String ENTRE = "http://tv.mall.example/ott/servlet/index";
	/**
	 * The back test loads this page with a query string and expects back to return to the entry
	 * page.
	 */
	private static final String FINISH = "http://tv.mall.example/ott/servlet/subOrder";
	/**
	 * This local page is expected after a host lookup failure, and the back key on it always
	 * finishes the activity.
	 */
	private static final String ERROR = "file:///android_asset/www/error.html";
	private static final String ITEM = "http://tv.mall.example/ott/servlet/item";

	/**
	 * The controller is kept so that a test can pause and stop the activity; every launch()
	 * replaces both fields.
	 */
	private ActivityController<Loading> controller;
	private Loading screen;

	private Loading launch() {
		// setup() takes the activity through create, start and resume before the looper is
		// drained.
		controller = Robolectric.buildActivity(Loading.class).setup();
		screen = controller.get();
		idle();
		return screen;
	}

	private static void idle() {
		// This runs every task queued on the main looper, such as work a bridge call or a dialog
		// click posts to the UI thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private WebView web() {
		return screen.findViewById(R.id.webView1);
	}

	private String lastUrl() {
		// This is the argument of the latest loadUrl, including javascript: URLs, so a forwarded
		// key replaces a page URL here.
		return shadowOf(web()).getLastLoadedUrl();
	}

	private static String entry() throws Exception {
		// The expected entry URL is built the same way, with the device JSON URL-encoded as UTF-8
		// in the dev parameter.
		return ENTRE + "?dev=" + URLEncoder.encode(deviceManager.JSONDeviceInfo(), "UTF-8");
	}

	private View.OnKeyListener keys() {
		// View has no getter for its key listener, so the private fields mListenerInfo and
		// mOnKeyListener are read by reflection.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(web(), "mListenerInfo"), "mOnKeyListener");
	}

	private int visibility(int id) {
		return screen.findViewById(id).getVisibility();
	}

	private static KeyEvent down(int keyCode) {
		return new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
	}

	/** A prepared video of the given size, as VideoView hands it to its listeners. */
	private static MediaPlayer media(final int width, final int height) {
		// Only the size getters report values.
		return new MediaPlayer() {
			@Override
			public int getVideoWidth() {
				return width;
			}

			@Override
			public int getVideoHeight() {
				return height;
			}

			// start() does nothing, so calling it on a player that was never given a data source
			// has no effect.
			@Override
			public void start() {
			}
		};
	}

	@Test
	public void launchShowsCopyrightAndLoadsEntryWithDeviceInfo() throws Exception {
		launch();
		assertEquals("v1.0 ott 版权所有 ©",
				((TextView) screen.findViewById(R.id.copyright)).getText().toString());
		assertEquals(entry(), lastUrl());
		// The activity object itself is registered as the ottui bridge; the bridge test shows it
		// offers the page no methods.
		assertSame(screen, shadowOf(web()).getJavascriptInterface("ottui"));
	}

	@Test
	public void noNetworkAtLaunchAsksToExit() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network set before launch, the activity starts without a connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		launch();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("非常抱歉，无网络连接，请检查网络后重试", shadowOf(dialog).getMessage().toString());
		assertEquals("确认", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void pageNavigationCallbacks() throws Exception {
		launch();
		WebViewClient client = shadowOf(web()).getWebViewClient();
		// Loading the entry URL is intercepted and reloaded with device info, while ITEM is loaded
		// as given.
		assertTrue(client.shouldOverrideUrlLoading(web(), ENTRE));
		assertEquals(entry(), lastUrl());
		client.shouldOverrideUrlLoading(web(), ITEM);
		assertEquals(ITEM, lastUrl());

		ProgressBar bar = screen.findViewById(R.id.progressBar2);
		client.onPageStarted(web(), ITEM, null);
		assertEquals(View.VISIBLE, bar.getVisibility());
		shadowOf(web()).getWebChromeClient().onProgressChanged(web(), 60);
		assertEquals(60, bar.getProgress());
		client.onPageFinished(web(), ITEM);
		assertEquals(View.GONE, visibility(R.id.imageView1));
		assertEquals(View.GONE, visibility(R.id.copyright));
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(View.VISIBLE, web().getVisibility());

		// Code 204 is not one of WebViewClient's negative ERROR_ codes and leaves the page;
		// ERROR_HOST_LOOKUP switches to the local error page.
		client.onReceivedError(web(), 204, "no content", ITEM);
		assertEquals(ITEM, lastUrl());
		client.onReceivedError(web(), WebViewClient.ERROR_HOST_LOOKUP, "host lookup", ITEM);
		assertEquals(ERROR, lastUrl());
	}

	@Test
	public void pageConfirmDialogAnswersThePage() {
		launch();
		WebChromeClient chrome = shadowOf(web()).getWebChromeClient();
		final List<Boolean> answers = new ArrayList<Boolean>();
		// The receiver records getResult() each time a JsResult completes, so an accepted confirm
		// shows up as true.
		JsResult.ResultReceiver page = new JsResult.ResultReceiver() {
			public void onJsResultComplete(JsResult result) {
				answers.add(result.getResult());
			}
		};
		// True means the activity shows its own dialog and the page waits for the JsResult.
		assertTrue(chrome.onJsConfirm(web(), ITEM, "下单?", new JsResult(page)));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("消息", shadowOf(dialog).getTitle().toString());
		assertEquals("下单?", shadowOf(dialog).getMessage().toString());
		assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// AlertDialog sends button clicks through a Handler, so the looper is drained before the
		// answer is checked.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(List.of(true), answers);

		JsResult cancelled = new JsResult(page);
		chrome.onJsConfirm(web(), ITEM, "下单?", cancelled);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(shadowOf(cancelled).wasCancelled());
		// False leaves alerts to the WebView's default handling.
		assertFalse(chrome.onJsAlert(web(), ITEM, "hi", new JsResult(page)));
	}

	/**
	 * Each call relaunches, loads an optional page, sets whether the WebView has history and sends
	 * BACK to onKeyDown; the caller checks isFinishing on the returned activity.
	 */
	private Loading back(String url, boolean history) {
		launch();
		if (url != null) {
			web().loadUrl(url);
		}
		shadowOf(web()).setCanGoBack(history);
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, down(KeyEvent.KEYCODE_BACK));
		return screen;
	}

	@Test
	public void backKeyByPage() throws Exception {
		// The entry page and the error page finish even with history, and any page without history
		// finishes.
		assertTrue(back(null, true).isFinishing());
		assertTrue(back(ERROR, true).isFinishing());
		assertTrue(back(ITEM, false).isFinishing());

		// From the order page back reloads the entry page instead of going back in history.
		assertFalse(back(FINISH + "?order=1", true).isFinishing());
		assertEquals(entry(), lastUrl());

		// On another page with history, back calls goBack once and hides the video view.
		assertFalse(back(ITEM, true).isFinishing());
		assertEquals(1, shadowOf(web()).getGoBackInvocations());
		assertEquals(View.GONE, visibility(R.id.videoView1));
	}

	@Test
	public void keysReachThePageAsJsKeydown() {
		launch();
		// A DPAD_UP press is consumed and sent to the page as a script that dispatches keydown
		// with keyCode 19.
		assertTrue(keys().onKey(web(), KeyEvent.KEYCODE_DPAD_UP, down(KeyEvent.KEYCODE_DPAD_UP)));
		assertTrue(lastUrl().startsWith("javascript:"));
		assertTrue(lastUrl().contains("initEvent('keydown'") && lastUrl().contains("e.keyCode=19;"));
		// MENU (82) is also sent to the page but returns false, so the system still gets the key.
		assertFalse(keys().onKey(web(), KeyEvent.KEYCODE_MENU, down(KeyEvent.KEYCODE_MENU)));
		assertTrue(lastUrl().contains("e.keyCode=82;"));
		// Reloading ITEM resets lastUrl, so the next check proves a key release loads no script.
		web().loadUrl(ITEM);
		assertTrue(keys().onKey(web(), KeyEvent.KEYCODE_DPAD_LEFT,
				new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT)));
		assertEquals(ITEM, lastUrl());
	}

	/** What a page can call on a bridge: from API 17 on, only its @JavascriptInterface methods. */
	private static Set<String> pageMethods(Object bridge) {
		// getMethods lists only public methods, inherited ones included.
		Set<String> names = new TreeSet<String>();
		for (Method m : bridge.getClass().getMethods()) {
			if (m.isAnnotationPresent(JavascriptInterface.class)) {
				names.add(m.getName());
			}
		}
		return names;
	}

	@Test
	public void deviceBridgeGivesDeviceJson() throws Exception {
		launch();
		Object device = shadowOf(web()).getJavascriptInterface("device");
		Method info = device.getClass().getMethod("getdeviceinfo");
		// The bridge's class need not be public, and invoking even a public method through a
		// non-public class needs setAccessible.
		info.setAccessible(true);
		assertEquals(deviceManager.JSONDeviceInfo(), info.invoke(device));

		// From target SDK 17 on, only annotated methods are callable, so pageMethods lists exactly
		// what the page can call.
		assertTrue(screen.getApplicationInfo().targetSdkVersion >= 17);
		assertEquals(Set.of("getdeviceinfo"), pageMethods(device));
		assertEquals(Set.of(), pageMethods(screen));
		assertTrue(pageMethods(shadowOf(web()).getJavascriptInterface("mplayer"))
				.containsAll(Set.of("PlayList", "Play", "Stop", "show", "hide", "fullscreen")));
	}

	@Test
	public void videoPlaysFitsGoesFullScreenAndLoops() throws Exception {
		launch();
		Loading.MediaPlayerJsInterface player = (Loading.MediaPlayerJsInterface) shadowOf(web())
				.getJavascriptInterface("mplayer");
		VideoView video = screen.findViewById(R.id.videoView1);
		// The page calls the bridge on its own thread.
		final Throwable[] thrown = new Throwable[1];
		Thread page = new Thread(() -> {
			try {
				player.show();
			} catch (Throwable t) {
				thrown[0] = t;
			}
		});
		page.start();
		page.join();
		// show() is called off the main thread, so its view change is only checked after the
		// looper is drained.
		idle();
		assertNull(thrown[0]);
		assertEquals(View.VISIBLE, video.getVisibility());

		// Two comma-separated URLs, a 400x300 window at left 10 and top 20, and looping on; the
		// first URL is played.
		player.PlayList("http://v/a.mp4,http://v/b.mp4", 400, 300, 10, 20, true);
		idle();
		assertEquals("http://v/a.mp4", shadowOf(video).getVideoURIString());
		assertEquals(View.VISIBLE, video.getVisibility());
		// An 800x400 video is wider than the 400x300 window, so it fills the width; its top lands
		// at 20 plus 50, that is 70, and left stays 10.
		player.onPrepared(media(800, 400));
		video.start();
		// 2:1 in a 400x300 window: 400x200, 50 down
		assertArrayEquals(new int[] { 10, 70, 400, 200 }, VideoLayerUtils.window);

		// Full screen: 1280 wide at 2:1 is 640 high, centred with (720 - 640) / 2 = 40 at the top,
		// and mode 1 is set.
		player.Play(0);
		idle();
		assertTrue(player.isIsfullscreen());
		assertEquals(1, VideoLayerUtils.getVideoScreenMode());
		assertArrayEquals(new int[] { 0, 40, 1280, 640 }, VideoLayerUtils.window);
		// The 0 key is consumed while full screen and restores the small window.
		assertTrue(keys().onKey(web(), KeyEvent.KEYCODE_0, down(KeyEvent.KEYCODE_0)));
		idle();
		assertFalse(player.isIsfullscreen());
		assertArrayEquals(new int[] { 10, 70, 400, 200 }, VideoLayerUtils.window);

		// With looping on, completion moves to b, and a second completion wraps back to a.
		player.onCompletion(media(800, 400));
		assertEquals("http://v/b.mp4", shadowOf(video).getVideoURIString());
		player.onCompletion(media(800, 400));
		assertEquals("http://v/a.mp4", shadowOf(video).getVideoURIString());

		// After the one-argument PlayList, a completion is expected to leave c as the URI with the
		// video view and progressBar1 gone.
		player.PlayList("http://v/c.mp4,http://v/d.mp4");
		idle();
		player.onCompletion(media(800, 400));
		idle();
		assertEquals("http://v/c.mp4", shadowOf(video).getVideoURIString());
		assertEquals(View.GONE, video.getVisibility());
		assertEquals(View.GONE, visibility(R.id.progressBar1));
	}

	@Test
	public void lifecycleKeepsTheVideoLayer() {
		// Mode 2 before launch and mode 1 before pause show that stop() itself writes mode 2 and
		// the {0, 0, -1, -1} window.
		VideoLayerUtils.setVideoScreenMode(2);
		launch();
		VideoView video = screen.findViewById(R.id.videoView1);
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		VideoLayerUtils.setVideoScreenMode(1);
		controller.pause();
		assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
		controller.stop();
		assertEquals(2, VideoLayerUtils.getVideoScreenMode());
		assertArrayEquals(new int[] { 0, 0, -1, -1 }, VideoLayerUtils.window);
	}
}
