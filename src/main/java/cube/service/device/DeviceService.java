package cube.service.device;

/**
 * 设备服务。
 */
public interface DeviceService {
}
