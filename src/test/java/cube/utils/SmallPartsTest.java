/*
 * Checks small helpers and managers one at a time: splitting a list into fixed-size groups,
 * null-aware and JSON-based equality, listener registration on the shared LimitSpeedManager and
 * LoginManager singletons, and how SyncDataModel and DataPacket read and build their data. Each
 * test builds its own inputs, except the manager test, which works on singleton state and removes
 * what it adds.
 */
package cube.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cube.TestSupport;
import cube.core.manager.LimitSpeedListener;
import cube.core.manager.LimitSpeedManager;
import cube.core.manager.LoginListener;
import cube.core.manager.LoginManager;
import cube.core.manager.NetSpeedEnum;
import cube.data.sync.SyncDataApiKey;
import cube.data.sync.SyncDataModel;
import cube.data.sync.SyncDataType;
import cube.impl.connector.listener.DataPacket;
import cube.service.user.model.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The small parts the services rest on.
 */
public class SmallPartsTest {

    @Test
    public void collectionUtilSplitsWithAShorterLastGroup() {
        // Seven items in groups of 3 give two full groups and a last group holding only 7.
        List<List<Integer>> groups = CollectionUtil.getSubList(Arrays.asList(1, 2, 3, 4, 5, 6, 7), 3);
        assertEquals(Arrays.asList(Arrays.asList(1, 2, 3), Arrays.asList(4, 5, 6), Collections.singletonList(7)), groups);
        // Four items in groups of 2 divide evenly, so no empty trailing group is added.
        assertEquals(2, CollectionUtil.getSubList(Arrays.asList(1, 2, 3, 4), 2).size());
        // An empty list gives no groups, even when the group size is larger than the list.
        assertTrue(CollectionUtil.getSubList(new ArrayList<Integer>(), 50).isEmpty());
    }

    @Test
    public void equalsUtilComparesValuesAndJson() {
        assertTrue(EqualsUtil.equals(null, null));
        assertFalse(EqualsUtil.equals("a", null));
        assertFalse(EqualsUtil.equals(null, "a"));
        User a = new User("alice");
        User b = new User("alice");
        // Two users built from the same name serialize to the same JSON, though they are separate
        // objects.
        assertTrue(EqualsUtil.toJsonEquals(a, b));
        b.displayName = "Alice";
        assertTrue(EqualsUtil.toJsonNotEquals(a, b));
        // A JSON string made by GsonUtil is expected to match the object it was made from.
        assertTrue(EqualsUtil.toJsonEquals(GsonUtil.toJson(b), b));
    }

    @Test
    public void managersTellEachListenerOnce() {
        final List<Object> heard = new ArrayList<>();
        LimitSpeedListener speed = heard::add;
        // The same listener is added twice, yet the assertion below expects it to hear Min only
        // once.
        LimitSpeedManager.getInstance().addListener(speed);
        LimitSpeedManager.getInstance().addListener(speed);
        LimitSpeedManager.getInstance().addListener(TestSupport.leaving(LimitSpeedListener.class, LimitSpeedManager.getInstance()::removeListener));
        LimitSpeedManager.getInstance().setSpeed(NetSpeedEnum.Min);
        LimitSpeedManager.getInstance().removeListener(speed);
        // Max is set after speed was removed, so heard still holds only Min.
        LimitSpeedManager.getInstance().setSpeed(NetSpeedEnum.Max);
        assertEquals(Collections.singletonList(NetSpeedEnum.Min), heard);

        LoginListener login = new LoginListener() {
            public void onLogin(JSONObject jsonObject) { }
            public void onLogout() { }
        };
        LoginManager.getInstance().addListener(login);
        LoginManager.getInstance().addListener(login);
        LoginManager.getInstance().addListener(null);
        // The second add of login and the add of null leave the list unchanged.
        assertEquals(Collections.singletonList(login), LoginManager.getInstance().getListeners());
        LoginManager.getInstance().removeListener(login);
        // The managers are singletons, so this check relies on no other test leaving a
        // LoginListener registered.
        assertTrue(LoginManager.getInstance().getListeners().isEmpty());
    }

    @Test
    public void syncModelAndDataPacket() {
        // The OFFLINE_MESSAGE key makes isSyncOfflineMessage true, and any other key makes it
        // false, whatever the type and flag.
        assertTrue(new SyncDataModel(SyncDataApiKey.OFFLINE_MESSAGE, 0, 1, SyncDataType.Tcp, false).isSyncOfflineMessage());
        assertFalse(new SyncDataModel("other", 0, 1, SyncDataType.Http, true).isSyncOfflineMessage());
        DataPacket packet = new DataPacket((byte) 1, (byte) 2, new byte[]{9, 8});
        // toMessage puts the two header bytes ahead of the body: 1, 2 followed by 9, 8 gives {1,
        // 2, 9, 8}.
        assertArrayEquals(new byte[]{1, 2, 9, 8}, packet.toMessage().getData());
        // Equality ignores the body: the same two header bytes with body {0, 0} still count as
        // equal.
        assertEquals(packet, new DataPacket((byte) 1, (byte) 2, new byte[]{0, 0}));
    }
}
