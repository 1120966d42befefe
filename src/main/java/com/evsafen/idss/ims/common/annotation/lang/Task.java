/*
 * Runtime-retained type annotation for job classes; the @Component meta-annotation lets Spring
 * scanning register them as beans, and value holds the task name, defaulting to empty.
 */
package com.evsafen.idss.ims.common.annotation.lang;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

/**
 * 该注解定义job定时任务类,value -> 任务名称
 * value中的值就是定时任务的名称，要避免使用中文给予描述
 */
@Documented
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Component
public @interface Task {
    String value() default "";
}
