/*
 * Checks MessageMapper's parsing for each message type, the unwrapping of nested param/message
 * envelopes, and the fallback for missing or unknown types. It also checks that Message and
 * RecentSessionDb rows hand back an entity equal to the one they were built from. body() assembles
 * every test message from the shared ENVELOPE plus a type-specific fragment. roundTrip then
 * asserts the common envelope fields and re-parses the entity's own toString to prove nothing is
 * lost. The row test starts the engine before building any row.
 */
package cube.data.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cube.TestSupport;
import cube.core.EngineRoot;
import cube.data.model.db.Message;
import cube.data.model.db.RecentSessionDb;
import cube.data.model.mapper.MessageMapper;
import cube.service.CubeEngine;
import cube.service.message.MessageDirection;
import cube.service.message.MessageStatus;
import cube.service.message.MessageType;
import cube.service.message.SessionType;
import cube.service.message.model.CardMessage;
import cube.service.message.model.CustomMessage;
import cube.service.message.model.FileMessage;
import cube.service.message.model.HistoryMessage;
import cube.service.message.model.ImageMessage;
import cube.service.message.model.LocationMessage;
import cube.service.message.model.MessageEntity;
import cube.service.message.model.ReceiptMessage;
import cube.service.message.model.ReplyMessage;
import cube.service.message.model.RichContentMessage;
import cube.service.message.model.TextMessage;
import cube.service.message.model.UnKnownMessage;
import cube.service.message.model.VideoClipMessage;
import cube.service.message.model.VoiceClipMessage;
import cube.service.message.model.WhiteboardClipMessage;
import cube.service.message.model.WhiteboardFrameMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * MessageMapper JSON to entity for every type and back; rows give their entity back.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageMapperTest {

    /**
     * The envelope has sn 7 from alice to bob and four times; the entity's getTimestamp reports
     * the "timestamp" value, 30.
     */
    private static final String ENVELOPE = "\"sn\":7,\"from\":{\"name\":\"alice\",\"displayName\":\"Alice\"},"
            + "\"to\":{\"name\":\"bob\",\"displayName\":\"Bob\"},\"time\":{\"send\":10,\"receive\":20,\"timestamp\":30,\"update\":40}";

    /**
     * One file fragment is reused by every file-based type below, so each type sees the same name,
     * size, key, urls and dimensions.
     */
    private static final String FILE = "\"file\":{\"name\":\"a.png\",\"size\":5,\"modified\":6,\"md5\":\"m\",\"key\":\"k\","
            + "\"url\":\"http://files/a\",\"thumbUrl\":\"http://files/t\",\"width\":3,\"height\":4,\"duration\":9}";

    private static JSONObject body(String type, String content) throws Exception {
        // An empty content adds no comma, keeping the JSON valid; body(t, "") gives {"type":t,
        // followed by the envelope fields only}.
        return new JSONObject("{\"type\":\"" + type + "\"," + ENVELOPE + (content.isEmpty() ? "" : "," + content) + "}");
    }

    /** Parses, checks the class and type, then parses the entity's own JSON back to the same text. */
    private static MessageEntity roundTrip(MessageType type, String content, Class<?> cls) throws Exception {
        // type.type is the enum's wire name, so the body carries the string the mapper turns back
        // into this same type.
        MessageEntity entity = MessageMapper.convertToMessageEntity(body(type.type, content));
        assertNotNull(type.toString(), entity);
        assertEquals(cls, entity.getClass());
        assertEquals(type, entity.getType());
        assertEquals(7, entity.getSerialNumber());
        assertEquals("alice", entity.getSender().getCubeId());
        assertEquals("bob", entity.getReceiver().getCubeId());
        assertEquals(30, entity.getTimestamp());
        // Re-parsing the entity's own JSON and getting identical text shows every field survives a
        // second pass through the mapper.
        MessageEntity again = MessageMapper.convertToMessageEntity(new JSONObject(entity.toString()));
        assertEquals(cls, again.getClass());
        assertEquals(entity.toString(), again.toString());
        return entity;
    }

    @Test
    public void everyTypeMapsToItsEntityAndBack() throws Exception {
        TextMessage text = (TextMessage) roundTrip(MessageType.Text, "\"content\":\"hi\"", TextMessage.class);
        assertEquals("hi", text.getContent());
        roundTrip(MessageType.Custom, "\"body\":\"b\",\"expires\":3", CustomMessage.class);
        roundTrip(MessageType.Card, "\"title\":\"t\",\"content\":\"c\",\"icon\":\"i\",\"cardContents\":[{\"name\":\"n\",\"desc\":\"d\",\"icon\":\"i\",\"url\":\"u\"}]", CardMessage.class);
        FileMessage file = (FileMessage) roundTrip(MessageType.File, FILE, FileMessage.class);
        assertEquals("http://files/a", file.getUrl());
        roundTrip(MessageType.Image, FILE, ImageMessage.class);
        roundTrip(MessageType.VoiceClip, FILE, VoiceClipMessage.class);
        roundTrip(MessageType.VideoClip, FILE, VideoClipMessage.class);
        roundTrip(MessageType.Whiteboard, FILE, WhiteboardFrameMessage.class);
        roundTrip(MessageType.WhiteboardClip, FILE, WhiteboardClipMessage.class);
        // inner is a complete text message with its own envelope, nested below as source, reply,
        // rich content item or history entry.
        String inner = body("text", "\"content\":\"inner\"").toString();
        roundTrip(MessageType.Reply, "\"source\":" + inner + ",\"reply\":" + inner, ReplyMessage.class);
        roundTrip(MessageType.RichContent, "\"contents\":[" + inner + "]", RichContentMessage.class);
        roundTrip(MessageType.Location, "\"lat\":1.5,\"lng\":2.5,\"address\":\"here\"", LocationMessage.class);
        roundTrip(MessageType.History, "\"histories\":[" + inner + "]", HistoryMessage.class);
        // Receipt has no fields of its own, so only the envelope is sent.
        roundTrip(MessageType.Receipt, "", ReceiptMessage.class);
    }

    @Test
    public void unwrapsParamAndMessageAndHandlesMissingType() throws Exception {
        // The message sits two levels down, under "param" and then "message", and the mapper still
        // reaches its content.
        JSONObject wrapped = new JSONObject().put("param", new JSONObject().put("message", body("text", "\"content\":\"x\"")));
        assertEquals("x", ((TextMessage) MessageMapper.convertToMessageEntity(wrapped)).getContent());
        // With no "type" key at all the mapper still returns an entity, an UnKnownMessage.
        assertTrue(MessageMapper.convertToMessageEntity(new JSONObject("{\"sn\":1}")) instanceof UnKnownMessage);
        // An unrecognised type name gives MessageType.UnKnown rather than a failure.
        assertEquals(MessageType.UnKnown, MessageMapper.convertToMessageEntity(body("no-such-type", "")).getType());
        // A group message travels with the group id as its receiver.
        JSONObject group = MessageMapper.convertToJSONObject(
                MessageMapper.convertToMessageEntity(body("text", "\"content\":\"g\",\"group\":\"g1\"")));
        // A plain "group" string on input becomes both the "group" field and the receiver name on
        // output, replacing bob.
        assertEquals("g1", group.getString("group"));
        assertEquals("g1", group.getJSONObject("to").getString("name"));
    }

    @Test
    public void rowsGiveTheirEntityBackThroughTheMessageService() throws Exception {
        EngineRoot engine = (EngineRoot) CubeEngine.getInstance();
        engine.startup(RuntimeEnvironment.getApplication());
        // Every optional field is set here (direction, status, flags, recall time 50, header,
        // device and a group object), so assertKeptWhole can catch any field a row drops.
        MessageEntity entity = MessageMapper.convertToMessageEntity(body("text", "\"content\":\"row\","
                + "\"direction\":\"Send\",\"status\":2,\"receipted\":true,\"pulled\":true,\"valid\":false,\"recall\":50,"
                + "\"header\":{\"h\":\"v\"},\"device\":{\"name\":\"n\",\"version\":\"1\",\"platform\":\"Android\",\"deviceId\":\"d1\"},"
                + "\"group\":{\"groupId\":\"g1\",\"displayName\":\"Team\",\"members\":[{\"cubeId\":\"alice\"}]}"));
        // The row is given status Succeed, which is what the recovered entity must report.
        Message row = new Message(entity, MessageStatus.Succeed.status);
        assertKeptWhole(entity, row.getMessageEntity());
        assertEquals("row", ((TextMessage) row.getMessageEntity()).getContent());
        // For a Group session the id and display name come from the group object, "g1" and "Team",
        // not from sender or receiver.
        RecentSessionDb session = new RecentSessionDb(entity, SessionType.Group);
        assertEquals("g1", session.sessionId);
        assertEquals("Team", session.displayName);
        assertKeptWhole(entity, session.getMessageEntity());
        // A session rebuilt from its own recovered entity still finds "Team", so the stored entity
        // keeps the whole group object.
        assertEquals("Team", new RecentSessionDb(session.getMessageEntity(), SessionType.Group).displayName);
    }

    /**
     * Checks the recovered entity through getters first, then through its JSON for pulled, valid,
     * recall, header and device, and finally compares the complete text with the original.
     */
    private static void assertKeptWhole(MessageEntity entity, MessageEntity back) throws Exception {
        assertEquals(MessageDirection.Send, back.getDirection());
        assertEquals(MessageStatus.Succeed, back.getStatus());
        assertTrue(back.isReceipted() && back.isRecalled());
        assertEquals("g1", back.getGroupId());
        assertEquals("alice", back.getGroup().members.get(0).cubeId);
        JSONObject json = new JSONObject(back.toString());
        assertTrue(json.getBoolean("pulled") && !json.getBoolean("valid"));
        assertEquals(50, json.getLong("recall"));
        assertEquals("v", json.getJSONObject("header").getString("h"));
        assertEquals("d1", json.getJSONObject("device").getString("deviceId"));
        assertEquals("Android", json.getJSONObject("device").getString("platform"));
        assertEquals(entity.toString(), back.toString());
    }

    @After
    public void tearDown() throws Exception {
        // No StandIns were started in this class, so the shared teardown gets null.
        TestSupport.tearDown(null);
    }
}
