/*
 * Holds one payload with a forward and a backward sequence byte, its creation time, last send time
 * and send count, and turns itself into a Message laid out as the Data identification prefix, the
 * two sequence bytes, then the payload. Equality and the cached hash depend only on the two
 * sequence bytes and the payload length.
 */
package cube.impl.connector.listener;

import genie.core.net.Message;

/**
 * 数据包信息。
 */
public class DataPacket {

    /**
     * Written right after the identification prefix in toMessage; stays 0 when the one-argument
     * constructor is used.
     */
    private byte forwardSN = 0;

    private byte backwardSN = 0;

    /**
     * 数据体。
     */
    private byte[] data;

    /**
     * 是否已经校验正确。
     */
    private boolean verified = false;

    /**
     * 创建时间。
     */
    private long created;

    /**
     * 发送时刻。
     */
    private long timestamp;

    /**
     * 该数据包被发送的次数。
     */
    private int writeCounts = 0;

    /**
     * Hash code。
     */
    private int hashCode = 0;

    public DataPacket(byte[] data) {
        this((byte)0, (byte)0, data);
    }

    public DataPacket(byte forwardSN, byte backwardSN, byte[] data) {
        this.forwardSN = forwardSN;
        this.backwardSN = backwardSN;
        this.data = data;
        this.created = System.currentTimeMillis();
    }

    public void setForwardSN(byte fsn) {
        this.forwardSN = fsn;
    }

    public void setBackwardSN(byte bsn) {
        this.backwardSN = bsn;
    }

    public byte[] getData() {
        return this.data;
    }

    public long getCreatedTimestamp() {
        return this.created;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    /**
     * Records one send: stores the send time and adds one to writeCounts, so a packet sent and
     * then resent once reports 2.
     */
    public void updateTimestamp(long value) {
        this.timestamp = value;
        ++this.writeCounts;
    }

    /**
     * Replaces the send count outright instead of incrementing it.
     */
    public void updateTimestamp(long value, int writeCounts) {
        this.timestamp = value;
        this.writeCounts = writeCounts;
    }

    public byte getForwardSN() {
        return this.forwardSN;
    }

    public byte getBackwardSN() {
        return this.backwardSN;
    }

    public int getWriteCounts() {
        return this.writeCounts;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean getVerified() {
        return this.verified;
    }

    @Override
    public boolean equals(Object obj) {
        if (null != obj && obj instanceof DataPacket) {
            DataPacket other = (DataPacket) obj;
            // Payload bytes are not compared, so two packets with the same sequence bytes and
            // equal-length data are equal even if their contents differ.
            if (other.forwardSN == this.forwardSN
                    && other.backwardSN == this.backwardSN
                    && other.data.length == this.data.length) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        // The hash is built once from the decimal text of both sequence bytes and the length, e.g.
        // forwardSN 3, backwardSN -1, length 10 gives the string "3-110"; a result of 0 is
        // recomputed on every call.
        if (0 == this.hashCode) {
            StringBuilder str = new StringBuilder(String.valueOf(this.forwardSN));
            str.append(this.backwardSN).append(this.data.length);
            this.hashCode = str.toString().hashCode();
            str = null;
        }

        return this.hashCode;
    }

    public Message toMessage() {
        byte[] id = PacketType.Data.getIdentification();
        // Two extra bytes hold the sequence numbers, so 5 payload bytes need the prefix length
        // plus 7.
        byte[] bytes = new byte[id.length + 2 + this.data.length];

        System.arraycopy(id, 0, bytes, 0, id.length);
        bytes[id.length] = this.forwardSN;
        bytes[id.length + 1] = this.backwardSN;
        System.arraycopy(this.data, 0, bytes, id.length + 2, this.data.length);

        return new Message(bytes);
    }
}
