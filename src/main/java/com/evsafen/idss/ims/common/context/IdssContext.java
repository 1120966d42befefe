package com.evsafen.idss.ims.common.context;

import com.evsafen.idss.ims.common.exception.BusinessException;

import java.util.EnumMap;
import java.util.Map;

/**
 * Per-thread request values keyed by ContextKey; closeCurrent clears them at the end of a request.
 */
public final class IdssContext {

    private static final ThreadLocal<Map<ContextKey, Object>> CURRENT = ThreadLocal.withInitial(() -> new EnumMap<>(ContextKey.class));

    private IdssContext() {
    }

    public static void putCurrent(ContextKey key, Object value) {
        CURRENT.get().put(key, value);
    }

    /**
     * Null when the key is absent.
     */
    public static Object getFromCurrent(ContextKey key) {
        return getFromCurrent(key, false);
    }

    /**
     * With required true an absent key throws BusinessException; otherwise it gives null.
     */
    public static Object getFromCurrent(ContextKey key, boolean required) {
        Object value = CURRENT.get().get(key);
        if (value == null && required) {
            throw new BusinessException("上下文中没有" + key);
        }
        return value;
    }

    public static void closeCurrent() {
        CURRENT.remove();
    }
}
