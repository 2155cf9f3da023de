/*
 * Three speed tiers passed from LimitSpeedManager.setSpeed to each LimitSpeedListener.
 */
package cube.core.manager;

public enum NetSpeedEnum{
    Max, Middle, Min
}
