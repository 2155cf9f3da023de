/*
 * Callback contract through which LimitSpeedManager pushes each new speed tier to its registered
 * listeners.
 */
package cube.core.manager;

public interface LimitSpeedListener {
    void onLimitSpeed(NetSpeedEnum speed);
}
