/*
 * Drives the library's web layer through MockMvc against TestController and TestApplication. It
 * covers exceptions and binding errors turned into JSON status codes, the access log line with its
 * header, length and path rules, and the admin and terminal signature checks. It also covers
 * repeat-submission keys in Redis and version dispatch with context cleanup. Requests run on the
 * test thread, so thread-local state left by a request would be visible to the assertions.
 */
package com.evsafen.idss.ims.common;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.evsafen.fd.trace.Tracer;
import com.evsafen.idss.ims.common.context.ContextKey;
import com.evsafen.idss.ims.common.context.IdssContext;
import com.evsafen.wcommon.redis.JedisClient;

import java.util.UUID;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

@SpringBootTest
@AutoConfigureMockMvc
class WebJobsTest {

    /**
     * Salt, device and system values paired with signs made for them. The tests show a sign
     * matches only the identity it was made for, so changing any of these constants needs new
     * signs.
     */
    private static final String SALT = "1532601346000";
    private static final String DEVICE_ID = "2039241E-93E4-49D5-ADF7-BD0E06C77F36";
    private static final String DEVICE_SIGN = "715977e5ac3e28239a3e9f23c0703f04";
    private static final String SYSTEM = "w_idss_ims_demo";
    private static final String SYSTEM_SIGN = "00144a47a50a68de578f59bf335e0b12";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private JedisClient jedisClient;

    /**
     * Checks the status and message fields of a JsonResult body; each caller checks the HTTP
     * status where it matters.
     */
    private ResultActions expectJson(ResultActions actions, int code, String message) throws Exception {
        return actions.andExpect(jsonPath("$.status").value(code)).andExpect(jsonPath("$.message").value(message));
    }

    @ParameterizedTest
    @CsvSource({"check,-50004,bad param", "biz,-50002,biz failed", "status,-7,dependency down",
            "auth,-50007,签名验证失败", "version,-50003,请求没有版本号", "illegal,-50004,参数校验异常", "other,-50001,系统异常"})
    void exceptionsBecomeJsonResults(String kind, int code, String message) throws Exception {
        // Every exception kind yields HTTP 200, and the failure shows only in the JSON status,
        // e.g. check gives -50004 and an unknown kind -50001.
        expectJson(mvc.perform(get("/throw/" + kind)).andExpect(status().isOk()), code, message);
    }

    @Test
    void unreadableBodyAndBindErrors() throws Exception {
        // Unlike the thrown exceptions, an unreadable body also sets HTTP 400.
        expectJson(mvc.perform(post("/body").contentType(MediaType.APPLICATION_JSON).content("{oops"))
                .andExpect(status().isBadRequest()), -50005, "参数异常");
        mvc.perform(get("/bind").param("age", "old"))
                .andExpect(jsonPath("$.status").value(-50006))
                .andExpect(jsonPath("$.message").value(org.hamcrest.Matchers.startsWith("请求参数绑定异常 age:")));
    }

    @Test
    void accessLogLine() throws Exception {
        // Captures the accessDataLog logger in memory; the appender is detached in finally so
        // later tests do not feed it.
        Logger logger = (Logger) LoggerFactory.getLogger("accessDataLog");
        ListAppender<ILoggingEvent> appender = new ListAppender<>();
        appender.start();
        logger.addAppender(appender);
        String longBody = StringUtils.repeat("x", 100);
        // A tracer is opened so the line's WTraceId can be matched, and the list indexes assume
        // one line per request.
        try (Tracer tracer = Tracer.startTracer(null)) {
            mvc.perform(post("/echo").param("p", "1").header("X-Shown", "yes").header("X-Hidden", "no")
                    .contentType(MediaType.TEXT_PLAIN).content("hello body")).andExpect(content().string("hello body"));
            // The body's space is missing from request= and response=, X-Hidden is absent because
            // only X-Shown is configured, and params appear as JSON.
            assertThat(appender.list.get(0).getFormattedMessage()).startsWith("time=")
                    .contains("WTraceId=" + tracer.getTraceId(), "uri=/echo", "headers=[X-Shown:yes", "ip=127.0.0.1",
                            "params={\"p\":[\"1\"]}", "request=hellobody", "response=hellobody")
                    .doesNotContain("X-Hidden");

            mvc.perform(post("/echo").contentType(MediaType.TEXT_PLAIN).content(longBody))
                    .andExpect(content().string(longBody));
            // The 100 characters are cut to the configured 40, then followed by "...".
            assertThat(appender.list.get(1).getFormattedMessage())
                    .endsWith("response=" + longBody.substring(0, 40) + "...");

            mvc.perform(post("/secret/echo").contentType(MediaType.TEXT_PLAIN).content("hidden"))
                    .andExpect(content().string("hidden"));
            // The excluded path still gets a line, just without request and response.
            assertThat(appender.list.get(2).getFormattedMessage()).contains("uri=/secret/echo")
                    .doesNotContain("request=", "response=");
        } finally {
            logger.detachAppender(appender);
        }
    }

