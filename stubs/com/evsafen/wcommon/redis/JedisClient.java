// Stand-in for the platform's JedisClient (outside code that cannot be had): Redis commands through
// a JedisPool on a real server; host and port are settings.
package com.evsafen.wcommon.redis;

import java.util.function.Function;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public class JedisClient {

    private final JedisPool pool;

    public JedisClient(String host, int port) {
        this.pool = new JedisPool(host, port);
    }

    public Long setnx(String key, String value) {
        return call(jedis -> jedis.setnx(key, value));
    }

    public Long expire(String key, int seconds) {
        return call(jedis -> jedis.expire(key, seconds));
    }

    public String get(String key) {
        return call(jedis -> jedis.get(key));
    }

    public String getSet(String key, String value) {
        return call(jedis -> jedis.getSet(key, value));
    }

    public Long del(String key) {
        return call(jedis -> jedis.del(key));
    }

    private <R> R call(Function<Jedis, R> command) {
        try (Jedis jedis = pool.getResource()) {
            return command.apply(jedis);
        }
    }
}
