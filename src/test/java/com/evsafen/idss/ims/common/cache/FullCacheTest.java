/*
 * Drives FullCache, which holds a whole map produced by a loader and replaces it on a fixed delay.
 * The loader polls a queue of prepared maps, so an empty queue makes it return null. The cache
 * counts that as a failed load and keeps the previous map. The threads queue records which thread
 * ran each load: the first load runs on the caller at startAutoReload, and later loads run on a
 * thread named from threadFactoryName.
 */
package com.evsafen.idss.ims.common.cache;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.evsafen.common.metrics.Metrics;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class FullCacheTest {

    @Test
    void loadsAtStartServesAndReloadsOnSchedule() throws Exception {
        BlockingQueue<Map<Integer, String>> loads = new LinkedBlockingQueue<>();
        loads.add(ImmutableMap.of(1, "a1", 2, "b1"));
        BlockingQueue<String> threads = new LinkedBlockingQueue<>();
        FullCache<Integer, String> cache = FullCache.<Integer, String>builder().threadFactoryName("test-cache")
                .reloadDelaySeconds(1).build(() -> {
                    threads.add(Thread.currentThread().getName());
                    return loads.poll();
                });
        cache.startAutoReload();
        // A second start does not load again. If it did, the next scheduled poll below would see
        // "main" instead of "test-cache-0".
        cache.startAutoReload();
        assertThat(cache.get(1)).isEqualTo("a1");
        // Keys 0 and 9 are absent and are skipped, so only the values for 1 and 2 come back.
        assertThat(cache.getListByKeys(ImmutableSet.of(0, 1, 2, 9))).containsExactly("a1", "b1");
        assertThat(cache.getAll()).containsExactlyInAnyOrder("a1", "b1");
        assertThat(threads.take()).isEqualTo("main");

        long failures = Metrics.registry().counter("E_Biz_schedule_full_cache_load_fail").getCount();
        // The first scheduled reload finds the queue empty and returns null. The failure counter
        // rises by one, and the old "a1" stays served.
        assertThat(threads.poll(3, TimeUnit.SECONDS)).isEqualTo("test-cache-0");
        // The recorded thread name only shows that the loader started; the short sleep lets the
        // cache finish handling the result before it is read.
        Thread.sleep(100);
        assertThat(cache.get(1)).isEqualTo("a1");
        assertThat(Metrics.registry().counter("E_Biz_schedule_full_cache_load_fail").getCount()).isEqualTo(failures + 1);

        // The next load replaces the whole map, so key 2 disappears instead of keeping its old
        // value.
        loads.add(ImmutableMap.of(1, "a2"));
        threads.poll(3, TimeUnit.SECONDS);
        Thread.sleep(100);
        assertThat(cache.get(1)).isEqualTo("a2");
        assertThat(cache.get(2)).isNull();
        cache.shutdownReloadSchedule();
    }

    @Test
    void badSettingsAreRefused() {
        // Omitting either the reload delay or the thread name makes build throw an Error.
        assertThatThrownBy(() -> FullCache.<Integer, String>builder().threadFactoryName("c").build(ImmutableMap::of))
                .isInstanceOf(Error.class);
        assertThatThrownBy(() -> FullCache.<Integer, String>builder().reloadDelaySeconds(1).build(ImmutableMap::of))
                .isInstanceOf(Error.class);
    }
}
