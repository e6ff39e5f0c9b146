// Stand-in for the TapDB analytics SDK, which no registry serves: keeps what it is told in memory.
package com.tapdb.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TapDB {

    /** One charge as it was reported. */
    public static class Charge {
        public final String orderId;
        public final String product;
        public final long amount;
        public final String currencyType;
        public final String payment;

        Charge(String orderId, String product, long amount, String currencyType, String payment) {
            this.orderId = orderId;
            this.product = product;
            this.amount = amount;
            this.currencyType = currencyType;
            this.payment = payment;
        }
    }

    public static String appId;
    public static String channel;
    public static String gameVersion;
    public static String host;
    public static String user;
    public static String name;
    public static int level;
    public static String server;
    /** Every charge reported, in order. */
    public static final List<Charge> charges = new ArrayList<>();

    public static void init(Context context, String appId, String channel, String gameVersion) {
        TapDB.appId = appId;
        TapDB.channel = channel;
        TapDB.gameVersion = gameVersion;
    }

    public static void setHost(String host) {
        TapDB.host = host;
    }

    public static void setUser(String userId) {
        user = userId;
    }

    public static void setName(String name) {
        TapDB.name = name;
    }

    public static void setLevel(int level) {
        TapDB.level = level;
    }

    public static void setServer(String server) {
        TapDB.server = server;
    }

    public static void onCharge(String orderId, String product, long amount, String currencyType, String payment) {
        // In this stub the charge is only added to the list and goes nowhere, unlike the TapDB
        // SDK, which reports each charge to its analytics service.
        charges.add(new Charge(orderId, product, amount, currencyType, payment));
    }
}
