/*
 * Stores each value in its own file under a folder named ACache in the app's files directory.
 * Strings are kept as UTF-8 text in key.txt, and other values are Java-serialized into a file
 * named just key. The two kinds use different file names, so a value must be read with the getter
 * that matches how it was written. Write failures are printed, and read failures come back as
 * null.
 */
package com.github.lorsavan.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A small key-value store on disk (one file a key under the app's files dir): strings as text,
 * other values serialized. A missing or unreadable key reads as null.
 */
public class ACache {
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        // Creates the folder if it is absent, so each put can open its file directly.
        dir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getFilesDir(), "ACache"));
    }

    /**
     * A String argument selects this overload over the Serializable one because it is the more
     * specific type, so strings always go to the .txt file.
     */
    public void put(String key, String value) {
        try {
            Files.write(new File(dir, key + ".txt").toPath(), value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void put(String key, Serializable value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)))) {
            out.writeObject(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getAsString(String key) {
        File file = new File(dir, key + ".txt");
        try {
            return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        }
    }

    public Object getAsObject(String key) {
        File file = new File(dir, key);
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }
}
