/*
 * Helpers for external storage: they locate an app directory under the storage root and read a
 * whole file into a string.
 */
package ru.briberia.android.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtils {
    public static boolean isSDCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Returns null when storage is not mounted, when the root is unavailable, or when the
     * subdirectory cannot be created.
     */
    public static File getSafeExternalDir() {
        if (!isSDCardAvailable()) {
            return null;
        }

        final File dir = Environment.getExternalStorageDirectory();

        if (dir == null) {
            return null;
        }

        final File subDir = new File(dir + "/data/Podslushano");

        if (!subDir.exists()) {
            if (!subDir.mkdirs()) {
                return null;
            }
        }

        return subDir;
    }

    public static String readDataFile(File src) throws IOException {
        RandomAccessFile f = new RandomAccessFile(src, "r");

        byte[] data = new byte[(int) f.length()];
        f.readFully(data);
        f.close();

        // Decodes the bytes with the platform default charset.
        return new String(data);
    }
}
