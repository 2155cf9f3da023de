/*
 * Serializable file record with public fields, shared by uploads and downloads. isUpload gives the
 * direction, and progress and pause track the transfer.
 */
package cube.service.file.model;

import java.io.Serializable;

/**
 * 文件信息。
 */
public class FileInfo implements Serializable {

    public String fileId;

    public String name;

    /**
     * 文件类别。
     */
    public String type;

    public long size;

    /**
     * 目录 ID 。
     */
    public String parentId;

    public String url;

    public long sn;

    /**
     * 文件的本地路径。
     */
    public String path;

    public String md5;

    public long createTime;

    /**
     * 进度。
     */
    public long progress;

    /**
     * 上传（true）还是下载（false）。
     */
    public boolean isUpload;

    public boolean pause;

    public int permission;

    public long expires;

    public boolean secondUpload;
}
