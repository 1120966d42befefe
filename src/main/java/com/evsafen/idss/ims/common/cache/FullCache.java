/*
 * Holds a whole key-to-value map in memory and replaces it at a fixed delay with a fresh map
 * pulled from a FullCacheLoader. Instances come only from the builder, and the private constructor
 * validates the name, the interval and the loader. startAutoReload must run before any lookup:
 * until then fullCache is null, so get, getListByKeys and getAll would throw. Each reload swaps a
 * volatile map reference instead of filling a map in place, so readers see either the old map or
 * the new one. A single-thread scheduled executor named by threadFactoryName drives the reloads.
 */
package com.evsafen.idss.ims.common.cache;

import com.google.common.collect.Lists;
import com.evsafen.common.concurrent.ManagedExecutors;
import com.evsafen.idss.ims.common.metrics.XMonitor;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FullCache<K, T> implements Cache<K, T> {

    private static final Logger log = LoggerFactory.getLogger(FullCache.class);
    /**
     * The reload interval is counted in this unit.
     */
    private TimeUnit unit = TimeUnit.SECONDS;

    private ScheduledExecutorService reloadSchedule;
    private FullCacheLoader<K, T> loader;
    private String threadFactoryName;
    private long delayReloadSeconds;
    /**
     * The reload thread and the caller of startAutoReload write this field; any thread may read
     * it, and volatile makes each new map visible to them.
     */
    private volatile Map<K, T> fullCache;

    /**
     * This flag makes sure the executor is created once, however many times start is called.
     */
    private AtomicBoolean started = new AtomicBoolean(false);
    /**
     * This metric name is counted on each failed scheduled reload.
     */
    private static final String SCHEDULE_FULL_CACHE_LOAD_FAIL = "schedule_full_cache_load_fail";

    private FullCache() {
    }

    private FullCache(String threadFactoryName, long delayReloadSeconds, FullCacheLoader<K, T> loader) {
        // The constructor rejects an empty name, a non-positive interval or a null loader. It
        // throws Error, which is not an Exception, so catch (Exception) blocks do not catch it.
        if (StringUtils.isEmpty(threadFactoryName) || delayReloadSeconds <= 0 || loader == null) {
            log.warn("构造cache失败! threadFactoryName: {}, delayReloadSeconds: {}, loader: {}", threadFactoryName, delayReloadSeconds, loader);
            throw new Error("构造FullCache失败! ");
        } else {
            this.threadFactoryName = threadFactoryName;
            this.delayReloadSeconds = delayReloadSeconds;
            this.loader = loader;
        }
    }

    public static <K, T> FullCacheBuilder<K, T> builder() {
        return new FullCacheBuilder<K, T>();
    }

    /**
     * 加载缓存信息
     */
    private void executeReloadCache() {
        log.info("reload cache start! threadName: {}", threadFactoryName);
        // The loader's map is stored as returned. A null map throws at size() before the
        // assignment, so the previous map stays in place.
        Map<K, T> map = loader.loadAll();
        log.info("加载cache大小: {}条", map.size());
        this.fullCache = map;
        log.info("reload cache done! threadName: {}", threadFactoryName);
    }

    private void reloadCache() {
        // Scheduled failures are caught here because an uncaught exception from a
        // scheduleWithFixedDelay task cancels all its later runs.
        try {
            executeReloadCache();
        } catch (Exception e) {
            log.error("{}: load cache schedule failed!", threadFactoryName, e);
            XMonitor.countErrorMetric(SCHEDULE_FULL_CACHE_LOAD_FAIL);
        }
    }

    @Override
    public void startAutoReload() {
        // Only the first caller wins the compareAndSet; later calls just log an error.
        if (started.compareAndSet(false, true)) {
            reloadSchedule = ManagedExecutors.newScheduledThreadPool(1, threadFactoryName);
            // With delayReloadSeconds of 60, the first scheduled run comes 60 s after start and
            // each later run comes 60 s after the previous one finishes. The initial load below
            // calls executeReloadCache directly, so a loader failure at startup reaches the
            // caller.
            reloadSchedule.scheduleWithFixedDelay(this::reloadCache, delayReloadSeconds, delayReloadSeconds, unit);
            // 首次定时刷新前先同步加载一次
            executeReloadCache();
            log.info("启动缓存{}成功! 缓存刷新间隔{}秒!", threadFactoryName, delayReloadSeconds);
        } else {
            log.error("cache实例启动出现重复调用, {}", threadFactoryName);
        }
    }

    @Override
    public void shutdownReloadSchedule() {
        // This is valid only after startAutoReload has set reloadSchedule. shutdown lets a running
        // reload finish but starts no new ones.
        reloadSchedule.shutdown();
    }

    @Override
    public T get(K key) {
        return fullCache.get(key);
    }

    @Override
    public Iterable<T> getListByKeys(Set<K> keys) {
        // The list is presized to the key count; it may end up shorter because illegal keys and
        // missing values are skipped.
        List<T> list = Lists.newArrayListWithCapacity(keys.size());
        for (K key : keys) {
            if (!isLegalKey(key)) {
                continue;
            }
            T value = get(key);
            if (value != null) {
                list.add(value);
            }
        }
        return list;
    }

    @Override
    public Iterable<T> getAll() {
        // The values are copied into a new list, so the caller gets a snapshot of the current map.
        return fullCache.entrySet().stream().map(Map.Entry::getValue).collect(Collectors.toList());
    }

    /**
     * Null keys, Integer or Long zero and empty strings count as no key. For example, 0L is
     * skipped while 5L is looked up. Zero of other numeric types, such as Short, passes.
     */
    public boolean isLegalKey(K key) {
        if (key == null) {
            return false;
        }

        if (key instanceof Integer && (Integer) key == 0) {
            return false;
        }

        if (key instanceof Long && (Long) key == 0) {
            return false;
        }

        if (key instanceof String && StringUtils.isEmpty((String) key)) {
            return false;
        }

        return true;
    }


    /**
     * The builder collects the name and interval; build supplies the loader.
     */
    public static class FullCacheBuilder<K, T> {

        private String threadFactoryName;
        private long reloadDelaySeconds;

        private FullCacheBuilder() {
        }

        public FullCacheBuilder threadFactoryName(String threadFactoryName) {
            this.threadFactoryName = threadFactoryName;
            return this;
        }

        public FullCacheBuilder reloadDelaySeconds(long reloadDelaySeconds) {
            this.reloadDelaySeconds = reloadDelaySeconds;
            return this;
        }

        /**
         * Validation happens in the constructor, so a builder whose interval was never set (0)
         * fails here with an Error.
         */
        public FullCache<K, T> build(FullCacheLoader<K, T> loader) {
            return new FullCache<K, T>(threadFactoryName, reloadDelaySeconds, loader);
        }
    }
}
