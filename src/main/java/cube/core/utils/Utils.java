/*
 * Stateless static helpers for asset lookup, building a DeviceInfo from Android system values,
 * classifying file-bearing messages and logging the device model.
 */
package cube.core.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import cube.service.common.model.DeviceInfo;
import cube.service.message.MessageType;
import cube.service.message.model.FileMessage;
import cube.service.message.model.MessageEntity;
import cube.utils.log.LogUtil;

import java.io.IOException;

/**
 * 引擎内部使用的工具方法。
 */
public class Utils {

    private Utils() {
    }

    /**
     * 在 assets 根目录中查找指定名称的文件。
     *
     * @return 找到时返回文件名，否则返回 null。
     */
    public static String findAssetsFile(Context context, String name) {
        if (context == null || name == null) {
            return null;
        }
        try {
            // Only the top level of assets is listed, so a file inside a subdirectory is reported
            // as missing. The returned name equals the input, so callers effectively get a
            // presence test.
            String[] files = context.getAssets().list("");
            if (files != null) {
                for (String file : files) {
                    if (name.equals(file)) {
                        return file;
                    }
                }
            }
        } catch (IOException e) {
            // An I/O failure is logged and treated the same as not found.
            LogUtil.e(e);
        }
        return null;
    }

    /**
     * 生成本设备的设备信息。
     */
    public static DeviceInfo getDevice(Context context) {
        // context must be non-null because getContentResolver is called without a check. cubeId is
        // not set here and stays null.
        DeviceInfo device = new DeviceInfo();
        device.setDeviceId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        device.setName(Build.MODEL);
        device.setPlatform("Android");
        device.setVersion(Build.VERSION.RELEASE);
        return device;
    }

    /**
     * 判断消息是否为携带文件的消息。
     */
    public static boolean isFileMessage(MessageEntity message) {
        // instanceof is false for null, so a null message is not a file message.
        return message instanceof FileMessage;
    }

    /**
     * 判断消息类型是否为携带文件的类型。
     */
    public static boolean isFileMessage(MessageType type) {
        // Only these six types count; Text, Card and Reply give false, and so does a null type.
        return type == MessageType.File
                || type == MessageType.Image
                || type == MessageType.VoiceClip
                || type == MessageType.VideoClip
                || type == MessageType.Whiteboard
                || type == MessageType.WhiteboardClip;
    }

    /**
     * 打印设备型号与系统信息。
     */
    public static void logDeviceInfo(String tag) {
        // Output looks like "Device: <manufacturer> <model>, Android <release> (API <sdk>)".
        LogUtil.i(tag, "Device: " + Build.MANUFACTURER + " " + Build.MODEL
                + ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
    }
}
