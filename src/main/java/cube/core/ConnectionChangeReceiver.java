/*
 * Singleton broadcast receiver that turns system connectivity changes and the once-a-minute time
 * tick into listener callbacks. register installs it for both actions and seeds lastTick, so the
 * first tick measures from registration time. Each broadcast is handled by looping over the
 * listener list. The list is copy-on-write, so listeners added or removed during a loop do not
 * affect that loop. unregister clears the registered flag before asking the system to drop the
 * receiver.
 */
package cube.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import cube.utils.Network;
import cube.utils.log.LogUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 网络连接变更与时间跳变的广播接收器，把事件转告给 ConnectionChangeListener。
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    /**
     * Eager singleton: the same object is passed to registerReceiver and unregisterReceiver, which
     * lets the system match the two calls.
     */
    private static final ConnectionChangeReceiver INSTANCE = new ConnectionChangeReceiver();

    /**
     * Copy-on-write lets onReceive iterate while other threads add or remove listeners without a
     * ConcurrentModificationException.
     */
    private final List<ConnectionChangeListener> listeners = new CopyOnWriteArrayList<>();

    private boolean registered = false;

    /**
     * 上次时间跳变的时间，毫秒。
     */
    private long lastTick = 0;

    private ConnectionChangeReceiver() {
    }

    public static ConnectionChangeReceiver getInstance() {
        return INSTANCE;
    }

    /**
     * 注册网络变更与时间跳变广播；已注册时不重复注册。
     */
    @SuppressWarnings("deprecation")
    public synchronized void register(Context context) {
        // The registered flag stops a second registration with the same filter, which would
        // deliver every broadcast twice.
        if (context == null || registered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_TIME_TICK);
        context.registerReceiver(this, filter);
        lastTick = System.currentTimeMillis();
        registered = true;
    }

    /**
     * 注销广播；未注册或 context 为 null 时什么也不做。
     */
    public synchronized void unregister(Context context) {
        if (context == null || !registered) {
            return;
        }
        // The flag is cleared first, so even if the system throws because the receiver is not
        // registered with this context, register can run again later.
        registered = false;
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            LogUtil.e("ConnectionChangeReceiver", e);
        }
    }

    public void addConnectionChangeListener(ConnectionChangeListener listener) {
        // Adding the same listener again is ignored, so each listener gets one callback per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeConnectionChangeListener(ConnectionChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onReceive(Context context, Intent intent) {
        // A null intent yields a null action, which matches neither branch, so the broadcast is
        // dropped.
        String action = intent == null ? null : intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // Connectivity is read once per broadcast and the same value goes to every listener.
            boolean isConnected = Network.isConnectedOrConnecting(context);
            for (ConnectionChangeListener listener : listeners) {
                listener.onConnectionChange(isConnected);
            }
        } else if (Intent.ACTION_TIME_TICK.equals(action)) {
            // 偏移量为距上次跳变的分钟数，正常为 1。
            long now = System.currentTimeMillis();
            // Integer division truncates: ticks 61,500 ms apart give 1, a 5-minute gap while
            // asleep gives 5, and a clock set backwards gives 0 or a negative offset.
            int timeOffset = (int) ((now - lastTick) / 60000L);
            lastTick = now;
            for (ConnectionChangeListener listener : listeners) {
                listener.onTimeTick(timeOffset);
            }
        }
    }
}
