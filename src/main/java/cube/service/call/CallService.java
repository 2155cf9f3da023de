package cube.service.call;

/**
 * 通话服务（可选模块）。
 */
public interface CallService {
}
