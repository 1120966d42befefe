/*
 * Checks that the two precondition helper classes raise the expected exception type, message and
 * error code on bad input and stay silent on good input. BizPreconditions calls must end in
 * BusinessException with code -50002. ParamPreconditions calls must end in CheckParamException
 * with code -50004. The helpers fails and passes each take a batch of callables, so one assertion
 * chain covers many overloads.
 */
package com.evsafen.idss.ims.common.agile;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatCode;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.evsafen.idss.ims.common.exception.BusinessException;
import com.evsafen.idss.ims.common.exception.CheckParamException;

import java.util.Collections;

import org.assertj.core.api.ThrowableAssert.ThrowingCallable;
import org.junit.jupiter.api.Test;

class PreconditionsTest {

    /**
     * Asserts every callable throws exactly the given type, not a subclass, with the given message
     * and error code. The cast to BusinessException is valid because the type parameter is bounded
     * by it.
     */
    private void fails(Class<? extends BusinessException> type, int code, String message, ThrowingCallable... checks) {
        for (ThrowingCallable check : checks) {
            assertThatThrownBy(check).isExactlyInstanceOf(type).hasMessage(message)
                    .satisfies(e -> assertThat(((BusinessException) e).getErrorCode()).isEqualTo(code));
        }
    }

    private void passes(ThrowingCallable... checks) {
        for (ThrowingCallable check : checks) {
            assertThatCode(check).doesNotThrowAnyException();
        }
    }

    @Test
    void bizChecksThrowBusinessException() {
        fails(BusinessException.class, -50002, "m",
                () -> BizPreconditions.checkArgument(false, "m"), () -> BizPreconditions.checkState(false, "m"),
                () -> BizPreconditions.notNull(null, "m"), () -> BizPreconditions.shouldBeNull(1, "m"),
                () -> BizPreconditions.notEmpty(new Object[0], "m"), () -> BizPreconditions.notEmpty(Collections.emptyList(), "m"),
                () -> BizPreconditions.notEmpty(Collections.emptyMap(), "m"), () -> BizPreconditions.notEmpty("", "m"),
                () -> BizPreconditions.notBlank("   ", "m"));
        // The one-argument notNull has no caller message and falls back to a fixed default text.
        fails(BusinessException.class, -50002, "对象为空", () -> BizPreconditions.notNull(null));
        // notEmpty on a string of spaces passes while notBlank("   ") fails above, so notEmpty
        // tests length only and not content.
        passes(() -> BizPreconditions.checkArgument(true, "m"), () -> BizPreconditions.shouldBeNull(null, "m"),
                () -> BizPreconditions.notEmpty("   ", "m"), () -> BizPreconditions.notEmpty(new Object[] {1}, "m"),
                () -> BizPreconditions.notBlank("a", "m"));
    }

    @Test
    void paramChecksThrowCheckParamException() {
        fails(CheckParamException.class, -50004, "m",
                () -> ParamPreconditions.checkArgument(false, "m"), () -> ParamPreconditions.checkState(false, "m"),
                () -> ParamPreconditions.notNull(null, "m"), () -> ParamPreconditions.notEmpty((Object[]) null, "m"),
                () -> ParamPreconditions.notEmpty(Collections.emptySet(), "m"), () -> ParamPreconditions.notEmpty(Collections.emptyMap(), "m"),
                () -> ParamPreconditions.notEmpty((String) null, "m"), () -> ParamPreconditions.notBlank(" ", "m"));
        fails(CheckParamException.class, -50004, "参数不能为空", () -> ParamPreconditions.notNull(null));
        // The exception thrown by ParamPreconditions carries an empty stack trace.
        assertThatThrownBy(() -> ParamPreconditions.notNull(null)).satisfies(e -> assertThat(e.getStackTrace()).isEmpty());
        // notNull("") passes because only null is refused; the empty string is a value.
        passes(() -> ParamPreconditions.notNull(""), () -> ParamPreconditions.notEmpty(" ", "m"),
                () -> ParamPreconditions.notEmpty(Collections.singletonList(1), "m"));
    }
}
