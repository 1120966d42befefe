/*
 * Records add, delete and update operations on business data as log entries and hands them to
 * LogService. Each method wraps the affected object or objects in a DataModifyEntity through the
 * builder's save, delete or update step. LogConverter then builds a LogInsertParam, filling in the
 * operator and the time, and the result goes to logService.append either as one param or as a
 * list. Map-taking variants build one record per map entry and use the entry key as the data id:
 * Integer keys pass through String.valueOf, while the StringId variants pass the key unchanged.
 * The business code is either one value shared by every record or looked up per key in a map.
 */
package com.evsafen.idss.ims.common.log.adapter;

import com.evsafen.idss.ims.common.log.convert.LogConverter;
import com.evsafen.idss.ims.common.log.model.DataType;
import com.evsafen.idss.ims.common.log.model.OptType;
import com.evsafen.idss.ims.common.log.model.vo.DataModifyEntity;
import com.evsafen.idss.ims.common.log.model.vo.LogInsertParam;
import com.evsafen.idss.ims.common.log.service.LogService;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class BusinessLogAdapter {

    private static final Logger log = LoggerFactory.getLogger(BusinessLogAdapter.class);

    @Resource
    private LogService logService;

    /**
     * Injected converter that stamps each param with the operator from the current context and the
     * current time.
     */
    @Resource
    private LogConverter logConverter;

    /**
     * 新增
     *
     * @param t
     * @param businessCode
     * @param dataId
     * @param dataType
     */
    public void addOfOptAppend(Object t, String businessCode, String dataId, DataType dataType) {
        // The builder's save step wraps the new object; LogConverter.toPo later stores this entity
        // as its toString text.
        DataModifyEntity dataModifyEntity = DataModifyEntity.builder().save(t);
        LogInsertParam logInsertParam = logConverter
                .buildLogInsertParam(businessCode, dataId, dataType, OptType.ADD, dataModifyEntity);
        logService.append(logInsertParam);
    }

    /**
     * 新增
     *
     * @param tMap
     * @param businessCode
     * @param dataType
     */
    public void addOfOptAppend(Map<Integer, Object> tMap, String businessCode, DataType dataType) {
        // Yields one param per entry, all sharing businessCode; key 42 becomes dataId "42". An
        // empty map yields an empty list, which is still passed to append.
        List<LogInsertParam> logInsertParamList = tMap.entrySet().stream().map(
                entry -> {
                    return logConverter
                            .buildLogInsertParam(businessCode, String.valueOf(entry.getKey()), dataType, OptType.ADD,
                                    DataModifyEntity.builder().save(entry.getValue()));
                }
        ).collect(Collectors.toList());
        logService.append(logInsertParamList);
    }

    /**
     * 新增
     *
     * @param tMap
     * @param businessCodeMap
     * @param dataType
     */
    public void addOfOptAppend(Map<Integer, Object> tMap, Map<Integer, String> businessCodeMap, DataType dataType) {

        // The business code is looked up per key, so keys should appear in both maps. For a key
        // absent from businessCodeMap, a standard map's get returns null, leaving that record's
        // business code null.
        List<LogInsertParam> logInsertParamList = tMap.entrySet().stream().map(
                entry -> {
                    return logConverter
                            .buildLogInsertParam(businessCodeMap.get(entry.getKey()), String.valueOf(entry.getKey()),
                                    dataType, OptType.ADD,
                                    DataModifyEntity.builder().save(entry.getValue()));
                }
        ).collect(Collectors.toList());
        logService.append(logInsertParamList);
    }

    /**
     * Same as the Integer-keyed variant with a business code map, but the String key is used
     * directly as dataId with no conversion.
     */
    public void addOfOptAppendStringId(Map<String, Object> tMap, Map<String, String> businessCodeMap,
            DataType dataType) {

        List<LogInsertParam> logInsertParamList = tMap.entrySet().stream().map(
                entry -> {
                    return logConverter
                            .buildLogInsertParam(businessCodeMap.get(entry.getKey()), entry.getKey(),
                                    dataType, OptType.ADD,
                                    DataModifyEntity.builder().save(entry.getValue()));
                }
        ).collect(Collectors.toList());
        logService.append(logInsertParamList);
    }

    /**
     * 删除
     *
     * @param t
     * @param businessCode
     * @param dataId
     * @param dataType
     */
    public void deleteOfOptAppend(Object t, String businessCode, String dataId, DataType dataType) {
        // The builder's delete step wraps the removed object, and the record is tagged
        // OptType.DELETE.
        DataModifyEntity dataModifyEntity = DataModifyEntity.builder().delete(t);
        LogInsertParam logInsertParam = logConverter
                .buildLogInsertParam(businessCode, dataId, dataType, OptType.DELETE, dataModifyEntity);
        logService.append(logInsertParam);
    }

    /**
     * 删除
     *
     * @param tMap
     * @param businessCode
     * @param dataType
     */
    public void deleteOfOptAppend(Map<Integer, Object> tMap, String businessCode, DataType dataType) {
        // Yields one DELETE record per entry with the shared businessCode; key 7 becomes dataId
        // "7".
        List<LogInsertParam> logInsertParamList = tMap.entrySet().stream().map(
                entry -> {
                    return logConverter
                            .buildLogInsertParam(businessCode, String.valueOf(entry.getKey()), dataType, OptType.DELETE,
                                    DataModifyEntity.builder().delete(entry.getValue()));
                }
        ).collect(Collectors.toList());
        logService.append(logInsertParamList);
    }

    /**
     * 删除
     *
     * @param tMap
     * @param businessCodeMap
     * @param dataType
     */
    public void deleteOfOptAppend(Map<Integer, Object> tMap, Map<Integer, String> businessCodeMap, DataType dataType) {

        // Each record's business code is looked up by its own key; for a standard map, a key
        // absent from businessCodeMap gives a null code.
        List<LogInsertParam> logInsertParamList = tMap.entrySet().stream().map(
                entry -> {
                    return logConverter
                            .buildLogInsertParam(businessCodeMap.get(entry.getKey()), String.valueOf(entry.getKey()),
                                    dataType, OptType.DELETE,
                                    DataModifyEntity.builder().delete(entry.getValue()));
                }
        ).collect(Collectors.toList());
        logService.append(logInsertParamList);
    }

    public void deleteOfOptAppendStringId(Map<String, Object> tMap, Map<String, String> businessCodeMap,
            DataType dataType) {

        // String keys serve as dataId unchanged and also as the lookup key into businessCodeMap.
        List<LogInsertParam> logInsertParamList = tMap.entrySet().stream().map(
                entry -> {
                    return logConverter
                            .buildLogInsertParam(businessCodeMap.get(entry.getKey()), entry.getKey(), dataType,
                                    OptType.DELETE,
                                    DataModifyEntity.builder().delete(entry.getValue()));
                }
        ).collect(Collectors.toList());
        logService.append(logInsertParamList);
    }

    /**
     * 更新
     *
     * @param beforeT
     * @param afterT
     * @param businessCode
     * @param dataId
     * @param dataType
     */
    public void updateOfOptAppend(Object beforeT, Object afterT, String businessCode, String dataId, DataType dataType) {
        // The update step takes both states, with the before object first and the after object
        // second; swapping them would invert the recorded change.
        DataModifyEntity dataModifyEntity = DataModifyEntity.builder().update(beforeT, afterT);
        LogInsertParam logInsertParam = logConverter
                .buildLogInsertParam(businessCode, dataId, dataType, OptType.UPDATE, dataModifyEntity);
        logService.append(logInsertParam);
    }

    /**
     * 更新
     *
     * @param beforeTMap
     * @param afterTMap
     * @param businessCode
     * @param dataType
     */
    public void updateOfOptAppend(Map<Integer, Object> beforeTMap, Map<Integer, Object> afterTMap, String businessCode,
            DataType dataType) {
        // beforeTMap alone drives the iteration. A key present only in afterTMap produces no
        // record, and a key missing from afterTMap pairs its before object with null (for standard
        // maps). For example, before {1:a, 2:b} and after {1:a2} give two records, the second with
        // a null after state.
        List<LogInsertParam> logInsertParamList = beforeTMap.entrySet().stream().map(
                entry -> {
                    DataModifyEntity dataModifyEntity = DataModifyEntity.builder()
                            .update(entry.getValue(), afterTMap.get(entry.getKey()));
                    return logConverter
                            .buildLogInsertParam(businessCode, String.valueOf(entry.getKey()),
                                    dataType, OptType.UPDATE, dataModifyEntity);
                }
        ).collect(Collectors.toList());
        logService.append(logInsertParamList);
    }

    /**
     * 更新
     *
     * @param beforeTMap
     * @param afterTMap
     * @param businessCodeMap
     * @param dataType
     */
    public void updateOfOptAppend(Map<Integer, Object> beforeTMap, Map<Integer, Object> afterTMap,
            Map<Integer, String> businessCodeMap, DataType dataType) {

        // This matches the shared-code update variant except that each record takes its business
        // code from businessCodeMap under the same key.
        List<LogInsertParam> logInsertParamList = beforeTMap.entrySet().stream().map(
                entry -> {
                    DataModifyEntity dataModifyEntity = DataModifyEntity.builder()
                            .update(entry.getValue(), afterTMap.get(entry.getKey()));
                    return logConverter
                            .buildLogInsertParam(businessCodeMap.get(entry.getKey()),
                                    String.valueOf(entry.getKey()), dataType,
                                    OptType.UPDATE, dataModifyEntity);
                }
        ).collect(Collectors.toList());
        logService.append(logInsertParamList);
    }

    /**
     * String-keyed update: beforeTMap's keys drive the iteration and serve both as dataId and as
     * the lookup key into afterTMap and businessCodeMap.
     */
    public void updateOfOptAppendStringId(Map<String, Object> beforeTMap, Map<String, Object> afterTMap,
            Map<String, String> businessCodeMap, DataType dataType) {

        List<LogInsertParam> logInsertParamList = beforeTMap.entrySet().stream().map(
                entry -> {
                    DataModifyEntity dataModifyEntity = DataModifyEntity.builder()
                            .update(entry.getValue(), afterTMap.get(entry.getKey()));
                    return logConverter
                            .buildLogInsertParam(businessCodeMap.get(entry.getKey()),
                                    entry.getKey(), dataType,
                                    OptType.UPDATE, dataModifyEntity);
                }
        ).collect(Collectors.toList());
        logService.append(logInsertParamList);
    }

}
