// Stand-in for the platform's fd.trace.Tracer (outside code that cannot be had): a per-thread trace
// whose id is kept in the MDC under "wtraceid" while it is current.
package com.evsafen.fd.trace;

import java.util.UUID;

import org.slf4j.MDC;

public final class Tracer implements AutoCloseable {

    private static final String MDC_KEY = "wtraceid";
    private static final ThreadLocal<Tracer> CURRENT = new ThreadLocal<>();

    private final String traceId;
    private final Tracer previous;

    private Tracer(String traceId, Tracer previous) {
        this.traceId = traceId;
        this.previous = previous;
    }

    /**
     * The tracer current on this thread, or null.
     */
    public static Tracer currentTracer() {
        return CURRENT.get();
    }

    /**
     * Makes a tracer current on this thread: the parent's trace continues, or a new one starts
     * when there is no parent.
     */
    public static Tracer startTracer(Tracer parent) {
        String traceId = parent != null ? parent.traceId : UUID.randomUUID().toString().replace("-", "");
        Tracer tracer = new Tracer(traceId, CURRENT.get());
        CURRENT.set(tracer);
        MDC.put(MDC_KEY, traceId);
        return tracer;
    }

    public String getTraceId() {
        return traceId;
    }

    /**
     * Gives the thread back the tracer that was current before this one started.
     */
    @Override
    public void close() {
        if (previous == null) {
            CURRENT.remove();
            MDC.remove(MDC_KEY);
        } else {
            CURRENT.set(previous);
            MDC.put(MDC_KEY, previous.traceId);
        }
    }
}
