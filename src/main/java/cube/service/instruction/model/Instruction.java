package cube.service.instruction.model;

/**
 * 指令（可选模块）。
 */
public class Instruction {
}
