// Stand-in for the genie talk library, which can't be had here: a small TCP client speaking one JSON object a line.
package genie.api;

/**
 * A server the TalkService is connected to, as listed by TalkService.getServers().
 */
public interface Servable {
}
