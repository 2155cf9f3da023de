/*
 * Serializable paging state: a time window in milliseconds, a page number counted from 1, a page
 * size and a total count. toString prints all five.
 */
package cube.service.common.model;

import java.io.Serializable;

/**
 * 分页信息。
 */
public class PageInfo implements Serializable {

    /**
     * 开始时间，毫秒。
     */
    public long since;

    /**
     * 结束时间，毫秒。
     */
    public long until;

    /**
     * 页码，从 1 开始。
     */
    public int offset;

    /**
     * 每页数量。
     */
    public int count;

    /**
     * 总数量。
     */
    public int total;

    @Override
    public String toString() {
        return "PageInfo{" +
                "since=" + since +
                ", until=" + until +
                ", offset=" + offset +
                ", count=" + count +
                ", total=" + total +
                '}';
    }
}
