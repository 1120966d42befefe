/*
 * Holds the settings for one lock, its key, value, expiry in seconds and whether to delete it
 * right after the task; Lombok generates accessors, equals and hashCode, both constructors and a
 * builder.
 */
package com.evsafen.idss.ims.common.lock;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class LockParam {

    /**
     * 锁的key值
     */
    private String key;

    /**
     * 锁的键值
     */
    private String value;

    /**
     * 过期时间(秒)
     */
    private int expiredSeconds;
    /**
     * 任务执行完后马上释放锁，true：任务执行完后立即释放锁，false：会等到锁自动过期后才释放
     */
    private boolean deleteLockAfterExecution;

}
