/*
 * Keeps one process-wide license state: the license object parsed from decrypted JSON, an init
 * flag, and a list of listeners told about updates or failures. A new license can arrive in three
 * ways: an HTTP check against a license server, a string passed in by the caller, or a
 * "license-notify"/"update-license-notify" signal from the connection layer. Each way writes the
 * text to the license file and re-runs init, which decrypts and parses it and sets the flag. The
 * time of the last update is kept in shared preferences. Both needUpdateLicense and the offline
 * fallback in isNotUpdateLicenseOnServerDown read it. start and stop add and remove the connection
 * listener under the same key.
 */
package cube.impl.license;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import cube.core.utils.LicenseUtils;
import cube.data.api.ApiFactory;
import cube.data.model.common.DataCallback;
import cube.data.model.reponse.LicenseData;
import cube.data.model.reponse.LicenseNotifyData;
import cube.impl.connection.ConnectionListener;
import cube.impl.connection.ConnectionService;
import cube.service.CubeEngine;
import cube.service.common.model.CubeConfig;
import cube.service.common.model.CubeError;
import cube.service.common.model.CubeErrorCode;
import cube.utils.GsonUtil;
import cube.utils.SpUtil;
import cube.utils.ThreadUtil;
import cube.utils.TimeUtils;
import cube.utils.log.LogUtil;

import genie.api.TalkError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

/** License Service */
public class LicenseService implements ConnectionListener {
  /** Licence update interval time : 6 minutes */
  private static final long INTERVAL_TIME = 360000L;

  /**
   * Set by init. mCubeConfig can also be replaced through updateCubeConfig without decrypting
   * again.
   */
  private Context mContext = null;
  private CubeConfig mCubeConfig = null;

  // License实例
  private CubeLicense mCubeLicense;

  /**
   * Returns the last license that parsed. A failed init leaves it unchanged, so it can hold an
   * older license while isInit is false.
   */
  public CubeLicense getCubeLicense() {
    return mCubeLicense;
  }
  // License数据变更监听
  @VisibleForTesting public ArrayList<LicenseListener> licenseListeners = new ArrayList<>();
  // 是否已经初始化/验证过
  private boolean isInit = false;

  // 单例初始化
  private static class LicenseHolder {
    /**
     * The holder class is initialized on the first getInstance call, and the JVM's class
     * initialization makes that creation thread-safe.
     */
    private static final LicenseService INSTANCE = new LicenseService();
  }

  public static LicenseService getInstance() {
    return LicenseHolder.INSTANCE;
  }

  private LicenseService() {
    LogUtil.i("CubeLicense:new");
  }

  /** 开启服务 */
  public void start() {
    // The key "LicenseService" must match the one stop uses, or the listener is never removed.
    ConnectionService.getInstance().addConnectionListener("LicenseService", this);
  }

  /** 停止服务 */
  public void stop() {
    ConnectionService.getInstance().removeConnectionListener("LicenseService", this);
  }

  /**
   * 添加LicenseListener
   *
   * @param licenseListener 要添加的licenseListener
   */
  public void addLicenseListener(LicenseListener licenseListener) {
    if (licenseListener == null) {
      return;
    }
    // Duplicates are detected with equals, so adding the same listener twice still notifies it
    // once.
    if (!licenseListeners.contains(licenseListener)) {
      licenseListeners.add(licenseListener);
    }
  }

  /**
   * 删除LicenseListener
   *
   * @param licenseListener 要删除的licenseListener
   */
  public void removeLicenseListener(LicenseListener licenseListener) {
    if (licenseListener == null) {
      return;
    }
    licenseListeners.remove(licenseListener);
  }

  /** 提供给外部进行判断是否已初始化成功完成 */
  public boolean isInit() {
    return isInit;
  }

  /**
   * 更新cubeConfig中的值
   *
   * @param cubeConfig 要更新的值
   */
  public void updateCubeConfig(CubeConfig cubeConfig) {
    mCubeConfig = cubeConfig;
  }

