/*
 * Serializable user with public Cube ID, display name and avatar fields, none of them validated.
 * toString lists all three and prints null for unset ones.
 */
package cube.service.user.model;

import java.io.Serializable;

/**
 * 用户。
 */
public class User implements Serializable {

    public String cubeId;

    public String displayName;

    /**
     * 头像地址。
     */
    public String avatar;

    public User() {
    }

    /**
     * Sets only the Cube ID; displayName and avatar stay null.
     */
    public User(String cubeId) {
        this.cubeId = cubeId;
    }

    @Override
    public String toString() {
        return "User{" +
                "cubeId='" + cubeId + '\'' +
                ", displayName='" + displayName + '\'' +
                ", avatar='" + avatar + '\'' +
                '}';
    }
}
