/*
 * Runs the whole request path once. A loopback HttpServer answers /user/info with JSON and
 * /logo.png with a PNG. A BaseView subclass registers the /user/info route and pushes a task into
 * HttpCommunicationEx; its success callback prints the parsed User and starts the ImageViewEx
 * download. The test then pumps the main looper until the placeholder is replaced, and prints the
 * picture's size. The static server field must be set before the activity is built, because both
 * onCreate and the callback read it.
 */
package com.norvavel.ule.common;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;

import com.norvavel.ule.common.config.ConstData;
import com.norvavel.ule.common.config.configitem;
import com.norvavel.ule.common.data.User;
import com.norvavel.ule.common.device.deviceManager;
import com.norvavel.ule.common.img.ImageViewEx;
import com.norvavel.ule.common.net.HttpCommunicationEx;
import com.norvavel.ule.common.net.httptaskresult;
import com.norvavel.ule.common.net.runablehttptask4ule;
import com.norvavel.ule.common.ui.BaseView;
import com.norvavel.ule.ott.ui.web.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's library example: a screen asks a server for a User through the HTTP task pool,
 * prints it, then shows the server's picture in an ImageViewEx. The server is a loopback one
 * started here. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryExample {

	/**
	 * host:port of the loopback server, filled in by run.
	 */
	static String server;

	public static class UserScreen extends BaseView {
		ImageViewEx logo;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			logo = new ImageViewEx(this, R.drawable.none_60_60, 0);
			setContentView(logo);
			// init comes first so that deviceManager.SessionID, which is passed to the task below,
			// is already filled in.
			deviceManager.init(this);
			// The pool must be started before push; HttpTaskTest shows that push is refused after
			// Reset until start runs again.
			HttpCommunicationEx.start();
			// This entry ties the request path to the User class and the server host, which is how
			// the response is turned into a User.
			ConstData.URL2ViewModle_MAP.put("/user/info", new configitem(User.class, server));
			try {
				HttpCommunicationEx.push(new runablehttptask4ule(GetHttpTaskHandler(), "userID=7", "",
						"/user/info", deviceManager.SessionID, ""));
			} catch (Exception e) {
				// push declares a checked exception; rethrowing it unchecked makes activity setup
				// fail visibly.
				throw new RuntimeException(e);
			}
		}

		@Override
		public void OnHttpTaskSuccess(httptaskresult result) {
			// ValueObject is a User because of the route registered in onCreate.
			User user = (User) result.ValueObject;
			System.out.println("user: " + user.userID + " " + user.userName + " " + user.userMobile);
			logo.SetRemoteImgUrl("http://" + server + "/logo.png", 0);
		}
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	@Test
	public void run() throws Exception {
		Bitmap picture = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		// Port 0 lets the system pick a free port; backlog 0 takes the system default.
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/user/info", exchange -> send(exchange, ("{\"returnCode\":\"0\",\"returnMessage\":\"ok\","
				+ "\"userID\":\"7\",\"userName\":\"li\",\"userMobile\":\"13800000000\"}").getBytes(StandardCharsets.UTF_8)));
		http.createContext("/logo.png", exchange -> send(exchange, png.toByteArray()));
		http.start();
		server = "127.0.0.1:" + http.getAddress().getPort();

		UserScreen screen = Robolectric.buildActivity(UserScreen.class).setup().get();
		// Polls up to 1000 times, 10 ms apart, so about ten seconds. The loop continues while
		// there is no drawable or the 60-wide none_60_60 placeholder is still shown, and ends once
		// the 120-wide picture is set. Idling the main looper runs the callbacks posted to it.
		for (int i = 0; i < 1000 && (screen.logo.getDrawable() == null
				|| screen.logo.getDrawable().getIntrinsicWidth() == 60); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Drawable shown = screen.logo.getDrawable();
		System.out.println("picture: " + shown.getIntrinsicWidth() + "x" + shown.getIntrinsicHeight());
		// stop(0) closes the server at once, without waiting for open exchanges.
		http.stop(0);
	}
}
