/*
 * Picks a version-specific implementation for a controller call: execute reads the version from
 * the current IdssContext, runs checkParams, then calls v1, v2 or v3 by exact string match.
 * Nothing here catches exceptions, so validation and version failures reach the caller.
 */
package com.evsafen.idss.ims.common.template;

import com.evsafen.api.pojo.JsonResult;
import com.evsafen.idss.ims.common.constant.ImsConstants;
import com.evsafen.idss.ims.common.context.ContextKey;
import com.evsafen.idss.ims.common.context.IdssContext;
import com.evsafen.idss.ims.common.exception.BusinessException;
import com.evsafen.idss.ims.common.exception.CheckParamException;
import com.evsafen.idss.ims.common.exception.NoVersionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 按上下文中的版本号分派到v1/v2/v3实现,如果需要v2的,则继承ControllerTemplate实现v2方法
 */
public abstract class ControllerTemplate<T> {
	private static final Logger log = LoggerFactory.getLogger(ControllerTemplate.class);

	/**
	 * 参数校验
	 *
	 */
	protected abstract void checkParams() throws CheckParamException;

	protected abstract JsonResult<T> v1() throws BusinessException;

	/**
	 * A subclass that does not override v2 or v3 returns this error result instead of throwing.
	 */
	protected JsonResult<T> v2() throws BusinessException {
		return JsonResult.error("版本错误");
	}

	protected JsonResult<T> v3() throws BusinessException {
		return JsonResult.error("版本错误");
	}
	
	public JsonResult<T> execute() {
		JsonResult<T> result = null;

		// The version is read before validation, so a missing version fails before checkParams
		// runs.
		String version = getVersion();
		this.checkParams(); //参数校验

		if (ImsConstants.Version.V1.value().equals(version)) {
			result = this.v1();
		} else if (ImsConstants.Version.V2.value().equals(version)) {
			result = this.v2();
		} else if (ImsConstants.Version.V3.value().equals(version)) {
			result = this.v3();
		}else {
			// Any value that matches none of the three throws, with the value in the message.
			throw new NoVersionException("接口没有当前版本实现: " + version);
		}

		return result;
	}
	
	public String getVersion() {
		// 获取版本号
		String version = (String) IdssContext.getFromCurrent(ContextKey.VERSION, false);
		// A missing value throws NoVersionException; a value that is not a String fails the cast
		// above with ClassCastException.
		if (version == null) {
			throw new NoVersionException("没有找到合法的版本号");
		}

		return version;
	}

}
