package com.veldevo.kiracle;

import android.app.Activity;
import android.content.Intent;

/**
 * Holds the activity for the sign-in and billing SDK and gives that SDK its texts.
 */
public class NewUserAuthManager {
	private static final NewUserAuthManager self = new NewUserAuthManager();

	private Activity m_activity;

	public static NewUserAuthManager get() {
		return self;
	}

	public void initialize(Activity activity) {
		m_activity = activity;
		NewUserAuthConfig.initialize(activity);
	}

	public void onDestroy() {
		m_activity = null;
	}

	/**
	 * True when the result answers a sign-in or purchase request. The game starts none of its own,
	 * so every result goes back to normal handling.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
