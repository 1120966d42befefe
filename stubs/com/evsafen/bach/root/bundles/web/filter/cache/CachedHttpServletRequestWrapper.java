// Stand-in for the platform's CachedHttpServletRequestWrapper (outside code that cannot be had): the
// request body is read through a CachedInputStream, which keeps a copy of it.
package com.evsafen.bach.root.bundles.web.filter.cache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class CachedHttpServletRequestWrapper extends HttpServletRequestWrapper {

    private final int initLen;
    private final int maxLen;
    private CachedInputStream cachedStream;

    public CachedHttpServletRequestWrapper(HttpServletRequest request, int initLen, int maxLen) {
        super(request);
        this.initLen = initLen;
        this.maxLen = maxLen;
    }

    @Override
    public ServletInputStream getInputStream() {
        return getCachedStream();
    }

    @Override
    public BufferedReader getReader() throws IOException {
        String encoding = getCharacterEncoding();
        return new BufferedReader(new InputStreamReader(getCachedStream(),
                encoding != null ? encoding : StandardCharsets.UTF_8.name()));
    }

    public CachedInputStream getCachedStream() {
        if (cachedStream == null) {
            try {
                cachedStream = new CachedInputStream(super.getInputStream(), initLen, maxLen);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return cachedStream;
    }
}
