/*
 * Finds the constant of an EnumTrait enum whose getName() equals the given value by scanning the
 * constants in declaration order; the first match wins, and no match gives null.
 */
package com.evsafen.idss.ims.common.mybatis.handler.support;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.evsafen.idss.ims.common.enums.EnumTrait;
import com.evsafen.idss.ims.common.exception.BusinessException;

import org.apache.commons.lang3.ArrayUtils;

public class EnumNameOf {

    /**
     * 返回枚举
     * @param name 枚举name
     * @param clazz 待解析的枚举类型
     * @param <T> 枚举泛型
     * @return 匹配的枚举, 没有匹配时返回null
     */
    public static <T extends EnumTrait> T getEnumByName(Object name, Class<T> clazz) {
        Preconditions.checkNotNull(clazz);
        Preconditions.checkNotNull(name);

        if (!EnumTrait.class.isAssignableFrom(clazz)) {
            throw new BusinessException("%s没有实现EnumTrait", clazz.getSimpleName());
        }
        // Rejecting non-enum classes here matters because getEnumConstants returns null for a
        // class that is not an enum.
        if (!Enum.class.isAssignableFrom(clazz)) {
            throw new BusinessException("%s不是Enum", clazz.getSimpleName());
        }

        final T[] arr = clazz.getEnumConstants();
        if (ArrayUtils.isEmpty(arr)) {
            return null;
        }
        for (T t : arr) {
            try {
                // Guava's Objects.equal calls name.equals, so the types must match: an Integer
                // never equals a String name, even with the same digits.
                if (Objects.equal(name, t.getName())) {
                    return t;
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return null;
    }
}
