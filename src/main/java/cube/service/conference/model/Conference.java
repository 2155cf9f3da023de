package cube.service.conference.model;

import java.io.Serializable;

/**
 * 会议（可选模块）。
 */
public class Conference implements Serializable {
}
