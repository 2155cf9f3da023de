package cube.core.utils.dutil.callback;

import java.io.File;

/**
 * 下载回调
 */
public interface DownloadCallback extends FileCallback {

    /**
     * 开始下载
     *
     * @param totalSize   总大小
     * @param currentSize 下载大小
     * @param progress    下载进度
     */
    void onStart(long totalSize, long currentSize, final float progress);

    /**
     * 下载进度
     *
     * @param totalSize   总大小
     * @param currentSize 下载大小
     * @param progress    下载进度
     */
    void onProgress(long totalSize, long currentSize, final float progress);

    /**
     * 暂停下载
     */
    void onPause(long totalSize, long currentSize, final float progress);

    /**
     * 取消下载
     */
    void onCancel();

    /**
     * 下载完成
     */
    void onFinish(File file);

    /**
     * 排队中
     */
    void onWait();

    /**
     * 下载失败
     *
     * @param error
     */
    void onError(String error);
}
