/*
 * Base for business templates that time a call, turn each kind of failure into a
 * StatusCodeException carrying an error status, and count it under several metric keys.
 * initMonitorKey must run first: it takes the caller's simple class and method names from the
 * stack and builds the counter, timer and request keys that every handler and the subclasses'
 * timers read. Each on* handler logs, bumps three counters (per class tagged by method, per
 * request key, and global tagged by request key), then throws, which is what stops the subclass
 * flow after a failure. The keys are instance fields rewritten on each run.
 */
package com.evsafen.idss.ims.common.template;

import com.evsafen.api.pojo.Status;
import com.evsafen.common.exception.StatusCodeException;
import com.evsafen.common.metrics.Metrics;
import com.evsafen.idss.ims.common.exception.BusinessCheckException;
import com.evsafen.idss.ims.common.exception.BusinessException;
import com.evsafen.idss.ims.common.exception.CheckParamException;
import com.evsafen.idss.ims.common.metrics.XMonitor;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 业务模板行为方式： <ol>
 * <li>重要的逻辑为耗时统计(TIMER) & 统计(COUNTER)</li>
 * <li>异常封装成错误码给调用方</li>
 * </ol>
 * 
 * @param <T>
 *            返回值类型
 */
public abstract class AbstractBizTemplate<T> {

    private static final Logger log = LoggerFactory
        .getLogger(AbstractBizTemplate.class);

    private static final String BIZ_TEMPLATE = "BizTemplate";

    private static final String FAIL_PARAM = "_fail_check_param";

    private static final String FAIL_BIZ = "_fail_biz";

    private static final String FAIL_ERROR = "_fail_error";

    private static final String NPE = "NPE";

    /**
     * Tag name paired with a method name or request key on the tagged counters and timers.
     */
    private static final String TAG = "methodName";
    
    /**
     * 类名称
     */
    private String className;

    /**
     * 方法名称
     */
    private String methodName;

    /**
     * class监控timer Key
     */
    private String classMetricTimerKey;

    /**
     * class监控counter Key
     */
    private String classMetricCounterKey;

    /**
     * 接口监控Key
     */
    private String requestMonitorKey;

    /**
     * 参数校验方法
     */
    protected abstract void checkParams() throws CheckParamException;

    /**
     * 初始化监控KEY, 用于时间统计, 异常统计
     */
    protected void initMonitorKey() {
        // 监控key初始化
        try {
            // Index 0 is getStackTrace, 1 is initMonitorKey, 2 is the subclass's execute and 3 is
            // whoever called execute, so the keys name that caller; this holds only while execute
            // calls this method directly.
            StackTraceElement[] array = Thread.currentThread().getStackTrace();
            if (array.length > 2) {
                StackTraceElement stack = array[3];
                String className = stack.getClassName();
                className = className.substring(className.lastIndexOf(".") + 1);
                this.methodName = stack.getMethodName();
                this.className = className;
            }
        } catch (Throwable e) {
            log.error("initKey error:{}", e.getMessage(), e);
            Metrics.counter("init_monitor_key_fail_error").delta().get().inc();
        }
        if (StringUtils.isBlank(this.className)) {
            this.className = "UnknownClassName";
        }
        if (StringUtils.isBlank(this.methodName)) {
            this.methodName = "UnknownMethodName";
        }

        // For a caller OrderService.create this yields OrderService_count, OrderService_time and
        // OrderService.create.
        this.classMetricCounterKey = this.className + "_count";
        this.classMetricTimerKey = this.className + "_time";
        this.requestMonitorKey = this.className + "." + this.methodName;
    }
    
    /**
     * 全局业务监控Key
     * 
     * @return 全局业务监控Key
     */
    protected String getBizMonitorKey() {
        // Subclasses use this only for the global timer; the error counters use BIZ_TEMPLATE
        // directly, so overriding this renames the timer alone.
        return BIZ_TEMPLATE;
    }

    /**
     * 参数校验异常处理
     * 
     * @param e
     *            参数校验异常
     */
    protected void onCheckParam(CheckParamException e) {
        log.error("BIZ执行业务逻辑-参数校验异常,requestMonitorKey={}",
            this.requestMonitorKey, e);
        XMonitor.countErrorMetric(this.classMetricCounterKey, TAG,
            this.methodName + FAIL_PARAM);
        XMonitor.countErrorMetric(this.requestMonitorKey + FAIL_PARAM);

        // 全局统计监控
        XMonitor.countErrorMetric(BIZ_TEMPLATE + FAIL_PARAM, TAG,
            this.requestMonitorKey);

        // A blank exception message is replaced by a default text so the status never carries an
        // empty message.
        String errMsg = StringUtils.isBlank(e.getMessage()) ? "参数校验异常!" : e
            .getMessage();

        // The original exception becomes the cause, and its error code is kept in the status.
        throw new StatusCodeException(e, Status.error(e.getErrorCode(), errMsg));
    }

