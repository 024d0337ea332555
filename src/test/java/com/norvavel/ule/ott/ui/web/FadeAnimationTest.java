/*
 * Runs fadinAnimation and then fadoutAnimation on one View and checks the visibility and alpha
 * each one leaves behind.
 */
package com.norvavel.ule.ott.ui.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FadeAnimationTest {

	@Test
	public void fadeInShowsTheViewAndFadeOutHidesIt() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		View view = new View(screen);
		view.setVisibility(View.INVISIBLE);
		screen.setContentView(view, new FrameLayout.LayoutParams(100, 100));
		// The fade-in lasts 500 ms, so idling the looper for 700 ms runs it past its end, leaving
		// the view VISIBLE at alpha 1.
		fadinAnimation in = new fadinAnimation(0f, 1f, view, null);
		assertEquals(500, in.getDuration());
		view.startAnimation(in);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals(1f, view.getAlpha(), 0f);

		// The fade-out ends with the view GONE, not INVISIBLE, at alpha 0.
		view.startAnimation(new fadoutAnimation(1f, 0f, view, null));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertEquals(View.GONE, view.getVisibility());
		assertEquals(0f, view.getAlpha(), 0f);
	}
}
