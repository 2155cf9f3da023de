package cube.service.contact;

/**
 * 联系人服务。
 */
public interface ContactService {
}
