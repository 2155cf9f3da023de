/*
 * Holds the api key string that marks an offline-message sync.
 */
package cube.data.sync;

public class SyncDataApiKey {
    public final static String OFFLINE_MESSAGE = "offline_message";

}
