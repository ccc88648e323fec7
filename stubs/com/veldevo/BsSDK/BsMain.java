/*
 * Stand-in for the maker's game engine SDK (com.veldevo.BsSDK), which is not available:
 * the engine's activity base, with the few members the game calls.
 */
package com.veldevo.BsSDK;

import android.app.Activity;
import android.os.Bundle;

public abstract class BsMain extends Activity {
	/** The running activity, for BsFile's resources. */
	static Activity current;

	protected void doCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		current = this;
	}

	/** Shows the engine's view and gives it the focus, so that keys reach it. */
	public void setCurrent(BsCanvas canvas) {
		setContentView(canvas);
		canvas.setFocusable(true);
		canvas.setFocusableInTouchMode(true);
		canvas.requestFocus();
	}

	public abstract String getDeviceID();

	public abstract String getSubscriberID();

	public abstract String getPlatform();
}
