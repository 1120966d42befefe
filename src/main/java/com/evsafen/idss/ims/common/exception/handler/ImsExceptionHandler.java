/*
 * Turns exceptions thrown by controllers into JSON error results. Spring routes each exception to
 * the handler whose declared type matches it most closely. Each handler logs the exception and
 * builds a JsonResult from an ErrorStatus code, using either that status's fixed reason or the
 * exception's message. Only unreadable request bodies also get an HTTP 400 status; the other
 * handlers declare no status. handleException receives whatever no narrower handler matches.
 */
package com.evsafen.idss.ims.common.exception.handler;

import com.evsafen.api.pojo.JsonResult;
import com.evsafen.common.exception.StatusCodeException;
import com.evsafen.common.web.annotation.JsonResponseBody;
import com.evsafen.idss.ims.common.constant.ErrorStatus;
import com.evsafen.idss.ims.common.exception.AuthException;
import com.evsafen.idss.ims.common.exception.BusinessException;
import com.evsafen.idss.ims.common.exception.CheckParamException;
import com.evsafen.idss.ims.common.exception.NoVersionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.validation.BindException;
import org.springframework.web.bind.ServletRequestBindingException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
@JsonResponseBody
public class ImsExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(ImsExceptionHandler.class);

    /**
     * Used when the request body cannot be parsed; the reply gives the fixed reason and keeps the
     * parse detail out of the client's view.
     */
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ExceptionHandler(HttpMessageNotReadableException.class)
    public JsonResult handleHttpMessageNotReadableException(HttpMessageNotReadableException e) {
        log.error("参数解析失败", e);
        return JsonResult.error(ErrorStatus.Comm.PARAM_NOT_READABLE_ERROR.getStatus(), ErrorStatus.Comm.PARAM_NOT_READABLE_ERROR.getReason());
    }

    @ExceptionHandler(CheckParamException.class)
    public JsonResult handleCheckParamException(CheckParamException e) {
        log.error("参数校验异常", e);
        // The client sees the exception's own message, but the status is always PARAM_CHECK_ERROR,
        // whatever errorCode the exception holds.
        return JsonResult.error(ErrorStatus.Comm.PARAM_CHECK_ERROR.getStatus(), e.getMessage());
    }

    @ExceptionHandler(NoVersionException.class)
    public JsonResult handleNoVersionException(NoVersionException e) {
        log.error("没有找到当前请求接口的版本", e);
        return JsonResult.error(ErrorStatus.Comm.NO_VERSION_ERROR.getStatus(), ErrorStatus.Comm.NO_VERSION_ERROR.getReason());
    }

    @ExceptionHandler(AuthException.class)
    public JsonResult handleAuthException(AuthException e) {
        log.error("签名验证失败", e);
        return JsonResult.error(ErrorStatus.Comm.AUTH_ERROR.getStatus(), ErrorStatus.Comm.AUTH_ERROR.getReason());
    }

    @ExceptionHandler(IllegalArgumentException.class)
    public JsonResult handleIllegalArgumentException(IllegalArgumentException e) {
        log.error("IllegalArgumentException异常", e);
        // The exception's message is only logged; the reply carries the fixed parameter-check
        // reason.
        return JsonResult.error(ErrorStatus.Comm.PARAM_CHECK_ERROR.getStatus(), ErrorStatus.Comm.PARAM_CHECK_ERROR.getReason());
    }

    @ExceptionHandler(StatusCodeException.class)
    public JsonResult handleStatusCodeException(StatusCodeException e) {
        log.error("业务逻辑异常", e);
        // The status comes from the exception itself rather than from ErrorStatus.
        return JsonResult.error(e.getStatusCode().getStatus(), e.getMessage());
    }

    @ExceptionHandler(BusinessException.class)
    public JsonResult handleBusinessException(BusinessException e) {
        log.error("业务逻辑异常", e);
        // Also receives subclasses that have no closer handler, such as BusinessCheckException, so
        // their own errorCode is not used here and the status is always BUSINESS_ERROR.
        return JsonResult.error(ErrorStatus.Comm.BUSINESS_ERROR.getStatus(), e.getMessage());
    }

    @ExceptionHandler(BindException.class)
    public JsonResult handleBindException(BindException e) {
        // Joins every field error as field:message separated by commas; errors on name and age
        // give name:must not be blank,age:must be positive, placed after the bind reason and a
        // space.
        StringBuilder sb = new StringBuilder();
        e.getFieldErrors().forEach(item -> {
            // Adds the separator only before the second and later entries, so the text has no
            // leading comma.
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(item.getField()).append(":").append(item.getDefaultMessage());
        });

        // Logs only the message, without the stack trace.
        log.error("数据绑定异常, msg: {}", e.getMessage());
        return JsonResult.error(ErrorStatus.Comm.PARAM_BIND_ERROR.getStatus(), ErrorStatus.Comm.PARAM_BIND_ERROR.getReason() + " " + sb.toString());
    }

    @ExceptionHandler(ServletRequestBindingException.class)
    public JsonResult handleServletRequestBindingException(ServletRequestBindingException e) {
        log.error("数据绑定异常, msg: {}", e.getMessage());
        // Here the detail follows a hyphen instead of the space used for BindException.
        return JsonResult.error(ErrorStatus.Comm.PARAM_BIND_ERROR.getStatus(), ErrorStatus.Comm.PARAM_BIND_ERROR.getReason()+ "-" + e.getMessage());
    }

    /**
     * 通用应用异常处理
     */
    @ExceptionHandler(Exception.class)
    public JsonResult handleException(Exception e) {
        // Calls the matching typed handler only for its logging and ignores its result. Because
        // CheckParamException extends BusinessException, it takes this first branch, never the
        // later one.
        if(e instanceof BusinessException) {
            handleBusinessException((BusinessException) e);
        }  else if(e instanceof StatusCodeException) {
            handleStatusCodeException((StatusCodeException) e);
        } else if (e instanceof AuthException) {
            handleAuthException((AuthException) e);
        } else if (e instanceof NoVersionException) {
            handleNoVersionException((NoVersionException) e);
        } else if (e instanceof CheckParamException) {
            handleCheckParamException((CheckParamException) e);
        } else  if(e instanceof HttpMessageNotReadableException) {
            handleHttpMessageNotReadableException((HttpMessageNotReadableException) e);
        } else  if(e instanceof BindException) {
            handleBindException((BindException) e);
        } else  if(e instanceof ServletRequestBindingException) {
            handleServletRequestBindingException((ServletRequestBindingException) e);
        }
        // Every path ends here, logging again and answering with SERVER_ERROR, whichever branch
        // ran.
        log.error("后端异常", e);
        return JsonResult.error(ErrorStatus.Comm.SERVER_ERROR.getStatus(), ErrorStatus.Comm.SERVER_ERROR.getReason());
    }
}
