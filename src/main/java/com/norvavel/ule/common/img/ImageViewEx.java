/*
 * Shows a remote image in an ImageView, with the noneimg placeholder and a background
 * AnimationDrawable visible while an ImageTask fetches it. SetRemoteImgUrl records the URL and
 * type. loadImage queues one task only while the view is shown, the list is not scrolling and no
 * load is in flight. The result returns through Imagehandler, which applies it only if it still
 * matches the current URL. Detaching stops the animation and drops the held drawables.
 */
package com.norvavel.ule.common.img;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.norvavel.ule.ott.ui.web.R;

/**
 * 封装了ImageView的控件，可以自定义背景，默认显示图片和自定义图片的显示、
 */
public class ImageViewEx extends ImageView implements AbsListView.OnScrollListener
 {
	/**
	 * Empty means nothing to load; SetRemoteImgUrl compares against it so an unchanged URL does
	 * not reset the image.
	 */
	private String imgurl = "";

	private int imgtype;

	private Drawable img = null;

	private AnimationDrawable ani = null;

	private boolean show = false;
	
	private boolean isloading=false;
	
	private boolean isscroll=false;

	GestureDetector gst = null;
	
	private int noneimg;

	public ImageViewEx(Context context) {
		super(context);

	}

	/**
	 * 构造
	 * 
	 * @param context
	 * @param noneimge
	 * @param backani
	 */
	public ImageViewEx(Context context,int noneimge,int backani) {
		super(context);
		this.setBackgroundResource(backani);
		noneimg = noneimge;
	}

	public ImageViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Reads an integer attribute named noneimg in the ule namespace, falling back to
		// R.drawable.none_60_60 when it is absent.
		noneimg= attrs.getAttributeIntValue("ule", "noneimg", R.drawable.none_60_60);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		show = true;
		
		// Every draw retries loadImage, and the isloading flag keeps repeated draws from queuing
		// duplicate tasks.
		loadImage();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		show = true;
		loadImage();
	}

	@Override
	protected void onDetachedFromWindow() {
		show = false;
		reset();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDisplayHint(int hint) {
		super.onDisplayHint(hint);
	}

	public void reset() {
		isloading=false;
		stopLoading();
		relasesrc();
	}

	public void relasesrc() {
		img = null;
		ani = null;
	}

	public void SetRemoteImgUrl(String imageUrl, int type) {
		// A blank URL leaves both the image and the stored URL unchanged; only loadImage runs
		// again.
		if (imageUrl.trim().length() == 0) {
		}
		else if (!imgurl.equals(imageUrl)) {
			imgurl = imageUrl;
			imgtype = type;
			isloading=false;
			this.setImageResource(noneimg);
		}
		loadImage();
	}

	public void SetRemoteImgUrl(String imageUrl, int type, int localreplacement) {
		if (imageUrl.trim().length() == 0) {
			// The caller's local drawable is shown, but imgurl keeps its previous value, which
			// loadImage still uses.
			this.setImageResource(localreplacement);
		}
		else if (!imgurl.equals(imageUrl)) {
			imgurl = imageUrl;
			imgtype = type;
			isloading=false;
			this.setImageResource(noneimg);
		}
		loadImage();
	}

	private void showLoading() {
		if (ani == null) {
			try {
				ani = (AnimationDrawable) this.getBackground();
			} catch (Exception e) {
				ani = null;
			}

		}

		if (ani != null) {
			if (!ani.isRunning()) {
				this.setImageResource(noneimg);
				ani.start();
			}
		}
	}

	private void stopLoading() {
		if (ani != null) {
			if (ani.isRunning())
			{
				ani.stop();
			}
		}
	}

	private Handler Imagehandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ImageTask temptask = (ImageTask) msg.obj;
			if (temptask != null) {
				// Results for an older URL, or arriving while the view is hidden, are dropped so a
				// recycled row never shows a stale image.
				if (temptask.OrgImageURL.equals(imgurl) && show)
				{
					img = temptask.drawable;
					showpic(null);
				}
			} else {
			    ImageViewEx.this.setImageResource(noneimg);
				reset();
			}
		}
	};

	private void loadImage() {
		if (imgurl != null && !"".equals(imgurl))
		{
			try
			{
				if(show&&!isscroll&&(!isloading)){
					this.showLoading();
					ImageTask.AddImagTask(imgurl, imgtype, this, 0,Imagehandler);
					isloading=true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				img = null;
			}
		}
	}

	private void showpic(Canvas canvas) {
		stopLoading();
		this.setImageDrawable(img);
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When this view is registered as a list's scroll listener, any non-idle state pauses
		// loading, and returning to idle starts the deferred request.
		isscroll=scrollState!=AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
		loadImage();
	}

}
