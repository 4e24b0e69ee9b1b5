/*
 * Copies in 8 KB reads until read returns -1; the finally block closes both streams even when a
 * read or write throws.
 */
package com.s1.lib.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
    /** Copies all of in to out and closes both. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            out.flush();
        } finally {
            in.close();
            out.close();
        }
    }
}
