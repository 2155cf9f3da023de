package cube.service.group;

/**
 * 群组服务。
 */
public interface GroupService {
}
