/*
 * Listener base that runs events asynchronously and restores the trace captured in the event
 * around each call to the subclass's process method.
 */
package com.evsafen.idss.ims.common.event;

import com.evsafen.fd.trace.Tracer;

import org.springframework.context.ApplicationListener;
import org.springframework.scheduling.annotation.Async;

@Async
public abstract class AsyncApplicationListener<T extends AbstractApplicationEvent> implements ApplicationListener<T> {

    @Override
    public void onApplicationEvent(T t) {
        // Starts from the event's stored tracer rather than the listener thread's own.
        Tracer tracer = Tracer.startTracer(t.getTracer());
        try {
            process(t);
        } finally {
            // Closing in finally ends the trace even when process throws.
            tracer.close();
        }
    }

    public abstract void process(T t);
}
