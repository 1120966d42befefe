/*
 * Checks that XMonitor records into the shared Metrics registry under prefixed names: M_Biz_ for
 * counts, E_Biz_ for errors and T_Biz_ for timers, with one optional tag appended as {key=value}.
 * Also checks that JvmInfoExtraMonitor registers one gauge per thread state. The assertions use
 * absolute counts, so they expect these counter names to be untouched earlier in the same JVM.
 */
package com.evsafen.idss.ims.common.metrics;

import static org.assertj.core.api.Assertions.assertThat;

import com.codahale.metrics.Gauge;
import com.codahale.metrics.MetricRegistry;
import com.evsafen.common.metrics.Metrics;

import org.junit.jupiter.api.Test;

class MonitorTest {

    private final MetricRegistry registry = Metrics.registry();

    @Test
    void countersAndTimersAreRecorded() {
        XMonitor.countBizMetric("orders");
        XMonitor.countBizMetric("orders", 4);
        XMonitor.countBizMetric("orders", "shop", "s1");
        // A blank tag value falls back to the untagged counter. The untagged total is 1 + 4 + 2 =
        // 7, while the s1 tag got only the single call above.
        XMonitor.countBizMetric("orders", "shop", " ", 2);
        XMonitor.countErrorMetric("orders", "shop", "s1", 3);
        assertThat(registry.counter("M_Biz_orders").getCount()).isEqualTo(7);
        assertThat(registry.counter("M_Biz_orders{shop=s1}").getCount()).isEqualTo(1);
        assertThat(registry.counter("E_Biz_orders{shop=s1}").getCount()).isEqualTo(3);

        // time starts a timer and stop records it; each name gains exactly one sample.
        XMonitor.stop(XMonitor.time("orders"));
        XMonitor.stop(XMonitor.time("orders", "shop", "s1"));
        assertThat(registry.timer("T_Biz_orders").getCount()).isEqualTo(1);
        assertThat(registry.timer("T_Biz_orders{shop=s1}").getCount()).isEqualTo(1);
    }

    @Test
    void jvmThreadStateGauges() {
        new JvmInfoExtraMonitor().initThread();
        for (Thread.State state : Thread.State.values()) {
            assertThat(registry.getGauges()).containsKey("JVM_Thread_" + state.name() + "_Count");
        }
        Gauge<?> runnable = registry.getGauges().get("JVM_Thread_RUNNABLE_Count");
        // The test thread itself is running, so the RUNNABLE count is at least 1.
        assertThat(((Number) runnable.getValue()).doubleValue()).isGreaterThanOrEqualTo(1);
    }
}
