// Stand-in for the platform's CachedInputStream (outside code that cannot be had): reads a request
// body through and keeps a copy of what was read, up to a maximum length.
package com.evsafen.bach.root.bundles.web.filter.cache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;

public class CachedInputStream extends ServletInputStream {

    private final ServletInputStream source;
    private final ByteArrayOutputStream cache;
    private final int maxLen;

    public CachedInputStream(ServletInputStream source, int initLen, int maxLen) {
        this.source = source;
        this.cache = new ByteArrayOutputStream(initLen);
        this.maxLen = maxLen;
    }

    @Override
    public int read() throws IOException {
        int b = source.read();
        if (b != -1 && cache.size() < maxLen) {
            cache.write(b);
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int off, int len) throws IOException {
        int n = source.read(buffer, off, len);
        if (n > 0) {
            cache.write(buffer, off, Math.max(0, Math.min(n, maxLen - cache.size())));
        }
        return n;
    }

    public byte[] getCached() {
        return cache.toByteArray();
    }

    @Override
    public boolean isFinished() {
        return source.isFinished();
    }

    @Override
    public boolean isReady() {
        return source.isReady();
    }

    @Override
    public void setReadListener(ReadListener readListener) {
        source.setReadListener(readListener);
    }

    @Override
    public void close() throws IOException {
        source.close();
    }
}
