/*
 * Action names matched in ContactServiceImpl.onListened; update-top is also sent by setTop.
 */
package cube.impl.contact;

import cube.impl.connection.Service;

public class ContactApi extends Service {

    public final static String ACTION_UPDATE_TOP = "update-top";
    public final static String ACTION_UPDATE_TOP_ACK="update-top-ack";

}
