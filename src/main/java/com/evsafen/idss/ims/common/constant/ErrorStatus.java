/*
 * Groups the service's error statuses under the nested Comm interface. Each field pairs a negative
 * code with a user-facing message through Status.create, and the codes run consecutively from
 * -50000 to -50008. Fields of an interface are implicitly public static final.
 */
package com.evsafen.idss.ims.common.constant;

import com.evsafen.api.pojo.Status;

/**
 * 异常错误码
 */
public interface ErrorStatus {


    interface Comm {
        /**
         * Status for a repeated form submission; it takes the first code in the range.
         */
        Status REPEAT_SUBMIT_ERROR      = Status.create(-50000, "您不能重复提交表单");
        /**
         * 系统异常
         */
        Status SERVER_ERROR             = Status.create(-50001, "系统异常");
        /**
         * 业务异常
         */
        Status BUSINESS_ERROR           = Status.create(-50002, "服务端异常");
        /**
         * 接口没有版本号
         */
        Status NO_VERSION_ERROR         = Status.create(-50003, "请求没有版本号");
        /**
         * 参数校验异常
         */
        Status PARAM_CHECK_ERROR        = Status.create(-50004, "参数校验异常");
        /**
         * 参数异常
         */
        Status PARAM_NOT_READABLE_ERROR = Status.create(-50005, "参数异常");
        /**
         * 请求参数绑定异常
         */
        Status PARAM_BIND_ERROR         = Status.create(-50006, "请求参数绑定异常");
        /**
         * 签名异常
         */
        Status AUTH_ERROR               = Status.create(-50007, "签名验证失败");
        /**
         * 数据验证异常（不打印堆栈）
         */
        Status IGNORE_STACK_CHECK_ERROR = Status.create(-50008, "数据验证失败（我不打堆栈）");
    }
}
