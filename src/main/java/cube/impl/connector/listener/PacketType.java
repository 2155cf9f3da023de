/*
 * Each constant carries the identification bytes that DataPacket.toMessage writes at the start of
 * a serialized packet.
 */
package cube.impl.connector.listener;

public enum PacketType {

    Data(new byte[]{}),

    Verification(new byte[]{});

    public byte[] identification;

    PacketType(byte[] bytes) {
        this.identification = bytes;
    }

    public byte[] getIdentification() {
        return this.identification;
    }
}
