/*
 * Adapts the raw UploadCallback into typed events. Start and progress pass straight through. The
 * finished reply string is parsed as a ResultData<FileInfoData>, so subclasses receive a FileInfo
 * on pause or completion, or a code and message on error. Transport errors reported through
 * onError reach onUploadError with code 0.
 */
package cube.core.utils.dutil.callback;

import com.google.gson.reflect.TypeToken;

import cube.data.model.common.ResultData;
import cube.data.model.reponse.FileInfoData;
import cube.data.model.reponse.FileInfoDb;
import cube.service.common.model.CubeErrorCode;
import cube.service.file.model.FileInfo;
import cube.utils.GsonUtil;

public abstract class FileUploadCallback implements UploadCallback{


    @Override
    public void onStart() {
        onUploadStart();
    }

    @Override
    public void onProgress(long totalSize, long currentSize, float progress) {
        onUploadProgress(totalSize, currentSize, progress);
    }


    @Override
    public void onFinish(String data) {
        TypeToken<ResultData<FileInfoData>> typeToken = new TypeToken<ResultData<FileInfoData>>(){};
        // The anonymous TypeToken keeps the full generic type, so Gson builds FileInfoData inside
        // ResultData instead of a plain map.
        ResultData<FileInfoData> fileInfoDataResultData = GsonUtil.isJson(data) ? GsonUtil.toBean(data, typeToken.getType()) : null;
        // A reply that is empty, not JSON or without a state is an error with the raw reply as its
        // message.
        if (fileInfoDataResultData == null || fileInfoDataResultData.state == null) {
            onUploadError(0, data);
            return;
        }
        if(fileInfoDataResultData.state.code==CubeErrorCode.OK.code){
            FileInfoData fileInfoData = fileInfoDataResultData.data;
            // A successful reply with pause set goes to onUploadPause instead of onUploadFinish.
            // Once the code is OK, data and fileInfo are read without null checks.
            if(fileInfoData.fileInfo.pause){

                onUploadPause(changeTo(fileInfoData.fileInfo));

            }else{
                onUploadFinish(changeTo(fileInfoData.fileInfo));
            }
        }else{
            onUploadError(fileInfoDataResultData.state.code, fileInfoDataResultData.state.desc);
        }
    }

    @Override
    public void onError(String error) {
        onUploadError(0, error);
    }


    /**
     * Converts by a JSON round trip, so fields are matched by name between FileInfoDb and
     * FileInfo.
     */
    private FileInfo changeTo(FileInfoDb fileInfoDb){
        return GsonUtil.toBean(GsonUtil.toJson(fileInfoDb), FileInfo.class);
    }

    public abstract void onUploadStart();

    public abstract void onUploadProgress(long totalSize, long currentSize, final float progress);

    public abstract void onUploadPause(FileInfo fileInfo);

    public abstract void onUploadFinish(FileInfo fileInfo);

    public abstract void onUploadError(int code,String msg);
}
