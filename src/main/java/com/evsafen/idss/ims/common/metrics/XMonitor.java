/*
 * Static facade over Metrics that prefixes business counters with M_Biz_, error counters with
 * E_Biz_ and timers with T_Biz_, then routes every overload to doCountMetric or doTimerMetric.
 * Overloads without a count add 1, and those without a tag record an untagged metric. Timing takes
 * two calls: time returns a context that the caller later passes to stop.
 */
package com.evsafen.idss.ims.common.metrics;

import com.evsafen.common.metrics.Metrics;
import com.evsafen.common.metrics.metric.Timer;

import org.apache.commons.lang3.StringUtils;

/***
 * 业务监控
 */
public class XMonitor {

    public static final String METER_PREFIX = "M_Biz_";
    public static final String ERROR_PREFIX = "E_Biz_";
    public static final String TIME_PREFIX = "T_Biz_";

    public static void countBizMetric(String monitorName) {
        doCountMetric(METER_PREFIX, monitorName, null, null, 1);
    }

    public static void countBizMetric(String monitorName, Integer count) {
        doCountMetric(METER_PREFIX, monitorName, null, null, count);
    }


    public static void countBizMetric(String monitorName, String tag, String tagValue) {
        doCountMetric(METER_PREFIX, monitorName, tag, tagValue, 1);
    }

    public static void countBizMetric(String monitorName, String tag, String tagValue, Integer count) {
        doCountMetric(METER_PREFIX, monitorName, tag, tagValue, count);
    }

    public static void countErrorMetric(String monitorName) {
        doCountMetric(ERROR_PREFIX, monitorName, null, null, 1);
    }

    public static void countErrorMetric(String monitorName, Integer count) {
        doCountMetric(ERROR_PREFIX, monitorName, null, null, count);
    }

    public static void countErrorMetric(String monitorName, String tag, String tagValue) {
        doCountMetric(ERROR_PREFIX, monitorName, tag, tagValue, 1);
    }

    public static void countErrorMetric(String monitorName, String tag, String tagValue, Integer count) {
        doCountMetric(ERROR_PREFIX, monitorName, tag, tagValue, count);
    }

    /**
     * The caller must keep the returned context and hand it to stop; passing a null context to
     * stop throws NullPointerException.
     */
    public static Timer.Context time(String monitorName) {
        return doTimerMetric(TIME_PREFIX, monitorName, null, null);
    }

    public static Timer.Context time(String monitorName, String tag, String tagValue) {
        return doTimerMetric(TIME_PREFIX, monitorName, tag, tagValue);
    }

    public static void stop(Timer.Context context) {
        context.stop();
    }

    /**
     * A tag is attached only when both tag and tagValue are non-blank, so countBizMetric("order",
     * "type", "") increments the untagged M_Biz_order by 1. The same name with and without a tag
     * takes different branches.
     */
    private static void doCountMetric(String perfix, String monitorName, String tag, String tagValue, Integer count) {
        if (StringUtils.isNotBlank(tag) && StringUtils.isNotBlank(tagValue)) {
            Metrics.counter(perfix + monitorName).tag(tag, tagValue).reset(true).get().inc(count);
        } else {
            Metrics.counter(perfix + monitorName).reset(true).get().inc(count);
        }
    }

    /**
     * Applies the same non-blank rule for tags as doCountMetric.
     */
    private static Timer.Context doTimerMetric(String perfix, String monitorName, String tag, String tagValue) {
        if (StringUtils.isNotBlank(tag) && StringUtils.isNotBlank(tagValue)) {
            return Metrics.timer(perfix + monitorName).tag(tag, tagValue).get().time();
        } else {
            return Metrics.timer(perfix + monitorName).get().time();
        }
    }


}
