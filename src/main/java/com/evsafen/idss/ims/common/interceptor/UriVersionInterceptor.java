/*
 * Extracts an API version from the last segment of the request URI and stores it in IdssContext
 * under ContextKey.VERSION for the rest of the request, clearing the context again in
 * afterCompletion. Requests without a recognised version still proceed, only without the value in
 * context.
 */
package com.evsafen.idss.ims.common.interceptor;

import com.evsafen.idss.ims.common.constant.ImsConstants;
import com.evsafen.idss.ims.common.context.ContextKey;
import com.evsafen.idss.ims.common.context.IdssContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

public class UriVersionInterceptor implements HandlerInterceptor {

    private static final Logger log = LoggerFactory.getLogger(UriVersionInterceptor.class);

    @Override
    public boolean preHandle(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Object o)
            throws Exception {

        String version = getVersion(httpServletRequest);

        if (version != null) {
            IdssContext.putCurrent(ContextKey.VERSION, version);
        }

        return true;
    }

    @Override
    public void postHandle(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Object o,
            ModelAndView modelAndView) throws Exception {
    }

    @Override
    public void afterCompletion(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse,
            Object o, Exception e) throws Exception {

        // Spring calls afterCompletion only when this interceptor's preHandle returned true, which
        // it always does here, so every request that reaches the handler gets this cleanup.
        IdssContext.closeCurrent();
    }

    private String getVersion(HttpServletRequest httpServletRequest) {

        // trimToEmpty turns a null URI into an empty string, for which split returns an empty
        // array and version stays empty.
        String uri = StringUtils.trimToEmpty(httpServletRequest.getRequestURI());

        if(log.isDebugEnabled()){
            log.debug("获取到请求uri: " + uri);
        }

        String version = "";
        String[] path = StringUtils.split(uri, "/");
        if (path != null && path.length > 0) {
            // split drops empty tokens, so /api/list/v2/ and /api/list/v2 both yield v2.
            version = path[path.length - 1];
        }

        // Only segments that ImsConstants.Version.getVersion resolves are accepted; anything else
        // returns null and is logged as an error.
        if (ImsConstants.Version.getVersion(version) != null) {
            return version;
        }

        log.error("当前请求没有指定version, uri: {}", uri);

        return null;
    }
}