  /** 拿到新License之后刷新 */
  private void saveLicense(String license) {
    LogUtil.i("saveLicense");
    // The flag is cleared before the file is rewritten, and init sets it again only if decryption
    // and JSON parsing both succeed.
    isInit = false;
    File licenseFile = SpUtil.getLicenseFile();
    saveLicense(license.getBytes(), licenseFile);
    // Reads context and config from CubeEngine rather than the cached fields, so this replaces any
    // config set through updateCubeConfig.
    init(CubeEngine.getInstance().getContext(), CubeEngine.getInstance().getCubeConfig());
  }

  /**
   * 通知所有监听License失败
   *
   * @param code code
   * @param desc desc
   */
  private void notifyFailed(int code, String desc) {
    // Each listener gets its own CubeError instance.
    if (!licenseListeners.isEmpty()) {
      for (LicenseListener listener : licenseListeners) {
        listener.onLicenseFailed(new CubeError(code, desc));
      }
    }
  }

  /**
   * 执行解密License
   *
   * @param context 获取解密
   */
  public void init(Context context, CubeConfig cubeConfig) {
    isInit = false;
    mContext = context;
    mCubeConfig = cubeConfig;
    // If decryption returns null, or the text is not JSON, isInit stays false and mCubeLicense
    // keeps its previous value.
    byte[] data = LicenseUtils.decrypt(context);
    if (data != null) {
      String content = new String(data);
      LogUtil.i("license decrypted");
      if (GsonUtil.isJson(content)) {
        mCubeLicense = GsonUtil.toBean(content, CubeLicense.class);
        isInit = true;
      }
    } else {
      isInit = false;
    }
  }

  /**
   * 保存license到文件
   *
   * @param bytes 要保存的license
   * @param file 要保存的file
   */
  private static void saveLicense(byte[] bytes, File file) {
    try {
      // Replaces the whole file. Errors are only logged, so the caller's init that follows still
      // runs on whatever the file then holds.
      FileOutputStream out = new FileOutputStream(file);
      out.write(bytes);
      out.flush();
      out.close();
    } catch (FileNotFoundException e) {
      LogUtil.e(e);
    } catch (IOException e) {
      LogUtil.e(e);
    }
  }

