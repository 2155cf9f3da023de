/*
 * Wraps a list of conferences; toString prints that list under the label mConferences, or null
 * when no list was set.
 */
package cube.data.model.reponse;

import cube.data.model.common.BaseData;
import cube.service.conference.model.Conference;

import java.util.List;

public class ConferenceData extends BaseData {

    public List<Conference> conferences;

    @Override
    public String toString() {
        return "ConferenceData{" +
                "mConferences=" + conferences +
                '}';
    }
}
