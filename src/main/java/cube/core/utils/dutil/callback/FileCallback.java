package cube.core.utils.dutil.callback;

/**
 * 文件回调
 */
public interface FileCallback {
}
