/*
 * Pairs a whiteboard id and a sending user with a command of any type; toString prints all three,
 * with the id in quotes.
 */
package cube.data.model.reponse;

import cube.service.user.model.User;

public class VGCommand {

    public String whiteboardId;
    public User from;
    public Object command;

    @Override
    public String toString() {
        return "VGCommand{" +
                "whiteboardId='" + whiteboardId + '\'' +
                ", from=" + from +
                ", command=" + command +
                '}';
    }
}
