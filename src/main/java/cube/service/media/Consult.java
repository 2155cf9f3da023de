package cube.service.media;

/**
 * 通话的媒体协商信息（可选模块）。
 */
public class Consult {
}
