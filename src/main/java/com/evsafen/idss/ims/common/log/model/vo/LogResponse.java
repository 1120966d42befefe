package com.evsafen.idss.ims.common.log.model.vo;

import java.util.Date;

import lombok.Builder;
import lombok.Data;
import lombok.ToString;

/**
 * 接口出参模型
 */
@Data
@Builder
@ToString
public class LogResponse {

    /**
     * 表主键Id
     */
    private Integer id;

    /**
     * 操作人
     */
    private String operator;

    /**
     * 操作时间
     */
    private Date operateTime;

    /**
     * 日志分类
     */
    private String dataType;

    /**
     * 操作类型
     */
    private String optType;

    /**
     * 业务code
     */
    private String businessCode;

    /**
     * 业务数据Id
     */
    private String dataId;

    /**
     * traceId
     */
    private String traceId;

    /**
     * 数据变更体
     */
    private String dataModifyEntity;

}
