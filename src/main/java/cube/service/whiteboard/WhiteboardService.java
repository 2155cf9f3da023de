package cube.service.whiteboard;

/**
 * 白板服务（可选模块）。
 */
public interface WhiteboardService {
}
