package cube.service.contact;

import cube.service.contact.model.CubeContact;

/**
 * 联系人事件监听器。
 */
public interface CubeContactListener {

    /**
     * 联系人的置顶状态已改变。
     */
    void onContactTop(CubeContact contact);
}
