/*
 * Lists media operations; each constant fixes a version, a media type, an operation name and a
 * status code.
 */
package cube.data.model.reponse;

public enum MEDIA_OPERATE {

    OPEN_VIDEO(1, "video", "open", 1001),
    CLOSE_VIDEO(1, "video", "close", 1000),
    OPEN_VOICE(1, "voice", "open", 2001),
    CLOSE_VOICE(1, "voice", "close", 2000);

    /**
     * These fields are public and not final, so an assignment to one changes that constant's value
     * everywhere it is used.
     */
    public int media_ver;
    public String media_type;
    public String media_operate;
    public int media_status;

    MEDIA_OPERATE(int media_ver, String media_type, String media_operate, int media_status) {
        this.media_ver = media_ver;
        this.media_type = media_type;
        this.media_operate = media_operate;
        this.media_status = media_status;
    }
}
