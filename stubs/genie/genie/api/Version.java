// Stand-in for the genie talk library, which can't be had here: a small TCP client speaking one JSON object a line.
package genie.api;

/**
 * Version of the talk library.
 */
public final class Version {

    private Version() {
    }

    public static String getNumbers() {
        return "1.0.0";
    }
}
