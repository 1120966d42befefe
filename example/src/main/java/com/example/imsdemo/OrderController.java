/*
 * Demo order API built on the library's templates. create validates its parameters, dispatches on
 * the version in the path and writes a business-log entry under the shop code. logs reads those
 * entries back by the same data type and shop code. The remaining endpoints only pass through the
 * repeat-submission and signature checks set up in DemoApplication.
 */
package com.example.imsdemo;

import com.evsafen.api.pojo.JsonResult;
import com.evsafen.idss.ims.common.agile.ParamPreconditions;
import com.evsafen.idss.ims.common.annotation.RepeatSubmission;
import com.evsafen.idss.ims.common.context.ContextKey;
import com.evsafen.idss.ims.common.context.IdssContext;
import com.evsafen.idss.ims.common.log.adapter.BusinessLogAdapter;
import com.evsafen.idss.ims.common.log.model.DataType;
import com.evsafen.idss.ims.common.log.model.vo.LogQueryParam;
import com.evsafen.idss.ims.common.log.model.vo.LogResponse;
import com.evsafen.idss.ims.common.log.service.LogService;
import com.evsafen.idss.ims.common.page.Limiter;
import com.evsafen.idss.ims.common.template.BizTemplate;
import com.evsafen.idss.ims.common.template.ControllerTemplate;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class OrderController {

    /**
     * Ties writes in create to reads in logs; changing it hides existing entries from the query.
     */
    private static final String SHOP = "shop-1";

    /**
     * The single data type under which order changes are both logged and queried.
     */
    enum OrderLog implements DataType { ORDER }

    @Data
    @AllArgsConstructor
    public static class Order {
        private Integer id;
        private String name;
        private Date createdAt;
    }

    @Resource
    private BusinessLogAdapter businessLogAdapter;

    @Resource
    private LogService logService;

    /**
     * Creates an order and records the change in the business log.
     */
    @PostMapping("/orders/{version}")
    public JsonResult<Order> create(@RequestParam(required = false) Integer id, @RequestParam(required = false) String name,
            @RequestHeader(value = "operator", required = false) String operator) {
        // Parameters are optional at binding so that a missing one reaches checkParams and comes
        // back as a JSON failure, as the blank name on /api/a/v1 does in WebJobsTest.
        return new ControllerTemplate<Order>() {
            @Override
            protected void checkParams() {
                ParamPreconditions.notNull(id, "id不能为空");
                ParamPreconditions.notBlank(name, "name不能为空");
            }

            @Override
            protected JsonResult<Order> v1() {
                return JsonResult.success(new BizTemplate<Order>() {
                    @Override
                    protected void checkParams() {
                    }

                    @Override
                    protected Order process() {
                        // Set only when the header arrives, and before the log write, so the
                        // thread's context holds the operator while the entry is added.
                        if (operator != null) {
                            IdssContext.putCurrent(ContextKey.OPERATOR, operator);
                        }
                        Order order = new Order(id, name, new Date());
                        // The key is the id as text, e.g. id 5 gives "5".
                        businessLogAdapter.addOfOptAppend(order, SHOP, String.valueOf(id), OrderLog.ORDER);
                        return order;
                    }
                }.execute());
            }
        }.execute();
    }

    /**
     * Reads the order log back, newest first, with the total count.
     */
    @GetMapping({"/orders/logs", "/orders/logs/{version}"})
    public JsonResult<Map<String, Object>> logs(@RequestParam(defaultValue = "1") int page,
            @RequestParam(defaultValue = "10") int size) {
        return new ControllerTemplate<Map<String, Object>>() {
            @Override
            protected void checkParams() {
            }

            @Override
            protected JsonResult<Map<String, Object>> v1() {
                LogQueryParam param = new LogQueryParam();
                param.setDataTypes(Collections.singletonList(OrderLog.ORDER));
                param.setBusinessCode(SHOP);
                // Rows are one page, page 1 of size 10 by default, while total counts every entry
                // matching the same filter.
                List<LogResponse> rows = logService.query(param, Limiter.create(page, size));
                // Insertion order keeps total ahead of rows in the JSON.
                Map<String, Object> body = new LinkedHashMap<>();
                body.put("total", logService.count(param));
                body.put("rows", rows);
                return JsonResult.success(body);
            }
        }.execute();
    }

    /**
     * Per the repeat test in WebJobsTest, a call must carry a uuid parameter, and a second call
     * with the same uuid is refused.
     */
    @RepeatSubmission
    @PostMapping("/orders/pay/v1")
    public JsonResult<String> pay() {
        return JsonResult.success("paid");
    }

    @GetMapping("/terminal/ping/v1")
    public JsonResult<String> terminal(@RequestHeader String deviceId) {
        return JsonResult.success("hello " + deviceId);
    }

    @GetMapping("/admin/ping/v1")
    public JsonResult<String> admin(@RequestHeader String system) {
        return JsonResult.success("hello " + system);
    }
}
