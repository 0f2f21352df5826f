/*
 * Copies one file's bytes to another path in 1 KB chunks, creating or overwriting the destination,
 * and closes both streams even when a read or write throws.
 */
package com.melvovio.app.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	public static boolean copyFile(File fileSource, File fileDest) throws IOException {
		// Identical absolute paths return early because opening the output stream would truncate
		// the source before it is read.
		if (fileSource.getAbsolutePath().toString().equals(fileDest.getAbsolutePath().toString()))
			return true;

		InputStream in = new FileInputStream(fileSource);
		try {
			OutputStream out = new FileOutputStream(fileDest);
			try {
				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}

		return true;
	}

}
