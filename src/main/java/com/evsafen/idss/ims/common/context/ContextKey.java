/*
 * Keys that name the version and operator values held in a context.
 */
package com.evsafen.idss.ims.common.context;

public enum ContextKey {
    /**
     * 版本号
     */
    VERSION,
    /**
     * 操作人
     */
    OPERATOR
}
