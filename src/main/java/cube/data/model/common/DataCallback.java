package cube.data.model.common;

import android.support.annotation.NonNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 网络请求接口
 */
public interface DataCallback<T> extends Callback<T> {
    /**
     * 响应回调
     */
    void onResponse(@NonNull Call<T> call, @NonNull Response<T> response);

    /**
     * 错误
     */
    void onFailure(@NonNull Call<T> call, @NonNull Throwable t);
}
