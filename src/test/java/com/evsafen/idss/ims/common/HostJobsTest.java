/*
 * Checks the library's task and message support in a full Spring context. It covers bean names
 * from @Task and @MQ, which scheduled jobs TaskTemplate runs or refuses, and what it counts in
 * metrics. It also checks that a published event is handled on another thread under the
 * publisher's trace, with no trace left behind when a listener fails.
 */
package com.evsafen.idss.ims.common;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.evsafen.common.metrics.Metrics;
import com.evsafen.fd.schedule.WScheduleJobContext;
import com.evsafen.fd.trace.Tracer;
import com.evsafen.idss.ims.common.annotation.lang.MQ;
import com.evsafen.idss.ims.common.annotation.lang.Task;
import com.evsafen.idss.ims.common.event.AsyncApplicationListener;
import com.evsafen.idss.ims.common.event.CommonEventPublisher;
import com.evsafen.idss.ims.common.exception.BusinessException;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;

@SpringBootTest
class HostJobsTest {

    @Autowired
    private ApplicationContext context;
    @Autowired
    private DemoJobs jobs;
    @Autowired
    private CommonEventPublisher publisher;

    @Test
    void taskAndMqClassesAreBeans() {
        // @Task takes its bean name from the annotation value; @MQ leaves the default
        // decapitalized class name.
        assertThat(context.getBeanNamesForAnnotation(Task.class)).containsExactly("demoJobs");
        assertThat(context.getBeanNamesForAnnotation(MQ.class)).containsExactly("demoEvents");
    }

    @Test
    void scheduledJobsFollowTheNamingRule() {
        WScheduleJobContext.run(Collections.emptyMap(), jobs::autoSync);
        // manualFix with no parameters is refused, while the same job with day=1 runs.
        assertThatThrownBy(() -> WScheduleJobContext.run(Collections.emptyMap(), jobs::manualFix))
                .isInstanceOf(BusinessException.class).hasMessageContaining("手工任务必须有调用参数");
        WScheduleJobContext.run(Collections.singletonMap("day", "1"), jobs::manualFix);

        // The failure counter is read first because earlier runs in the same JVM may already have
        // raised it; the rejection must add exactly one.
        long failed = Metrics.registry().counter("E_Biz_WScheduleJob{jobName=nightly}").getCount();
        assertThatThrownBy(() -> WScheduleJobContext.run(Collections.emptyMap(), jobs::nightly))
                .isInstanceOf(BusinessException.class).hasMessageContaining("任务命名不合法");
        assertThat(Metrics.registry().counter("E_Biz_WScheduleJob{jobName=nightly}").getCount()).isEqualTo(failed + 1);
        assertThatThrownBy(() -> WScheduleJobContext.run(Collections.emptyMap(), jobs::unannotated))
                .isInstanceOf(BusinessException.class);

        // Only the accepted runs reached process, in call order.
        assertThat(jobs.ran).containsExactly("autoSync", "manualFix {day=1}");
        assertThat(Metrics.registry().timer("T_Biz_WScheduleJob_autoSync").getCount()).isPositive();
    }

    @Test
    void eventIsHandledOnAnotherThreadUnderThePublishersTrace() throws Exception {
        DemoEvents.Done event;
        String traceId;
        // The trace id is captured while the tracer is open; the listener must report that same id
        // from a thread other than this one.
        try (Tracer tracer = Tracer.startTracer(null)) {
            traceId = tracer.getTraceId();
            event = new DemoEvents.Done(this);
            publisher.publish(event);
        }
        String handled = event.handled.get(5, TimeUnit.SECONDS);
        assertThat(handled).endsWith(" " + traceId).doesNotStartWith(Thread.currentThread().getName() + " ");

        AsyncApplicationListener<DemoEvents.Done> failing = new AsyncApplicationListener<DemoEvents.Done>() {
            @Override
            public void process(DemoEvents.Done done) {
                throw new IllegalStateException("failed");
            }
        };
        // Called directly on the test thread, a failing listener rethrows its exception and still
        // leaves no current tracer or MDC trace id on that thread.
        assertThatThrownBy(() -> failing.onApplicationEvent(event)).isInstanceOf(IllegalStateException.class);
        assertThat(Tracer.currentTracer()).isNull();
        assertThat(MDC.get("wtraceid")).isNull();
    }
}
