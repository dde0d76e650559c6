/*
 * Collects geofence messages in one lazily made, process-wide instance, keyed by geofence id;
 * getInstance and addGeofence both lock on the class or instance.
 */
package cn.jiguang.privates.push;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the geofence messages given to it, one per geofence id.
 */
public class GeofenceManager {

    private static GeofenceManager instance;

    private final Map<String, GeofenceMessage> geofences = new LinkedHashMap<>();

    public static synchronized GeofenceManager getInstance(Context context) {
        if (instance == null) {
            instance = new GeofenceManager();
        }
        return instance;
    }

    public synchronized void addGeofence(GeofenceMessage geofence) {
        // A repeated id replaces the earlier message but keeps its first insertion position.
        geofences.put(geofence.id, geofence);
    }
}
