/*
 * Holds a user, paging info and a page of history messages; the messages are untyped objects, so
 * readers must cast each entry.
 */
package cube.data.model.reponse;

import cube.data.model.common.BaseData;
import cube.service.common.model.PageInfo;
import cube.service.user.model.User;

import java.util.List;

public class HistoryMessageData extends BaseData {

    public User user;
    public PageInfo page;
    public List<Object> messages;
}
