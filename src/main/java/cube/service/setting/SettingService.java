package cube.service.setting;

/**
 * 设置服务。
 */
public interface SettingService {
}
