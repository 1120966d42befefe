/*
 * Runs a subclass's work under a Redis lock whose stored value is the expiry time in millis, then
 * "##", then the caller's value. execute resets per-call state and counts errors by type.
 * doExecute builds and checks the LockParam and tries SETNX; on success it sets a TTL, runs
 * lockSucc and releases the lock in a finally block. When SETNX fails it reads the stored value: a
 * missing key retries through retryLock, an expired lock is taken over with GETSET, and a live one
 * goes to lockFail. Subclasses supply buildLockParam, lockSucc and lockFail, and buildLockParam is
 * called again at release time.
 */
package com.evsafen.idss.ims.common.template;

import com.evsafen.idss.ims.common.agile.ParamPreconditions;
import com.evsafen.idss.ims.common.exception.CheckParamException;
import com.evsafen.idss.ims.common.exception.LockException;
import com.evsafen.idss.ims.common.lock.LockParam;
import com.evsafen.idss.ims.common.metrics.XMonitor;
import com.evsafen.wcommon.redis.JedisClient;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * redis分布式锁模板
 */
public abstract class LockTemplate<T> {

	private static final Logger log = LoggerFactory.getLogger(LockTemplate.class);

	/**
	 * Set by each execute call and read by every later step. It is held on the instance, so
	 * concurrent execute calls on one instance share it and loopCount.
	 */
	private JedisClient jedisClient;

	/**
	 * Lower bound, in seconds, that checkParam enforces on the lock's expiry.
	 */
	private int minLockExpiredSeconds = 1;
	private int loopCount = 0;

	private static final int MAX_REPEAT_COUNT = 1;// 递归

	private static final int SETNX_SUCC_STATUS = 1;
	private static final String LOCK_VALUE_SEPARATOR = "##";

	private static final String LOCK_TEMPLATE_SETNX_SUCC = "lock_template_setnx_succ";
	private static final String LOCK_TEMPLATE_SETNX_FAIL = "lock_template_setnx_fail";
	private static final String LOCK_TEMPLATE_EXPIRED_SUCC = "lock_template_expired_succ";
	private static final String LOCK_TEMPLATE_LOCK_EXPIRED = "lock_template_lock_expired";
	private static final String LOCK_TEMPLATE_LOCK_UNEXPIRED = "lock_template_lock_unexpired";
	private static final String LOCK_TEMPLATE_GETSET_SUCC = "lock_template_getset_succ";
	private static final String LOCK_TEMPLATE_GETSET_FAIL = "lock_template_getset_fail";
	private static final String LOCK_TEMPLATE_PARAM_ERROR = "lock_template_param_error";
	private static final String LOCK_TEMPLATE_LOCK_ERROR = "lock_template_lock_error";
	private static final String LOCK_TEMPLATE_UNKNOWN_ERROR = "lock_template_unknown_error";

	private static final String LOCK_TEMPLATE_RELEASE_LOCK_SUCC = "lock_template_release_lock_succ";
	private static final String LOCK_TEMPLATE_RELEASE_LOCK_FAIL = "lock_template_release_lock_fail";
	private static final String LOCK_TEMPLATE_RELEASE_LOCK_GET_VALUE_NULL =
			"lock_template_release_lock_get_value_null";

	/**
	 * 锁需要的参数bean
	 * @return
	 */
	protected abstract LockParam buildLockParam();

	/**
	 * 获取锁成功做的业务
	 * 这里面的业务目前允许抛出异常给外层调用方处理
	 * @return
	 */
	protected abstract T lockSucc();

	/**
	 * 获取锁失败做的业务
	 * @return
	 */
	protected abstract T lockFail(String lockValue);

