/*
 * Copies bean properties through cglib BeanCopier instances cached per source/target class pair.
 * copySelf makes a fresh instance of the source's class and fills it through copyStrictly, which
 * looks up or creates the copier and runs it. Null or Collection arguments are logged or ignored
 * instead of raising errors.
 */
package com.evsafen.idss.ims.common.utils;

import com.google.common.cache.CacheBuilder;

import java.util.Collection;
import java.util.concurrent.ConcurrentMap;

import net.sf.cglib.beans.BeanCopier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * bean转换工具
 *
 */
public class BeanCopy {

	private static final Logger log = LoggerFactory.getLogger(BeanCopy.class);

	/**
	 * Guava cache viewed as a map and bounded to about 200 class pairs; an evicted copier is
	 * simply created again on next use.
	 */
	private static final ConcurrentMap<String, BeanCopier> beanCache = CacheBuilder.newBuilder().maximumSize(200).<String, BeanCopier>build().asMap();

	private static final String KEY_NAME_SEPARATOR = "_";

	/**
	 * 复制出同类型的新对象（属性浅拷贝）
	 *
	 * @param source
	 * @param <T>
	 * @return
	 */
	public static <T> T copySelf(T source) {
		if (source == null) {
			return null;
		}
		if (source instanceof Collection) {
			log.error("不支持Collection类型转换");
			return null;
		}
		T target;
		try {
			// Needs an accessible no-argument constructor; otherwise the failure is logged and
			// null is returned.
			target = (T) source.getClass().newInstance();
		} catch (InstantiationException e) {
			log.error(e.getMessage(), e);
			log.error("入参{}", source);
			return null;
		} catch (IllegalAccessException e) {
			log.error(e.getMessage(), e);
			log.error("入参{}", source);
			return null;
		}
		copyStrictly(source, target);
		return target;
	}

	/**
	 * 严格复制
	 * 目标属性可能会被修改，使用时注意
	 *
	 * @param source
	 * @param to
	 * @param <F>
	 * @param <T>
	 */
	public static <F, T> void copyStrictly(F source, T to) {
		if (source == null || to == null) {
			return;
		}
		if (source instanceof Collection || to instanceof Collection) {
			log.error("不支持Collection类型转换");
			return;
		}

		String keyName = source.getClass().getName() + KEY_NAME_SEPARATOR + to.getClass().getName();
		BeanCopier cacheCopier = beanCache.get(keyName);

		if (cacheCopier == null) {
			// With useConverter false, only properties whose names and types match are copied, and
			// other target properties keep their values.
			BeanCopier newCopier = BeanCopier.create(source.getClass(), to.getClass(), false);
			// putIfAbsent makes concurrent first callers share whichever copier was stored first;
			// a null return means ours was stored.
			cacheCopier = beanCache.putIfAbsent(keyName, newCopier);
			if (cacheCopier == null) {
				cacheCopier = newCopier;
			}
		}
		cacheCopier.copy(source, to, null);
	}

}
