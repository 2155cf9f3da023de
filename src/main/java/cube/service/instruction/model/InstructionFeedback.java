package cube.service.instruction.model;

/**
 * 指令的反馈（可选模块）。
 */
public class InstructionFeedback {
}
