/*
 * File message, and the base for image, voice, video and whiteboard messages. Server-side details
 * come in through presetInfo, and the download url and local file through their setters.
 * putContent gathers all of them into one nested "file" object. Subclasses call super.putContent
 * first and then add their own keys to that same object, so the object must exist before they read
 * it.
 */
package cube.service.message.model;

import cube.service.message.MessageType;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件消息，也是图片、语音、视频和白板消息的基类；文件信息写在 "file" 对象中。
 */
public class FileMessage extends MessageEntity {

    private String name;
    private long size;
    private long lastModified;
    private String md5;
    private String key;
    private String url;
    private File file;

    public FileMessage(long sn) {
        this(MessageType.File, sn);
    }

    /**
     * Lets subclasses pass their own message type while sharing the file fields and their JSON
     * layout.
     */
    protected FileMessage(MessageType type, long sn) {
        super(type, sn);
    }

    /**
     * 设置服务器上文件的信息。
     */
    public void presetInfo(String name, long size, long lastModified, String md5, String key) {
        this.name = name;
        this.size = size;
        this.lastModified = lastModified;
        this.md5 = md5;
        this.key = key;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 设置本地文件。
     */
    public void setFile(File file) {
        this.file = file;
    }

    @Override
    protected void putContent(JSONObject json) throws JSONException {
        JSONObject fileJson = new JSONObject();
        // A null name, md5, key or url is left out of the object, because org.json drops a key put
        // with null.
        fileJson.put("name", name);
        fileJson.put("size", size);
        fileJson.put("modified", lastModified);
        fileJson.put("md5", md5);
        fileJson.put("key", key);
        fileJson.put("url", url);
        // filePath appears only when a local file is set, and it is written as an absolute path.
        if (file != null) {
            fileJson.put("filePath", file.getAbsolutePath());
        }
        json.put("file", fileJson);
    }
}
