/*
 * MyBatis mapper for the sharded log tables. The table name arrives with each call and is spliced
 * into the SQL text through ${}, while every value is bound as a parameter through #{}. It writes
 * single rows or batches. select filters by an optional business code and an optional list of data
 * types, returns rows newest first by id, and pages them when a limiter is given. count applies
 * the same filters.
 */
package com.evsafen.idss.ims.common.log.dao;

import com.evsafen.idss.ims.common.log.model.po.LogPo;
import com.evsafen.idss.ims.common.page.Limiter;

import java.util.List;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface LogDao {

    /**
     * The id column is not written, and because useGeneratedKeys is false the passed LogPo never
     * has its id filled back. tableName must be an actual table name, because it is inserted as
     * raw SQL text.
     */
    @Insert("<script>"
            + "INSERT INTO ${tableName} (operator,operate_time,data_type,operate_type,data_id,business_code,data_modify_entity,trace_id) VALUES"
            + " (#{entity.operator},#{entity.operateTime},#{entity.dataType},#{entity.operateType},#{entity.dataId},#{entity.businessCode},#{entity.dataModifyEntity},#{entity.traceId}        )"
            + "</script>"
    )
    @Options(useGeneratedKeys = false)
    void insert(@Param("tableName") String tableName, @Param("entity") LogPo logPo);

    /**
     * All rows go into one multi-row VALUES statement in a single round trip. logPos must be
     * non-empty, since an empty list leaves VALUES with no row tuples.
     */
    @Insert("<script>"
            + "INSERT INTO ${tableName} (        operator,        operate_time,        data_type,        operate_type,        data_id,        business_code,        data_modify_entity,        trace_id        ) VALUES        <foreach collection=\"list\" item=\"item\" index=\"index\" separator=\",\">            (            #{item.operator},            #{item.operateTime},            #{item.dataType},            #{item.operateType},            #{item.dataId},            #{item.businessCode},            #{item.dataModifyEntity},            #{item.traceId}            )        </foreach>"
            + "</script>"
    )
    @Options(useGeneratedKeys = false)
    void batchInsert(@Param("list") List<LogPo> logPos, @Param("tableName") String tableName);

    /**
     * A null businessCode or null dataTypes removes that condition, and with both null all rows
     * are returned. The LIMIT offset,pageSize form means offset 20 with pageSize 10 returns the
     * 21st to 30th rows in descending id order.
     */
    @Select("<script>"
            + "SELECT       id,       operator,       operate_time,       data_type,       operate_type,       data_id,       business_code,       data_modify_entity,       trace_id       FROM ${tableName}       <where>            <if test=\"businessCode != null\">                AND business_code=#{businessCode}            </if>\n"
            + "            <if test=\"dataTypes != null\">                AND data_type in                <foreach collection=\"dataTypes\" item=\"item\" open=\"(\" separator=\",\" close=\")\">                    #{item}                </foreach>            </if>        </where>       ORDER BY id DESC       <if test=\"limiter != null\">           LIMIT           #{limiter.offset}, #{limiter.pageSize}       </if>"
            + "</script>")
    List<LogPo> select(@Param("tableName") String tableName, @Param("dataTypes") List<String> dataTypes,@Param("businessCode") String businessCode,
            @Param("limiter") Limiter limiter);

    /**
     * The where clause is the same as in select, so the total agrees with select run without a
     * limiter; count(1) yields 0 when no row matches.
     */
    @Select("<script>"
            + "SELECT count(1) FROM ${tableName}"
            + "<where>"
            + "    <if test=\"businessCode != null\">"
            + "        AND business_code=#{businessCode}"
            + "    </if>"
            + "    <if test=\"dataTypes != null\">"
            + "        AND data_type in"
            + "        <foreach collection=\"dataTypes\" item=\"item\" open=\"(\" separator=\",\" close=\")\">"
            + "            #{item}"
            + "        </foreach>"
            + "    </if>"
            + "</where>"
            + "</script>")
    Integer count(@Param("tableName") String tableName, @Param("dataTypes") List<String> dataTypes,@Param("businessCode") String businessCode);

}
