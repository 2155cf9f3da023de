package cube.service.conference;

/**
 * 会议服务（可选模块）。
 */
public interface ConferenceService {
}
