/*
 * Spring application event base that captures the current thread's Tracer when the event is built,
 * so listeners running on other threads can resume that trace.
 */
package com.evsafen.idss.ims.common.event;

import com.evsafen.fd.trace.Tracer;

import org.springframework.context.ApplicationEvent;

public class AbstractApplicationEvent extends ApplicationEvent {

    private Tracer tracer;

    public AbstractApplicationEvent(Object source) {
        super(source);
        this.tracer = Tracer.currentTracer();
    }

    public Tracer getTracer() {
        return tracer;
    }
}
