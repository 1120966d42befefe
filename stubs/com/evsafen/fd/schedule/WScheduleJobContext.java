// Plain stand-in for the platform's job scheduler context (outside code that cannot be had): no
// scheduling; a caller runs a job with given parameters as the current context.
package com.evsafen.fd.schedule;

import com.evsafen.common.io.MapReader;

import java.util.Map;

public final class WScheduleJobContext {

    private static final ThreadLocal<WScheduleJobContext> CURRENT = new ThreadLocal<>();

    private final MapReader<String> parameters;

    private WScheduleJobContext(Map<String, String> parameters) {
        this.parameters = new MapReader<>(parameters);
    }

    /**
     * The context of the job running on this thread, or null.
     */
    public static WScheduleJobContext currentContext() {
        return CURRENT.get();
    }

    public static void run(Map<String, String> parameters, Runnable job) {
        CURRENT.set(new WScheduleJobContext(parameters));
        try {
            job.run();
        } finally {
            CURRENT.remove();
        }
    }

    public MapReader<String> getParameters() {
        return parameters;
    }
}
