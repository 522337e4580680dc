/*
 * Writes and reads whole files by name in the app's private files folder through the given
 * Context. Errors are printed and swallowed: a failed write is silent, and a failed read yields
 * what was read.
 */
package com.ixdarix.ixdarix.tools;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps whole files in the app's private files folder, such as the last reply of each list, read
 * back when a request fails.
 */
public class FileManager {

	/**
	 * Created lazily under the class lock; it keeps no Context, so every call takes one.
	 */
	private static FileManager instance;

	public static synchronized FileManager getInstance() {
		if (instance == null) {
			instance = new FileManager();
		}
		return instance;
	}

	/** Replaces the file's content with data. */
	public void writeFile(String fileName, byte[] data, Context context) {
		try {
			// MODE_PRIVATE overwrites any earlier content instead of appending.
			FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			out.write(data);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The file's content, or an empty array when it cannot be read (never written, say). */
	public byte[] readFile(String fileName, Context context) {
		// Filled as the file is read, so a read that fails midway returns the bytes read up to
		// then.
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try {
			FileInputStream in = context.openFileInput(fileName);
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				data.write(buffer, 0, count);
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data.toByteArray();
	}
}
