/*
 * Video clip message: FileMessage's file fields plus duration, pixel size and a thumbnail given by
 * URL or local file. putContent lets FileMessage build the "file" object first and then writes
 * these keys into it. The layout matches ImageMessage, with duration added.
 */
package cube.service.message.model;

import cube.service.message.MessageType;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频消息。
 */
public class VideoClipMessage extends FileMessage {

    /**
     * 时长，秒。
     */
    private int duration;
    private int width;
    private int height;
    private String thumbUrl;
    private File thumbFile;

    public VideoClipMessage(long sn) {
        super(MessageType.VideoClip, sn);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setThumbFile(File thumbFile) {
        this.thumbFile = thumbFile;
    }

    @Override
    protected void putContent(JSONObject json) throws JSONException {
        super.putContent(json);
        // Reads back the object the parent just put, so keys added to it change the JSON already
        // stored under "file".
        JSONObject fileJson = json.getJSONObject("file");
        // Unset numbers go out as 0, and a null thumbUrl drops its key.
        fileJson.put("duration", duration);
        fileJson.put("width", width);
        fileJson.put("height", height);
        fileJson.put("thumbUrl", thumbUrl);
        // thumbPath appears only when a local thumbnail file is set.
        if (thumbFile != null) {
            fileJson.put("thumbPath", thumbFile.getAbsolutePath());
        }
    }
}
