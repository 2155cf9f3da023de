/*
 * Holds the single Retrofit ApiService. It starts on a loopback base URL and is rebuilt whenever a
 * license supplies an HTTP server. Callers should fetch getApiService for each request rather than
 * caching it, because updateLicense replaces the reference.
 */
package cube.data.api;

import android.text.TextUtils;

import cube.impl.license.CubeLicense;
import cube.utils.log.LogUtil;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 持有 Retrofit 接口服务，基础地址取自 License 的 CubeHttpServer。
 */
public class ApiManager {

    /**
     * 尚无 License 时使用的本机地址。
     */
    private static final String DEFAULT_BASE_URL = "http://127.0.0.1/";

    private static final ApiManager INSTANCE = new ApiManager();

    /**
     * volatile makes a service rebuilt by updateLicense visible to threads that call getApiService
     * afterwards.
     */
    private volatile ApiService apiService;

    private ApiManager() {
        apiService = create(DEFAULT_BASE_URL);
    }

    public static ApiManager getInstance() {
        return INSTANCE;
    }

    public ApiService getApiService() {
        return apiService;
    }

    /**
     * 按 License 的 CubeHttpServer 重建接口服务；没有该服务器时保持原样。
     */
    public void updateLicense(CubeLicense license) {
        CubeLicense.CubeHttpServer server = license == null ? null : license.getCubeHttpServer();
        if (server == null) {
            return;
        }
        // A non-empty host name wins over the IP; the IP is used only when the host is null or
        // empty.
        String host = TextUtils.isEmpty(server.getHost()) ? server.getIp() : server.getHost();
        if (TextUtils.isEmpty(host)) {
            return;
        }
        String baseUrl = "http://" + host + (server.getHttpPort() > 0 ? ":" + server.getHttpPort() : "") + "/";
        LogUtil.i("ApiManager", "base url: " + baseUrl);
        apiService = create(baseUrl);
    }

    private static ApiService create(String baseUrl) {
        // Scalars comes first so String bodies are read as plain text, not as JSON.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(ApiService.class);
    }
}
