/*
 * Void counterpart of BizTemplate: execute builds the monitor keys from its caller, then doExecute
 * times checkParams and process under three timers and hands each failure to the base-class
 * handler for its type, which throws to the caller.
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
 * void行为方式: <ol>
 *    <li>重要的逻辑为耗时统计(TIMER)&统计(COUNTER)</li>
 *    <li>异常封装成错误码给调用方</li></ol>
 *
 */
public abstract class BizVoidTemplate extends AbstractBizTemplate {

    private static final Logger log = LoggerFactory.getLogger(BizVoidTemplate.class);
    
    public void execute() {
        // initMonitorKey must be called straight from execute, since it takes the frame two above
        // itself as the caller.
        this.initMonitorKey(); //初始化监控key
        this.doExecute();
    }
    
    protected abstract void process() throws BusinessException;
    
    private void  doExecute() {
        Timer.Context classTimer = XMonitor.time(super.getClassMetricTimerKey(), getTAG(), this.getMethodName());
        // 接口 时间统计Timer
        Timer.Context monitorTimer = XMonitor.time(this.getRequestMonitorKey());
        // 全局统计监控Timer
        Timer.Context bizTimer = XMonitor.time(getBizMonitorKey(), getTAG(), this.getRequestMonitorKey());
        
        try {
            try {
                this.checkParams(); // 参数校验
            } catch (CheckParamException e) {
                this.onCheckParam(e);
            } catch (Throwable e) { // 其它异常
                // Any exception from validation other than CheckParamException, even a
                // BusinessException, is counted and reported as a system error.
                this.onError(e);
            }

            try {
                this.process();
            } catch (CheckParamException e) {
                this.onCheckParam(e);
            } catch (BusinessCheckException e) {
                this.onBusinessCheckException(e);
            } catch (BusinessException e) { // 业务异常
                this.onBizException(e);
            } catch (StatusCodeException e) { // 依赖外部服务异常
                // A StatusCodeException from a dependency keeps its own status and is rethrown as
                // is.
                this.onStatusCodeException(e);
            } catch (Throwable e) { // 其它异常
                this.onError(e);
            }
        } finally {
            // Stops all three timers whether process succeeded or a handler threw.
            classTimer.stop();
            monitorTimer.stop();
            bizTimer.stop();           
        }
    }
}
