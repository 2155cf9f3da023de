/*
 * Keeps the logged-in user, licence details, clock offset, location, IP, settings JSON and media
 * options in one private SharedPreferences file. init stores the application context and opens the
 * file. Every other method goes through the static sp field, so any call before init fails. Each
 * setter writes its keys through apply, which updates the in-memory values at once and saves to
 * disk in the background. Getters return null, 0 or false for a key that was never written.
 */
package cube.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;

/**
 * Engine settings and the stored user, kept in one SharedPreferences file. init must run first.
 */
public class SpUtil {

    /**
     * Name of the preferences file, separate from ApiSpUtil's, so the two stores keep their keys
     * apart.
     */
    private static final String NAME = "cube_engine";
    /**
     * Licence file name, resolved under the app's files dir by getLicenseFile.
     */
    private static final String LICENSE_FILE = "cube.license";

    /**
     * Key names in the file. Renaming one makes the value saved under the old name unreadable.
     */
    private static final String CUBE_ID = "cubeId";
    private static final String DISPLAY_NAME = "displayName";
    private static final String CUBE_TOKEN = "cubeToken";
    private static final String DATABASE_NAME = "dataBaseName";
    private static final String LICENSE_SERVER = "licenseServer";
    private static final String LICENSE_UPDATE_TIME = "licenseUpdateTime";
    private static final String OFFSET_TIME = "offsetTime";
    private static final String LOCATION = "location";
    private static final String IP = "ip";
    private static final String SETTING = "setting";
    private static final String DEBUG = "debug";
    private static final String RESOURCE_PATH = "resourcePath";
    private static final String TRANSPORT_PROTOCOL = "transportProtocol";
    private static final String SUPPORT_SIP = "supportSip";
    private static final String AUDIO_CODEC = "audioCodec";
    private static final String VIDEO_CODEC = "videoCodec";
    private static final String VIDEO_ID = "videoId";
    private static final String ICE_SERVER = "iceServer";
    private static final String MSG_TOKEN = "msgToken";
    private static final String LAST_LOGIN_TIMESTAMP = "lastLoginTimestamp";
    private static final String TAG = "tag";

    /**
     * Holds the application context rather than the caller's, so keeping it in a static field does
     * not keep an activity alive.
     */
    private static Context context;
    private static SharedPreferences sp;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each call starts a new editor, and the puts chained on it in one call are applied together.
     */
    private static SharedPreferences.Editor edit() {
        return sp.edit();
    }

    /**
     * Stores the logged-in user.
     */
    public static void initUser(String cubeId, String displayName, String cubeToken) {
        // All three keys go in one apply, so a reader never sees a new Cube ID alongside an old
        // token.
        edit().putString(CUBE_ID, cubeId).putString(DISPLAY_NAME, displayName).putString(CUBE_TOKEN, cubeToken).apply();
    }

    /**
     * True when a user is stored.
     */
    public static boolean isInitUser() {
        // Only the Cube ID is checked. A stored user with an empty ID counts as absent, even if a
        // token is stored.
        return !TextUtils.isEmpty(getCubeId());
    }

    public static void removeUser() {
        // Clears the same three keys initUser writes and leaves every other setting in place.
        edit().remove(CUBE_ID).remove(DISPLAY_NAME).remove(CUBE_TOKEN).apply();
    }

    public static String getCubeId() {
        return sp.getString(CUBE_ID, null);
    }

    public static String getDisplayName() {
        return sp.getString(DISPLAY_NAME, null);
    }

    public static String getCubeToken() {
        return sp.getString(CUBE_TOKEN, null);
    }

    /**
     * The licence file inside the app's files dir; null before init.
     */
    public static File getLicenseFile() {
        // Builds a path only; the file may not exist yet.
        return context == null ? null : new File(context.getFilesDir(), LICENSE_FILE);
    }

    /**
     * The name of the database file currently open (one per user).
     */
    public static String getDataBaseName() {
        return sp.getString(DATABASE_NAME, null);
    }

