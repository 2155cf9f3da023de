package cube.service.common;

import cube.service.common.model.CubeError;

/**
 * 异步操作的结果回调。
 *
 * @param <T> 成功时返回的数据类型
 */
public interface CubeCallback<T> {

    /**
     * 操作成功。
     *
     * @param data 返回的数据
     */
    void onSucceed(T data);

    /**
     * 操作失败。
     *
     * @param error 错误信息
     */
    void onFailed(CubeError error);
}
