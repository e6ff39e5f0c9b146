// Stand-in for the Kochava tracker, which no registry serves: keeps its configuration and sent events in memory.
package com.kochava.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Tracker {

    public static class Configuration {
        private final Context context;
        private String appGuid;

        public Configuration(Context context) {
            this.context = context;
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }

        public Context getContext() {
            return context;
        }

        public String getAppGuid() {
            return appGuid;
        }
    }

    public static class Event {
        private final int eventType;
        private String level;
        private double price;
        private String currency;
        private String name;

        public Event(int eventType) {
            this.eventType = eventType;
        }

        public Event setLevel(String level) {
            this.level = level;
            return this;
        }

        public Event setPrice(double price) {
            this.price = price;
            return this;
        }

        public Event setCurrency(String currency) {
            this.currency = currency;
            return this;
        }

        public Event setName(String name) {
            this.name = name;
            return this;
        }

        public int getEventType() {
            return eventType;
        }

        public String getLevel() {
            return level;
        }

        public double getPrice() {
            return price;
        }

        public String getCurrency() {
            return currency;
        }

        public String getName() {
            return name;
        }
    }

    /** The last configuration given, null before configure. */
    public static Configuration configuration;
    /** Every event sent, in order. */
    public static final List<Event> events = new ArrayList<>();

    public static void configure(Configuration config) {
        // Only stores the configuration in this stub, whereas Kochava's Tracker.configure also
        // starts the tracker, which then reports to the Kochava service.
        configuration = config;
    }

    public static void sendEvent(Event event) {
        // In this stub the event is only appended to the list and goes nowhere, unlike Kochava's
        // tracker, which sends events to its service.
        events.add(event);
    }
}
