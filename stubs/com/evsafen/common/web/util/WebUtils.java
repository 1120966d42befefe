// Stand-in for the platform's common.web.util.WebUtils (outside code that cannot be had): the
// client address of a request.
package com.evsafen.common.web.util;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public class WebUtils {

    /**
     * The first address of X-Forwarded-For, else the remote address.
     */
    public static String getRemoteAddr(HttpServletRequest request) {
        String forwarded = StringUtils.substringBefore(request.getHeader("X-Forwarded-For"), ",");
        return StringUtils.isNotBlank(forwarded) ? forwarded.trim() : request.getRemoteAddr();
    }
}
