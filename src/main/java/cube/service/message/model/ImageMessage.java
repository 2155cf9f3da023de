/*
 * Image message: FileMessage's file fields plus pixel width, pixel height and a thumbnail given by
 * URL or local file. putContent lets the parent build the "file" object first. It then adds these
 * keys into that object rather than at the top level.
 */
package cube.service.message.model;

import cube.service.message.MessageType;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片消息。
 */
public class ImageMessage extends FileMessage {

    private int width;
    private int height;
    private String thumbUrl;
    private File thumbFile;

    public ImageMessage(long sn) {
        super(MessageType.Image, sn);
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
        // FileMessage.putContent puts "file" unconditionally, so this lookup finds the object the
        // parent just built, and changes to it land in the JSON.
        JSONObject fileJson = json.getJSONObject("file");
        fileJson.put("width", width);
        fileJson.put("height", height);
        fileJson.put("thumbUrl", thumbUrl);
        // thumbPath appears only when a local thumbnail file is set.
        if (thumbFile != null) {
            fileJson.put("thumbPath", thumbFile.getAbsolutePath());
        }
    }
}
