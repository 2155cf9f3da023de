/*
 * Download builder that only keeps the Context given to its constructor.
 */
package cube.core.utils.dutil.download;

import android.content.Context;

/**
 * 文件下载的构建器。
 */
public class DBuilder {

    private final Context context;

    public DBuilder(Context context) {
        this.context = context;
    }
}