    @Test
    void rbacFilter() throws Exception {
        mvc.perform(get("/admin/ping").header("system", SYSTEM).header("salt", SALT).header("sign", SYSTEM_SIGN))
                .andExpect(content().string("ok"));
        // A bad sign gives a JSON 401 body, while an unknown system or missing headers give HTTP
        // 401.
        expectJson(mvc.perform(get("/admin/ping").header("system", SYSTEM).header("salt", SALT).header("sign", "bad")),
                401, "验证签名失败!");
        mvc.perform(get("/admin/ping").header("system", "other").header("salt", SALT).header("sign", SYSTEM_SIGN))
                .andExpect(status().isUnauthorized());
        mvc.perform(get("/admin/ping")).andExpect(status().isUnauthorized());
    }

    @Test
    void repeatSubmission() throws Exception {
        String uuid = UUID.randomUUID().toString();
        mvc.perform(get("/repeat").param("uuid", uuid)).andExpect(content().string("ok"));
        // The first call stores PRS-<uuid> holding a time later than now.
        assertThat(Long.parseLong(jedisClient.get("PRS-" + uuid))).isGreaterThan(System.currentTimeMillis());
        expectJson(mvc.perform(get("/repeat").param("uuid", uuid)), -50000, "您不能重复提交表单");
        // Without a uuid, the refusal names the handler method.
        expectJson(mvc.perform(get("/repeat")), -50002, "repeat() 请求参数没有找到UUID");
        // A handler without @RepeatSubmission ignores the uuid.
        mvc.perform(get("/plain").param("uuid", uuid)).andExpect(content().string("ok"));
        // Deletes the key so reruns start clean.
        jedisClient.del("PRS-" + uuid);
    }

    @Test
    void terminalSign() throws Exception {
        mvc.perform(get("/terminal/ping").header("deviceId", DEVICE_ID).header("salt", SALT).header("sign", DEVICE_SIGN))
                .andExpect(content().string("ok"));
        // A missing sign and a sign made for another device both fail the same way.
        expectJson(mvc.perform(get("/terminal/ping").header("deviceId", DEVICE_ID).header("salt", SALT)), -50007, "签名验证失败");
        expectJson(mvc.perform(get("/terminal/ping").header("deviceId", "other").header("salt", SALT).header("sign", DEVICE_SIGN)),
                -50007, "签名验证失败");
    }

    @Test
    void uriVersion() throws Exception {
        mvc.perform(get("/api/a/v1").param("name", "n")).andExpect(jsonPath("$.data").value("v1 n"));
        mvc.perform(get("/api/a/v2").param("name", "n")).andExpect(jsonPath("$.data").value("v2 n"));
        // v2 on a handler with only v1 gives -1, and an unknown version gives -50003.
        expectJson(mvc.perform(get("/api/b/v2")), -1, "版本错误");
        expectJson(mvc.perform(get("/api/b/v9")), -50003, "请求没有版本号");
        expectJson(mvc.perform(get("/api/a/v1")), -50004, "name不能为空");
        // Null after the requests, so no version is left in this thread's context.
        assertThat(IdssContext.getFromCurrent(ContextKey.VERSION)).isNull();
    }
}
