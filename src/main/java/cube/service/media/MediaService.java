package cube.service.media;

/**
 * 媒体服务（可选模块）。
 */
public interface MediaService {
}
