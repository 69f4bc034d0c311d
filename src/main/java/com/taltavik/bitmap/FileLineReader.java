/*
 * Reads an internal text file line by line, optionally in a named charset, returning each line
 * with "\n" appended and null at end of file.
 */
package com.taltavik.bitmap;

import com.badlogic.gdx.Gdx;
import lombok.SneakyThrows;

import java.io.BufferedReader;

public class FileLineReader extends LineSource {

    private BufferedReader reader;

    public FileLineReader(String filePath) {
        reader = new BufferedReader(Gdx.files.internal(filePath).reader());
    }

    public FileLineReader(String filePath, String encoding) {
        reader = new BufferedReader(Gdx.files.internal(filePath).reader(encoding));
    }

    /**
     * Lombok's SneakyThrows lets an IOException escape unchecked.
     */
    @Override
    @SneakyThrows
    public String readLine() {
        String s = reader.readLine();
        if (s != null) {
            s += "\n";
        }
        return s;
    }

    @Override
    @SneakyThrows
    public void close() {
        reader.close();
    }
}
