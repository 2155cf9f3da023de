/*
 * Serializable holder of a share desktop ID. toString gives ShareDesktop{shareDesktopId='...'} and
 * prints null when the ID is unset.
 */
package cube.service.sharedesktop.model;

import java.io.Serializable;

/**
 * 共享桌面。
 */
public class ShareDesktop implements Serializable {

    public String shareDesktopId;

    @Override
    public String toString() {
        return "ShareDesktop{" +
                "shareDesktopId='" + shareDesktopId + '\'' +
                '}';
    }
}
