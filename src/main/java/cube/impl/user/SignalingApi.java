/*
 * Holds the signaling action names as string constants on a Service subclass, so senders and
 * handlers can share one spelling for each message kind. From invite down to try-reinvite, each
 * action comes in a group of four: the base name plus -ack, -sync and -notify forms. Reply has
 * only an -ack form, and reverse-call and no-answer stand alone. Each value is the constant's name
 * in lower case with hyphens.
 */
package cube.impl.user;

import cube.impl.connection.Service;

public class SignalingApi extends Service {

    /// 服务名
    public final static String ACTION_REPLY = "reply";
    /**
     * Unlike the four-name groups below, reply has no -sync or -notify form.
     */
    public final static String ACTION_REPLY_ACK = "reply-ack";
    public final static String ACTION_REVERSE_CALL = "reverse-call"; // 反向呼叫指令
    public final static String ACTION_NO_ANSWER = "no-answer"; // 主叫方未响应指令

    /**
     * The invite group sets the base, -ack, -sync, -notify pattern that each later group repeats.
     */
    public static final String ACTION_INVITE = "invite";
    public static final String ACTION_INVITE_ACK = "invite-ack";
    public static final String ACTION_INVITE_SYNC = "invite-sync";
    public final static String ACTION_INVITE_NOTIFY = "invite-notify";

    public static final String ACTION_ANSWER = "answer";
    public static final String ACTION_ANSWER_ACK = "answer-ack";
    public static final String ACTION_ANSWER_SYNC = "answer-sync";
    public final static String ACTION_ANSWER_NOTIFY = "answer-notify";

    public static final String ACTION_CANCEL = "cancel";
    public static final String ACTION_CANCEL_ACK = "cancel-ack";
    public static final String ACTION_CANCEL_SYNC = "cancel-sync";
    public final static String ACTION_CANCEL_NOTIFY = "cancel-notify";

    public static final String ACTION_BYE = "bye";
    public static final String ACTION_BYE_ACK = "bye-ack";
    public static final String ACTION_BYE_SYNC = "bye-sync";
    public final static String ACTION_BYE_NOTIFY = "bye-notify";

    public static final String ACTION_CANDIDATE = "candidate";
    public static final String ACTION_CANDIDATE_ACK = "candidate-ack";
    public static final String ACTION_CANDIDATE_SYNC = "candidate-sync";
    public static final String ACTION_CANDIDATE_NOTIFY = "candidate-notify";

    public static final String ACTION_CONSULT = "consult";
    public static final String ACTION_CONSULT_ACK = "consult-ack";
    public static final String ACTION_CONSULT_SYNC = "consult-sync";
    public static final String ACTION_CONSULT_NOTIFY = "consult-notify";

    /**
     * A new group should repeat this four-suffix pattern and keep the lower-case hyphenated value.
     */
    public static final String ACTION_TRY_REINVITE = "try-reinvite";
    public static final String ACTION_TRY_REINVITE_ACK = "try-reinvite-ack";
    public static final String ACTION_TRY_REINVITE_SYNC = "try-reinvite-sync";
    public static final String ACTION_TRY_REINVITE_NOTIFY = "try-reinvite-notify";

    /**
     * Adds no state of its own, so all setup comes from the Service constructor.
     */
    public SignalingApi() {
        super();
    }
}
