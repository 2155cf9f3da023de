package cube.service.recent;

/**
 * 最近会话服务（可选模块）。
 */
public interface RecentSessionService {
}
