package cube.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts runnables to the main looper.
 */
public class UIHandler {

    private static Handler handler;

    public static synchronized void run(Runnable runnable) {
        if (handler == null) {
            // Created on first use and bound to the main looper, whichever thread calls first.
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(runnable);
    }

    /**
     * Drops the handler only; runnables already posted still run, and run() makes a new one.
     */
    public static synchronized void dispose() {
        handler = null;
    }
}
