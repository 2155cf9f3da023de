package cube.service.instruction;

/**
 * 指令服务（可选模块）。
 */
public interface InstructionService {
}
