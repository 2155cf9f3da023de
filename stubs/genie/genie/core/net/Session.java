// Stand-in for the genie talk library, which can't be had here: a small TCP client speaking one JSON object a line.
package genie.core.net;

/**
 * A network session; only named by the connector's listener.
 */
public class Session {
}
