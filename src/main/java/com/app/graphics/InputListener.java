/*
 * Callbacks for visibility changes and for key input given as one int.
 */
package com.app.graphics;

public interface InputListener {
	public void onVisibilityChanged(boolean visible);
	public void onKeyAction(int keys);
}
