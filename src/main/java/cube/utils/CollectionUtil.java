package cube.utils;

import java.util.ArrayList;
import java.util.List;

public class CollectionUtil {

    /**
     * 将一个集合进行分组,每组groupNum个数据
     *
     * @param listData 要分拆的集合
     * @param groupNum 每组集合多少数据
     * @param <T>      集合
     * @return 分拆好的集合
     */
    public static <T> List<List<T>> getSubList(List<T> listData, int groupNum) {

        //结果集
        List<List<T>> resultList = new ArrayList<>();

        //i 到 i + groupNum 为一部分,循环完后获得resultList中持有N个小部分
        //小部分个数为 listData.size/groupNum 向上取整
        int loopCount = listData.size() % groupNum == 0 ? listData.size() / groupNum : listData.size() / groupNum + 1;
        // Example: size 10 and groupNum 3 give loopCount 4 and groups of 3, 3, 3 and 1. An empty
        // list gives an empty result.
        for (int i = 0; i < loopCount; i++) {
            int startNum = i * groupNum;
            int endNum = (i + 1) * groupNum;
            // The last group ends at size, so it holds only the remainder.
            if (i == loopCount - 1)
                endNum = listData.size();
            //这样截出来的数据 就是小部分
            List<T> subListData = listData.subList(startNum, endNum);
            resultList.add(subListData);
        }
        return resultList;
    }
}
