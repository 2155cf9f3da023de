/*
 * Room entity with one row per API key, recording a hash of the request parameters and the latest
 * request and response timestamps.
 */
package cube.data.model.db;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import java.io.Serializable;

/**
 * API请求记录结构
 */
@Entity
public class ApiLog implements Serializable {
    @PrimaryKey
    @NonNull
    public String apiKey;         // API请求码

    public String hashCode;     // 请求参数的HASH码
    public long lastRequestTimestamp;     // 最近一次请求时间戳
    public long lastResponseTimestamp;     // 最近一次响应时间戳


    public ApiLog() {

    }

    /**
     * Leaves both timestamps at 0, the long default.
     */
    @Ignore
    public ApiLog(@NonNull String apiKey, String hashCode) {
        this.apiKey = apiKey;
        this.hashCode = hashCode;
    }

    /**
     * Fills every column at once.
     */
    @Ignore
    public ApiLog(@NonNull String apiKey, String hashCode, long lastRequestTimestamp, long lastResponseTimestamp) {
        this.apiKey = apiKey;
        this.hashCode = hashCode;
        this.lastRequestTimestamp = lastRequestTimestamp;
        this.lastResponseTimestamp = lastResponseTimestamp;
    }

    @Override
    public String toString() {
        return "ApiLog{" +
                "apiKey='" + apiKey + '\'' +
                ", hashCode='" + hashCode + '\'' +
                ", lastRequestTimestamp=" + lastRequestTimestamp +
                ", lastResponseTimestamp=" + lastResponseTimestamp +
                '}';
    }
}
