/*
 * Runtime-retained type annotation that is meta-annotated with @Component, so Spring component
 * scanning registers annotated classes as beans; value defaults to an empty string.
 */
package com.evsafen.idss.ims.common.annotation.lang;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

/**
 * 处理MQ类型注解
 */
@Documented
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Component
public @interface MQ {
    String value() default "";
}
