/*
 * Counts the started Activities of one Application to tell foreground from background, and drives
 * ConnectionService from that count. wakeup fires when the count goes from 0 to 1, and sleep fires
 * when it drops from 1 to 0. Only one Application is tracked at a time. Registering a different
 * one detaches the old callbacks and resets the count.
 */
package cube.core.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import cube.impl.connection.ConnectionService;

/**
 * 跟踪应用前后台：最后一个 Activity 停止时连接进入休眠，第一个 Activity 启动时唤醒。
 */
public class LifecycleManager implements Application.ActivityLifecycleCallbacks {

    private static final LifecycleManager INSTANCE = new LifecycleManager();

    private Application application;

    /**
     * Number of Activities between onStart and onStop. It resets to 0 whenever the tracked
     * Application changes.
     */
    private int startedCount = 0;

    private LifecycleManager() {
    }

    public static LifecycleManager getInstance() {
        return INSTANCE;
    }

    /**
     * 在 Application 上注册生命周期回调；context 不属于 Application 时不注册。
     */
    public synchronized void registerActivityLifecycle(Context context) {
        Application app = toApplication(context);
        // Returning early for the same Application prevents a double callback registration, which
        // would count every start twice.
        if (app == null || app == application) {
            return;
        }
        // On first registration application is null, so this call does nothing.
        unregisterActivityLifecycle(application);
        application = app;
        startedCount = 0;
        app.registerActivityLifecycleCallbacks(this);
    }

    public synchronized void unregisterActivityLifecycle(Context context) {
        Application app = toApplication(context);
        // Only the tracked Application is detached; any other context is ignored.
        if (app != null && app == application) {
            app.unregisterActivityLifecycleCallbacks(this);
            application = null;
            startedCount = 0;
        }
    }

    private static Application toApplication(Context context) {
        if (context == null) {
            return null;
        }
        Context app = context.getApplicationContext();
        return app instanceof Application ? (Application) app : null;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // When moving from Activity A to B, B starts (count 2) before A stops (count 1), so
        // switching screens never triggers sleep and wakeup.
        if (++startedCount == 1) {
            ConnectionService.getInstance().wakeup();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard ignores stops with no matching start, such as an Activity started before
        // registration, so the count never goes below zero.
        if (startedCount > 0 && --startedCount == 0) {
            ConnectionService.getInstance().sleep();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
