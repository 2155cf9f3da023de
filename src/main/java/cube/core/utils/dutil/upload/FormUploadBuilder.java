/*
 * Builder type for form-based file uploads with only a no-argument constructor.
 */
package cube.core.utils.dutil.upload;

/**
 * 文件表单上传的构建器。
 */
public class FormUploadBuilder {

    public FormUploadBuilder() {
    }
}
