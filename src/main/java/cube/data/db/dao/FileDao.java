/*
 * Declares the Room operations on the FileInfoDb table: replace-on-conflict saves and deletes for
 * one file or a list, and lookups by fileId, by a list of fileIds or by a LIKE pattern on name.
 */
package cube.data.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import cube.data.model.reponse.FileInfoDb;

import java.util.List;

/**
 * 文件表数据访问接口.
 */
@Dao
public abstract class FileDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void saveOrUpdate(FileInfoDb fileInfoDb);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void saveOrUpdate(List<FileInfoDb> list);

    @Delete
    public abstract void delete(FileInfoDb file);

    @Delete
    public abstract void delete(List<FileInfoDb> files);


    @Query("SELECT * FROM FileInfoDb WHERE fileId = :fileId")
    public abstract FileInfoDb queryFileInfo(String fileId);

    @Query("select * from FileInfoDb where fileId in (:fileIds)")
    public abstract List<FileInfoDb> queryFileById(List<String> fileIds);

    @Query("SELECT * FROM FileInfoDb WHERE name LIKE :keyword")
    public abstract List<FileInfoDb> queryFileByKey(String keyword);

    /**
     * Loads the rows for the given ids, then deletes them by fileId. Ids with no row are skipped
     * because the query never returns them, and the two steps run as separate calls.
     */
    public void deleteFileById(List<String> fileIds) {
        List<FileInfoDb> list = queryFileById(fileIds);
        delete(list);
    }

}
