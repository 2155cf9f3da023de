/*
 * Converts between FileInfo and its database form FileInfoDb, and merges one FileInfo's set values
 * into another. Each single-object conversion serialises the object to JSON with GsonUtil and
 * parses that JSON back as the other class. The list helpers apply that conversion to each
 * element, keeping the input order.
 */
package cube.data.model.mapper;

import android.text.TextUtils;

import cube.data.model.reponse.FileInfoDb;
import cube.service.file.model.FileInfo;
import cube.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * desc:处理file的转换
 */

public class FileMapper {
    private static final String TAG = "FileMapper";

    /**
     * 将旧信息的有效值拷贝到新的实体中
     */
    public static FileInfo copyExistValueAToB(FileInfo fileInfoA, FileInfo fileInfoB) {
        if (fileInfoA == null) {
            throw new IllegalArgumentException("fileInfoA can not be null");
        }

        // When B is null, A's set values are copied onto a new FileInfo. Otherwise B is changed in
        // place, and B is returned in both cases.
        if (fileInfoB == null) {
            fileInfoB = new FileInfo();
        }

        // A string overwrites only when A's value is non-null and non-empty, so an empty name in A
        // never erases B's name.
        fileInfoB.fileId = !TextUtils.isEmpty(fileInfoA.fileId) ? fileInfoA.fileId : fileInfoB.fileId;
        fileInfoB.name = !TextUtils.isEmpty(fileInfoA.name) ? fileInfoA.name : fileInfoB.name;
        fileInfoB.type = !TextUtils.isEmpty(fileInfoA.type) ? fileInfoA.type : fileInfoB.type;
        fileInfoB.md5 = !TextUtils.isEmpty(fileInfoA.md5) ? fileInfoA.md5 : fileInfoB.md5;
        fileInfoB.parentId = !TextUtils.isEmpty(fileInfoA.parentId) ? fileInfoA.parentId : fileInfoB.parentId;
        fileInfoB.url = !TextUtils.isEmpty(fileInfoA.url) ? fileInfoA.url : fileInfoB.url;
        fileInfoB.path = !TextUtils.isEmpty(fileInfoA.path) ? fileInfoA.path : fileInfoB.path;

        // A number overwrites only when A's value is above 0. For example, A.size 0 with B.size
        // 2048 keeps 2048, while A.size 100 replaces it, so A can never reset a field of B to
        // zero.
        fileInfoB.progress = fileInfoA.progress > 0 ? fileInfoA.progress : fileInfoB.progress;
        fileInfoB.size = fileInfoA.size > 0 ? fileInfoA.size : fileInfoB.size;
        fileInfoB.createTime = fileInfoA.createTime > 0 ? fileInfoA.createTime : fileInfoB.createTime;
        fileInfoB.expires = fileInfoA.expires > 0 ? fileInfoA.expires : fileInfoB.expires;
        fileInfoB.sn = fileInfoA.sn > 0 ? fileInfoA.sn : fileInfoB.sn;
        fileInfoB.permission = fileInfoA.permission > 0 ? fileInfoA.permission : fileInfoB.permission;
        // Flags can only go from false to true: a false in A leaves B's pause, isUpload or
        // secondUpload as it was.
        fileInfoB.pause = fileInfoA.pause ? true : fileInfoB.pause;
        fileInfoB.isUpload = fileInfoA.isUpload ? true : fileInfoB.isUpload;
        fileInfoB.secondUpload = fileInfoA.secondUpload ? true : fileInfoB.secondUpload;

        return fileInfoB;
    }

    public static List<FileInfo> changeTo(List<FileInfoDb> fileInfoDbList) {
        List<FileInfo> fileInfos = new ArrayList<>();
        // A null list throws a NullPointerException, and an empty list gives an empty result.
        for (int i = 0; i < fileInfoDbList.size(); i++) {
            fileInfos.add(changeTo(fileInfoDbList.get(i)));
        }
        return fileInfos;
    }

    public static List<FileInfoDb> changeToDB(List<FileInfo> fileInfoList) {
        List<FileInfoDb> fileInfoDbs = new ArrayList<>();
        for (int i = 0; i < fileInfoList.size(); i++) {
            fileInfoDbs.add(changeToDB(fileInfoList.get(i)));
        }
        return fileInfoDbs;
    }

    public static FileInfo changeTo(FileInfoDb fileInfoDb) {
        return GsonUtil.toBean(GsonUtil.toJson(fileInfoDb), FileInfo.class);
    }

    public static FileInfoDb changeToDB(FileInfo fileInfo) {
        return GsonUtil.toBean(GsonUtil.toJson(fileInfo), FileInfoDb.class);
    }

}
