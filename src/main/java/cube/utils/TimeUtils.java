package cube.utils;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;

import cube.utils.log.LogUtil;

public class TimeUtils {

    private static final int TIMEOUT = 5000;

    /**
     * The device time corrected by the stored server offset.
     */
    public static long currentTimeMillis() {
        // With a stored offset of 0 this is the plain device clock; an offset of 1500 reads 1.5 s
        // ahead of it.
        return System.currentTimeMillis() + SpUtil.getOffsetTime();
    }

    /**
     * The time in the Date header of the licence server, in ms; 0 when there is no server or the
     * request fails.
     */
    public static long getWebsiteDatetime() {
        String server = SpUtil.getLicenseServer();
        if (TextUtils.isEmpty(server)) {
            return 0;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(server).openConnection();
            // HEAD, as only the Date header is read.
            connection.setRequestMethod("HEAD");
            // Each limit is 5000 ms, so a call can block for about 10 s. Android rejects network
            // calls on the main thread.
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.connect();
            // getHeaderFieldDate gives the default 0 when the header is missing or unparsable, the
            // same value as a failure.
            return connection.getHeaderFieldDate("Date", 0);
        } catch (Exception e) {
            LogUtil.e("getWebsiteDatetime", e);
            return 0;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
