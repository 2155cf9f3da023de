/*
 * Engine version string kept as a constant and returned by getDescription; the private constructor
 * blocks instantiation.
 */
package cube.service.common.model;

/**
 * 引擎版本。
 */
public final class Version {

    private static final String DESCRIPTION = "1.0.0";

    private Version() {
    }

    /**
     * 版本描述。
     */
    public static String getDescription() {
        return DESCRIPTION;
    }
}
