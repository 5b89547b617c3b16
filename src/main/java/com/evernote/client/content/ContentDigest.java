/*
 * Streams a Reader through a ContentStream whose inner Writer discards everything, so only the
 * hash and length that ContentStream accumulates remain. Call compute before reading getHash or
 * getLength.
 */
package com.evernote.client.content;

import com.evernote.client.util.ContentStream;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.security.NoSuchAlgorithmException;

/**
 * The MD5 hash and UTF-8 byte length of a note's content, read from a Reader by compute().
 */
public final class ContentDigest {
    private final Reader reader;
    private ContentStream digest;

    public ContentDigest(Reader reader) {
        this.reader = reader;
    }

    /** Reads the reader to its end and closes it. */
    public void compute() throws IOException, NoSuchAlgorithmException {
        // A new ContentStream on each call, so compute may be repeated; digest stays null until
        // the first call.
        digest = new ContentStream(new Writer() {
            public void write(char[] buf, int off, int len) {}
            public void flush() {}
            public void close() {}
        });
        char[] buf = new char[4096];
        try {
            // Stops on a read that returns 0 or -1; the finally closes the reader even if a read
            // or write throws.
            for (int n; (n = reader.read(buf)) > 0; )
                digest.write(buf, 0, n);
        } finally {
            reader.close();
        }
    }

    public byte[] getHash() {
        return digest.getHash();
    }

    public long getLength() {
        return digest.getLength();
    }
}
