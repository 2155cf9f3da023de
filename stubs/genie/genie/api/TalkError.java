// Stand-in for the genie talk library, which can't be had here: a small TCP client speaking one JSON object a line.
package genie.api;

/**
 * Why a call failed.
 */
public class TalkError {

    /**
     * The server could not be reached, or the first line could not be sent.
     */
    public static final int CALL_FAILED = 1;

    private final int errorCode;

    public TalkError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
