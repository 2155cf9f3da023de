package cube.data.model.common;

/**
 * http返回消息
 * @param <T> 返回的数据类型
 */
public class ResultData<T extends BaseData> {
    /**
     * Either field may be null when the body omits it; check state before reading data.
     */
    public ResponseState state;
    public T data;
}
