/*
 * VideoView subclass whose only addition is a three-argument constructor that passes context,
 * attributes and style straight to VideoView.
 */
package com.norvavel.ule.ott.ui.web;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class myVideoView extends VideoView {

	public myVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
