/*
 * Runs a value-returning business call: execute sets the monitor keys from its caller, then
 * doExecute starts three timers, runs checkParams and process, and routes each failure to the
 * matching base-class handler, which throws.
 */
package com.evsafen.idss.ims.common.template;

import com.evsafen.common.exception.StatusCodeException;
import com.evsafen.common.metrics.metric.Timer;
import com.evsafen.idss.ims.common.exception.BusinessCheckException;
import com.evsafen.idss.ims.common.exception.BusinessException;
import com.evsafen.idss.ims.common.exception.CheckParamException;
import com.evsafen.idss.ims.common.metrics.XMonitor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 带返回值的业务模板: <ol>
 *    <li>重要的逻辑为耗时统计(TIMER) & 统计(COUNTER)</li>
 *    <li>异常封装成错误码给调用方</li></ol>
 *
 */
public abstract class BizTemplate<T> extends AbstractBizTemplate<T> {

    private static final Logger log = LoggerFactory.getLogger(BizTemplate.class);
    
    /**
     * 执行参数校验和业务逻辑
     * 
     */
    public T execute() {
        this.initMonitorKey(); //初始化监控key
        return this.doExecute();
    }

    /**
     * 业务实现
     * 
     * @return 业务结果
     * @throws BusinessException
     */
    protected abstract T process() throws BusinessException;
    
    private T doExecute() {
        // The timers start before validation and stop in the finally block, so failed calls are
        // timed too.
        Timer.Context classTimer = XMonitor.time(super.getClassMetricTimerKey(), getTAG(), this.getMethodName());
        Timer.Context monitorTimer = XMonitor.time(this.getRequestMonitorKey());
        Timer.Context bizTimer = XMonitor.time(getBizMonitorKey(), getTAG(), this.getRequestMonitorKey());

        T result = null;
        try {
            try {
                this.checkParams(); // 参数校验
            } catch (CheckParamException e) {
                // The StatusCodeException a handler throws is not caught by the sibling catches;
                // it leaves doExecute after the finally runs, so process is skipped.
                this.onCheckParam(e);
            } catch (Throwable e) { //其它异常
                this.onError(e);
            }

            try {
                result = this.process();
                return result;
            } catch (CheckParamException e) {
                this.onCheckParam(e);
            } catch (BusinessCheckException e) {
                this.onBusinessCheckException(e);
            } catch (BusinessException e) { // 业务异常
                this.onBizException(e);
            } catch (StatusCodeException e) { // 依赖外部服务异常
                this.onStatusCodeException(e);
            } catch (Throwable e) { // 其它异常
                this.onError(e);
            }
        } finally {
            classTimer.stop();
            monitorTimer.stop();
            bizTimer.stop();
        }
        
        // Reached only when an overridden handler returns without throwing; result is then still
        // null.
        return result;
    }
}
