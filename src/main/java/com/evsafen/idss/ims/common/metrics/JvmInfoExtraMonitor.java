/*
 * Registers one gauge per Thread.State when the bean starts, each recounting the live JVM threads
 * in that state whenever it is read. Any failure during registration is logged and swallowed, so
 * the bean is still created.
 */
package com.evsafen.idss.ims.common.metrics;

import com.evsafen.common.metrics.Metrics;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;

import javax.annotation.PostConstruct;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

@Component
@Slf4j
public class JvmInfoExtraMonitor {
    @PostConstruct
    public void initThread() {
        try {
            log.info("初始化JvmInfoExtraMonitor");
            ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
            //采集线程数
            for (Thread.State state : Thread.State.values()) {
                String name = "JVM_Thread_" + state.name() + "_Count";
                // Each gauge name holds its state, e.g. JVM_Thread_BLOCKED_Count. The lambda
                // captures the bean and the state, so no count is cached between reads.
                Metrics.gauge(name, () -> calcCount(threadMXBean, state)).get();
            }
        } catch (Throwable e) {
            log.error("初始化JvmInfoExtraMonitor失败 ", e);
        }

    }

    private double calcCount(ThreadMXBean threadMXBean, Thread.State state) {
        long[] allThreadIds = threadMXBean.getAllThreadIds();
        // Integer.MAX_VALUE as the depth asks for every thread's full stack trace on each read.
        ThreadInfo[] threadInfoList = threadMXBean.getThreadInfo(allThreadIds, Integer.MAX_VALUE);
        int count = 0;
        for (ThreadInfo threadInfo : threadInfoList) {
            // 已结束的线程对应的ThreadInfo为null
            if (threadInfo != null && threadInfo.getThreadState() == state) {
                count++;
            }
        }
        return count;
    }
}
