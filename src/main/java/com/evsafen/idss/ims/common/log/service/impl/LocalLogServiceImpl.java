/*
 * Writes change-log records into tables chosen per record and reads them back by business code and
 * data type. Each write path validates first, converts the parameter to a persistence object, asks
 * the table-name generator for a table built from the data type and business code, and then
 * inserts through the DAO. The read paths query and count run the same parameter check, table
 * choice and data-type filter, so a page from query and the total from count cover the same rows.
 */
package com.evsafen.idss.ims.common.log.service.impl;

import com.google.common.collect.Lists;
import com.evsafen.idss.ims.common.agile.BizPreconditions;
import com.evsafen.idss.ims.common.constant.ImsConstants;
import com.evsafen.idss.ims.common.log.convert.LogConverter;
import com.evsafen.idss.ims.common.log.dao.LogDao;
import com.evsafen.idss.ims.common.log.model.DataType;
import com.evsafen.idss.ims.common.log.model.po.LogPo;
import com.evsafen.idss.ims.common.log.model.vo.LogInsertParam;
import com.evsafen.idss.ims.common.log.model.vo.LogQueryParam;
import com.evsafen.idss.ims.common.log.model.vo.LogResponse;
import com.evsafen.idss.ims.common.log.service.LogService;
import com.evsafen.idss.ims.common.log.support.TableNameGenerator;
import com.evsafen.idss.ims.common.page.Limiter;
import com.evsafen.idss.ims.common.utils.ListUtil;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class LocalLogServiceImpl implements LogService {

    private static final Logger log = LoggerFactory.getLogger(LocalLogServiceImpl.class);

    @Resource
    private LogDao logDao;

    @Resource
    private TableNameGenerator tableNameGenerator;

    @Resource
    private LogConverter logConverter;

    @Override
    public void append(LogInsertParam logInsertParam) {
        // 参数校验
        checkLogInsertParam(logInsertParam);
        // The table name takes the data type from the parameter and the business code from the
        // converted object.
        LogPo logPo = logConverter.toPo(logInsertParam);
        String table = tableNameGenerator.generate(logInsertParam.getDateType(), logPo.getBusinessCode());
        logDao.insert(table, logPo);
        log.debug("添加日志成功, table: {}, dataId: {} dataType: {}", table, logPo.getDataId(), logPo.getDataType());
    }

    @Override
    public void append(List<LogInsertParam> logInsertParams) {
        // A null or empty list returns at once, without validating or touching the DAO.
        if (CollectionUtils.isEmpty(logInsertParams)) {
            return;
        }
        // Every parameter is checked before any insert, so one invalid entry fails the whole batch
        // with nothing written.
        logInsertParams.forEach(this::checkLogInsertParam);
        // Records are grouped by their generated table name, so each group goes to a single table
        // in its own batch inserts.
        Map<String, List<LogInsertParam>> tableLogInsertParamListMap =
                logInsertParams.stream().collect(Collectors.groupingBy(logInsertParam ->
                        tableNameGenerator.generate(logInsertParam.getDateType(), logInsertParam.getBusinessCode())));
        tableLogInsertParamListMap.forEach((table, logInsertParamList) -> {
            List<LogPo> logPoList = logInsertParamList.stream()
                    .map(logConverter::toPo).collect(Collectors.toList());
            // 分批插入
            List<List<LogPo>> subLogPoLists = ListUtil.divideList(logPoList, ImsConstants.BATCH_SIZE);
            // batchInsert takes the list first and the table second, the reverse of insert.
            subLogPoLists.forEach(logPos -> logDao.batchInsert(logPos, table));
            // get(0) cannot fail here, because a grouping only creates a key for a group that has
            // at least one element.
            log.debug("添加日志成功, table: {}, dataType: {}  size: {} dataIds={}", table, logPoList.get(0).getDataType(), logPoList.size(),
                    logPoList.stream().map(LogPo::getDataId).collect(Collectors.toList()));
        });
    }

    @Override
    public List<LogResponse> query(LogQueryParam param, Limiter limiter) {
        checkLogQueryParam(param);
        // 获得表名
        String table = tableNameGenerator.generate(param.getDataTypes().get(0), param.getBusinessCode());
        List<String> dataTypes = getQueryDataTypes(param);
        //加入分页
        List<LogPo> logPoList = logDao.select(table, dataTypes, param.getBusinessCode(), limiter);
        return logPoList.stream().map(logConverter::toResponse).collect(Collectors.toList());
    }

    @Override
    public Integer count(LogQueryParam param) {
        checkLogQueryParam(param);
        // 获得表名
        String table = tableNameGenerator.generate(param.getDataTypes().get(0), param.getBusinessCode());
        List<String> dataTypes = getQueryDataTypes(param);
        // Uses the same table and filter as query but without the limiter, so it gives the total
        // across all pages.
        return logDao.count(table, dataTypes, param.getBusinessCode());
    }

    /**
     * The data_type values that query and count filter on, so that count matches query.
     */
    private List<String> getQueryDataTypes(LogQueryParam param) {
        List<String> dataTypes = Lists.newArrayList();
        // A non-empty single dataType overrides the list: with module code "m" and dataType "x",
        // the filter is just "m.x".
        if (StringUtils.isEmpty(param.getDataType())) {
            // 全量
            dataTypes.addAll(getDataType2Str(param.getDataTypes()));
        } else {
            String dataType = param.getBusinessModuleCode() +"." +param.getDataType();
            dataTypes.add(dataType);
        }
        return dataTypes;
    }

    private void checkLogQueryParam(LogQueryParam param) {
        BizPreconditions.notNull(param, "无查询参数");
        BizPreconditions.notNull(param.getDataTypes(), "dataTypes不能为空");
        // notEmpty follows the null check so that get(0) in query and count always has an element.
        BizPreconditions.notEmpty(param.getDataTypes(), "dataTypes不能为空");
        // businessCode is only checked for null here, so a blank value passes this check.
        BizPreconditions.notNull(param.getBusinessCode(), "businessId不能为空");
    }

    private List<String> getDataType2Str(List<DataType> dataTypes){
        List<String> dataTypeList = Lists.newArrayList();
        for (DataType dataType : dataTypes) {
            // Each DataType is turned into the generator's string form, the same form the filter
            // compares against.
            String dataTypeStr = tableNameGenerator.convertDataType2String(dataType).toString();
            dataTypeList.add(dataTypeStr);
        }
        return dataTypeList;
    }

    private void checkLogInsertParam(LogInsertParam logInsertParam) {
        BizPreconditions.notNull(logInsertParam, "日志对象不能为空");
        BizPreconditions.notNull(logInsertParam.getOptType(), "日志操作类型不能为空");
        BizPreconditions.notNull(logInsertParam.getDateType(), "日志数据类型不能为空");
        // Business code and data id must be non-blank, while the operation type and data type only
        // have to be non-null.
        BizPreconditions.checkArgument(StringUtils.isNotBlank(logInsertParam.getBusinessCode()), "日志业务code不能为空");
        BizPreconditions.checkArgument(StringUtils.isNotBlank(logInsertParam.getDataId()), "日志表Id不能为空");
    }
}
