/*
 * Stand-in for the maker's game engine SDK (com.veldevo.BsSDK): resource files.
 */
package com.veldevo.BsSDK;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

public class BsFile {
	/** Opens the raw resource, a zip, and returns its first entry. */
	public static byte[] loadZipResource(int resId) throws IOException {
		try (InputStream in = BsMain.current.getResources().openRawResource(resId);
				ZipInputStream zip = new ZipInputStream(in)) {
			if (zip.getNextEntry() == null) throw new IOException("empty zip resource " + resId);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = zip.read(buf)) > 0;) out.write(buf, 0, n);
			return out.toByteArray();
		}
	}
}
