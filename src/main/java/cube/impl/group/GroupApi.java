/*
 * Holds the names of group actions as string constants on a final subclass of Service, and adds no
 * methods of its own. Fourteen operations each get four constants: a base name, plus the same text
 * with "-ack", "-sync" and "-notify" appended. For example, "quit-group" yields "quit-group-ack",
 * "quit-group-sync" and "quit-group-notify". Every value is a string literal in a static final
 * field, so Java inlines it into any class that reads it. A changed value therefore reaches those
 * classes only after they are recompiled.
 */
package cube.impl.group;

import cube.impl.connection.Service;

/**
 * Being final, the class cannot be subclassed to add to or shadow these names. A new action is
 * added here as another four-constant block following the same pattern.
 */
public final class GroupApi extends Service {

    /* ----- Group Action ----- */

    public static final String ACTION_CREATE_GROUP = "create-group";
    /**
     * Each Java name mirrors its value: ACTION_ plus the upper-case, underscore form of the text.
     * The suffixed constants append _ACK, _SYNC or _NOTIFY to the base constant's name, and
     * keeping that scheme lets every variant be found from the base name.
     */
    public static final String ACTION_CREATE_GROUP_ACK = "create-group-ack";
    public static final String ACTION_CREATE_GROUP_SYNC = "create-group-sync";
    public static final String ACTION_CREATE_GROUP_NOTIFY = "create-group-notify";

    /**
     * The quit, destroy and update blocks use the same four-name layout as create; only the
     * operation word in the text differs.
     */
    public static final String ACTION_QUIT_GROUP = "quit-group";
    public static final String ACTION_QUIT_GROUP_ACK = "quit-group-ack";
    public static final String ACTION_QUIT_GROUP_SYNC = "quit-group-sync";
    public static final String ACTION_QUIT_GROUP_NOTIFY = "quit-group-notify";

    public static final String ACTION_DESTROY_GROUP = "destroy-group";
    public static final String ACTION_DESTROY_GROUP_ACK = "destroy-group-ack";
    public static final String ACTION_DESTROY_GROUP_SYNC = "destroy-group-sync";
    public static final String ACTION_DESTROY_GROUP_NOTIFY = "destroy-group-notify";

    /**
     * Member and master changes come as add/remove pairs. Each side carries its own ack, sync and
     * notify names rather than sharing one set.
     */
    public static final String ACTION_ADD_GROUP_MEMBER = "add-group-member";
    public static final String ACTION_ADD_GROUP_MEMBER_ACK = "add-group-member-ack";
    public static final String ACTION_ADD_GROUP_MEMBER_SYNC = "add-group-member-sync";
    public static final String ACTION_ADD_GROUP_MEMBER_NOTIFY = "add-group-member-notify";

    public static final String ACTION_REMOVE_GROUP_MEMBER = "remove-group-member";
    public static final String ACTION_REMOVE_GROUP_MEMBER_ACK = "remove-group-member-ack";
    public static final String ACTION_REMOVE_GROUP_MEMBER_SYNC = "remove-group-member-sync";
    public static final String ACTION_REMOVE_GROUP_MEMBER_NOTIFY = "remove-group-member-notify";

    public static final String ACTION_ADD_GROUP_MASTER = "add-group-master";
    public static final String ACTION_ADD_GROUP_MASTER_ACK = "add-group-master-ack";
    public static final String ACTION_ADD_GROUP_MASTER_SYNC = "add-group-master-sync";
    public static final String ACTION_ADD_GROUP_MASTER_NOTIFY = "add-group-master-notify";

    public static final String ACTION_REMOVE_GROUP_MASTER = "remove-group-master";
    public static final String ACTION_REMOVE_GROUP_MASTER_ACK = "remove-group-master-ack";
    public static final String ACTION_REMOVE_GROUP_MASTER_SYNC = "remove-group-master-sync";
    public static final String ACTION_REMOVE_GROUP_MASTER_NOTIFY = "remove-group-master-notify";

    public static final String ACTION_UPDATE_GROUP = "update-group";
    public static final String ACTION_UPDATE_GROUP_ACK = "update-group-ack";
    public static final String ACTION_UPDATE_GROUP_SYNC = "update-group-sync";
    public static final String ACTION_UPDATE_GROUP_NOTIFY = "update-group-notify";

    /**
     * The invitation names form three blocks: invite-group-member, then reject-group-invite and
     * accept-group-invite, each again with its three suffixed forms.
     */
    public static final String ACTION_INVITE_GROUP_MEMBER = "invite-group-member";
    public static final String ACTION_INVITE_GROUP_MEMBER_ACK = "invite-group-member-ack";
    public static final String ACTION_INVITE_GROUP_MEMBER_SYNC = "invite-group-member-sync";
    public static final String ACTION_INVITE_GROUP_MEMBER_NOTIFY = "invite-group-member-notify";

    public static final String ACTION_REJECT_GROUP_INVITE = "reject-group-invite";
    public static final String ACTION_REJECT_GROUP_INVITE_ACK = "reject-group-invite-ack";
    public static final String ACTION_REJECT_GROUP_INVITE_SYNC = "reject-group-invite-sync";
    public static final String ACTION_REJECT_GROUP_INVITE_NOTIFY = "reject-group-invite-notify";

    public static final String ACTION_ACCEPT_GROUP_INVITE = "accept-group-invite";
    public static final String ACTION_ACCEPT_GROUP_INVITE_ACK = "accept-group-invite-ack";
    public static final String ACTION_ACCEPT_GROUP_INVITE_SYNC = "accept-group-invite-sync";
    public static final String ACTION_ACCEPT_GROUP_INVITE_NOTIFY = "accept-group-invite-notify";

    /**
     * The application names mirror the invitation ones: apply-join-group, then accept-apply-group
     * and reject-apply-group. The word order differs from the invitation names (accept-apply-group
     * versus accept-group-invite), so the literal text must be copied exactly rather than built
     * from a pattern.
     */
    public static final String ACTION_APPLY_JOIN_GROUP = "apply-join-group";
    public static final String ACTION_APPLY_JOIN_GROUP_ACK = "apply-join-group-ack";
    public static final String ACTION_APPLY_JOIN_GROUP_SYNC = "apply-join-group-sync";
    public static final String ACTION_APPLY_JOIN_GROUP_NOTIFY = "apply-join-group-notify";

    public static final String ACTION_ACCEPT_APPLY_GROUP = "accept-apply-group";
    public static final String ACTION_ACCEPT_APPLY_GROUP_ACK = "accept-apply-group-ack";
    public static final String ACTION_ACCEPT_APPLY_GROUP_SYNC = "accept-apply-group-sync";
    public static final String ACTION_ACCEPT_APPLY_GROUP_NOTIFY = "accept-apply-group-notify";

    public static final String ACTION_REJECT_APPLY_GROUP = "reject-apply-group";
    public static final String ACTION_REJECT_APPLY_GROUP_ACK = "reject-apply-group-ack";
    public static final String ACTION_REJECT_APPLY_GROUP_SYNC = "reject-apply-group-sync";
    public static final String ACTION_REJECT_APPLY_GROUP_NOTIFY = "reject-apply-group-notify";
}
