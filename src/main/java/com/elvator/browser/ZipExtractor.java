/*
 * Unpacks every file entry of a zip stream under extractDir, creating parent folders as needed and
 * copying each entry through one 16 KB buffer. An entry whose canonical path falls outside the
 * canonical extractDir makes it throw IOException, and entries written before that stay on disk.
 * Directory entries are skipped, because folders come from the file paths. It returns true when
 * every entry is done and closes neither stream.
 */
package com.elvator.browser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipExtractor {
    public static boolean extract(InputStream inputStream, String extractDir)
            throws IOException {
        byte[] buffer = new byte[16384];
        int bytesRead;
        ZipInputStream zipInput = new ZipInputStream(inputStream);
        String basePath = new File(extractDir).getCanonicalPath();
        // A trailing separator stops a sibling such as /data/outX from passing the prefix test for
        // /data/out.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        for (ZipEntry nextEntry = zipInput.getNextEntry(); nextEntry != null; nextEntry = zipInput
                .getNextEntry()) {
            if (!nextEntry.isDirectory()) {
                String name = nextEntry.getName();
                // This is plain concatenation, so a separator must end extractDir. For example,
                // "/data/out/" + "a/b.txt" resolves to /data/out/a/b.txt.
                String fullPath = new File(extractDir + name)
                        .getCanonicalPath();
                if (!fullPath.startsWith(basePath)) {
                    throw new IOException("Zip entry outside of target directory: " + name);
                }
                // The canonical path is split at its last '/' into folder and file name.
                String fileName = fullPath.substring(fullPath
                        .lastIndexOf("/") + 1);
                String folder = fullPath.substring(0,
                        fullPath.lastIndexOf("/"));
                new File(folder).mkdirs();
                File file = new File(folder, fileName);
                file.createNewFile();
                FileOutputStream output = new FileOutputStream(file);
                try {
                    // Each entry is read until read returns 0 or less, and the output is closed
                    // even when a write fails.
                    while ((bytesRead = zipInput.read(buffer)) > 0) {
                        output.write(buffer, 0, bytesRead);
                    }
                } finally {
                    output.close();
                }
            }
        }
        return true;
    }
}
