// Stand-in for the genie talk library, which can't be had here: a small TCP client speaking one JSON object a line.
package genie.api;

/**
 * The talk library's entry point: holds one TalkService.
 */
public class Nucleus {

    private final TalkService talkService = new TalkService();

    private Nucleus() {
    }

    public static Nucleus createNucleus(NucleusConfig config) {
        return new Nucleus();
    }

    public TalkService getTalkService() {
        return talkService;
    }

    /**
     * Hangs up every connection still open and drops the listeners.
     */
    public void destroy() {
        talkService.close();
    }
}
