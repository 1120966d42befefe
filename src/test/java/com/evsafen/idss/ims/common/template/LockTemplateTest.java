/*
 * Runs LockTemplate against a real Redis through JedisClient. buildLockParam supplies the key,
 * owner value, expiry and whether to delete the key afterwards. The stored value has the form
 * "<expiry millis>##<owner>". lockSucc runs when the lock is won, and lockFail receives the
 * current holder's owner part. A raw Jedis connection reads the TTL, and each test instance uses
 * its own random key.
 */
package com.evsafen.idss.ims.common.template;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.evsafen.common.metrics.Metrics;
import com.evsafen.idss.ims.common.exception.CheckParamException;
import com.evsafen.idss.ims.common.lock.LockParam;
import com.evsafen.wcommon.redis.JedisClient;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

import redis.clients.jedis.Jedis;

@SpringBootTest
class LockTemplateTest {

    @Autowired
    private JedisClient jedisClient;
    @Value("${redis.host}")
    private String redisHost;
    @Value("${redis.port}")
    private int redisPort;

    private final String key = "lock-test-" + UUID.randomUUID();
    /**
     * Set by lockSucc so tests can tell whether the guarded work ran.
     */
    private boolean worked;

    private LockTemplate<String> template(LockParam param) {
        return new LockTemplate<String>() {
            @Override
            protected LockParam buildLockParam() {
                return param;
            }

            @Override
            protected String lockSucc() {
                worked = true;
                return "done";
            }

            @Override
            protected String lockFail(String lockValue) {
                return "held by " + lockValue;
            }
        };
    }

    private LockParam param(int seconds, boolean delete) {
        return LockParam.builder().key(key).value("me").expiredSeconds(seconds).deleteLockAfterExecution(delete).build();
    }

    @Test
    void lockRunsTheWorkAndIsReleasedOrLeft() {
        assertThat(template(param(30, true)).execute(jedisClient)).isEqualTo("done");
        assertThat(worked).isTrue();
        // With deleteLockAfterExecution set, the key is gone once the work returns.
        assertThat(jedisClient.get(key)).isNull();

        assertThat(template(param(30, false)).execute(jedisClient)).isEqualTo("done");
        // Without deletion the key stays with owner "me" and a TTL within the 30-second expiry.
        assertThat(jedisClient.get(key)).endsWith("##me");
        try (Jedis jedis = new Jedis(redisHost, redisPort)) {
            assertThat(jedis.ttl(key)).isBetween(1L, 30L);
        }
        jedisClient.del(key);
    }

    @Test
    void heldLockFailsAndExpiredLockIsTakenOver() {
        // Seeds a lock that expires in 60 seconds with owner "order#7". The template must fail,
        // pass that owner to lockFail, and not run the work.
        jedisClient.setnx(key, (System.currentTimeMillis() + 60_000) + "##order#7");
        assertThat(template(param(30, true)).execute(jedisClient)).isEqualTo("held by order#7");
        assertThat(worked).isFalse();

        // Rewrites the lock with an expiry one second in the past, so the template treats it as
        // stale, takes it over, runs the work and deletes it.
        jedisClient.getSet(key, (System.currentTimeMillis() - 1_000) + "##other");
        assertThat(template(param(30, true)).execute(jedisClient)).isEqualTo("done");
        assertThat(worked).isTrue();
        assertThat(jedisClient.get(key)).isNull();
    }

    @Test
    void workOutlastingTheLockLeavesTheNextHoldersLock() {
        // The outer template holds a 1-second lock, then sleeps 1.1 seconds so the lock expires.
        // The inner template acquires the same key as "me" and keeps it. The outer release
        // afterwards must not delete the new holder's lock, so the key still ends with "##me".
        LockTemplate<String> slow = new LockTemplate<String>() {
            @Override
            protected LockParam buildLockParam() {
                return param(1, true);
            }

            @Override
            protected String lockSucc() {
                try {
                    Thread.sleep(1_100);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return template(param(30, false)).execute(jedisClient);
            }

            @Override
            protected String lockFail(String lockValue) {
                return "held by " + lockValue;
            }
        };
        assertThat(slow.execute(jedisClient)).isEqualTo("done");
        assertThat(jedisClient.get(key)).endsWith("##me");
        jedisClient.del(key);
    }

    @Test
    void reusedInstanceRetriesWhenTheLockVanishes() {
        // Every other setnx reports the key as held without writing anything. The template then
        // finds no stored lock and must retry to succeed.
        JedisClient vanishing = new JedisClient(redisHost, redisPort) {
            private boolean held;

            @Override
            public Long setnx(String k, String v) {
                held = !held;
                return held ? 0L : super.setnx(k, v);
            }
        };
        LockTemplate<String> reused = template(param(30, true));
        // Three runs on one instance show that state left from one execute does not break the
        // next.
        for (int i = 0; i < 3; i++) {
            assertThat(reused.execute(vanishing)).isEqualTo("done");
        }
    }

    @Test
    void badParamsAreRefused() {
        long before = Metrics.registry().counter("E_Biz_lock_template_param_error").getCount();
        // Refused parameters: expiry 0, expiry 86401 seconds, missing value, and missing key. Each
        // throws CheckParamException and adds one to the error counter, for a total of 4.
        for (LockParam bad : new LockParam[] {param(0, true), param(86401, true),
                LockParam.builder().key(key).expiredSeconds(5).build(), LockParam.builder().value("v").expiredSeconds(5).build()}) {
            assertThatThrownBy(() -> template(bad).execute(jedisClient)).isInstanceOf(CheckParamException.class);
        }
        assertThat(Metrics.registry().counter("E_Biz_lock_template_param_error").getCount()).isEqualTo(before + 4);
        // No refused run wrote the key.
        assertThat(jedisClient.get(key)).isNull();
    }
}
