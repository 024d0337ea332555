/*
 * Exercises ImageViewEx and its caches against a loopback HttpServer that records each request
 * path. The server gzips bodies under /gz and adds a Content-Encoding header, answers /missing
 * with 404, and otherwise returns a 30x20 red PNG. Views are added to a LinearLayout inside a
 * Robolectric activity. deviceManager.init and HttpCommunicationEx.start run first, so the cache
 * directory and the download pool exist. Tests wait with await, which sleeps and idles the main
 * looper so that posted results reach the views.
 */
package com.norvavel.ule.common.img;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.norvavel.ule.common.device.deviceManager;
import com.norvavel.ule.common.net.HttpCommunicationEx;
import com.norvavel.ule.common.utl.UtilTools;
import com.norvavel.ule.ott.ui.web.R;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewExTest {

	private HttpServer server;
	/**
	 * Filled on the server's threads and read on the test thread; a CopyOnWriteArrayList allows
	 * both at once.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	private byte[] png;
	private Activity screen;
	private LinearLayout list;

	@Before
	public void setUp() throws Exception {
		Bitmap picture = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		png = bytes.toByteArray();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// One handler serves every path, and the path prefix picks the variant: gzip, 404 or
		// plain.
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			requests.add(path);
			byte[] body = png;
			if (path.startsWith("/gz")) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
					gzip.write(png);
				}
				body = zipped.toByteArray();
				exchange.getResponseHeaders().add("Content-Encoding", "gzip");
			}
			exchange.sendResponseHeaders(path.startsWith("/missing") ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		screen = Robolectric.buildActivity(Activity.class).setup().get();
		list = new LinearLayout(screen);
		screen.setContentView(list);
		deviceManager.init(screen);
		HttpCommunicationEx.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private ImageViewEx attachedView() {
		ImageViewEx view = new ImageViewEx(screen, Robolectric.buildAttributeSet().build());
		list.addView(view);
		return view;
	}

	/**
	 * The 30x20 size tells a downloaded picture apart from the 60-wide placeholder or from no
	 * drawable.
	 */
	private static boolean showsPicture(ImageViewEx view) {
		Drawable d = view.getDrawable();
		return d != null && d.getIntrinsicWidth() == 30 && d.getIntrinsicHeight() == 20;
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 1000 rounds of 10 ms, about ten seconds. It returns quietly on timeout, so each
		// caller asserts the condition again.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void viewShowsPlaceholderThenDownloadedPicture() throws Exception {
		ImageViewEx plain = attachedView(), gzipped = attachedView();
		plain.SetRemoteImgUrl(url("/a.png"), 0);
		gzipped.SetRemoteImgUrl(url("/gz.png"), 0);
		// Right after SetRemoteImgUrl the 60-wide placeholder is shown while the download runs.
		assertEquals(60, plain.getDrawable().getIntrinsicWidth());
		await(() -> showsPicture(plain) && showsPicture(gzipped));
		assertTrue(showsPicture(plain));
		assertTrue(showsPicture(gzipped));
		// Setting the same URL again, now with a placeholder resource, shows the picture at once
		// without any waiting.
		plain.SetRemoteImgUrl(url("/a.png"), 0, R.drawable.none_60_60);
		assertTrue(showsPicture(plain));
	}

	@Test
	public void viewsWaitingOnOneUrlShareItsDownloadAndTheCaches() throws Exception {
		ImageViewEx first = attachedView(), second = attachedView(), later = attachedView();
		String u = url("/b.png");
		first.SetRemoteImgUrl(u, 0);
		first.reset();
		first.SetRemoteImgUrl(u, 0);
		second.SetRemoteImgUrl(u, 0);
		await(() -> showsPicture(first) && showsPicture(second));
		assertTrue(showsPicture(first) && showsPicture(second));
		// The three SetRemoteImgUrl calls above, including the one after reset, add up to two
		// requests.
		assertEquals(2, requests.size());

		// The disk cache file is named by the URL's String.hashCode inside
		// deviceManager.internalcachepath, and its first four bytes are the PNG signature.
		File disk = new File(deviceManager.internalcachepath, String.valueOf(u.hashCode()));
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, head(disk));
		assertEquals(30, new ImagePermanentCacheProvider().get(u).getIntrinsicWidth());
		// With the disk file deleted, the later view still gets the picture and the request count
		// stays at two, so the picture came from memory.
		assertTrue(disk.delete());
		later.SetRemoteImgUrl(u, 0);
		await(() -> showsPicture(later));
		assertTrue(showsPicture(later));
		assertEquals(2, requests.size());
	}

	private static byte[] head(File f) throws Exception {
		try (FileInputStream in = new FileInputStream(f)) {
			return in.readNBytes(4);
		}
	}

	@Test
	public void diskCacheFormatFollowsTheExtension() throws Exception {
		Drawable picture = new BitmapDrawable(screen.getResources(), new ByteArrayInputStream(png));
		String u = url("/c.unknown");
		new ImagePermanentCacheProvider().put(u, picture);
		byte[] jpeg = head(new File(deviceManager.internalcachepath, String.valueOf(u.hashCode())));
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);

		String v = url("/v.png");
		File file = new File(deviceManager.internalcachepath, String.valueOf(v.hashCode()));
		// Nothing is written for a ColorDrawable; a later put of a real picture creates the file.
		new ImagePermanentCacheProvider().put(v, new ColorDrawable(Color.BLUE));
		assertFalse(file.exists());
		new ImagePermanentCacheProvider().put(v, picture);
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, head(file));
	}

	@Test
	public void sizedUrlsAndProxyNames() {
		String u = "http://img.example:81/p/a.jpg?x=1";
		// Size 0 leaves the URL unchanged; sizes 1 to 3 insert _small, _middle and _large before
		// the extension and keep the port and query.
		assertEquals(u, imagataskbase.GetImageURL(u, 0));
		assertEquals("http://img.example:81/p/a_small.jpg?x=1", imagataskbase.GetImageURL(u, 1));
		assertEquals("http://img.example:81/p/a_middle.jpg?x=1", imagataskbase.GetImageURL(u, 2));
		assertEquals("http://img.example:81/p/a_large.jpg?x=1", imagataskbase.GetImageURL(u, 3));
		assertEquals("http://h.example/p.v/a_small", UtilTools.smallPicURL("http://h.example/p.v/a"));
		assertEquals("img.example:81", UtilTools.getImageServerName(u));
		assertEquals("/p/a.jpg?x=1", UtilTools.getImageActionName(u));
	}

	@Test
	public void scrollingHoldsLoadingBack() throws Exception {
		ImageViewEx view = attachedView();
		// A fling holds new loads back: 800 ms later there is still no request, and returning to
		// SCROLL_STATE_IDLE starts the download.
		view.onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		view.SetRemoteImgUrl(url("/d.png"), 0);
		Thread.sleep(800);
		assertTrue(requests.isEmpty());
		view.onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		await(() -> showsPicture(view));
		assertTrue(showsPicture(view));
	}

	@Test
	public void failedUrlEndsWithNoPictureAndViewStaysUsable() throws Exception {
		ImageViewEx view = attachedView();
		view.SetRemoteImgUrl(url("/missing.png"), 0);
		await(() -> view.getDrawable() == null);
		assertNull(view.getDrawable());
		// /missing is requested twice before the view settles with no drawable at all, not even
		// the placeholder.
		assertEquals(2, requests.size());
		// The same view then loads a new URL normally.
		view.SetRemoteImgUrl(url("/e.png"), 0);
		await(() -> showsPicture(view));
		assertTrue(showsPicture(view));
	}

	@Test
	public void memoryCacheKeepsStreamsAndDropsClearedEntries() {
		ImageMemoryCacheProvider memory = new ImageMemoryCacheProvider();
		// The memory cache takes a stream and decodes it, so get returns a drawable 20 high;
		// storing a null drawable makes a later get return null.
		memory.put(url("/f.png"), new ByteArrayInputStream(png));
		assertEquals(20, memory.get(url("/f.png")).getIntrinsicHeight());
		memory.put(url("/g.png"), (Drawable) null);
		assertNull(memory.get(url("/g.png")));
	}
}
