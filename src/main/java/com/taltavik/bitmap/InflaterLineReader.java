/*
 * Streams an internal file through a java.util.zip Inflater, decodes the inflated bytes as UTF-8
 * and hands out text one line at a time. readLine calls fill until pending holds a newline or
 * becomes null. Each fill inflates up to bufferSize bytes and appends the decoded characters to
 * pending. Bytes of a UTF-8 sequence split across two inflate calls wait in carry until the rest
 * arrives.
 */
package com.taltavik.bitmap;

import com.badlogic.gdx.Gdx;
import lombok.SneakyThrows;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.zip.Inflater;

public class InflaterLineReader extends LineSource {

    final int bufferSize;
    private InputStream stream;
    Inflater inflater;
    String pending;
    private final CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
            .onMalformedInput(CodingErrorAction.REPLACE)
            .onUnmappableCharacter(CodingErrorAction.REPLACE);
    /**
     * Undecoded tail bytes from the previous fill; starts empty.
     */
    private ByteBuffer carry = ByteBuffer.allocate(0);

    @SneakyThrows
    public InflaterLineReader(String filePath) {
        bufferSize = 1000;
        inflater = new Inflater();
        pending = "";
        stream = Gdx.files.internal(filePath).read();
        // The first 15 bytes of the file are read and discarded before inflation starts.
        stream.read(new byte[15]);
    }

    @SneakyThrows
    private void fill(InputStream is) {
        if (!inflater.finished()) {
            if (inflater.needsInput()) {
                byte[] buffer = new byte[bufferSize];
                int read = is.read(buffer);
                if (read < 0) {
                    throw new EOFException("Unexpected end of deflate stream");
                }
                inflater.setInput(buffer, 0, read);
            }

            byte[] output = new byte[bufferSize];
            int len = inflater.inflate(output);
            ByteBuffer in = ByteBuffer.allocate(carry.remaining() + len);
            in.put(carry).put(output, 0, len).flip();
            CharBuffer out = CharBuffer.allocate(in.remaining());
            // UTF-8 never yields more chars than bytes, so out sized to in.remaining() is large
            // enough; bytes left unread stay in in and become carry.
            decoder.decode(in, out, false);
            out.flip();
            pending = pending + out.toString();
            carry = in;

        } else {
            // Once inflation is done, whitespace-only leftover ends the stream with null;
            // otherwise a "\n" is added so the final unterminated line can be returned.
            if (pending.trim().equals("")) {
                // Pending exhausted
                pending = null;
            } else {
                pending = pending + "\n";
            }
        }
    }

    @Override
    public String readLine() {
        while (pending != null && pending.indexOf('\n') == -1) {
            fill(stream);
        }

        String result;

        if (pending == null) {
            result = null;
        } else {
            // Example: pending "ab\ncd" returns "ab\n" and leaves "cd", which a later call returns
            // as "cd\n" once inflation has finished.
            result = pending.substring(0, pending.indexOf('\n'));
            pending = pending.substring(pending.indexOf('\n') + 1);
            if (result != null) {
                result += "\n";
            }
        }

        return result;
    }

    @Override
    @SneakyThrows
    public void close() {
        stream.close();
    }


}
