// Stand-in for the genie talk library, which can't be had here: a small TCP client speaking one JSON object a line.
package genie.api;

/**
 * Settings of a Nucleus; the stand-in has none.
 */
public class NucleusConfig {
}
