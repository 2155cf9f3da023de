/*
 * Builder type for direct file uploads with only a no-argument constructor.
 */
package cube.core.utils.dutil.upload;

/**
 * 文件直传的构建器。
 */
public class DirectUploadBuilder {

    public DirectUploadBuilder() {
    }
}
