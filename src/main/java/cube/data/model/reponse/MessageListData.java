/*
 * Holds an untyped data list and a response state; readers must cast each entry in data.
 */
package cube.data.model.reponse;

import cube.data.model.common.BaseData;
import cube.data.model.common.ResponseState;

import java.util.List;

public class MessageListData extends BaseData {

    public List<Object> data;
    public ResponseState state;
}
