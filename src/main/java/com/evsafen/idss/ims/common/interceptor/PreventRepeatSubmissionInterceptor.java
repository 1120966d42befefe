/*
 * Rejects a repeated call to a handler annotated with RepeatSubmission by claiming a Redis key
 * built from the request's uuid parameter before the handler runs. preHandle reads the parameter,
 * prefixes it through buildLockKey and calls lock, which uses setnx so only the first request for
 * a given key succeeds. Any exception from lock is logged, counted as a failure metric and
 * rethrown as a repeat-submission status error. The key is never deleted by this class, so a uuid
 * can be used again only after the one-hour expiry passes.
 */
package com.evsafen.idss.ims.common.interceptor;

import com.evsafen.common.exception.StatusCodeException;
import com.evsafen.idss.ims.common.agile.BizPreconditions;
import com.evsafen.idss.ims.common.annotation.RepeatSubmission;
import com.evsafen.idss.ims.common.constant.ErrorStatus;
import com.evsafen.idss.ims.common.exception.LockException;
import com.evsafen.idss.ims.common.metrics.XMonitor;
import com.evsafen.wcommon.redis.JedisClient;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 *  对 @RepeatSubmission 标注的API实现防重复提交功能
 *  请求参数必须包含 uuid 字段
 */
public class PreventRepeatSubmissionInterceptor implements HandlerInterceptor {

    private static final Logger log = LoggerFactory.getLogger(PreventRepeatSubmissionInterceptor.class);

    @Resource
    private JedisClient jedisClient;

    private static final String LOCK_KEY_PREFIX = "PRS-";
    private static final String PREVENT_REPEAT_REQ_KEY = "uuid";
    private static final int EXPIRED_HOURS = 1;
    private static final int SETNX_SUCC_STATUS = 1;

    private static final String PREVENT_REPEAT_SUBMISSION_LOCK_FAIL = "prevent_repeat_submission_lock_fail";
    private static final String PREVENT_REPEAT_SUBMISSION_LOCK_SUCC = "prevent_repeat_submission_lock_succ";

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {

        final HandlerMethod handlerMethod = (HandlerMethod) handler;

        final RepeatSubmission rs = handlerMethod.getMethodAnnotation(RepeatSubmission.class);
        final String methodName = handlerMethod.getMethod().getName();

        // 如果打上了防重复提交注解则进行防重复处理
        if (rs != null) {

            String uuid = request.getParameter(PREVENT_REPEAT_REQ_KEY);
            BizPreconditions.notEmpty(uuid, methodName + "() 请求参数没有找到UUID");
            // For example, uuid abc gives the Redis key PRS-abc.
            uuid = buildLockKey(uuid);

            log.info("发现防重复提交标记, 开始加锁, method: {}, uuid: {}", methodName, uuid);

            // Because Exception is caught, a Redis error inside lock reaches the client the same
            // way as a genuine duplicate, as REPEAT_SUBMIT_ERROR.
            try {

                lock(uuid);

                XMonitor.countBizMetric(PREVENT_REPEAT_SUBMISSION_LOCK_SUCC);

            } catch (Exception e) {

                log.error("加锁失败! uuid: {}", uuid, e);

                XMonitor.countErrorMetric(PREVENT_REPEAT_SUBMISSION_LOCK_FAIL);

                throw new StatusCodeException(ErrorStatus.Comm.REPEAT_SUBMIT_ERROR);
            }
        }

        return true;
    }

    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) throws Exception {
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {
    }

    private void lock(String uuid) {

        // The stored value is the absolute expiry in epoch milliseconds, e.g. now plus 3,600,000
        // for EXPIRED_HOURS = 1; it is only read back for the failure log.
        long expiredTs = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(EXPIRED_HOURS);

        // setnx writes only when the key is absent, returning 1 for the first caller and 0 when an
        // earlier request already holds the key.
        Long result = jedisClient.setnx(uuid, expiredTs + "");

        if (result == SETNX_SUCC_STATUS) {
            // Without this TTL the key would stay forever and the uuid could never be submitted
            // again; one hour converts to 3600 seconds.
            jedisClient.expire(uuid, (int) TimeUnit.HOURS.toSeconds(EXPIRED_HOURS));
            log.info("加锁成功, uuid: {}, expiredTime: {}", uuid, new Date(expiredTs));
            return;
        }

        // Reached only when the key already exists; the stored timestamp is turned into a readable
        // date purely for the warning, and the null check covers a key that expired between the
        // two calls.
        String value = jedisClient.get(uuid);
        if (value != null) {
            value = new Date(Long.valueOf(value)).toString();
        }

        log.warn("加锁失败, uuid: {}, 获取已存在锁的过期时间：{}", uuid, value);

        // preHandle catches this and converts it into REPEAT_SUBMIT_ERROR.
        throw new LockException("加锁失败, uuid: " + uuid);

    }

    private String buildLockKey(String uuid) {
        return LOCK_KEY_PREFIX + uuid;
    }

}
