/*
 * Wraps a scheduled job's process() with metrics and naming checks. execute reads the job name
 * from the WScheduleJob annotation on the method that encloses the subclass, starts two timers and
 * checks the name's prefix. It then runs process, counting and rethrowing any exception. getParam
 * reads the current job context's parameters, which the manual-job check and subclasses use.
 */
package com.evsafen.idss.ims.common.template;

import com.evsafen.common.io.MapReader;
import com.evsafen.common.metrics.Metrics;
import com.evsafen.common.metrics.metric.Timer;
import com.evsafen.fd.schedule.WScheduleJobContext;
import com.evsafen.fd.schedule.spring.annotation.WScheduleJob;
import com.evsafen.idss.ims.common.exception.BusinessException;

import java.lang.annotation.Annotation;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 每个job都需要打监控，我们希望可以自动实现
 */

public abstract class TaskTemplate {

	private static final Logger log = LoggerFactory.getLogger(TaskTemplate.class);

	private static final String AUTO_JOB_TYPE = "auto";      // 自动任务
	private static final String MANUAL_JOB_TYPE = "manual";     // 手工任务

	private static final String MONITOR_NAME = "WScheduleJob";
	private static final String TAG = "jobName";

	/**
	 * 定时任务的实现方法
	 */
	protected abstract void process();

	public void execute() {
		// 反射获取WScheduleJob.value
		WScheduleJob annotation = getWScheduleAnnotation();

		if (annotation == null) {
			log.warn("没有找到WScheduleJob注解!");
			throw new BusinessException("没有找到WScheduleJob注解！");
		}

		String jobName = annotation.value();
		if (StringUtils.isEmpty(jobName)) {
			throw new BusinessException("WScheduleJob配置错误, 没有配置名称！ ");
		}
		// 开始监控
		Timer.Context monitorAll = Metrics.timer("T_Biz_" + MONITOR_NAME).tag(TAG, jobName).get().time();
		// Two timers run: one shared name tagged with the job, and one whose name includes the
		// job; e.g. jobName "autoSync" gives "T_Biz_WScheduleJob" tagged jobName=autoSync and
		// "T_Biz_WScheduleJob_autoSync". Errors thrown above for a missing annotation or name are
		// neither timed nor counted.
		Timer.Context monitorSingleMethod = Metrics.timer("T_Biz_" + MONITOR_NAME + "_" + jobName).get().time();

		try {
			// The name check runs inside try, so a badly named job is timed and counted as a
			// failure too.
			checkJobNameSpecification(jobName);
			process();
		} catch (Exception e) {
			Metrics.counter("E_Biz_" + MONITOR_NAME).tag(TAG, jobName).reset(true).get().inc(1L);
			log.error("定时任务执行失败, jobName: {}", jobName, e);
			throw e;
		} finally {
			monitorAll.stop();
			monitorSingleMethod.stop();
		}
	}

	protected MapReader<String> getParam() {
		return WScheduleJobContext.currentContext().getParameters();
	}

	private WScheduleJob getWScheduleAnnotation() {
		// getEnclosingMethod is non-null only for local or anonymous classes, so the subclass has
		// to be declared inside the annotated method.
		Annotation[] list = this.getClass().getEnclosingMethod().getDeclaredAnnotations();
		WScheduleJob ann = null;
		for (Annotation annotation : list) {
			if (annotation instanceof WScheduleJob) {
				ann = (WScheduleJob) annotation;
				break;
			}
		}
		return ann;
	}

	private void checkJobNameSpecification(String jobName) {
		// Names starting with "auto" always pass, names starting with "manual" need at least one
		// job parameter, and any other name is rejected; e.g. "manualFix" with no parameters
		// fails.
		if (jobName.startsWith(AUTO_JOB_TYPE)) {
			// 判断自动任务
			return;
		} else if (jobName.startsWith(MANUAL_JOB_TYPE)) {
			// 判断手工任务
			MapReader<String> params = getParam();
			if (params.getTarget().size() == 0) {
				log.error("手工任务必须有调用参数! jobName: {}", jobName);
				throw new BusinessException("手工任务必须有调用参数! ");
			}
		} else {
			throw new BusinessException("任务命名不合法! jobName: " + jobName);
		}
	}
}
