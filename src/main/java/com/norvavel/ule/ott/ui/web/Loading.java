/*
 * Landscape, full-screen activity that hosts a web app in a WebView and gives page script three
 * bridges: a device description, the activity itself, and a video player. With a network
 * connection it loads the entry page with the encoded device description appended, and shows a
 * progress bar until a page finishes, at which point the splash views are hidden. All in-page
 * navigation passes through shouldOverrideUrlLoading, which stops any video first. Back keys
 * either exit, return to the entry page or step back through history, depending on the current
 * page. The player keeps a URL list, a current index and a saved windowed rectangle, shared
 * between script calls and work posted to mHandler.
 */
package com.norvavel.ule.ott.ui.web;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.amlogic.amlsys.VideoLayerUtils;
import com.norvavel.ule.common.device.deviceManager;
import com.norvavel.ule.common.net.ConnectionChangeReceiver;
import com.norvavel.ule.common.ui.BaseView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Loading extends BaseView implements iKeyHandler {

	/**
	 * These are defaults only: initurl overwrites all three from string resources at the start of
	 * onCreate, before any URL is loaded or compared.
	 */
	private static String ERROR = "file:///android_asset/www/error.html";
	private static String ENTRE = "http://tv.mall.example/ott/servlet/index";
	private static String FINISH = "http://tv.mall.example/ott/servlet/subOrder";
	private WebView content = null;
	private ImageView loading = null;
	private TextView copyright;
	private ProgressBar loadingbar;
	private Handler mHandler = new Handler();
	private VideoView video = null;
	private ProgressBar videoloadingbar = null;
	private float alphaforloadingview = 1.0f;

	private MediaPlayerJsInterface jsmp;

	/**
	 * Registered for page script as "device". Its one method returns deviceManager's description
	 * string, the same text that appedDeviceInfo puts into the dev parameter of the entry URL.
	 */
	private class deviceinfo {
		public deviceinfo() {

		}

		@JavascriptInterface
		public String getdeviceinfo() {
			return deviceManager.JSONDeviceInfo();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (video != null) {
			video.start();
		}
		// Saves the current video screen mode each time the activity becomes visible, so onStop
		// can restore it after fullscreen() has switched the mode to 1.
		screenModle=VideoLayerUtils.getVideoScreenMode();
	}
	@Override
	public void onPause() {
		super.onPause();
		if (video != null) {
			video.stopPlayback();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (video != null) {
			video.stopPlayback();
		}
        if(content!=null){
            content.clearHistory();
            content.clearCache(true);
        }
        // Ends the whole process after the video and web view are cleaned up, so nothing of the
        // app keeps running once this activity is destroyed.
        System.exit(0);
	}
	/**
	 * Holds -1 until onStart first reads the mode; onStop writes back whatever value was saved.
	 */
	private int screenModle=-1;
	@Override
	protected void onStop() {
        super.onStop();
		// When the activity is hidden, the video window is reset to 0, 0, -1, -1 and the saved
		// screen mode is restored.
		VideoLayerUtils.setVideoWindow(0, 0,-1,-1);
		VideoLayerUtils.setVideoScreenMode(screenModle);
	}
	private deviceinfo dvc;

	private void initurl() {
		ERROR = getString(R.string.error);
		ENTRE = getString(R.string.entre);
		FINISH = getString(R.string.finish);
	}

	/**
	 * Builds urlstr + "?dev=" + the UTF-8 form-encoded params. For example, params {"a":1} give
	 * ?dev=%7B%22a%22%3A1%7D, and spaces become '+'. If encoding throws, the raw params are
	 * appended instead.
	 */
	private String appedDeviceInfo(String urlstr, String params) {
		StringBuilder sb = new StringBuilder();
		try {
			sb.append(urlstr).append("?dev=")
					.append(URLEncoder.encode(params, "UTF-8"));

		} catch (UnsupportedEncodingException e) {
			sb.append(urlstr).append("?dev=").append(params);
			e.printStackTrace();
		}
		return sb.toString();
	}

	private String VersionStr() {
		StringBuilder sb = new StringBuilder();
		try {
			sb.append("v")
					.append(getPackageManager().getPackageInfo(
							getPackageName(), 0).versionName).append(" ")
					.append(deviceManager.Market).append(" ")
					.append(getString(R.string.ule_copy_right));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
		return sb.toString();
	}
    @SuppressLint("SetJavaScriptEnabled") 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, which is why the window flags
		// and orientation are set before the layout is inflated.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,

		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		setContentView(R.layout.loading);
		initurl();
		deviceManager.init(this);
		dvc = new deviceinfo();
        // With no connection, none of the views below are looked up, so content, video and jsmp
        // stay null and only the exit dialog appears. onKeyDown checks content for null for this
        // reason.
        if(!ConnectionChangeReceiver.getNetConnectType(this, true)){
        	onnonetworkconectmsg();
        }else {
    		loading = (ImageView) findViewById(R.id.imageView1);
    		loadingbar = (ProgressBar) findViewById(R.id.progressBar2);
    		loadingbar.setMax(100);
    		copyright = (TextView) findViewById(R.id.copyright);
    		copyright.setText(VersionStr());
    		content = (WebView) findViewById(R.id.webView1);
    		content.getSettings().setBuiltInZoomControls(false);
    		content.getSettings().setSupportZoom(false);
    		content.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
    		content.getSettings().setUseWideViewPort(false);
    		content.setOnKeyListener(new ottOnKeyListener(this));
    		content.getSettings().setJavaScriptEnabled(true);
    		// Page script sees "device", "ottui" (this activity) and "mplayer". The last one is
    		// added further down, once the player object exists.
    		content.addJavascriptInterface(dvc, "device");
    		content.addJavascriptInterface(this, "ottui");
    		videoloadingbar = (ProgressBar) findViewById(R.id.progressBar1);
    		videoloadingbar.setVisibility(View.INVISIBLE);
    		videoloadingbar.setFocusable(false);
    		videoloadingbar.setClickable(false);
    		video = (VideoView) findViewById(R.id.videoView1);
    		video.setVisibility(View.INVISIBLE);
    		video.setFocusable(false);
    		video.setClickable(false);
    		// The player registers itself as the video view's completion, error and prepared
    		// listener, and drives the second spinner, which starts hidden.
    		jsmp = new MediaPlayerJsInterface(video, videoloadingbar);
    		content.addJavascriptInterface(jsmp, "mplayer");
    		// setInitialScale takes a percentage. A 1280-pixel-wide display gives 1280 / 12.9 =
    		// 99.2, truncated to 99, plus one = 100%. A 1920-pixel-wide display gives 148 + 1 =
    		// 149%.
    		final float MUTS = 12.9f;
    		DisplayMetrics dm = new DisplayMetrics();
    		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
    		float si = (dm.widthPixels / MUTS);
    		content.setInitialScale((int) si + 1);
    		content.setWebChromeClient(new WebChromeClient() {
    			public void onProgressChanged(WebView view, int progress) {
    				loadingbar.setProgress(progress);

    			}

    			public boolean onJsAlert(WebView view, String url,
    					String message, final JsResult result) {
    				// Delegates with the url blanked out. The default WebChromeClient returns
    				// false, which leaves the WebView to show its own alert.
    				return super.onJsAlert(view, "", message, result);
    			}

    			// Returning true means the page's confirm() waits until this dialog calls either
    			// confirm or cancel on result. Because the dialog is not cancelable, Back cannot
    			// dismiss it without an answer.
    			public boolean onJsConfirm(WebView view, String url,
    					String message, final JsResult result) {
    				AlertDialog.Builder b2 = new AlertDialog.Builder(
    						view.getContext());
    				b2.setTitle("消息");
    				b2.setMessage(message);
    				b2.setPositiveButton("确定",
    						new DialogInterface.OnClickListener() {
    							public void onClick(DialogInterface dialog,
    									int which) {
    								result.confirm();
    							}
    						});
    				b2.setNeutralButton("取消",
    						new DialogInterface.OnClickListener() {
    							public void onClick(DialogInterface dialog,
    									int which) {
    								result.cancel();
    							}
    						});
    				b2.setOnCancelListener(new DialogInterface.OnCancelListener() {
    					@Override
    					public void onCancel(DialogInterface dialog) {
    						result.cancel();
    					}
    				});
    				b2.setCancelable(false);
    				AlertDialog di = b2.create();
    				di.show();
    				return true;
    			}

    		});
    		content.setWebViewClient(new WebViewClient() {

    			// Every new page empties the player's URL list and sets the index to -1, so
    			// Play(index) is a no-op until the new page calls InitMedia or PlayList.
    			@Override
    			public void onPageStarted(WebView view, String url, Bitmap favicon) {
    				jsmp.reset();
    				loadingbar.setProgress(0);
    				loadingbar.setVisibility(View.VISIBLE);
    				Log.d(toString(), "start loading at:" + new Date() + "," + url);
    			}

    			// Takes over every navigation: it stops and hides the video, appends the device
    			// description only when the URL equals ENTRE exactly, and reloads in this same
    			// view. Returning true keeps the WebView from loading the original URL as well.
    			@Override
    			public boolean shouldOverrideUrlLoading(WebView view, String url) {
    				video.stopPlayback();
    				video.setVisibility(View.GONE);
    				videoloadingbar.setVisibility(View.GONE);
    				String apedurl = url;
    				if (url.equals(ENTRE)) {
    					apedurl = appedDeviceInfo(url, dvc.getdeviceinfo());
    				}
    				Log.d(toString(), "start loading at:" + new Date() + ","
    						+ apedurl);
    				view.loadUrl(apedurl);
    				return true;
    			}

    			@Override
    			public void onPageFinished(WebView view, String url) {
    				Log.d(toString(), "finished loading at:" + new Date() + ","
    						+ url);
    				// Runs after every finished page, not just the first, and sets the same hidden
    				// and visible states again each time.
    				startAnimation();
    			}

    			@Override
    			public void onReceivedError(WebView view, int errorCode,
    					String description, String failingUrl) {
    				// The code compares the text of errorCode. For example, -2 becomes "-2", which
    				// does not start with "2", so ERROR is loaded; only codes whose decimal text
    				// begins with 2 skip the error page.
    				showerropage(String.valueOf(errorCode));

    			}

    			private void showerropage(String errorcode) {
    				video.stopPlayback();
    				video.setVisibility(View.GONE);
    				videoloadingbar.setVisibility(View.GONE);
    				video.clearFocus();
    				if (!errorcode.startsWith("2")) {
    					content.loadUrl(ERROR);
    				}
    			}

    			// Hides the splash views and shows the loaded page
    			private void startAnimation() {
    				alphaforloadingview = 0.6f;
    				loading.setVisibility(View.GONE);
    				copyright.setVisibility(View.GONE);
    				// Gives the bar fixed params at its current size, 10 pixels from the top and
    				// centred horizontally, before hiding it. When onPageStarted shows it again
    				// for the next page, it appears in that position.
    				FrameLayout.LayoutParams lpforloadingbar = new FrameLayout.LayoutParams(
    						loadingbar.getWidth(), loadingbar.getHeight());
    				lpforloadingbar.topMargin = 10;
    				lpforloadingbar.gravity = Gravity.CENTER_HORIZONTAL;
    				loadingbar.setLayoutParams(lpforloadingbar);
    				loadingbar.setVisibility(View.GONE);
    				content.setAlpha(1f);
    				content.setVisibility(View.VISIBLE);
    			}
    		});
    		// The first load calls loadUrl directly rather than going through
    		// shouldOverrideUrlLoading, so the device description has to be appended here.
    		content.loadUrl(appedDeviceInfo(ENTRE, dvc.getdeviceinfo()));
        }
	}

	/**
	 * Back is decided by the current URL's prefix. On the entry or error page the activity
	 * finishes; on the finish page the entry page is reloaded; anywhere else the video stops and
	 * history goes back one step. With no history, or no content at all, Back finishes. The reload
	 * and history branches return true at once, and every other path falls through to
	 * super.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		keydes(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (content != null && content.canGoBack()) {
				String url = content.getUrl();
				if (url.startsWith(ENTRE)) {
					content.clearCache(true);
					finish();
				} else if (url.startsWith(FINISH)) {
					content.clearCache(true);
					content.loadUrl(appedDeviceInfo(ENTRE,
							dvc.getdeviceinfo()));
					return ret;
				}else if(url.startsWith(ERROR)){
					content.clearCache(true);
					finish();
				} else {
					video.stopPlayback();
					video.setVisibility(View.GONE);
					content.goBack();
					return ret;
				}
			} else {
				if (content != null) {
					content.clearCache(true);
				}
				finish();
			}
		}
		ret = super.onKeyDown(keyCode, event);
		return ret;
	}
	/**
	 * Formats an event as {keycode:…,action:…,characters:…,Flags:…}. For example, key 4, action 0,
	 * no characters and flags 0 give {keycode:4,action:0,characters:null,Flags:0}.
	 */
	private String keydes(int keycode,KeyEvent evt )
	{
		StringBuilder sb=new StringBuilder();
		sb.append("{").append("keycode:").append(evt.getKeyCode()).append(",")
		           .append("action:").append(evt.getAction()).append(",")
		           .append("characters:").append(evt.getCharacters()).append(",")
		           .append("Flags:").append(evt.getFlags()).append("}");
		return sb.toString();
		
	}

	/**
	 * System.exit is also called from the catch, so the process ends even if finish throws.
	 */
	private android.content.DialogInterface.OnClickListener determineExitListener = new android.content.DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			try {
				finish();
				System.exit(0);
			} catch (Exception e) {
				e.printStackTrace();
				System.exit(0);
			}
		}
	};
	/**
	 * Used instead of building the web view when onCreate finds no connection. Any exception while
	 * the dialog is being shown is only logged.
	 */
	private void onnonetworkconectmsg(){
		try{
			new AlertDialog.Builder(this).setTitle("").setMessage("非常抱歉，无网络连接，请检查网络后重试")
					.setPositiveButton("确认", determineExitListener).show();
		}catch(Exception ee){
			Log.e(BaseView.class.toString(), ee.toString());
		}
	}
	/**
	 * While the player is fullscreen, the only effect of a key-down is to leave fullscreen, and
	 * every event returns true, so the WebView never sees it. Otherwise each key-down is replayed
	 * into the page as a 'keydown' event on document.body with keyCode and which set. Only D-pad
	 * up, down, left and right (19 to 22) return true; all other keys go on to the WebView's
	 * default handling.
	 */
	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		boolean ret = true;
		Log.d(toString(), event.toString());
		if (jsmp.isIsfullscreen()) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				jsmp.exitfullscreen();
			}
		} else {
			if (content != null && event.getAction() == KeyEvent.ACTION_DOWN) {
				content.loadUrl("javascript:(function(){var e=document.createEvent('Event');e.initEvent('keydown',true, true); e.keyCode="
						+ keyCode
						+ ";e.which="
						+ keyCode
						+ ";document.body.dispatchEvent(e);})()");
			}
			if (keyCode >= KeyEvent.KEYCODE_DPAD_UP
					&& keyCode <= KeyEvent.KEYCODE_DPAD_RIGHT) {
				ret = true;
			} else {
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * Forwards every key the WebView receives to the handler (here the activity's onKeyEvent). Its
	 * return value decides whether the WebView still handles the key.
	 */
	public class ottOnKeyListener implements View.OnKeyListener {

		private iKeyHandler _handler = null;

		public ottOnKeyListener(iKeyHandler handler) {
			_handler = handler;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			return _handler.onKeyEvent(keyCode, event);
		}

	}

	/**
	 * Registered for page script as "mplayer". InitMedia stores the rectangle and the URL list,
	 * Play posts the view work to the UI thread, and the MediaPlayer callbacks advance through the
	 * list or end it. JavaScript bridge calls arrive on a background thread, which is why view
	 * changes are posted through mHandler and the list methods are synchronized.
	 */
	public class MediaPlayerJsInterface implements MediaPlayer.OnCompletionListener,
			MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
		private RelativeLayout.LayoutParams paramsforloading;
		private RelativeLayout.LayoutParams paramsforview;
		/**
		 * The windowed rectangle from the last InitMedia; doplay, exitfullscreen and onPrepared
		 * all place the video into it.
		 */
		private int _width, _height, _left, _top;
		private VideoView _video = null;
		private ProgressBar _bar = null;
		private List<Uri> Urls = new ArrayList<Uri>();

		/**
		 * -1 means no item is selected. Both reset and InitMedia return the index to this value,
		 * so the next Play(index) always loads a new item.
		 */
		private int currentindex = -1;
		public boolean isfullscreen = false;
		/**
		 * Decides whether completion or error moves on to the next URL, wrapping to 0, or ends
		 * playback.
		 */
		private boolean _loop = true;
		/**
		 * Source video size recorded by onPrepared, and 0 until then. Every later call to
		 * adjustposition uses these values.
		 */
		private int _videoh = 0, _videow = 0;

		public MediaPlayerJsInterface(VideoView vedio, ProgressBar loadingbar) {
			_video = vedio;
			_video.setOnCompletionListener(this);
			_video.setOnErrorListener(this);
			_video.setOnPreparedListener(this);
			_video.setFocusable(false);
			_bar = loadingbar;
		}

		@JavascriptInterface
		public boolean isIsfullscreen() {
			return isfullscreen;
		}

		@JavascriptInterface
		public synchronized void reset() {
			if (Urls != null) {
				Urls.clear();
			}
			currentindex = -1;
		}

		@JavascriptInterface
		public boolean isplaying() {
			return (_video != null && _video.isPlaying());
		}

		@JavascriptInterface
		public void hide() {
			mHandler.post(new Runnable() {
				public void run() {
					if (_video != null) {
						_video.setAlpha(0);
						_video.setVisibility(View.INVISIBLE);
					}
					if (_bar != null) {
						_bar.setAlpha(0);
						_bar.setVisibility(View.INVISIBLE);
					}
				}
			});
		}

		@JavascriptInterface
		public void show() {
			mHandler.post(new Runnable() {
				public void run() {
					if (_video != null) {
						_video.setAlpha(1);
						_video.setVisibility(View.VISIBLE);
					}
					if (_bar != null) {
						_bar.setAlpha(1);
						_bar.setVisibility(View.VISIBLE);
					}
				}
			});
		}

		/**
		 * The posted work does nothing unless video is playing when it runs. It then fills the
		 * whole display, sets screen mode 1 and letterboxes the video into the display before
		 * setting the flag.
		 */
		@JavascriptInterface
		public void fullscreen() {
			if (!isfullscreen) {
				mHandler.post(new Runnable() {
					public void run() {
                       if (_video != null&&_video.isPlaying()) {
                            Point size=new Point();
                            getWindow().getWindowManager().getDefaultDisplay().getSize(size);
                            RelativeLayout.LayoutParams paramsforfullscreen = new RelativeLayout.LayoutParams(size.x, size.y);
                            paramsforfullscreen.leftMargin = 0;
                            paramsforfullscreen.topMargin = 0;
                            _video.setLayoutParams(paramsforfullscreen);
                            _video.requestLayout();
                            
    						VideoLayerUtils.setVideoScreenMode(1);
    						
    						// Height comes before width here, matching the parameter order of
    						// adjustposition.
    						adjustposition(_videoh, _videow, 0, 0, size.x, size.y);
    						isfullscreen = true;
						}
					}
				});

			}
		}

		/**
		 * Outside fullscreen the posted work does nothing. Inside, it restores the rectangle from
		 * doplay and InitMedia, and letterboxes the video into it again.
		 */
		@JavascriptInterface
		public void exitfullscreen() {
			mHandler.post(new Runnable() {
				public void run() {
					if (isfullscreen) {
						
						_video.setLayoutParams(paramsforview);
						_video.requestLayout();
						isfullscreen = false;
						VideoLayerUtils.setVideoWindow(_left, _top,_width,_height);
						adjustposition(_videoh, _videow, _left, _top, _width,_height);
					}
				}
			});
		}

		/**
		 * The list is split on commas, and each piece is parsed as a Uri, so "a.mp4,b.mp4" gives
		 * two entries and an individual URL cannot contain a comma.
		 */
		@JavascriptInterface
		public synchronized void InitMedia(int width, int height, int left, int top,
				String list) {
			_width = width;
			_height = height;
			_left = left;
			_top = top;
			currentindex = -1;
			String[] strs = list.split(",");
			Urls.clear();
			if (strs != null && strs.length > 0) {
				for (int i = 0; i < strs.length; i++) {
					Uri path = Uri.parse(strs[i]);
					Urls.add(path);
				}
			}
		}

		/**
		 * An out-of-range index does nothing. Asking for the item that is already playing switches
		 * to fullscreen instead of restarting it; any other index becomes current and is loaded
		 * with looping off.
		 */
		@JavascriptInterface
		public synchronized void Play(int index) {
			if (Urls != null && Urls.size() > index && index >= 0) {
				if (currentindex == index && isplaying()) {
					fullscreen();
				} else {
					currentindex = index;
					Uri path = Urls.get(index);
					PlayList(path, false);
				}
			}
		}

		@JavascriptInterface
		public void PlayList(String list) {
			PlayList(list, 386, 395, 202, 260);
		}

		/**
		 * These overloads leave _loop false as Play set it, so playback stops when the first item
		 * ends.
		 */
		@JavascriptInterface
		public void PlayList(String list, int width, int height, int left,
				int top) {
			InitMedia(width, height, left, top, list);
			Play(0);
		}

		/**
		 * _loop is assigned after Play(0) returns, before the posted doplay runs, so it is in
		 * place by the time completion or error is handled.
		 */
		@JavascriptInterface
		public void PlayList(String list, int width, int height, int left,
				int top, boolean loop) {
			InitMedia(width, height, left, top, list);
			Play(0);
			_loop = loop; // Play(0) has set it to false
		}

		/**
		 * Sets the loop flag at once but defers the view work to the UI thread; a null path posts
		 * nothing.
		 */
		private void PlayList(final Uri path, boolean loop) {
			_loop = loop;
			if (path != null) {

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						doplay(path);
					}
				});
			}
		}

		/**
		 * Centres the spinner in the rectangle. For example, left 202, width 386 and a measured
		 * width of 50 give leftMargin 202 + 193 - 25 = 370. The method then stops current
		 * playback, sizes the view to the rectangle and sets the URI; playback begins in
		 * onPrepared.
		 */
		private void doplay(Uri path) {
			paramsforloading = new RelativeLayout.LayoutParams(50, 50);
			paramsforloading.leftMargin = _left + _width / 2
					- _bar.getMeasuredWidth() / 2;
			paramsforloading.topMargin = _top + _height / 2
					- _bar.getMeasuredHeight() / 2;
			_bar.setLayoutParams(paramsforloading);
			_bar.setVisibility(View.VISIBLE);
			_bar.bringToFront();
			_bar.requestLayout();
			paramsforview = new RelativeLayout.LayoutParams(_width, _height);
			paramsforview.leftMargin = _left;
			paramsforview.topMargin = _top;
			_video.stopPlayback();
			_video.setLayoutParams(paramsforview);
			_video.setVisibility(View.VISIBLE);
			_video.setVideoURI(path);
		}

		@JavascriptInterface
		public void Stop() {
			mHandler.post(new Runnable() {
				public void run() {
					_video.setVisibility(View.GONE);
					_video.stopPlayback();

				}
			});

		}

		/**
		 * With looping, the index moves on and wraps past the end: with 3 URLs, index 2 becomes 3,
		 * which is out of range, so it becomes 0. The spinner shows until the next onPrepared.
		 * Without looping, the player leaves fullscreen and hides both views.
		 */
		@Override
		public synchronized void onCompletion(MediaPlayer mp) {
			mp.reset();
			if (_loop) {
				currentindex++;
				currentindex = (Urls.size() > currentindex) ? currentindex : 0;
				_video.setVideoURI(Urls.get(currentindex));
				_bar.setVisibility(View.VISIBLE);
			} else {
				exitfullscreen();
				_video.setVisibility(View.GONE);
				_bar.setVisibility(View.GONE);
			}
		}

		/**
		 * Uses the same wrap-around as onCompletion, and returns true to mark the error as
		 * handled. Without looping it leaves fullscreen and returns false, leaving the error to
		 * VideoView's default handling.
		 */
		@Override
		public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
			boolean ret = false;
			mp.reset();
			if (_loop) {
				currentindex++;
				currentindex = (Urls.size() > currentindex) ? currentindex : 0;
				_video.setLayoutParams(paramsforview);
				_video.setVideoURI(Urls.get(currentindex));
				ret = true;
			}else{
				exitfullscreen();
			}
			return ret;
		}

		/**
		 * Hides the spinner, starts playback and stores the source size, then fits the video into
		 * the windowed rectangle.
		 */
		@Override
		public void onPrepared(MediaPlayer mp) {
			_bar.setVisibility(View.INVISIBLE);
			mp.start();
			_videoh = mp.getVideoHeight();
			_videow = mp.getVideoWidth();
			adjustposition(_videoh, _videow, _left, _top, _width, _height);
		}
		
		/**
		 * Letterboxes the video by filling the limiting dimension and centring along the other.
		 * For example, a 1920x1080 video (ratio 1.78) in a 386x395 rectangle (ratio 0.98) takes
		 * the else branch: w = 386, h = (int)(386 / 1.78) = 217 and offsety = (395 - 217) / 2 =
		 * 89. The video layer window gets the same rectangle as the view.
		 */
		private void adjustposition(final float videoH, final float videoW, int relative_left,int relative_top,float surface_w,float surface_h){
			final float videoratio = videoW / videoH;
			final float surfaceratio = surface_w/surface_h;
			float w = 0, h = 0;
			float offsetx = 0, offsety = 0;
			if(surfaceratio>videoratio){
				h = surface_h;
				w = (int)(videoratio * h);
				offsetx = (surface_w - w)/2;
			}else{
				w=surface_w;
				h=(int)(w / videoratio);
				offsety = (surface_h - h)/2;
			}
			RelativeLayout.LayoutParams adjust = new RelativeLayout.LayoutParams(
					(int) w, (int) h);
			adjust.leftMargin =  (int)(relative_left + offsetx);
			adjust.topMargin =  (int)(relative_top + offsety);
			_video.setLayoutParams(adjust);
			_video.requestLayout();
			
            VideoLayerUtils.setVideoWindow((int)(relative_left + offsetx),(int)(relative_top + offsety),(int)w,(int)h);
			
		}
	}

}
