package cube.service.whiteboard.model;

import java.io.Serializable;

/**
 * 共享白板（可选模块）。
 */
public class Whiteboard implements Serializable {
}
