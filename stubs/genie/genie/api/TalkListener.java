// Stand-in for the genie talk library, which can't be had here: a small TCP client speaking one JSON object a line.
package genie.api;

import genie.core.talk.Primitive;

import java.util.List;

/**
 * Callbacks of a TalkService; they run on the thread that calls, speaks or reads.
 */
public interface TalkListener {

    /**
     * A line came from the server for the service.
     */
    void onListened(Speakable speakable, String service, Primitive primitive);

    /**
     * A line was sent to the server for the service.
     */
    void onSpoke(Speakable speakable, String service, Primitive primitive);

    /**
     * Never told by the stand-in: the wire has no delivery acknowledgement.
     */
    void onSpeakAck(Speakable speakable, String service, Primitive primitive);

    /**
     * Never told by the stand-in: the wire has no delivery acknowledgement.
     */
    void onSpeakTimeout(Speakable speakable, String service, Primitive primitive);

    /**
     * The connection is open and the services are named to the server.
     */
    void onContacted(Speakable speakable, List<String> services);

    /**
     * The connection was hung up or closed by the server.
     */
    void onQuitted(Speakable speakable, List<String> services);

    /**
     * The call did not reach the server.
     */
    void onFailed(Speakable speakable, List<String> services, TalkError error);
}
