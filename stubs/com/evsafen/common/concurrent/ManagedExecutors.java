// Stand-in for the platform's common.concurrent.ManagedExecutors (outside code that cannot be had):
// scheduled pools of named daemon threads.
package com.evsafen.common.concurrent;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ManagedExecutors {

    public static ScheduledExecutorService newScheduledThreadPool(int corePoolSize, String name) {
        return Executors.newScheduledThreadPool(corePoolSize,
                new ThreadFactoryBuilder().setNameFormat(name + "-%d").setDaemon(true).build());
    }
}