    /**
     * 业务逻辑异常处理
     * 
     * @param e
     *            业务异常
     */
    protected void onBizException(BusinessException e) {
        log.error("BIZ执行业务逻辑-业务异常,BizException,monitoryKey={}",
            this.requestMonitorKey, e);
        XMonitor.countErrorMetric(this.classMetricCounterKey, TAG,
            this.methodName + FAIL_BIZ);
        XMonitor.countErrorMetric(this.requestMonitorKey + FAIL_BIZ);

        // 全局统计监控
        XMonitor.countErrorMetric(BIZ_TEMPLATE + FAIL_BIZ, TAG,
            this.requestMonitorKey);
        throw new StatusCodeException(e, Status.error(e.getErrorCode(),
            e.getMessage()));
    }

    /**
     * 业务逻辑校验异常处理
     * 
     * @param e
     *            业务校验异常
     */
    protected void onBusinessCheckException(BusinessCheckException e) {
        log.error("BIZ执行业务逻辑-业务校验异常, BusinessCheckException, monitoryKey={}",
            this.requestMonitorKey, e);
        XMonitor.countErrorMetric(this.classMetricCounterKey, TAG,
            this.methodName + FAIL_BIZ);
        XMonitor.countErrorMetric(this.requestMonitorKey + FAIL_BIZ);

        // 全局统计监控
        XMonitor.countErrorMetric(BIZ_TEMPLATE + FAIL_BIZ, TAG,
            this.requestMonitorKey);
        // Unlike the other handlers, only the code and message are carried; the original exception
        // is not attached as the cause.
        throw new StatusCodeException(Status.error(e.getErrorCode(),
            e.getMessage()));
    }

    /**
     * 依赖服务异常处理
     * 
     * @param e
     *            依赖服务异常
     */
    protected void onStatusCodeException(StatusCodeException e) {
        log.error("BIZ执行业务逻辑-依赖服务异常,StatusCodeException,monitoryKey={}",
            this.requestMonitorKey, e);
        // counter
        XMonitor.countErrorMetric(this.classMetricCounterKey, TAG,
            this.methodName + FAIL_BIZ);
        // Counted under the same _fail_biz keys as business exceptions, then the same exception is
        // rethrown unchanged.
        XMonitor.countErrorMetric(this.requestMonitorKey + FAIL_BIZ);
        // 全局统计监控
        XMonitor.countErrorMetric(BIZ_TEMPLATE + FAIL_BIZ, TAG,
            this.requestMonitorKey);
        // 往外抛出异常给调用方
        throw e;
    }

    /**
     * 其它异常处理
     * 
     * @param e
     *            异常
     */
    protected void onError(Throwable e) {
        // A NullPointerException gets one extra counter under NPE before the general error
        // counters.
        if (e instanceof NullPointerException) {
            XMonitor.countErrorMetric(NPE, TAG, this.requestMonitorKey);
        }
        log.error("BIZ执行业务逻辑-系统异常,requestMonitorKey={}", this.requestMonitorKey, e);
        XMonitor.countErrorMetric(this.classMetricCounterKey, TAG,
            this.methodName + FAIL_ERROR);
        XMonitor.countErrorMetric(this.requestMonitorKey + FAIL_ERROR);
        XMonitor.countErrorMetric(BIZ_TEMPLATE + FAIL_ERROR, TAG,
            this.requestMonitorKey);
        // The status text names only the exception type, for example 系统异常！( IllegalStateException
        // ), and no error code is passed.
        throw new StatusCodeException(e, Status.error("系统异常！( "
            + e.getClass().getSimpleName() + " )"));
    }

    /**
     * 获取监控TAG
     */
    protected static String getTAG() {
        return TAG;
    }

    /**
     * 获取方法名称
     * 
     * @return methodName
     */
    public String getMethodName() {
        return methodName;
    }
    
    /**
     * 获取classMetricTimerKey
     * 
     * @return classMetricTimerKey
     */
    protected String getClassMetricTimerKey() {
        return classMetricTimerKey;
    }

    /**
     * 获取requestMonitorKey
     * 
     * @return the requestMonitorKey
     */
    protected String getRequestMonitorKey() {
        return requestMonitorKey;
    }
}
