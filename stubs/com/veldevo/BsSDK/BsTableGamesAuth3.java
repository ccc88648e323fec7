/*
 * Stand-in for the maker's sign-in service (com.veldevo.BsSDK), which is not rebuilt: nobody is
 * signed in.
 */
package com.veldevo.BsSDK;

public class BsTableGamesAuth3 {
	private static final BsTableGamesAuth3 self = new BsTableGamesAuth3();

	public static BsTableGamesAuth3 get() {
		return self;
	}

	public String getUID() {
		return "";
	}

	public String getUserID() {
		return "";
	}

	public int getCarrierID() {
		return 0;
	}

	/** Cancels a pending sign-in; with nobody signing in there is none. */
	public void cancel() {
	}
}
