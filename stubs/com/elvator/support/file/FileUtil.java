/*
 * Stand-in for the cloud-sync SDK's file helper: writes a text file.
 */
package com.elvator.support.file;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class FileUtil {
	/**
	 * Writes content as UTF-8, replacing the file; false when it could not be written.
	 */
	public static boolean writeContent(String path, String content) {
		try {
			OutputStream out = new FileOutputStream(path);
			try {
				out.write(content.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