  /**
   * 检查更新license，包括请求后台、保存新的license，然后更新
   *
   * @param cubeToken cube token
   */
  public synchronized void checkLicenseUpdate(@NonNull String cubeToken) {
    String licenseServerUrl = SpUtil.getLicenseServer();

    // The protocol version sent to the server is fixed at "3.0".
    String licenseVersion = "3.0";
    // mCubeConfig或其中的appId/appKey为空时，使用License中的值
    String appId = (mCubeConfig == null||mCubeConfig.getAppId()==null) ? mCubeLicense.getAppId() : mCubeConfig.getAppId();
    String appKey = (mCubeConfig == null||mCubeConfig.getAppKey()==null) ? mCubeLicense.getAppKey() : mCubeConfig.getAppKey();
    // Sent to the server as a string. needUpdateLicense treats 0 as "never updated".
    long lastUpdate = SpUtil.getLicenseUpdateTime();

    // 如果传入的cubeConfig中有license url 且不为空，就将其写入shared preference中
    if (mCubeConfig != null && !TextUtils.isEmpty(mCubeConfig.getLicenseServer())) {
      licenseServerUrl = mCubeConfig.getLicenseServer();
      SpUtil.setLicenseServer(licenseServerUrl);
    }

    String url = licenseServerUrl;
    LogUtil.i("更新License的url为:" + url);

    ApiFactory.getInstance()
        .getLicense(
            appId,
            appKey,
            licenseVersion,
            String.valueOf(lastUpdate),
            cubeToken,
            url,
            new DataCallback<LicenseData>() {
              @Override
              public void onResponse(
                  @NonNull Call<LicenseData> call, @NonNull Response<LicenseData> response) {
                LicenseData licenseData = response.body();
                // An empty body returns without telling any listener.
                if (licenseData == null) {
                  return;
                }
                // Two levels are checked: code 200 for the response itself, then state 200 or 201
                // for a license being present.
                if (licenseData.code == 200) {
                  if(licenseData.state == 200 || licenseData.state == 201){
                  String licenseStr = licenseData.data.license;
                  if (licenseStr != null) {
                    // saveLicense re-runs init synchronously, so isInit() just below reflects the
                    // new license. The update time is recorded even if parsing failed, but
                    // listeners hear only on success.
                    saveLicense(licenseStr); // 写入file里
                    SpUtil.setLicenseUpdateTime(TimeUtils.currentTimeMillis());
                    if (isInit() && licenseListeners.size() > 0) {
                      for (int i = 0; i < licenseListeners.size(); i++) {
                        licenseListeners.get(i).onLicenseUpdated(mCubeLicense);
                      }
                    }
                  } else {
                    LogUtil.e("checkLicenseUpdate===>: license:null");
                  }
                }else {
                    // Offline rule: if a valid license for the same appId was already loaded, the
                    // update time is refreshed and listeners receive null instead of an error.
                    if (isNotUpdateLicenseOnServerDown()) { // state不是200/201，满足离线模式
                      SpUtil.setLicenseUpdateTime(TimeUtils.currentTimeMillis());
                      if (licenseListeners.size() > 0) {
                        for (int i = 0; i < licenseListeners.size(); i++) {
                          licenseListeners.get(i).onLicenseUpdated(null);
                        }
                      }
                    } else {
                      notifyFailed(licenseData.state, "state error");
                      LogUtil.e("checkLicenseUpdate state===>:license:null");
                    }
                  }
                } else { // 返回状态码，不是200
                  LogUtil.e("license error:" + licenseData);
                  notifyFailed(licenseData.code, licenseData.desc);
                }
              }

              @Override
              public void onFailure(@NonNull Call<LicenseData> call, @NonNull Throwable t) { // 网络问题满足特定条件走离线模式更新时间和匹配的监听
                // Network failures use the same offline rule as a bad state.
                if (isNotUpdateLicenseOnServerDown()) { // 网络问题满足离线模式
                  SpUtil.setLicenseUpdateTime(TimeUtils.currentTimeMillis());
                  if (licenseListeners.size() > 0) {
                    for (int i = 0; i < licenseListeners.size(); i++) {
                      licenseListeners.get(i).onLicenseUpdated(null);
                    }
                  }
                } else { // 网络问题不满足离线模式
                  // An HTTP 500 maps to LicenseServerError and any other HTTP status to
                  // LicenseUpdateError. Other throwables report code 0 with their message.
                  if (t instanceof HttpException) {
                    HttpException exception = (HttpException) t;
                    if (licenseListeners.size() > 0) {
                      CubeError error;
                      if (exception.code() == 500) { // 后台返回500,license服务器挂了
                        error =
                            new CubeError(
                                CubeErrorCode.LicenseServerError.code, "LicenseServerError");
                      } else { // 其它错误
                        error =
                            new CubeError(
                                CubeErrorCode.LicenseUpdateError.code, "LicenseUpdateError");
                      }
                      notifyFailed(error.code, error.desc);
                    }
                  } else { // 非HttpException 错误
                    notifyFailed(0, t.getMessage());
                  }
                }
              }
            });
  }

  /**
   * 主动更新License
   *
   * @param cubeLicense 保存自定义的License
   */
  public void updateLicense(String cubeLicense) {
    LogUtil.i("updateLicense");

    // 保存文件，初始化License，设置新的UpdateTime （不需要网络请求）
    saveLicense(cubeLicense);

    // Success is judged after the re-init: the license must parse, an update time must already be
    // recorded, and its appId must match the config. When no update time has been stored yet, this
    // branch reports failure.
    if (isNotUpdateLicenseOnServerDown()) { // 满足离线模式 与updateTime
      SpUtil.setLicenseUpdateTime(TimeUtils.currentTimeMillis());
      if (licenseListeners.size() > 0) {
        for (int i = 0; i < licenseListeners.size(); i++) {
          // getInstance() returns this same object, so this passes the license just parsed.
          licenseListeners.get(i).onLicenseUpdated(getInstance().getCubeLicense());
        }
      }
    } else {
      notifyFailed(0, "license action error");
      LogUtil.e("LicenseUpdate state===>:license:null");
    }
  }

  /**
   * 提供给外部得到是否License过期，返回true为已过期
   *
   * @return true表示过期
   */
  public boolean isLicenseOutDate() {
    // The offset refresh runs on another thread and is not waited for. An uninitialized license
    // always counts as not expired. Otherwise it is expired when now is before getBeginDate or
    // after getEndDate.
    calculateOffsetTime();
    if (isInit()
        && (TimeUtils.currentTimeMillis() < mCubeLicense.getBeginDate()
            || TimeUtils.currentTimeMillis() > mCubeLicense.getEndDate())) {
      LogUtil.e("过期证书");
      return true;
    }

    return false;
  }

