/*
 * Contract for a keyed cache with a start and stop lifecycle for periodic reloading, plus single,
 * batch and full lookups.
 */
package com.evsafen.idss.ims.common.cache;

import java.util.Set;

public interface Cache<K, T> {

    void startAutoReload();

    void shutdownReloadSchedule();

    T get(K key);

    Iterable<T> getListByKeys(Set<K> keys);

    Iterable<T> getAll();
}