	/**
	 * Each failure is counted under a metric chosen by exception type and then rethrown unchanged.
	 * CheckParamException and LockException are caught before the general Exception so they get
	 * their own counters.
	 */
	public T execute(JedisClient jedisClient) {
		this.jedisClient = jedisClient;
		this.loopCount = 0;

		T result = null;
		try {
			result = doExecute();
		} catch (CheckParamException e) {
			XMonitor.countErrorMetric(LOCK_TEMPLATE_PARAM_ERROR);
			throw e;
		} catch (LockException e) {
			XMonitor.countErrorMetric(LOCK_TEMPLATE_LOCK_ERROR);
			throw e;
		} catch (Exception e) {
			XMonitor.countErrorMetric(LOCK_TEMPLATE_UNKNOWN_ERROR);
			throw e;
		}
		return result;
	}

	private T doExecute() {
		LockParam lockParam = buildLockParam();
		checkParam(lockParam);

		// Built before SETNX so the same string is used both to take the lock and, in
		// wrapperLockSucc, to check ownership at release.
		String currentLockValue = buildLockValue(lockParam);
		// 加锁
		if (jedisClient.setnx(lockParam.getKey(), currentLockValue) == SETNX_SUCC_STATUS) { // 取到锁
			XMonitor.countBizMetric(LOCK_TEMPLATE_SETNX_SUCC);
			return wrapperLockSucc(lockParam, currentLockValue);
		} else {
			XMonitor.countBizMetric(LOCK_TEMPLATE_SETNX_FAIL);
			log.warn("加锁失败, 开始补偿流程！key: {}, value: {}", lockParam.getKey(), lockParam.getValue());
		}

		// 2、未获取到锁--判断锁是否过期，如没有过期，直接返回失败
		String existLockValue = jedisClient.get(lockParam.getKey());
		log.info("获取到redis中的值, existLockValue: {}", existLockValue);

		// 获取到的值如果为空，说明锁已不存在，进入重试
		if (existLockValue == null) {
			return retryLock();
		}

		XMonitor.countBizMetric(LOCK_TEMPLATE_LOCK_UNEXPIRED);
		// Split once on the whole "##": arr[0] is the expiry millis and arr[1] the holder's whole
		// value, '#' included.
		String[] arr = StringUtils.splitByWholeSeparator(existLockValue, LOCK_VALUE_SEPARATOR, 2);
		// Relies on the stored value having the buildLockValue layout; e.g. "5030000##order-1"
		// gives lastLockTime 5030000 and lastValue "order-1".
		long lastLockTime = Long.parseLong(arr[0]);
		String lastValue = arr[1];
		// 锁已过期,尝试通过getSet抢锁
		if (lastLockTime < System.currentTimeMillis()) {
			// 3、获取到的锁时间已经过期----获取旧值，和获取到的最后一次锁值比较，如果一直则跟新值
			String currentNowValue = jedisClient.getSet(lockParam.getKey(), currentLockValue);

			// 2、如两次比较数据相同，维护成功，否则失败
			if (existLockValue.equals(currentNowValue)) {
				// GETSET returned exactly the value read above, so no other client replaced the
				// expired lock in between and this call now owns it.
				XMonitor.countBizMetric(LOCK_TEMPLATE_GETSET_SUCC);
				log.info("通过getSet方式获取到锁. currentNowValue: {}", currentNowValue);
				return wrapperLockSucc(lockParam, currentLockValue);
			}

			// 3、维护不成功，调用失败逻辑
			XMonitor.countBizMetric(LOCK_TEMPLATE_GETSET_FAIL);
			log.warn("通过getSet方式未获取到锁. existLockValue: {},  currentNowValue: {}", existLockValue, currentNowValue);
			// Here lockFail receives the whole value GETSET returned, expiry prefix included,
			// while the unexpired branch passes only the part after "##".
			return lockFail(currentNowValue);
		} else {
			// 4、没有获取到锁,并且锁还未过期,直接返回处理失败
			log.info("锁未过期，返回缓存值, existLockValue: {}", existLockValue);
			// The lock is still live, so the holder's value without the expiry prefix goes to the
			// subclass.
			return lockFail(lastValue);
		}
	}

