// Stand-in for the ByteDance AppLog SDK, which no registry serves: keeps what it is told in memory.
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AppLog {

    /** One event as it was reported. */
    public static class Event {
        public final String name;
        public final JSONObject params;

        Event(String name, JSONObject params) {
            this.name = name;
            this.params = params;
        }
    }

    /** The config of the last init, null before init. */
    public static InitConfig initConfig;
    public static boolean enableLog;
    public static String userUniqueId;
    /** Every event reported, in order (GameReportHelper's events included). */
    public static final List<Event> events = new ArrayList<>();

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static void init(Context context, InitConfig config) {
        initConfig = config;
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
    }

    /**
     * Only records the event. The real SDK reports it to its analytics service.
     */
    public static void onEventV3(String event, JSONObject params) {
        events.add(new Event(event, params));
    }
}
