/*
 * Runs a 500 ms alpha animation on the given view, making it fully visible at start and hiding it
 * at end, whatever alpha range is passed in.
 */
package com.norvavel.ule.ott.ui.web;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class fadoutAnimation extends AlphaAnimation {
	private View applyto=null;
	private Loading.MediaPlayerJsInterface _player=null;
	public fadoutAnimation(float fromAlpha, float toAlpha,View _appy,Loading.MediaPlayerJsInterface player) {
		super(fromAlpha, toAlpha);
		applyto = _appy;
		_player = player;
		setDuration(500);
		setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				// The animation only changes how the view is drawn, so the view's own alpha and
				// visibility are set here to keep it hidden afterwards.
				applyto.setAlpha(0.0f);
				applyto.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				applyto.setAlpha(1.0f);
				applyto.setVisibility(View.VISIBLE);
			}
			
		});
	}

}
