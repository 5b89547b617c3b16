package com.evernote.client.content;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The MD5 hash and UTF-8 byte length of a note's content, read from a Reader by compute().
 */
public final class ContentDigest {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Reader reader;
    private byte[] hash;
    private long length;

    public ContentDigest(Reader reader) {
        this.reader = reader;
    }

    /** Reads the reader to its end and closes it. */
    public void compute() throws IOException, NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        char[] buf = new char[4096];
        long total = 0;
        try {
            int n;
            while ((n = reader.read(buf)) > 0) {
                byte[] bytes = new String(buf, 0, n).getBytes(UTF8);
                md5.update(bytes);
                total += bytes.length;
            }
        } finally {
            reader.close();
        }
        hash = md5.digest();
        length = total;
    }

    public byte[] getHash() {
        return hash;
    }

    public long getLength() {
        return length;
    }
}
