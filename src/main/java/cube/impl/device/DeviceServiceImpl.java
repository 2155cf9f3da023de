/*
 * Registers the device with a registration endpoint over HTTP and passes the outcome to the
 * registered DeviceListener objects. register reads the app id, key and device info from
 * CubeEngine, picks the URL and passes a callback. On success each listener gets onRegister, and
 * every error path, including network failure and malformed replies, goes through
 * notifyDeviceError. Listeners live in a copy-on-write list that stop empties, so a reply arriving
 * after stop reaches nobody.
 */
package cube.impl.device;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cube.core.CubeService;
import cube.data.api.ApiFactory;
import cube.data.model.common.DataCallback;
import cube.data.model.common.ResponseState;
import cube.data.model.common.ResultData;
import cube.data.model.reponse.RegisterDeviceData;
import cube.impl.license.CubeLicense;
import cube.service.CubeEngine;
import cube.service.common.model.CubeConfig;
import cube.service.common.model.CubeError;
import cube.service.common.model.CubeErrorCode;
import cube.service.common.model.DeviceInfo;
import cube.service.device.DeviceListener;
import cube.service.device.DeviceService;
import cube.service.device.model.RegisterDevice;
import cube.utils.log.LogUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 设备相关服务的实现
 */
public class DeviceServiceImpl implements DeviceService, CubeService {

    private static final String TAG = "DeviceService";
    private List<DeviceListener> mDeviceListeners = new CopyOnWriteArrayList<>();
    /**
     * Path appended to a caller-supplied base URL in register.
     */
    public static final String REGISTER_API = "/device/register";


    public DeviceServiceImpl(Context context) {

        LogUtil.i(TAG, "DeviceService:new");
    }


    @Override
    public void updateLicense(CubeLicense license) {

    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {
        // Listeners added before stop are not kept; they have to be added again before the next
        // register to hear its result.
        mDeviceListeners.clear();
    }

    /**
     * 添加各回调事件
     *
     * @param listener 事件监听
     */
    public void addDeviceListener(DeviceListener listener) {
        // Duplicates are skipped so a listener gets each event once.
        if (mDeviceListeners != null && !mDeviceListeners.contains(listener)) {
            mDeviceListeners.add(listener);
        }
    }

    /**
     * 移除各回调事件
     *
     * @param listener 事件监听
     */
    public void removeDeviceListener(DeviceListener listener) {
        if (mDeviceListeners != null) {
            mDeviceListeners.remove(listener);
        }
    }

    /**
     * 注册设备信息,  回调的 DeviceUser 中的cubeId是保存在本地的，应该保存在应用层，上层才可以跨平台使用
     * SDK默认的register接口地址中已拼接了/device/register接口
     * 而用户如果自己设置registerUrl，那么，就应该传入原始url，SDK会将/device/register添加到尾部，
     * 而不是使用用户设置的registerUrl直接添加使用。
     * 这样的目的在于，一些用户使用Cube服务后，可能有自己的一些对数据的处理，而这些数据处理的接口中的一部分依赖与SDK的操作，所以将其后台
     * 的路由设置成和SDK默认路由一致，以/device/register接口为例，如果用户自己设置的registerUrl为
     * http://serverdomain:888，那么，用户在自己的服务器一定也要有一个http://serverdomain:888/device/register
     * 这样的api，我们SDK仅仅会将注册的参数传递到这里，具体的意义由开发者自行定义
     */
    public void register(String registerUrl) {

        // App id, key and device info are read from the engine at call time, not cached.
        CubeConfig cubeConfig = CubeEngine.getInstance().getCubeConfig();

        DeviceInfo deviceInfo = CubeEngine.getInstance().getDeviceInfo();
        String appId = cubeConfig.getAppId();
        String appKey = cubeConfig.getAppKey();
        // A null or empty argument selects the built-in full address; otherwise the argument is
        // treated as a base and REGISTER_API is appended, so base "X" becomes "X/device/register".
        // Passing a URL that already ends in the path would double it.
        String url = TextUtils.isEmpty(registerUrl) ? "https://register.service.example/device/register" : registerUrl + REGISTER_API;
        ApiFactory.getInstance().deviceRegister(appId, appKey, deviceInfo, url,
                new DataCallback<ResultData<RegisterDeviceData>>() {
                    @Override
                    public void onResponse(@NonNull Call<ResultData<RegisterDeviceData>> call, @NonNull Response<ResultData<RegisterDeviceData>> response) {
                        // Everything sits inside the try, so a null body, state or data field ends
                        // in a CubeError with code 0 and empty text. An exception thrown by a
                        // listener's onRegister is also caught and reported as a device error.
                        try {
                            ResultData<RegisterDeviceData> resultData = response.body();
                            ResponseState state = resultData.state;
                            RegisterDeviceData registerDevice = resultData.data;
                            if(state.code==CubeErrorCode.OK.code){
                                if (mDeviceListeners != null && !mDeviceListeners.isEmpty()) {
                                    for (DeviceListener deviceListener : mDeviceListeners) {
                                        // Each listener gets its own DeviceUser copy built from
                                        // the reply, so one listener changing it does not affect
                                        // the next.
                                        RegisterDevice.DeviceUser deviceUser = new RegisterDevice.DeviceUser();
                                        deviceUser.create = registerDevice.deviceUser.create;
                                        deviceUser.avatar = registerDevice.deviceUser.avatar;
                                        deviceUser.cubeId = registerDevice.deviceUser.cubeId;
                                        deviceUser.cubeToken = registerDevice.deviceUser.cubeToken;
                                        deviceUser.displayName = registerDevice.deviceUser.displayName;
                                        deviceListener.onRegister(registerDevice.deviceInfo, deviceUser);
                                    }
                                }

                            }else if(state.code==CubeErrorCode.DeviceExist.code){
                                //这个错误是之前用户已经注册过了，现在重复注册
                                notifyDeviceError(new CubeError(CubeErrorCode.DeviceExist.code, CubeErrorCode.DeviceExist.message));
                            }else{
                                // Other server codes pass through with the server's description,
                                // whereas DeviceExist above uses the library's own message.
                                notifyDeviceError(new CubeError(state.code, state.desc));
                            }

                        } catch (Exception e) {
                            LogUtil.e(TAG, e);
                            notifyDeviceError(new CubeError(0, ""));
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResultData<RegisterDeviceData>> call, @NonNull Throwable t) {
                        LogUtil.e(TAG, t);
                        // A transport failure reports code 0 with the throwable's message.
                        notifyDeviceError(new CubeError(0, t.getMessage()));
                    }
                });

    }

    /**
     * 通知监听器设备相关错误
     *
     * @param cubeError 例外情况
     */

    private void notifyDeviceError(CubeError cubeError) {
        // Listeners are called in the order they were added, directly on the calling thread.
        if (mDeviceListeners != null && !mDeviceListeners.isEmpty()) {
            for (DeviceListener deviceListener : mDeviceListeners) {
                deviceListener.onDeviceFailed(cubeError);

            }
        }
    }
}
