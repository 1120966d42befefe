/*
 * Authenticates terminal requests by recomputing a signature from the deviceId and salt headers
 * and comparing it with the sign header before any handler runs. preHandle delegates to
 * validateReqHeader, which throws AuthException on a missing header or a mismatch instead of
 * returning false, so a request either proceeds or ends with an exception.
 */
package com.evsafen.idss.ims.common.interceptor;

import com.evsafen.idss.ims.common.exception.AuthException;
import com.evsafen.idss.ims.common.utils.Md5;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 *  终端API总入口，负责安全认证
 *
 *  请求头中包含的3个字段用于签名校验: deviceId, salt, sign
 */
public class TerminalAuthInterceptor implements HandlerInterceptor {

    private static final Logger log = LoggerFactory.getLogger(TerminalAuthInterceptor.class);

    private static final String REQ_PARAM_DEVICE_ID = "deviceId";
    private static final String REQ_PARAM_SALT = "salt";
    private static final String REQ_PARAM_SIGN = "sign";

    @Override
    public boolean preHandle(HttpServletRequest request,
                             HttpServletResponse response,
                             Object handler) {
        return validateReqHeader(request);
    }

    @Override
    public void postHandle(HttpServletRequest request,
                           HttpServletResponse response,
                           Object handler,
                           ModelAndView modelAndView) {
    }


    @Override
    public void afterCompletion(HttpServletRequest request,
                                HttpServletResponse response,
                                Object handler,
                                Exception ex) {
    }

    /**
     *  校验请求是否合法。
     */
    private boolean validateReqHeader(HttpServletRequest request) {

        // StringUtils.trim returns null for an absent header and strips surrounding whitespace
        // otherwise, so a header of only spaces becomes an empty string and passes the null check
        // below.
        final String deviceId =StringUtils.trim(request.getHeader(REQ_PARAM_DEVICE_ID));
        final String salt     =StringUtils.trim(request.getHeader(REQ_PARAM_SALT));
        final String sign     =StringUtils.trim(request.getHeader(REQ_PARAM_SIGN));

        // 没有获取到请求头
        if(deviceId == null || salt == null || sign == null){
            log.error("请求头错误. deviceId: {}, salt: {}, sign: {}", deviceId, salt, sign);
            throw new AuthException("签名校验失败！");
        }

        String validSign = buildReqSign(deviceId, salt);

        // The comparison is case-sensitive and the expected value is lowercased, so a sign sent in
        // upper case fails.
        boolean valid = sign.equals(validSign);

        // 校验失败
        if(!valid){
            log.error("签名校验失败! deviceId: {}, salt: {}, sign: {}", deviceId, salt, sign);
            throw new AuthException("签名校验失败！");
        }

        return true;

    }

    private String buildReqSign(String deviceId, String salt) {
        // The signature is lowercase(md5(md5(reverse(salt) + deviceId) + salt)); for salt 123 and
        // deviceId D the inner hash input is 321D, and the outer input is that hash followed by
        // 123.
        return StringUtils.lowerCase(Md5.encode(Md5.encode(StringUtils.reverse(salt) + deviceId) + salt));
    }

    /**
     * Prints the signature for fixed sample header values by repeating the formula of buildReqSign
     * rather than calling it.
     */
    public static void main(String[] args) {


        String salt     = "1532601346000";
        String deviceId = "2039241E-93E4-49D5-ADF7-BD0E06C77F36";

        System.out.println(StringUtils.lowerCase(Md5.encode(Md5.encode(StringUtils.reverse(salt) + deviceId) + salt)));

    }

}
