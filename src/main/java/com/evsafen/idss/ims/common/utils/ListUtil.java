/*
 * Splits a list into consecutive chunks of a fixed size by copying elements into new lists; the
 * last chunk takes whatever remains.
 */
package com.evsafen.idss.ims.common.utils;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * 描述: 列表工具类
 **/
public class ListUtil {
    /**
     * 将列表按固定大小进行分割
     */
    public static <T> List<List<T>> divideList(List<T> fromList, int averageSize) {

        int totalSize = fromList.size();
        // Rounds up so a partial tail gets its own chunk: 10 elements with size 3 give ceil(3.33)
        // = 4 chunks, and an empty list gives 0 chunks and an empty result.
        int listCount = (int) Math.ceil(totalSize / (double) averageSize);
        List<List<T>> resultList = Lists.newArrayListWithExpectedSize(listCount);

        for (int i = 0; i < listCount; i++) {
            int start = i * averageSize;
            int end;

            if (i == listCount - 1) {
                end = totalSize;
            } else {
                end = start + averageSize;
            }

            List<T> subList = Lists.newArrayListWithExpectedSize(end - start);

            for (int low = start; low < end; low++) {
                subList.add(fromList.get(low));
            }

            resultList.add(subList);
        }

        return resultList;
    }
}
