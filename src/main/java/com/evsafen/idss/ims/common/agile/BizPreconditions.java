/*
 * Static guard methods that turn a failed check into a BusinessException carrying the caller's
 * message, so business code can validate a condition in one line. Each method returns nothing: it
 * returns normally when its condition holds and throws otherwise. The empty checks delegate to
 * Spring's ObjectUtils and CollectionUtils and to commons-lang StringUtils, so a null argument
 * fails them just as an empty one does.
 */
package com.evsafen.idss.ims.common.agile;

import com.evsafen.idss.ims.common.exception.BusinessException;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

/**
 * 业务内检查参数
 */
public final class BizPreconditions {

    /**
     * The private constructor blocks instantiation, so the class only holds static checks.
     */
    private BizPreconditions() {
    }

    /**
     * 检查入参
     * @param expression
     * @param errorMsg
     */
    public static void checkArgument(boolean expression, String errorMsg){
        // checkArgument and checkState behave identically; the two names only tell the reader
        // whether an input or a state is being checked.
        if (!expression){
            throw new BusinessException(errorMsg);
        }
    }
    /**
     * 检查状态
     * @param expression
     * @param errorMsg
     */
    public static void checkState(boolean expression, String errorMsg){
        if (!expression){
            throw new BusinessException(errorMsg);
        }
    }


    /**
     * 要求指定对象不能为null
     * @param object
     * @param <T>
     */
    public static <T> void notNull(T object){
        if(object == null){
            // This fixed message is used when the caller supplies none.
            throw new BusinessException("对象为空");
        }
    }
    /**
     * 要求指定对象不能为null
     * @param object
     * @param <T>
     */
    public static <T> void notNull(T object, String errorMsg){
        if(object == null){
            throw new BusinessException(errorMsg);
        }
    }
    /**
     * 要求指定对象必须是null
     * @param object
     * @param <T>
     */
    public static <T> void shouldBeNull(T object, String errorMsg){
        // This is the inverse of notNull: any non-null object fails.
        if(object != null){
            throw new BusinessException(errorMsg);
        }
    }
    /**
     * 要求指定对值不能为空或null
     * @param array
     */
    public static void notEmpty(Object [] array, String errorMsg){
        if(ObjectUtils.isEmpty(array)){
            throw new BusinessException(errorMsg);
        }
    }
    public static void notEmpty(Collection collection, String errorMsg){
        if(CollectionUtils.isEmpty(collection)){
            throw new BusinessException(errorMsg);
        }
    }
    public static void notEmpty(Map map, String errorMsg){
        if(CollectionUtils.isEmpty(map)){
            throw new BusinessException(errorMsg);
        }
    }
    public static void notEmpty(String str, String errorMsg){
        // isEmpty only rejects null or zero length, so "  " passes here but fails notBlank below.
        if(StringUtils.isEmpty(str)){
            throw new BusinessException(errorMsg);
        }
    }
    public static void notBlank(String str, String errorMsg){
        // isBlank also rejects whitespace-only strings such as "  ".
        if(StringUtils.isBlank(str)){
            throw new BusinessException(errorMsg);
        }
    }
}
