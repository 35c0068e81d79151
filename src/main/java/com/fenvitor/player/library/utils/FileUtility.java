/*
 * Reads a whole file into a String in one buffer, logging and returning null on read errors.
 */
package com.fenvitor.player.library.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * File helpers
 */
public class FileUtility {
    private static final String TAG = "FileUtility";

    /**
     * @return the whole file as UTF-8 text, null if it cannot be read
     */
    public static String readTextFile(String path) {
        File file = new File(path);
        // The buffer is sized from the file's length at call time; a missing file has length 0,
        // and opening it then throws an IOException, so the method returns null.
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                // Stops early if the file ends sooner, for example when it shrank; only the bytes
                // actually read are decoded.
                if (n < 0) break;
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "could not read " + path, e);
            return null;
        }
    }
}
