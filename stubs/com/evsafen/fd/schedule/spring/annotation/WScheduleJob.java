// Stand-in for the platform's job scheduler annotation (outside code that cannot be had): names the
// job a method runs.
package com.evsafen.fd.schedule.spring.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface WScheduleJob {
    String value() default "";
}
