package cube.service.file;

/**
 * 文件管理服务。
 */
public interface FileManagerService {
}
