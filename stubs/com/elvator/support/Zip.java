/*
 * Stand-in for the cloud-sync SDK's zip helper: packs files into one archive.
 */
package com.elvator.support;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class Zip {
	/**
	 * Each file goes in under its own name; folders and a null array are skipped.
	 */
	public static void zipFiles(File[] files, File zipFile) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			for (File file : files == null ? new File[0] : files) {
				if (!file.isFile()) {
					continue;
				}
				out.putNextEntry(new ZipEntry(file.getName()));
				Files.copy(file.toPath(), out);
				out.closeEntry();
			}
		} finally {
			out.close();
		}
	}
}
