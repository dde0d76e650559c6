package cn.jiguang.privates.push;

import org.json.JSONObject;

/**
 * A message to be shown when the device enters an area: its geofence id, centre, radius in
 * metres, and the message itself.
 */
public class GeofenceMessage {

    public String id;
    public double latitude;
    public double longitude;
    public int radius;
    public PushMessage message;

    /** Parses the message's "geofence" object, or gives null when there is none. */
    public static GeofenceMessage parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        // Missing fields fall back to "" and 0, so a missing "lat" or "lng" reads as a real
        // coordinate. The message field is left null for the caller to set.
        GeofenceMessage geofence = new GeofenceMessage();
        geofence.id = json.optString("id", "");
        geofence.latitude = json.optDouble("lat", 0d);
        geofence.longitude = json.optDouble("lng", 0d);
        geofence.radius = json.optInt("radius", 0);
        return geofence;
    }
}
