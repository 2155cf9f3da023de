package cube.service.live;

/**
 * 直播服务（可选模块）。
 */
public interface LiveChannelService {
}
