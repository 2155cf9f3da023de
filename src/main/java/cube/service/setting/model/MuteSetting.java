package cube.service.setting.model;

import java.util.Map;

/**
 * 免打扰会话的变化。
 */
public class MuteSetting {

    /**
     * 本次操作的会话 ID 。
     */
    public String mute;

    /**
     * 全部免打扰会话及其设置时间。
     */
    public Map<String, Long> muteMap;
}
