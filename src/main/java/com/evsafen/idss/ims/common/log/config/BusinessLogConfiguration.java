/*
 * Provides the TableNameGenerator bean used to name log tables. The shard count and table prefix
 * come from the optional classpath file log/base-info.properties, with 8 and
 * "operation_business_log_" as fallbacks.
 */
package com.evsafen.idss.ims.common.log.config;

import com.evsafen.idss.ims.common.log.support.TableNameGenerator;

import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.env.StandardEnvironment;

@Configuration
@PropertySource(value = "classpath:log/base-info.properties", ignoreResourceNotFound = true)
public class BusinessLogConfiguration {

    @Resource
    private StandardEnvironment env;

    public static final int defaultShardCount = 8;

    public static final String defaultTableNamePrefix = "operation_business_log_";

    @Bean
    public TableNameGenerator tableNameGenerator() {
        // Both properties must be non-empty for configured values to apply; if only one is set,
        // for example table.shard=16 alone, both defaults are used (8 and the default prefix).
        boolean isDefault = Objects.isNull(env) || StringUtils.isEmpty(env.getProperty("table.shard")) || StringUtils
                .isEmpty(env.getProperty("table.name.prefix"));
        if (isDefault) {
            return TableNameGenerator.builder().shardCount(defaultShardCount).tableNamePrefix(defaultTableNamePrefix)
                    .build();
        }
        else {
            // A non-integer table.shard makes parseInt throw NumberFormatException, which fails
            // bean creation.
            return TableNameGenerator.builder().shardCount(Integer.parseInt(env.getProperty("table.shard")))
                    .tableNamePrefix(env.getProperty("table.name.prefix")).build();
        }
    }


}
