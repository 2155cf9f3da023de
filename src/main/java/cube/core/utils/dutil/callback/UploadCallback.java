package cube.core.utils.dutil.callback;

/**
 * Raw upload events; onFinish receives the server response text unparsed.
 */
public interface UploadCallback extends FileCallback{


    /**
     * 开始上传
     */
    void onStart();

    /**
     * 上传进度
     *
     * @param totalSize   总大小
     * @param currentSize 上传大小
     * @param progress    上传进度
     */
    void onProgress(long totalSize, long currentSize, final float progress);

    /**
     * 上传完成
     */
    void onFinish(String result);

    /**
     * 上传失败
     *
     * @param error
     */
    void onError(String error);
}
