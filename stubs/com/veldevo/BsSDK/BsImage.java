/*
 * Stand-in for the maker's game engine SDK (com.veldevo.BsSDK): a texture. The picture is decoded;
 * the GL device it would go to is not rebuilt, so the texture only gets a new number.
 */
package com.veldevo.BsSDK;

import android.graphics.BitmapFactory;

import java.io.IOException;

public class BsImage {
	private static int lastName = 0;

	private final int name;

	private BsImage() {
		this.name = ++lastName;
	}

	public static BsImage createCompressedTexture(byte[] data, int offset, int length) throws IOException {
		if (BitmapFactory.decodeByteArray(data, offset, length) == null) throw new IOException("not an image");
		return new BsImage();
	}

	/** The texture's number. */
	public int getName() {
		return name;
	}
}
