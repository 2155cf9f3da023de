/*
 * Every level method and every overload hands its text to one synchronized log method, and nothing
 * else writes output. That method drops everything until setLoggable(true) is called, then sends
 * the line to Logcat, to the cube.log file or to both, depending on which handles are set.
 * removeAllHandles clears both outputs. One-argument overloads use the tag from setLogTag, and the
 * logTag overloads replace it for that call. Throwable overloads log the stack trace text that
 * Log.getStackTraceString produces.
 */
package cube.utils.log;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static logger. When loggable, lines go to android.util.Log once addCommonLogHandle is called,
 * and are appended to a file once addDiskLogHandle is called.
 */
public class LogUtil {

    private static String tag = "CubeEngine";
    /**
     * log checks this switch first, so while it is false no line reaches Logcat or the file,
     * whatever handles are set.
     */
    private static boolean loggable = false;
    private static boolean common = false;
    /**
     * Null means there is no disk output; addDiskLogHandle sets it and removeAllHandles clears it.
     */
    private static File diskFile = null;

    public static void setLogTag(String logTag) {
        tag = logTag;
    }

    public static void setLoggable(boolean enable) {
        loggable = enable;
    }

    public static void addCommonLogHandle() {
        common = true;
    }

    /**
     * Appends log lines to cube.log under path.
     */
    public static synchronized void addDiskLogHandle(Context context, String path) {
        File dir = new File(path);
        // mkdirs creates any missing parent folders; the file itself is created by the first
        // append in log.
        dir.mkdirs();
        diskFile = new File(dir, "cube.log");
    }

    public static synchronized void removeAllHandles() {
        common = false;
        diskFile = null;
    }

    public static void d(String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void i(String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void i(String logTag, String msg) {
        log(Log.INFO, logTag, msg);
    }

    public static void w(String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void e(String msg) {
        log(Log.ERROR, tag, msg);
    }

    public static void e(String logTag, String msg) {
        log(Log.ERROR, logTag, msg);
    }

    public static void e(Throwable t) {
        log(Log.ERROR, tag, Log.getStackTraceString(t));
    }

    public static void e(String logTag, Throwable t) {
        log(Log.ERROR, logTag, Log.getStackTraceString(t));
    }

    public static void e(String logTag, String msg, Throwable t) {
        log(Log.ERROR, logTag, msg + "\n" + Log.getStackTraceString(t));
    }

    public static void json(JSONObject json) {
        log(Log.DEBUG, tag, getFormatJson(json));
    }

    /**
     * The JSON indented for reading.
     */
    public static String getFormatJson(JSONObject json) {
        if (json == null) {
            return "null";
        }
        try {
            // Nested objects are indented four spaces per level; if a JSONException occurs, the
            // compact one-line form is returned instead.
            return json.toString(4);
        } catch (JSONException e) {
            return json.toString();
        }
    }

    /**
     * Synchronized so that lines from concurrent callers are not interleaved in the file and the
     * handle fields are read together.
     */
    private static synchronized void log(int priority, String logTag, String msg) {
        if (!loggable) {
            return;
        }
        if (common) {
            // String.valueOf turns a null message into the text null.
            Log.println(priority, logTag, String.valueOf(msg));
        }
        if (diskFile != null) {
            // Locale.US keeps the digits ASCII; the time is local with milliseconds, and a new
            // formatter is made for each line.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            // The file is opened in append mode and closed after each line, so earlier lines,
            // including those of earlier sessions, are kept.
            try (FileWriter writer = new FileWriter(diskFile, true)) {
                // The level letter is found by subtracting Log.VERBOSE (2) from priority and
                // indexing "VDIWE": Log.ERROR (6) gives index 4, 'E', so the line reads "time
                // E/tag: message".
                writer.write(time + " " + "VDIWE".charAt(priority - Log.VERBOSE) + "/" + logTag + ": " + msg + "\n");
            } catch (IOException e) {
                // A failed write goes only to Logcat under the default tag and not back through
                // log, so it cannot start another file write.
                Log.e(tag, "write log failed", e);
            }
        }
    }
}
