// Stand-in for the platform's common.web.annotation.JsonResponseBody (outside code that cannot be
// had): a marker that a class answers with JSON bodies.
package com.evsafen.common.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonResponseBody {
}
