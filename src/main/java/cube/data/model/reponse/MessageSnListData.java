/*
 * Holds paging info and a page of message sequence entries, each pairing a sequence number with a
 * timestamp.
 */
package cube.data.model.reponse;

import cube.data.model.common.BaseData;
import cube.service.common.model.PageInfo;

import java.util.List;

public class MessageSnListData extends BaseData {

    public static class MessageSn extends BaseData {

        public long sn;
        public long timestamp;

        /**
         * Hashes on sn alone, cast to int, so equal entries always hash alike; sn 5 with
         * timestamps 10 and 20 gives the same hash but the two are not equal.
         */
        @Override
        public int hashCode() {
            return (int)sn;
        }

        /**
         * Equal only to another MessageSn with the same sn and the same timestamp; null or any
         * other type gives false.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof MessageSn)) {
                return false;
            }

            MessageSn messageSn = (MessageSn)obj;
            return this.sn == messageSn.sn && this.timestamp == messageSn.timestamp;
        }

        @Override
        public String toString() {
            return "MessageId{" +
                    "cubeId=" + sn +
                    ", timestamp=" + timestamp +
                    '}';
        }
    }

    public PageInfo page;
    public List<MessageSn> messages;

    @Override
    public String toString() {
        return "MessageIdListData{" +
                "page=" + page +
                ", messages=" + messages +
                '}';
    }
}
