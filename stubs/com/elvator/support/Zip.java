/*
 * Stand-in for the cloud-sync SDK's zip helper: packs files into one archive.
 */
package com.elvator.support;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class Zip {
	/**
	 * Each file goes in under its own name; folders and a null array are skipped.
	 */
	public static void zipFiles(File[] files, File zipFile) throws IOException {
		byte[] buffer = new byte[16384];
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			for (File file : files == null ? new File[0] : files) {
				if (!file.isFile()) {
					continue;
				}
				out.putNextEntry(new ZipEntry(file.getName()));
				InputStream in = new FileInputStream(file);
				try {
					int count;
					while ((count = in.read(buffer)) > 0) {
						out.write(buffer, 0, count);
					}
				} finally {
					in.close();
				}
				out.closeEntry();
			}
		} finally {
			out.close();
		}
	}
}
