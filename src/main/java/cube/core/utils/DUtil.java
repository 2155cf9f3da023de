package cube.core.utils;

import android.content.Context;

import cube.core.utils.dutil.download.DBuilder;
import cube.core.utils.dutil.upload.DirectUploadBuilder;
import cube.core.utils.dutil.upload.FormUploadBuilder;

/**
 * Entry points that each return a fresh builder for downloads, form uploads or direct uploads.
 */
public class DUtil {

    /**
     * 文件 下载时候处理
     * @param context
     * @return DBuilder
     */
    public static DBuilder init(Context context) {
        return new DBuilder(context);
    }

    /**
     * 文件 表单上传
     * @return FormUploadBuilder
     */
    public static FormUploadBuilder  initFormUpload(){
        return new FormUploadBuilder();
    }

    /**
     * 文件 上传
     * @return DirectUploadBuilder
     */
    public static DirectUploadBuilder initUpload(){
        return new DirectUploadBuilder();
    }

}
