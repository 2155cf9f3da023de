/*
 * Group types. @SerializedName makes Gson read and write the constant as "share-wb" instead of its
 * constant name.
 */
package cube.service.group;

import com.google.gson.annotations.SerializedName;

/**
 * 群组类型。
 */
public enum GroupType {

    /**
     * 共享白板。
     */
    @SerializedName("share-wb")
    SHARE_WB("share-wb");

    /**
     * 传给服务器的类型值。
     */
    public final String type;

    GroupType(String type) {
        this.type = type;
    }
}
