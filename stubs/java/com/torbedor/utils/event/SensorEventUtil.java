// Stands in for the host's analytics SDK: records every event it is given.
package com.torbedor.utils.event;

import android.util.Log;
import android.util.Pair;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SensorEventUtil {
    private static final List<Pair<String, JSONObject>> EVENTS = new ArrayList<>();

    public static void trackEvent(String eventName, JSONObject props) {
        Log.i("SensorEventUtil", eventName + " " + props);
        synchronized (EVENTS) {
            EVENTS.add(Pair.create(eventName, props));
        }
    }

    /** The events tracked so far, oldest first. */
    public static List<Pair<String, JSONObject>> getEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }
}
