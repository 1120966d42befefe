/*
 * BizTemplate and BizVoidTemplate run checkParams and then process, time each execute, and turn
 * whatever is thrown into a StatusCodeException while counting it. Timer and counter names come
 * from the class and method that called execute. That is why every failing run goes through fail,
 * whose name shows up in the counters. The metrics registry is shared, so each test reads a count
 * before acting and compares deltas.
 */
package com.evsafen.idss.ims.common.template;

import static org.assertj.core.api.Assertions.assertThat;

import com.evsafen.api.pojo.Status;
import com.evsafen.common.exception.StatusCodeException;
import com.evsafen.common.metrics.Metrics;
import com.evsafen.idss.ims.common.agile.ParamPreconditions;
import com.evsafen.idss.ims.common.exception.BusinessCheckException;
import com.evsafen.idss.ims.common.exception.BusinessException;
import com.evsafen.idss.ims.common.exception.CheckParamException;

import org.junit.jupiter.api.Test;

class BizTemplateTest {

    private static long count(String name) {
        return Metrics.registry().counter(name).getCount();
    }

    /**
     * Builds a template whose checks pass and whose process throws the given exception, so only
     * the translation of that exception is tested.
     */
    private static BizTemplate<String> throwing(RuntimeException e) {
        return new BizTemplate<String>() {
            @Override
            protected void checkParams() {
            }

            @Override
            protected String process() {
                throw e;
            }
        };
    }

    /**
     * Runs the template; its metrics are named after this method, "BizTemplateTest.fail".
     */
    private static StatusCodeException fail(AbstractBizTemplate<?> template) {
        // Both kinds of template are executed from this one method so their metric names share the
        // caller "BizTemplateTest.fail".
        try {
            if (template instanceof BizTemplate) {
                ((BizTemplate<?>) template).execute();
            } else {
                ((BizVoidTemplate) template).execute();
            }
        } catch (StatusCodeException e) {
            return e;
        }
        // Reaching here means execute returned normally, which counts as a test failure.
        throw new AssertionError("no StatusCodeException");
    }

    @Test
    void resultComesBackAndIsTimed() {
        // Here execute is called directly from the test method, so the timer carries this method's
        // name.
        long timed = Metrics.registry().timer("T_Biz_BizTemplateTest.resultComesBackAndIsTimed").getCount();
        String result = new BizTemplate<String>() {
            @Override
            protected void checkParams() {
            }

            @Override
            protected String process() {
                return "ok";
            }
        }.execute();
        new BizVoidTemplate() {
            @Override
            protected void checkParams() {
            }

            @Override
            protected void process() {
            }
        }.execute();
        // The thrown StatusCodeException is swallowed here; only the timing of the refused run
        // matters.
        try {
            new BizTemplate<String>() {
                @Override
                protected void checkParams() {
                    ParamPreconditions.notBlank("", "orderId");
                }

                @Override
                protected String process() {
                    return "no";
                }
            }.execute();
        } catch (StatusCodeException refused) {
        }
        try {
            new BizVoidTemplate() {
                @Override
                protected void checkParams() {
                    ParamPreconditions.notBlank("", "orderId");
                }

                @Override
                protected void process() {
                }
            }.execute();
        } catch (StatusCodeException refused) {
        }
        assertThat(result).isEqualTo("ok");
        // Each execute, refused by checkParams or not, records one duration.
        assertThat(Metrics.registry().timer("T_Biz_BizTemplateTest.resultComesBackAndIsTimed").getCount()).isEqualTo(timed + 4);
    }

    @Test
    void exceptionsBecomeStatusCodeExceptionsAndAreCounted() {
        // Three counters are involved: business failures named with the caller and "_fail_biz",
        // parameter failures tagged with the caller, and other errors tagged "fail_fail_error".
        long biz = count("E_Biz_BizTemplateTest.fail_fail_biz");
        long param = count("E_Biz_BizTemplate_fail_check_param{methodName=BizTemplateTest.fail}");
        long error = count("E_Biz_BizTemplateTest_count{methodName=fail_fail_error}");

        // A CheckParamException becomes status -50004 with its message as reason and stays
        // attached as the cause. Format arguments are applied, so "size %s" with "x" becomes "size
        // x".
        StatusCodeException e = fail(throwing(new CheckParamException("bad")));
        assertThat(e.getStatusCode()).extracting(Status::getStatus, Status::getReason).containsExactly(-50004, "bad");
        assertThat(e).hasCauseInstanceOf(CheckParamException.class);
        e = fail(throwing(new CheckParamException("size %s", "x")));
        assertThat(e.getStatusCode()).extracting(Status::getStatus, Status::getReason).containsExactly(-50004, "size x");
        // A BusinessCheckException maps to -50008, and a plain BusinessException to -50002.
        e = fail(throwing(new BusinessCheckException("id %s", "x")));
        assertThat(e.getStatusCode()).extracting(Status::getStatus, Status::getReason).containsExactly(-50008, "id x");
        e = fail(throwing(new BusinessException("biz")));
        assertThat(e.getStatusCode()).extracting(Status::getStatus, Status::getReason).containsExactly(-50002, "biz");
        e = fail(throwing(new BusinessCheckException("check")));
        assertThat(e.getStatusCode()).extracting(Status::getStatus, Status::getReason).containsExactly(-50008, "check");
        // Unlike the CheckParamException case, the BusinessCheckException is not kept as the
        // cause.
        assertThat(e).hasNoCause();
        e = fail(throwing(new IllegalStateException("hidden")));
        // An unexpected exception yields a generic message naming only its simple class name; its
        // own message "hidden" is not exposed.
        assertThat(e).hasMessage("系统异常！( IllegalStateException )");
        StatusCodeException dependency = new StatusCodeException(Status.create(-9, "down"));
        // A StatusCodeException thrown by process is rethrown as the same instance.
        assertThat(fail(throwing(dependency))).isSameAs(dependency);

        // The seven failing runs above raise the three counters by 4, 2 and 1 respectively.
        assertThat(count("E_Biz_BizTemplateTest.fail_fail_biz")).isEqualTo(biz + 4);
        assertThat(count("E_Biz_BizTemplate_fail_check_param{methodName=BizTemplateTest.fail}")).isEqualTo(param + 2);
        assertThat(count("E_Biz_BizTemplateTest_count{methodName=fail_fail_error}")).isEqualTo(error + 1);
    }

    @Test
    void voidTemplateChecksParamsFirst() {
        // A one-element array lets the anonymous class record that process ran.
        boolean[] ran = {false};
        StatusCodeException e = fail(new BizVoidTemplate() {
            @Override
            protected void checkParams() {
                ParamPreconditions.notBlank("", "");
            }

            @Override
            protected void process() {
                ran[0] = true;
            }
        });
        // With an empty message the check fails with a fixed default text. process never ran, so
        // checkParams is enforced before it.
        assertThat(e).hasMessage("参数校验异常!");
        assertThat(ran[0]).isFalse();
    }
}
