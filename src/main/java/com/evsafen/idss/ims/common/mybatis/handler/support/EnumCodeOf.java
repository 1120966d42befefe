package com.evsafen.idss.ims.common.mybatis.handler.support;

import com.google.common.base.Preconditions;
import com.evsafen.idss.ims.common.enums.EnumTrait;
import com.evsafen.idss.ims.common.exception.BusinessException;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Looks up the constant of an EnumTrait enum whose int code equals the given code.
 */
public class EnumCodeOf {

    /**
     * 返回枚举
     * @param code 枚举code
     * @param clazz 待解析的枚举类型
     * @param <T> 枚举泛型
     * @return 匹配的枚举, 没有匹配时返回null
     */
    public static <T extends EnumTrait> T getEnumByCode(int code, Class<T> clazz) {
        Preconditions.checkNotNull(clazz);

        if (!EnumTrait.class.isAssignableFrom(clazz)) {
            throw new BusinessException("%s没有实现EnumTrait", clazz.getSimpleName());
        }
        if (!Enum.class.isAssignableFrom(clazz)) {
            throw new BusinessException("%s不是Enum", clazz.getSimpleName());
        }

        // An enum with zero constants gives an empty array here and returns null.
        final T[] arr = clazz.getEnumConstants();
        if (ArrayUtils.isEmpty(arr)) {
            return null;
        }
        // Scans in declaration order, so if two constants share a code, the first one declared
        // wins.
        for (T t : arr) {
            try {
                if (code == t.getCode()) {
                    return t;
                }
            } catch (Exception e) {
                // Any exception from getCode ends the scan and is rethrown unchecked with the code
                // appended.
                throw new RuntimeException("没有匹配到对应的枚举： code: {}" + code, e);
            }
        }
        return null;
    }
}
