// Plain stand-in for the platform's RBAC sign-in filter (outside code that cannot be had): no
// operator can sign in here, so it refuses every request with 401.
package com.evsafen.platform.rbac.api.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.filter.OncePerRequestFilter;

public class RbacOperatorAuthFilter extends OncePerRequestFilter {

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws ServletException, IOException {
        response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "RBAC sign-in is not available");
    }
}
