package cube.service.setting;

import cube.data.model.reponse.SettingData;

/**
 * 用户设置：通知、免打扰、置顶和免打扰会话、设备令牌。
 */
public class Setting extends SettingData {
}
