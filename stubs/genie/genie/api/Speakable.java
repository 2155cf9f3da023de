// Stand-in for the genie talk library, which can't be had here: a small TCP client speaking one JSON object a line.
package genie.api;

/**
 * One connection to a server, as told to TalkListener.
 */
public interface Speakable {
}
