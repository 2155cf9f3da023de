/*
 * Describes one file as a Room database row: name, type, size, location, local path, checksum,
 * creation time, and transfer state such as progress, direction and pause. Room keys the table on
 * fileId and keeps an index on name, so lookups by file name can use that index.
 */
package cube.data.model.reponse;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import cube.data.model.common.BaseData;

@Entity(indices = {@Index("name")})
public class FileInfoDb extends BaseData {

    /**
     * 文件名称
     */
    public String name;

    /**
     * 文件类别
     */
    public String type;

    /**
     * 文件大小
     */
    public long size;

    /**
     * 文件id
     */
    @NonNull
    @PrimaryKey
    public String fileId;

    /**
     * 目录id
     */
    public String parentId;

    /**
     * 文件定位符
     */
    public String url;

    public long sn;

    /**
     * 文件的本地路径
     */
    public String path;
    
    /**
     * md5
     */
    public String md5;

    /**
     * 文件创建时间
     */
    public long createTime;

    /**
     * 进度
     */
    public long progress;

    /**
     * 是否是上传文件还是下载文件
     */
    public boolean isUpload;

    /**
     * 是否暂停
     */
    public boolean pause;

    /**
     * 权限
     */
    public int permission;


    /**
     * 过期时间
     */
    public long expires;

    public boolean secondUpload;
}
