/*
 * Holds one page of file records together with the paging details for that page.
 */
package cube.data.model.reponse;

import cube.data.model.common.BaseData;

import java.util.List;

public class FileInfoListData extends BaseData {

    public Page page;
    public List<FileInfoDb> fileInfos;

    /**
     * Page gives the offset and limit of this page and the total count; offset 20 with limit 10
     * covers items 21 to 30 of the total.
     */
    public static class Page {
        /**
         * 偏移量
         */
        public int offset;

        /**
         * 单页大小
         */
        public int limit;

        /**
         * 总数量
         */
        public int total;
    }
}
