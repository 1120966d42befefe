/*
 * Authenticates requests by the "system" header: a value starting with w_idss_ims_ is checked only
 * against a salted MD5 signature sent in the salt and sign headers and skips the inherited
 * RbacOperatorAuthFilter check, while every other request goes to the parent. A failed signature
 * gets a JSON error body and the chain is not called.
 */
package com.evsafen.idss.ims.common.filter;

import com.evsafen.api.json.JsonUtil;
import com.evsafen.api.pojo.JsonResult;
import com.evsafen.idss.ims.common.utils.Md5;
import com.evsafen.platform.rbac.api.filter.RbacOperatorAuthFilter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RbacAuthFilter extends RbacOperatorAuthFilter {

	private static final Logger		log								= LoggerFactory	.getLogger(
																							RbacAuthFilter.class);

	private static final String		REQ_PARAM_SALT					= "salt";
	private static final String		REQ_PARAM_SIGN					= "sign";
	private static final String		REQ_SYSTEM						= "system";

	/*允许跳过权限校验的系统名称前缀*/
	private static final String		SKIP_AUTH_ALLOWED_SYSTEM_NAME_PREFIX
																	= "w_idss_ims_";

	@Override
	protected void doFilterInternal(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse,
		FilterChain filterChain)
		throws ServletException, IOException {
		if (checkNoAuthValidSystem(httpServletRequest)) {
			if (checkValidSign(httpServletRequest)) {
				filterChain.doFilter(httpServletRequest, httpServletResponse);
			} else {
				sendValidFail(httpServletResponse, "验证签名失败!");
			}
			// Returning here means a prefixed system never reaches the parent check, whether its
			// signature passed or failed.
			return;
		}

		super.doFilterInternal(httpServletRequest, httpServletResponse, filterChain);
	}

	/**
	 * 检测要跳过权限验证的合法系统
	 * 
	 * @param request
	 * @return
	 */
	private boolean checkNoAuthValidSystem(HttpServletRequest request) {
		String system = request.getHeader(REQ_SYSTEM);
		if (StringUtils.isEmpty(system)) {
			return false;
		} else if (system.startsWith(SKIP_AUTH_ALLOWED_SYSTEM_NAME_PREFIX)) {
			return true;
		}

		return false;
	}

	/**
	 * 校验是否正确签名
	 * 
	 * @param request
	 * @return
	 */
	private boolean checkValidSign(HttpServletRequest request) {
		String system = request.getHeader(REQ_SYSTEM);
		String salt = request.getHeader(REQ_PARAM_SALT);
		String sign = request.getHeader(REQ_PARAM_SIGN);

		// A missing header fails the check before any hashing.
		if (system == null || salt == null || sign == null) {
			log.warn("验证签名失败！system: {}, salt: {}, sign: {}", system, salt, sign);
			return false;
		} else {
			String validSign = buildReqSign(system, salt);
			// String.equals is case-sensitive, so the sign header must be in lowercase to match.
			if (validSign.equals(sign)) {
				log.info("验证签名成功！system: {}, salt: {}, sign: {}", system, salt, sign);
				return true;
			} else {
				log.warn("验证签名失败！sign: {}, validSign: {}", sign, validSign);
				return false;
			}
		}

	}

	/**
	 * 生成签名字符串
	 * 
	 * @param system
	 * @param salt
	 * @return
	 */
	public static String buildReqSign(String system, String salt) {
		// Lowercased Md5.encode of (Md5.encode of reversed salt followed by system) followed by
		// salt; e.g. salt "ab" and system "s" first hash "bas", then hash that digest followed by
		// "ab".
		return StringUtils.lowerCase(Md5.encode(Md5.encode(StringUtils.reverse(salt) + system) + salt));
	}

	/**
	 * 校验失败发送响应
	 * 
	 * @param response
	 * @param msg
	 * @throws IOException
	 */
	private void sendValidFail(HttpServletResponse response, String msg) throws IOException {
		// The 401 code travels inside the JSON body; this method sets only the Content-Type header
		// and writes the body.
		JsonResult ret = JsonResult.error(HttpServletResponse.SC_UNAUTHORIZED, msg);
		response.setHeader("Content-Type", "application/json;charset=UTF-8");
		response.getWriter().write(JsonUtil.toJson(ret));
	}
}
