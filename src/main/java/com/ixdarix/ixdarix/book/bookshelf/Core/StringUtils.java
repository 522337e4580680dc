/*
 * Reads a whole stream into a String.
 */
package com.ixdarix.ixdarix.book.bookshelf.Core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringUtils {

	/**
	 * Reads the stream to its end as UTF-8 text and closes it.
	 */
	public static String ConvertStreamToString(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// Invalid UTF-8 bytes become replacement characters instead of throwing.
			return out.toString("UTF-8");
		} finally {
			// The stream is closed even when a read fails.
			is.close();
		}
	}
}
