/*
 * Wraps a list of whiteboards; toString prints that list, or null when none was set.
 */
package cube.data.model.reponse;

import cube.data.model.common.BaseData;
import cube.service.whiteboard.model.Whiteboard;

import java.util.List;

public class WhiteBoardData extends BaseData {

    public List<Whiteboard> whiteboards;

    @Override
    public String toString() {
        return "WhiteBoardData{" +
                "whiteboards=" + whiteboards +
                '}';
    }
}
