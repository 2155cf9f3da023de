/*
 * Serializable group with an id, a display name, and member and admin user lists. toString
 * includes both lists.
 */
package cube.service.group.model;

import cube.service.user.model.User;

import java.io.Serializable;
import java.util.List;

/**
 * 群组。
 */
public class Group implements Serializable {

    public String groupId;

    public String displayName;

    /**
     * 群成员。
     */
    public List<User> members;

    /**
     * 群管理员。
     */
    public List<User> masters;

    @Override
    public String toString() {
        // The lists are printed through each User's own toString; a null list prints as null.
        return "Group{" +
                "groupId='" + groupId + '\'' +
                ", displayName='" + displayName + '\'' +
                ", members=" + members +
                ", masters=" + masters +
                '}';
    }
}
