package com.example.imsdemo;

import com.evsafen.idss.ims.common.filter.ImsAccessDataLogFilter;
import com.evsafen.idss.ims.common.filter.RbacAuthFilter;
import com.evsafen.idss.ims.common.interceptor.PreventRepeatSubmissionInterceptor;
import com.evsafen.idss.ims.common.interceptor.TerminalAuthInterceptor;
import com.evsafen.idss.ims.common.interceptor.UriVersionInterceptor;
import com.evsafen.wcommon.redis.JedisClient;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * A Spring Boot service that uses ims-common: the host's part and no more.
 */
@SpringBootApplication(scanBasePackages = {"com.evsafen.idss.ims.common", "com.example.imsdemo"})
@MapperScan("com.evsafen.idss.ims.common.log.dao")
@EnableAsync
public class DemoApplication implements WebMvcConfigurer {

    public static void main(String[] args) {
        SpringApplication.run(DemoApplication.class, args);
    }

    // Neither placeholder has a default, so startup fails if either property is missing.
    @Bean
    public JedisClient jedisClient(@Value("${redis.host}") String host, @Value("${redis.port}") int port) {
        return new JedisClient(host, port);
    }

    @Bean
    public PreventRepeatSubmissionInterceptor preventRepeatSubmissionInterceptor() {
        return new PreventRepeatSubmissionInterceptor();
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(new UriVersionInterceptor());
        registry.addInterceptor(new TerminalAuthInterceptor()).addPathPatterns("/terminal/**");
        // Calling the @Bean method inside this configuration class returns the container's
        // singleton, not a new unmanaged instance.
        registry.addInterceptor(preventRepeatSubmissionInterceptor());
    }

    @Bean
    public ImsAccessDataLogFilter imsAccessDataLogFilter() {
        ImsAccessDataLogFilter filter = new ImsAccessDataLogFilter();
        filter.setIncludeHeaders("operator,deviceId,system");
        filter.setResponsePrintMaxLength(200);
        return filter;
    }

    @Bean
    public FilterRegistrationBean<RbacAuthFilter> rbacAuthFilter() {
        FilterRegistrationBean<RbacAuthFilter> registration = new FilterRegistrationBean<>(new RbacAuthFilter());
        registration.addUrlPatterns("/admin/*");
        return registration;
    }
}
