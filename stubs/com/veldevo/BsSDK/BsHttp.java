/*
 * Stand-in for the maker's game engine SDK (com.veldevo.BsSDK): its HTTP helper. The SDK's cipher
 * is unknown; stringEncryption gives a one-way SHA-256 hex of the string instead.
 */
package com.veldevo.BsSDK;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BsHttp {
	private static final BsHttp self = new BsHttp();

	public static BsHttp get() {
		return self;
	}

	public String stringEncryption(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Cancels the SDK's own requests; the stand-in sends none, so none are pending. */
	public void cancel() {
	}
}