  /**
   * 提供给外部知道是否需要更新License
   *
   * @return true为需要更新
   */
  public boolean needUpdateLicense() {
    // mCubeConfig is dereferenced without a null check, so init or updateCubeConfig must have set
    // it first.
    if (!mCubeConfig.isUpdateLicense()) {
      return false;
    }

    // INTERVAL_TIME is 360000 ms. Example: last update at 1,000,000 and now 1,400,000 gives
    // 400,000 > 360,000, so an update is due.
    boolean updateGreaterThanIntervalTime =
        (TimeUtils.currentTimeMillis() - SpUtil.getLicenseUpdateTime() > INTERVAL_TIME);

    // Counts as a change only when both appIds are known and they differ.
    boolean appIdChange = false;
    if (mCubeLicense != null
        && mCubeLicense.getAppId() != null
        && mCubeConfig.getAppId() != null
        && !mCubeLicense.getAppId().equals(mCubeConfig.getAppId())) {
      appIdChange = true;
    }

    return !isInit
        || updateGreaterThanIntervalTime
        || SpUtil.getLicenseUpdateTime() == 0
        || appIdChange;
  }

  /**
   * 提供给外部知道是否需要更新license离线模式
   *
   * @return true表示可离线使用当前License（已初始化、更新过且appId未变）
   */
  public boolean isNotUpdateLicenseOnServerDown() {
    // True only when every condition holds. The last two match the appIdChange test in
    // needUpdateLicense, here requiring the ids to be equal.
    return (isInit()
        && SpUtil.getLicenseUpdateTime() != 0
        && mCubeLicense.getAppId() != null
        && mCubeConfig.getAppId() != null
        && mCubeLicense.getAppId().equals(mCubeConfig.getAppId()));
  }

  /** 计算服务器时间与本地时间的时间差 */
  public synchronized void calculateOffsetTime() {
    // Fetches the server time off the calling thread. The offset is the server time minus the
    // device time: server 1,000,500 and local 1,000,000 store 500. A non-positive result leaves
    // the stored offset unchanged.
    Runnable runnable =
        new Runnable() {
          @Override
          public void run() {
            long websiteTime = TimeUtils.getWebsiteDatetime();
            if (websiteTime > 0) {
              long offsetTime = websiteTime - System.currentTimeMillis();
              LogUtil.i("offsetTime:" + offsetTime + " time:" + websiteTime);
              SpUtil.setOffsetTime(offsetTime);
            }
          }
        };
    ThreadUtil.request(runnable);
  }

  /**
   * No action is taken on acks.
   */
  @Override
  public void onSpeakAck(String fromId, String signal, JSONObject state, JSONObject data) {}

  /**
   * Timeouts are ignored.
   */
  @Override
  public void onSpeakTimeout(String fromId, String signal, JSONObject resultJson, JSONObject data) {}

  @Override
  public void onListened(String fromId, String signal, JSONObject resultJson, JSONObject data) {
    switch (signal) {
        // New license 接收到通知自动保存新的license
      case "license-notify":
      case "update-license-notify":
        {
          // saveLicense clears the flag again and re-runs init, so the check below is true only if
          // the pushed license parsed.
          isInit = false;
          LogUtil.i("LICENSE_NOTIFY");
          // The signal's data payload carries the new license text.
          LicenseNotifyData licenseNotifyData = GsonUtil.toBean(data, LicenseNotifyData.class);
          saveLicense(licenseNotifyData.getLicense());
          if (isInit) {
            if (licenseListeners.size() > 0) {
              for (int i = 0; i < licenseListeners.size(); i++) {
                licenseListeners.get(i).onLicenseUpdated(mCubeLicense);
              }
            }
          }
        }
        break;
    }
  }

  /**
   * Contact lists are not used here.
   */
  @Override
  public void onContacted(List<String> list) {}

  /**
   * Connection failures do not affect license state.
   */
  @Override
  public void onFailed(String s, TalkError talkError) {}
}
