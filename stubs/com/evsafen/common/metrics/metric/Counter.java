// Stand-in for the platform's common.metrics.metric.Counter (outside code that cannot be had): a
// Dropwizard counter.
package com.evsafen.common.metrics.metric;

public class Counter {

    private final com.codahale.metrics.Counter counter;

    public Counter(com.codahale.metrics.Counter counter) {
        this.counter = counter;
    }

    public void inc() {
        counter.inc();
    }

    public void inc(long n) {
        counter.inc(n);
    }
}