	private T retryLock() {
		XMonitor.countBizMetric(LOCK_TEMPLATE_LOCK_EXPIRED);
		log.info("锁过期，进入重试.");
		// execute resets loopCount, so each call has its own retry budget (counts 0 and 1, two
		// extra attempts). Past it, LockException is thrown.
		if (loopCount <= MAX_REPEAT_COUNT) {
			loopCount++;
			return doExecute();
		}
		throw new LockException("重试后未获取到锁");
	}

	private T wrapperLockSucc(LockParam lockParam, String lockValue) {
		// 维护锁存活时间
		try {
			// SETNX sets no TTL, so the key gets its expiry here before the business code runs.
			// The finally block releases the lock even when lockSucc throws, and that exception
			// then reaches execute.
			jedisClient.expire(lockParam.getKey(), getExpiredSeconds(lockParam));
			XMonitor.countBizMetric(LOCK_TEMPLATE_EXPIRED_SUCC);
			return lockSucc();
		} finally {
			releaseLock(lockParam.getKey(), lockValue);
		}
	}

	/**
	 * 入参的合法性校验
	 * @param lockParam
	 */
	private void checkParam(LockParam lockParam) {
		ParamPreconditions.notEmpty(lockParam.getKey(), "key不能为空");
		ParamPreconditions.notEmpty(lockParam.getValue(), "value不能为空");
		// Expiry must lie between minLockExpiredSeconds (1) and one day (86400 seconds), both
		// inclusive. Anything else fails here before Redis is touched.
		ParamPreconditions.checkArgument(lockParam.getExpiredSeconds() <= TimeUnit.DAYS.toSeconds(1),
				"redis锁时间不能大于1天");
		ParamPreconditions.checkArgument(lockParam.getExpiredSeconds() >= minLockExpiredSeconds,
				"redis锁时间必须大于" + minLockExpiredSeconds + "秒");
	}

	private int getExpiredSeconds(LockParam lockParam) {
		int expiredSeconds = lockParam.getExpiredSeconds();
		log.info("获取到锁超时时间: {}s", expiredSeconds);
		return expiredSeconds;
	}

	private String buildLockValue(LockParam lockParam) {
		// Expiry time in epoch millis, then "##", then the caller's value; e.g. now 5000000 and 30
		// seconds give "5030000##order-1". The 1000L keeps the multiplication in long.
		return System.currentTimeMillis() + lockParam.getExpiredSeconds() * 1000L
				+ LOCK_VALUE_SEPARATOR + lockParam.getValue();
	}

	/**
	 * 释放锁
	 * @param lockKey
	 * @param lockValue 本次加锁写入的值
	 */
	private void releaseLock(String lockKey, String lockValue) {
		// Calls the subclass's buildLockParam a second time, so the delete flag comes from that
		// fresh LockParam. When the flag is false, the key is left to expire by its TTL.
		if (!this.buildLockParam().isDeleteLockAfterExecution()) {
			log.info("业务执行完后不主动删除锁，key: {}", lockKey);
			return;
		}
		try {
			// 只删除本次加的锁：锁已超时自动删除，或超时后已被他人取得时，不删除，记为0
			Long deletedCount = lockValue.equals(jedisClient.get(lockKey)) ? jedisClient.del(lockKey) : 0L;
			// Zero means the key held another value or was already gone; it is counted as an error
			// metric, and the success metric below is still counted.
			if (deletedCount == 0) {
				XMonitor.countErrorMetric(LOCK_TEMPLATE_RELEASE_LOCK_GET_VALUE_NULL);
			}
			XMonitor.countBizMetric(LOCK_TEMPLATE_RELEASE_LOCK_SUCC);
		} catch (Exception e) {
			// Release errors are logged and counted but not rethrown, so they never replace
			// lockSucc's result or exception.
			log.error("删除锁异常, lockKey: {}", lockKey, e);
			XMonitor.countBizMetric(LOCK_TEMPLATE_RELEASE_LOCK_FAIL);
		}
	}

}
