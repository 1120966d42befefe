// Stand-in for the platform's CachedHttpServletResponseWrapper (outside code that cannot be had):
// what is written goes to the real response and a copy, up to a maximum length, is kept.
package com.evsafen.bach.root.bundles.web.filter.cache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class CachedHttpServletResponseWrapper extends HttpServletResponseWrapper {

    private final int initLen;
    private final int maxLen;
    private CachedOutputStream cachedStream;
    private PrintWriter writer;

    public CachedHttpServletResponseWrapper(HttpServletResponse response, int initLen, int maxLen) {
        super(response);
        this.initLen = initLen;
        this.maxLen = maxLen;
    }

    @Override
    public ServletOutputStream getOutputStream() {
        return stream();
    }

    @Override
    public PrintWriter getWriter() {
        if (writer == null) {
            writer = new PrintWriter(new OutputStreamWriter(stream(), Charset.forName(getCharacterEncoding())));
        }
        return writer;
    }

    @Override
    public void flushBuffer() throws IOException {
        flushStream();
        super.flushBuffer();
    }

    /**
     * Pushes what the writer still holds through to the stream.
     */
    public void flushStream() {
        if (writer != null) {
            writer.flush();
        }
    }

    public CachedOutputStream getCachedStream() {
        flushStream();
        return stream();
    }

    private CachedOutputStream stream() {
        if (cachedStream == null) {
            try {
                cachedStream = new CachedOutputStream(super.getOutputStream(), initLen, maxLen);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return cachedStream;
    }

    /**
     * Writes through to the response and keeps a copy; closing it only flushes the response.
     */
    public static class CachedOutputStream extends ServletOutputStream {

        private final ServletOutputStream target;
        private final ByteArrayOutputStream cache;
        private final int maxLen;

        CachedOutputStream(ServletOutputStream target, int initLen, int maxLen) {
            this.target = target;
            this.cache = new ByteArrayOutputStream(initLen);
            this.maxLen = maxLen;
        }

        @Override
        public void write(int b) throws IOException {
            target.write(b);
            if (cache.size() < maxLen) {
                cache.write(b);
            }
        }

        @Override
        public void write(byte[] bytes, int off, int len) throws IOException {
            target.write(bytes, off, len);
            cache.write(bytes, off, Math.max(0, Math.min(len, maxLen - cache.size())));
        }

        public byte[] getCached() {
            return cache.toByteArray();
        }

        @Override
        public void flush() throws IOException {
            target.flush();
        }

        @Override
        public void close() throws IOException {
            target.flush();
        }

        @Override
        public boolean isReady() {
            return target.isReady();
        }

        @Override
        public void setWriteListener(WriteListener writeListener) {
            target.setWriteListener(writeListener);
        }
    }
}
