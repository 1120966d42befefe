/*
 * Converts log data between its three shapes. It builds a LogInsertParam from call arguments and
 * the current context, turns that into a LogPo for storage, and maps a stored LogPo into a
 * LogResponse. The injected TableNameGenerator supplies the string stored as the data type.
 */
package com.evsafen.idss.ims.common.log.convert;

import com.evsafen.idss.ims.common.context.ContextKey;
import com.evsafen.idss.ims.common.context.IdssContext;
import com.evsafen.idss.ims.common.log.model.DataType;
import com.evsafen.idss.ims.common.log.model.OptType;
import com.evsafen.idss.ims.common.log.model.po.LogPo;
import com.evsafen.idss.ims.common.log.model.vo.DataModifyEntity;
import com.evsafen.idss.ims.common.log.model.vo.LogInsertParam;
import com.evsafen.idss.ims.common.log.model.vo.LogResponse;
import com.evsafen.idss.ims.common.log.support.TableNameGenerator;

import java.util.Date;
import java.util.Optional;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.MDC;
import org.springframework.stereotype.Component;

@Component
public class LogConverter {

    @Resource
    private TableNameGenerator tableNameGenerator;

    public LogPo toPo(LogInsertParam logInsertParam) {
        // The trace id is read from the SLF4J MDC under "wtraceid"; when it is absent or blank,
        // the record stores "no trace".
        String trace = MDC.get("wtraceid");
        // optType and dataModifyEntity must be non-null, since getText and toString are called on
        // them directly. The stored data type is whatever convertDataType2String returns,
        // converted with toString.
        LogPo logPo = LogPo.builder().operator(logInsertParam.getOperator())
                .dataId(logInsertParam.getDataId())
                .businessCode(logInsertParam.getBusinessCode())
                .dataType(tableNameGenerator.convertDataType2String(logInsertParam.getDateType()).toString())
                .operateType(logInsertParam.getOptType().getText())
                .operateTime(logInsertParam.getOperateTime())
                .dataModifyEntity(logInsertParam.getDataModifyEntity().toString())
                .traceId(StringUtils.isBlank(trace) ? "no trace" : trace)
                .build();
        return logPo;
    }

    /**
     * This copies the stored fields one to one, including id, which a LogPo only carries once it
     * has been read back by a select.
     */
    public LogResponse toResponse(LogPo logPo) {
        return LogResponse.builder()
                .id(logPo.getId())
                .operator(logPo.getOperator())
                .operateTime(logPo.getOperateTime())
                .dataType(logPo.getDataType())
                .optType(logPo.getOperateType())
                .businessCode(logPo.getBusinessCode())
                .dataId(logPo.getDataId())
                .traceId(logPo.getTraceId())
                .dataModifyEntity(logPo.getDataModifyEntity())
                .build();
    }

    public LogInsertParam buildLogInsertParam(String businessCode, String dataId, DataType dataType, OptType optType,
            DataModifyEntity dataModifyEntity) {
        // The operator comes from IdssContext under ContextKey.OPERATOR, falling back to "Can't
        // find user". operateTime is taken when the param is built, not when it is persisted.
        return LogInsertParam.builder()
                .operator(Optional.ofNullable(IdssContext.getFromCurrent(ContextKey.OPERATOR)).orElse("Can't find user").toString())
                .businessCode(businessCode)
                .dataId(dataId)
                .optType(optType)
                .dateType(dataType)
                .dataModifyEntity(dataModifyEntity)
                .operateTime(new Date())
                .build();
    }


}
