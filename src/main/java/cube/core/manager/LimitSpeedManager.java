/*
 * Process-wide singleton that fans a NetSpeedEnum value out to registered LimitSpeedListener
 * objects. Callers register with addListener, and setSpeed then delivers the value synchronously
 * on the calling thread to each listener in the list, in registration order.
 */
package cube.core.manager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LimitSpeedManager {

    private static final String TAG = "LimitSpeedManager";
    private static final LimitSpeedManager INSTANCE = new LimitSpeedManager();

    /**
     * Copied on write, so a listener may register or remove one from inside onLimitSpeed, or from
     * another thread during setSpeed.
     */
    private List<LimitSpeedListener> listeners = new CopyOnWriteArrayList<>();

    private LimitSpeedManager() {

    }

    public static LimitSpeedManager getInstance() {
        return INSTANCE;
    }

    public void addListener(LimitSpeedListener listener) {
        if (null != listener) {
            // A listener that is already present is not added again, so registering the same one
            // twice in a row still gives one call per setSpeed.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(LimitSpeedListener listener) {
        if (null != listener) {
            listeners.remove(listener);
        }
    }

    public void setSpeed(NetSpeedEnum speed) {
        if (!listeners.isEmpty()) {
            // Iterates a snapshot of the list. An exception thrown by one listener stops delivery
            // to the rest and reaches the caller of setSpeed.
            for (LimitSpeedListener listener : listeners) {
                listener.onLimitSpeed(speed);
            }
        }
    }
}
