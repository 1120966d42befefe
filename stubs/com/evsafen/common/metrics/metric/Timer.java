// Stand-in for the platform's common.metrics.metric.Timer (outside code that cannot be had): a
// Dropwizard timer; each stop of a context records one duration.
package com.evsafen.common.metrics.metric;

public class Timer {

    private final com.codahale.metrics.Timer timer;

    public Timer(com.codahale.metrics.Timer timer) {
        this.timer = timer;
    }

    public Context time() {
        return new Context(timer.time());
    }

    public static class Context {

        private final com.codahale.metrics.Timer.Context context;

        private Context(com.codahale.metrics.Timer.Context context) {
            this.context = context;
        }

        public void stop() {
            context.stop();
        }
    }
}
