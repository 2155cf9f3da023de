/*
 * Carries a group with a user, a sender and a user list, and supports Java serialization. Gson
 * fills userList from a JSON key named either members or masters, and writes it back out as
 * members.
 */
package cube.data.model.reponse;

import com.google.gson.annotations.SerializedName;

import cube.service.group.model.Group;
import cube.service.user.model.User;

import java.io.Serializable;
import java.util.List;

/**
 * 群组返回的数据
 */
public class GroupData implements Serializable {

    public Group group;
    /** 用户信息 */
    public User user;
    /** 用户信息 */
    public User from;
    /** 用户列表 */
    @SerializedName(value = "members", alternate = "masters")
    public List<User> userList;

    @Override
    public String toString() {
        return "GroupData{" +
                "group=" + group +
                ", user=" + user +
                ", from=" + from +
                ", userList=" + userList +
                '}';
    }
}
