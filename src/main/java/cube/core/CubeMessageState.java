/*
 * Enumerates five named message-handling states; the type holds no fields or behaviour.
 */
package cube.core;

public enum CubeMessageState {
    NORMAL,
    START,
    READY,
    PULLING,
    STOP
}
