/*
 * Static guards for input parameters that throw CheckParamException with the caller's message when
 * a condition fails, and return normally otherwise. They mirror BizPreconditions one for one,
 * except that there is no shouldBeNull check. Because the exception type differs, callers choose
 * between this class and BizPreconditions by the error they want raised. The empty checks rely on
 * Spring ObjectUtils and CollectionUtils and on commons-lang StringUtils, so null counts as empty.
 */
package com.evsafen.idss.ims.common.agile;

import com.evsafen.idss.ims.common.exception.CheckParamException;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

/**
 * 仅仅用于对入参检查[非法]
 */
public final class ParamPreconditions {

    /**
     * The private constructor blocks instantiation.
     */
    private ParamPreconditions() {
    }
    /**
     * 检查入参
     * @param expression
     * @param errorMsg
     */
    public static void checkArgument(boolean expression, String errorMsg){
        // This behaves the same as checkState; only the name differs.
        if (!expression){
            throw new CheckParamException(errorMsg);
        }
    }
    /**
     * 检查状态
     * @param expression
     * @param errorMsg
     */
    public static void checkState(boolean expression, String errorMsg){
        if (!expression){
            throw new CheckParamException(errorMsg);
        }
    }
    /**
     * 要求指定对象不能空或null
     * @param object
     * @param <T>
     */
    public static <T> void notNull(T object){
        if(object == null){
            // This default message applies when no message is passed.
            throw new CheckParamException("参数不能为空");
        }
    }
    /**
     * 要求指定对象不能空或null
     * @param object
     * @param <T>
     */
    public static <T> void notNull(T object, String errorMsg){
        if(object == null){
            throw new CheckParamException(errorMsg);
        }
    }
    /**
     * 要求指定对值不能为空或null
     * @param array
     */
    public static void notEmpty(Object [] array, String errorMsg){
        if(ObjectUtils.isEmpty(array)){
            throw new CheckParamException(errorMsg);
        }
    }
    public static void notEmpty(Collection collection, String errorMsg){
        if(CollectionUtils.isEmpty(collection)){
            throw new CheckParamException(errorMsg);
        }
    }
    public static void notEmpty(Map map, String errorMsg){
        if(CollectionUtils.isEmpty(map)){
            throw new CheckParamException(errorMsg);
        }
    }
    public static void notEmpty(String str, String errorMsg){
        // Whitespace-only text passes this check; use notBlank to reject it.
        if(StringUtils.isEmpty(str)){
            throw new CheckParamException(errorMsg);
        }
    }
    public static void notBlank(String str, String errorMsg){
        if(StringUtils.isBlank(str)){
            throw new CheckParamException(errorMsg);
        }
    }
}
