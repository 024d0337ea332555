// Stand-in for the set-top box's video layer (a device that can't be had here): it keeps the
// screen mode and the video window it was last given, so that what is read back is what was set.
package com.amlogic.amlsys;

public class VideoLayerUtils {

	private static int screenMode = 0;

	/** Left, top, width, height of the video window last set. */
	public static int[] window = new int[4];

	public static int getVideoScreenMode() {
		return screenMode;
	}

	public static void setVideoScreenMode(int mode) {
		screenMode = mode;
	}

	public static void setVideoWindow(int left, int top, int width, int height) {
		window = new int[] { left, top, width, height };
	}
}
