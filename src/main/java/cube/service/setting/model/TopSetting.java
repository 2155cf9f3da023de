package cube.service.setting.model;

import java.util.Map;

/**
 * 置顶会话的变化。
 */
public class TopSetting {

    /**
     * 本次操作的会话 ID 。
     */
    public String top;

    /**
     * 全部置顶会话及其置顶时间。
     */
    public Map<String, Long> topMap;
}
