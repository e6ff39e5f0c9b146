/*
 * Keeps a process-wide, persisted list of event names so each event is reported only once. The
 * singleton loads the list from PnSP as JSON when it is first created. trackedEvent checks a name
 * and records it if new, and each new name rewrites the whole list back to PnSP. clearTrackedList
 * empties only the in-memory copy, so the stored JSON stays as it was until the next new name is
 * saved.
 */
package com.pn.sdk.thirdHelper;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnSP;

import java.util.ArrayList;
import java.util.List;

public class PnEventHelper {

    private static final String TAG = "PnSDK EventHelper";
    private static PnEventHelper instance = null;

    /**
     * Restores the list saved under EVENT_TRACKED; field initializers run before this body, so the
     * key is already set here. A parse exception, a null result or an empty list all end in a
     * fresh empty ArrayList.
     */
    private PnEventHelper(Context context) {
        PnLog.v(TAG, "**--EventHelper()--**");
        String trackedEnventJson = (String) PnSP.get(EVENT_TRACKED, "");
        PnLog.d(TAG, "EventHelper()>> SP getTrackedEnvent: " + trackedEnventJson);
        try {
            trackedEnventList = new Gson().fromJson(trackedEnventJson,
                    new TypeToken<List<String>>() {
                    }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            PnLog.e(TAG, "保存已统计事件的json串转换成List时发生异常！");
        }
        if (trackedEnventList == null || trackedEnventList.size() <= 0) {
            trackedEnventList = new ArrayList<>();
            PnLog.d(TAG, "EventHelper()>> " + "SP trackedEnventList is null , 实例化trackedEnventList ");
        } else {
            PnLog.d(TAG, "EventHelper()>> " + "SP getTrackedEnventList size " + trackedEnventList.size());
        }
    }

    /**
     * Double-checked locking builds the one instance on the first call; the context passed on
     * later calls is ignored.
     */
    public static PnEventHelper getInstance(Context context) {
        PnLog.v(TAG, "EventHelper getInstance");
        if (instance == null) {
            synchronized (PnEventHelper.class) {
                if (instance == null) {
                    instance = new PnEventHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * PnSP key under which the JSON array of tracked names is stored.
     */
    private String EVENT_TRACKED = "envent_tracked";
    // 当前已统计过的事件名称列表
    private List trackedEnventList;

    /**
     * Returns true when eventName is already in the list, telling the caller to skip it; otherwise
     * it adds the name, persists the list and returns false. For example, the first call with "a"
     * returns false and stores ["a"], and a second call with "a" returns true.
     */
    public boolean trackedEvent(Context context, String eventName) {
        PnLog.v(TAG, "**--check hasTrack()--**");
        if (null != trackedEnventList && trackedEnventList.indexOf(eventName) != -1) {
            PnLog.d(TAG, "已统计，取消执行跟踪事件：" + eventName);
            return true;
        } else {
            PnLog.d(TAG, "trackedEnventList add eventName: " + eventName);
            // clearTrackedList() 会把列表置空
            if (trackedEnventList == null) {
                trackedEnventList = new ArrayList<>();
            }
            trackedEnventList.add(eventName);
            saveTrackedEnventToSP(context);
        }
        return false;
    }

    /**
     * Serializes the entire list with Gson and stores it under EVENT_TRACKED; a null or empty list
     * writes nothing. If serialization fails, an empty string is stored instead.
     */
    private void saveTrackedEnventToSP(Context context) {
        PnLog.v(TAG, "**--saveTrackedEnventToSP()--**");
        if (null == trackedEnventList || trackedEnventList.size() == 0) {
            PnLog.d(TAG, "saveTrackedEnventToSP()>> " + "trackedEnventList is null, return");
            return;
        }
        String trakedEventStr = "";
        Object trackedEventObject = null;
        try {
            trackedEventObject = new Gson().toJson(trackedEnventList);
        } catch (Exception e) {
            e.printStackTrace();
            PnLog.e(TAG, "保存已统计事件的List对象转换成json串时发生异常");
        }
        try {
            if (trackedEventObject != null) {
                trakedEventStr = trackedEventObject.toString();
                PnLog.d(TAG, "saveTrackedEnventToSP()>> " + "trakedEventStr: " + trakedEventStr);
            } else {
                PnLog.d(TAG, "saveTrackedEnventToSP()>> " + "trakedEventList to Object faild! ");
            }
        } catch (Exception e) {
            PnLog.d(TAG, "saveTrackedEnventToSP()>> " + "trakedEventList to String faild! ");
        }
        PnLog.i(TAG, "saveTrackedEnventToSP()>> " + "sp save trackedEventStr: " + trakedEventStr);
        PnSP.put(EVENT_TRACKED, trakedEventStr);

    }

    public void clearTrackedList() {
        PnLog.v(TAG, "**--clearTrackedList()--**");
        if (null != trackedEnventList && trackedEnventList.size() > 0) {
            PnLog.d(TAG, "clearTrackedList()");
            trackedEnventList.clear();
            trackedEnventList = null;
        }
    }
}
