package com.evernote.cli;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Names that stand for the start of a command line; kept in a properties file by load and save.
 */
public class Aliases {
    private final Properties table = new Properties();

    public void load(String pathname) throws IOException {
        InputStream in = new FileInputStream(pathname);
        try {
            table.load(in);
        } finally {
            in.close();
        }
    }

    public void save(String pathname) throws IOException {
        OutputStream out = new FileOutputStream(pathname);
        try {
            table.store(out, null);
        } finally {
            out.close();
        }
    }

    public void set(String name, String value) {
        table.setProperty(name, value);
    }

    public void unset(String name) {
        table.remove(name);
    }

    /** The value of the alias with this name, or null. */
    public String get(String name) {
        return table.getProperty(name);
    }
}
