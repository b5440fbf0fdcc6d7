/*
 * Returns an id that stays the same for the app's install: the first call writes a random UUID to
 * a file in the private files dir, and every call reads it back whole.
 */
package com.brisaro.mesic2.pref;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * A random id made on the first call and kept in the app's files.
 */
public class Installation {

	private static final String INSTALLATION = "INSTALLATION";

	/**
	 * synchronized keeps two threads in this process from both creating the file.
	 */
	public synchronized static String id(Context context) {
		File file = new File(context.getFilesDir(), INSTALLATION);
		try {
			if (!file.exists()) {
				FileOutputStream out = new FileOutputStream(file);
				// A UUID string is plain ASCII, so the default charset writes and reads it
				// unchanged.
				out.write(UUID.randomUUID().toString().getBytes());
				out.close();
			}
			RandomAccessFile in = new RandomAccessFile(file, "r");
			byte[] bytes = new byte[(int) in.length()];
			in.readFully(bytes);
			in.close();
			return new String(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
