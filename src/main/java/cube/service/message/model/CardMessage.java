/*
 * Card message holding a title, content, icon and a list of card entries. putContent overrides the
 * base hook and writes these fields into the JSON object it is given, including an array built
 * from the card list.
 */
package cube.service.message.model;

import cube.service.message.MessageType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡片消息。
 */
public class CardMessage extends MessageEntity {

    /**
     * 一张卡片。
     */
    public static class CardContent {

        public String name;
        public String desc;
        public String icon;
        public String url;

        public CardContent(String name, String desc, String icon, String url) {
            this.name = name;
            this.desc = desc;
            this.icon = icon;
            this.url = url;
        }
    }

    private String title;

    private String content;

    private String icon;

    /**
     * Starts empty, so putContent writes an empty array unless the list is replaced. The setter
     * stores the given list as is, and a null list makes the putContent loop throw
     * NullPointerException.
     */
    private List<CardContent> cardContents = new ArrayList<>();

    public CardMessage(long sn) {
        super(MessageType.Card, sn);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setCardContents(List<CardContent> cardContents) {
        this.cardContents = cardContents;
    }

    @Override
    protected void putContent(JSONObject json) throws JSONException {
        // In org.json, putting a null value removes the key, so an unset title, content or icon is
        // left out of the output.
        json.put("title", title);
        json.put("content", content);
        json.put("icon", icon);
        JSONArray cards = new JSONArray();
        for (CardContent card : cardContents) {
            // Null entries are skipped, so the JSON array can be shorter than the list.
            if (card != null) {
                JSONObject cardJson = new JSONObject();
                cardJson.put("name", card.name);
                cardJson.put("desc", card.desc);
                cardJson.put("icon", card.icon);
                // Null card fields are left out of each card object, in the same way as the
                // top-level fields.
                cardJson.put("url", card.url);
                cards.put(cardJson);
            }
        }
        json.put("cardContents", cards);
    }
}
