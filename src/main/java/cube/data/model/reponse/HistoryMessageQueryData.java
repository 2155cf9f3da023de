/*
 * Holds a user, paging info and a page of history messages, here typed as MessageEntity rather
 * than as untyped objects.
 */
package cube.data.model.reponse;

import cube.data.model.common.BaseData;
import cube.service.common.model.PageInfo;
import cube.service.message.model.MessageEntity;
import cube.service.user.model.User;

import java.util.List;

public class HistoryMessageQueryData extends BaseData {

    public User user;
    public PageInfo page;
    public List<MessageEntity> messages;
}
