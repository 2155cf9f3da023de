/*
 * Location message with latitude, longitude and an address text, written as the top-level keys
 * "lat", "lng" and "address".
 */
package cube.service.message.model;

import cube.service.message.MessageType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 位置消息。
 */
public class LocationMessage extends MessageEntity {

    private double lat;

    private double lng;

    private String address;

    public LocationMessage(long sn) {
        super(MessageType.Location, sn);
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    protected void putContent(JSONObject json) throws JSONException {
        // Unset coordinates go out as 0.0, and a null address drops its key. org.json rejects a
        // NaN or infinite double with a JSONException, which toJSON logs.
        json.put("lat", lat);
        json.put("lng", lng);
        json.put("address", address);
    }
}
