/*
 * Answer of PhoneApi.getUserEvent, whose request carries the event names already logged as one
 * text param.
 */
package com.tortatix.easdk_lib.bean;

import java.util.List;
import java.util.Map;

/**
 * Events of the player that the client has not tracked yet.
 */
public class UserEventGetBean {

    private List<UnLoggedEvent> eventsUnLogged;

    public List<UnLoggedEvent> getEventsUnLogged() {
        return eventsUnLogged;
    }

    /**
     * One event to track: its name and values, the player, role and server it belongs to, plus
     * money, currency and product id.
     */
    public static class UnLoggedEvent {

        private String eventName;

        /**
         * When read through Gson, numbers in this map come back as Double, so 3 reads as 3.0.
         */
        private Map<String, Object> eventValue;

        private String playerId;

        private String roleId;

        private String serverId;

        /**
         * Stays 0 when the field is missing.
         */
        private double money;

        private String currency;

        private String productId;

        public String getEventName() {
            return eventName;
        }

        public Map<String, Object> getEventValue() {
            return eventValue;
        }

        public String getPlayerId() {
            return playerId;
        }

        public String getRoleId() {
            return roleId;
        }

        public String getServerId() {
            return serverId;
        }

        public double getMoney() {
            return money;
        }

        public String getCurrency() {
            return currency;
        }

        public String getProductId() {
            return productId;
        }
    }
}
