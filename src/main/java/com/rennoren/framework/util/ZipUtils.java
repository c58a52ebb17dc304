/*
 * Extracts a zip archive one entry at a time into a directory, creating folders as needed. Each
 * file is streamed through one shared 8 KB buffer. The archive stream is closed even when
 * extraction throws.
 */
package com.rennoren.framework.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * zip解压
 */
public class ZipUtils {

    /**
     * 把zipPath解压到outPath目录，已有的同名文件会被覆盖
     */
    public static void unZipFolder(String zipPath, String outPath) throws Exception {
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File file = new File(outPath, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Creates parent folders even when the archive has no separate directory
                    // entries.
                    file.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        int len;
                        // zis.read returns -1 at the end of the current entry, not of the whole
                        // archive, so this loop copies exactly one file.
                        while ((len = zis.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        // Closed in finally so a failed write does not leave the file handle open.
                        out.close();
                    }
                }
            }
        } finally {
            zis.close();
        }
    }

}
