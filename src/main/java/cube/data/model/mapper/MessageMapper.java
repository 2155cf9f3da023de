/*
 * Converts message entities to and from org.json objects used by the messaging service.
 * convertToJSONObject writes only the shared envelope of a MessageEntity: type, parties, serial
 * number, flags, group and timestamps. convertToMessageEntity reads a JSON payload and picks a
 * concrete MessageEntity subclass from its "type" string. It fills the type-specific fields and
 * then hands the object to parseCommon for the fields every message shares. Reply, rich-content
 * and history messages recurse into convertToMessageEntity for their nested entries, while
 * getResponseState is a separate Gson-based mapping of a response state object.
 */
package cube.data.model.mapper;

import cube.core.utils.Utils;
import cube.data.model.common.ResponseState;
import cube.service.common.model.DeviceInfo;
import cube.service.group.model.Group;
import cube.service.message.FileMessageStatus;
import cube.service.message.MessageDirection;
import cube.service.message.MessageStatus;
import cube.service.message.MessageType;
import cube.service.message.model.CardMessage;
import cube.service.message.model.CustomMessage;
import cube.service.message.model.FileMessage;
import cube.service.message.model.HistoryMessage;
import cube.service.message.model.ImageMessage;
import cube.service.message.model.LocationMessage;
import cube.service.message.model.MessageEntity;
import cube.service.message.model.ReceiptMessage;
import cube.service.message.model.Receiver;
import cube.service.message.model.ReplyMessage;
import cube.service.message.model.RichContentMessage;
import cube.service.message.model.Sender;
import cube.service.message.model.TextMessage;
import cube.service.message.model.UnKnownMessage;
import cube.service.message.model.VideoClipMessage;
import cube.service.message.model.VoiceClipMessage;
import cube.service.message.model.WhiteboardClipMessage;
import cube.service.message.model.WhiteboardFrameMessage;
import cube.utils.GsonUtil;
import cube.utils.log.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageMapper {
    /**
     * Log tag passed to LogUtil when parsing a message or card fails.
     */
    private static final String TAG = "MessageMapper";
    /**
     * Builds the envelope only; type-specific payload such as text or file data is not written
     * here. A null message is rejected with IllegalArgumentException, while a JSONException during
     * building is logged and the partly filled object is returned instead of an exception.
     */
    public static JSONObject convertToJSONObject(MessageEntity message) {
        if(message == null){
            throw new IllegalArgumentException("message can not be null");
        }
        JSONObject ret = new JSONObject();
        try {
            ret.put("type", message.getType().type);
            // A missing sender or receiver is written as an empty object so readers always find
            // "from" and "to"; parseCommon turns empty objects into null cube ids and display
            // names.
            ret.put("from", null != message.getSender() ? message.getSender().toJSON() : new JSONObject());
            ret.put("to",   null != message.getReceiver() ? message.getReceiver().toJSON() : new JSONObject());

            // "tos" is omitted entirely for a null or empty list, and parseCommon then yields an
            // empty receiver list, so both cases read back the same way.
            if (message.getOnlyReceivers() != null && !message.getOnlyReceivers().isEmpty()) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < message.getOnlyReceivers().size(); i++) {
                    jsonArray.put(message.getOnlyReceivers().get(i));
                }
                ret.put("tos", jsonArray);
            }
            ret.put("sn", message.getSerialNumber());
            ret.put("secret", message.isSecret());

            // For group messages the "to" written above is overwritten by a clone of the receiver
            // whose cube id is the group id, which leaves the entity's own receiver unchanged. A
            // group id therefore expects a receiver to be present to clone.
            if(null != message.getGroupId()) {
                ret.put("group", message.getGroupId());
                Receiver newReceiver = message.getReceiver().getClone();
                newReceiver.setCubeId(message.getGroupId());
                ret.put("to", newReceiver.toJSON());
            }
            ret.put("traceless", message.isTraceless());
            ret.put("anonymous", message.isAnonymous());

            JSONObject time = new JSONObject();
            time.put("send", message.getSendTimestamp());
            // A receive time of zero or less is written as -1, e.g. 0 becomes -1 and 1700 stays
            // 1700; parseCommon reads "receive" back as is, so a reloaded entity then holds -1
            // rather than 0.
            time.put("receive", message.getReceiveTimestamp() > 0 ? message.getReceiveTimestamp() : -1);
            time.put("timestamp", message.getTimestamp());
            time.put("update",message.getUpdateTimestamp());
            ret.put("time", time);
            // The sync type is written here but parseCommon does not read "sync" back.
            ret.put("sync", message.getSyncType().type);
        }catch (JSONException e){
            LogUtil.e(e);
        }
        return ret;
    }

    /**
     * 目前 直接 解析 解析data的 消息数据 而不是通过 data["client"]。
     */
    public synchronized static MessageEntity convertToMessageEntity(JSONObject data){
        // Declared synchronized static, so all calls share the class lock, and the recursive calls
        // for reply, rich-content and history messages re-enter that lock on the same thread. The
        // input may be wrapped: a "param" object is unwrapped first, then a "message" object, e.g.
        // {"param":{"message":{"type":...}}} reaches the inner object, while a bare message object
        // passes both steps unchanged.
        try {
            data = data.has("param") ? data.getJSONObject("param") : data;
            data = data.has("message") ? data.getJSONObject("message"): data;

            // The serial number defaults to 0 when absent and is passed to every concrete
            // constructor below.
            long sn = 0;
            sn = data.has("sn") ? data.getLong("sn") : 0l;

            // Without a "type" key the result is a bare UnKnownMessage with no serial number and
            // no common fields parsed.
            if (data.has("type")) {
                MessageType type = MessageType.parse(data.getString("type"));
                if (type == MessageType.Text) {
                    // A text message without "content" gets a fixed placeholder text instead of
                    // null.
                    String content = data.has("content") ? data.getString("content"): "不支持的消息类型，请在其他终端查看！";
                    TextMessage message = new TextMessage(sn);
                    message.setContent(content);
                    parseCommon(message,data);
                    return message;

                } else if (type == MessageType.Custom){
                    CustomMessage message = new CustomMessage(sn);
                    if (data.has("body")) {
                        message.setBody(data.getString("body"));
                    }
                    // Expiry defaults to 0 when the payload carries none.
                    message.setExpires(data.has("expires") ?data.getInt("expires") : 0);
                    parseCommon(message,data);
                    return message;
                }else if(type == MessageType.Card){
                    // Card messages accept both a "cardContents" array and a single "cardContent"
                    // object; title, content and icon are null when absent.
                    String title = data.has("title") ? data.getString("title") : null;
                    String content = data.has("content") ? data.getString("content") : null;
                    String icon = data.has("icon") ? data.getString("icon") : null;
                    JSONObject cardJson = data.has("cardContent") ? data.getJSONObject("cardContent") : null;
                    JSONArray cardJsons = data.has("cardContents") ? data.getJSONArray("cardContents") : null;

                    List<CardMessage.CardContent> cardContents = new ArrayList<>();
                    // Array entries that parseCardContent could not build come back as null and
                    // are skipped.
                    if(cardJsons != null){
                        for(int i=0;i< cardJsons.length();i++){
                            CardMessage.CardContent cardContent = parseCardContent(cardJsons.getJSONObject(i));
                            if(cardContent != null) cardContents.add(cardContent);
                        }
                    }

                    CardMessage.CardContent card = null;
                    // The single card is only a fallback: it is added when the array produced no
                    // cards, otherwise it is parsed and discarded. Example: two array cards plus a
                    // single card give a list of two.
                    if(cardJson != null) {
                        card = parseCardContent(cardJson);
                        if(cardContents.size() == 0) cardContents.add(card);
                    }
                    CardMessage message = new CardMessage(sn);
                    message.setCardContents(cardContents);
                    message.setTitle(title);
                    message.setContent(content);
                    message.setIcon(icon);
                    parseCommon(message, data);
                    return message;
                }else if (Utils.isFileMessage(type)) {
                    FileMessage fileMessage = null;
                    String thumbUrl = null;
                    String url = null;
                    String path = null;
                    String thumb = null;

                    fileMessage = new FileMessage(sn);
                    FileMessageStatus fileStatus = FileMessageStatus.None;
                    long processed = -1;
                    // Without a "file" object url and path stay null, so the message gets only its
                    // concrete class, a null url and no local file.
                    if (data.has("file")) {
                        JSONObject fileJson = data.getJSONObject("file");
                        fileStatus = FileMessageStatus.parse(fileJson.has("fileStatus") ? fileJson.getInt("fileStatus") : 0);
                        processed = fileJson.has("processed") ? fileJson.getLong("processed") : -1;
                        String name = fileJson.has("name") ? fileJson.getString("name") : null;
                        long size = fileJson.has("size") ? fileJson.getLong("size") : 0;
                        long lastModified = fileJson.has("modified") ? fileJson.getLong("modified") : 0;
                        String md5 = fileJson.has("md5") ? fileJson.getString("md5") : null;
                        String key = fileJson.has("key") ? fileJson.getString("key") : null;

                        // The local file and thumbnail paths are attached later only when they
                        // exist on disk, so a path from another device or to a deleted file is
                        // dropped without error.
                        path = fileJson.has("filePath") ? fileJson.getString("filePath") : null;
                        thumb = fileJson.has("thumbPath") ? fileJson.getString("thumbPath") : null;
                        if (fileJson.has("url")) {
                            url = fileJson.getString("url");
                        }

                        // Image and video read "thumbUrl", "width" and "height", and voice and
                        // video read "duration"; each missing number defaults to 0.
                        if (type == MessageType.Image) {
                            if (fileJson.has("thumbUrl")) {
                                thumbUrl = fileJson.getString("thumbUrl");
                            }
                            ImageMessage image = new ImageMessage(sn);
                            image.setWidth(fileJson.has("width") ? fileJson.getInt("width") : 0);
                            image.setHeight(fileJson.has("height") ? fileJson.getInt("height") : 0);
                            image.presetInfo(name, size, lastModified, md5, key);
                            image.setThumbUrl(thumbUrl);
                            // The thumbnail file is attached only if its path exists locally,
                            // while the thumb URL above is set either way.
                            if (thumb != null) {
                                File thumbFile = new File(thumb);
                                if (thumbFile.exists()) {
                                    image.setThumbFile(thumbFile);
                                }
                            }
                            fileMessage = image;

                        } else if (type == MessageType.VoiceClip) {
                            VoiceClipMessage voice = new VoiceClipMessage(sn);
                            voice.setDuration(fileJson.has("duration") ? fileJson.getInt("duration") : 0);
                            voice.presetInfo(name, size, lastModified, md5, key);

                            fileMessage = voice;

                        } else if (type == MessageType.VideoClip) {
                            if (fileJson.has("thumbUrl")) {
                                thumbUrl = fileJson.getString("thumbUrl");
                            }
                            VideoClipMessage video = new VideoClipMessage(sn);
                            video.setDuration(fileJson.has("duration") ? fileJson.getInt("duration") : 0);
                            video.setWidth(fileJson.has("width") ? fileJson.getInt("width") : 0);
                            video.setHeight(fileJson.has("height") ? fileJson.getInt("height") : 0);
                            video.presetInfo(name, size, lastModified, md5, key);
                            video.setThumbUrl(thumbUrl);
                            if (thumb != null) {
                                File thumbFile = new File(thumb);
                                if (thumbFile.exists()) {
                                    video.setThumbFile(thumbFile);
                                }
                            }
                            fileMessage = video;
                        }else if(type == MessageType.Whiteboard) {
                            WhiteboardFrameMessage whiteboardFrame = new WhiteboardFrameMessage(sn);
                            whiteboardFrame.presetInfo(name,size,lastModified,md5,key);
                            fileMessage = whiteboardFrame;
                        }else if(type == MessageType.WhiteboardClip) {
                            WhiteboardClipMessage whiteboardClip = new WhiteboardClipMessage(sn);
                            whiteboardClip.presetInfo(name,size,lastModified,md5,key);
                            fileMessage = whiteboardClip;
                        }
                        else {
                            // Reached for file types other than Image, VoiceClip, VideoClip,
                            // Whiteboard and WhiteboardClip; fileMessage is still the plain FileMessage
                            // created above.
                            fileMessage.presetInfo(name, size, lastModified, md5, key);
                        }
                    }else {
                        // Mirrors the subclass choice above; any other file type keeps the plain
                        // FileMessage created at the start of the branch.
                        if (type == MessageType.Image) {
                            fileMessage = new ImageMessage(sn);
                        } else if (type == MessageType.VoiceClip) {
                            fileMessage = new VoiceClipMessage(sn);
                        } else if (type == MessageType.VideoClip) {
                            fileMessage = new VideoClipMessage(sn);
                        }else if(type == MessageType.Whiteboard){
                            fileMessage = new WhiteboardFrameMessage(sn);
                        }else if(type == MessageType.WhiteboardClip){
                            fileMessage = new WhiteboardClipMessage(sn);
                        }
                    }
                    // Runs for both branches; url is null unless the "file" object carried one.
                    fileMessage.setUrl(url);
                    if (path != null) {
                        File file = new File(path);
                        if (file.exists()) {
                            fileMessage.setFile(file);
                        }
                    }
                    parseCommon(fileMessage, data);
                    return fileMessage;
                } else if(type == MessageType.Reply){
                    // A missing "source" or "reply" becomes an empty object, which the recursive
                    // call turns into a bare UnKnownMessage rather than null.
                    JSONObject source = data.has("source") ? data.getJSONObject("source") : new JSONObject();
                    JSONObject reply = data.has("reply") ? data.getJSONObject("reply") : new JSONObject();
                    MessageEntity sourceMessage = convertToMessageEntity(source);
                    MessageEntity replyMessage = convertToMessageEntity(reply);
                    ReplyMessage message = new ReplyMessage(sn);
                    message.setReply(replyMessage);
                    message.setSource(sourceMessage);
                    parseCommon(message, data);
                    return message;
                }else if(type == MessageType.RichContent){
                    // Each element of "contents" is converted recursively in array order, so
                    // nested rich, reply or history messages are handled like top-level ones; a
                    // missing array yields an empty list.
                    JSONArray contents = data.has("contents") ? data.getJSONArray("contents") : new JSONArray();
                    List<MessageEntity> messages = new ArrayList<>();
                    for(int i=0;i<contents.length();i++) {
                        messages.add(convertToMessageEntity(contents.getJSONObject(i)));
                    }
                    RichContentMessage message = new RichContentMessage(messages,sn);
                    parseCommon(message, data);
                    return message;

                }else if(type == MessageType.Location){
                    // Coordinates default to 0 and the address to null when absent.
                    double lat = data.has("lat") ? data.getDouble("lat") : 0;
                    double lng = data.has("lng") ? data.getDouble("lng") : 0;
                    String address = data.has("address") ? data.getString("address") : null;
                    LocationMessage message = new LocationMessage(sn);
                    message.setLat(lat);
                    message.setLng(lng);
                    message.setAddress(address);
                    parseCommon(message,data);
                    return message;

                }else if(type == MessageType.History){
                    // Same recursive conversion as rich content, applied to the "histories" array.
                    JSONArray histories = data.has("histories") ? data.getJSONArray("histories") : new JSONArray();
                    List<MessageEntity> messages = new ArrayList<>();
                    for(int i=0;i<histories.length();i++) {
                        messages.add(convertToMessageEntity(histories.getJSONObject(i)));
                    }
                    HistoryMessage message = new HistoryMessage(messages,sn);
                    parseCommon(message, data);
                    return message;

                }else if(type == MessageType.Receipt){
                    // Receipts carry no payload of their own, only the common fields.
                    ReceiptMessage message = new ReceiptMessage(sn);
                    parseCommon(message, data);
                    return message;

                }else {
                    // Any type string not matched above still keeps its serial number and gets the
                    // common fields.
                    UnKnownMessage message = new UnKnownMessage(sn);
                    parseCommon(message,data);
                    return message;
                }
            } else {
                return new UnKnownMessage();
            }
        } catch (JSONException e) {
            // A JSONException, whether from a branch above or from parseCommon, is logged together
            // with the data being parsed and the method returns null; in a nested call that null
            // is returned into the parent's field or list.
            LogUtil.e(TAG, e.getMessage() + "data=" + data);
        }
        return null;
    }


    /**
     * Builds one card entry from "name", "desc", "icon" and "url", each null when absent. Returns
     * null for null input, or when reading a field throws JSONException, which is logged.
     */
    private static CardMessage.CardContent parseCardContent(JSONObject cardJson){
        CardMessage.CardContent card = null;
        if(cardJson != null) {
            try {
                String name = cardJson.has("name") ? cardJson.getString("name") : null;
                String desc = cardJson.has("desc") ? cardJson.getString("desc") : null;
                String miniIcon = cardJson.has("icon") ? cardJson.getString("icon") : null;
                String url = cardJson.has("url") ? cardJson.getString("url") : null;
                card = new CardMessage.CardContent(name,desc,miniIcon,url);
            } catch (JSONException e) {
                LogUtil.e(TAG, e.getMessage() + "card data=" + cardJson);
            }
        }
        return card;
    }
    /**
     * Fills the fields shared by every message type onto the given entity and returns that same
     * instance. Absent keys fall back to defaults: empty sender and receiver, no headers, zero
     * timestamps, status parsed from 0. A JSONException propagates to convertToMessageEntity,
     * which logs it and returns null.
     */
    private static MessageEntity parseCommon(MessageEntity message, JSONObject data) throws JSONException{
        JSONObject from = data.has("from") ? data.getJSONObject("from") : new JSONObject() ;
        JSONObject to =  data.has("to") ? data.getJSONObject("to") : new JSONObject();
        JSONArray tos = data.has("tos") ? data.getJSONArray("tos") : null;

        // Receiver ids from "tos" are read as strings in array order; a missing array gives an
        // empty list, never null.
        List<String> receivers = new ArrayList<>();
        if(tos != null){
            for(int i = 0;i<tos.length();i++){
                receivers.add(tos.getString(i));
            }
        }
        JSONObject header = data.has("header") ? data.getJSONObject("header"): null;
        // An empty iterator stands in when there is no header, so the copy loop below needs no
        // null check and touches header only when it has keys.
        Iterator headers = header != null ? header.keys() : new HashMap<String,String>().keySet().iterator();

        //sender and receiver
        String senderCubeId = from.has("name") ? from.getString("name") : null;
        String senderDisplayName = from.has("displayName") ? from.getString("displayName") : null;
        String receiverCubeId = to.has("name") ? to.getString("name") : null;
        String receiverDisplayName = to.has("displayName") ? to.getString("displayName") : null;

        // Sender and receiver are built from the "name" and "displayName" keys of "from" and "to";
        // the "name" value is used as the cube id.
        Sender sender = new Sender(senderCubeId,senderDisplayName);
        Receiver receiver = new Receiver(receiverCubeId, receiverDisplayName);

        //group
        String groupId = data.has("group") ? data.getString("group") : null;
        // A "group" value whose text starts with "{" and ends with "}" is treated as a serialized
        // group: it is read again as an object, mapped to Group through Gson, and the id is taken
        // from that group. Any other string is used directly as the id, with no Group object.
        Group group = null;
        if(groupId != null && groupId.startsWith("{") && groupId.endsWith("}")) {
            group = GsonUtil.toBean(data.getJSONObject("group"), Group.class);
            groupId = group.groupId;
        }

        //time
        JSONObject time = data.has("time") ? data.getJSONObject("time") : new JSONObject();
        // Each timestamp defaults to 0 when missing; the recall time comes from the top-level
        // "recall" key rather than from "time".
        long sendTimestamp = time.has("send") ? time.getLong("send") : 0;
        long receiveTimestamp =time.has("receive") ?  time.getLong("receive") : 0;
        long timestamp = time.has("timestamp") ? time.getLong("timestamp") : 0;
        long updateTimestamp = time.has("update") ? time.getLong("update") : 0;
        long recallTimestamp = data.has("recall") ? data.getLong("recall") : 0;
        //flags,一些 boolean 的属性 都放在这里
        boolean valid = !data.has("valid") || data.getBoolean("valid");
        // The valid flag above defaults to true when its key is missing, while these flags default
        // to false; "pulled" ends up as the entity's received flag.
        boolean pulled = data.has("pulled") && data.getBoolean("pulled");
        boolean secret = data.has("secret") && data.getBoolean("secret");
        boolean traceless = data.has("traceless") && data.getBoolean("traceless");
        boolean anonymous = data.has("anonymous") && data.getBoolean("anonymous");
        boolean receipted = data.has("receipted") && data.getBoolean( "receipted");
        MessageDirection direction = MessageDirection.None;
        // The direction string must equal a MessageDirection constant name exactly; Enum.valueOf
        // otherwise throws IllegalArgumentException, which is not a JSONException and so is not
        // caught by convertToMessageEntity.
        if(data.has("direction")) {
            direction = MessageDirection.valueOf(data.getString("direction"));
        }

        //状态
        MessageStatus status = MessageStatus.parse(data.has("status") ? data.getInt("status") : 0);
        // Received devices are not read from the payload; the entity always gets a new empty list.
        List<DeviceInfo> receivedDevices = new ArrayList<>();

        //fromDevice
        DeviceInfo fromDevice = new DeviceInfo();
        // A DeviceInfo is always set as the sending device; without "device" its fields keep their
        // defaults, and each missing sub-key becomes null.
        if(data.has("device")) {
            JSONObject device = data.getJSONObject("device");
            fromDevice.setName(device.has("name") ? device.getString("name") : null);
            fromDevice.setVersion(device.has("version" ) ? device.getString("version" ) : null);
            fromDevice.setPlatform(device.has("platform") ? device.getString("platform") : null);
            fromDevice.setDeviceId(device.has("deviceId") ? device.getString("deviceId") : null);
        }
        message.setReceiver(receiver);
        message.setSender(sender);
        message.setOnlyReceivers(receivers);

        // Copies every header entry onto the message as a name with its string value.
        while (headers.hasNext()){
            String name = headers.next().toString();
            String value = header.getString(name);
            message.setHeader(name, value);
        }

        // An empty group id is treated like no group, so neither the group id nor the group object
        // is set.
        if(groupId != null && !"".equals(groupId)) {
            message.setGroupId(groupId);
            message.setGroup(group);
        }

        message.setSendTimestamp(sendTimestamp);
        message.setReceiveTimestamp(receiveTimestamp);
        message.setUpdateTimestamp(updateTimestamp);
        message.setRecallTimestamp(recallTimestamp);
        // Any positive recall time also marks the message as recalled; 0 leaves the recalled flag
        // as it was.
        if(recallTimestamp > 0) message.setRecalled(true);
        message.setTimestamp(timestamp);
        message.setReceived(pulled);
        message.setValid(valid);
        message.setTraceless(traceless);
        message.setSecret(secret);
        message.setAnonymous(anonymous);
        message.setReceivedDevices(receivedDevices);
        message.setStatus(status);
        message.setFromDevice(fromDevice);
        message.setReceipted(receipted);
        message.setDirection(direction);
        return message;
    }

    /**
     * Maps the state object to ResponseState through Gson; null input gives a default-constructed
     * ResponseState instead of null.
     */
    public static ResponseState getResponseState(JSONObject state){
        if(state != null) {
            return GsonUtil.toBean(state, ResponseState.class);
        }
        else return new ResponseState();
    }
}
