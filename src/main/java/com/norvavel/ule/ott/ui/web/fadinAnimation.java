/*
 * A 500 ms alpha animation tied to one view. It sets that view's own alpha to 1 and its visibility
 * to VISIBLE both when the animation starts and when it ends, so the view is left fully shown
 * whatever from and to values the fade uses.
 */
package com.norvavel.ule.ott.ui.web;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class fadinAnimation extends AlphaAnimation{

	private android.view.View applyto = null;
	private Loading.MediaPlayerJsInterface _player=null;

	public fadinAnimation(float from,float to,View owner,Loading.MediaPlayerJsInterface player) {
		super(from, to);
		applyto = owner;
		_player=player;
		setDuration(500);
		setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				applyto.setAlpha(1);
				applyto.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				applyto.setAlpha(1);
				applyto.setVisibility(View.VISIBLE);
			}
		});

	}
}
