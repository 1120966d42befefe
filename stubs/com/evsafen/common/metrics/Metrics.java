// Stand-in for the platform's common.metrics.Metrics (outside code that cannot be had): counters,
// timers and gauges recorded in one Dropwizard MetricRegistry, where they can be read.
package com.evsafen.common.metrics;

import com.codahale.metrics.Gauge;
import com.codahale.metrics.MetricRegistry;
import com.evsafen.common.metrics.metric.Counter;
import com.evsafen.common.metrics.metric.Timer;

import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Supplier;

public final class Metrics {

    private static final MetricRegistry REGISTRY = new MetricRegistry();

    private Metrics() {
    }

    /**
     * The registry every metric is recorded in; a tagged metric is kept as name{tag=value,...}.
     */
    public static MetricRegistry registry() {
        return REGISTRY;
    }

    public static Builder<Counter> counter(String name) {
        return new Builder<>(name, key -> new Counter(REGISTRY.counter(key)));
    }

    public static Builder<Timer> timer(String name) {
        return new Builder<>(name, key -> new Timer(REGISTRY.timer(key)));
    }

    public static Builder<Gauge<Number>> gauge(String name, Supplier<Number> supplier) {
        return new Builder<>(name, key -> REGISTRY.gauge(key, () -> supplier::get));
    }

    public static final class Builder<M> {

        private final String name;
        private final Function<String, M> factory;
        private final Map<String, String> tags = new TreeMap<>();

        private Builder(String name, Function<String, M> factory) {
            this.name = name;
            this.factory = factory;
        }

        public Builder<M> tag(String key, String value) {
            tags.put(key, value);
            return this;
        }

        /**
         * How a reporter would report the count; there is no reporter here, so it changes nothing.
         */
        public Builder<M> reset(boolean reset) {
            return this;
        }

        /**
         * Same as reset(true).
         */
        public Builder<M> delta() {
            return reset(true);
        }

        public M get() {
            if (tags.isEmpty()) {
                return factory.apply(name);
            }
            StringBuilder key = new StringBuilder(name).append('{');
            tags.forEach((k, v) -> key.append(k).append('=').append(v).append(','));
            key.setCharAt(key.length() - 1, '}');
            return factory.apply(key.toString());
        }
    }
}
