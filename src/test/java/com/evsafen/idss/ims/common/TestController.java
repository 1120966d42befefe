/*
 * Endpoints that exist only for the library's web tests. Each one drives a single feature: version
 * dispatch, exception translation, body and form binding, repeat submission, or the access log and
 * signature checks. WebJobsTest holds the expected responses.
 */
package com.evsafen.idss.ims.common;

import com.evsafen.api.pojo.JsonResult;
import com.evsafen.api.pojo.Status;
import com.evsafen.common.exception.StatusCodeException;
import com.evsafen.idss.ims.common.agile.ParamPreconditions;
import com.evsafen.idss.ims.common.annotation.RepeatSubmission;
import com.evsafen.idss.ims.common.exception.AuthException;
import com.evsafen.idss.ims.common.exception.BusinessException;
import com.evsafen.idss.ims.common.exception.CheckParamException;
import com.evsafen.idss.ims.common.exception.NoVersionException;
import com.evsafen.idss.ims.common.template.ControllerTemplate;

import java.util.Map;

import lombok.Data;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class TestController {

    /**
     * Implements v1 and v2, so /api/a/v1 and /api/a/v2 reach different handlers after the
     * blank-name check.
     */
    @GetMapping("/api/a/{version}")
    public JsonResult<String> both(@RequestParam(required = false) String name) {
        return new ControllerTemplate<String>() {
            @Override
            protected void checkParams() {
                ParamPreconditions.notBlank(name, "name不能为空");
            }

            @Override
            protected JsonResult<String> v1() {
                return JsonResult.success("v1 " + name);
            }

            @Override
            protected JsonResult<String> v2() {
                return JsonResult.success("v2 " + name);
            }
        }.execute();
    }

    /**
     * Only v1 exists; WebJobsTest expects v2 here to give a version error and v9 the no-version
     * error.
     */
    @GetMapping("/api/b/{version}")
    public JsonResult<String> v1Only() {
        return new ControllerTemplate<String>() {
            @Override
            protected void checkParams() {
            }

            @Override
            protected JsonResult<String> v1() {
                return JsonResult.success("v1");
            }
        }.execute();
    }

    @GetMapping("/throw/{kind}")
    public String fail(@PathVariable String kind) {
        // Each kind throws a different exception so the test can check the status code and message
        // each one becomes; unknown kinds fall to IllegalStateException.
        switch (kind) {
            case "check": throw new CheckParamException("bad param");
            case "biz": throw new BusinessException("biz failed");
            case "status": throw new StatusCodeException(Status.create(-7, "dependency down"));
            case "auth": throw new AuthException("no sign");
            case "version": throw new NoVersionException("no version");
            case "illegal": throw new IllegalArgumentException("illegal");
            default: throw new IllegalStateException("boom");
        }
    }

    /**
     * Malformed JSON fails before this method runs, which gives the 400 response the test expects.
     */
    @PostMapping("/body")
    public Map<String, Object> body(@RequestBody Map<String, Object> body) {
        return body;
    }

    /**
     * A non-numeric age fails binding to the int field, and the test expects a message naming that
     * field.
     */
    @GetMapping("/bind")
    public int bind(Form form) {
        return form.getAge();
    }

    @Data
    public static class Form {
        private int age;
    }

    @RepeatSubmission
    @GetMapping("/repeat")
    public String repeat() {
        return "ok";
    }

    @GetMapping({"/plain", "/terminal/ping", "/admin/ping"})
    public String plain() {
        return "ok";
    }

    /**
     * /secret/echo matches the access log's excluded pattern, so its bodies stay out of the log.
     */
    @PostMapping({"/echo", "/secret/echo"})
    public String echo(@RequestBody String body) {
        return body;
    }
}
