package com.evsafen.idss.ims.common.log.service;

import com.evsafen.idss.ims.common.exception.BusinessException;
import com.evsafen.idss.ims.common.log.model.vo.LogInsertParam;
import com.evsafen.idss.ims.common.log.model.vo.LogQueryParam;
import com.evsafen.idss.ims.common.log.model.vo.LogResponse;
import com.evsafen.idss.ims.common.page.Limiter;

import java.util.List;

/**
 * 日志接口
 */
public interface LogService {

    /**
     * 添加日志
     *
     * @param logInsertParam 日志对象
     */
    void append(LogInsertParam logInsertParam);

    /**
     * 批量添加日志
     *
     * @param logInsertParams 日志列表对象
     */
    void append(List<LogInsertParam> logInsertParams);


    /**
     * 查询日志
     *
     * @param param   查询参数
     * @param limiter 分页参数
     * @return 日志列表
     */
    List<LogResponse> query(LogQueryParam param, Limiter limiter) throws BusinessException;

    /**
     * Returns the number of log rows that match the query parameters, without paging, so it can be
     * used with query. Throws BusinessException in the same way as query.
     */
    Integer count(LogQueryParam param) throws BusinessException;
}
