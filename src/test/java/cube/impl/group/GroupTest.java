/*
 * Drives one group through its whole life as alice: create, rename, add members and masters, quit,
 * apply, invite, refuse, accept, remove and destroy. Bob's device sends its own GroupService
 * actions directly, and the test checks that each reply or notification reaches the named
 * GroupListener callback with the expected group, acting user and affected users. Every step goes
 * through when(), which clears the shared recorder, runs the action and waits for one callback, so
 * the steps must run strictly one after another. A second test sends requests the server refuses
 * and expects onGroupFailed; a third calls the HTTP queries through CubeCallback.
 */
package cube.impl.group;

import static org.junit.Assert.assertEquals;

import cube.TestSupport;
import cube.service.common.CubeCallback;
import cube.service.common.model.CubeError;
import cube.service.group.GroupListener;
import cube.service.group.model.Group;
import cube.service.group.model.GroupConfig;
import cube.service.group.model.QueryGroup;
import cube.service.user.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

/**
 * Groups over the connection, each reply reaching its GroupListener callback, and the
 * group queries over HTTP. A second user, bob, is played with the genie client.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own StandIns, which
     * tearDown hands to TestSupport.tearDown.
     */
    private final StandIns standIns = StandIns.start();
    /**
     * Records every callback of the GroupListener proxy that login() registers; when() clears it
     * before each step, so await sees only what that step caused.
     */
    private final TestSupport.Heard heard = new TestSupport.Heard();

    @Test
    @SuppressWarnings("unchecked")
    public void aGroupThroughItsLife() throws Exception {
        GroupServiceImpl groups = login();
        // Bob connects as a separate client; ask() sends an action as bob and returns the server's
        // ack JSON, which ok() checks for code 200.
        TestSupport.Device bob = new TestSupport.Device(standIns, "bob", "bob-phone");
        GroupConfig config = new GroupConfig();
        config.displayName = "team";
        config.members = List.of("bob");
        // The callback arguments follow the GroupListener signature: here args[0] is the new group
        // and args[1] the user who created it.
        Object[] args = when("onGroupCreated", () -> groups.create(config));
        Group group = (Group) args[0];
        String id = group.groupId;
        assertEquals("team", group.displayName);
        // The creator alice is added to the configured member bob; ids() sorts, so the order in
        // the reply does not matter.
        assertEquals(List.of("alice", "bob"), ids(group.members));
        assertEquals(List.of("alice"), ids(group.masters));
        assertEquals("alice", ((User) args[1]).cubeId);

        group.displayName = "renamed";
        assertEquals("renamed", ((Group) when("onGroupUpdated", () -> groups.update(group))[0]).displayName);
        // For member and master changes, args[2] holds only the users affected, while args[0] is
        // the whole group after the change.
        args = when("onMemberAdded", () -> groups.addMembers(id, List.of("carol")));
        assertEquals(List.of("carol"), ids((List<User>) args[2]));
        assertEquals(List.of("alice", "bob", "carol"), ids(((Group) args[0]).members));
        args = when("onMasterAdded", () -> groups.addMaster(id, List.of("bob")));
        assertEquals(List.of("alice", "bob"), ids(((Group) args[0]).masters));
        // Alice quits, so the group in onGroupQuited no longer lists her, yet she still hears the
        // callback.
        assertEquals(List.of("bob", "carol"), ids(((Group) when("onGroupQuited", () -> groups.quit(id))[0]).members));

        // Alice applies and bob refuses (reject-apply-group-notify); bob invites her twice (invite-group-member-notify).
        assertEquals("alice", ((User) when("onGroupApplied", () -> groups.applyJoin(id))[2]).cubeId);
        // Bob's refusal reaches alice as a notification: args[1] is bob, who refused, and args[2]
        // is alice, the applicant.
        args = when("onGroupRejectApplied", () -> ok(bob.ask("GroupService", "reject-apply-group", json("groupId", id, "cubeId", "alice"))));
        assertEquals(List.of("bob", "alice"), List.of(((User) args[1]).cubeId, ((User) args[2]).cubeId));
        // Kept as a Runnable because the invite is sent twice: first to be refused, then to be
        // accepted.
        Runnable invite = () -> ok(bob.ask("GroupService", "invite-group-member", json("groupId", id, "members", new JSONArray().put("alice"))));
        args = when("onGroupInvited", invite);
        assertEquals("bob", ((User) args[1]).cubeId);
        assertEquals(List.of("alice"), ids((List<User>) args[2]));
        // Alice refuses her own invite, so the callback names the inviter bob at args[1] and alice
        // at args[2].
        args = when("onGroupRejectInvited", () -> groups.rejectInvite(id, "alice"));
        assertEquals(List.of("bob", "alice"), List.of(((User) args[1]).cubeId, ((User) args[2]).cubeId));
        // This second invite gives acceptInvite a pending invite to accept.
        when("onGroupInvited", invite);
        args = when("onGroupInviteJoined", () -> groups.acceptInvite(id, "alice"));
        assertEquals(List.of("alice", "bob", "carol"), ids(((Group) args[0]).members));

        // Bob makes her a master again (add-group-master-notify); she takes his place.
        args = when("onMasterAdded", () -> ok(bob.ask("GroupService", "add-group-master", json("groupId", id, "masters", new JSONArray().put("alice")))));
        // The master change comes from bob's action, so args[1] is bob rather than alice.
        assertEquals("bob", ((User) args[1]).cubeId);
        assertEquals(List.of("alice"), ids((List<User>) args[2]));
        // Alice, a master again, removes bob as master, leaving her as the only one.
        args = when("onMasterRemoved", () -> groups.removeMaster(id, List.of("bob")));
        assertEquals(List.of("bob"), ids((List<User>) args[2]));
        assertEquals(List.of("alice"), ids(((Group) args[0]).masters));
        args = when("onMemberRemoved", () -> groups.removeMembers(id, List.of("bob")));
        assertEquals(List.of("bob"), ids((List<User>) args[2]));
        assertEquals(List.of("alice", "carol"), ids(((Group) args[0]).members));

        // Bob applies (apply-join-group-notify): refused, then accepted; then he quits (quit-group-notify).
        Runnable apply = () -> ok(bob.ask("GroupService", "apply-join-group", json("groupId", id)));
        // Bob's application reaches alice with bob at args[1]; the same Runnable is used again for
        // his second application.
        assertEquals("bob", ((User) when("onGroupApplied", apply)[1]).cubeId);
        assertEquals("bob", ((User) when("onGroupRejectApplied", () -> groups.rejectApply(id, "bob"))[2]).cubeId);
        when("onGroupApplied", apply);
        args = when("onGroupApplyJoined", () -> groups.acceptApply(id, "bob"));
        assertEquals("bob", ((User) args[2]).cubeId);
        assertEquals(List.of("alice", "bob", "carol"), ids(((Group) args[0]).members));
        args = when("onGroupQuited", () -> ok(bob.ask("GroupService", "quit-group", json("groupId", id))));
        assertEquals("bob", ((User) args[1]).cubeId);
        // The destroy callback carries the group that was destroyed, identified by the same id.
        assertEquals(id, ((Group) when("onGroupDestroyed", () -> groups.destroy(id))[0]).groupId);
    }

    @Test
    public void refusedRequestsReachOnGroupFailed() throws Exception {
        GroupServiceImpl groups = login();
        // Bob's group, alice only a member: she hears create-group-notify.
        Runnable create = () -> ok(new TestSupport.Device(standIns, "bob", "bob-phone").ask("GroupService", "create-group",
                json("group", json("displayName", "bob's", "members", new JSONArray().put("alice")))));
        // Bob creates this group, so alice is only a member; that is what makes her update fail
        // with 403 below.
        Group group = (Group) when("onGroupCreated", create)[0];
        // For an unknown id, onGroupFailed still carries a Group whose id is the one requested,
        // along with a 404.
        assertFailed("nope", 404, "no such group", () -> groups.destroy("nope"));
        assertFailed(group.groupId, 403, "not a master", () -> groups.update(group));
        // Alice already belongs to bob's group, so her own application is refused with 409.
        assertFailed(group.groupId, 409, "already a member", () -> groups.applyJoin(group.groupId));
    }

    @Test
    public void queriesGroupsOverHttp() throws Exception {
        GroupServiceImpl groups = login();
        // Ids are kept in creation order, so ids.get(1) is the group named two and ids.get(2) the
        // one named three.
        List<String> ids = new ArrayList<>();
        for (String name : List.of("one", "two", "three")) {
            GroupConfig config = new GroupConfig();
            config.displayName = name;
            config.members = List.of("bob");
            ids.add(((Group) when("onGroupCreated", () -> groups.create(config))[0]).groupId);
        }
        TestSupport.Heard answers = new TestSupport.Heard();
        CubeCallback callback = answers.as(CubeCallback.class);
        // With arguments 3 and 1, the page must hold exactly one group, the last one created, for
        // the assertion below to pass.
        groups.queryGroups(3, 1, callback);
        QueryGroup page = (QueryGroup) answers.await("onSucceed")[0];
        assertEquals(List.of(ids.get(2)), page.groups.stream().map(g -> g.groupId).collect(Collectors.toList()));

        // The same recorder and callback are reused, so clear() drops the earlier onSucceed before
        // the next await.
        answers.clear();
        groups.queryGroupDetails(ids.get(1), callback);
        Group two = (Group) answers.await("onSucceed")[0];
        assertEquals("two", two.displayName);
        assertEquals(List.of("alice", "bob"), ids(two.members));

        answers.clear();
        // An HTTP error reaches onFailed as a CubeError holding the server's code and description.
        groups.queryGroupDetails("nope", callback);
        CubeError error = (CubeError) answers.await("onFailed")[0];
        assertEquals(404, error.code);
        assertEquals("no such group", error.desc);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.tearDown(standIns);
    }

    private GroupServiceImpl login() throws Exception {
        GroupServiceImpl groups = (GroupServiceImpl) TestSupport.loginBehindLicence(standIns, "alice").getGroupService();
        groups.addGroupListener(heard.as(GroupListener.class));
        // A listener that leaves at its first callback keeps the others from none of them.
        groups.addGroupListener(TestSupport.leaving(GroupListener.class, groups::removeGroupListener));
        return groups;
    }

    /** Runs the action and returns the arguments of the callback it brings. */
    private Object[] when(String callback, Runnable action) {
        // Clearing before run() means a callback raised inside the action is still kept, while one
        // left over from an earlier step is not.
        heard.clear();
        action.run();
        return heard.await(callback);
    }

    private void assertFailed(String groupId, int code, String desc, Runnable action) {
        // For onGroupFailed, args[0] is the group the request named and args[1] is the CubeError.
        Object[] failed = when("onGroupFailed", action);
        assertEquals(groupId, ((Group) failed[0]).groupId);
        assertEquals(code, ((CubeError) failed[1]).code);
        assertEquals(desc, ((CubeError) failed[1]).desc);
    }

    private static void ok(JSONObject ack) {
        // If the state object has no code, optInt returns 0 and the assertion fails rather than
        // throwing.
        assertEquals(200, ack.optJSONObject("state").optInt("code"));
    }

    private static List<String> ids(List<User> users) {
        // Sorting makes comparisons independent of order; for example, members bob and alice give
        // [alice, bob].
        return users.stream().map(u -> u.cubeId).sorted().collect(Collectors.toList());
    }

    /**
     * Takes alternating keys and values, so json("groupId", id, "cubeId", "alice") builds two
     * fields. An odd count fails at pairs[i + 1], and a non-String key fails the cast.
     */
    private static JSONObject json(Object... pairs) {
        try {
            JSONObject json = new JSONObject();
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
            return json;
        } catch (JSONException e) {
            // JSONException is checked, so it is wrapped in an unchecked exception to let the
            // helper be called inside lambdas.
            throw new IllegalArgumentException(e);
        }
    }
}
