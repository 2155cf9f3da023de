package cube.service.sharedesktop;

/**
 * 桌面共享服务（可选模块）。
 */
public interface ShareDesktopService {
}
