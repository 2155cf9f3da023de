/*
 * Process-wide singleton registry of LoginListener objects. Unlike LimitSpeedManager, it never
 * calls them itself: callers fetch the list through getListeners and invoke onLogin or onLogout on
 * each entry.
 */
package cube.core.manager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private List<LoginListener> listeners = new CopyOnWriteArrayList<>();

    private LoginManager() {

    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void addListener(LoginListener listener) {
        if (null != listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(LoginListener listener) {
        if (null != listener) {
            listeners.remove(listener);
        }
    }

    /**
     * Returns the live field rather than a copy, so changes made through it also change what later
     * callers see.
     */
    public List<LoginListener> getListeners() {
        return listeners;
    }
}
