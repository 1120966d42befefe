/*
 * Spring Boot integration test of the business log: the adapter writes one row per logged entity
 * into a shard table, and LogService reads rows back paged and counted. Each test instance draws a
 * random business code, so rows from other tests or runs never match its queries. table()
 * recomputes the shard the test expects from "Order_" plus that code. The operator is read from
 * IdssContext, which is cleared after every test.
 */
package com.evsafen.idss.ims.common.log;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.evsafen.idss.ims.common.context.ContextKey;
import com.evsafen.idss.ims.common.context.IdssContext;
import com.evsafen.idss.ims.common.exception.BusinessException;
import com.evsafen.idss.ims.common.log.adapter.BusinessLogAdapter;
import com.evsafen.idss.ims.common.log.config.BusinessLogConfiguration;
import com.evsafen.idss.ims.common.log.model.DataType;
import com.evsafen.idss.ims.common.log.model.vo.LogQueryParam;
import com.evsafen.idss.ims.common.log.model.vo.LogResponse;
import com.evsafen.idss.ims.common.log.service.LogService;
import com.evsafen.idss.ims.common.log.support.TableNameGenerator;
import com.evsafen.idss.ims.common.page.Limiter;
import com.evsafen.idss.ims.common.utils.DateTimeUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class BusinessLogTest {

    /**
     * The data_type column is stored as the enum's simple class name and constant, "Order.ORDER".
     */
    enum Order implements DataType { ORDER, REFUND }

    /**
     * Deep sits two levels inside the test class; logging with it is expected to be refused.
     */
    interface Nest {
        enum Deep implements DataType { X }
    }

    @Data
    @AllArgsConstructor
    static class Item {
        private String name;
        private Date made;
    }

    /**
     * A fixed timestamp keeps the formatted text in data_modify_entity predictable.
     */
    private static final Date MADE = DateTimeUtil.parseDateTime("2026-01-02 03:04:05");

    @Autowired
    private BusinessLogAdapter adapter;
    @Autowired
    private LogService logService;
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * JUnit creates a new instance per test method by default, so each test gets its own code.
     */
    private final String code = "biz-" + UUID.randomUUID();

    @AfterEach
    void closeContext() {
        IdssContext.closeCurrent();
    }

    /**
     * Math.abs is applied after the remainder, so the shard is always 0 to 7. For example, a hash
     * of -13 gives -13 % 8 = -5, which becomes shard 5, operation_business_log_5.
     */
    private String table() {
        return "operation_business_log_" + Math.abs(("Order_" + code).hashCode() % 8);
    }

    private List<Map<String, Object>> rows() {
        // Ordering by id returns rows in insertion order, which the data_id assertion depends on.
        return jdbc.queryForList("SELECT * FROM " + table() + " WHERE business_code = ? ORDER BY id", code);
    }

    private LogQueryParam param(Order... types) {
        LogQueryParam param = new LogQueryParam();
        param.setDataTypes(Arrays.asList(types));
        param.setBusinessCode(code);
        return param;
    }

    @Test
    void everyAdapterFormWritesItsShardTable() {
        IdssContext.putCurrent(ContextKey.OPERATOR, "alice");
        Item pen = new Item("pen", MADE);
        Item ink = new Item("ink", MADE);
        Order t = Order.ORDER;
        // Twelve calls cover the single-id, map-with-one-code, map-of-codes and string-id forms
        // for add, delete and update, using ids 1 to 12 in call order.
        adapter.addOfOptAppend(pen, code, "1", t);
        adapter.addOfOptAppend(Collections.singletonMap(2, pen), code, t);
        adapter.addOfOptAppend(Collections.singletonMap(3, pen), Collections.singletonMap(3, code), t);
        adapter.addOfOptAppendStringId(Collections.singletonMap("4", pen), Collections.singletonMap("4", code), t);
        adapter.deleteOfOptAppend(pen, code, "5", t);
        adapter.deleteOfOptAppend(Collections.singletonMap(6, pen), code, t);
        adapter.deleteOfOptAppend(Collections.singletonMap(7, pen), Collections.singletonMap(7, code), t);
        adapter.deleteOfOptAppendStringId(Collections.singletonMap("8", pen), Collections.singletonMap("8", code), t);
        adapter.updateOfOptAppend(pen, ink, code, "9", t);
        adapter.updateOfOptAppend(Collections.singletonMap(10, pen), Collections.singletonMap(10, ink), code, t);
        adapter.updateOfOptAppend(Collections.singletonMap(11, pen), Collections.singletonMap(11, ink),
                Collections.singletonMap(11, code), t);
        adapter.updateOfOptAppendStringId(Collections.singletonMap("12", pen), Collections.singletonMap("12", ink),
                Collections.singletonMap("12", code), t);

        List<Map<String, Object>> rows = rows();
        assertThat(rows).extracting(r -> r.get("data_id"))
                .containsExactly("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12");
        // With no trace in the context the row stores the placeholder "no trace".
        assertThat(rows).allSatisfy(r -> assertThat(r).containsEntry("operator", "alice")
                .containsEntry("data_type", "Order.ORDER").containsEntry("trace_id", "no trace"));
        // Each change is listed as "field: old -> new". Adds have null old values and deletes have
        // null new values. Updates list only the changed fields: "made" is the same in pen and
        // ink, so it is omitted.
        assertThat(rows).extracting(r -> r.get("operate_type") + " " + r.get("data_modify_entity")).containsOnly(
                "新增 name: null -> pen, made: null -> 2026-01-02 03:04:05",
                "删除 name: pen -> null, made: 2026-01-02 03:04:05 -> null",
                "更新 name: pen -> ink");
        // The first four rows carry the add label and the last four carry the update label. By the
        // containsOnly check above, the middle four are deletes.
        assertThat(rows.subList(0, 4)).allSatisfy(r -> assertThat(r.get("operate_type")).isEqualTo("新增"));
        assertThat(rows.subList(8, 12)).allSatisfy(r -> assertThat(r.get("operate_type")).isEqualTo("更新"));
    }

    @Test
    void queryPagesNewestFirstAndCountAgrees() {
        for (int id = 1; id <= 6; id++) {
            // Plain string values have no fields, so the change text is just "null -> v6" without
            // a field name.
            adapter.addOfOptAppend("v" + id, code, String.valueOf(id), Order.ORDER);
        }
        adapter.deleteOfOptAppend("gone", code, "7", Order.REFUND);

        // Results come newest first with four rows per page: page 1 holds ids 6 to 3, and page 2
        // the remaining 2 and 1.
        List<LogResponse> page1 = logService.query(param(Order.ORDER), Limiter.create(1, 4));
        assertThat(page1).extracting(LogResponse::getDataId).containsExactly("6", "5", "4", "3");
        // No operator was put in the context here, so the operator reads "Can't find user".
        assertThat(page1.get(0)).extracting(LogResponse::getOperator, LogResponse::getOptType, LogResponse::getDataModifyEntity)
                .containsExactly("Can't find user", "新增", "null -> v6");
        assertThat(logService.query(param(Order.ORDER), Limiter.create(2, 4))).extracting(LogResponse::getDataId)
                .containsExactly("2", "1");
        // A null limiter returns every matching row: 6 ORDER rows plus 1 REFUND row.
        assertThat(logService.query(param(Order.ORDER, Order.REFUND), null)).hasSize(7);
        assertThat(logService.count(param(Order.ORDER))).isEqualTo(6);
        assertThat(logService.count(param(Order.ORDER, Order.REFUND))).isEqualTo(7);

        LogQueryParam byModule = param(Order.ORDER);
        // Even though dataTypes lists only ORDER, adding the module code and the type name
        // "REFUND" yields just the REFUND row, in both query and count.
        byModule.setBusinessModuleCode("Order");
        byModule.setDataType("REFUND");
        assertThat(logService.query(byModule, null)).extracting(LogResponse::getDataId, LogResponse::getDataModifyEntity)
                .containsExactly(org.assertj.core.groups.Tuple.tuple("7", "gone -> null"));
        assertThat(logService.count(byModule)).isEqualTo(1);
        // A query with no business code or types is refused.
        assertThatThrownBy(() -> logService.query(new LogQueryParam(), null)).isInstanceOf(BusinessException.class);
    }

    @Test
    void invalidEntriesAreRefusedAndNothingIsWritten() {
        // A blank business code or an empty data id is refused with BusinessException.
        assertThatThrownBy(() -> adapter.addOfOptAppend("x", " ", "1", Order.ORDER)).isInstanceOf(BusinessException.class);
        assertThatThrownBy(() -> adapter.addOfOptAppend("x", code, "", Order.ORDER)).isInstanceOf(BusinessException.class);
        Map<Integer, Object> two = Map.of(1, "a", 2, "b");
        // Two entities are given but only id 1 has a code, so the call is refused for the missing
        // code.
        assertThatThrownBy(() -> adapter.addOfOptAppend(two, Collections.singletonMap(1, code), Order.ORDER))
                .isInstanceOf(BusinessException.class).hasMessage("日志业务code不能为空");
        // No rows exist under this code, so the map call wrote nothing, not even the entry for id
        // 1, before refusing.
        assertThat(rows()).isEmpty();
        assertThatThrownBy(() -> adapter.addOfOptAppend("x", code, "1", Nest.Deep.X))
                .isInstanceOf(BusinessException.class).hasMessageContaining("获取innerClassName失败");
    }

    @Test
    void tableNameSettings() {
        // Builds only the log configuration. With both properties set, the generator takes them.
        // With only table.shard given, it keeps the defaults 8 and "operation_business_log_", so
        // the shard setting alone has no effect.
        new ApplicationContextRunner().withUserConfiguration(BusinessLogConfiguration.class)
                .withPropertyValues("table.shard=2", "table.name.prefix=log_")
                .run(ctx -> assertThat(ctx.getBean(TableNameGenerator.class))
                        .extracting(TableNameGenerator::getShardCount, TableNameGenerator::getTableNamePrefix)
                        .containsExactly(2, "log_"));
        new ApplicationContextRunner().withUserConfiguration(BusinessLogConfiguration.class)
                .withPropertyValues("table.shard=2")
                .run(ctx -> assertThat(ctx.getBean(TableNameGenerator.class))
                        .extracting(TableNameGenerator::getShardCount, TableNameGenerator::getTableNamePrefix)
                        .containsExactly(8, "operation_business_log_"));
    }
}
