/*
 * Pairs a source user with an instruction and a timestamp string; toString prints only the user,
 * in quotes, and the instruction.
 */
package cube.data.model.reponse;

import cube.service.instruction.model.Instruction;
import cube.service.user.model.User;

/**
 * 同步指令的数据描述
 */
public class InstructionData {

    /** 来源用户 */
    public User user;
    /** 指令内容 */
    public Instruction instruction;

    public String timestamp;

    @Override
    public String toString() {
        return "InstructionData{" +
                "User='" + user + '\'' +
                ", instruction=" + instruction +
                '}';
    }
}
