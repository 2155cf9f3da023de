/*
 * A serializable request describing one sync job: an api key, a startTime to endTime span, a Tcp
 * or Http data type, and whether the sync is forced.
 */
package cube.data.sync;

import java.io.Serializable;

public class SyncDataModel implements Serializable {
    public String apiKey;
    public long startTime;
    public long endTime;
    public SyncDataType dataType;
    public boolean isForceSync = false;

    public SyncDataModel(String apiKey, long startTime, long endTime, SyncDataType dataType, boolean isForceSync) {
        this.apiKey = apiKey;
        this.startTime = startTime;
        this.endTime = endTime;
        this.dataType = dataType;
        this.isForceSync = isForceSync;
    }

    public boolean isSyncOfflineMessage() {
        // Compares apiKey with OFFLINE_MESSAGE by calling equals on apiKey, so apiKey must be
        // non-null here.
        return apiKey.equals(SyncDataApiKey.OFFLINE_MESSAGE);
    }


    @Override
    public String toString() {
        return "SyncDataModel{" +
                "apiKey='" + apiKey + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", dataType=" + dataType +
                ", isForceSync=" + isForceSync +
                '}';
    }
}
