/*
 * Test event whose future lets the test wait for the asynchronous listener. The listener completes
 * it with its thread name and the wtraceid MDC value, showing which thread handled the event and
 * under which trace.
 */
package com.evsafen.idss.ims.common;

import com.evsafen.idss.ims.common.annotation.lang.MQ;
import com.evsafen.idss.ims.common.event.AbstractApplicationEvent;
import com.evsafen.idss.ims.common.event.AsyncApplicationListener;

import java.util.concurrent.CompletableFuture;

import org.slf4j.MDC;

/**
 * An event and its asynchronous listener, marked as a message handler.
 */
@MQ
public class DemoEvents extends AsyncApplicationListener<DemoEvents.Done> {

    public static class Done extends AbstractApplicationEvent {
        public final CompletableFuture<String> handled = new CompletableFuture<>();

        public Done(Object source) {
            super(source);
        }
    }

    @Override
    public void process(Done event) {
        event.handled.complete(Thread.currentThread().getName() + " " + MDC.get("wtraceid"));
    }
}
