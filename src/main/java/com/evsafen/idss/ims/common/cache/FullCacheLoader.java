/*
 * Supplies the complete map that FullCache swaps in on every reload.
 */
package com.evsafen.idss.ims.common.cache;

import java.util.Map;

public interface FullCacheLoader<K, T> {

    /**
     * 返回一个map对象 K -> T
     */
    Map<K, T> loadAll();
}
