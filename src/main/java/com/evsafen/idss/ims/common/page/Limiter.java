/*
 * Holds one-based paging parameters and turns them into a row offset; the constructors and
 * factories cap pageSize at MAX_PAGE_SIZE unless told not to, while the setters store values
 * unchanged.
 */
package com.evsafen.idss.ims.common.page;

import java.io.Serializable;

import org.hibernate.validator.constraints.Range;

public class Limiter implements Serializable {

    private static final long serialVersionUID = 2825375691867826939L;

    public static final int MAX_PAGE_SIZE = 200;
    private int pageNum;
    @Range(min = 1, max = MAX_PAGE_SIZE)
    private int pageSize;

    private int totalSize;

    public Limiter() {
    }

    protected Limiter(int pageNum, int pageSize) {
        this(pageNum, pageSize, true);
    }

    protected Limiter(int pageNum, int pageSize, boolean isLimitMaxPageSize) {
        this.pageNum = pageNum;
        // With the cap on, a requested size of 500 becomes 200; with isLimitMaxPageSize false, 500
        // stays 500.
        this.pageSize = (isLimitMaxPageSize && pageSize > MAX_PAGE_SIZE) ? MAX_PAGE_SIZE : pageSize;
    }

    public static Limiter create(int pageNum, int pageSize) {
        return new Limiter(pageNum, pageSize);
    }

    public static Limiter create(int pageNum) {
        // Without a size, each page gets the maximum of 200 rows.
        return new Limiter(pageNum, MAX_PAGE_SIZE);
    }

    public static Limiter create(int pageNum, int pageSize, boolean isLimitMaxPageSize) {
        return new Limiter(pageNum, pageSize, isLimitMaxPageSize);
    }

    /**
     * Page 3 with size 20 gives (3 - 1) * 20 = 40 rows to skip, and page 1 gives 0.
     */
    public int getOffset() {
        return (pageNum - 1) * pageSize;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    @Override
    public String toString() {
        return "Limiter{" +
                "pageNum=" + pageNum +
                ", pageSize=" + pageSize +
                ", totalSize=" + totalSize +
                '}';
    }
}
