/*
 * Declares one callback that takes an int code with a KeyEvent and returns a boolean.
 */
package com.norvavel.ule.ott.ui.web;

import android.view.KeyEvent;

public interface iKeyHandler {
	public boolean onKeyEvent(int event,KeyEvent key);
}
