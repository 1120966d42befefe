/*
 * Maps a data type and business code to one of shardCount tables, named by prefix plus index, and
 * also renders a data type as its inner class name plus its value. generate builds a hash key in
 * getTableIndex and passes the index to getTableName. tableNamePrefix and shardCount must be set
 * first, through the builder, setters or constructor.
 */
package com.evsafen.idss.ims.common.log.support;

import com.evsafen.idss.ims.common.exception.BusinessException;
import com.evsafen.idss.ims.common.log.model.DataType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 表名Generator
 *
 */
@Data()
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class TableNameGenerator {

    private static final Logger log = LoggerFactory.getLogger(TableNameGenerator.class);

    private static final String INNER_CLASS_SEPARATOR = "$";

    private String tableNamePrefix; // 表名前缀

    private Integer shardCount; // 分片数量

    public String generate(DataType dataType, String businessCode) {
        int index = getTableIndex(dataType, businessCode);
        log.debug("bizType:{} dataType:{}, businessCode:{} => index:{}", dataType.getClass().getSimpleName(), dataType, businessCode, index);
        return getTableName(index);
    }

    private String getTableName(int tableIndex) {
        return tableNamePrefix + tableIndex;
    }

    /**
     * The key is the simple class name, an underscore and the business code. The remainder is
     * taken before Math.abs, so a hash of -7 with shardCount 4 gives -3 and then index 3, which
     * keeps indexes in 0 to shardCount-1. A null or zero shardCount throws.
     */
    private int getTableIndex(DataType dataType, String businessCode) {
        String key = dataType.getClass().getSimpleName() + "_" + businessCode;
        return Math.abs(key.hashCode() % shardCount);
    }

    public StringBuilder convertDataType2String(DataType dataType) {
        String innerClassName = getOpLogInnerClassName(dataType);
        return new StringBuilder().append(innerClassName).append(".").append(dataType);
    }

    private String getOpLogInnerClassName(DataType dataType) {
        // 只接受 外部类$内部类 形式的typeName，内部类名为分隔符后的部分
        String typeName = dataType.getClass().getTypeName();
        // StringUtils.split treats "$" as the separator, so "pkg.OpLog$Order" gives two parts and
        // returns "Order". A name such as "Outer$Inner$1" gives three parts and throws.
        String[] arr = StringUtils.split(typeName, INNER_CLASS_SEPARATOR);
        if (arr != null && arr.length == 2) {
            return arr[1];
        } else {
            throw new BusinessException("获取innerClassName失败, typeName: " + typeName);
        }
    }
}