    public static void setDataBaseName(String name) {
        edit().putString(DATABASE_NAME, name).apply();
    }

    /**
     * The log dir: "log" under the configured resource dir, or under the app's files dir.
     */
    public static String getLogResourcePath() {
        // With resource path "/sdcard/cube" this returns "/sdcard/cube/log". With none stored it
        // falls back to the files dir, which reads context and so needs init.
        String base = sp.getString(RESOURCE_PATH, null);
        if (TextUtils.isEmpty(base)) {
            base = context.getFilesDir().getAbsolutePath();
        }
        return new File(base, "log").getAbsolutePath();
    }

    public static void setResourcePath(String path) {
        edit().putString(RESOURCE_PATH, path).apply();
    }

    public static String getLicenseServer() {
        return sp.getString(LICENSE_SERVER, null);
    }

    public static void setLicenseServer(String server) {
        edit().putString(LICENSE_SERVER, server).apply();
    }

    public static void removeLicenseServer() {
        edit().remove(LICENSE_SERVER).apply();
    }

    public static long getLicenseUpdateTime() {
        // 0 means no update time was ever stored.
        return sp.getLong(LICENSE_UPDATE_TIME, 0);
    }

    public static void setLicenseUpdateTime(long time) {
        edit().putLong(LICENSE_UPDATE_TIME, time).apply();
    }

    /**
     * Server time minus device time, in ms.
     */
    public static long getOffsetTime() {
        // 0 until an offset is stored. For example, server time 1000500 and device time 1000000
        // give 500.
        return sp.getLong(OFFSET_TIME, 0);
    }

    public static void setOffsetTime(long offset) {
        edit().putLong(OFFSET_TIME, offset).apply();
    }

    /**
     * The last location as JSON.
     */
    public static String getLocation() {
        return sp.getString(LOCATION, null);
    }

    public static void setLocation(String location) {
        edit().putString(LOCATION, location).apply();
    }

    /**
     * Stores ip and tells whether it differs from the one stored before.
     */
    public static boolean isIPChanged(String ip) {
        // Compares against the old value before it is overwritten, so the first call after install
        // compares with null. Calling with A twice gives false the second time; then B gives true.
        boolean changed = !EqualsUtil.equals(ip, sp.getString(IP, null));
        // The new IP is written even when it equals the stored one.
        edit().putString(IP, ip).apply();
        return changed;
    }

    /**
     * The setting as JSON.
     */
    public static String getSetting() {
        return sp.getString(SETTING, null);
    }

    public static void setSetting(String setting) {
        edit().putString(SETTING, setting).apply();
    }

    public static boolean isDebug() {
        return sp.getBoolean(DEBUG, false);
    }

    public static void setDebug(boolean debug) {
        edit().putBoolean(DEBUG, debug).apply();
    }

    public static void setTransportProtocol(String protocol) {
        edit().putString(TRANSPORT_PROTOCOL, protocol).apply();
    }

    public static void setSupportSip(boolean supportSip) {
        edit().putBoolean(SUPPORT_SIP, supportSip).apply();
    }

    public static void setAudioCodec(String codec) {
        edit().putString(AUDIO_CODEC, codec).apply();
    }

    public static void setVideoCodec(String codec) {
        edit().putString(VIDEO_CODEC, codec).apply();
    }

    /**
     * Stored as an int under the videoId key.
     */
    public static void setVideoId(int cameraId) {
        edit().putInt(VIDEO_ID, cameraId).apply();
    }

    public static void setICEServer(String ice) {
        edit().putString(ICE_SERVER, ice).apply();
    }

    public static void setMsgToken(String msgToken) {
        edit().putString(MSG_TOKEN, msgToken).apply();
    }

    public static void setLastLoginTimestamp(long timestamp) {
        // Stored as a long under lastLoginTimestamp, in whatever unit the caller passes.
        edit().putLong(LAST_LOGIN_TIMESTAMP, timestamp).apply();
    }

    public static void setTag(String tag) {
        edit().putString(TAG, tag).apply();
    }
}
