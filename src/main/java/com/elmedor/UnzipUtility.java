/*
 * Extracts every entry of a zip archive under a destination directory, one entry at a time from a
 * single ZipInputStream. Directory entries are created as they come, and each file entry is
 * streamed out through a 4 KB buffer. The archive stream is closed even when a write fails.
 */
package com.elmedor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip archive, such as exe/default.zip into web/.
 */
public class UnzipUtility {

    public void unzip(String zipFilePath, String destDirectory) throws IOException {
        File destDir = new File(destDirectory);
        ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFilePath));
        try {
            ZipEntry entry;
            while ((entry = zipIn.getNextEntry()) != null) {
                File file = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // A file entry may come before its directory entry or without one, so its
                    // parent folders are made before the file is opened.
                    file.getParentFile().mkdirs();
                    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
                    try {
                        byte[] buffer = new byte[4096];
                        int read;
                        // read returns -1 at the end of the current entry, not of the archive, so
                        // this loop copies exactly one file.
                        while ((read = zipIn.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    } finally {
                        out.close();
                    }
                }
                // Closing the entry moves the stream past any unread data before getNextEntry is
                // called.
                zipIn.closeEntry();
            }
        } finally {
            zipIn.close();
        }
    }
}
