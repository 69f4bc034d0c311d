/*
 * Reads text files and checks for files through libGDX internal file handles, removing one leading
 * slash so that "/a.txt" and "a.txt" name the same asset. readText pulls the stream through
 * readChunk in pieces of up to 1000 bytes and decodes the collected bytes with the platform
 * default charset. Read failures surface unchecked through sneakyThrow.
 */
package com.taltavik.bitmap;

import com.badlogic.gdx.Gdx;
import com.taltavik.debug.DebugManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class FileUtil {

    public static String readText(String path) {
        // Only one slash is stripped, so "//a.txt" becomes "/a.txt".
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        DebugManager.logLevel("Loading..." + path, (short) 64);

        InputStream stream = Gdx.files.internal(path).read();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        while (true) {
            byte[] chunk = readChunk(stream);
            if (chunk == null) {
                return new String(text.toByteArray());
            }
            // Chunks are collected and decoded once at the end. An empty stream returns the empty
            // string.
            text.write(chunk, 0, chunk.length);
        }
    }

    /**
     * Returns an array sized exactly to the bytes read, so the caller can write chunk.length
     * without tracking counts, or null once reading should stop.
     */
    private static byte[] readChunk(InputStream inputStream) {
        try {
            byte[] buffer = new byte[1000];
            int read = inputStream.read(buffer, 0, buffer.length);
            // A read of 0 is handled like end of stream (-1), so it also ends readText.
            if (read == 0 || read == -1) {
                return null;
            }
            byte[] chunk = new byte[read];
            System.arraycopy(buffer, 0, chunk, 0, read);
            return chunk;
        } catch (Throwable e) {
            // sneakyThrow never returns normally; the throw keyword only satisfies the compiler's
            // return check.
            throw sneakyThrow(e);
        }
    }

    public static boolean exists(String path) {
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        return Gdx.files.internal(path).exists();
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
