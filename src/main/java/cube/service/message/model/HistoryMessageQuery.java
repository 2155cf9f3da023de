/*
 * Plain holder for one page of history: the peer user, the page info and that page's messages,
 * with no checks on any field.
 */
package cube.service.message.model;

import cube.service.common.model.PageInfo;
import cube.service.user.model.User;

import java.util.List;

/**
 * 历史消息查询结果：会话对象、分页信息和这一页的消息。
 */
public class HistoryMessageQuery {

    public User user;

    public PageInfo page;

    public List<MessageEntity> messages;
}
